/*
 * Base activity that gives subclasses a progress dialog, an online check that warns the user, and
 * a flag in ApplicationPrefs telling whether the activity is in the foreground. onCreate stores
 * the application context and builds the dialog; onResume and onPause flip the visibility flag;
 * permission results received by the activity are passed down to its fragments.
 */
package module.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import module.data.ApplicationPrefs;

public class BaseActivity extends AppCompatActivity {
    public Context context;
    /**
     * Built from this during field initialization, before onCreate runs; the lifecycle methods
     * below use the ApplicationPrefs.getInstance object instead.
     */
    public ApplicationPrefs prefs = new ApplicationPrefs(this);
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        initProgressDialog();
    }

    @Override
    protected void onResume() {
        // Set on resume and cleared on pause, so the flag reads true between this activity's
        // onResume and onPause.
        ApplicationPrefs.getInstance(this).setActivityVisible(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        ApplicationPrefs.getInstance(this).setActivityVisible(false);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handOnPermissionsResult(getSupportFragmentManager(), requestCode, permissions, grantResults);
    }

    // PermissionUtility asks through the activity, so its answer is handed on to the fragments at
    // every depth (a worker's detail and the pending bills wait for it to download a document).
    public static void handOnPermissionsResult(FragmentManager manager, int requestCode, String[] permissions, int[] grantResults) {
        // Depth first: each fragment gets the result, then the fragments nested in it, so a
        // fragment inside a pager inside another fragment is reached too.
        for (Fragment fragment : manager.getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            handOnPermissionsResult(fragment.getChildFragmentManager(), requestCode, permissions, grantResults);
        }
    }

    //to check if user is online
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // All three must hold: network info present, connected and available; otherwise the user
        // sees the dialog and the caller gets false, so callers can simply return early.
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this).create();
        alertDialog.setTitle("No Internet Connection");
        alertDialog.setMessage("Please check your Internet connection and try again");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

        return false;
    }

    //initialize progress dialog
    public void initProgressDialog() {
        // Not cancelable, so the back key or an outside tap cannot close it; only
        // dismissProgressDialog does.
        pDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
    }

    //display the progress dialog
    public void showProgressDialog() {
        // The guards make repeated show or dismiss calls harmless, and the null check covers calls
        // made before onCreate.
        if (pDialog != null && !pDialog.isShowing()) {
            pDialog.show();
        }
    }

    //hide the progress dialog
    public void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
