// Stand-in for the Instamojo payment SDK's error types, which no registry here serves:
// the errors an order request can end with.
package com.instamojo.android.models;

public class Errors {

    private Errors() {
    }

    public static class ConnectionError extends Exception {
    }

    public static class ServerError extends Exception {
    }

    public static class AuthenticationError extends Exception {
        public AuthenticationError(String message) {
            super(message);
        }
    }

    /** Says which fields of the order were refused. */
    public static class ValidationError extends Exception {

        private final boolean validName;
        private final boolean validEmail;
        private final boolean validPhone;
        private final boolean validAmount;
        private final boolean validTransactionID;
        private final boolean validRedirectURL;
        private final boolean validWebhook;

        /** uniqueTransactionID: false when the transaction ID was used by an earlier order. */
        public ValidationError(Order order, boolean uniqueTransactionID) {
            super("Order is invalid");
            validName = order.isValidName();
            validEmail = order.isValidEmail();
            validPhone = order.isValidPhone();
            validAmount = order.isValidAmount();
            validTransactionID = order.isValidTransactionID() && uniqueTransactionID;
            validRedirectURL = order.isValidRedirectURL();
            validWebhook = order.isValidWebhook();
        }

        public boolean isValidName() {
            return validName;
        }

        public boolean isValidEmail() {
            return validEmail;
        }

        public boolean isValidPhone() {
            return validPhone;
        }

        public boolean isValidAmount() {
            return validAmount;
        }

        public boolean isValidTransactionID() {
            return validTransactionID;
        }

        public boolean isValidRedirectURL() {
            return validRedirectURL;
        }

        public boolean isValidWebhook() {
            return validWebhook;
        }
    }
}
