/*
 * Sends a bill payment as a JSON POST to ServerHelper.SAVE_BILL_PAYMENT and reports the outcome.
 * The caller's string map becomes the body. The listener dismisses the dialog, hands a reply whose
 * "status" is "success" to the callback, and otherwise toasts the server's "message". Network
 * failures show only the generic toast, and the long timeout with no retries keeps a payment from
 * being sent twice by the queue.
 */
package module.service;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import module.app.AppController;
import module.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class SaveBillPaymentService extends ServiceManager {
    /**
     * Replaced by each getInstance call with a new service bound to the given Activity.
     */
    private static SaveBillPaymentService saveBillPaymentService;

    private SaveBillPaymentService(Activity context) {
        super(context);
    }

    public static SaveBillPaymentService getInstance(Activity context) {
        saveBillPaymentService = new SaveBillPaymentService(context);
        return saveBillPaymentService;
    }


    public void saveBillPayment(HashMap<String, String> params, RequestCallBack requestCallBack) {
        callSaveBillPayment(Request.Method.POST, ServerHelper.SAVE_BILL_PAYMENT, "application/json", params, requestCallBack);

    }

    private void callSaveBillPayment(int method, final String uri, final String contentType, HashMap<String, String> params, final RequestCallBack requestCallBack) {
        showProgressDialog();
        // Values stay strings in the body, e.g. {amount=10} is sent as {"amount":"10"}.
        JSONObject obj = new JSONObject(params);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.debug("URI = " + uri + " Response--- " + response.toString());
                        dismissProgressDialog();
                        printResponse(response.toString());
                        try {
                            // Only a "success" status, ignoring case, reaches the callback. A
                            // missing "status" throws into the catch, which prints a trace without
                            // any toast or callback.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                requestCallBack.onSuccess(response);
                            } else {
                                LogUtil.debug("saveBillPayment response = " + response.get("message"));
                                // The server's "message" is shown as it is, and nested JSON
                                // appears as text.
                                showMessage(response.get("message").toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures such as a timeout or an HTTP error show the generic toast only. The
            // response body is not read and the caller is not told.
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.printStackTrace();
                showErrorMessage();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("key", "YOUR_API_KEY");
                headerMap.put("tkey", "YOUR_TKEY");
                headerMap.put("Content-Type", contentType);
                return headerMap;
            }
        };
        LogUtil.debug("Calling Service: " + request.getUrl());
        // 900000 ms is a 15 minute timeout, with no retry: a payment already saved is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(900000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

}
