/*
 * Tax line: a title and its percentage, kept as a string.
 */
package module.bin;

public class TaxItems {
	public String title;
	public String percent;
}
