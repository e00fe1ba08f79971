package module.bin.BillPayment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One payment of a bill: its date, the gateway's transaction reference and the receipt file.
 */
public class Payment {

    @SerializedName("date")
    @Expose
    public String date;
    @SerializedName("mmp_txn")
    @Expose
    public String mmp_txn;
    @SerializedName("receipt_file")
    @Expose
    public String receipt_file;
}
