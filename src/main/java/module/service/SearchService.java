/*
 * Sends search queries and turns the "data" array of a successful reply into a List<SearchResult>
 * for a RequestCallBackList. searchWorker picks the guest or regular endpoint and calls
 * callUserServiceList. That method sends a GET with the query plus "&case=android" and parses the
 * reply with org.json, then Gson. A second private builder, callUserService, hands any JSON object
 * reply to a RequestCallBack and reads error bodies for a "msg" toast.
 */
package module.service;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import module.app.AppController;
import module.bin.SearchResult;
import module.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class SearchService extends ServiceManager {
    /**
     * Replaced by each getInstance call with a new service and progress dialog.
     */
    private static SearchService searchService;

    public static SearchService getInstance(Activity context) {
        searchService = new SearchService(context);
        return searchService;
    }

    private SearchService(Activity context) {
        super(context);
    }

    /**
     * isGuest only chooses which ServerHelper URL the query is appended to. params goes on
     * unchanged.
     */
    public void searchWorker(boolean isGuest, String params, RequestCallBackList requestCallBack) {
        String url;
        if (isGuest)
            url = ServerHelper.SEARCH_WORKER_FOR_GUEST;
        else
            url = ServerHelper.SEARCH_WORKER;
        callUserServiceList(url, params, requestCallBack);
    }

    /**
     * Passes any reply that parses as a JSON object to the callback, whatever its "status". A body
     * that is not JSON only prints a trace. There is no retry policy, so the queue default
     * applies.
     */
    private void callUserService(int method, final String uri, final String contentType, final String params, final RequestCallBack requestCallBack) {
        showProgressDialog();
        final StringRequest request = new StringRequest(method, uri + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                printResponse(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    requestCallBack.onSuccess(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.printStackTrace();
                printResponse(error.getMessage());
                try {
                    NetworkResponse response = error.networkResponse;
                    // With no network response the generic message is shown and handleError runs
                    // before the listener returns here.
                    if (response == null) {
                        LogUtil.debug("VolleyError NULL");
                        showErrorMessage();
                        handleError(error);
                        return;
                    }
                    String json = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    LogUtil.debug("== " + error.getLocalizedMessage());
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject message = jsonObject.getJSONObject("message");
                    // Expects {"message":{"msg":[...]}}. Any other error body throws into the
                    // catch, which prints a trace without a toast.
                    if (message.getJSONArray("msg").get(0).toString().length() > 0) {
                        showMessage(message.getJSONArray("msg").get(0).toString());
                    } else {
                        showErrorMessage();
                    }
                } catch (JSONException | UnsupportedEncodingException exception) {
                    exception.printStackTrace();
                }
                // Runs after the toast for every failure with a body. handleError only logs that
                // body.
                handleError(error);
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
        AppController.getInstance().addToRequestQueue(request);
    }

    private void callUserServiceList(final String uri, final String params, final RequestCallBackList requestCallBackList) {
        showProgressDialog();
        // params is followed directly by "&case=android" and no '?' is added. For example, params
        // "?q=x" makes the URL end in "?q=x&case=android".
        final StringRequest request = new StringRequest(Request.Method.GET, uri + params + "&case=android", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                printResponse(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply whose status is not "success" ends with the dialog closed but
                    // neither a callback nor a toast.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        // The TypeToken carries the generic ArrayList<SearchResult> type to Gson,
                        // which type erasure would otherwise lose.
                        Type listType = new TypeToken<ArrayList<SearchResult>>() {
                        }.getType();
                        // get("data").toString() turns the org.json value back into text for Gson.
                        // A missing "data" throws JSONException, which only prints a trace.
                        List<SearchResult> staffList = new Gson().fromJson(jsonObject.get("data").toString(), listType);
                        requestCallBackList.onSuccess(staffList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures show the generic toast only, because RequestCallBackList has no error
                // method to call.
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
                // Unlike the other builders, the content type is fixed here rather than passed in.
                headerMap.put("Content-Type", "application/json");
                return headerMap;

            }
        };
        LogUtil.debug("Calling Service: " + request.getUrl());
        AppController.getInstance().addToRequestQueue(request);
    }
}
