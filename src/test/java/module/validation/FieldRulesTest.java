/*
 * Checks the two validation layers the forms use. The static Validation checks each read one
 * EditText, set an error on failure and return a boolean. Validator chains validate calls, each
 * given a field, a message and one or more rules, and reports the outcome through isValid. The
 * fields are real EditText views on the Robolectric application context, so their errors can be
 * read back.
 */
package module.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.taldadex.android.R;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import module.utilityvalidation.Validations;
import module.utilityvalidation.Validator;

/** The field rules the forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class FieldRulesTest {
    /**
     * The Robolectric application supplies the context for the fields and for the string lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private EditText field(String text) {
        EditText editText = new EditText(context);
        editText.setText(text);
        return editText;
    }

    @Test
    public void validationChecksEachFieldAndMarksTheFailingOnes() {
        // Text made only of spaces counts as empty and gets an error; a letter with spaces around
        // it passes.
        EditText blank = field("   ");
        assertFalse(Validation.hasText(blank));
        assertNotNull(blank.getError());
        assertTrue(Validation.hasText(field(" a ")));

        // The boolean says whether the field is required: empty passes when it is not and fails
        // when it is.
        assertTrue(Validation.isEmailAddress(field(""), false));
        assertFalse(Validation.isEmailAddress(field(""), true));
        assertFalse(Validation.isEmailAddress(field("someone@"), true));
        assertTrue(Validation.isEmailAddress(field("someone@example.com"), true));

        // Nine digits fail, and so do ten characters that include a letter; ten digits pass.
        assertFalse(Validation.isPhoneNumber(field("987654321"), true));
        assertFalse(Validation.isPhoneNumber(field("98765x3210"), true));
        assertTrue(Validation.isPhoneNumber(field("9876543210"), true));

        // The error goes on the confirm field, and a later matching call clears it back to null.
        EditText confirm = field("secret2");
        assertFalse(Validation.isConfirmPassword(field("secret1"), confirm));
        assertNotNull(confirm.getError());
        confirm.setText("secret1");
        assertTrue(Validation.isConfirmPassword(field("secret1"), confirm));
        assertNull(confirm.getError());

        // Zero and non-numeric text fail, while a decimal amount passes.
        assertFalse(Validation.isValidAmount(field("0"), true));
        assertFalse(Validation.isValidAmount(field("ten"), true));
        assertTrue(Validation.isValidAmount(field("12.50"), true));
    }

    @Test
    public void validatorAddsUpItsChecksAndShowsTheFirstFailingMessage() {
        // The pattern is compiled case-insensitive, so the mixed-case address below matches it.
        Pattern mailOrNumber = Pattern.compile(Validations.EMAIL_PHONE_REGEX, Pattern.CASE_INSENSITIVE);
        EditText source = field("Someone@Example.COM");
        assertTrue(new Validator().validate(source, null, R.string.error_email_phone_valid,
                Validations.NOT_EMPTY, Validations.IS_REGEX(mailOrNumber)).isValid());
        assertTrue(new Validator().validate(field("9876543210"), null, R.string.error_email_phone_valid,
                Validations.IS_REGEX(mailOrNumber)).isValid());

        EditText password = field("12345");
        EditText confirm = field("123456");
        // Three fields are chained: the 5-character password fails CHAR_COUNT(6, 15), the confirm
        // field differs from it, and the third field passes.
        Validator validator = new Validator()
                .validate(password, null, R.string.error_password_length, Validations.CHAR_COUNT(6, 15))
                .validate(confirm, null, R.string.password_not_match, Validations.IS_EQUAL(password))
                .validate(field("fine"), null, R.string.error_required, Validations.NOT_EMPTY);
        // One failing field makes the whole result invalid, and each failing field carries its own
        // message.
        assertFalse(validator.isValid());
        assertEquals(context.getString(R.string.error_password_length), password.getError().toString());
        assertEquals(context.getString(R.string.password_not_match), confirm.getError().toString());
    }
}
