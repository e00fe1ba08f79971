/*
 * Employer account record giving its type, its name and a Parent with an ID.
 */
package module.bin;

public class EmployerDetail {
	public String account_type;
	public String name;
	public Parent parent;
}
