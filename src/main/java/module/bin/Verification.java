/*
 * Verification item with price, approval and document strings; checked and disable start false.
 */
package module.bin;

public class Verification {
	public ID _id;
	public String name;
	public String price;
	public String date_created;
	public String approve_status;
	public String description;
	public String url_key;
	public String document;
	public boolean checked = false;
	public boolean disable = false;
}
