/*
 * Holds temp_pass, send_request, request_count and contact strings, all starting null.
 */
package module.bin;

public class TempDetail {
	public String temp_pass;
	public String send_request;
	public String request_count;
	public String name;
	public String email;
	public String mobile;
}
