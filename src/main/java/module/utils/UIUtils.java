/*
 * Static helpers for fragment navigation and an exit prompt: pushFragment replaces whatever
 * fragment occupies the container and can record the change on the back stack, and popFragment
 * undoes the most recent recorded change.
 */
package module.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class UIUtils {

    public static void pushFragment(@NonNull FragmentManager fragmentManager, int containerID, Fragment fragment, boolean addToBackStack, boolean animate, String tagToAddToBackStack, AnimType animType) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (animate && animType != null) {
            switch (animType) {
                case DEFAULT:
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    break;
            }
        }
        // Only transactions added here can later be undone by popFragment; the tag names the
        // back-stack entry.
        if (addToBackStack) {
            transaction.addToBackStack(tagToAddToBackStack);
        }
        // commitAllowingStateLoss avoids an exception when called after the activity has saved its
        // state, at the cost of the change possibly being lost when that state is restored.
        transaction.replace(containerID ,fragment).commitAllowingStateLoss();
    }

    /**
     * Returns false when the back stack is empty so the caller can handle back itself; the pop
     * itself runs asynchronously after this returns.
     */
    public static boolean popFragment(@NonNull FragmentManager fragmentManager){
        if (fragmentManager.getBackStackEntryCount()>0){
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Confirmation dialog: Exit finishes the given activity, Cancel only closes the dialog.
     */
    public static void showExitDialog(final Activity activity){
        AlertDialog.Builder builder=new AlertDialog.Builder(activity);

        builder.setMessage("Exit Dewi?");

        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.finish();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    public enum AnimType{
        DEFAULT,
        REVERSE
    }
}
