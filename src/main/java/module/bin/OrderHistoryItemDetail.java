/*
 * One item of a past order: approval status, document fields and a worker_data list that starts
 * empty.
 */
package module.bin;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryItemDetail {
	public ID _id;
	public String approve_status;
	public String description;
	public String url_key;
	public String document;
	public List<WorkerData> worker_data = new ArrayList<>();
}
