/*
 * Flat record holding only a display name and its ID object.
 */
package module.bin;

public class FlatDetail {
	public String name;
	public ID _id;
}
