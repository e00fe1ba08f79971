/*
 * Wraps a bill reference: Gson reads the JSON key "$id" into the public field, which the accessor
 * pair also reaches.
 */
package module.bin.BillPayment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bill_id {

    @SerializedName("$id")
    @Expose
    public String $id;

    public String get$id() {
        return $id;
    }

    public void set$id(String $id) {
        this.$id = $id;
    }

}
