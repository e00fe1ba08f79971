/*
 * Message record whose _id, sender and receiver objects are already non-null when it is
 * constructed.
 */
package module.bin;

public class Message {
	public ID _id = new ID();
	public String subject;
	public String type;
	public String message;
	public Sender sender = new Sender();
	public Receiver receiver = new Receiver();
	public String date_created;
	public String read;
}
