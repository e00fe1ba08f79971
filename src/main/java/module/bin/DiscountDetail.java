/*
 * Discount code record; amounts, range and dates are all kept as raw strings.
 */
package module.bin;

public class DiscountDetail {
	public ID _id;
	public String code;
	public String type;
	public String range;
	public String minimum_amount;
	public String from_date;
	public String to_date;
	public String status;
	public String date_create;
}
