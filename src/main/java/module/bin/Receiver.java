/*
 * Message receiver; to starts as a new ID and delete defaults to N.
 */
package module.bin;

public class Receiver {
	public ID to = new ID();
	public String name;
	public String role;
	public String image;
	public String delete = "N";
}
