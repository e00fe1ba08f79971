/*
 * Wraps one Water object read from the JSON key water.
 */
package module.bin.BillPayment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Water_info {

    @SerializedName("water")
    @Expose
    public Water water;
}
