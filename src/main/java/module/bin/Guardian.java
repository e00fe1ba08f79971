/*
 * Guardian name and relation, both starting as empty strings rather than null.
 */
package module.bin;

public class Guardian {
	public String name = "";
	public String relation = "";
}
