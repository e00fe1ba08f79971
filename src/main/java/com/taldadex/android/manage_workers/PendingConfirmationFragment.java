/*
 * Shows the client's workers who are awaiting confirmation, and opens a detail view for a worker
 * when one is tapped. Once the view exists, the account type is read and the list is fetched
 * through WorkerService. The callback installs an adapter over the returned list, and this
 * fragment receives its row clicks. A click packs the worker into a ParcelWorkerData and pushes a
 * PendingConfirmationDetailFragment onto the child back stack. If the worker has a district id, a
 * second request looks up the district name and then rewrites the detail's address. The Back key
 * closes the drawer first, then the detail, then offers the exit dialog.
 */
package com.taldadex.android.manage_workers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class PendingConfirmationFragment extends BaseFragment implements WorkerRecyclerAdapter.MyOnClickListener {
    private static final String TAG = "PendingConfirmationFragment";
    private View view;
    private RecyclerView pendingConfirmationRecycler;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced by the list from the fetch callback, and the adapter is given this same list, so
     * click positions index straight into it.
     */
    private List<WorkerAllData> pendingWorkerList = new ArrayList<>();
    private WorkerRecyclerAdapter pendingWorkerAdapter;
    private Button btnAdd;
    private TextView emptyView;
    /**
     * Set in onViewCreated before the fetch because it picks the guest variant of the request, and
     * it decides whether Back on an empty stack shows the exit dialog.
     */
    private boolean isGuest;
    /**
     * The detail opened most recently; the district lookup callback reads this field when its
     * response arrives, not when the request is made.
     */
    private PendingConfirmationDetailFragment fragment;

    public PendingConfirmationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pending_confirmation, container, false);
        initViews();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.debug("onViewCreated: ");
        // Must run before processGetPendingWorkerList, which passes isGuest to the service.
        isGuest = ApplicationPrefs.getInstance(getContext()).getAccountType().equalsIgnoreCase("Guest");
        processGetPendingWorkerList();
    }

    /**
     * Reinstalls the Back listener when this page becomes visible again; setMyKeyListener does
     * nothing while getView() is still null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.debug("setUserVisibleHint: " + isVisibleToUser);
        if (isVisibleToUser) {
            setMyKeyListener();
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMyKeyListener();
    }

    private void initViews() {
        pendingConfirmationRecycler = (RecyclerView) view.findViewById(R.id.pending_confirmation_recycler);
        btnAdd = (Button) view.findViewById(R.id.pending_confirmation_btn_add);
        emptyView = (TextView) view.findViewById(R.id.pending_worker_tv_empty);
        btnAdd.setVisibility(View.GONE);
    }

    /**
     * Service call for GetWorkerList
     */
    private void processGetPendingWorkerList() {
        // When offline, nothing is fetched and no adapter is attached, so the list stays empty.
        if (!isOnline())
            return;
        WorkerService.getInstance(getActivity()).getPendingWorkers(isGuest, getParams(), new RequestCallBackList() {

            @Override
            public void onSuccess(List result) {

                // The raw List is taken as WorkerAllData items without any check.
                pendingWorkerList = result;

                // A new adapter is built on every successful fetch, and emptyView is handed to it
                // for the empty-list case.
                pendingWorkerAdapter = new WorkerRecyclerAdapter(getActivity(),
                        pendingWorkerList, emptyView, false);

                pendingWorkerAdapter.setMyOnClickListener(PendingConfirmationFragment.this);

                layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                pendingConfirmationRecycler.setLayoutManager(layoutManager);
                pendingConfirmationRecycler.setAdapter(pendingWorkerAdapter);
            }
        });
    }

    /**
     * setup Params for API
     */
    private String getParams() {
        // Yields "&", then the client_id key, "=" and the client id; with key K and id 42 the
        // result is "&K=42".
        StringBuilder params = new StringBuilder();
        params.append("&");
        params.append(ParamUtils.client_id);
        params.append("=");
        params.append(prefs.getClientId());
        LogUtil.debug("Params Key: " + params);
        return params.toString();
    }

    @Override
    public void onMyClick(View clickedView, int position) {
        switch (clickedView.getId()) {
            case R.id.item_worker_layout_main: {

                // Relies on the worker having at least one worker_data entry; every field below
                // reads index 0.
                final WorkerAllData workerallData = pendingWorkerList.get(position);

                // Take address of current worker
                Address address = workerallData.worker_data.get(0).native_address;

                StringBuilder nativeAddressBuilder = new StringBuilder();

                // get districtName if has district id.
                if (address.district != null && address.district.trim().length() > 0) {
                    // Runs asynchronously, so the detail first shows the address without the
                    // district, and this response may replace it later.
                    OtherService.getInstance(getActivity()).getStringObject(Request.Method.GET, address.district, ServerHelper.GET_DISTRICT, new RequestCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            if (result != null) {
                                try {
                                    JSONObject jsonObject = (JSONObject) result;
                                    // Reads the name from the "data" object of the response; if
                                    // either key is missing, the JSONException is caught below.
                                    String districtName = jsonObject.getJSONObject("data").getString("name");
                                    Log.d(TAG, "District name from Id -> " + districtName);

                                    // Joins address1, address2, district name, state and pin with
                                    // ", "; for example "12 Road", "North", "S", "600" gives "12
                                    // Road, North, S, 600".
                                    StringBuilder districtBuilder = new StringBuilder();

                                    // for addressLine1
                                    if (address.address1 != null && address.address1.length() > 0) {
                                        districtBuilder.append(address.address1);
                                        districtBuilder.append(", ");
                                    }

                                    // for addressLine2
                                    if (address.address2 != null && address.address2.length() > 0) {
                                        districtBuilder.append(address.address2);
                                        districtBuilder.append(", ");
                                    }

                                    // for address.district name
                                    districtBuilder.append(districtName);
                                    districtBuilder.append(", ");

                                    // for address.state
                                    if (address.state != null && address.state.trim().length() > 0) {
                                        Log.d(TAG, "State -> " + address.state);
                                    }
                                    districtBuilder.append(address.state);
                                    districtBuilder.append(", ");

                                    // for address.pin
                                    if (address.pin != null && address.pin.trim().length() > 0)
                                        districtBuilder.append(address.pin);

                                    // show the address with district name in the detail view, if it is visible
                                    if (fragment != null && fragment.isVisible()) {
                                        // If the detail is no longer visible when the response
                                        // arrives, the district-based address is dropped.
                                        fragment.setTvAddress(districtBuilder.toString());
                                    }
                                } catch (JSONException e) {
                                    // When parsing fails, the detail keeps the address built
                                    // without the district.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                {
                    // for addressLine1
                    if (address.address1 != null && address.address1.length() > 0) {
                        // The synchronous address skips empty parts, and its text goes into
                        // ParcelWorkerData as addressLine.
                        nativeAddressBuilder.append(address.address1);
                        nativeAddressBuilder.append(", ");
                    }

                    // for addressLine2
                    if (address.address2 != null && address.address2.length() > 0) {
                        nativeAddressBuilder.append(address.address2);
                        nativeAddressBuilder.append(", ");
                    }

                    // for address.state
                    if (address.state != null && address.state.trim().length() > 0) {
                        nativeAddressBuilder.append(address.state);
                        nativeAddressBuilder.append(", ");
                    }

                    // for address.pin
                    if (address.pin != null && address.pin.trim().length() > 0)
                        nativeAddressBuilder.append(address.pin);
                }

                // Mapping used by the detail view: 2 when the first verification's approve_status
                // is "Y", 1 when it is "N", 0 otherwise, including when there are no verification
                // entries. Case is ignored.
                int verified;

                if (workerallData.verification.size() != 0 && workerallData.verification.get(0).approve_status.equalsIgnoreCase("Y"))
                    verified = 2;
                else if (workerallData.verification.size() != 0 && workerallData.verification.get(0).approve_status.equalsIgnoreCase("N"))
                    verified = 1;
                else
                    verified = 0;

                prefs.getClientId();
                String _id = workerallData.worker_data.get(0)._id.$id;
                String assignId = workerallData._id.$id;
                String name = workerallData.worker_data.get(0).name;
                String dewi_id = workerallData.worker_data.get(0).dewi_id;
                String mobile = workerallData.worker_data.get(0).mobile;
                String dob = workerallData.worker_data.get(0).dob;
                String employment_type = workerallData.worker_data.get(0).employment_type;
                String addressLine = nativeAddressBuilder.toString();
                String[] skill = workerallData.worker_data.get(0).skill;
                // Builds the photo URL from the pending-worker folder when the worker has no
                // dewi_id, otherwise from the worker folder, followed by the image file name ff1.
                String ff1 = ((workerallData.worker_data.get(0).dewi_id == null) ? ServerHelper.PHOTO_FOLDER_URI_PENDING_WORKER : ServerHelper.PHOTO_FOLDER_URI_WORKER) + workerallData.worker_data.get(0).images.ff1;
                String rate = workerallData.worker_data.get(0).rate;
                // With no history entries, from_date and salary both fall back to "".
                String from_date = workerallData.history.isEmpty() ? "" : workerallData.history.get(0).from_date;
                String current_status = workerallData.current_status;
                String salary = workerallData.history.isEmpty() ? "" : workerallData.history.get(0).salary;

                // Arguments are matched by position, so this order must follow the
                // ParcelWorkerData constructor. addressLine is the address without the district.
                ParcelWorkerData parcelWorkerData = new ParcelWorkerData(_id, assignId, name, dewi_id, mobile, dob, employment_type, addressLine, skill, verified, ff1, rate, from_date, current_status, salary);
                Bundle bundle = new Bundle();
                bundle.putParcelable("parcelWorkerData", parcelWorkerData);

                // A new detail is created on each click and stored in the field; the district
                // request sent above reads it only once its response comes back.
                fragment = new PendingConfirmationDetailFragment();
                fragment.setArguments(bundle);

                // Each click registers one more listener, and each of them only logs the child
                // back stack size.
                getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        LogUtil.debug("PendingWorker ChildFragmentManager: " + getChildFragmentManager().getBackStackEntryCount());
                    }
                });

                // The back stack name must match the one popped by the Back handler in
                // setMyKeyListener.
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.pending_worker_container, fragment)
                        .addToBackStack("PendingConfirmationDetailFragment")
                        .commit();
            }
            break;
        }
    }

    @Override
    public void onMyLongClick(View clickedView, int position) {

    }

    /*
* back pressed listener
* */
    public void setMyKeyListener() {
        // The view must be focusable in touch mode and hold focus, or it receives no key events.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-up is handled; key-down and other keys return false so they
                    // propagate.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
                            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                                drawerLayout.closeDrawer(GravityCompat.START);
                            } else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                                // Pops inclusively by name, which removes the detail entry and
                                // anything stacked above it.
                                getChildFragmentManager().popBackStack("PendingConfirmationDetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            } else if (!isGuest && getChildFragmentManager().getBackStackEntryCount() == 0)
                                UIUtils.showExitDialog(getActivity());
                            else
                                return false;
                            return true;
                        }
                    } else
                        return false;
                    return false;
                }
            });
        }
    }
}
