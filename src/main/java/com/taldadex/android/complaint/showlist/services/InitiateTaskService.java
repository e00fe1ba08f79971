/*
 * Posts a request to the ServerHelper.VERIFY_INITIATE_TASK_OTP endpoint and forwards a successful
 * reply to the caller's RequestCallBack. getInstance creates the service for an activity,
 * getcompain picks the endpoint and content type, and callcomplaint does the work. callcomplaint
 * opens a progress dialog and queues a Volley JsonObjectRequest; its listeners then close the
 * dialog and route the reply. Only a reply whose status is "success", ignoring case, reaches
 * onSuccess; anything else ends in a shown message or an error notice.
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

public class InitiateTaskService extends ServiceManager {
    public static InitiateTaskService initiateTaskService;

    public InitiateTaskService(Activity activity) {
        super(activity);
    }

    /**
     * This returns a new object on every call, and the field initiateTaskService keeps only the
     * last one.
     */
    public static InitiateTaskService getInstance(Activity mActivity) {
        initiateTaskService = new InitiateTaskService(mActivity);
        return initiateTaskService;
    }

    /**
     * The full URL is the endpoint followed directly by urlSufffix, so any query text such as
     * "?task=3" must be built by the caller. The body sent is just an empty JSON object.
     */
    public void getcompain(String urlSufffix, final RequestCallBack requestCallBack) {
        callcomplaint(Request.Method.POST, ServerHelper.VERIFY_INITIATE_TASK_OTP,
                "application/multipart", urlSufffix, requestCallBack);
    }

    private void callcomplaint(int method, final String uri, final String contentType, String urlSufffix,
                               final RequestCallBack requestCallBack) {

        showProgressDialog();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                uri + urlSufffix, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                LogUtil.debug("URI = " + uri + " Response--- " + response.toString());
                dismissProgressDialog();
                printResponse(response.toString());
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

            // Each attempt gets a fresh map holding key, tkey and the content type chosen in
            // getcompain.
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
        // DEFAULT_MAX_RETRIES allows one retry of this POST after a timeout. With the default
        // backoff multiplier of 1, the retry waits 900000 + 900000 × 1 = 1800000 ms, so a caller
        // may wait up to 45 minutes in total before the error listener runs.
        int socketTimeout = 900000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }
}
