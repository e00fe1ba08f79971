/*
 * Sends one POST to the ServerHelper.send_task_close_otp endpoint and hands a successful reply to
 * the caller. getcompain fixes the endpoint and content type and passes them to callcomplaint.
 * callcomplaint shows a progress dialog and queues a Volley JsonObjectRequest; when the reply
 * arrives it closes the dialog and either calls requestCallBack.onSuccess or shows the server's
 * message. The callback runs only when the reply's status field equals "success", ignoring case.
 * On an error reply, a network failure or a malformed reply the caller's callback is never called.
 */
package com.taldadex.android.complaint.showlist.services;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

/**
 * Each getInstance call builds a new object and overwrites the static field closeTask, so it
 * holds only the most recent one.
 */
public class CloseTask extends ServiceManager {
    public static CloseTask closeTask;

    public CloseTask(Activity activity) {
        super(activity);
    }

    public static CloseTask getInstance(Activity mActivity) {
        closeTask = new CloseTask(mActivity);
        return closeTask;
    }

    /**
     * urlSufffix is appended as-is to the endpoint, so it must carry any path or query text
     * itself, for example "?id=7". The request body is an empty JSON object, so nothing else
     * reaches the server.
     */
    public void getcompain(String urlSufffix, final RequestCallBack requestCallBack) {
        callcomplaint(Request.Method.POST, ServerHelper.send_task_close_otp,
                "application/multipart", urlSufffix, requestCallBack);
    }

    private void callcomplaint(int method, final String uri, final String contentType, String urlSufffix,
                               final RequestCallBack requestCallBack) {
        // The dialog opened here is closed in both listeners, so every finished request, answered
        // or failed, takes it down before anything else happens.
        showProgressDialog();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                uri + urlSufffix, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                LogUtil.debug("URI = " + uri + " Response--- " + response.toString());
                dismissProgressDialog();
                printResponse(response.toString());
                // A reply without a "status" key, or a failure reply without a "message" key,
                // throws JSONException. That exception is only printed, so neither the callback
                // nor a message follows.
                try {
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

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("key", "YOUR_API_KEY");
                params.put("tkey", "YOUR_TOKEN_KEY");
                params.put("Content-Type", contentType);
                return params;
            }
        };

        LogUtil.debug("Calling Service: " + jsObjRequest.getUrl());
        // This is 900000 ms, or 15 minutes. No retry: a timed-out POST is not sent again, so no
        // second OTP goes out.
        int socketTimeout = 900000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }
}
