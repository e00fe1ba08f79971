/*
 * Wraps a user reference's JSON key "$id" in a private field, reached only through the get and set
 * accessors.
 */
package module.bin.verificationOrder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserId {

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
