/*
 * Shows the client's previous workers in a vertical list and opens a detail screen for the tapped
 * worker. Each time the fragment becomes visible it fetches the list through WorkerService and
 * installs a back-key handler on its root view; onResume installs that handler again. The fetched
 * list is kept in previousWorkerList and given to the adapter, and click positions from the
 * adapter index back into that same list. A tap builds a ParcelWorkerData from the first
 * worker_data and history entries and shows a detail fragment in the child container under a named
 * back-stack entry. A district lookup may later push a fuller address into that fragment, and the
 * back handler pops the named entry before it falls back to the exit dialog.
 */
package com.taldadex.android.manage_workers;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.taldadex.android.R;

import java.util.ArrayList;
import java.util.List;

import module.adapter.WorkerRecyclerAdapter;
import module.base.BaseFragment;
import module.bin.Address;
import module.bin.ParcelWorkerData;
import module.bin.WorkerAllData;
import module.blu.ParamUtils;
import module.data.ApplicationPrefs;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.service.RequestCallBackList;
import module.service.WorkerService;
import module.utils.LogUtil;
import module.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class PreviousWorkerFragment extends BaseFragment implements WorkerRecyclerAdapter.MyOnClickListener {

    private static final String TAG = "PreviousWorkerFragment";
    private View view;
    private Button btnAdd;
    private TextView emptyView;
    /**
     * Set from the stored account type on every fetch attempt, even when offline; the back handler
     * reads it to decide whether to pass the back press on.
     */
    private boolean isGuest;
    private RecyclerView previousWorkerRecycler;
    private WorkerRecyclerAdapter previousWorkerAdapter;
    /**
     * Starts empty and is replaced by the list from each successful fetch; onMyClick reads entries
     * by adapter position, so it has to stay the list the adapter shows.
     */
    private List<WorkerAllData> previousWorkerList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Holds the newest detail fragment; the district lookup writes the full address to whatever
     * this field holds when the reply arrives.
     */
    private PreviousWorkerDetailFragment fragment;

    public PreviousWorkerFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_previous_worker, container, false);
        initViews();
        return view;
    }

    private void initViews() {
        previousWorkerRecycler = (RecyclerView) view.findViewById(R.id.previous_worker_recycler);
        btnAdd = (Button) view.findViewById(R.id.previous_worker_btn_add);
        emptyView = (TextView) view.findViewById(R.id.previous_worker_tv_empty);
        // The add button is hidden unconditionally on this screen.
        btnAdd.setVisibility(View.GONE);
    }


    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Only the switch to visible does work, and it refetches the list every time; becoming
        // hidden neither clears the list nor removes the key listener.
        if (visible) {

            processGetPreviousWorkerList();
            setMyKeyListener();
        }
    }

    private void processGetPreviousWorkerList() {

        // The account type is compared to "Guest" ignoring case; it is read before the online
        // check so that isGuest is current even when no request is sent.
        isGuest = ApplicationPrefs
                .getInstance(getContext())
                .getAccountType()
                .equalsIgnoreCase("Guest");
        // When isOnline() reports false no request is sent, and the list already shown stays as it
        // was.
        if (!isOnline()) {
            return;
        }


        WorkerService.getInstance(getActivity())
                .getPreviousWorkers(isGuest, getParams(),
                        new RequestCallBackList() {
                            @Override
                            public void onSuccess(List list) {
                                // Every successful response gets a new adapter and layout manager
                                // instead of an update to the old adapter.
                                previousWorkerList = list;

                                previousWorkerAdapter = new WorkerRecyclerAdapter(getActivity(),
                                        previousWorkerList, emptyView, false);
                                previousWorkerAdapter.setMyOnClickListener(PreviousWorkerFragment.this);
                                layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                previousWorkerRecycler.setLayoutManager(layoutManager);
                                previousWorkerRecycler.setAdapter(previousWorkerAdapter);
                            }
                        });

    }


    /**
     * Builds a query fragment of the form "&<client_id key>=<client id>", with a leading ampersand
     * and no question mark, and logs it.
     */
    private String getParams() {
        StringBuilder params = new StringBuilder();
        params.append("&").append(ParamUtils.client_id).append("=").append(prefs.getClientId());
        LogUtil.debug("Params Key: " + params);
        return params.toString();
    }

    @Override
    public void onMyClick(View view, int position) {
        // Only taps on the item's main layout open the detail; clicks reported from other views of
        // the row are ignored.
        if (view.getId() == R.id.item_worker_layout_main) {
            WorkerAllData workerAllData = previousWorkerList.get(position);
            // Only the first worker_data entry is used, and it must exist with a non-null
            // native_address.
            final Address nativeAddress = workerAllData.worker_data.get(0).native_address;

            StringBuilder addressLine = new StringBuilder();

            // The district is stored as an id. When it is non-blank its name is fetched
            // asynchronously, while the code after this block runs at once and builds addressLine
            // without any district.
            if (nativeAddress.district != null && nativeAddress.district.trim().length() > 0) {
                OtherService.getInstance(getActivity()).getStringObject(Request.Method.GET, nativeAddress.district,
                        ServerHelper.GET_DISTRICT,
                        new RequestCallBack() {
                            @Override
                            public void onSuccess(Object result) {
                                if (result != null) {
                                    try {
                                        // Expects a reply shaped like {"data": {"name": ...}}. A
                                        // missing key throws JSONException, which is printed and
                                        // leaves the detail address unchanged.
                                        String districtName = ((JSONObject) result).getJSONObject("data").getString("name");
                                        Log.d(TAG, "District name from Id -> " + districtName);
                                        StringBuilder addressFull = new StringBuilder();
                                        if (nativeAddress.address1 != null && nativeAddress.address1.length() > 0) {
                                            addressFull.append(nativeAddress.address1);
                                            addressFull.append(", ");
                                        }

                                        if (nativeAddress.address2 != null && nativeAddress.address2.length() > 0) {
                                            addressFull.append(nativeAddress.address2);
                                            addressFull.append(", ");

                                        }

                                        // Unlike addressLine, this full address always contains
                                        // the district name and the state; the state is appended
                                        // without the emptiness check used for the other parts.
                                        addressFull.append(districtName);
                                        addressFull.append(", ");

                                        // This check only logs the state; it does not decide
                                        // whether the state is appended.
                                        if (nativeAddress.state != null && nativeAddress.state.trim().length() > 0) {
                                            Log.d(TAG, "State -> " + nativeAddress.state);
                                        }

                                        addressFull.append(nativeAddress.state);
                                        addressFull.append(", ");

                                        if (nativeAddress.pin != null && nativeAddress.pin.trim().length() > 0) {
                                            addressFull.append(nativeAddress.pin);
                                        }


                                        // By the time the reply arrives, fragment holds the detail
                                        // fragment created later in this method, or a newer one
                                        // from a later tap. A detail screen that is gone or not
                                        // visible gets no update.
                                        if (fragment != null && fragment.isVisible()) {

                                            fragment.setTvAddress(addressFull.toString());
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                            }
                        });
            }


            // Each non-empty part is followed by ", ". With address1 "A", an empty address2, state
            // "S" and pin "P" the line is "A, S, P"; with an empty pin it ends in "S, ".
            if (nativeAddress.address1 != null && nativeAddress.address1.length() > 0) {
                addressLine.append(nativeAddress.address1);
                addressLine.append(", ");
            }

            if (nativeAddress.address2 != null && nativeAddress.address2.length() > 0) {
                addressLine.append(nativeAddress.address2);
                addressLine.append(", ");

            }

            if (nativeAddress.state != null && nativeAddress.state.trim().length() > 0) {
                addressLine.append(nativeAddress.state);
                addressLine.append(", ");
            }

            if (nativeAddress.pin != null && nativeAddress.pin.trim().length() > 0) {
                addressLine.append(nativeAddress.pin);
            }


            int approveStatus;
            // Approval code: "Y" gives 2, "N" gives 1. No verification entry, or any other value,
            // gives 0.
            approveStatus = workerAllData.verification.size() != 0 &&
                    workerAllData.verification.get(0).approve_status.equalsIgnoreCase("Y") ? 2 :
                    workerAllData.verification.size() != 0 &&
                            workerAllData.verification.get(0).approve_status.equalsIgnoreCase("N") ? 1 : 0;

            // Also requires at least one history entry. The photo URL is the worker photo folder
            // prefix joined with the ff1 image name.
            ParcelWorkerData parcelableWorkerData = new ParcelWorkerData(workerAllData.worker_data.get(0)._id.$id,//worker id
                    workerAllData._id.$id,
                    workerAllData.worker_data.get(0).name,
                    workerAllData.worker_data.get(0).dewi_id,
                    workerAllData.worker_data.get(0).mobile,
                    workerAllData.worker_data.get(0).dob,
                    workerAllData.worker_data.get(0).employment_type,
                    addressLine.toString(),
                    workerAllData.worker_data.get(0).skill,
                    approveStatus,
                    ServerHelper.PHOTO_FOLDER_URI_WORKER +
                            workerAllData.worker_data.get(0).images.ff1,
                    workerAllData.worker_data.get(0).rate,
                    workerAllData.history.get(0).from_date,
                    workerAllData.current_status,
                    workerAllData.history.get(0).salary);

            Bundle bundle = new Bundle();
            // The detail fragment receives all of its data through this single Parcelable, stored
            // under the key "parcelWorkerData".
            bundle.putParcelable("parcelWorkerData", parcelableWorkerData);

            fragment = new PreviousWorkerDetailFragment();
            fragment.setArguments(bundle);

            // Logs the child back-stack size whenever it changes; a further listener is added on
            // each tap.
            getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    LogUtil.debug("PreviousWorker ChildFragmentManager: " + getChildFragmentManager().getBackStackEntryCount());
                }
            });
            // replace shows the detail in the list's container. The back-stack name matches the
            // one the back handler pops inclusively, so one back press removes every top entry
            // with that name and the list shows again.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.previous_worker_container, fragment)
                    .addToBackStack("PreviousWorkerDetailFragment")
                    .commit();
        }

    }


    @Override
    public void onMyLongClick(View view, int position) {

    }


    @Override
    public void onResume() {
        super.onResume();

        // The key handler is also installed here, so it is in place after a resume and not only
        // after a visibility change.
        setMyKeyListener();

    }

    public void setMyKeyListener() {

        // Before the root view exists nothing is installed; a later onResume or visibility change
        // installs the handler.
        if (getView() == null) {
            return;
        }
        // The root view has to be focusable and focused, or its OnKeyListener receives no key
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key release is handled, so each back press acts once; the press itself
                // is returned unhandled and passes on.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }


                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                    DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);

                    // Order of a back press: an open start drawer closes first, then an open
                    // detail screen is popped, and only when there is neither does it reach the
                    // exit dialog.
                    if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {

                        drawer.closeDrawer(GravityCompat.START);

                    } else {
                        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                            getChildFragmentManager().popBackStack("PreviousWorkerDetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        } else {
                            // For guests the handler returns false, so the back press goes on to
                            // the host instead of opening the exit dialog.
                            if (isGuest) {
                                return false;
                            }

                            if (getChildFragmentManager().
                                    getBackStackEntryCount() != 0) {
                                return false;
                            }

                            UIUtils.showExitDialog(getActivity());


                        }


                    }

                    // Every back release not passed on above is consumed here.
                    return true;
                }

                return false;

            }
        });


    }

}
