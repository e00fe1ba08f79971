/*
 * Builds Volley requests for endpoints chosen by the caller and routes their replies to
 * RequestCallBack listeners. The public methods only pick the HTTP method, the Content-Type header
 * and whether spaces become %20. They then hand off to one of three private builders: a string
 * request that checks "status", a string request that passes on any JSON object, and a file upload
 * through BaseUploadHttpRequest. Each builder reads error bodies shaped like
 * {"message":{field:[text,...]}} to choose a toast, then calls the inherited handleError, which
 * logs the body. All of them enqueue on the AppController queue.
 */
package module.service;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import module.app.AppController;
import module.deserializer.BaseDeserializer;
import module.http.BaseUploadHttpRequest;
import module.http.ResponseData;
import module.utils.LogUtil;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the shared Volley queue for endpoints whose URL is the caller's base plus a query string.
 * Every request shows the progress dialog first and dismisses it in both listeners. Failures are
 * reported by toast; only getStringArray also tells a RequestCallBackWithError.
 */
public class OtherService extends ServiceManager {

    private MultipartEntityBuilder mBuilder;
    /**
     * Holds the instance from the latest getInstance call. Each call replaces it with a new
     * service bound to the given Activity, with its own progress dialog.
     */
    private static OtherService otherService;

    private OtherService(Activity context) {
        super(context);
        mBuilder = MultipartEntityBuilder.create();
    }

    public static OtherService getInstance(Activity context) {
        otherService = new OtherService(context);
        return otherService;
    }


    /**
     * params is joined to uri as it stands. No '?' is added and nothing is encoded, and the
     * request goes out as a GET with a JSON content type.
     */
    public void getStringArray(String params, String uri, RequestCallBack requestCallBack) {
        callUserServiceJsonArray(Request.Method.GET, uri, "application/json", params, requestCallBack);
    }

    /**
     * Spaces in params become %20 before sending, e.g. "?q=red shoes" gives "?q=red%20shoes". No
     * other character is encoded, and the request is a POST.
     */
    public void getStringObject(String params, String uri, RequestCallBack requestCallBack) {
        callUserService(Request.Method.POST, uri, "application/form-data", params.replaceAll(" ", "%20"), requestCallBack);
    }

    /**
     * Same as the overload above, but the caller chooses the Volley method, such as
     * Request.Method.GET.
     */
    public void getStringObject(int method, String params, String uri, RequestCallBack requestCallBack) {
        callUserService(method, uri, "application/form-data", params.replaceAll(" ", "%20"), requestCallBack);
    }

    /**
     * Unlike getStringObject, spaces in params are left as they are. The header declares
     * application/multipart while params still travel in the URL.
     */
    public void getStringObjectMultiPart(String params, String uri, RequestCallBack requestCallBack) {
        callUserService(Request.Method.POST, uri, "application/multipart", params, requestCallBack);
    }

    /**
     * POSTs the files in filePaths to url plus params. The callback receives a ResponseData rather
     * than a JSONObject.
     */
    public void getStringFileObject(String params, final HashMap<String, File> filePaths, String url, RequestCallBack requestCallBack) {
        callFileUploadService(Request.Method.POST, url, "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW", params, filePaths, requestCallBack);
    }

    /**
     * onSuccess runs only when "status" equals "success", ignoring case. Any other status, a
     * non-JSON body, a missing "status" or a failed request dismisses the dialog and goes to the
     * onError of a RequestCallBackWithError. No retry policy is set, so the queue's default
     * timeout applies.
     */
    private void callUserServiceJsonArray(int method, final String uri, final String contentType, final String params, final RequestCallBack requestCallBack) {
        showProgressDialog();
        final StringRequest request = new StringRequest(method, uri + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                printResponse(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        requestCallBack.onSuccess(jsonObject);
                    } else {
                        reportError(requestCallBack);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    reportError(requestCallBack);
                }
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                error.printStackTrace();
                printResponse(error.getMessage());
                // reportError runs before any body parsing, so the caller hears of the failure
                // even when the parsing below returns early or throws.
                reportError(requestCallBack);
                try {
                    NetworkResponse response = error.networkResponse;
                    // With no network response, as on a lost connection or timeout, the generic
                    // message is shown and handleError runs before the listener returns here.
                    if (response == null) {
                        LogUtil.debug("VolleyError NULL");
                        showErrorMessage();
                        handleError(error);
                        return;
                    }
                    // Decodes the error body with the charset named in its Content-Type header, or
                    // UTF-8 when none is named.
                    String json = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    LogUtil.debug("== " + error.getLocalizedMessage());
                    JSONObject jsonObject = new JSONObject(json);
                    // The body must look like {"message":{"msg":["text",...]}}, and a non-empty
                    // first entry is toasted. Any other shape throws into the catch, which only
                    // prints a trace, so no toast appears in that case.
                    JSONObject message = jsonObject.getJSONObject("message");
                    if (message.getJSONArray("msg").get(0).toString().length() > 0) {
                        showMessage(message.getJSONArray("msg").get(0).toString());
                    } else {
                        showErrorMessage();
                    }
                } catch (JSONException | UnsupportedEncodingException exception) {
                    exception.printStackTrace();
                }

                // Reached for every failure that has a response body. handleError only decodes and
                // logs that body again.
                handleError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built anew on every send. It holds the key and tkey entries plus the content
                // type picked by the public method that started the request.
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

    // A caller that waits on the request, e.g. a page load, is told when it ends without success.
    private static void reportError(RequestCallBack requestCallBack) {
        if (requestCallBack instanceof RequestCallBackWithError) {
            ((RequestCallBackWithError) requestCallBack).onError();
        }
    }

    /**
     * Unlike callUserServiceJsonArray, onSuccess gets any reply that parses as a JSON object,
     * whatever its "status". A body that is not JSON only prints a trace, so the caller hears
     * nothing. Failures go to toasts only, never to RequestCallBackWithError.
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

                    // Error text is looked up under "msg" first, then "email", using the first
                    // entry. For example, {"message":{"email":["already used"]}} toasts "already
                    // used". Neither key, an empty first entry or a body of another shape shows
                    // the generic error instead.
                    if (message.has("msg")) {
                        if (message.getJSONArray("msg").get(0).toString().length() > 0) {
                            showMessage(message.getJSONArray("msg").get(0).toString());
                        } else {
                            showErrorMessage();
                        }

                    }else if (message.has("email")){

                        if (message.getJSONArray("email").get(0).toString().length() > 0) {
                            showMessage(message.getJSONArray("email").get(0).toString());
                        } else {
                            showErrorMessage();
                        }

                    }
                    else {
                        showErrorMessage();
                    }

                } catch (JSONException | UnsupportedEncodingException exception) {
                    exception.printStackTrace();
                    showErrorMessage();
                }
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
        // Sets a 900000 ms (15 minute) timeout with Volley's default retry count and backoff. A
        // slow server is therefore waited on far longer than Volley's 2500 ms default.
        request.setRetryPolicy(new DefaultRetryPolicy(900000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Spaces are replaced across the whole URL here, not only in params. The request carries an
     * empty string map plus filePaths, and BaseDeserializer turns the reply into ResponseData. No
     * retry policy is set.
     */
    private void callFileUploadService(final int method, final String uri, final String contentType, final String params, final HashMap<String, File> filePaths, final RequestCallBack requestCallBack) {
        showProgressDialog();
        BaseUploadHttpRequest<ResponseData> request = new BaseUploadHttpRequest<>((uri + params).replace(" ", "%20"), ResponseData.class, new HashMap<String, String>(),
                filePaths,
                new Response.Listener<ResponseData>() {
                    @Override
                    public void onResponse(ResponseData response) {
                        dismissProgressDialog();
                        LogUtil.debug("Response: " + response.toString());
                        // Only a result of "success", ignoring case, reaches the callback. Any
                        // other result shows the generic toast and the caller is not told.
                        if (response.getResult().equalsIgnoreCase("success")) {
                            requestCallBack.onSuccess(response);
                        } else {
                            showErrorMessage();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.debug("VolleyError Received");
                dismissProgressDialog();
                error.printStackTrace();
                // This builder logs the failing URI together with the message.
                printResponse(error.getMessage(), uri);
                try {
                    NetworkResponse response = error.networkResponse;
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

                    // Join the first message of every field into one text
                    Iterator<String> iter = message.keys();
                    String error_message = "";
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Each key's first entry is followed by ", ", so {"a":["x"],"b":["y"]}
                        // gives "x, y, " with a trailing separator. A key whose value is not an
                        // array throws into the catch, which shows the generic error.
                        error_message += message.getJSONArray(key).get(0).toString() + ", ";
                    }
                    // A message object with no keys leaves the text empty, so the else branch
                    // decides what is shown.
                    if (error_message.trim().length() > 0) {
                        showMessage(error_message);
                    } else {
                        if (message.has("msg")) {
                            showMessage(message.getJSONArray("msg").get(0).toString());
                        } else {
                            showErrorMessage();
                        }
                    }

                } catch (JSONException | UnsupportedEncodingException exception) {
                    exception.printStackTrace();
                    showErrorMessage();
                }
                handleError(error);
            }
        }, new BaseDeserializer<>(ResponseData.class));
        LogUtil.debug("Calling Service: " + request.getUrl());
        AppController.getInstance().addToRequestQueue(request);
    }

}
