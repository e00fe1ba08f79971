/*
 * Message sender; from and employer_id start as new IDs, and delete defaults to N.
 */
package module.bin;

public class Sender {
	public ID from = new ID();
	public ID employer_id = new ID();
	public String name;
	public String role;
	public String image;
	public String delete = "N";
}
