/*
 * Fetches a resident's bill from the server by flat id through a Volley GET request and reports
 * the outcome through the ServiceManager helpers. getInstance binds a new instance to the calling
 * activity, billPayment picks the endpoint, and callBillPaymentService shows a progress dialog,
 * queues the request on the shared AppController queue, and dismisses the dialog in whichever
 * listener fires. The callback runs only for a reply whose status is "success". Failures reach the
 * user as the server's first msg entry or a generic message, and some malformed replies end with
 * nothing shown.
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
import module.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class BillPaymentService extends ServiceManager
{
    /**
     * Holds the most recently created instance, and getInstance overwrites it on every call.
     */
    private static BillPaymentService billPaymentService;

    private BillPaymentService (Activity activity)
    {
        super(activity);
    }

    /**
     * Each call constructs a new service for the given activity and replaces the stored one, so an
     * earlier instance is never reused.
     */
    public static BillPaymentService getInstance( Activity activity)
    {
        billPaymentService =  new BillPaymentService(activity);
        return billPaymentService;
    }

    /**
     * param is the flat id, which is placed in the URL's query string rather than sent as a body.
     */
    public void billPayment(String param, final RequestCallBack requestCallBack)
    {
        String url=ServerHelper.GET_RESIDENT_BILL;
        callBillPaymentService(Request.Method.GET,url,"application/json",param,requestCallBack);
    }

    private void callBillPaymentService(int method, String baseUrl,final String contentType,String param,
                                    final RequestCallBack requestCallBack)
    {
        showProgressDialog();
        LogUtil.debug("Billpaymentservice = "+param);
        // The URL is baseUrl + "?flat_id=" + param, so a param of "42" yields GET_RESIDENT_BILL
        // followed by "?flat_id=42". param is inserted as is, without encoding.
        StringRequest strReq = new StringRequest(Request.Method.GET, baseUrl + "?flat_id=" + param,
                new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response)
            {
                dismissProgressDialog();
                printResponse(response);
                // The outer try only catches a body that is not valid JSON. In that case the error
                // is printed, and nothing is shown or called back.
                try
                {
                    JSONObject responseObject = new JSONObject(response);
                    // A missing status, message or msg key, or an empty msg array (get(0) throws),
                    // lands in the inner catch and shows the generic error.
                    try
                    {
                        if(responseObject.getString("status").equalsIgnoreCase("success"))
                        {
                             requestCallBack.onSuccess(responseObject);
                        }else
                        {
                            JSONObject jb=responseObject.getJSONObject("message");
                            // A non-success reply whose first msg entry is an empty string shows
                            // nothing and does not call back.
                            if (jb.getJSONArray("msg").get(0).toString().length() > 0)
                            {
                                String message =
                                        jb.getJSONArray("msg").get(0).toString();
                                showMessage(message);
                            }
                        }
                    }catch(JSONException e)
                    {
                        e.printStackTrace();
                        showErrorMessage();
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dismissProgressDialog();
                error.printStackTrace();
                printResponse(error.getMessage());
                try
                {
                    NetworkResponse response = error.networkResponse;
                    // Without a network response, such as after a timeout or with no connection,
                    // the generic message is shown and handleError below still runs.
                    if(response == null)
                    {
                        LogUtil.debug("VolleyError NULL");
                        showErrorMessage();
                    }else
                        {
                            // The body is decoded with the charset named in the response's
                            // Content-Type header, falling back to utf-8. An unknown charset name
                            // throws UnsupportedEncodingException, which the catch below handles.
                            String responsebody = new String (response.data,
                                    HttpHeaderParser.parseCharset(response.headers,
                                            "utf-8"));
                            LogUtil.debug("== " +
                                    error.getLocalizedMessage () );

                            JSONObject errorObject = new JSONObject (responsebody);
                            JSONObject jb=errorObject.getJSONObject("message");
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
                    // If reading the error body fails on JSON or charset, the error is only
                    // printed, so no message appears, and handleError follows.
                    e.printStackTrace();
                }
                // Runs after any message above, with or without a network response, including when
                // its body failed to parse.
                handleError(error);
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // Headers are rebuilt for each request, and Content-Type comes from the
                // contentType argument, which billPayment sets to application/json.
                Map<String, String> headers = new HashMap<String,String>();
                headers.put("key", "YOUR_API_KEY");
                headers.put("tkey", "YOUR_TKEY");
                headers.put("Content-Type",contentType);
                return headers;
            }

        };

        // Adding request to request queue
        LogUtil.debug("Calling Service: " + strReq.getUrl());
        // Queuing hands the request to the app-wide Volley queue. The listeners run later, so this
        // method returns before any result arrives.
        AppController.getInstance().addToRequestQueue(strReq);

    }

}
