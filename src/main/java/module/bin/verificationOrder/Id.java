/*
 * Wraps the JSON key "$id" in a private field, so other code reads and writes it only through the
 * accessor pair.
 */
package module.bin.verificationOrder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Id {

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
