/*
 * Accumulates the outcome of several checks: each validate call runs its rules through apply and
 * ANDs the result into one flag, so a chain such as new
 * Validator().validate(...).validate(...).isValid() is true only if every call passed. The
 * TextView overloads also set or clear an error message on the field.
 */
package module.utilityvalidation;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

public class Validator {

    /**
     * Starts true and, once any call fails, stays false for the life of the validator; use a new
     * instance for each validation pass.
     */
    private boolean mValid = true;

    @SafeVarargs
    private final <T> boolean apply(T value, Validation<T>... validations) {
        boolean valid = true;
        if( validations != null ) {
            for (Validation<T> validation : validations) {
                valid = valid && validation.isValid(value);
            }
        }
        return valid;
    }

    @SafeVarargs
    public final <T> Validator validate(T value, Validation<T>... validations) {
        mValid = mValid && apply(value, validations);
        return this;
    }

    @SafeVarargs
    public final Validator validate(TextView textView, @Nullable TextInputLayout inputLayout, @StringRes int messageId, Validation<String>... validations) {
        // A null view is skipped entirely and leaves the overall result unchanged.
        if( textView != null ) {
            boolean valid = apply(textView.getText().toString(), validations);
            if (valid) {
                textView.setError(null);
            } else {
                // An error already on the field is kept, so the first failing message stays and
                // focus is only taken when a new error is set.
                if (textView.getError() == null) {
                    if (inputLayout != null) {
                        inputLayout.setErrorEnabled(true);
                        inputLayout.setError(textView.getContext().getString(messageId));
                    } else {
                        textView.setError(textView.getContext().getString(messageId));
                    }
                    textView.requestFocus();
                }
            }
            mValid = mValid && valid;
        }
        return this;
    }

    @SafeVarargs
    public final <T> Validator validate(T value, TextView textView,  @StringRes int messageId, Validation<T>... validations) {
        if( textView != null ) {
            boolean valid = apply(value, validations);
            if (valid) {
                textView.setError(null);
            } else {
                if (textView.getError() == null) {
                    textView.setError(textView.getContext().getString(messageId));
                }
            }
            mValid = mValid && valid;
        }
        return this;
    }

    public boolean isValid() {
        return mValid;
    }
}
