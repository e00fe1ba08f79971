/*
 * Order record joining an ID, a name, one Verification and its Images.
 */
package module.bin;

public class OrderDetail {
	public ID _id;
	public String dewi_id;
	public String name;
	public Verification verification;
	public Images images;
}
