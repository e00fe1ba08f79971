/*
 * Base for the service classes. It keeps the Activity a service was built with and one progress
 * dialog, and offers toasts, logging of replies and error bodies, and header maps. Subclasses call
 * showProgressDialog before enqueuing and dismissProgressDialog from their listeners, so all
 * requests made through one instance share one dialog. When no Activity was given, the dialog and
 * toast helpers do nothing.
 */
package module.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.taldadex.android.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import module.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceManager {
    protected Activity context;
    /**
     * Null when the service was built without an Activity. It is shared by every request of this
     * instance, so the first request to finish hides it while others may still be running.
     */
    public ProgressDialog pDialog;

    public ServiceManager(Activity context) {
        this.context = context;
        initProgressDialog();
    }

    // A service made for a fragment not yet attached has no Activity, and then shows no toast.
    public void showMessage(String message) {
        if (!checkContentLive())
            return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showErrorMessage() {
        if (!checkContentLive())
            return;
        Toast.makeText(context, context.getString(R.string.error_message), Toast.LENGTH_SHORT).show();
    }

    private void initProgressDialog() {
        if (!checkContentLive())
            return;
        pDialog = new ProgressDialog(context, 0);
        pDialog.setMessage("Loading...");
        // Not cancelable, so Back does not close it. It stays until a listener dismisses it.
        pDialog.setCancelable(false);
    }

    public void showProgressDialog() {
        if (pDialog == null) return;
        // Skipping a dialog that is already showing lets overlapping requests call this without
        // stacking shows.
        if (!pDialog.isShowing())
            pDialog.show();
    }


    /**
     * Only tests for null, so an Activity that has finished still passes.
     */
    private boolean checkContentLive() {
        return context != null;
    }

    /**
     * Checks isShowing, so a listener that fires after the dialog is already hidden does nothing.
     */
    public void dismissProgressDialog() {
        if (pDialog == null) return;
        if (pDialog.isShowing() && checkContentLive())
            pDialog.dismiss();
    }

    /**
     * Only logs. It decodes the body with the charset from the response headers, falling back to
     * UTF-8, and logs it both raw and as JSON. A body that is not JSON also dismisses the dialog.
     * Nothing is shown to the user.
     */
    public void handleError(VolleyError error) {
        String json;
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            LogUtil.debug("VolleyError NULL");
            return;
        }
        try {
            json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            LogUtil.debug("VolleyError " + json);
            JSONObject jsonObject = new JSONObject(json);
            LogUtil.debug("VolleyError JSON " + jsonObject.toString());
        } catch (UnsupportedEncodingException | JSONException e) {
            dismissProgressDialog();
            e.printStackTrace();
            LogUtil.debug("VolleyError ERROR");
        }
    }

    public void printResponse(String response) {
        LogUtil.debug("Service Response--- " + response);
    }

    public void printResponse(String response, String uri) {
        LogUtil.debug("Service Response--- " + uri + ":" + response);
    }

    /**
     * Builds a new map on each call, so a caller can add entries without affecting other requests.
     * The content type is JSON.
     */
    public HashMap<String, String> getHeaderParams() {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("key", "YOUR_API_KEY");
        headerMap.put("tkey", "YOUR_TKEY");
        headerMap.put("Content-Type", "application/json");
        return headerMap;
    }

    /**
     * Same as getHeaderParams, but the content type is application/multipart.
     */
    public HashMap<String, String> getHeaderParamsMultipart() {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("key", "YOUR_API_KEY");
        headerMap.put("tkey", "YOUR_TKEY");
        headerMap.put("Content-Type", "application/multipart");
        return headerMap;
    }
}
