/*
 * Ready-made Validation rules: constants for null, blank and email checks, and factories that
 * capture bounds, a pattern or a comparison value in an anonymous class. Each rule keeps no state
 * beyond what it captured when built, so one instance can be shared across fields, and Validator
 * runs several of them against one value.
 */
package module.utilityvalidation;

import android.support.v4.util.PatternsCompat;
import android.widget.TextView;

import java.util.regex.Pattern;

public class Validations {

    private static final Pattern PATTERN_BLANK = Pattern.compile("^\\s$");
    public static final String EMAIL_PHONE_REGEX = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}|\\d{10}$";
    public static final Validation<Object> NOT_NULL = new Validation<Object>() {
        @Override
        public boolean isValid(Object object) {
            return object != null;
        }
    };
    public static final Validation<String> NOT_EMPTY = new Validation<String>() {
        @Override
        public boolean isValid(String value) {
            return isNotEmpty(value);
        }
    };
    public static final Validation<String> IS_EMAIL = new Validation<String>() {
        @Override
        public boolean isValid(String value) {
            return isEmail(value);
        }
    };

    /**
     * Null, or a value that trims to nothing, counts as empty, so "   " is rejected while " a "
     * passes.
     */
    private static boolean isNotEmpty(String value) {
        if (value == null)
            return false;
        String text = value.trim();
        if (text.length() < 1)
            return false;
        return !PATTERN_BLANK.matcher(text).matches();
    }

    /**
     * Blankness is checked first so null never reaches the matcher; the email pattern is then
     * matched against the untrimmed input.
     */
    private static boolean isEmail(String email) {
        return isNotEmpty(email) && PatternsCompat.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Both bounds are inclusive: with min 6 and max 12, "abc" fails, "abcdef" passes and a
     * 13-character string fails; null always fails.
     */
    public static Validation<String> CHAR_COUNT(final int min, final int max) {
        return new Validation<String>() {
            @Override
            public boolean isValid(String value) {
                return value != null && value.length() >= min && value.length() <= max;
            }
        };
    }

    /**
     * matches() requires the whole value to fit the pattern, not just a substring of it.
     */
    public static Validation<String> IS_REGEX(final java.util.regex.Pattern pattern) {
        return new Validation<String>() {
            @Override
            public boolean isValid(String value) {
                return value != null && pattern.matcher(value).matches();
            }
        };
    }

    /**
     * The expression is compiled once, when the rule is built, so an invalid expression throws at
     * that point rather than during validation.
     */
    public static Validation<String> IS_REGEX(final String regExp) {
        return IS_REGEX(Pattern.compile(regExp));
    }

    public static <T> Validation<T> IS_EQUAL(final T source) {
        return new Validation<T>() {
            @Override
            public boolean isValid(T value) {
                return source != null && source.equals(value);
            }
        };
    }

    /**
     * The view's text is read when the rule is created, not when it runs, so build the rule after
     * the other field has been filled in.
     */
    public static Validation<String> IS_EQUAL(TextView textView) {
        return IS_EQUAL(textView.getText().toString());
    }

    public static Validation<String> IS_NOT_EQUAL(TextView textView) {
        return IS_NOT_EQUAL(textView.getText().toString());
    }

    /**
     * A null source makes the rule fail for every value, the same as IS_EQUAL.
     */
    public static <T> Validation<T> IS_NOT_EQUAL(final T source) {
        return new Validation<T>() {
            @Override
            public boolean isValid(T value) {
                return source != null && !source.equals(value);
            }
        };
    }

}
