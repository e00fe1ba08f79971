/*
 * Holds one complaint as Gson reads it from JSON. Each private field is bound to the key named in
 * its @SerializedName, and the class offers only getters, so other code reads the values but never
 * sets them. @Expose on every field keeps it included even with a Gson that skips fields lacking
 * the annotation.
 */
package com.taldadex.android.complaint.showlist.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One complaint of the resident/complaints list, filled by Gson. date_created is yyyyMMddHHmmss;
 * worker_name is null until a worker is assigned.
 */
public class Datum {

    @SerializedName("_id")
    @Expose
    private Id id;

    @SerializedName("complaint_id")
    @Expose
    private String complaintId;

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * Kept as raw server text. Callers that show it must convert it themselves.
     */
    @SerializedName("date_created")
    @Expose
    private String dateCreated;

    @SerializedName("subject")
    @Expose
    private String subject;

    @SerializedName("content")
    @Expose
    private String content;

    /**
     * Gson leaves this field null when the key is absent or null, so callers must check it before
     * use.
     */
    @SerializedName("worker_name")
    @Expose
    private String workerName;

    @SerializedName("worker_mobile")
    @Expose
    private String workerMobile;

    public Id getId() {
        return id;
    }

    public String getComplaintId() {
        return complaintId;
    }

    public String getStatus() {
        return status;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getWorkerName() {
        return workerName;
    }

    public String getWorkerMobile() {
        return workerMobile;
    }
}
