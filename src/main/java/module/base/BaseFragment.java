/*
 * Base fragment with the same progress dialog and online check as the base activity, plus back
 * handling for fragments inside view pagers. onCreate must run before showProgressDialog or
 * dismissProgressDialog, since those use the dialog without a null check.
 */
package module.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import module.data.ApplicationPrefs;
import module.viewpager_back.BackPressImpl;
import module.viewpager_back.OnBackPressListener;

public class BaseFragment extends Fragment implements OnBackPressListener {
    /**
     * Evaluated when the fragment object is constructed, before onCreate sets the context fields.
     */
    protected ApplicationPrefs prefs = ApplicationPrefs.getInstance(getActivity());
    protected Context context;
    protected Context viewContext;
    protected ProgressDialog pDialog;
    @Override
    public boolean onBackPressed() {
        // Delegates to BackPressImpl for this fragment and returns its answer on whether the press
        // was handled.
        return new BackPressImpl(this).onBackPressed();
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        // The dialog is built on the activity rather than the application context, because a
        // dialog needs an activity window.
        viewContext = getActivity();
        initProgressDialog();
    }

    //initialize progress dialog
    public void initProgressDialog() {
        pDialog = new ProgressDialog(viewContext, ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
    }

    //display the progress dialog
    public void showProgressDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    //hide the progress dialog
    public void dismissProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    //to check if user is online
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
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

    //removes current fragment from the fragment stack
    public void onFragmentBackPressed() {
        // Pops the activity's fragment back stack, not this fragment's child stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        // References are cleared before super.onDestroy, then callGC requests a collection.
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
