/*
 * Shows the cart held in the session, lets the user apply a coupon, saves the cart to the server
 * on Confirm, and then runs an Instamojo payment on Checkout. Checkout fetches an OAuth access
 * token and a time-based transaction ID, builds an Order from the user's profile and grandTotal,
 * and opens the SDK payment screen. When that screen returns, the payment is saved to the server.
 * The fields subTotal, grandTotal, discountDetail/isDiscount, accessToken and finalTransactionID
 * carry state between these steps, so calculateAmounts must run before createOrder or
 * processSaveOrder read grandTotal. The order history list loads on its own once the view data is
 * set.
 */
package com.taldadex.android.orders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.instamojo.android.Instamojo;
import com.instamojo.android.activities.PaymentDetailsActivity;
import com.instamojo.android.callbacks.OrderRequestCallBack;
import com.instamojo.android.models.Errors;
import com.instamojo.android.models.Order;
import com.instamojo.android.network.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import module.adapter.OrderHistoryRecyclerAdapter;
import module.adapter.OrderItemsRecyclerAdapter;
import module.app.AppController;
import module.base.BaseActivity;
import module.bin.DiscountDetail;
import module.bin.OrderHistoryDetail;
import module.bin.OrderItems;
import module.bin.TaxItems;
import module.bin.Verification;
import module.blu.AppUtility;
import module.blu.ParamUtils;
import module.data.Session;
import module.permission.PermissionUtility;
import module.service.CartService;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

/**
 * Coupon apply, Confirm and Checkout all go through the onClick switch below; the back arrow has
 * its own listener that finishes the activity.
 */
public class MyOrdersActivity extends BaseActivity implements View.OnClickListener {

    private static final int SUCCESS_ACTIVITY_RETURN_CODE = 99;

    /**
     * Keys into env_options; onCreate looks up the production entry.
     */
    public static final String PRODUCTION_URL_KEY = "Production";
    public static final String TEST_URL_KEY = "Test";

    /**
     * Maps the environment keys to Instamojo base URLs; the chosen value is also sent as the env
     * query parameter when payment status is checked.
     */
    private static final HashMap<String, String> env_options = new HashMap<>();

    static {
        env_options.put(TEST_URL_KEY, "https://test.instamojo.com/");
        env_options.put(PRODUCTION_URL_KEY, "https://api.instamojo.com/");
    }

    /**
     * Shared singleton that supplies the cart items and tax list and is cleared in onDestroy after
     * a successful payment.
     */
    private Session session;

    private ImageView ivActionbarMenu, ivActionbarSearch, ivActionbarBack;

    private TextView tvActionbarTitle;

    private RecyclerView orderRecyclerView, orderHistoryRecyclerView;
    private OrderItemsRecyclerAdapter orderItemsRecyclerAdapter;
    private OrderHistoryRecyclerAdapter orderHistoryRecyclerAdapter;
    private TextView tvSubTotal, tvGrandTotal, tvEmpty, tvApplyCoupon, tvConfirm, tvCheckout, tvCouponStatus, tvDiscount, tvEmptyOrderHistory;
    /**
     * Local copy of the session's cart items; the item adapter shows it, and it is walked both for
     * the subtotal and for the Confirm payload.
     */
    private List<OrderItems> orderItemsList;

    /**
     * Replaced on every history response; the row click handler indexes into whichever list is
     * current.
     */
    private List<OrderHistoryDetail> orderHistoryDetailList;

    private EditText etCoupon;
    private LinearLayout layoutDiscount;
    private LinearLayoutManager layoutManager, orderHistoryLayoutManager;
    private LinearLayout taxItemContainer;
    private List<TaxItems> taxItemsList;
    /**
     * Formats to exactly two decimals with a dot separator (US symbols), e.g. 5 becomes "5.00" and
     * 1234.5 becomes "1234.50"; used for tax rows, the discount, the grand total and the payment
     * amount.
     */
    private DecimalFormat percentageFormat;
    private CardView totalContainer;
    /**
     * subTotal is the raw sum of every verification price; grandTotal is the (possibly discounted)
     * subtotal plus all taxes and is set only by calculateAmounts.
     */
    private double subTotal, grandTotal;
    /**
     * Set by a successful coupon response; processConfirmOrder sends the discount only while
     * isDiscount is true.
     */
    private DiscountDetail discountDetail;
    private boolean isDiscount = false;

    /**
     * Banner shown only after a payment returns with a transaction or payment ID.
     */
    private TextView tvOrderSuccess;

    /**
     * Set in onActivityResult; onDestroy clears the cart only when this is true.
     */
    private boolean isOrderSuccess = false;

    private String paymentUrl = "";

    /**
     * Base URL picked in onCreate and reused as the env parameter in checkPaymentStatus.
     */
    private String currentEnv = null;
    /**
     * Filled by the token request and passed to createOrder; checkPaymentStatus returns early
     * while it is null.
     */
    private String accessToken = null;
    private String finalTransactionID = null;
    /**
     * Filled by getIMEINumber only when phone-state permission is held, and later sent in the
     * saved order; it stays null otherwise.
     */
    private static String IMEI_NUMBER;

    /**
     * The cart list is filled before initViews and setDataToViews, because the adapter and the
     * totals both read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        orderItemsList = new ArrayList<>();

        // The SDK base URL is set before any order request is built, so orders go to the
        // production host.
        currentEnv = env_options.get(PRODUCTION_URL_KEY);
        Instamojo.setBaseUrl(currentEnv);
        Instamojo.setLogLevel(Log.DEBUG);

        // The "#.##" pattern alone would drop trailing zeros; the minimum of two fraction digits
        // set below forces them back.
        percentageFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        percentageFormat.setMaximumFractionDigits(2);
        percentageFormat.setMinimumFractionDigits(2);

        session = Session.getInstance();

        // Copies the session list rather than sharing it, so clearing this list in onDestroy does
        // not touch the session's own list.
        orderItemsList.clear();
        orderItemsList.addAll(session.getCart().orderItemsList);

        // Views must be bound first, because setDataToViews writes into them.
        initViews();
        setDataToViews();

    }

    /**
     * Binds all views and sets the action bar to show only the back arrow. Confirm starts visible
     * and Checkout hidden, so payment can only begin after the cart has been saved.
     */
    private void initViews() {

        tvActionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        tvActionbarTitle.setText("My Order");
        ivActionbarSearch = (ImageView) findViewById(R.id.actionbar_search);
        ivActionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        ivActionbarMenu = (ImageView) findViewById(R.id.actionbar_menu);

        ivActionbarMenu.setVisibility(View.GONE);
        ivActionbarBack.setVisibility(View.VISIBLE);
        ivActionbarSearch.setVisibility(View.GONE);

        ivActionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        orderRecyclerView = (RecyclerView) findViewById(R.id.my_order_recyclerview);
        tvSubTotal = (TextView) findViewById(R.id.my_order_tv_total);
        tvGrandTotal = (TextView) findViewById(R.id.my_order_tv_grand_total);
        tvEmpty = (TextView) findViewById(R.id.my_order_tv_empty);
        taxItemContainer = (LinearLayout) findViewById(R.id.my_order_layout_tax);
        etCoupon = (EditText) findViewById(R.id.my_order_et_coupon);
        tvApplyCoupon = (TextView) findViewById(R.id.my_order_tv_coupon_apply);
        totalContainer = (CardView) findViewById(R.id.my_order_layout_total);
        tvConfirm = (TextView) findViewById(R.id.my_order_tv_confirm);
        tvCheckout = (TextView) findViewById(R.id.my_order_tv_checkout);
        tvCouponStatus = (TextView) findViewById(R.id.my_order_tv_coupon_status);

        tvDiscount = (TextView) findViewById(R.id.my_order_tv_discount);
        layoutDiscount = (LinearLayout) findViewById(R.id.my_order_layout_discount);

        orderHistoryRecyclerView = (RecyclerView) findViewById(R.id.my_order_recyclerview_order_history);
        tvEmptyOrderHistory = (TextView) findViewById(R.id.my_order_tv_empty_history);

        tvOrderSuccess = (TextView) findViewById(R.id.my_order_tv_success);

        tvConfirm.setVisibility(View.VISIBLE);
        tvCheckout.setVisibility(View.GONE);

        tvApplyCoupon.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvCheckout.setOnClickListener(this);
    }

    /**
     * Sums each item's verification prices into subTotal, binds the item list, and computes taxes
     * and the grand total when the session cart has items, then starts the history load. Prices
     * are strings parsed with Double.parseDouble, so a non-numeric price throws
     * NumberFormatException here. Example: one item with prices "100" and "250.5" gives subTotal
     * 350.5.
     */
    private void setDataToViews() {
        for (OrderItems orderItems : orderItemsList) {
            for (Verification verification : orderItems.verificationList) {

                LogUtil.debug("Price: " + verification.price);
                subTotal += Double.parseDouble(verification.price);
            }
        }

        // Shown unformatted, so 350.5 appears as "350.5", while the grand total is shown with two
        // decimals.
        tvSubTotal.setText(String.valueOf(subTotal));

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        LogUtil.debug("OrderList Size: " + orderItemsList.size());

        orderItemsRecyclerAdapter = new OrderItemsRecyclerAdapter(this, orderItemsList, tvEmpty, totalContainer);
        orderRecyclerView.setLayoutManager(layoutManager);
        // The list then scrolls with its parent instead of on its own.
        orderRecyclerView.setNestedScrollingEnabled(false);
        orderRecyclerView.setAdapter(orderItemsRecyclerAdapter);

        // With an empty cart the tax rows and grand total are never filled, and grandTotal stays
        // 0.
        if (session.getCart().orderItemsList.size() > 0) {
            calculateAmounts(subTotal);
        }

        // History is requested whether or not the cart has items.
        processGetOrderHistory();
    }

    /**
     * Routes the three action views: coupon apply validates the coupon with the server, Confirm
     * saves the cart after the phone-state permission check, and Checkout starts the token and
     * payment chain.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_order_tv_coupon_apply:

                // Blank or whitespace-only input only shows a toast and sends no request.
                if (etCoupon.getText().toString().trim().length() > 0) {
                    // The trim is used only for the emptiness check; the coupon text goes into the
                    // query exactly as typed.
                    String url = ParamUtils.employer_id + "=" + prefs.getClientId() + "&" + ParamUtils.code + "=" + etCoupon.getText().toString();
                    OtherService.getInstance(this).getStringObject(com.android.volley.Request.Method.GET, "?" + url, ServerHelper.APPLY_DISCOUNT, new RequestCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            try {
                                JSONObject jsonObject = (JSONObject) response;
                                // Only a status of "success" (any case) is treated as a valid
                                // coupon; anything else shows the incorrect-code toast.
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                                    discountDetail = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), DiscountDetail.class);

                                    double discountAmount = 0.0;

                                    // The minimum is compared against the undiscounted subtotal.
                                    double minimumAmount = Double.parseDouble(discountDetail.minimum_amount);
                                    if (subTotal >= minimumAmount) {
                                        isDiscount = true;

                                        // A "fix" coupon subtracts range as an amount, e.g.
                                        // subTotal 500 with range "50" passes 450 to
                                        // calculateAmounts. A "percentage" coupon with range "10"
                                        // gives 10/100*500 = 50 and also passes 450. Any other
                                        // type leaves discountAmount at 0.0 and the totals
                                        // unchanged, yet the coupon still counts as applied.
                                        if (discountDetail.type.equalsIgnoreCase("fix")) {
                                            discountAmount = Double.parseDouble(discountDetail.range);

                                            calculateAmounts(subTotal - discountAmount);

                                        } else if (discountDetail.type.equalsIgnoreCase("percentage")) {
                                            discountAmount = Double.parseDouble(discountDetail.range) / 100 * subTotal;

                                            calculateAmounts(subTotal - discountAmount);
                                        }

                                        layoutDiscount.setVisibility(View.VISIBLE);
                                        // Shows the discount with two decimals, e.g. 50 becomes
                                        // "50.00".
                                        tvDiscount.setText(String.valueOf(percentageFormat.format(discountAmount)));

                                        tvCouponStatus.setVisibility(View.VISIBLE);
                                        tvCouponStatus.setTextColor(getResources().getColor(R.color.green_btn));
                                        tvCouponStatus.setText("Coupon applied successfully.");
                                    } else {
                                        // Below the minimum the discount is switched off, so
                                        // processConfirmOrder will not send it.
                                        isDiscount = false;
                                        tvDiscount.setText("");
                                        layoutDiscount.setVisibility(View.GONE);
                                        etCoupon.setText("");

                                        tvCouponStatus.setVisibility(View.VISIBLE);
                                        tvCouponStatus.setTextColor(getResources().getColor(R.color.red));
                                        tvCouponStatus.setText("Total Amount Must Be More Than " + minimumAmount);
                                    }

                                } else {
                                    Toast.makeText(MyOrdersActivity.this, "Coupon Code Incorrect.", Toast.LENGTH_SHORT).show();
                                }

                                // The field is cleared after every parsed response, whether the
                                // coupon was accepted or not.
                                etCoupon.setText("");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    Toast.makeText(this, "Enter Coupon Code", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.my_order_tv_confirm:

                // When this check fails, the same two steps run later from
                // onRequestPermissionsResult if the permission is granted.
                if (PermissionUtility.checkReadPhoneStatePermission(this)) {
                    // The IMEI is read before the cart is saved, so it is already set when
                    // processSaveOrder runs after payment.
                    getIMEINumber();
                    processConfirmOrder();
                }

                break;

            case R.id.my_order_tv_checkout:

                // The dialog is created here before fetchTokenAndTransactionID shows it.
                initProgressDialog();
                fetchTokenAndTransactionID();
                break;

        }
    }

    /**
     * Loads the user's past orders by client ID, parses the "data" array with Gson and binds a new
     * adapter; tapping a row opens OrderHistoryItemDetailActivity with that order's ID. Nothing is
     * requested when offline.
     */
    private void processGetOrderHistory() {
        if (!isOnline())
            return;

        String params = ParamUtils.employer_id + "=" + prefs.getClientId();
        OtherService.getInstance(this).getStringArray("?" + params, ServerHelper.ORDER_HISTORY_LIST, new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {

                LogUtil.debug("OrderItems Params: ?" + ParamUtils.employer_id + "=" + prefs.getClientId());

                try {
                    JSONObject jsonObject = (JSONObject) response;

                    // The TypeToken keeps the generic element type, so Gson builds an ArrayList of
                    // OrderHistoryDetail and not of raw maps.
                    Type orderHistoryType = new TypeToken<ArrayList<OrderHistoryDetail>>() {
                    }.getType();
                    orderHistoryDetailList = new Gson().fromJson(jsonObject.get("data").toString(), orderHistoryType);

                    orderHistoryRecyclerAdapter = new OrderHistoryRecyclerAdapter(MyOrdersActivity.this, orderHistoryDetailList, tvEmptyOrderHistory);
                    orderHistoryRecyclerAdapter.setMyOnClickListener(new OrderHistoryRecyclerAdapter.MyOnClickListener() {
                        @Override
                        public void onMyClick(View view, int position) {
                            Intent intent = new Intent(MyOrdersActivity.this, OrderHistoryItemDetailActivity.class);
                            // The order ID is read from the nested _id.$id field of the tapped
                            // entry.
                            intent.putExtra(ParamUtils.order_id, orderHistoryDetailList.get(position)._id.$id);
                            startActivity(intent);
                        }
                    });

                    orderHistoryLayoutManager = new LinearLayoutManager(MyOrdersActivity.this, LinearLayoutManager.VERTICAL, false);
                    orderHistoryRecyclerView.setLayoutManager(orderHistoryLayoutManager);
                    orderHistoryRecyclerView.setAdapter(orderHistoryRecyclerAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the cart JSON as {employer_id, items: {workerId: {verificationName: {description,
     * price, url_key}}}, discount?: {type, range}} and posts it with CartService.saveCart.
     * Example: worker "w1" with verification "A" priced "100" becomes items: {"w1": {"A": {...,
     * "price": "100"}}}. When the server answers success, the coupon controls are hidden and
     * Confirm is swapped for Checkout, which is the only way to reach payment.
     */
    private void processConfirmOrder() {
        LogUtil.debug("MethodCall processConfirmOrder()");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ParamUtils.employer_id, prefs.getClientId());

            JSONObject finalJsonObject = new JSONObject();

            for (int i = 0; i < orderItemsList.size(); i++) {
                JSONObject itemJsonObject = new JSONObject();

                for (int j = 0; j < orderItemsList.get(i).verificationList.size(); j++) {
                    JSONObject childJsonObject = new JSONObject();
                    childJsonObject.put(ParamUtils.description, orderItemsList.get(i).verificationList.get(j).description);
                    childJsonObject.put(ParamUtils.price, orderItemsList.get(i).verificationList.get(j).price);
                    childJsonObject.put(ParamUtils.url_key, orderItemsList.get(i).verificationList.get(j).url_key);

                    // Entries are keyed by verification name, so a repeated name within one worker
                    // replaces the earlier entry.
                    itemJsonObject.put(orderItemsList.get(i).verificationList.get(j).name, childJsonObject);
                }

                // Keyed by workerId; two cart items with the same workerId leave only the last
                // one.
                finalJsonObject.put(orderItemsList.get(i).workerId, itemJsonObject);
            }

            // The server gets the coupon's type and range, not the discount amount computed on
            // this screen.
            if (isDiscount) {
                JSONObject discountJsonObject = new JSONObject();
                discountJsonObject.put("type", discountDetail.type);
                discountJsonObject.put("range", discountDetail.range);

                jsonObject.put("discount", discountJsonObject);
            }

            jsonObject.put("items", finalJsonObject);

            LogUtil.debug("CONFIRM JSON: " + jsonObject.toString());


            CartService.getInstance(this).saveCart(jsonObject.toString(), new RequestCallBack() {
                @Override
                public void onSuccess(Object response) {
                    LogUtil.debug("SaveCart: " + response.toString());

                    try {
                        JSONObject jsonObject = (JSONObject) response;
                        // Only a "success" status moves the user on to Checkout; any other status
                        // leaves Confirm visible so the user can retry.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                            etCoupon.setVisibility(View.GONE);
                            tvApplyCoupon.setVisibility(View.GONE);
                            tvCouponStatus.setVisibility(View.GONE);

                            Toast.makeText(MyOrdersActivity.this, "Cart data approved successfully", Toast.LENGTH_LONG).show();

                            tvConfirm.setVisibility(View.GONE);
                            tvCheckout.setVisibility(View.VISIBLE);

                        } else {
                            Toast.makeText(MyOrdersActivity.this, "Something went wrong, please try again.", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.debug("JsonError: " + e.toString());
        }
    }

    /**
     * Rebuilds one row per session tax item and sets grandTotal to the given subtotal plus the sum
     * of percent/100 times that subtotal. The argument shadows the subTotal field, so a coupon
     * caller's discounted value is the base for tax. Example: 450 with two 9% taxes gives 40.50
     * each, 81 in total, and a grand total of "531.00".
     */
    public void calculateAmounts(double subTotal) {
        // Counter that gives each row's views distinct tags, e.g. tax_name_0 and tax_price_0.
        int id = 0;
        // Old rows are removed first, so a second call after a coupon does not stack duplicate
        // rows.
        if (taxItemContainer.getChildCount() > 0)
            taxItemContainer.removeAllViews();

        double taxAmount = 0;
        taxItemsList = session.getCart().taxItemsList;

        // One row per tax item: name on the left, amount on the right
        for (TaxItems taxItem : taxItemsList) {

            RelativeLayout taxLayout = new RelativeLayout(this);
            View view = new View(this);

            TextView tvTaxName = new TextView(this);
            // Every row reuses the same two ids, but each row is its own RelativeLayout, and
            // LEFT_OF only looks the id up inside that row.
            tvTaxName.setId(R.id.reservedNamedId1);
            tvTaxName.setTag("tax_name_" + id);

            TextView tvTaxPrice = new TextView(this);
            tvTaxPrice.setId(R.id.reservedNamedId2);
            tvTaxPrice.setTag("tax_price_" + id);

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(0, 0, 0, 10);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);

            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The name fills the space to the left of the right-aligned price.
            layoutParams3.addRule(RelativeLayout.LEFT_OF, tvTaxPrice.getId());

            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtility.dpToPx(this, 1));
            layoutParams4.setMargins(AppUtility.dpToPx(this, 10), AppUtility.dpToPx(this, 20), AppUtility.dpToPx(this, 10), AppUtility.dpToPx(this, 20));

            tvTaxName.setText(taxItem.title + " (" + taxItem.percent + "%)");
            // Each row shows a rounded amount, while taxAmount below adds up the unrounded values.
            // For example, 9% of 333.33 is 29.9997 and is shown as "30.00".
            tvTaxPrice.setText(String.valueOf(percentageFormat.format((Double.parseDouble(taxItem.percent) / 100) * subTotal)));
            tvTaxPrice.setTextColor(getResources().getColor(R.color.black));

            view.setBackgroundResource(R.color.divider2);

            taxLayout.addView(tvTaxPrice, layoutParams2);
            taxLayout.addView(tvTaxName, layoutParams3);

            taxItemContainer.addView(taxLayout, layoutParams1);

            taxAmount = taxAmount + (Double.parseDouble(taxItem.percent) / 100) * subTotal;
            id++;

        }
        // Formatted to two decimals for display; createOrder formats this same value as the
        // payment amount.
        grandTotal = subTotal + taxAmount;
        tvGrandTotal.setText(percentageFormat.format(grandTotal));
    }

    /**
     * Posts a client-credentials request to the oauth2/token endpoint. The base URL comes from the
     * "instamojo.url" system property, or the API host when the property is unset. On success it
     * stores access_token and a transaction ID made of two digits each for day of month, hour,
     * minute and second (eight digits), then calls createOrder. An "error" key, a parse failure or
     * a network error each end with a toast and no order.
     */
    private void fetchTokenAndTransactionID() {
        showProgressDialog();
        LogUtil.debug("MethodCall fetchTokenAndTransactionID()");
        StringRequest fetchTokenRequest = new StringRequest(
                com.android.volley.Request.Method.POST,
                System.getProperty("instamojo.url", "https://api.instamojo.com/") + "oauth2/token/?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=client_credentials",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String fetchTokenResponse) {
                        LogUtil.debug("GetAccessToken: response received");
                        MyOrdersActivity.this.dismissProgressDialog();
                        String errorMessageForFetchingTokenAndTxnId = null;
                        try {
                            final JSONObject jsonObject = new JSONObject(fetchTokenResponse);
                            // An "error" field in the response is shown to the user, and no token
                            // or transaction ID is stored.
                            if (jsonObject.has("error")) {
                                errorMessageForFetchingTokenAndTxnId = jsonObject.getString("error");
                            } else {
                                MyOrdersActivity.this.accessToken = jsonObject.getString("access_token");
                                Date date = new Date();
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
                                MyOrdersActivity.this.finalTransactionID = simpleDateFormat.format(date);
                            }
                        } catch (JSONException e) {
                            LogUtil.debug("FetchTokenError: " + e.toString());
                            e.printStackTrace();
                            errorMessageForFetchingTokenAndTxnId = "Failed to fetch Order tokens";
                        }
                        final String finalErrorMessage = errorMessageForFetchingTokenAndTxnId;

                        // The outcome is handled on the UI thread, where the dialog, the toasts
                        // and createOrder run.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();

                                if (finalErrorMessage != null) {
                                    Toast.makeText(MyOrdersActivity.this, finalErrorMessage, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Passes the two fields just set in the try block above.
                                    createOrder(accessToken, finalTransactionID);

                                    LogUtil.debug("Transaction ID and AccessToken created");
                                }
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MyOrdersActivity.this.dismissProgressDialog();
                        Toast.makeText(MyOrdersActivity.this, "Failed to fetch the Order Tokens", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        AppController.getInstance().addToRequestQueue(fetchTokenRequest);

    }

    /**
     * Builds an SDK Order from the stored name, email and mobile, the two-decimal grandTotal, a
     * fixed description and a webhook ending in the client ID. It validates the order locally and
     * then executes the SDK Request. The callback either reports the first server-side validation
     * problem or opens the payment screen with the returned order.
     */
    private void createOrder(String accessToken, String transactionID) {
        LogUtil.debug("MethodCall createOrder()");
        String name = prefs.getUserName();
        String email = prefs.getEmail();
        String phone = prefs.getMobile();

        // Formatting guarantees two decimals, e.g. 531 becomes "531.00", which fits the SDK's
        // limit on decimal places.
        String amount = percentageFormat.format(grandTotal);
        String description = "Verification Order";

        LogUtil.debug("Accesstoken: " + (accessToken != null ? "present" : "null"));
        final Order order = new Order(accessToken, transactionID, name, email, phone, amount, description);
        String webhook = "https://203.0.113.10/api/home/payment_notify/" + prefs.getClientId();
        order.setWebhook(webhook);

        boolean isValid = order.isValid();
        // Local validation shows a toast for every failing field, so several can appear at once,
        // and returns before any network call.
        if (!isValid) {
            if (!order.isValidName()) {
                Toast.makeText(this, "Buyer name is invalid", Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidEmail()) {
                Toast.makeText(this, "Buyer email is invalid", Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidPhone()) {
                Toast.makeText(this, "Buyer phone is invalid", Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidAmount()) {
                Toast.makeText(this, "Amount is invalid or has more than two decimal places", Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidDescription()) {
                Toast.makeText(this, "Description is invalid", Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidTransactionID()) {
                Toast.makeText(this, "Transaction is Invalid", Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidRedirectURL()) {
                Toast.makeText(this, "Redirection URL is invalid", Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidWebhook()) {
                Toast.makeText(this, "Webhook URL is invalid", Toast.LENGTH_SHORT).show();
            }

            return;
        }

        MyOrdersActivity.this.showProgressDialog();

        OrderRequestCallBack orderRequestCallBack = new OrderRequestCallBack() {
            @Override
            public void onFinish(final Order order, final Exception error) {

                // onFinish switches to the UI thread before touching the dialog, the toasts or the
                // next activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (error != null) {
                            if (error instanceof Errors.ConnectionError) {
                                showToast("No internet connection");
                            } else if (error instanceof Errors.ServerError) {
                                showToast("Server Error. Try again");
                            } else if (error instanceof Errors.AuthenticationError) {
                                showToast("Access token is invalid or expired. Please Update the token!!");
                            } else if (error instanceof Errors.ValidationError) {
                                // Cast object to validation to pinpoint the issue
                                Errors.ValidationError validationError = (Errors.ValidationError) error;

                                // Server validation failures are checked in a fixed order, and
                                // only the first failing field is reported; if none of them fails,
                                // no toast is shown.
                                if (!validationError.isValidTransactionID()) {
                                    showToast("Transaction ID is not Unique");
                                    return;
                                }

                                if (!validationError.isValidRedirectURL()) {
                                    showToast("Redirect url is invalid");
                                    return;
                                }

                                if (!validationError.isValidWebhook()) {
                                    showToast("Webhook url is invalid");
                                    return;
                                }

                                if (!validationError.isValidPhone()) {
                                    showToast("Buyer's Phone Number is invalid/empty");
                                    return;
                                }

                                if (!validationError.isValidEmail()) {
                                    showToast("Buyer's Email is invalid/empty");
                                    return;
                                }

                                if (!validationError.isValidAmount()) {
                                    showToast("Amount is either less than Rs.9 or has more than two decimal places");
                                    return;
                                }

                                if (!validationError.isValidName()) {
                                    showToast("Buyer's Name is required");
                                    return;
                                }

                            } else {
                                showToast(error.getMessage());
                            }
                            // Any error ends the flow here, so the payment screen opens only when
                            // error is null.
                            return;
                        }

                        LogUtil.debug("Order created");

                        startPreCreatedUI(order);

                    }
                });
            }
        };

        Request request = new Request(order, orderRequestCallBack);
        request.execute();
    }

    /**
     * Asks the status endpoint about a payment, using the transaction ID if there is one and the
     * order ID otherwise, plus the env parameter and the bearer token. It returns early without a
     * token or without either ID. From the response it reads the first entry of "payments": a
     * status of "successful" (any case) shows success, any other status shows pending, and a parse
     * failure shows the fetch-failed message.
     */
    private void checkPaymentStatus(String transactionID, String orderID) {
        LogUtil.debug("MethodCall checkPaymentStatus()");
        if (accessToken == null || (orderID == null && transactionID == null)) {
            return;
        }

        showProgressDialog();
        showToast("checking transaction status");

        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder httpUrlBuilder = getHttpURLBuilder();
        httpUrlBuilder.addPathSegment("status");
        if (transactionID != null) {
            // Look up the payment by transaction ID
            httpUrlBuilder.addQueryParameter("transaction_id", transactionID);
        } else {
            // Otherwise look it up by order ID
            httpUrlBuilder.addQueryParameter("id", orderID);
        }

        httpUrlBuilder.addQueryParameter("env", currentEnv);
        HttpUrl url = httpUrlBuilder.build();

        Call call = client.newCall(new okhttp3.Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + accessToken).build());

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyOrdersActivity.this.dismissProgressDialog();
                        MyOrdersActivity.this.showToast("Failed to fetch the Transaction status");
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {

                String transactionStatus = null;
                String orderId = null;
                String message = null;
                // The body is read fully into a string and closed before parsing.
                String responseBodyString = response.body().string();
                response.body().close();
                try {
                    final JSONObject wholeObject = new JSONObject(responseBodyString);
                    LogUtil.debug("TransactionDetail: " + responseBodyString);
                    // An empty payments array makes getJSONObject(0) throw, which ends in the
                    // failure message.
                    JSONObject payment = wholeObject.getJSONArray("payments").getJSONObject(0);

                    transactionStatus = payment.getString("status");
                    orderId = payment.getString("id");
                    // The value is discarded, but a missing "amount" still throws and turns the
                    // whole result into a failure.
                    wholeObject.getString("amount");
                } catch (JSONException ex) {
                    message = "Failed to fetch the Transaction status";
                }

                final String tranStatus = transactionStatus;
                final String finalMessage = message;
                final String finalOrderId = orderId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyOrdersActivity.this.dismissProgressDialog();
                        if (tranStatus == null) {
                            MyOrdersActivity.this.showToast(finalMessage);
                        } else if (!tranStatus.equalsIgnoreCase("successful")) {
                            MyOrdersActivity.this.showToast("Transaction still pending");
                        } else {
                            MyOrdersActivity.this.showToast("Transaction Successful for id - " + finalOrderId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the SDK payment screen with the created order under the "order" extra; request code 9
     * is the one onActivityResult accepts.
     */
    private void startPreCreatedUI(Order order) {
        LogUtil.debug("MethodCall startPreCreatedUI()");
        Intent intent = new Intent(getBaseContext(), PaymentDetailsActivity.class);
        intent.putExtra("order", order);
        startActivityForResult(intent, 9);
    }

    /**
     * Uses the application context and a long duration for every status and error message in the
     * payment flow.
     */
    private void showToast(String toastMessage) {
        Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Base URL for status lookups; checkPaymentStatus appends the "status" path segment.
     */
    private HttpUrl.Builder getHttpURLBuilder() {
        return new HttpUrl.Builder().scheme("https").host("sample-sdk-server.instamojo.com");
    }

    /**
     * Handles the return from the payment screen. It ignores other request codes and a null result
     * intent. With neither a transaction ID nor a payment ID it treats the payment as cancelled.
     * Otherwise it shows the success banner, hides checkout and coupon controls, marks the order
     * as successful for onDestroy, and saves the payment to the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 9 || data == null) {
            return;
        }

        String orderID = data.getStringExtra("orderId");
        final String transactionID = data.getStringExtra("transactionID");
        final String paymentID = data.getStringExtra("paymentID");
        LogUtil.debug(" TransactionId: " + transactionID + " OrderId: " + orderID + " PaymentId: " + paymentID);
        // Either ID on its own counts as a completed payment.
        if (transactionID == null && paymentID == null) {
            showToast("Oops!! Payment was cancelled");
            isOrderSuccess = false;
            tvOrderSuccess.setVisibility(View.GONE);

        } else {
            LogUtil.debug("Payment successful");
            showToast("Payment successful");

            isOrderSuccess = true;
            tvOrderSuccess.setVisibility(View.VISIBLE);

            tvCheckout.setVisibility(View.GONE);
            etCoupon.setVisibility(View.GONE);
            tvCouponStatus.setVisibility(View.GONE);

            processSaveOrder(transactionID, orderID, paymentID);
        }
    }

    /**
     * Posts employer_id, the IMEI under the ip_address key, and payment_info {payment_id, amount,
     * status "credit"} with CartService.saveOrder. The transactionID and orderID arguments are not
     * put in the payload. When offline it returns without sending anything, and the UI still shows
     * the payment as successful.
     */
    private void processSaveOrder(String transactionID, String orderID, String paymentID) {
        if (!isOnline())
            return;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ParamUtils.employer_id, prefs.getClientId());
            // IMEI_NUMBER is null here unless getIMEINumber ran while the permission was held.
            jsonObject.put(ParamUtils.ip_address, IMEI_NUMBER);

            JSONObject payment_info = new JSONObject();
            payment_info.put("payment_id", paymentID);
            // String.valueOf does not use the two-decimal format, so 531.0 is sent as "531.0"
            // while the payment amount was "531.00".
            payment_info.put(ParamUtils.amount, String.valueOf(grandTotal));
            payment_info.put("status", "credit");


            jsonObject.put("payment_info", payment_info);

            LogUtil.debug("SaveOrder Params: " + jsonObject.toString());


            CartService.getInstance(this).saveOrder(jsonObject.toString(), new RequestCallBack() {
                @Override
                public void onSuccess(Object response) {

                    try {
                        JSONObject jsonObject = (JSONObject) response;
                        // A success status is only logged; neither outcome changes the screen.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                            LogUtil.debug("SaveOrder Response: " + response.toString());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the permission again right before reading the device ID, because getDeviceId needs
     * phone-state permission. Without it the field keeps its previous value.
     */
    public void getIMEINumber() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (PermissionUtility.checkReadPhoneStatePermission(this)) {
            IMEI_NUMBER = telephonyManager.getDeviceId();
        }
    }

    /**
     * Only the phone-state request code is handled. A grant runs the same two steps as the Confirm
     * button, and a denial or a cancelled request (empty arrays) shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtility.REQUEST_READ_PHONE_STATE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getIMEINumber();
                    processConfirmOrder();
                } else {
                    Toast.makeText(MyOrdersActivity.this, "Payment can not done without permission", Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Shows a non-cancelable dialog with the unformatted grandTotal, e.g. "Payment of 531.0 is
     * successful.", which only its Ok button dismisses.
     */
    private void showPaymentSuceessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Payment Successful");
        builder.setMessage("Payment of " + grandTotal + " is successful.");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Only after a successful payment does this empty the local list, refresh its adapter and
     * clear the session cart, so the next visit starts empty; a cancelled or never-started payment
     * keeps the cart.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isOrderSuccess) {
            orderItemsList.clear();
            orderItemsRecyclerAdapter.notifyDataSetChanged();

            session.clearCart();
        }
    }
}
