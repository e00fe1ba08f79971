/*
 * Holds one pending bill item: its id, due date string, amount owed and name; due_amount stays
 * null when the JSON omits it.
 */
package module.bin.pendingBill;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PendingBillDetail {
    @SerializedName("bill_item_id")
    @Expose
    public String bill_item_id;
    @SerializedName("due_date")
    @Expose
    public String due_date;
    @SerializedName("due_amount")
    @Expose
    public Double due_amount;
    @SerializedName("bill_name")
    @Expose
    public String bill_name;
}
