/*
 * Fetches one user's detail record with a GET request and passes the first element of the server's
 * "data" array to the caller's callback. userDetail joins a fixed endpoint to the caller's params
 * and delegates to callUserDetailService. That method opens the progress dialog, queues a Volley
 * StringRequest on the shared AppController queue, and closes the dialog in whichever listener
 * Volley calls. Server failures carry their text in message.msg[0], and both the success and error
 * paths read that same JSON shape to choose what to show.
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import module.app.AppController;
import module.bin.UserDetail;
import module.data.ApplicationPrefs;
import module.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class UserDetailService extends ServiceManager {

    private UserDetail userdetail;
    private static UserDetailService userDetailService;
    /**
     * Java runs this initializer after super(activity) returns, so it sees whatever context the
     * ServiceManager constructor has already set.
     */
    public ApplicationPrefs prefs = new ApplicationPrefs(context);
    /**
     * Each call builds a new instance bound to the given activity and overwrites the static field,
     * so the field only ever holds the most recent one.
     */
    public static UserDetailService getInstance(Activity activity) {
        userDetailService = new UserDetailService(activity);
        return userDetailService;
    }

    private UserDetailService(Activity activity) {
        super(activity);
    }

    public void userDetail(String params, RequestCallBack back) {
        // params is appended to the endpoint verbatim, so the caller supplies any query separator
        // and encoding; the content type only goes into the request headers.
        callUserDetailService(ServerHelper.GET_USER_DETAIL, "application/json", params, back);
    }

    private void callUserDetailService(String uri, final String contentType, String params,
                                       final RequestCallBack requestCallBack) {
        // The dialog opens before queueing and is closed first in both listeners, so every
        // completed request closes it.
        showProgressDialog();
        StringRequest userDetailRequest = new StringRequest(Request.Method.GET,
                uri + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                printResponse(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    try {
                        // A missing "status" key throws here and lands in the inner catch, which
                        // shows the generic error.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            LogUtil.debug("In_Response_Json_Array===>" + jsonObject.getJSONArray("data"));
                            // Only the first element is delivered; an empty "data" array makes
                            // getJSONObject(0) throw, so the caller gets no callback and the
                            // generic error is shown instead.
                            requestCallBack.onSuccess(jsonArray.getJSONObject(0));
                        } else {

                            JSONObject messageObject = jsonObject.getJSONObject("message");
                            JSONArray msgJsonArray = messageObject.getJSONArray("msg");
                            // An empty first message shows nothing and runs no callback; an empty
                            // msg array throws and falls to the generic error.
                            if (msgJsonArray.get(0).toString().length() > 0) {
                                showMessage(messageObject.getJSONArray("msg").get(0).toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorMessage();
                    }

                } catch (JSONException e) {
                    // Reached only when the body is not valid JSON: the trace is printed, but no
                    // message is shown and no callback runs.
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
                    NetworkResponse networkResponse = error.networkResponse;
                    // With no network response, such as a timeout or no connection, the generic
                    // message is shown and handleError runs before the early return.
                    if (networkResponse == null) {
                        LogUtil.debug("VolleyError NULL");
                        showErrorMessage();
                        handleError(error);
                        return;
                    }
                    // The body is decoded with the charset named in the response headers, or UTF-8
                    // when the headers name none.
                    String responseBody = new String(networkResponse.data,
                            HttpHeaderParser.parseCharset(networkResponse.headers,
                                    "utf-8"));
                    LogUtil.debug("== " + error.getLocalizedMessage());
                    JSONObject data = new JSONObject(responseBody);
                    JSONObject messageObject = data.getJSONObject("message");
                    JSONArray msgJsonArray = messageObject.getJSONArray("msg");
                    if (msgJsonArray.get(0).toString().length() > 0) {
                        showMessage(messageObject.getJSONArray("msg").get(0).toString());
                    } else {
                        showErrorMessage();
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    // A body without the expected message shape leaves the user with no message,
                    // yet handleError below still runs.
                    e.printStackTrace();
                }
                handleError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders for the request and gets a fresh map each time;
                // contentType is captured from the enclosing method, which is why it is final.
                headers.put("key", "YOUR_API_KEY");
                headers.put("tkey", "YOUR_API_TKEY");
                headers.put("Content-Type", contentType);
                return headers;
            }
        };

        LogUtil.debug("Calling Service: " + userDetailRequest.getUrl());
        AppController.getInstance().addToRequestQueue(userDetailRequest);
    }

}
