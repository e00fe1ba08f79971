/*
 * Verification order entry linking order, worker and employer IDs to approval status, price and
 * document strings.
 */
package module.bin;

public class ExistingVerificationOrderList {
	public ID _id;
	public ID order_id;
	public ID worker_id;
	public ID employer_id;
	public String approve_status;
	public String description;
	public String price;
	public String url_key;
	public String document;
}
