/*
 * Wraps the worker endpoints: worker lists by state, verification, attaching, ratings and
 * attendance. List lookups go through callWorkerServiceList, which GETs the URL with a
 * case=android parameter added and converts a successful "data" array into WorkerAllData objects
 * for a RequestCallBackList. Single actions go through callWorkerService with a caller-chosen HTTP
 * method and pass the whole parsed JSON object to a RequestCallBack, so the caller must check the
 * status itself. Every call opens the progress dialog before queueing on AppController's queue and
 * closes it in whichever listener Volley invokes.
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
import module.bin.WorkerAllData;
import module.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class WorkerService extends ServiceManager {

    private static WorkerService workerService;

    /**
     * Each call replaces the static field with a new instance tied to the given activity.
     */
    public static WorkerService getInstance(Activity activity) {
        workerService = new WorkerService(activity);
        return workerService;
    }

    private WorkerService(Activity activity) {
        super(activity);
    }

    /**
     * isGuest only switches the endpoint; params, callback and response handling are the same for
     * guest and regular lookups.
     */
    public void getCurrentWorkers(boolean isGuest, String params, RequestCallBackList back) {
        String url = isGuest ? ServerHelper.GET_GUEST_CURRENT_WORKERS
                : ServerHelper.GET_CURRENT_WORKERS;
        callWorkerServiceList(url, params, back);
    }

    public void getPendingWorkers(boolean isGuest, String params, RequestCallBackList back) {
        String url = isGuest ? ServerHelper.GET_GUEST_PENDING_WORKERS
                : ServerHelper.GET_PENDING_WORKERS;
        callWorkerServiceList(url, params, back);
    }

    public void getPreviousWorkers(boolean isGuest, String params, RequestCallBackList back) {
        String url = isGuest ? ServerHelper.GET_GUEST_PREVIOUS_WORKERS
                : ServerHelper.GET_PREVIOUS_WORKERS;
        callWorkerServiceList(url, params, back);
    }

    /**
     * Has no guest variant and always uses the search endpoint.
     */
    public void getAttachWorkers(String params, RequestCallBackList back) {
        callWorkerServiceList(ServerHelper.GET_SEARCH_WORKERS, params, back);
    }

    /**
     * methodNo is passed straight to Volley as the HTTP method, so it should be one of the
     * Request.Method constants; params is appended to the URL as is.
     */
    public void verifyWorker(boolean isGuest, int methodNo, String params, RequestCallBack back) {
        String url = (isGuest) ? ServerHelper.VERIFY_GUEST_WORKER
                : ServerHelper.VERIFY_WORKER;
        callWorkerService(methodNo, url, "application/multipart", params, back);
    }

    public void getRattingData(int methodNo, String param, RequestCallBack back) {
        // Rating calls send a form-data content type, while verify, attach and attendance send
        // multipart; in each case the type is only set as a header, and params travel in the URL.
        callWorkerService(methodNo, ServerHelper.GET_RATING, "application/form-data", param, back);
    }

    public void rateWorker(int methodNo, String param, RequestCallBack back) {
        callWorkerService(methodNo, ServerHelper.RATE_WORKER, "application/form-data", param, back);
    }

    public void attachWorker(boolean isGuest, int methodNo, String params, RequestCallBack back) {
        String url = isGuest ? ServerHelper.ATTACH_GUEST_WORKER
                : ServerHelper.ATTACH_WORKER;
        callWorkerService(methodNo, url, "application/multipart", params, back);
    }

    public void markAttendance(int methodNo, String params, RequestCallBack back) {
        callWorkerService(methodNo, ServerHelper.MARK_ATTENDANCE, "application/multipart", params, back);
    }


    private void callWorkerService(int methodNo, String baseUrl, final String contentType, String params,
                                   final RequestCallBack requestCallBack) {
        showProgressDialog();

        StringRequest stringRequest = new StringRequest(methodNo,
                baseUrl + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                printResponse(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The whole object goes to onSuccess whatever its "status" is, so a
                    // server-reported failure sent with an HTTP success code reaches the caller as
                    // a success callback to inspect.
                    requestCallBack.onSuccess(jsonObject);
                } catch (JSONException e) {
                    // Non-JSON bodies only print a trace: no callback and no message follow,
                    // although the dialog is already closed.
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
                    // With no network response, the generic message is shown and handleError runs
                    // before the early return.
                    if (networkResponse == null) {
                        LogUtil.debug("VolleyError NULL");
                        showErrorMessage();
                        handleError(error);
                        return;
                    }
                    // Decodes with the response's declared charset, or UTF-8 when the headers name
                    // none.
                    String responseBody = new String(networkResponse.data,
                            HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                    LogUtil.debug("== " + error.getLocalizedMessage());
                    JSONObject data = new JSONObject(responseBody);
                    JSONObject messageObject = data.getJSONObject("message");
                    JSONArray msgJsonArray = messageObject.getJSONArray("msg");
                    // Shows the server's first message, or the generic one when that message is
                    // empty; an empty msg array throws and skips both, leaving only handleError.
                    if (msgJsonArray.get(0).toString().length() > 0) {
                        showMessage(messageObject.getJSONArray("msg").get(0).toString());
                    } else {
                        showErrorMessage();
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Runs after the server message is shown and also after a parse failure, when a
                // response body exists.
                handleError(error);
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
        LogUtil.debug("Calling Service: " + stringRequest.getUrl());
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void callWorkerServiceList(final String uri, final String param,
                                       final RequestCallBackList requestCallBackList) {
        showProgressDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                uri + param + "&case=android", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                // Logs against the URL without the case=android suffix, so the logged URL differs
                // from the one actually requested.
                printResponse(response,(uri + param));
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other status ends silently: the dialog is already closed, but neither a
                    // message nor a callback follows.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        // The anonymous TypeToken subclass keeps ArrayList<WorkerAllData>
                        // available at runtime, which Gson needs to build typed elements despite
                        // generic erasure.
                        Type type = new TypeToken<ArrayList<WorkerAllData>>() {}.getType();
                        Gson gson = new Gson();
                        // "data" must be a JSON array; an empty array yields an empty list, which
                        // is still passed to onSuccess.
                        List<WorkerAllData> dataArrayList = gson.fromJson(jsonObject.get("data").toString(), type);
                        requestCallBackList.onSuccess(dataArrayList);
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
                // Unlike callWorkerService, the error body is not read and handleError is not
                // called; every failure shows just the generic message.
                showErrorMessage();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", "YOUR_API_KEY");
                headers.put("tkey", "YOUR_API_TKEY");
                // Content-Type is fixed to JSON here because list calls take no contentType
                // argument.
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        LogUtil.debug("Calling Service: " + stringRequest.getUrl());
        AppController.getInstance().addToRequestQueue(stringRequest);
    }


}
