/*
 * Form field validation on EditTexts: the optional-field checks work out whether the trimmed text
 * matches and hand that to one shared rule, which picks between the required message, the check's
 * own message, or no error. Each check first clears the field's old error, so a field fixed since
 * the last attempt loses its stale error.
 */
package module.validation;

import android.widget.EditText;

import java.util.regex.Pattern;

import module.utilityvalidation.Validations;

/**
 * Field checks for the forms. Each check shows its own error on the field and clears it when the
 * field is valid, so all field errors of a form appear together.
 */
public class Validation {
    private static final String REQUIRED_MSG = "Required";
    private static final String EMAIL_MSG = "Invalid email";
    private static final String PHONE_MSG = "Enter a 10 digit mobile number";
    private static final String PASSWORD_MSG = "Passwords do not match";
    private static final String AMOUNT_MSG = "Enter a valid amount";
    /**
     * Matches only when the whole trimmed text is exactly ten digits, since matches() anchors both
     * ends: "9876543210" passes, while "+919876543210" and "98765 43210" fail.
     */
    private static final Pattern PHONE = Pattern.compile("\\d{10}");

    public static boolean hasText(EditText editText) {
        editText.setError(null);
        if (!Validations.NOT_EMPTY.isValid(editText.getText().toString())) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }

    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, required, Validations.IS_EMAIL.isValid(editText.getText().toString().trim()), EMAIL_MSG);
    }

    public static boolean isPhoneNumber(EditText editText, boolean required) {
        return isValid(editText, required, PHONE.matcher(editText.getText().toString().trim()).matches(), PHONE_MSG);
    }

    /**
     * Compares the raw text without trimming, so "abc " and "abc" differ; two empty fields are
     * equal and pass.
     */
    public static boolean isConfirmPassword(EditText password, EditText confirmPassword) {
        confirmPassword.setError(null);
        if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
            confirmPassword.setError(PASSWORD_MSG);
            return false;
        }
        return true;
    }

    public static boolean isValidAmount(EditText editText, boolean required) {
        boolean valid;
        try {
            // Text that does not parse, such as "12a", and any amount of zero or below are invalid
            // here. isValid checks for an empty field first, so an empty or whitespace-only
            // optional amount still passes.
            valid = Double.parseDouble(editText.getText().toString().trim()) > 0;
        } catch (NumberFormatException e) {
            valid = false;
        }
        return isValid(editText, required, valid, AMOUNT_MSG);
    }

    /**
     * An empty field passes unless it is required; a filled one must match.
     */
    private static boolean isValid(EditText editText, boolean required, boolean matches, String errorMessage) {
        editText.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            if (required) {
                editText.setError(REQUIRED_MSG);
            }
            return !required;
        }
        if (!matches) {
            editText.setError(errorMessage);
            return false;
        }
        return true;
    }
}
