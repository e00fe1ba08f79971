/*
 * Holds the product and account values that come with a bill listing; both are typed Object, so
 * their Java type follows whatever JSON arrives.
 */
package module.bin.BillPayment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Parent_data {

    /**
     * With Object, Gson's default gives a String for text, a Double for any number and a map for a
     * nested object.
     */
    @SerializedName("product_id")
    @Expose
    public Object product_id;
    @SerializedName("account_no")
    @Expose
    public Object account_no;

    public Object getProduct_id() {
        return product_id;
    }

    public void setProduct_id(Object product_id) {
        this.product_id = product_id;
    }

    public Object getAccount_no() {
        return account_no;
    }

    public void setAccount_no(Object account_no) {
        this.account_no = account_no;
    }

}
