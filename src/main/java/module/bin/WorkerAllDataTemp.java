/*
 * Like WorkerAllData, but also holds identityProofList and stateList; of its five lists, four
 * start empty while stateList starts null, as does current_status.
 */
package module.bin;

import java.util.ArrayList;
import java.util.List;

public class WorkerAllDataTemp {
	public ID _id;
	public ID worker_id;
	public ID client_id;
	public String current_status;
	public List<IdentityProof> identityProofList = new ArrayList<>();
	public List<WorkerData> worker_data = new ArrayList<>();
	public List<History> history = new ArrayList<>();
	public List<Verification> verification = new ArrayList<>();
	public List<State> stateList;

}
