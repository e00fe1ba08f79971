/*
 * Wraps a single $id string, the same shape as ID but without Parcelable support.
 */
package module.bin;

public class District {
	public String $id;
}
