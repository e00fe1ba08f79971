/*
 * Holds a parking entry's type, rate and slots, all kept as strings exactly as the JSON sends
 * them.
 */
package module.bin.BillPayment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Parking {

    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("rate")
    @Expose
    public String rate;
    @SerializedName("slots")
    @Expose
    public String slots;
}
