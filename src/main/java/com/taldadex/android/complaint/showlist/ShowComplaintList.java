/*
 * Fetches the complaint list from the server with a Volley GET and hands the JSON reply to the
 * caller. getcompain passes the list endpoint, a form-data content type and the caller's string to
 * callcomplaint. callcomplaint appends that string to the endpoint, shows a progress dialog and
 * queues the request. The reply follows the same rules as in AddComplaint: status "success" runs
 * the callback, any other status shows the server's message, and a network error shows a generic
 * one.
 */
package com.taldadex.android.complaint.showlist;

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

public class ShowComplaintList extends ServiceManager {
    /**
     * Holds only the instance from the latest getInstance call; each call replaces it.
     */
    public static ShowComplaintList showComplaintList;

    public ShowComplaintList(Activity activity) {
        super(activity);
    }


    public static ShowComplaintList getInstance(Activity activity) {
        showComplaintList = new ShowComplaintList(activity);
        return showComplaintList;
    }

    /**
     * The string is appended as is, so the caller must pass it already formatted and encoded for
     * the URL.
     */
    public void getcompain(String complaint, RequestCallBack mCallback) {
        callcomplaint(Request.Method.GET, ServerHelper.GET_COMPLAINT_LIST, "application/form-data", complaint, mCallback);
    }

    private void callcomplaint(int method, String uri, String contentType, String complaint, RequestCallBack requestCallBack) {
        showProgressDialog();
        // The final URL is endpoint plus the caller's string; the empty JSONObject is the only
        // body.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,uri+complaint,
                new JSONObject(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.debug("URI" +uri+" Response " + response.toString());
                System.out.println("eeeeeeee" +response.toString());
                dismissProgressDialog();
                printResponse(response.toString());
                try {
                    // A missing "status" key throws here and is only printed, leaving the callback
                    // uncalled.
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

            // Sent with each attempt; Content-Type is the form-data value chosen in getcompain.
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
        // 15 * 60 * 1000 = 900,000 ms, so each attempt may wait up to 15 minutes before Volley
        // retries or reports an error.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                15 * 60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }
}
