/*
 * Walks a guest order through OrderNowActivity: choosing a package, sending and checking an OTP
 * (typed in or caught from a broadcast SMS), and checkout with a coupon. It then checks the
 * payment screen's answer, where only a paid result saves a verification order and opens
 * AddWorkerActivity. The helpers find the fragment in the screen's container, type the OTP up to
 * checkout, and pop the started payment intent. One test switches the default locale, and the
 * @After method puts back the locale that the locale field captured when the test instance was
 * built.
 */
package com.taldadex.android.independent_user;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.instamojo.android.activities.PaymentDetailsActivity;
import com.instamojo.android.models.Order;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.search.AddWorkerActivity;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import module.app.AppController;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class OrderNowTest {
    /**
     * The default locale is read when the instance is built, before any test changes it.
     * putBackTheLanguage restores it so later tests do not run under the German locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void putBackTheLanguage() {
        Locale.setDefault(locale);
    }

    @Test
    public void aWrongOtpIsRefusedAndOneCaughtFromAnSmsRegistersTheGuestForCheckout() throws Exception {
        Portal portal = TestSupport.portal();
        TestSupport.login("guest@example.com", "guest123");
        // The permission is granted before the screen is built, since this test delivers the OTP
        // by a broadcast SMS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        ActivityController<OrderNowActivity> screen = Robolectric.buildActivity(OrderNowActivity.class).setup();
        OrderNowActivity activity = screen.get();
        Spinner packages = activity.findViewById(R.id.guest_order_detail_spinner_service);
        // Packages load asynchronously, and the third entry is the complete package chosen below.
        waitUntil(() -> packages.getCount() == 3);
        assertEquals("Complete Verification (Rs. 999)", packages.getItemAtPosition(2));
        // The name and mobile are filled in from the logged-in guest.
        assertEquals("Ravi Guest", text(activity, R.id.et_name));
        assertEquals("9123456780", text(activity, R.id.et_mobile));

        packages.setSelection(2);
        activity.findViewById(R.id.guest_order_detail_btn_next).performClick();
        waitUntil(() -> activity.findViewById(R.id.guest_order_detail_layout_otp).getVisibility() == View.VISIBLE);
        assertEquals("OTP sent on 9123456780", ShadowToast.getTextOfLatestToast());
        // Sending the OTP shows the OTP layout and hides the package details.
        assertEquals(View.GONE, activity.findViewById(R.id.package_detail_container).getVisibility());
        String otp = portal.otp("9123456780");

        ((EditText) activity.findViewById(R.id.et_otp)).setText(otp.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.guest_order_detail_tv_verify_otp).performClick();
        waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(checkout(activity) instanceof OrderNowFragment);

        // Only the SMS carries the right code, so the move to checkout shows that the code was
        // read from the message.
        receiveSms("Your code for Acme-DEWI is " + otp);
        waitUntil(() -> checkout(activity) instanceof OrderCheckoutFragment && checkout(activity).getView() != null);
        assertEquals("Complete Verification", text(activity, R.id.tv_package));
        assertEquals("Rs. 999", text(activity, R.id.tv_price));
        // The total is shown as a double ("Rs. 999.0"), while the price line shows "Rs. 999".
        assertEquals("Rs. 999.0", text(activity, R.id.tv_total_price));
        JsonObject cart = portal.table("package_carts").get(0).getAsJsonObject();
        // The cart is tied to guest U2 and records the package type.
        assertEquals("U2", Portal.id(cart.getAsJsonObject("user_id")));
        assertEquals("complete_verification", cart.get("package_type").getAsString());

        // turning the phone keeps the checkout in front
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checkout(screen.get()) instanceof OrderCheckoutFragment);
    }

    @Test
    public void theFormWantsAPackageAndANewPersonIsRegisteredAsAGuest() throws Exception {
        Portal portal = TestSupport.portal();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // With the request queue stopped, the package list cannot arrive, so Next is pressed with
        // nothing to choose from.
        queue.stop(); // the packages are not in yet
        OrderNowActivity activity = Robolectric.setupActivity(OrderNowActivity.class);
        Spinner packages = activity.findViewById(R.id.guest_order_detail_spinner_service);
        ((EditText) activity.findViewById(R.id.et_name)).setText("Neha Singh");
        ((EditText) activity.findViewById(R.id.et_email)).setText("neha+orders@example.com");
        ((EditText) activity.findViewById(R.id.et_mobile)).setText("9000012345");
        activity.findViewById(R.id.guest_order_detail_btn_next).performClick();
        assertEquals("Please select package.", ShadowToast.getTextOfLatestToast());
        queue.start();
        waitUntil(() -> packages.getCount() == 3);
        // The list has loaded but no package is chosen, so the same toast appears and no OTP is
        // sent.
        activity.findViewById(R.id.guest_order_detail_btn_next).performClick();
        assertEquals("Please select package.", ShadowToast.getTextOfLatestToast());
        assertNull(portal.otp("9000012345"));

        packages.setSelection(1);
        toCheckout(activity, portal, "9000012345");
        assertEquals("Basic Verification", text(activity, R.id.tv_package));
        // The new email gets a user whose first role has the account type "Guest", and the cart
        // belongs to that user.
        JsonObject guest = portal.findBy("users", "email", "neha+orders@example.com");
        assertEquals("Guest", guest.getAsJsonArray("user_roles").get(0).getAsJsonObject().get("account_type").getAsString());
        JsonObject cart = portal.table("package_carts").get(0).getAsJsonObject();
        assertEquals(Portal.id(guest), Portal.id(cart.getAsJsonObject("user_id")));
    }

    @Test
    public void aPromoCodeLowersThePriceAndOnlyAPaidCheckoutSavesTheOrderAndAddsAWorker() throws Exception {
        Portal portal = TestSupport.portal();
        // Under the German default locale the totals still use a decimal point, for example "Rs.
        // 499.0" and "449.00".
        Locale.setDefault(Locale.GERMANY); // amounts are written with a decimal comma there
        TestSupport.login("guest@example.com", "guest123");
        OrderNowActivity activity = Robolectric.setupActivity(OrderNowActivity.class);
        Spinner packages = activity.findViewById(R.id.guest_order_detail_spinner_service);
        waitUntil(() -> packages.getCount() == 3);
        packages.setSelection(1);
        toCheckout(activity, portal, "9123456780");
        assertEquals("Rs. 499.0", text(activity, R.id.tv_total_price));

        applyCoupon(activity, "NOPE");
        waitUntil(() -> "Coupon Code Incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        applyCoupon(activity, "FLAT50");
        // FLAT50 takes 50 off the 499 package: 499 − 50 = 449. The discount line shows 50.0.
        waitUntil(() -> text(activity, R.id.tv_total_price).equals("Rs. 449.0"));
        assertEquals("Rs. 50.0", text(activity, R.id.tv_discount_price));
        assertEquals("Coupon applied successfully.", text(activity, R.id.tv_coupon_applied));
        JsonObject cart = portal.table("package_carts").get(0).getAsJsonObject();
        // The cart's discount is saved asynchronously, so the test waits until it is an object
        // before reading its range.
        waitUntil(() -> cart.get("discount").isJsonObject());
        assertEquals(50.0, cart.getAsJsonObject("discount").get("range").getAsDouble(), 0);

        // Instamojo's payment screen (the stand-in) answers unpaid
        ShadowActivity.IntentForResult payment = checkout(activity, portal);
        // The payment screen is built from the started intent, and its own result code and intent
        // are fed back to the order screen.
        Activity screen = Robolectric.buildActivity(PaymentDetailsActivity.class, payment.intent).setup().get();
        shadowOf(activity).receiveResult(payment.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Oops!! Payment was cancelled", ShadowToast.getTextOfLatestToast());
        // A cancelled payment adds nothing, so verification_orders stays at its two seeded rows.
        assertEquals(2, portal.table("verification_orders").size());

        // a paid answer, as Instamojo gives it: the transaction ID comes from the clock's seconds
        Thread.sleep(1100);
        payment = checkout(activity, portal);
        // The paid answer echoes the order's own id and transaction ID, with a payment ID of
        // MOJO88.
        Order order = payment.intent.getParcelableExtra("order");
        Intent paid = new Intent().putExtra("orderId", order.getId())
                .putExtra("transactionID", order.getTransactionID()).putExtra("paymentID", "MOJO88");
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, paid);
        waitUntil(() -> activity.isFinishing());
        assertEquals("Your order has been placed successfully.", ShadowToast.getTextOfLatestToast());
        Intent addWorker = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddWorkerActivity.class.getName(), addWorker.getComponent().getClassName());
        assertTrue(addWorker.getBooleanExtra("is_for_order", false));
        // The saved order is the third row, with the discounted amount and the payment ID.
        JsonObject saved = portal.table("verification_orders").get(2).getAsJsonObject();
        assertEquals("Basic Verification", saved.get("payment_for").getAsString());
        assertEquals("449.00", saved.getAsJsonObject("transaction").get("amount").getAsString());
        assertEquals("MOJO88", saved.getAsJsonObject("transaction").get("payment_id").getAsString());
    }

    /** From the filled form with a package chosen: asks for the OTP, types the one sent, and waits for checkout. */
    private static void toCheckout(OrderNowActivity activity, Portal portal, String mobile) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle(); // lets an earlier click's debounce end
        activity.findViewById(R.id.guest_order_detail_btn_next).performClick();
        // Both conditions are needed: the OTP must be recorded in the portal before it is read,
        // and the OTP layout must be showing before it is typed in.
        waitUntil(() -> portal.otp(mobile) != null && activity.findViewById(R.id.guest_order_detail_layout_otp).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.et_otp)).setText(portal.otp(mobile));
        activity.findViewById(R.id.guest_order_detail_tv_verify_otp).performClick();
        waitUntil(() -> checkout(activity) instanceof OrderCheckoutFragment && checkout(activity).getView() != null);
    }

    private static ShadowActivity.IntentForResult checkout(OrderNowActivity activity, Portal portal) throws InterruptedException {
        activity.findViewById(R.id.btn_checkout).performClick();
        AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        // Each poll removes one started-for-result intent. Intents without a component are
        // dropped, and the loop ends at the first one with a component, which must be the payment
        // screen.
        waitUntil(() -> { // skips the SMS catcher's permission request
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                started.set(next);
            }
            return started.get() != null;
        });
        assertEquals(PaymentDetailsActivity.class.getName(), started.get().intent.getComponent().getClassName());
        return started.get();
    }

    private static void applyCoupon(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_coupon_code)).setText(code);
        activity.findViewById(R.id.btn_apply_coupon).performClick();
    }

    private static Fragment checkout(OrderNowActivity activity) {
        // Both the order form and the checkout fragment sit in this container, so its current
        // fragment shows which step is on screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.manage_workers_main_container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An incoming SMS as the system broadcasts it: one GSM SMS-DELIVER PDU (7-bit text) in "pdus". */
    private static void receiveSms(String text) throws InterruptedException {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(10);   // sender: 10 digits, national, in swapped semi-octets
        pdu.write(0x81);
        pdu.writeBytes(new byte[]{(byte) 0x89, 0x67, 0x05, 0x00, 0x00});
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // GSM 7-bit alphabet
        pdu.writeBytes(new byte[]{0x42, 0x30, 0x21, 0x01, 0x00, 0x00, 0x00}); // 2024-03-12 10:00:00
        // The length field counts 7-bit characters, not bytes.
        pdu.write(text.length());
        int bits = 0;
        int acc = 0;
        for (char c : text.toCharArray()) { // letters, digits, space and '-' are the same in GSM 7-bit
            // Each character's seven bits go above those already held, and every full byte is
            // written low byte first. For example, 'Y' (0x59) and then 'o' (0x6f) give 0x59 |
            // 0x3780 = 0x37D9. That writes 0xD9 and keeps 0x37 with 6 bits left.
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Leftover bits under a byte are written as one last byte.
        if (bits > 0) {
            pdu.write(acc & 0xff);
        }
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
    }
}
