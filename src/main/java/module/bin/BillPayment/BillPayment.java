/*
 * Holds the parsed reply of a bill listing: Gson fills each field from the JSON key named in its
 * @SerializedName, and each BillPaymentData entry describes one bill.
 */
package module.bin.BillPayment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BillPayment {

    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("data")
    @Expose
    public List<BillPaymentData> data = null;

    @SerializedName("total_rows")
    @Expose
    public Integer total_rows;

    @SerializedName("parent_data")
    @Expose
    public Parent_data parent_data;
}
