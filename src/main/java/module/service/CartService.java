/*
 * Sends cart and order data to the server and starts a payment request, using Volley requests
 * placed on the shared AppController queue. saveCart and saveOrder route through callCartService,
 * which POSTs the caller's string as a utf-8 JSON body. createPaymentRequest routes through
 * callPaymentService, which sends a GET with the string appended to the URL. Both helpers show a
 * progress dialog before queuing and dismiss it in whichever listener fires. Any reply that parses
 * as JSON goes to the callback without a status check, and failures become a server or generic
 * message followed by handleError.
 */
package module.service;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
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
import module.bin.WorkerAllData;
import module.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class CartService extends ServiceManager
{

    /**
     * Holds the last instance built by getInstance, and each call replaces it.
     */
    private static CartService cartService;

    private CartService ( Activity activity ) {
        super(activity);
    }

    /**
     * Returns a new service for the given activity on every call rather than reusing the stored
     * one.
     */
    public static CartService getInstance( Activity activity) {
        cartService =  new CartService(activity);
        return cartService;
    }

    /**
     * param is expected to be a JSON string, because callCartService sends it unchanged as the
     * POST body.
     */
    public void saveCart(String param, final RequestCallBack requestCallBack) {
        String url = ServerHelper.SAVE_CART;
        callCartService(Request.Method.POST,url ,"application/json", param, requestCallBack);
    }

    /**
     * Takes the same path as saveCart, and only the endpoint differs.
     */
    public void saveOrder(String param, final RequestCallBack requestCallBack) {
        String url =  ServerHelper.SAVE_ORDER;
        callCartService(Request.Method.POST,url ,"application/json", param, requestCallBack);
    }

    /**
     * param is appended directly to the endpoint, so a param of "abc" gives CREATE_PAYMENT_REQUEST
     * immediately followed by "abc", with no separator added.
     */
    public void createPaymentRequest(String param, final RequestCallBack requestCallBack) {
        String url = ServerHelper.CREATE_PAYMENT_REQUEST;
        callPaymentService(Request.Method.GET,url ,"application/json", param, requestCallBack);
    }

    /**
     * The method argument is passed through to the request, and param travels in the body, not the
     * URL.
     */
    private void callCartService(int method, String baseUrl,final String contentType,final String param,
                                 final RequestCallBack requestCallBack)
    {
        showProgressDialog();

        // Creating volley request obj
        StringRequest strReq = new StringRequest(method, baseUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                printResponse(response);
                try {
                    // Only a body that fails to parse as JSON is caught, and in that case the
                    // callback never runs. A parsed reply reaches onSuccess even if its content
                    // reports a failure.
                    JSONObject responseObject = new JSONObject(response);
                    {
                        requestCallBack.onSuccess(responseObject);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.printStackTrace();
                printResponse(error.getMessage());
                try {
                    NetworkResponse response = error.networkResponse;
                    // With no network response the generic message is shown, and handleError below
                    // still runs.
                    if (response == null) {
                        LogUtil.debug("VolleyError NULL");
                        showErrorMessage();
                    } else {
                        // Decoding uses the charset from the response headers and defaults to
                        // utf-8 when none is given.
                        String responsebody = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers,
                                        "utf-8"));
                        LogUtil.debug("== " +
                                error.getLocalizedMessage());

                        JSONObject errorObject = new JSONObject(responsebody);
                        JSONObject jb = errorObject.getJSONObject("message");
                        // A missing message or msg key, or an empty msg array where get(0) throws,
                        // jumps to the catch below with no message shown. Only an empty first
                        // entry leads to the generic message.
                        if (jb.getJSONArray("msg").get(0).toString().length() > 0) {
                            String message =
                                    jb.getJSONArray("msg").get(0).toString();
                            showMessage(message);
                        } else {
                            showErrorMessage();
                        }
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Reached with or without a network response, even if its body did not parse.
                handleError(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt per request, and Content-Type is the caller's contentType.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("key", "YOUR_API_KEY");
                headers.put("tkey", "YOUR_TKEY");
                headers.put("Content-Type", contentType);
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null param sends no body. Otherwise the string's utf-8 bytes are sent
                    // unchanged.
                    return param == null ? null : param.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // Java guarantees utf-8 support, so this branch should not be reached in
                    // practice, and it logs and sends no body.
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", param, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Overrides Volley's default form-encoded body type so the body is declared as
                // utf-8 JSON.
                return "application/json; charset=utf-8";
            }
        };

        // Adding request to request queue
        LogUtil.debug("Calling Service: " + strReq.getUrl());
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Here param goes into the URL, and with no getBody override, nothing is sent in the body.
     */
    private void callPaymentService(int method, String baseUrl,final String contentType,String param,
                                 final RequestCallBack requestCallBack)
    {
        showProgressDialog();

        // Creating volley request obj
        StringRequest strReq = new StringRequest(method, baseUrl+param, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                printResponse(response);
                try {
                    // As in callCartService, any parsed reply is passed to onSuccess whatever its
                    // status field says.
                    JSONObject responseObject = new JSONObject(response);
                    {
                        requestCallBack.onSuccess(responseObject);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.printStackTrace();
                printResponse(error.getMessage());
                try {
                    NetworkResponse response = error.networkResponse;
                    // This branch handles errors the same way as callCartService. With no response
                    // the generic message is shown, and otherwise the server's first msg entry is
                    // shown when it is non-empty.
                    if (response == null) {
                        LogUtil.debug("VolleyError NULL");
                        showErrorMessage();
                    } else
                    {
                        String responsebody = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers,
                                        "utf-8"));
                        LogUtil.debug("== " +
                                error.getLocalizedMessage());

                        JSONObject errorObject = new JSONObject(responsebody);
                        JSONObject jb = errorObject.getJSONObject("message");
                        if (jb.getJSONArray("msg").get(0).toString().length() > 0)
                        {
                            String message =
                                    jb.getJSONArray("msg").get(0).toString();
                            showMessage(message);
                        }
                        else
                        {
                            showErrorMessage();
                        }
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Runs in every error case, after any message, even when the error body did not
                // parse.
                handleError(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("key", "YOUR_API_KEY");
                headers.put("tkey", "YOUR_TKEY");
                headers.put("Content-Type", contentType);
                return headers;
            }

        };

        // Adding request to request queue
        LogUtil.debug("Calling Service: " + strReq.getUrl());
        // The request is queued on the shared queue, and the result arrives later through the
        // listeners above.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void callUserServiceList(String baseUrl, String param, final RequestCallBackList
            requestCallBackList) {
        showProgressDialog();

        // Creating volley request obj
        StringRequest strReq = new StringRequest(Request.Method.GET, baseUrl + param, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                printResponse(response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    {
                        if(responseObject.getString("status").equalsIgnoreCase("success"))
                        {
                            Type listType = new TypeToken<ArrayList<WorkerAllData>>(){}.getType();
                            Gson gson = new Gson();
                            List<WorkerAllData> list = gson.fromJson(responseObject.get("data").toString(),
                                    listType);

                            requestCallBackList.onSuccess(list);
                        }
                    }
                }
                catch (JSONException e)
                {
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
                Map<String, String> headers = new HashMap<String,String>();
                headers.put("key", "YOUR_API_KEY");
                headers.put("tkey", "YOUR_TKEY");
                headers.put("Content-Type","application/json");
                return headers;
            }

        };

        // Adding request to request queue
        LogUtil.debug("Calling Service: " + strReq.getUrl());
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
