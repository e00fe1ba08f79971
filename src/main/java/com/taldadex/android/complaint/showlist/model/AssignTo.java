/*
 * Holds one string that Gson maps to and from the JSON key "$id", exposed through a getter and
 * setter.
 */
package com.taldadex.android.complaint.showlist.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AssignTo {

    @SerializedName("$id")
    @Expose
    private String $id;

    public String get$id() {
        return $id;
    }

    public void set$id(String $id) {
        this.$id = $id;
    }

}
