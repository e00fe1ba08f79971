/*
 * Aggregate for one worker: ID references plus worker_data, history and verification lists, all
 * three starting empty, and current_status starting as an empty string.
 */
package module.bin;

import java.util.ArrayList;
import java.util.List;

public class WorkerAllData {
	public ID _id;
	public ID worker_id;
	public ID client_id;
	public List<WorkerData> worker_data = new ArrayList<>();
	public List<History> history = new ArrayList<>();
	public List<Verification> verification = new ArrayList<>();
	public String current_status = "";
}
