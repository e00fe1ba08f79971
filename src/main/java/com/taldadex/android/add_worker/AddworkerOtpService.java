/*
 * Sends an OTP to the task-initiation verification endpoint through Volley and hands the answer
 * back. getcompain passes the OTP to callcomplaint, which shows a progress dialog and queues a
 * POST whose URL is the endpoint with the OTP appended. The dialog is dismissed on both the
 * success and the error path. A reply whose status equals "success", ignoring case, goes to the
 * callback's onSuccess; any other status shows the server's message, and network errors show a
 * generic error.
 */
package com.taldadex.android.add_worker;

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
import module.service.RequestCallBack;
import module.service.ServiceManager;
import module.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class AddworkerOtpService extends ServiceManager {
    /**
     * Overwritten on every getInstance call, so it holds only the most recently created instance.
     */
    public static AddworkerOtpService addworkerOtpService;

    public AddworkerOtpService(Activity activity) {
        super(activity);
    }

    /**
     * Builds a new instance on each call instead of reusing the stored one.
     */
    public static AddworkerOtpService getInstance(Activity activity) {
        addworkerOtpService = new AddworkerOtpService(activity);
        return addworkerOtpService;
    }

    public void getcompain(String otp, RequestCallBack requestCallBack){
        callcomplaint(Request.Method.POST, ServerHelper.VERIFY_INITIATE_TASK_OTP, "application/multipart", otp, requestCallBack);
    }


    /**
     * The request body is an empty JSON object and the OTP travels only in the URL: for OTP "1234"
     * the URL is the uri followed directly by "1234".
     */
    private void callcomplaint(int method, final String uri, final String contentType, String otp,
                             final RequestCallBack requestCallBack) {
        showProgressDialog(); //Start Progress Dialog

        JsonObjectRequest registerReq = new JsonObjectRequest(Request.Method.POST,
                uri + otp, new JSONObject(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.debug("URI = " + uri + " Response--- " + response.toString());
                        dismissProgressDialog();
                        printResponse(response.toString());
                        try {
                            // If the reply has no "status" key, getString throws, the catch below
                            // only prints the trace, and the caller hears nothing even though the
                            // dialog is already gone.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                requestCallBack.onSuccess(response);
                            } else {
                                LogUtil.debug("pendingBill response = " + response.get("message"));
                                showMessage(response.get("message").toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.printStackTrace();
                showErrorMessage();
            }
        }) {
            // These headers go with every request; Content-Type is whatever the caller passed,
            // here "application/multipart".
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", "YOUR_API_KEY");
                headers.put("tkey", "YOUR_TKEY");
                headers.put("Content-Type", contentType);
                return headers;
            }
        };
        // The OTP is appended to the URL, so only the base URI is logged
        LogUtil.debug("Calling Service: " + uri);

        // Volley's DefaultRetryPolicy takes timeout, retry count and backoff multiplier. It grows
        // the timeout by current times multiplier on a retry, so the first attempt waits 900000 ms
        // and the single retry waits 1800000 ms.
        registerReq.setRetryPolicy(new DefaultRetryPolicy(
                900000,
                1,
                1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(registerReq);
    }
}
