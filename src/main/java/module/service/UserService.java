/*
 * Sends login and FCM-token updates as JSON POST requests and turns the server's status envelope
 * into callback calls or on-screen messages. loginUser and updateFCMToken each pick an endpoint
 * and delegate to callUserService or callFCMService. Those two methods differ only in what they
 * pass to onSuccess: a Gson-built UserDetail for login, and a bare Object for the token update.
 * Both open the progress dialog before queueing on the AppController queue and close it in either
 * listener. Unlike the other services here, their error listeners neither read the error body nor
 * call handleError.
 */
package module.service;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import module.app.AppController;
import module.bin.UserDetail;
import module.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class UserService extends ServiceManager {

    private static UserService userService;

    /**
     * Creates a fresh instance on each call and overwrites the static field, so each caller gets
     * its own instance bound to its activity.
     */
    public static UserService getInstance(Activity activity) {
        userService = new UserService(activity);
        return userService;
    }

    private UserService(Activity activity) {
        super(activity);
    }

    /**
     * The map becomes the JSON request body with one string field per entry; for example, a map
     * holding a=1 is sent as {"a":"1"}.
     */
    public void loginUser(Map<String, String> params, RequestCallBack back) {
        callUserService(ServerHelper.LOGIN, "application/json", params, back);
    }

    public void updateFCMToken(Map<String, String> params, RequestCallBack back) {
        callFCMService(ServerHelper.UPDATE_USER_FCM_TOKEN, "application/json", params, back);
    }

    private void callUserService(final String uri, final String contentType, Map<String, String> params,
                                 final RequestCallBack requestCallBack) {
        showProgressDialog();

        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST,
                uri, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.debug("URI = " + uri + " Response--- " + response.toString());
                dismissProgressDialog();
                printResponse(response.toString());
                try {
                    // A missing "status" key throws JSONException and ends in the generic error
                    // message rather than a callback.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        Gson gson = new Gson();
                        // "data" is turned back into JSON text, and Gson maps it onto UserDetail
                        // fields by name; a missing "data" key throws and shows the generic error.
                        UserDetail userDetail = gson.fromJson(response.get("data").toString(),
                                UserDetail.class);
                        requestCallBack.onSuccess(userDetail);
                    } else {
                        JSONObject messageObject = response.getJSONObject("message");
                        JSONArray msgJsonArray = messageObject.getJSONArray("msg");
                        // Only the first msg entry is shown; an empty string shows nothing and
                        // leaves the caller without any callback, while an empty array throws into
                        // the catch below.
                        if (msgJsonArray.get(0).toString().length() > 0) {
                            showMessage(messageObject.getJSONArray("msg").get(0).toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorMessage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connection failures, timeouts and HTTP error statuses all end here with only the
                // generic message, whatever text the server sent.
                dismissProgressDialog();
                error.printStackTrace();
                showErrorMessage();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built anew each time Volley asks for headers; contentType comes from the
                // enclosing call.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", "YOUR_API_KEY");
                headers.put("tkey", "YOUR_API_TKEY");
                headers.put("Content-Type", contentType);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(loginRequest);
    }

    private void callFCMService(final String uri, final String contentType, Map<String, String> params,
                                 final RequestCallBack requestCallBack) {
        showProgressDialog();

        JsonObjectRequest fcmTokenRequest = new JsonObjectRequest(Request.Method.POST,
                uri, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.debug("URI = " + uri + " Response--- " + response.toString());
                dismissProgressDialog();
                printResponse(response.toString());
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        // onSuccess receives a plain Object that carries no data; it only signals
                        // that the server reported success.
                        requestCallBack.onSuccess(new Object());
                    } else {
                        JSONObject messageObject = response.getJSONObject("message");
                        JSONArray msgJsonArray = messageObject.getJSONArray("msg");
                        // Same message rules as login: an empty first entry is silent and no
                        // callback runs.
                        if (msgJsonArray.get(0).toString().length() > 0) {
                            showMessage(messageObject.getJSONArray("msg").get(0).toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorMessage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are not passed to handleError here, and the caller's callback is not
                // called on this path.
                dismissProgressDialog();
                error.printStackTrace();
                showErrorMessage();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", "YOUR_API_KEY");
                headers.put("tkey", "YOUR_API_TKEY");
                headers.put("Content-Type", contentType);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(fcmTokenRequest);
    }


}
