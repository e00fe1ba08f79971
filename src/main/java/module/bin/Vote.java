/*
 * One vote: user and voter IDs with their names, plus an option_id string.
 */
package module.bin;

public class Vote {
	public ID user_id;
	public String user_name;
	public ID voter_id;
	public String voter_name;
	public String option_id;
}
