/*
 * Base fragment that gives subclasses cached contexts, one reusable non-cancelable "Loading..."
 * dialog and a connectivity check that alerts the user when offline. Back presses are handed to
 * BackPressImpl from the viewpager_back package. The contexts and the dialog are created in
 * onCreate, so the helper methods only work between onCreate and onDestroy.
 */
package module.viewpagermultiplefragmentdemo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import module.viewpager_back.BackPressImpl;

/**
 * <p>Base Fragment for providing backstack on Child Fragment and showing progress dialogs.</p>
 */

public class RootFragment extends Fragment implements OnBackPressListener {

    protected Context context;
    protected Context viewContext;
    protected ProgressDialog pDialog;

    @Override
    public boolean onBackPressed() {
        // A fresh BackPressImpl is built for each press and its result is returned unchanged.
        return new BackPressImpl(this).onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for system services; the activity itself is kept for
        // anything that shows a window.
        context = getActivity().getApplicationContext();
        viewContext = getActivity();
        initProgressDialog();
    }

    public void initProgressDialog() {
        pDialog = new ProgressDialog(viewContext, 0);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
    }

    /**
     * The isShowing checks make repeated show or dismiss calls harmless; pDialog is still null
     * before onCreate has run.
     */
    public void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    public void dismissProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        // Counts as online only if a network is active, connected and available; in every other
        // case the alert is shown and false returned.
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable())
            return true;
        // Dialogs need an activity context; the application context has no window token
        final AlertDialog alertDialog = new AlertDialog.Builder(viewContext).create();
        alertDialog.setTitle("Alert for Connection");
        alertDialog.setMessage("No Internet Connection");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        return false;
    }

    @Override
    public void onDestroy() {
        // References are dropped so the destroyed fragment no longer points at the activity.
        context = null;
        viewContext = null;
        super.onDestroy();
        callGC();
    }

    public void callGC() {
        System.gc();
        Runtime.getRuntime().gc();
    }
}
