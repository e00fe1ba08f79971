/*
 * Sends a new complaint to the server as a JSON POST through Volley and reports the outcome on the
 * UI. getInstance builds an instance bound to an Activity, and getcompain passes the endpoint and
 * a JSON content type to callcomplaint. callcomplaint shows a progress dialog, builds and queues
 * the request, then returns at once; the outcome arrives later in a listener. On a reply with
 * status "success" the caller's callback runs; any other status shows the server's message, and a
 * network failure shows a generic error.
 */
package com.taldadex.android.complaint;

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

public class AddComplaint extends ServiceManager {
    /**
     * Holds only the instance made by the latest getInstance call; each call replaces it.
     */
    public static AddComplaint addComplaint;

    public AddComplaint(Activity activity) {
        super(activity);
    }


    /**
     * Builds a new instance on every call, so each caller gets an object tied to the Activity it
     * passes in.
     */
    public static AddComplaint getInstance(Activity activity) {
        addComplaint = new AddComplaint(activity);
        return addComplaint;
    }

    public void getcompain(HashMap<String, String> complaint, RequestCallBack mCallback) {
        callcomplaint(Request.Method.POST, ServerHelper.ADD_COMPLAINT, "application/json", complaint, mCallback);
    }

    private void callcomplaint(int method, String uri, String contentType, HashMap<String, String> complaint, RequestCallBack requestCallBack) {
        showProgressDialog();
        // The map becomes the JSON body, so every value is sent as a JSON string.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,uri,
                new JSONObject(complaint), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.debug("URI = " +uri+ " Response--- "+response.toString());
                dismissProgressDialog();
                printResponse(response.toString());
                try {
                    // getString throws if "status" is absent; the catch below then swallows it, so
                    // the callback never runs, though the dialog is already dismissed.
                    if(response.getString("status").equalsIgnoreCase("success")){
                        requestCallBack.onSuccess(response);
                    }else {
                        LogUtil.debug("pendingBill response = "+response.get("message"));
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

            // Sent with every attempt, including retries; Content-Type comes from the value
            // getcompain chose.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("key", "YOUR_API_KEY");
                headers.put("tkey", "YOUR_API_TKEY");
                headers.put("Content-Type", contentType);
                return headers;
            }
        };

        // Adding request to request queue
        LogUtil.debug("Calling Service: "+jsonObjReq.getUrl());
        // 15 * 60 * 1000 = 900,000 ms, a 15-minute timeout per attempt, with Volley's default
        // retry count and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                15 * 60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }
}
