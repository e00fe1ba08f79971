/*
 * Holds current and previous values as strings plus their difference as an Integer, each read from
 * the JSON key of the same name.
 */
package module.bin.BillPayment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Water {

    @SerializedName("current")
    @Expose
    public String current;
    @SerializedName("previous")
    @Expose
    public String previous;
    @SerializedName("difference")
    @Expose
    public Integer difference;

}
