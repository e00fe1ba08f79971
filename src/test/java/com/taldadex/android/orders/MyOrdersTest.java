/*
 * Runs the orders screens under Robolectric against the local portal that TestSupport.portal()
 * sets up. Each test seeds the portal, logs in, and for most tests puts one worker's verifications
 * into the Session cart with fillCart. It then starts MyOrdersActivity or
 * OrderHistoryItemDetailActivity and polls with waitUntil on views, toasts or portal tables,
 * because network answers arrive asynchronously. The cart lives in the Session singleton, so it
 * carries over between activity instances within one test. The confirm button must be pressed
 * before checkout appears, and the confirmed and checkout helpers keep that order.
 */
package com.taldadex.android.orders;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.instamojo.android.activities.PaymentDetailsActivity;
import com.instamojo.android.models.Order;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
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

import module.bin.Cart;
import module.bin.OrderItems;
import module.bin.ParcelWorkerData;
import module.bin.TaxItems;
import module.bin.Verification;
import module.blu.AppUtility;
import module.blu.ServerHelper;
import module.data.Session;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
    /**
     * JUnit builds a new instance for each test, so this holds the default locale from before the
     * test ran.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Restores the locale after every test, so a German default set by one test cannot turn
     * "590.00"-style strings in later tests into comma decimals.
     */
    @After
    public void putBackTheLanguage() {
        Locale.setDefault(locale);
    }

    @Test
    public void theCartIsShownAndACouponLowersTheTotal() throws Exception {
        // The portal is seeded before login, because login is checked against the portal's users.
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        fillCart();
        MyOrdersActivity activity = Robolectric.setupActivity(MyOrdersActivity.class);

        RecyclerView items = activity.findViewById(R.id.my_order_recyclerview);
        // One row for the one worker fillCart added; the adapter is filled asynchronously, so the
        // test polls instead of checking at once.
        waitUntil(() -> items.getChildCount() == 1);
        assertEquals("Sunita Devi", text(items.getChildAt(0), R.id.item_order_tv_name));
        assertEquals(3, ((LinearLayout) items.getChildAt(0).findViewById(R.id.item_order_layout_items)).getChildCount());
        // The subtotal is the two verification prices from fillCart: 300 + 200 = 500.0.
        assertEquals("500.0", text(activity, R.id.my_order_tv_total));
        LinearLayout tax = activity.findViewById(R.id.my_order_layout_tax);
        // Each tax row's name and price views are looked up by index tags; GST at 18 percent of
        // 500 gives 90.00, so the grand total is 500 + 90 = 590.00.
        assertEquals("GST (18%)", ((TextView) tax.findViewWithTag("tax_name_0")).getText().toString());
        assertEquals("90.00", ((TextView) tax.findViewWithTag("tax_price_0")).getText().toString());
        assertEquals("590.00", text(activity, R.id.my_order_tv_grand_total));

        // An unknown code only raises a toast. BIG500 is a real coupon, but it needs a total above
        // 5000, so the status line explains why and the grand total stays 590.00.
        applyCoupon(activity, "NOPE");
        waitUntil(() -> "Coupon Code Incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        applyCoupon(activity, "BIG500");
        waitUntil(() -> text(activity, R.id.my_order_tv_coupon_status).equals("Total Amount Must Be More Than 5000.0"));
        assertEquals("590.00", text(activity, R.id.my_order_tv_grand_total));

        // FLAT50 takes 50 off the 500 subtotal before tax: 450 plus 18 percent (81) gives 531.00.
        applyCoupon(activity, "FLAT50");
        waitUntil(() -> text(activity, R.id.my_order_tv_grand_total).equals("531.00"));
        assertEquals("50.00", text(activity, R.id.my_order_tv_discount));
        assertEquals("Coupon applied successfully.", text(activity, R.id.my_order_tv_coupon_status));
    }

    @Test
    public void confirmingTheCartAsksForThePhoneStateThenSavesItAndOffersCheckout() throws Exception {
        Portal portal = TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        fillCart();
        MyOrdersActivity activity = Robolectric.setupActivity(MyOrdersActivity.class);

        // Without READ_PHONE_STATE the first tap only asks for the permission, so no cart is saved
        // yet.
        activity.findViewById(R.id.my_order_tv_confirm).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, portal.table("carts").size());

        // Once the permission is granted, the same tap saves the cart and swaps the confirm button
        // for checkout.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.findViewById(R.id.my_order_tv_confirm).performClick();
        waitUntil(() -> activity.findViewById(R.id.my_order_tv_checkout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.my_order_tv_confirm).getVisibility());
        JsonObject cart = portal.table("carts").get(0).getAsJsonObject();
        // The saved cart is keyed by the logged-in user's employer id and stores each price as a
        // string under worker and verification name.
        assertEquals("FLAT1", cart.get("employer_id").getAsString());
        assertEquals("300", cart.getAsJsonObject("items").getAsJsonObject("W1").getAsJsonObject("police").get("price").getAsString());
    }

    @Test
    public void checkoutIsCancelledWhenUnpaidAndSavesTheOrderWhenPaid() throws Exception {
        Portal portal = TestSupport.portal();
        Locale.setDefault(Locale.GERMANY); // amounts are written with a decimal comma there
        TestSupport.login("resident@example.com", "resident123");
        fillCart();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Built through a controller rather than setupActivity so the test can later pause, stop
        // and destroy this instance.
        ActivityController<MyOrdersActivity> first = Robolectric.buildActivity(MyOrdersActivity.class).setup();

        // Instamojo's payment screen (the stand-in) answers unpaid
        ShadowActivity.IntentForResult payment = checkout(confirmed(first.get()));
        // The payment activity is run with the intent the app sent, and its result code and data
        // are passed back as the system would deliver them.
        Activity screen = Robolectric.buildActivity(PaymentDetailsActivity.class, payment.intent).setup().get();
        shadowOf(first.get()).receiveResult(payment.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Oops!! Payment was cancelled", ShadowToast.getTextOfLatestToast());
        // A cancelled payment adds no order, so the table holds only the order the portal was
        // seeded with.
        assertEquals(1, portal.table("orders").size());
        // leaving the screen then keeps the cart
        first.pause().stop().destroy();
        // Leaving the screen after a cancel must not clear the Session cart, which still holds its
        // one worker.
        assertEquals(1, Session.getInstance().getCart().orderItemsList.size());
        // A fresh screen has to be confirmed again before it offers checkout.
        MyOrdersActivity activity = confirmed(Robolectric.setupActivity(MyOrdersActivity.class));

        // a paid answer, as Instamojo gives it: the transaction ID comes from the clock's seconds
        Thread.sleep(1100);
        payment = checkout(activity);
        Order order = payment.intent.getParcelableExtra("order");
        // The result carries the order's own id and transaction ID plus a payment id, the extras
        // the screen reads for a paid order.
        Intent paid = new Intent().putExtra("orderId", order.getId())
                .putExtra("transactionID", order.getTransactionID()).putExtra("paymentID", "MOJO77");
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, paid);
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> portal.table("orders").size() == 2);
        JsonObject saved = portal.table("orders").get(1).getAsJsonObject();
        // The amount is stored with a dot even under the German default locale, where default
        // formatting would write a comma.
        assertEquals("590.0", saved.getAsJsonObject("payment_info").get("amount").getAsString());

        MyOrdersActivity again = Robolectric.setupActivity(MyOrdersActivity.class);
        RecyclerView history = again.findViewById(R.id.my_order_recyclerview_order_history);
        waitUntil(() -> history.getChildCount() == 2);
        // The new order is listed after the seeded one and shows its payment id.
        assertEquals("MOJO77", text(history.getChildAt(1), R.id.item_order_history_list_tv_id));
    }

    @Test
    public void anOrderOfTheHistoryOpensToItsItems() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        // No cart is filled here, so the history shows only the seeded order.
        MyOrdersActivity activity = Robolectric.setupActivity(MyOrdersActivity.class);
        RecyclerView history = activity.findViewById(R.id.my_order_recyclerview_order_history);
        waitUntil(() -> history.getChildCount() == 1);
        assertEquals("MOJO4A10001", text(history.getChildAt(0), R.id.item_order_history_list_tv_id));
        assertEquals("10-03-2024", text(history.getChildAt(0), R.id.item_order_history_list_tv_date));

        history.getChildAt(0).findViewById(R.id.item_order_history_list_layout_main).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Tapping a history row starts the detail screen with that order's id as the "order_id"
        // extra.
        assertEquals("ORD1", intent.getStringExtra("order_id"));
        OrderHistoryItemDetailActivity detail = Robolectric.buildActivity(OrderHistoryItemDetailActivity.class, intent).setup().get();
        RecyclerView items = detail.findViewById(R.id.order_history_item_detail_recyclerview);
        waitUntil(() -> items.getChildCount() == 2);
        assertEquals("Police Verification", text(items.getChildAt(0), R.id.item_order_history_item_detail_tv_description));
        assertEquals("Sunita Devi", text(items.getChildAt(0), R.id.item_order_history_item_detail_tv_employee));
        assertEquals("Completed", text(items.getChildAt(0), R.id.item_order_history_item_detail_tv_status));
        // The expected status includes its surrounding spaces, so the assertion compares the exact
        // text.
        assertEquals(" Pending ", text(items.getChildAt(1), R.id.item_order_history_item_detail_tv_status));
        // the download icon's word shows and hides with it
        assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.item_order_history_item_detail_tv_download).getVisibility());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.item_order_history_item_detail_tv_download).getVisibility());

        // the approved item's document: the tap asks for storage, the grant downloads it
        AppUtility.documentPath = Files.createTempDirectory("documents").toString();
        items.getChildAt(0).findViewById(R.id.item_order_history_item_detail_iv_download).performClick();
        // The tap first requests storage access, and only granting that request starts the
        // download.
        TestSupport.grantLastRequest(detail);
        File file = new File(AppUtility.documentPath, "w1_police_verification.pdf");
        waitUntil(() -> "Document downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file must match the portal's uploaded document byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/uploads/verification/w1_police_verification.pdf")),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aCartRowReusedForAnotherWorkerShowsOnlyThatWorkersPhotoAndVerifications() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        fillCart();
        Cart cart = Session.getInstance().getCart();
        // Only the first worker gets a photo URL, so a stale photo left on the reused row would be
        // detectable.
        cart.orderItemsList.get(0).parcelWorkerData.ff1 = ServerHelper.PHOTO_FOLDER_URI_WORKER + "w1_ff1.png";
        OrderItems other = new OrderItems();
        other.workerId = "W2";
        other.parcelWorkerData = new ParcelWorkerData("W2", "W2", "Ravi Kumar", "DEWI0002", "9000000002",
                "19920101", "Full Time", "Pune", new String[]{"Driver"}, 0, "", "0", "20240101", "current", "6000");
        other.verificationList.add(verification("dewi_card", "DEWI Card Verification", "150", "dewi_card_verification"));
        cart.orderItemsList.add(other);
        MyOrdersActivity activity = Robolectric.setupActivity(MyOrdersActivity.class);
        RecyclerView items = activity.findViewById(R.id.my_order_recyclerview);
        // Two rows: W1 with two verifications and W2 with one.
        waitUntil(() -> items.getChildCount() == 2);

        // Row 0's holder is later rebound to position 1 by hand, which imitates RecyclerView
        // recycling a row for another item.
        RecyclerView.ViewHolder row = items.findViewHolderForAdapterPosition(0);
        ImageView photo = row.itemView.findViewById(R.id.item_order_iv_profile);
        // Picasso hands a loaded photo on in batches after a delay, which passes only as the clock moves.
        waitUntil(() -> {
            // Advancing the main looper clock 200 ms on each poll lets Picasso's delayed batch
            // deliver the photo.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        Drawable first = photo.getDrawable();
        items.getAdapter().bindViewHolder(row, 1);
        assertEquals("Ravi Kumar", text(row.itemView, R.id.item_order_tv_name));
        // After the rebind the items layout holds one child for W2's single verification, not
        // W1's.
        assertEquals(1, ((LinearLayout) row.itemView.findViewById(R.id.item_order_layout_items)).getChildCount());
        // The rebind must replace the drawable, so W1's photo is not left on W2's row.
        assertNotSame(first, photo.getDrawable());
    }

    @Test
    public void aHistoryRowReusedForAnItemWithoutAWorkerShowsNoOtherItemsWorker() throws Exception {
        Portal portal = TestSupport.portal();
        // Adds a third item with an empty worker_data array to the seeded order.
        portal.find("orders", "ORD1").getAsJsonArray("items").add(new Gson().fromJson("{\"_id\": {\"$id\": \"OI3\"}, "
                + "\"name\": \"dewi_card\", \"description\": \"DEWI Card Verification\", \"price\": \"150\", "
                + "\"url_key\": \"dewi_card_verification\", \"approve_status\": \"N\", \"document\": \"\", \"worker_data\": []}", JsonObject.class));
        TestSupport.login("resident@example.com", "resident123");
        // The detail screen is started directly with the extra a history tap would send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderHistoryItemDetailActivity.class).putExtra("order_id", "ORD1");
        OrderHistoryItemDetailActivity detail = Robolectric.buildActivity(OrderHistoryItemDetailActivity.class, intent).setup().get();
        RecyclerView items = detail.findViewById(R.id.order_history_item_detail_recyclerview);
        waitUntil(() -> items.getChildCount() == 3);
        RecyclerView.ViewHolder row = items.findViewHolderForAdapterPosition(0);
        // Row 0 was bound to an item with a worker; rebinding it to the worker-less item must
        // blank the employee and DEWI id fields to "".
        items.getAdapter().bindViewHolder(row, 2);
        assertEquals("DEWI Card Verification", text(row.itemView, R.id.item_order_history_item_detail_tv_description));
        assertEquals("", text(row.itemView, R.id.item_order_history_item_detail_tv_employee));
        assertEquals("", text(row.itemView, R.id.item_order_history_item_detail_tv_dewi_id));
    }

    @Test
    public void withNoConnectionTheHistoryAndTheCartSayTheRequestFailed() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        fillCart();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The try-with-resources block cuts the connection only for its body and closes the
        // offline switch when the block ends.
        try (AutoCloseable offline = TestSupport.offline()) {
            MyOrdersActivity activity = Robolectric.setupActivity(MyOrdersActivity.class);
            String failed = activity.getString(R.string.error_message);
            // The history load fails as the screen opens, giving the first error toast.
            waitUntil(() -> ShadowToast.shownToastCount() == 1);
            assertEquals(failed, ShadowToast.getTextOfLatestToast());

            activity.findViewById(R.id.my_order_tv_confirm).performClick();
            waitUntil(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
            // A failed save leaves the confirm button showing, so the user can retry.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.my_order_tv_confirm).getVisibility());
        }
    }

    /**
     * Presses checkout and returns the payment request that MyOrdersActivity started.
     */
    private static ShadowActivity.IntentForResult checkout(MyOrdersActivity activity) throws InterruptedException {
        activity.findViewById(R.id.my_order_tv_checkout).performClick();
        AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        waitUntil(() -> {
            // getNextStartedActivityForResult removes the entry it returns, so compareAndSet keeps
            // the first non-null one instead of overwriting it with null on a later poll.
            started.compareAndSet(null, shadowOf(activity).getNextStartedActivityForResult());
            return started.get() != null;
        });
        assertEquals(PaymentDetailsActivity.class.getName(), started.get().intent.getComponent().getClassName());
        // The payment result must come back with request code 9 for the screen to handle it.
        assertEquals(9, started.get().requestCode);
        return started.get();
    }

    /** Confirms the cart and waits for the checkout button. */
    private static MyOrdersActivity confirmed(MyOrdersActivity activity) throws InterruptedException {
        activity.findViewById(R.id.my_order_tv_confirm).performClick();
        waitUntil(() -> activity.findViewById(R.id.my_order_tv_checkout).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void applyCoupon(MyOrdersActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.my_order_et_coupon)).setText(code);
        activity.findViewById(R.id.my_order_tv_coupon_apply).performClick();
    }

    /**
     * The two text overloads read a TextView's text from the activity or from a single row.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The way CurrentWorkerDetailFragment puts a worker's chosen verifications and the tax rates in the cart. */
    private static void fillCart() {
        // The cart is updated in place and then stored back with setCart.
        Session session = Session.getInstance();
        Cart cart = session.getCart();
        OrderItems orderItems = new OrderItems();
        orderItems.workerId = "W1";
        orderItems.parcelWorkerData = new ParcelWorkerData("W1", "W1", "Sunita Devi", "DEWI0001", "9000000001",
                "19900101", "Full Time", "Pune", new String[]{"Cook"}, 0, null, "0", "20240101", "current", "5000");
        orderItems.verificationList.add(verification("police", "Police Verification", "300", "police_verification"));
        orderItems.verificationList.add(verification("address", "Address Verification", "200", "address_verification"));
        cart.orderItemsList.add(orderItems);
        TaxItems gst = new TaxItems();
        gst.title = "GST";
        gst.percent = "18";
        // The tax list is cleared first, so it ends up holding exactly one GST entry at 18 percent
        // whatever it held before.
        cart.taxItemsList.clear();
        cart.taxItemsList.add(gst);
        session.setCart(cart);
    }

    /**
     * Builds a verification from the four fields the cart screen and the saved cart use.
     */
    private static Verification verification(String name, String description, String price, String urlKey) {
        Verification verification = new Verification();
        verification.name = name;
        verification.description = description;
        verification.price = price;
        verification.url_key = urlKey;
        return verification;
    }
}
