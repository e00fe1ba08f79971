/*
 * Drives the checkout screen for one package order. It shows the package price, lets the buyer
 * apply a coupon, pays through the Instamojo SDK, and records the payment with the app's own
 * server. Arguments from newInstance fill the fields in onViewCreated, and updateView seeds
 * subTotal and grandTotal, which applyCoupon may lower. The checkout button starts a chain:
 * fetchTokenAndTransactionID gets an access token and a transaction ID, createOrder builds and
 * submits an SDK Order, and startPreCreatedUI opens the payment screen with request code 9.
 * onActivityResult receives that screen's result and, once paid, processSaveOrder saves the
 * payment ID against the cart.
 */
package com.taldadex.android.independent_user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taldadex.android.R;
import com.taldadex.android.search.AddWorkerActivity;
import com.google.gson.Gson;
import com.instamojo.android.Instamojo;
import com.instamojo.android.activities.PaymentDetailsActivity;
import com.instamojo.android.callbacks.OrderRequestCallBack;
import com.instamojo.android.models.Errors;
import com.instamojo.android.models.Order;
import com.instamojo.android.network.Request;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import module.app.AppController;
import module.base.BaseFragment;
import module.bin.DiscountDetail;
import module.bin.OrderNowPackage;
import module.blu.AppUtility;
import module.blu.ParamUtils;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

/**
 * The token, transaction ID and order fields are filled during the checkout chain, so they stay
 * null until fetchTokenAndTransactionID succeeds.
 */
public class OrderCheckoutFragment extends BaseFragment {

    /**
     * newInstance and checkArgument share these bundle keys, so each value must use the same
     * constant on both sides to round-trip.
     */
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_MOBILE = "mobile";
    private static final String EXTRA_PACKAGE = "package";
    private static final String EXTRA_CART_ID = "cart_id";
    /**
     * onActivityResult sets this to true once the payment screen returns a transaction or payment
     * ID, and to false on cancel.
     */
    private boolean isOrderSuccess = false;

    /**
     * This is the cart ID on the app's server; updateCart and processSaveOrder both send it, so
     * the discount and the payment attach to the same cart.
     */
    private String mCartId;
    private String mID;
    private String mName;
    private String mEmail;
    private String mMobile;
    private OrderNowPackage mPackage;
    @BindView(R.id.tv_package)
    TextView mPackageName;
    @BindView(R.id.tv_price)
    TextView mPrice;

    @BindView(R.id.et_coupon_code)
    EditText mCouponCode;
    @BindView(R.id.tv_coupon_applied)
    TextView mCouponApplied;
    @BindView(R.id.promo_code_view)
    View mPromoCodeView;
    @BindView(R.id.tv_discount_price)
    TextView mDiscountPrice;
    @BindView(R.id.discount_price_view)
    View mDiscountView;
    @BindView(R.id.tv_total_price)
    TextView mTotalPrice;
    /**
     * isDiscount records whether the last coupon passed its minimum amount check. subTotal is the
     * package price and grandTotal is what gets charged; they are equal until a coupon applies.
     */
    private boolean isDiscount = false;
    private double subTotal;
    /**
     * Gson parses the coupon details from the discount response; the fields arrive as strings and
     * may be null.
     */
    private DiscountDetail discountDetail;
    private double grandTotal;

    /**
     * Every value goes into the argument bundle, so checkArgument finds each key present; the
     * package travels as a Parcelable.
     */
    public static OrderCheckoutFragment newInstance(String id, String cartId, OrderNowPackage orderNowPackage, String name, String email,
                                                    String mobile) {

        Bundle args = new Bundle();
        args.putString(EXTRA_ID, id);
        args.putString(EXTRA_NAME, name);
        args.putString(EXTRA_EMAIL, email);
        args.putString(EXTRA_MOBILE, mobile);
        args.putString(EXTRA_CART_ID, cartId);
        args.putParcelable(EXTRA_PACKAGE, orderNowPackage);
        OrderCheckoutFragment fragment = new OrderCheckoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_order_checkout, container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before updateView runs, since it writes into them. checkArgument must
        // also run before updateView, because updateView reads mPackage.
        ButterKnife.bind(this, view);
        checkArgument();
        // Always selects the production base URL from env_options; checkPaymentStatus later sends
        // the same value as its env parameter.
        currentEnv = env_options.get(PRODUCTION_URL_KEY);
        Instamojo.setBaseUrl(currentEnv);
        Instamojo.setLogLevel(Log.DEBUG);

        // Formats the charge amount with exactly two decimals and a dot separator whatever the
        // device locale, e.g. grandTotal 450.0 becomes "450.00" and 449.5 becomes "449.50".
        percentageFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        percentageFormat.setMaximumFractionDigits(2);
        percentageFormat.setMinimumFractionDigits(2);

        updateView();
    }

    /**
     * Seeds the totals from the package. The price string must hold a whole number for
     * Long.parseLong, otherwise a NumberFormatException is thrown.
     */
    private void updateView() {
        mPackageName.setText(mPackage.getName());
        mPrice.setText(AppUtility.formatPrice(mPackage.getPrice()));
        subTotal = Long.parseLong(mPackage.getPrice());
        grandTotal = subTotal;
        updateTotalAmount();
    }

    /**
     * Shows grandTotal through AppUtility.formatPrice, using its string form; it runs after the
     * initial price is set and after each applied coupon.
     */
    private void updateTotalAmount() {
        mTotalPrice.setText(AppUtility.formatPrice(String.valueOf(grandTotal)));
    }

    /**
     * Each argument is copied into its field only when its key exists, and an absent key leaves
     * the field null. getArguments() is assumed non-null, which holds when the fragment comes from
     * newInstance.
     */
    private void checkArgument() {
        Bundle bundle = getArguments();
        if (bundle.containsKey(EXTRA_ID)) {
            mID = bundle.getString(EXTRA_ID);
        }
        if (bundle.containsKey(EXTRA_NAME)) {
            mName = bundle.getString(EXTRA_NAME);
        }
        if (bundle.containsKey(EXTRA_EMAIL)) {
            mEmail = bundle.getString(EXTRA_EMAIL);
        }
        if (bundle.containsKey(EXTRA_MOBILE)) {
            mMobile = bundle.getString(EXTRA_MOBILE);
        }
        if (bundle.containsKey(EXTRA_CART_ID)) {
            mCartId = bundle.getString(EXTRA_CART_ID);
        }
        if (bundle.containsKey(EXTRA_PACKAGE)) {
            mPackage = bundle.getParcelable(EXTRA_PACKAGE);
        }
    }

    /**
     * Creates the progress dialog before the request chain starts, since
     * fetchTokenAndTransactionID and createOrder show and dismiss it.
     */
    @OnClick(R.id.btn_checkout)
    public void checkout() {
        initProgressDialog();
        fetchTokenAndTransactionID();
    }

    /**
     * Tells the app's server about an applied coupon. The discount is always sent with type fix,
     * because applyCoupon has already turned a percentage coupon into an amount, e.g. 10 percent
     * of 500 is sent as 50.0.
     */
    private void updateCart(double discount) {
        String url = "?discount["+ ParamUtils.range+"]="+discount+"&"+ ParamUtils.id+"="+mCartId+"&discount[type]=fix";

        OtherService.getInstance(getActivity()).getStringObjectMultiPart(url, ServerHelper.UPDATE_CART, new RequestCallBack() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        Log.d("Cart Updated","Promo Code applied.");

                    } else {
                        Toast.makeText(getContext(), "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                    }
                    // The coupon field is cleared whether or not the server accepted the update.
                    mCouponCode.setText("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * First step of checkout: requests an OAuth2 access token with the client-credentials grant,
     * then derives a transaction ID from the current time and hands both to createOrder.
     */
    private void fetchTokenAndTransactionID() {
        showProgressDialog();
        LogUtil.debug("MethodCall fetchTokenAndTransactionID()");
        // The base URL can be overridden with the instamojo.url system property; otherwise the
        // production API host is used.
        String url = System.getProperty("instamojo.url", "https://api.instamojo.com/") + "oauth2/token/";
        String client_id = "YOUR_CLIENT_ID";
        String client_secret = "YOUR_CLIENT_SECRET";
        url += "?client_id=" + client_id +
                "&client_secret=" + client_secret +
                "&grant_type=client_credentials";

        // Volley delivers both the response and the error listener on the main thread.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.debug("GetAccessToken: response received");
                dismissProgressDialog();

                String errorMessage = null;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A body with an error field is shown as a toast; only a body without that
                    // field supplies the token.
                    if (jsonObject.has("error")) {
                        errorMessage = jsonObject.getString("error");
                    } else {
                        accessToken = jsonObject.getString("access_token");
                        Date date = new Date();
                        // ddHHmmss yields eight digits from day of month, hour, minute and second.
                        // Two checkouts in the same second, or at the same day and time a month
                        // apart, therefore produce the same ID.
                        SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss",
                                Locale.US);

                        finalTransactionID = sdf.format(date);
                    }

                } catch (JSONException e) {
                    LogUtil.debug("FetchTokenError: " + e.toString());
                    e.printStackTrace();
                    // Malformed JSON, or a missing access_token, lands here and stops the chain
                    // with a toast.
                    errorMessage = "Failed to fetch Order tokens";
                }

                final String finalErrorMessage = errorMessage;

                // Hands off to createOrder only when no error was recorded. accessToken and
                // finalTransactionID are fields, so createOrder receives the values just stored.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        if (finalErrorMessage != null) {
                            Toast.makeText(getContext(), finalErrorMessage,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        createOrder(accessToken, finalTransactionID);

                        LogUtil.debug("Transaction ID and AccessToken created");
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failures end the chain here, and createOrder is never reached.
                dismissProgressDialog();
                Toast.makeText(getContext(), "Failed to fetch the Order Tokens",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // The request runs asynchronously on the shared queue, so this method returns before any
        // response arrives.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Checks a coupon with the server and, if the subtotal meets its minimum, shows the discount
     * and lowers grandTotal. Blank input only raises a toast and sends nothing.
     */
    @OnClick(R.id.btn_apply_promo_code)
    public void applyCoupon() {

        if (mCouponCode.getText().toString().trim().length() > 0) {
            // The raw, untrimmed text goes into the query along with the package URL key; the trim
            // above only decides whether to send.
            String url = "?" + ParamUtils.code + "=" + mCouponCode.getText().toString() + "&" + ParamUtils.package_type + "=" + mPackage.getUrlKey();
            OtherService.getInstance(getActivity()).getStringObject(com.android.volley.Request.Method.GET, url, ServerHelper.APPLY_DISCOUNT, new RequestCallBack() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        JSONObject jsonObject = (JSONObject) object;
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            discountDetail = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), DiscountDetail.class);
                            // A missing minimum_amount counts as 0, so the coupon then applies to
                            // any subtotal.
                            double allowedAmountToApply = Double.parseDouble(discountDetail.minimum_amount != null ? discountDetail.minimum_amount : "0");
                            if (subTotal >= allowedAmountToApply) {
                                isDiscount = true;
                                // A fix coupon uses range as an amount, while a percentage coupon
                                // takes range/100 of subTotal, e.g. range "10" on 500 gives 50. A
                                // null or other type leaves discount at 0 but still marks the
                                // coupon as applied.
                                double discount = 0;
                                if (discountDetail.type != null) {
                                    if (discountDetail.type.equalsIgnoreCase("fix")) {
                                        discount = Double.parseDouble(discountDetail.range != null ? discountDetail.range : "0");
                                    } else if (discountDetail.type.equalsIgnoreCase("percentage")) {
                                        discount = Double.parseDouble(discountDetail.range != null ? discountDetail.range : "0") / 100;
                                        discount = discount * subTotal;
                                    }
                                }
                                mDiscountView.setVisibility(View.VISIBLE);
                                mDiscountPrice.setText(AppUtility.formatPrice(String.valueOf(discount)));
                                // The total is computed from subTotal, not from the previous
                                // grandTotal, so a second coupon replaces the first discount
                                // instead of stacking.
                                grandTotal = subTotal - discount;
                                updateTotalAmount();
                                // The promo entry is hidden after success, so no further coupon
                                // can be entered on this screen.
                                mPromoCodeView.setVisibility(View.GONE);
                                mCouponApplied.setVisibility(View.VISIBLE);
                                mCouponApplied.setTextColor(getResources().getColor(R.color.green_btn));
                                mCouponApplied.setText("Coupon applied successfully.");
                                updateCart(discount);
                            } else {
                                isDiscount = false;
                                mDiscountPrice.setText("");
                                mDiscountView.setVisibility(View.GONE);
                                mCouponCode.setText("");
                                mCouponApplied.setVisibility(View.VISIBLE);
                                mCouponApplied.setTextColor(getResources().getColor(R.color.red));
                                mCouponApplied.setText("Total Amount Must Be More Than " + allowedAmountToApply);
                            }
                        } else {
                            // A non-success status leaves the totals and discount views as they
                            // were.
                            Toast.makeText(getContext(), "Coupon Code Incorrect.", Toast.LENGTH_SHORT).show();
                        }
                        // The coupon field is cleared on every response that parses, whatever the
                        // outcome.
                        mCouponCode.setText("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            Toast.makeText(getContext(), "Enter Coupon Code", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the SDK Order from the buyer details and grandTotal, checks it locally and submits
     * it; the payment screen opens only if creation succeeds.
     */
    private void createOrder(final String accessToken, String transactionID) {
        LogUtil.debug("MethodCall createOrder()");

        String name = mName;
        String email = mEmail;
        String phone = mMobile;
        // Uses percentageFormat, so the SDK receives an amount with two decimals such as "450.00".
        String amount = percentageFormat.format(grandTotal);

        LogUtil.debug("Accesstoken received");

        String description = "Acme Home Help";

        final Order order = new Order(accessToken, transactionID, name, email, phone, amount, description);
        // The webhook URL ends with the client ID read from prefs.
        order.setWebhook("https://203.0.113.10/api/home/payment_notify/" + prefs.getClientId());

        // Local validation raises one toast per failing field, so several can appear at once, and
        // nothing is sent.
        if (!order.isValid()) {
            if (!order.isValidName()) {
                Toast.makeText(getContext(), "Buyer name is invalid",
                        Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidEmail()) {
                Toast.makeText(getContext(), "Buyer email is invalid",
                        Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidPhone()) {
                Toast.makeText(getContext(), "Buyer phone is invalid",
                        Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidAmount()) {
                Toast.makeText(getContext(),
                        "Amount is invalid or has more than two decimal places",
                        Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidDescription()) {
                Toast.makeText(getContext(), "Description is invalid",
                        Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidTransactionID()) {
                Toast.makeText(getContext(), "Transaction is Invalid",
                        Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidRedirectURL()) {
                Toast.makeText(getContext(), "Redirection URL is invalid",
                        Toast.LENGTH_SHORT).show();
            }

            if (!order.isValidWebhook()) {
                Toast.makeText(getContext(), "Webhook URL is invalid",
                        Toast.LENGTH_SHORT).show();
            }

            return;

        }

        // The dialog stays up until onFinish runs.
        showProgressDialog();
        final OrderRequestCallBack callBack = new OrderRequestCallBack() {
            @Override
            public void onFinish(final Order order, final Exception error) {
                // runOnUiThread makes sure views and toasts are touched on the main thread,
                // whichever thread calls onFinish.
                getActivity().runOnUiThread(new Runnable() {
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
                                // Cast object to validation error
                                Errors.ValidationError validationError = (Errors.ValidationError) error;
                                // Server-side validation reports only the first failing field,
                                // checked in this fixed order starting with the transaction ID.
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
                            // Any error stops here, so startPreCreatedUI only ever receives a
                            // created order.
                            return;
                        }

                        LogUtil.debug("Order created");

                        startPreCreatedUI(order);
                    }
                });

            }
        };

        Request request = new Request(order, callBack);
        request.execute();

    }

    /**
     * Keeps the order in mOrder and opens the SDK payment screen. Request code 9 is the value
     * onActivityResult checks to recognise this result.
     */
    private void startPreCreatedUI(Order order) {
        LogUtil.debug("MethodCall startPreCreatedUI()");
        mOrder = order;
        Intent intent = new Intent(getContext(), PaymentDetailsActivity.class);
        intent.putExtra("order", order);
        startActivityForResult(intent, 9);
    }

    public static final String PRODUCTION_URL_KEY = "Production";

    public static final String TEST_URL_KEY = "Test";

    /**
     * Maps environment names to SDK base URLs; onViewCreated picks the production entry.
     */
    private static final HashMap<String, String> env_options = new HashMap<>();

    static {
        env_options.put(TEST_URL_KEY, "https://test.instamojo.com/");
        env_options.put(PRODUCTION_URL_KEY, "https://api.instamojo.com/");
    }

    private String paymentUrl = "";

    private String currentEnv = null;

    private String accessToken = null;

    private String finalTransactionID = null;

    /**
     * Holds the last order returned by the SDK, set in startPreCreatedUI.
     */
    private Order mOrder;

    private DecimalFormat percentageFormat;

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Base of the status URL that checkPaymentStatus extends with a path segment and query
     * parameters.
     */
    private HttpUrl.Builder getHttpURLBuilder() {
        return new HttpUrl.Builder()
                .scheme("https")
                .host("sample-sdk-server.instamojo.com");
    }

    /**
     * Callback to be fired when the user returns back to the application from
     * the Instamojo payment screen.
     * @param requestCode The code the payment screen was started with
     * @param resultCode  The result code sent back
     * @param data        The data that is sent from the SDK
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, or with no data, are ignored.
        if (requestCode == 9 && data != null) {

            String orderID = data.getStringExtra("orderId");
            String transactionID = data.getStringExtra("transactionID");
            String paymentID = data.getStringExtra("paymentID");

            LogUtil.debug(" TransactionId: " + transactionID
                    + " OrderId: " + orderID
                    + " PaymentId: " + paymentID);

            // Both IDs absent means the buyer left the payment screen without paying. Either one
            // present counts as paid, and processSaveOrder then sends only the payment ID to the
            // server, which may be null if just the transaction ID came back.
            if (transactionID == null && paymentID == null) {
                showToast("Oops!! Payment was cancelled");
                isOrderSuccess = false;
            } else {
                LogUtil.debug("Payment successful");
                showToast("Payment successful");
                isOrderSuccess = true;
                processSaveOrder(transactionID, orderID, paymentID);
            }
        }
    }

    /**
     * Queries the status endpoint for a transaction and reports whether its first payment
     * succeeded. It needs accessToken from fetchTokenAndTransactionID and at least one ID;
     * otherwise it returns without making a request.
     */
    private void checkPaymentStatus(String transactionID, String paymentID) {
        LogUtil.debug("MethodCall checkPaymentStatus()");
        if (accessToken == null || (transactionID == null && paymentID == null))
            return;

        showProgressDialog();
        showToast("checking transaction status");

        OkHttpClient httpClient = new OkHttpClient();

        HttpUrl.Builder httpBuider = getHttpURLBuilder();

        httpBuider.addPathSegment("status");

        // The transaction ID wins when both are present, and the payment ID is only a fallback.
        if (transactionID != null) {
            httpBuider.addQueryParameter("transaction_id", transactionID);
        } else {
            httpBuider.addQueryParameter("id", paymentID);
        }

        httpBuider.addQueryParameter("env", currentEnv);

        HttpUrl url = httpBuider.build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + accessToken)
                .build();

        // OkHttp runs these callbacks on a background thread, so every UI update is posted with
        // runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String errorMessage = "Failed to fetch the Transaction status";
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showToast(errorMessage);
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // string() reads the whole body, and the body is closed right after.
                String responseString = response.body().string();
                response.body().close();

                String errorMessage = null;
                String status = null;
                String paymentID = null;

                try {
                    JSONObject responseObject = new JSONObject(responseString);

                    LogUtil.debug("TransactionDetail: " + responseString);
                    JSONArray payments = responseObject.getJSONArray("payments");
                    // Only the first payment in the array is read. An empty array or a missing
                    // field throws JSONException and is reported as a failed fetch.
                    JSONObject paymentObject = payments.getJSONObject(0);

                    status = paymentObject.getString("status");
                    paymentID = paymentObject.getString("id");
                    String amountPaid = responseObject.getString("amount");

                } catch (JSONException e) {
                    errorMessage = "Failed to fetch the Transaction status";
                }

                final String finalStatus = status;
                final String finalErrorMessage = errorMessage;
                final String finalPaymentID = paymentID;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        // status is null only when parsing failed, which is also when
                        // finalErrorMessage is set.
                        if (finalStatus == null) {
                            showToast(finalErrorMessage);
                            return;
                        }

                        // Any status other than successful, compared case-insensitively, is shown
                        // as pending.
                        if (!finalStatus.equalsIgnoreCase("successful")) {
                            showToast("Transaction still pending");
                            return;
                        }

                        showToast("Transaction Successful for id - " +
                                finalPaymentID
                        );

                    }

                });
            }
        });

    }

    /**
     * Records the payment on the app's server against mCartId; the query carries the cart ID and
     * the payment ID.
     */
    private void processSaveOrder(String transactionId, String orderId, String paymentId) {
        String url = "?" + ParamUtils.cart_id + "=" + mCartId + "&" + ParamUtils.payment_info
                + "=" + paymentId;
        OtherService.getInstance(getActivity()).getStringObjectMultiPart(url, ServerHelper.SAVE_PROOF, new RequestCallBack() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(getContext(), "Your order has been placed successfully.", Toast.LENGTH_SHORT).show();
                        // On success the add-worker screen opens and the host activity finishes,
                        // so going back does not return to checkout.
                        openAddWorkerScreen();
                        getActivity().finish();
                    } else {
                        Toast.makeText(getContext(), "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                    }
                    mCouponCode.setText("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void openAddWorkerScreen() {
        // Opens the add-worker screen with the is_for_order flag set to true.
        Intent intent = new Intent(getContext(), AddWorkerActivity.class);
        intent.putExtra("is_for_order", true);
        startActivity(intent);
    }
}
