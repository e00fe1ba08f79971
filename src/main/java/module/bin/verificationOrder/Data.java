/*
 * Holds one verification order as Gson parses it. Each field is bound to its JSON key, and the
 * nested "transaction" object becomes a Transaction from the same package. Only getters are
 * offered.
 */
package module.bin.verificationOrder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One verification order of guest/transactions, with the transaction that paid it.
 */
public class Data {

    @SerializedName("_id")
    @Expose
    private Id id;
    @SerializedName("payment_for")
    @Expose
    private String paymentFor;
    @SerializedName("worker_added")
    @Expose
    private String workerAdded;
    @SerializedName("transaction")
    @Expose
    private Transaction transaction;

    public Id getId() {
        return id;
    }

    public String getPaymentFor() {
        return paymentFor;
    }

    public String getWorkerAdded() {
        return workerAdded;
    }

    public Transaction getTransaction() {
        return transaction;
    }

}
