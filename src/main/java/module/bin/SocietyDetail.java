/*
 * Society record: name, address parts, city, state, pin and its ID.
 */
package module.bin;

public class SocietyDetail {
	public String name;
	public String address1;
	public String address2;
	public String city;
	public String state;
	public String pin;
	public ID _id;
}
