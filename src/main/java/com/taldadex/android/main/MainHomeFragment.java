/*
 * Hosts a container and fills it with a new ComplaintFragment each time its view is created.
 */
package com.taldadex.android.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldadex.android.R;
import com.taldadex.android.complaint.ComplaintFragment;

public class MainHomeFragment extends Fragment{

    private static MainHomeFragment mainHomeFragment;

    /**
     * Makes a new fragment on every call and keeps only the latest in the static field.
     */
    public static MainHomeFragment getInstance() {
        mainHomeFragment = new MainHomeFragment();
        return mainHomeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_home, container, false);
        // Uses the activity's manager rather than a child manager, with no back stack entry, so
        // every view creation replaces the container again.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_home_container,new ComplaintFragment()).commit();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
