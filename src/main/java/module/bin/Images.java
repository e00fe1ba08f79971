/*
 * Image references as strings, plus matching File fields for ff1, ff2, sf1 and sf2.
 */
package module.bin;

import java.io.File;

public class Images {
	public String ff1 = "";
	public String ff2 = "";
	public String sf1 = "";
	public String sf2 = "";
	public File file_ff1;
	public File file_ff2;
	public File file_sf1;
	public File file_sf2;
}
