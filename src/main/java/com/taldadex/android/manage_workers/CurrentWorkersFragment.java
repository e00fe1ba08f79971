/*
 * Shows the client's current workers in a RecyclerView and handles every action taken on them.
 * WorkerService loads the list into currentWorkerList, and a new adapter is built on each load. A
 * tap opens CurrentWorkerDetailFragment in a child container. A long press records the row in
 * currentlySelectedItemPosition and shows an options dialog whose handlers read that index; the
 * options are rate, block, terminate, attendance and update employment. The adapter's second click
 * listener sends an attach request, then shows an OTP dialog, then verifies the six digits
 * entered. The fragment's root view listens for the back key, so it can close the drawer, pop the
 * detail screen or offer to exit.
 */
package com.taldadex.android.manage_workers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.taldadex.android.R;
import com.taldadex.android.add_worker.AddWorkerMainFragment;
import com.taldadex.android.add_worker.SearchWorkerFragment;
import com.taldadex.android.attendance.AttendanceActivity;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;

import module.adapter.WorkerRecyclerAdapter;
import module.base.BaseFragment;
import module.bin.Address;
import module.bin.ParcelWorkerData;
import module.bin.WorkerAllData;
import module.bin.WorkerData;
import module.blu.AppUtility;
import module.blu.CircleTransform;
import module.blu.ParamUtils;
import module.data.ApplicationPrefs;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.service.RequestCallBackList;
import module.service.WorkerService;
import module.utils.LogUtil;
import module.utils.UIUtils;
import module.validation.Validation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

/**
 * Implements both adapter click interfaces and View.OnClickListener. The fragment itself receives
 * row taps, long presses, option-dialog taps and the two add buttons, and onClick and onMyClick
 * tell them apart by view id.
 */
public class CurrentWorkersFragment extends BaseFragment implements WorkerRecyclerAdapter.MyOnClickListener,
        WorkerRecyclerAdapter.MyOnClickListenernew,View.OnClickListener {

    private static final String TAG = CurrentWorkersFragment.class.getSimpleName();
    private View view;
    private RecyclerView currenWorkerRecycler;
    private WorkerRecyclerAdapter currentWorkerAdapter;
    private TextView emptyView;
    private Button btnAdd;
    FloatingActionButton fab_add_worker;
    private AlertDialog alertDialog;
    /**
     * Replaced whenever a load succeeds. Every handler indexes into this list by adapter position,
     * so it must hold the same list the adapter is showing.
     */
    private List<WorkerAllData> currentWorkerList;
    private boolean isGuest;
    /**
     * Written only by onMyLongClick. It is read later by the option handlers, the block/terminate
     * dialog and the update-employment dialog, so a long press must come before any of those.
     */
    private int currentlySelectedItemPosition;
    private LinearLayoutManager layoutManager;
    /**
     * The first visible row, captured at a long press and scrolled back to after the next reload.
     * Starts at 0, so the first load shows the top of the list.
     */
    private int currentVisibleFirstItem = 0;
    /**
     * The six OTP boxes, copied here by the OTP dialog's button and joined in box order by
     * verifyOtp.
     */
    String otp1, otp2, otp3, otp4, otp5, otp6;
    /**
     * The most recently opened detail screen. The asynchronous district lookup writes the full
     * address into it if it is still visible when the reply arrives.
     */
    CurrentWorkerDetailFragment fragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates and wires the views; data loading waits for onViewCreated, once isGuest is
        // known.
        view = inflater.inflate(R.layout.fragment_current_worker, container, false);

        initViews();

        setMyKeyListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before the first load, because getCurrentWorkers, showOptions and both
        // update endpoints branch on it. The match ignores case, so "guest" also counts.
        isGuest = ApplicationPrefs.getInstance(getContext()).getAccountType()
                .equalsIgnoreCase("Guest");

        processGetCurrentWorkerList();
        setMyKeyListener();
    }

    /**
     * Reloads only while no detail screen is on the child back stack, so the list underneath an
     * open detail view is not replaced.
     */
    public void reloadData() {
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            processGetCurrentWorkerList();
        }
    }

    private void initViews() {
        fab_add_worker = (FloatingActionButton) view.findViewById(R.id.fab_add_worker);
        currenWorkerRecycler = (RecyclerView) view.findViewById(R.id.pending_confirmation_recycler);
        btnAdd = (Button) view.findViewById(R.id.pending_confirmation_btn_add);
        emptyView = (TextView) view.findViewById(R.id.pending_worker_tv_empty);

        btnAdd.setVisibility(View.VISIBLE);

        btnAdd.setOnClickListener(this);
        fab_add_worker.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        currenWorkerRecycler.setLayoutManager(layoutManager);
    }

    /**
     * When offline it returns without a request and keeps the current list and adapter. Each
     * successful response builds a new adapter over the returned list and binds both click
     * listeners to it.
     */
    private void processGetCurrentWorkerList() {
        if (!isOnline()) {
            return;
        }
        WorkerService.getInstance(getActivity()).getCurrentWorkers(isGuest, getParams(),
                new RequestCallBackList() {
                    @Override
                    public void onSuccess(List workers) {
                        // The callback hands back a raw List that is assumed to hold
                        // WorkerAllData, since later code casts its elements to that type through
                        // the field.
                        currentWorkerList = workers;

                        currentWorkerAdapter = new WorkerRecyclerAdapter(getActivity(),
                                currentWorkerList, emptyView, true);
                        currentWorkerAdapter.setMyOnClickListener(CurrentWorkersFragment.this);
                        currentWorkerAdapter.setMyOnClickListenernew(CurrentWorkersFragment.this);
                        currenWorkerRecycler.setAdapter(currentWorkerAdapter);

                        try {
                            // The scroll is posted so that it runs after the RecyclerView has laid
                            // out the new adapter. For example, if row 7 was first visible at the
                            // long press, the reload after an employment update lands back on row
                            // 7.
                            currenWorkerRecycler.post(new Runnable() {
                                @Override
                                public void run() {

                                    currenWorkerRecycler.scrollToPosition(currentVisibleFirstItem);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // This anonymous listener replaces the fragment that was set as the second
                        // listener just above. On that second click, it starts the attach-and-OTP
                        // flow for the row with the stored client id and toasts that id.
                        currentWorkerAdapter.setMyOnClickListenernew(new WorkerRecyclerAdapter.MyOnClickListenernew()
                        {
                            @Override
                            public void onMyClick(View v, int position) {
                                CloseTask(position, prefs.getClientId());
                                Toast.makeText(getActivity(), ""+ prefs.getClientId(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }


    /**
     * Builds a single client_id pair that starts with "&" rather than "?", unlike the other
     * queries in this class. For example, a client id of 42 gives "&client_id=42" if
     * ParamUtils.client_id holds that key name.
     */
    private String getParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("&").append(ParamUtils.client_id).append("=").append(prefs.getClientId());

        LogUtil.debug("Params Key: " + sb);
        return sb.toString();
    }

    /**
     * Reacts only to presses on the row's main layout. The scroll position and row index are saved
     * before the dialog opens because the option handlers read them.
     */
    @Override
    public void onMyLongClick(View view, int position) {
        switch (view.getId()) {
            case R.id.item_worker_layout_main:
                currentVisibleFirstItem =
                        layoutManager.findFirstVisibleItemPosition();
                currentlySelectedItemPosition = position;
                showOptions();
                break;
        }
    }

    /**
     * Reacts only to taps on the row's main layout. The detail data comes from the first
     * worker_data entry and the first history entry, so both lists must be non-empty. The address
     * is built twice: straight away without the district, and again in a callback once the
     * district id has been resolved to a name.
     */
    @Override
    public void onMyClick(View view, int position) {
        switch (view.getId()) {
            case R.id.item_worker_layout_main:
                WorkerAllData workerData = currentWorkerList.get(position);
                final Address address = workerData.worker_data.get(0).native_address;

                final StringBuilder sb = new StringBuilder();
                if (address.district != null && address.district.trim().length() > 0) {
                    // Resolve the district name and update the detail screen's address once it arrives
                    OtherService.getInstance(getActivity()).getStringObject(Request.Method.GET, address.district,
                            ServerHelper.GET_DISTRICT, new RequestCallBack() {
                                @Override
                                public void onSuccess(Object data) {
                                    // A null reply leaves the first address in place. A JSON shape
                                    // without data.name is caught below and has the same result.
                                    if (data != null) {
                                        try {
                                            JSONObject jsonObject = (JSONObject) data;
                                            String name = jsonObject.getJSONObject("data").getString("name");

                                            Log.d(TAG, "District name from Id -> " + name);

                                            // Parts are joined as address1, address2, district
                                            // name, state, pin. For example, address1 "12 Road",
                                            // an empty address2, district "North", state "East"
                                            // and pin "500001" give "12 Road, North, East,
                                            // 500001".
                                            StringBuilder fullAddress = new StringBuilder();
                                            if (address.address1 != null && address.address1.length() > 0) {
                                                fullAddress.append(address.address1).append(", ");
                                            }

                                            if (address.address2 != null && address.address2.length() > 0) {
                                                fullAddress.append(address.address2).append(", ");
                                            }

                                            fullAddress.append(name).append(", ");

                                            if (address.state != null && address.state.trim().length() > 0) {
                                                Log.d(TAG, "State -> " + address.state);
                                            }

                                            fullAddress.append(address.state).append(", ");

                                            if (address.pin != null && address.pin.trim().length() > 0) {
                                                fullAddress.append(address.pin);
                                            }
                                            // The reply can arrive after the user has left the
                                            // detail screen, or before its view is shown. In both
                                            // cases the update is dropped and the address built
                                            // below stays.
                                            if ((fragment != null) && (fragment.isVisible())) {
                                                fragment.setTvAddress(fullAddress.toString());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                }
                // This synchronous address leaves out the district. For example, address1 "12
                // Road", state "East" and no pin give "12 Road, East, " with the trailing
                // separator kept.
                if (address.address1 != null && address.address1.length() > 0) {
                    sb.append(address.address1).append(", ");
                }

                if (address.address2 != null && address.address2.length() > 0) {
                    sb.append(address.address2).append(", ");
                }

                if (address.state != null && address.state.trim().length() > 0) {
                    Log.d(TAG, "State -> " + address.state);
                    sb.append(address.state).append(", ");
                }

                if (address.pin != null && address.pin.trim().length() > 0) {
                    sb.append(address.pin);
                }

                // 0 means there is no verification record or its status is not recognised. 2 means
                // the first record has approve_status "Y" and 1 means "N", ignoring case.
                int verification = 0;
                // The size checks run before get(0), so an empty verification list falls through
                // to 0 instead of throwing.
                if (workerData.verification.size() != 0 && workerData.verification.get(0).
                        approve_status.equalsIgnoreCase("Y")) {
                    verification = 2;
                } else if (workerData.verification.size() != 0 && workerData.verification.get(0)
                        .approve_status.equalsIgnoreCase("N")) {
                    verification = 1;
                }

                // The photo URL is the worker folder prefix joined to images.ff1. The joining date
                // and salary come from history.get(0), which throws if the worker has no history
                // entry.
                ParcelWorkerData parcelWorkerData = new ParcelWorkerData(workerData.worker_data.get(0)._id.$id,
                        workerData._id.$id,
                        workerData.worker_data.get(0).name,
                        workerData.worker_data.get(0).dewi_id,
                        workerData.worker_data.get(0).mobile,
                        workerData.worker_data.get(0).dob,
                        workerData.worker_data.get(0).employment_type,
                        sb.toString(),
                        workerData.worker_data.get(0).skill,
                        verification,
                        ServerHelper.PHOTO_FOLDER_URI_WORKER + workerData.worker_data.get(0).images.ff1,
                        workerData.worker_data.get(0).rate,
                        workerData.history.get(0).from_date,
                        workerData.current_status,
                        workerData.history.get(0).salary);
                Bundle bundle = new Bundle();
                bundle.putParcelable("parcelWorkerData", parcelWorkerData);
                fragment = new CurrentWorkerDetailFragment();
                fragment.setArguments(bundle);
                // Only logs the child back-stack depth whenever it changes. Navigation itself does
                // not depend on it.
                getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager
                        .OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        LogUtil.debug("CurrentWorker ChildFragmentManager: " +
                                getChildFragmentManager().getBackStackEntryCount());
                    }
                });
                // The replace is added to the back stack under the detail class's simple name. The
                // back-key handler pops by that same name, and reloadData checks the depth to know
                // a detail screen is open.
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.current_worker_container, fragment)
                        .addToBackStack(CurrentWorkerDetailFragment.class.getSimpleName())
                        .commit();
                break;
        }
    }

    /**
     * Option 2 (block), option 5 (update employment) and their dividers are hidden for guests, so
     * guests see options 1, 3 and 4. All five options go to this fragment's onClick, and the
     * dialog is kept in alertDialog so those handlers can close it.
     */
    private void showOptions() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_worker_options, null);
        TextView tvOption1 = (TextView) dialogView.findViewById(R.id.dialog_worker_options_tv_1);
        TextView tvOption2 = (TextView) dialogView.findViewById(R.id.dialog_worker_options_tv_2);
        TextView tvOption3 = (TextView) dialogView.findViewById(R.id.dialog_worker_options_tv_3);
        TextView tvOption4 = (TextView) dialogView.findViewById(R.id.dialog_worker_options_tv_4);
        TextView tvOption5 = (TextView) dialogView.findViewById(R.id.dialog_worker_options_tv_5);
        View view1 = dialogView.findViewById(R.id.view_1);
        View view4 = dialogView.findViewById(R.id.view_4);

        tvOption2.setVisibility(isGuest ? View.GONE : View.VISIBLE);
        tvOption5.setVisibility(isGuest ? View.GONE : View.VISIBLE);
        view1.setVisibility(isGuest ? View.GONE : View.VISIBLE);
        view4.setVisibility(isGuest ? View.GONE : View.VISIBLE);

        tvOption1.setOnClickListener(this);
        tvOption2.setOnClickListener(this);
        tvOption3.setOnClickListener(this);
        tvOption4.setOnClickListener(this);
        tvOption5.setOnClickListener(this);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(dialogView);
        alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        alertDialog.show();
    }

    /**
     * When offline it returns before the switch. The options dialog then stays open and the add
     * buttons do nothing.
     */
    @Override
    public void onClick(View view) {
        if (!isOnline()) {
            return;
        }
        switch (view.getId()) {
            case R.id.dialog_worker_options_tv_1:
                // The rating screen gets the id of the worker record (worker_data[0]._id), not the
                // id of the work entry.
                WorkerData workerData1 = currentWorkerList.get(currentlySelectedItemPosition).worker_data.get(0);
                Intent intent1 = new Intent(getActivity(), RateWorkerDialogActivity.class);
                intent1.putExtra(ParamUtils.worker_id, workerData1._id.$id);
                startActivity(intent1);
                dismissOptionDialog();
                break;

            case R.id.dialog_worker_options_tv_2:
                // "block" sets the block title and is also sent as the status value in the
                // request.
                showBlockOrTerminateWorkerDialog("block");
                dismissOptionDialog();
                break;

            case R.id.dialog_worker_options_tv_3:
                // Any value other than "block" shows the terminate title. "terminated" is also
                // sent as the status value.
                showBlockOrTerminateWorkerDialog("terminated");
                dismissOptionDialog();
                break;

            case R.id.dialog_worker_options_tv_4:

                // The attendance screen needs two ids: the work entry id (WorkerAllData._id) as
                // work_id, and the worker id inside the parcel.
                String workId = currentWorkerList.get(currentlySelectedItemPosition)._id.$id;
                LogUtil.debug("workId: " + workId);
                Intent intent = new Intent(getActivity(), AttendanceActivity.class);
                WorkerAllData workerAllData = currentWorkerList.get(currentlySelectedItemPosition);
                // Unlike the detail screen, this parcel passes an empty address and verification
                // 0, so the attendance screen does not get those fields.
                intent.putExtra("parcelWorkerData", new ParcelWorkerData(workerAllData.worker_data.get(0)._id.$id,
                        workerAllData._id.$id,
                        workerAllData.worker_data.get(0).name,
                        workerAllData.worker_data.get(0).dewi_id,
                        workerAllData.worker_data.get(0).mobile,
                        workerAllData.worker_data.get(0).dob,
                        workerAllData.worker_data.get(0).employment_type,
                        "",
                        workerAllData.worker_data.get(0).skill,
                        0,
                        ServerHelper.PHOTO_FOLDER_URI_WORKER + workerAllData.worker_data.get(0).images.ff1,
                        workerAllData.worker_data.get(0).rate,
                        workerAllData.history.get(0).from_date,
                        workerAllData.current_status,
                        workerAllData.history.get(0).salary));
                intent.putExtra(ParamUtils.work_id, workId);
                startActivity(intent);
                dismissOptionDialog();
                break;

            case R.id.dialog_worker_options_tv_5:
                showDialogUpdateEmployment();
                dismissOptionDialog();
                break;

            case R.id.pending_confirmation_btn_add:
                // Any earlier AddWorkerMainFragment entry is popped, together with everything
                // above it, before the new one is added. This keeps at most one such entry on the
                // activity's back stack.
                AddWorkerMainFragment fragment = new AddWorkerMainFragment();
                getActivity().getSupportFragmentManager()
                        .popBackStack(AddWorkerMainFragment.class.getSimpleName(),
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.manage_workers_main_container, fragment)
                        .addToBackStack(AddWorkerMainFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.fab_add_worker:
                // Same pop-then-add pattern as above, keyed on SearchWorkerFragment's simple name.
                SearchWorkerFragment fragmentadd = new SearchWorkerFragment();
                getActivity().getSupportFragmentManager()
                        .popBackStack(SearchWorkerFragment.class.getSimpleName(),
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.manage_workers_main_container, fragmentadd)
                        .addToBackStack(SearchWorkerFragment.class.getSimpleName())
                        .commit();
                break;
        }
    }

    /**
     * A date is required and a reason is optional. The query identifies the worker by
     * WorkerAllData.worker_id, and guests use a separate endpoint. The dialog closes only on a
     * success reply; any other status shows a toast and leaves it open for another try.
     */
    private void showBlockOrTerminateWorkerDialog(final String status) {
        View dialogView = LayoutInflater.from(getActivity()).
                inflate(R.layout.dialog_block_worker, null);
        ImageView ivLock = (ImageView) dialogView.findViewById(R.id.dialog_block_worker_iv_lock);
        final TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_block_worker_tv_title);
        TextView tvClose = (TextView) dialogView.findViewById(R.id.dialog_block_worker_tv_close);
        final TextView tvDate = (TextView) dialogView.findViewById(R.id.dialog_block_worker_tv_date);
        final EditText etReason = (EditText) dialogView.findViewById(R.id.dialog_block_worker_et_reason);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(dialogView);
        final AlertDialog alert = alertDialogBuilder.create();

        if (status.equalsIgnoreCase("block")) {
            tvTitle.setText("Why you want to block "
                    + currentWorkerList.get(currentlySelectedItemPosition).worker_data.get(0).name
                    + "?");
        } else {
            tvTitle.setText("Why you want to terminate "
                    + currentWorkerList.get(currentlySelectedItemPosition).worker_data.get(0).name
                    + "?");
        }

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date, whatever date the view already shows.
                final Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String formattedDay;
                                if (dayOfMonth < 10) {
                                    formattedDay = "0" + dayOfMonth;
                                } else {
                                    formattedDay = dayOfMonth + "";
                                }
                                int actualMonth = monthOfYear + 1;
                                String formattedMonth;
                                if (actualMonth < 10) {
                                    formattedMonth = "0" + actualMonth;
                                } else {
                                    formattedMonth = actualMonth + "";
                                }
                                tvDate.setText(formattedDay + "-" + formattedMonth + "-" + year);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        ivLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the date is empty, the error is shown on the date view and no request is
                // made. The online check sits inside this branch, so going offline also sends
                // nothing.
                if (tvDate.getText().toString().trim().length() > 0) {
                    if (!isOnline()) {
                        return;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("?").append(ParamUtils.client_id).append("=").append(prefs.getClientId())
                            .append("&").append(ParamUtils.worker_id).append("=")
                            .append(currentWorkerList.get(currentlySelectedItemPosition).worker_id.$id)
                            .append("&").append(ParamUtils.date).append("=").append(tvDate.getText().toString())
                            .append("&").append(ParamUtils.status).append("=").append(status);
                    // The reason is sent without encoding, exactly as typed, and only when it is
                    // not blank.
                    if (etReason.getText().toString().trim().length() > 0) {
                        sb.append("&").append(ParamUtils.reason).append("=").append(etReason.getText().toString());
                    }
                    OtherService.getInstance(getActivity()).getStringObject(sb.toString(),
                            isGuest ? ServerHelper.BLOCK_OR_TERMINATE_WORKER_GUEST : ServerHelper.BLOCK_OR_TERMINATE_WORKER,
                            new RequestCallBack() {
                                @Override
                                public void onSuccess(Object data) {
                                    try {
                                        JSONObject jsonObject = (JSONObject) data;
                                        // This local status is the server's reply field, not the
                                        // block/terminate value passed into the method.
                                        String status = jsonObject.getString("status");
                                        if (status.equalsIgnoreCase("success")) {
                                            Toast.makeText(getActivity(), "Request sent", Toast.LENGTH_SHORT).show();
                                            alert.dismiss();
                                        } else {
                                            Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    tvDate.setError("Required");
                }
            }
        });

        alert.show();
    }

    /**
     * Both views only dismiss the dialog. No request is built or sent from here.
     */
    private void showTerminateDialog() {
        View dialogView = LayoutInflater.from(getActivity()).
                inflate(R.layout.dialog_terminate_worker, null);
        TextView tvDate = (TextView) dialogView.findViewById(R.id.dialog_terminate_worker_tv_date);
        TextView tvTerminate = (TextView) dialogView.findViewById(R.id.dialog_terminate_worker_tv_terminate);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(dialogView);
        final AlertDialog alert = alertDialogBuilder.create();

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        tvTerminate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Sends client id, worker id and the first worker_data entry's mobile as the attach request.
     * On success it leads to the OTP dialog for the same row.
     */
    private void CloseTask(int position, String clientid) {
        StringBuilder sb = new StringBuilder();
        sb.append("?").append(ParamUtils.client_id).append("=").append(clientid).append("&")
                .append(ParamUtils.worker_id).append("=").append(currentWorkerList.get(position).worker_id.$id)
                .append("&").append(ParamUtils.mobile).append("=").append(currentWorkerList.get(position).worker_data.get(0).mobile);
        LogUtil.debug("PARAMS: " + sb.toString());
        processVerifyCloseOTP(sb.toString(), position, clientid);
    }

    /**
     * Joins the six OTP fields in box order: boxes 1, 2, 3, 4, 5, 6 holding 4,0,7,1,9,2 give
     * otp=407192. The fields are filled by the OTP dialog's button just before this runs.
     */
    private void verifyOtp(int position, String clientid) {
        StringBuilder sb = new StringBuilder();
        sb.append("?").append(ParamUtils.client_id).append("=").append(clientid).append("&")
                .append(ParamUtils.worker_id).append("=").append(currentWorkerList.get(position).worker_id.$id)
                .append("&").append(ParamUtils.otp).append("=").append(otp1 + otp2 + otp3 + otp4 + otp5 + otp6);
        processVerifyWorkerOTP(sb.toString(), position, clientid);
    }

    /**
     * Posts the joined OTP to the verify endpoint. Only a success reply gives feedback, a toast;
     * other statuses and JSON errors end silently.
     */
    private void processVerifyWorkerOTP(String param, final int position, final String clientid) {
        if (!isOnline()) {
            return;
        }
        // Casts getContext() to Activity, so this assumes the fragment is attached to an Activity.
        OtherService.getInstance(((Activity) getContext())).getStringObjectMultiPart(param,
                ServerHelper.VERIFY_WORKER,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            JSONObject jsonObject = (JSONObject) data;
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                Toast.makeText(context, "Successfully Verified", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A success reply from the attach endpoint opens the OTP dialog with the same row and client
     * id. Any other status opens nothing.
     */
    private void processVerifyCloseOTP(String param, final int position, final String clientid) {
        if (!isOnline()) {
            return;
        }
        OtherService.getInstance(((Activity) getContext())).getStringObjectMultiPart(param,
                ServerHelper.ATTACH_WORKER,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            JSONObject jsonObject = (JSONObject) data;
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                            showOtpDailog(position, clientid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Captures the row's data once, when the dialog opens. The fields are pre-filled from
     * history[0], and the skill list arrives asynchronously into the spinner. A successful submit
     * reloads the list, which also scrolls back to the saved row.
     */
    private void showDialogUpdateEmployment() {
        final WorkerAllData workerAllData = currentWorkerList.get(currentlySelectedItemPosition);

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_update_employment, null);
        final TextView tv_title = (TextView) dialogView.findViewById(R.id.dialog_update_employment_tv_title);
        final TextView tvSubmit = (TextView) dialogView.findViewById(R.id.dialog_update_employment_tv_submit);
        final TextView tvDate = (TextView) dialogView.findViewById(R.id.dialog_update_employment_tv_joining_date);
        final EditText etLeave = (EditText) dialogView.findViewById(R.id.dialog_update_employment_et_leave);
        final EditText etPayment = (EditText) dialogView.findViewById(R.id.dialog_update_employment_et_payment);
        final Spinner skillSpinner = (Spinner) dialogView.findViewById(R.id.dialog_update_employment_spinner_work);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(dialogView);
        final AlertDialog alert = alertDialogBuilder.create();

        tv_title.setText("Update Employment " + currentWorkerList.get(currentlySelectedItemPosition).worker_data.get(0).name);
        // The stored joining date is shown converted by AppUtility. If the user never picks a new
        // date, this converted text is what gets submitted.
        tvDate.setText(AppUtility.getConvertedDateOnly(workerAllData.history.get(0).from_date));
        etPayment.setText(workerAllData.history.get(0).salary);
        etLeave.setText(workerAllData.history.get(0).monthly_leave);

        // One-element arrays act as mutable holders that the anonymous listeners below can write
        // to. skill[0] starts as the current designation, and only the spinner listener changes
        // it. date[0] is written, but the submit reads tvDate's text.
        final String[] skill = new String[]{workerAllData.history.get(0).designation};
        final String[] date = new String[1];

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String formattedDay;
                                if (dayOfMonth < 10) {
                                    formattedDay = "0" + dayOfMonth;
                                } else {
                                    formattedDay = dayOfMonth + "";
                                }
                                int actualMonth = monthOfYear + 1;
                                String formattedMonth;
                                if (actualMonth < 10) {
                                    formattedMonth = "0" + actualMonth;
                                } else {
                                    formattedMonth = actualMonth + "";
                                }
                                date[0] = formattedDay + "-" + formattedMonth + "-" + year;
                                tvDate.setText(date[0]);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // Requested each time the dialog opens, with no query. Any failure, including a reply
        // without a data array, is swallowed and leaves the spinner empty, so skill[0] keeps the
        // current designation.
        OtherService.getInstance(getActivity()).getStringArray("", ServerHelper.GET_SKILL_LIST,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        if (data != null) {
                            try {
                                JSONObject json = (JSONObject) data;
                                JSONArray jArray = (JSONArray) json.get("data");
                                final String[] strArray = new String[jArray.length()];
                                for (int i = 0; i < jArray.length(); ++i) {
                                    strArray[i] = jArray.getString(i);
                                }
                                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                                        (getActivity(), R.layout.support_simple_spinner_dropdown_item, strArray);
                                skillSpinner.setAdapter(spinnerArrayAdapter);
                                skillSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Keeps the submitted designation in step with the spinner
                                        // row. The value is copied from strArray rather than read
                                        // from the adapter.
                                        skill[0] = strArray[i];
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

        // Nothing happens unless leave and payment pass Validation.hasText and the date text is
        // not blank. There is no error message, and the dialog stays open. Values are put into the
        // query without encoding.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Validation.hasText(etLeave) && tvDate.getText().toString().trim().length() > 0 &&
                        Validation.hasText(etPayment)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("?").append(ParamUtils.worker_id).append("=").append(workerAllData.worker_id.$id)
                            .append("&").append(ParamUtils.client_id).append("=").append(prefs.getClientId())
                            .append("&").append(ParamUtils.from_date).append("=").append(tvDate.getText().toString())
                            .append("&").append(ParamUtils.salary).append("=").append(etPayment.getText().toString())
                            .append("&").append(ParamUtils.designation).append("=").append(skill[0])
                            .append("&").append(ParamUtils.monthly_leave).append("=").append(etLeave.getText().toString());
                    OtherService.getInstance(getActivity()).getStringObjectMultiPart(sb.toString(),
                            isGuest ? ServerHelper.UPDATE_GUEST_EMPLOYMENT : ServerHelper.UPDATE_EMPLOYMENT,
                            new RequestCallBack() {
                                @Override
                                public void onSuccess(Object data) {
                                    JSONObject jsonObject = (JSONObject) data;
                                    try {
                                        // A failed status leaves the dialog open with its values,
                                        // so the user can submit again.
                                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                            alert.dismiss();
                                            Toast.makeText(getActivity(), "Employment Updated", Toast.LENGTH_SHORT).show();
                                            processGetCurrentWorkerList();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });
        alert.show();
    }


    /**
     * Null-safe, because the option handlers can run before showOptions has ever created the
     * dialog.
     */
    private void dismissOptionDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }



    /**
     * The key listener is put back and focus taken again on every resume, because the root view
     * gets key events only while it has focus.
     */
    @Override
    public void onResume() {
        super.onResume();

        setMyKeyListener();
    }

    /**
     * Makes the root view focusable in touch mode and asks for focus, so the back key reaches this
     * listener. Does nothing when the view does not exist yet.
     */
    public void setMyKeyListener() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up event is handled, so a single press acts once. Key-down and
                    // all other keys return false.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            // handle BACK button.
                            DrawerLayout drawer = (DrawerLayout) getActivity()
                                    .findViewById(R.id.drawer_layout);
                            // Checks run in order: close an open drawer, then pop the detail
                            // screen, then for non-guests at the root of both back stacks show the
                            // exit dialog. Otherwise it returns false and the activity handles
                            // back.
                            if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                                drawer.closeDrawer(GravityCompat.START);
                            } else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                                // Pops by the detail class's name, inclusively, so the detail
                                // screen and anything pushed above it are removed together.
                                getChildFragmentManager().popBackStack(
                                        CurrentWorkerDetailFragment.class.getSimpleName(),
                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            } else if (!isGuest &&
                                    getChildFragmentManager().getBackStackEntryCount() == 0 &&
                                    getActivity().getSupportFragmentManager().
                                            getBackStackEntryCount() == 0) {
                                UIUtils.showExitDialog(getActivity());
                            } else {
                                return false;
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Opened only after the attach request succeeds. clientid comes from processVerifyCloseOTP and
     * is passed on unchanged to verifyOtp.
     */
    private void showOtpDailog(final int position,final String clientid) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_worker_otp);
        ImageView ivProfile = (ImageView) dialog.findViewById(R.id.item_worker_iv_profilepic);
        ImageView ivVerification = (ImageView) dialog.findViewById(R.id.item_worker_iv_verification);
        AppCompatRatingBar ratingBar = (AppCompatRatingBar) dialog.findViewById(R.id.item_worker_ratingbar);
        TextView tv_first_name = (TextView) dialog.findViewById(R.id.tv_first_name);
        TextView tv_otp_text = (TextView) dialog.findViewById(R.id.otp_text);
        TextView tvHelperName = (TextView) dialog.findViewById(R.id.item_worker_tv_name);
        TextView tvHelperSkill = (TextView) dialog.findViewById(R.id.item_worker_tv_skill);
        TextView tvHelperId = (TextView) dialog.findViewById(R.id.item_worker_tv_id);
        TextView tvHelperVerification = (TextView) dialog.findViewById(R.id.item_worker_tv_verification);


        tv_otp_text.setText("An OTP has been sent to " + currentWorkerList.get(position).worker_data.get(0).name);

        // Joins the skills with commas and no spaces: ["Cook","Driver"] gives "Cook,Driver". A
        // null array gives an empty string.
        String skill = "";
        if (currentWorkerList.get(position).worker_data.get(0).skill != null) {
            for (int j = 0; j < currentWorkerList.get(position).worker_data.get(0).skill.length; j++) {
                if (j < currentWorkerList.get(position).worker_data.get(0).skill.length - 1)
                    skill += currentWorkerList.get(position).worker_data.get(0).skill[j] + ",";
                else
                    skill += currentWorkerList.get(position).worker_data.get(0).skill[j];
            }
        }
        tvHelperSkill.setText(skill);



        // Same mapping as on the tap path: an approve_status of "Y" means verified, "N" means in
        // process, and no record or any other value means not verified.
        if (currentWorkerList.get(position).verification.size() != 0 && currentWorkerList.get(position).verification.get(0).
                approve_status.equalsIgnoreCase("Y")) {
            ivVerification.setImageResource(R.drawable.vfu);
            tvHelperVerification.setText(R.string.verified);
        } else if (currentWorkerList.get(position).verification.size() != 0 && currentWorkerList.get(position).
                verification.get(0).approve_status.equalsIgnoreCase("N")) {
            ivVerification.setImageResource(R.drawable.novf);
            tvHelperVerification.setText(R.string.in_process);
        } else {
            ivVerification.setImageResource(R.drawable.novf);
            tvHelperVerification.setText(R.string.not_verified);
        }
        tv_first_name.setText(currentWorkerList.get(position).worker_data.get(0).name);
        tvHelperName.setText(currentWorkerList.get(position).worker_data.get(0).name);
        tvHelperId.setText(currentWorkerList.get(position).worker_data.get(0).dewi_id);

        // rate must be numeric text. Float.parseFloat throws on null or non-numeric input before
        // the dialog is shown.
        ratingBar.setRating(Float.parseFloat(currentWorkerList.get(position).worker_data.get(0).rate));
        // Loads the worker photo as a circle, with the placeholder shown while loading and on
        // error.
        Picasso.with(context).load(ServerHelper.PHOTO_FOLDER_URI_WORKER+currentWorkerList.get(position).worker_data.get(0).images.ff1)
                .error(R.drawable.ic_person_placeholder).placeholder(R.drawable.ic_person_placeholder).
                transform(new CircleTransform()).into(ivProfile);
        final EditText et_otp_1 = (EditText) dialog.findViewById(R.id.otp_1);
        final EditText et_otp_2 = (EditText) dialog.findViewById(R.id.otp_2);
        final EditText et_otp_3 = (EditText) dialog.findViewById(R.id.otp_3);
        final EditText et_otp_4 = (EditText) dialog.findViewById(R.id.otp_4);
        final EditText et_otp_5 = (EditText) dialog.findViewById(R.id.otp_5);
        final EditText et_otp_6 = (EditText) dialog.findViewById(R.id.otp_6);
        // Each box moves focus to the next one on any text change, including deleting, so typing
        // one digit per box steps through all six. Box 6 has no watcher, so focus stays there.
        et_otp_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                et_otp_2.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_otp_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                et_otp_3.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_otp_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                et_otp_4.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_otp_4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                et_otp_5.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_otp_5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                et_otp_6.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The dialog is shown before the button is wired. The button is looked up inside the
        // dialog's own content, which was set above.
        dialog.show();
        Button btnAddWorker = (Button) dialog.findViewById(R.id.add_worker_btn);
        btnAddWorker.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 // All six boxes are copied to the fields before the empty check, because
                 // verifyOtp reads the fields rather than the views.
                 otp1=et_otp_1.getText().toString();
                 otp2=et_otp_2.getText().toString();
                 otp3=et_otp_3.getText().toString();
                 otp4=et_otp_4.getText().toString();
                 otp5=et_otp_5.getText().toString();
                 otp6=et_otp_6.getText().toString();

                 // If any box is empty, a toast is shown and the dialog stays open. Only a
                 // complete set of six boxes calls verifyOtp and closes the dialog.
                 if(et_otp_1.getText().toString().equalsIgnoreCase("")||
                         et_otp_2.getText().toString().equalsIgnoreCase("")
                         ||et_otp_3.getText().toString().equalsIgnoreCase("")||
                         et_otp_4.getText().toString().equalsIgnoreCase("")||
                         et_otp_5.getText().toString().equalsIgnoreCase("")||
                         et_otp_6.getText().toString().equalsIgnoreCase("")){

                     Toast.makeText(getContext(),"Enter Valid Otp",Toast.LENGTH_SHORT).show();

                 }else {
                     verifyOtp(position, clientid);
                     dialog.dismiss();
                 }
             }
         }
        );
    }

}
