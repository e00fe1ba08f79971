/*
 * State entry: name, state_code string and its ID object.
 */
package module.bin;

public class State {
	public String name;
	public String state_code;
	public ID _id;
}
