/*
 * The payment inside a verification order: creation time, amount and payment id, all kept as the
 * raw JSON strings. The amount must be parsed before any arithmetic.
 */
package module.bin.verificationOrder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Transaction {

    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("payment_id")
    @Expose
    private String paymentId;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaymentId() {
        return paymentId;
    }

}
