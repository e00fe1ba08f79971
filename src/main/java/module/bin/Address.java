/*
 * Postal address record of public strings; owner_name starts with a fixed default value.
 */
package module.bin;

public class Address {
	public String address1;
	public String address2;
	public String district;
	public String pin;
	public String state;
	public String phone;
	public String owner_name = "bbbb";
	public String key;
}
