/*
 * Loads a society's announcements from the server as a list. getInstance binds a new service to
 * the activity, getAnnouncement picks the endpoint, and callHomeService sends a Volley JSON GET
 * with the society id appended to the URL. That request uses a ten-second timeout, and a progress
 * dialog stays up until either listener fires. A "success" reply's data array is mapped with Gson
 * to AnnouncementDetail objects for the list callback, and any error shows a generic message
 * before going to handleError.
 */
package module.service;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import module.app.AppController;
import module.bin.AnnouncementDetail;
import module.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class HomePageService extends ServiceManager{


    private static HomePageService homePageService;

    /**
     * Package-private, so code in module.service can create instances without going through
     * getInstance.
     */
    HomePageService(Activity activity)
    {
        super(activity);
    }

    /**
     * Builds a new instance on every call and stores it, replacing any earlier one.
     */
    public static HomePageService getInstance( Activity activity)
    {
        homePageService =  new HomePageService(activity);
        return homePageService;
    }

    public void getAnnouncement (String societyId, final RequestCallBackList requestCallBack)
    {
        String url =  ServerHelper.GET_ANNOUNCEMENT;
        callHomeService(url, societyId,requestCallBack);
    }

    private void callHomeService(String baseUrl, String param, final RequestCallBackList
            requestCallBack)
    {
        showProgressDialog();
        // Creating volley request obj
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                baseUrl+param,
                new JSONObject(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        dismissProgressDialog();
                        printResponse(response.toString());
                        try {
                           // A status other than "success" ends here with no callback. A missing
                           // status or data key throws and is only printed.
                           if(response.getString("status").equalsIgnoreCase("success"))
                            {
                                // TypeToken keeps the ArrayList<AnnouncementDetail> generic type
                                // so Gson can build typed elements from the data array.
                                Type listType = new
                                        TypeToken<ArrayList<AnnouncementDetail>>(){}.getType();
                                Gson gson = new Gson();
                                List<AnnouncementDetail> announcementData =
                                        gson.fromJson(response.get("data").toString(),listType);

                                requestCallBack.onSuccess(announcementData);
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
                // The error body is not read here, so the generic message is shown in every error
                // case before handleError runs.
                showErrorMessage();
                handleError(error);
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String,String>();
                headers.put("key", "YOUR_API_KEY");
                headers.put("tkey", "YOUR_TKEY");
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };

        // Adding request to request queue
        LogUtil.debug("Calling "+ jsonObjReq.getUrl());
        // Each attempt times out after 10000 ms instead of Volley's default, with the default
        // retry count and backoff multiplier. The policy is set before queuing so the queued
        // request uses it.
        jsonObjReq.setRetryPolicy(
                new DefaultRetryPolicy(
                10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

}
