/*
 * Describes one bill inside a BillPayment reply: its references, bill number and file, amounts,
 * status, nested bill details and list of payments, each filled by Gson from the matching JSON
 * key.
 */
package module.bin.BillPayment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BillPaymentData {

    @SerializedName("_id")
    @Expose
    public _id _id;
    @SerializedName("flat_id")
    @Expose
    public Flat_id flat_id;
    @SerializedName("bill_id")
    @Expose
    public Bill_id bill_id;
    @SerializedName("item")
    @Expose
    public Item item;

    @SerializedName("bill_no")
    @Expose
    public String bill_no;
    @SerializedName("bill_file")
    @Expose
    public String bill_file;
    /**
     * Boxed Double, so an amount missing from the JSON stays null instead of becoming 0.
     */
    @SerializedName("total_amount")
    @Expose
    public Double total_amount;
    @SerializedName("paid_amount")
    @Expose
    public Double paid_amount;
    @SerializedName("arrear_amount")
    @Expose
    public Double arrear_amount;
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("bill_data")
    @Expose
    public Bill_data bill_data;

    @SerializedName("payments")
    @Expose
    public List<Payment> payments = null;

    public boolean isExpanded = false;
}
