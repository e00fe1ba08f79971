// Stand-in for the Instamojo payment SDK's order, which no registry here serves: the buyer's
// details with the checks the app runs before sending it, Parcelable so it can go in an Intent.
package com.instamojo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

public class Order implements Parcelable {

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    private static final Pattern PHONE = Pattern.compile("(\\+91)?[0-9]{10}");
    private static final Pattern AMOUNT = Pattern.compile("[0-9]+(\\.[0-9]{1,2})?");
    private static final Pattern TRANSACTION_ID = Pattern.compile("[A-Za-z0-9_-]+");
    /** The smallest amount (rupees) an order may ask for. */
    private static final BigDecimal MIN_AMOUNT = new BigDecimal("9");

    private final String authToken;
    private final String transactionID;
    private final String buyerName;
    private final String buyerEmail;
    private final String buyerPhone;
    private final String amount;
    private final String description;
    private String webhook;
    private String id;

    public Order(String authToken, String transactionID, String buyerName, String buyerEmail,
                 String buyerPhone, String amount, String description) {
        this.authToken = authToken;
        this.transactionID = transactionID;
        this.buyerName = buyerName;
        this.buyerEmail = buyerEmail;
        this.buyerPhone = buyerPhone;
        this.amount = amount;
        this.description = description;
    }

    private Order(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString());
        webhook = in.readString();
        id = in.readString();
    }

    public void setWebhook(String webhook) {
        this.webhook = webhook;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getTransactionID() {
        return transactionID;
    }

    /** The ID given when the order is created (see network.Request); null before that. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isValid() {
        return isValidName() && isValidEmail() && isValidPhone() && isValidAmount()
                && isValidDescription() && isValidTransactionID() && isValidRedirectURL()
                && isValidWebhook();
    }

    public boolean isValidName() {
        return notEmpty(buyerName);
    }

    public boolean isValidEmail() {
        return buyerEmail != null && EMAIL.matcher(buyerEmail.trim()).matches();
    }

    public boolean isValidPhone() {
        return buyerPhone != null && PHONE.matcher(buyerPhone.trim()).matches();
    }

    /** A plain number with at most two decimal places, and at least MIN_AMOUNT. */
    public boolean isValidAmount() {
        return amount != null && AMOUNT.matcher(amount.trim()).matches()
                && new BigDecimal(amount.trim()).compareTo(MIN_AMOUNT) >= 0;
    }

    public boolean isValidDescription() {
        return notEmpty(description);
    }

    public boolean isValidTransactionID() {
        return transactionID != null && TRANSACTION_ID.matcher(transactionID).matches();
    }

    /** No redirect URL can be set on this order, so there is none to refuse. */
    public boolean isValidRedirectURL() {
        return true;
    }

    /** The webhook is optional; when set it must be an http(s) URL with a host. */
    public boolean isValidWebhook() {
        if (webhook == null || webhook.isEmpty()) {
            return true;
        }
        try {
            URI uri = new URI(webhook);
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authToken);
        dest.writeString(transactionID);
        dest.writeString(buyerName);
        dest.writeString(buyerEmail);
        dest.writeString(buyerPhone);
        dest.writeString(amount);
        dest.writeString(description);
        dest.writeString(webhook);
        dest.writeString(id);
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
