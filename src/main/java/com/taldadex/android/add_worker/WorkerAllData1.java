/*
 * Plain data holder for one worker record: three identifiers, the current status, and lists of
 * worker data, verifications and history, each list starting empty rather than null.
 */
package com.taldadex.android.add_worker;

import java.util.ArrayList;
import java.util.List;

import module.bin.History;
import module.bin.ID;
import module.bin.Verification;

public class WorkerAllData1 {



    public String current_status = "";

    public ID _id;

    public ID worker_id;

    public ID client_id;

    public List<WorkerData1> worker_data = new ArrayList<>();

    public List<Verification> verification = new ArrayList<>();

    public List<History> history = new ArrayList<>();

}
