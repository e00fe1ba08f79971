/*
 * Posts the caller's string map as a JSON body to ServerHelper.PENDING_BILL_ITEM and reports the
 * reply. getInstance makes a fresh service on each call. getPendingBill shows the progress dialog,
 * and the listeners close it and then either pass a "success" reply to the callback or toast the
 * server's "message". Transport failures only show the generic error toast.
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

public class PendingBillItemService extends ServiceManager {
    /**
     * Public, and reassigned by every getInstance call, so it holds the instance from the latest
     * call.
     */
    public static PendingBillItemService pendingBillItemService;

    public PendingBillItemService(Activity context) {
        super(context);
    }

    public static PendingBillItemService getInstance(Activity context) {
        pendingBillItemService = new PendingBillItemService(context);
        return pendingBillItemService;
    }

    public void getPendingBill(HashMap<String, String> params, RequestCallBack requestCallBack) {
        callPendingBillService(Request.Method.POST, ServerHelper.PENDING_BILL_ITEM, "application/json", params, requestCallBack);

    }

    private void callPendingBillService(int method, final String uri, final String contentType, HashMap<String, String> params, final RequestCallBack requestCallBack) {
        showProgressDialog();
        // Every value is a string, so a map {id=7} is sent as {"id":"7"}. Numbers are not
        // converted.
        JSONObject obj = new JSONObject(params);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, uri, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.debug("URI = " + uri + " Response--- " + response.toString());
                        dismissProgressDialog();
                        printResponse(response.toString());
                        try {
                            // A missing "status", or a missing "message" on a non-success reply,
                            // throws JSONException. That only prints a trace: there is no callback
                            // and no toast.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                requestCallBack.onSuccess(response);
                            } else {
                                LogUtil.debug("pendingBill response = " + response.get("message"));
                                // toString renders a nested object or array in "message" as JSON
                                // text in the toast.
                                showMessage(response.get("message").toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // There is no body parsing or handleError here. Every transport failure gets the same
            // generic toast, and the caller is not told.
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
        // Waits 900000 ms (15 minutes) per attempt and keeps Volley's default retry count, unlike
        // the bill payment save, which sets retries to zero.
        request.setRetryPolicy(new DefaultRetryPolicy(900000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }
}
