/*
 * Carries a bill's name, dates and society reference; Gson copies every date exactly as the string
 * sent, without parsing it.
 */
package module.bin.BillPayment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bill_data {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("due_date")
    @Expose
    public String due_date;
    @SerializedName("date_created")
    @Expose
    public String date_created;
    @SerializedName("from_date")
    @Expose
    public String from_date;
    @SerializedName("to_date")
    @Expose
    public String to_date;
    /**
     * Nested object whose "$id" key lands in Society_id.$id.
     */
    @SerializedName("society_id")
    @Expose
    public Society_id society_id;
}
