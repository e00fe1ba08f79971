/*
 * Runs a multi-step add-worker flow inside this fragment's own container. onCreateView inflates
 * the layout and, on a fresh creation only, shows AddWorkerFragmentOne as the base step.
 * replaceFragment then stacks each later step on top as a back-stack entry, remembering the
 * current and previous step. Right after committing, it calls setMyKeyListener on steps two
 * through five.
 */
package com.taldadex.android.add_worker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldadex.android.R;

import module.base.BaseFragment;
import module.utils.LogUtil;

/**
 * A simple {@link Fragment} subclass.
 */
public class AddWorkerMainFragment extends BaseFragment {

    /**
     * fragment is the step last passed to replaceFragment and previousFragment is the one before
     * it; both stay null until replaceFragment is first called.
     */
    private Fragment fragment, previousFragment;
    private FragmentManager fragmentManager;
    private View view;


    public AddWorkerMainFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_add_worker_main, container, false);
        // The child manager keeps these steps and their back stack scoped to this fragment rather
        // than to the activity.
        fragmentManager = getChildFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                LogUtil.debug("AddWorkerBackStack: " + fragmentManager.getBackStackEntryCount());
            }
        });
        // The first step is added without addToBackStack, so Back pops only the later steps and
        // never empties this container. Restored steps come back with the saved state.
        if (savedInstanceState == null)
            fragmentManager.beginTransaction().add(R.id.add_worker_main_container, new AddWorkerFragmentOne()).commit();
        return view;
    }

    /**
     * fragmentManager is only set in onCreateView, so this must not be called before the view
     * exists. Using add rather than replace leaves earlier steps in the container underneath the
     * new one.
     */
    public void replaceFragment(Fragment fragment) {
        if (this.fragment != null) {
            previousFragment = this.fragment;
        }
        this.fragment = fragment;

        fragmentManager.beginTransaction().add(R.id.add_worker_main_container, this.fragment).addToBackStack("").commit();

        // Only the four listed step types get setMyKeyListener; a fragment of any other type is
        // added without it.
        if (this.fragment instanceof AddWorkerFragmentTwo) {
            ((AddWorkerFragmentTwo) (this.fragment)).setMyKeyListener();
        } else if (this.fragment instanceof AddWorkerFragmentThree) {
            ((AddWorkerFragmentThree) (this.fragment)).setMyKeyListener();
        } else if (this.fragment instanceof AddWorkerFragmentFour) {
            ((AddWorkerFragmentFour) (this.fragment)).setMyKeyListener();
        } else if (this.fragment instanceof AddWorkerFragmentFive) {
            ((AddWorkerFragmentFive) (this.fragment)).setMyKeyListener();
        }

    }

}
