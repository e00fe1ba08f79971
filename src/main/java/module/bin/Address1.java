/*
 * Same address record as Address, except district holds a District object instead of a string.
 */
package module.bin;

public class Address1 {
	public String address1;
	public String address2;
	public District district;
	public String pin;
	public String state;
	public String phone;
	public String owner_name = "bbbb";
	public String key;
}
