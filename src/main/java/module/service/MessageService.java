/*
 * Fetches the message inbox and sends messages through Volley StringRequests on the shared
 * AppController queue. getInboxList goes through callUserServiceList, which GETs baseUrl + title
 * and converts a "success" reply's data array into WorkerAllData objects for the list callback.
 * sendMessage goes through callUserService with the caller's HTTP method and with param appended
 * to the URL. A "success" status there reaches the callback, while other statuses and errors
 * surface as the server's first msg entry or a generic message. Each helper shows a progress
 * dialog before queuing and dismisses it when a listener runs.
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

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class MessageService extends ServiceManager
{
    /**
     * Holds the last instance built by getInstance, and each call replaces it.
     */
    private static MessageService messageService;

    /**
     * Constructs a new service for the given activity on every call and never reuses the stored
     * one.
     */
    public static MessageService getInstance( Activity activity) {
        messageService =  new MessageService(activity);
        return messageService;
    }

    private MessageService( Activity activity) {
        super(activity);
    }

    /**
     * title is appended to the URL with no separator or encoding, and the resulting list holds
     * WorkerAllData objects.
     */
    public void getInboxList(String title, final RequestCallBackList requestCallBackList) {
        String url = ServerHelper.GET_MESSAGE_INBOX_LIST;
        callUserServiceList(url, title, requestCallBackList);
    }

    /**
     * The caller chooses the HTTP method, and param goes into the URL. The Content-Type header is
     * set to application/form-data.
     */
    public void sendMessage (int method , String param, final RequestCallBack requestCallBack) {
        String url =  ServerHelper.SEND_MESSAGE;
        callUserService(method, url ,"application/form-data", param, requestCallBack);
    }


    private void callUserService(int method, String baseUrl,final String contentType, String param,
                                 final RequestCallBack requestCallBack) {
        showProgressDialog();

        // The URL is baseUrl + param, and with no getBody override nothing travels in the body.
        StringRequest strReq = new StringRequest(method, baseUrl+param, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                printResponse(response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    {
                        // Only a case-insensitive "success" status calls back. Any other status
                        // tries to show the server's first msg entry.
                        if(responseObject.getString("status").equalsIgnoreCase("success"))
                        {
                            requestCallBack.onSuccess(responseObject);
                        }
                        else
                        {
                            JSONObject jb=responseObject.getJSONObject("message");
                            // A missing key or an empty msg array throws here and is only printed
                            // by the catch below. An empty first entry shows nothing, so such
                            // replies leave the user without a message or callback.
                            if (jb.getJSONArray("msg").get(0).toString().length() > 0)
                            {
                                String message =
                                        jb.getJSONArray("msg").get(0).toString();
                                showMessage(message);
                            }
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
                printResponse(error.getMessage());
                try {
                    NetworkResponse response = error.networkResponse;
                    // With no network response the generic message is shown, and handleError below
                    // still runs.
                    if(response == null)
                    {
                        LogUtil.debug("VolleyError NULL");
                        showErrorMessage();
                    }else
                    {
                        // The body is decoded with the charset from the response headers,
                        // defaulting to utf-8. An unknown charset is caught below with the JSON
                        // errors.
                        String responseBody = new String (response.data,
                                HttpHeaderParser.parseCharset(response.headers,
                                        "utf-8"));
                        LogUtil.debug("== " +
                                error.getLocalizedMessage () );

                        JSONObject errorObject = new JSONObject (responseBody);
                        JSONObject jb=errorObject.getJSONObject("message");
                        // A missing key or empty msg array throws to the catch, which shows
                        // nothing. Only an empty first entry falls to the generic message.
                        if (jb.getJSONArray("msg").get(0).toString().length() > 0) {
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
                // Reached with or without a network response, even if its body did not parse.
                handleError(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String,String>();
                headers.put("key", "YOUR_API_KEY");
                headers.put("tkey", "YOUR_TKEY");
                headers.put("Content-Type",contentType);
                return headers;
            }

        };

        // Adding request to request queue
        LogUtil.debug("Calling Service: " + strReq.getUrl());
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
                        // A non-success status skips the callback and shows nothing. A missing
                        // status or data key throws and is only printed.
                        if(responseObject.getString("status").equalsIgnoreCase("success"))
                        {
                            // TypeToken keeps the ArrayList<WorkerAllData> generic type so Gson
                            // builds typed elements from the data array's text.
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
                // Errors in this helper show only the generic message, because the error body is
                // not read and handleError is not called, unlike in callUserService.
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
        // The request is queued on the shared queue, and this method returns before either
        // listener runs.
        AppController.getInstance().addToRequestQueue(strReq);
    }

}
