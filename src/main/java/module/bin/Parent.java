/*
 * Named parent reference: its ID object and display name.
 */
package module.bin;

public class Parent {
	public ID _id;
	public String name;
}
