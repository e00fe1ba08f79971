/*
 * Past order record: its ID, transaction_id string and creation date.
 */
package module.bin;

public class OrderHistoryDetail {
	public ID _id;
	public String transaction_id;
	public String date_created;
}
