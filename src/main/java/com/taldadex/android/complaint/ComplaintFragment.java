/*
 * Shows the signed-in flat's complaints, lets the user file a new one, and runs each complaint
 * through its worker steps. showPendingComplaintList fetches every complaint and splits it into a
 * pending list, the horizontal row, and a previous list of closed items. While the last item in a
 * reply is still open, it fetches again every five seconds on the shared handler. Tapping a
 * pending item does one of three things by status: it shows a toast, starts the close flow, or
 * starts the initiate flow. The close flow sends a close OTP, checks the six digits the user
 * types, then asks for a worker rating. The initiate flow checks its own six digits and then
 * refreshes the list. The floating button swaps the lists for a form whose categories come from a
 * separate GET, and a valid submit posts the complaint and refreshes.
 */
package com.taldadex.android.complaint;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.taldadex.android.R;
import com.taldadex.android.complaint.showlist.PendComplaintAdapter;
import com.taldadex.android.complaint.showlist.PreviousComplaintAdapter;
import com.taldadex.android.complaint.showlist.ShowComplaintList;
import com.taldadex.android.complaint.showlist.model.Datum;
import com.taldadex.android.main.MainActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import module.app.AppController;
import module.base.BaseFragment;
import module.blu.ParamUtils;
import module.data.ApplicationPrefs;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

/**
 * Acts as the category spinner's listener and, while registered with MainActivity, as its
 * back-press handler through doBack.
 */
public class ComplaintFragment extends BaseFragment
        implements AdapterView.OnItemSelectedListener, MainActivity.OnBackPressedListener {

    /**
     * Delay in milliseconds between polls of the complaint list, used only by postDelayed in
     * showPendingComplaintList.
     */
    private final int FIVE_SECONDS = 5000;
    public static String TAG = "ComplaintDialogFragment";
    /**
     * Created when the fragment is constructed, so it posts to the looper of the constructing
     * thread; it holds at most the one refresh kept in myRunnable.
     */
    Handler handler = new Handler();
    RecyclerView rvPending, rvPrevious;
    /**
     * Whole parsed reply of the last refresh; doBack reads its size to decide whether the
     * empty-state card shows.
     */
    List<Datum> MainModelList = new ArrayList<>();
    /**
     * Closed complaints; the same list object backs PreviousComplaintAdapter, so its indices match
     * the positions that adapter reports.
     */
    List<Datum> MainModelListprevious = new ArrayList<>();
    /**
     * Complaints that are not closed; PendComplaintAdapter is built on this list, so click
     * positions and the dialogs index straight into it.
     */
    List<Datum> MainModelListpending = new ArrayList<>();
    /**
     * After each refresh loop this holds the complaint id of the last item in the reply.
     */
    String commpalintId;
    View cardText;
    private Button btnSubmit;

    private Spinner spinnerComplaintType;

    private CheckBox checkboxNew;
    private CheckBox checkboxReccuring;
    private EditText editSubject;
    private EditText editDescription;
    /**
     * Set by the submit button's click handler just before submitData, and read by getBillParams;
     * otp1 to otp6 hold the initiate dialog's digits.
     */
    String subject, description, complaintType, otp1, otp2, otp3, otp4, otp5, otp6;
    /**
     * Digits of the close dialog, kept apart from otp1 to otp6 so the two OTP flows never
     * overwrite each other's input.
     */
    String otp11, otp22, otp33, otp44, otp55, otp66;
    PreviousComplaintAdapter adapter;
    PendComplaintAdapter adapter1;
    private FloatingActionButton fab;

    /**
     * Written by getInstance and again by onCreateView, so it ends up pointing at whichever
     * instance built a view last.
     */
    private static ComplaintFragment complaintFragment;

    /**
     * Spinner entries; index 0 is always the "Select Type" placeholder, and category names from
     * the server follow it.
     */
    private ArrayList<String> category_type = new ArrayList<>();
    View layoutComplaint;
    protected ApplicationPrefs prefs;
    Runnable myRunnable;
    /**
     * The rating dialog is kept in a field rather than a local so that processRating's reply can
     * dismiss it after the network call.
     */
    Dialog dialog;
    RatingBar ratingBar;
    LinearLayout linear_main;

    /**
     * prefs is fetched once here and later supplies the flat id to both getRecidentsParams and
     * getBillParams.
     */
    public ComplaintFragment() {
        prefs = ApplicationPrefs.getInstance(getActivity());
    }

    /**
     * Each call builds a new fragment and replaces the static reference, so callers never share an
     * instance through this method.
     */
    public static ComplaintFragment getInstance() {

        complaintFragment = new ComplaintFragment();
        return complaintFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The placeholder has to sit at position 0, because the submit check compares the chosen
        // item with "Select Type" and onItemSelected treats position 0 as no choice.
        category_type.add(0, "Select Type");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run first, because addComplaintButton, showPendingComplaintList and the
        // visibility calls below all use the views it looks up.
        View view = inflater.inflate(R.layout.fragment_complaint, container, false);
        initViews(view);
        addComplaintButton();
        complaintFragment = this;
        ((MainActivity) getActivity()).setOnBackPressedListener(this);
        showPendingComplaintList();
        // Returning false leaves every key event unhandled, so keys pass on as if no listener were
        // set.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Starts on the list screen: the form is hidden, and the empty-state card shows until a
        // reply with items hides it.
        layoutComplaint.setVisibility(View.GONE);
        cardText.setVisibility(View.VISIBLE);
        fab.show();
        // Loads the complaint categories into the spinner. This is independent of the list fetch
        // above, and the two replies can arrive in either order.
        getComplaintList(ServerHelper.GET_COMPLAINT_CATEGORY, "application/json");
        return view;
    }

    /**
     * Fetches the complaints with the flat-id query from getRecidentsParams, splits them by
     * status, rebuilds both adapters, and arms or cancels the five-second re-poll. It is called on
     * first view, after a submit, after a successful initiate or close, and from its own queued
     * runnable.
     */
    public void showPendingComplaintList() {
        ShowComplaintList.getInstance(getActivity()).getcompain(getRecidentsParams(), new RequestCallBack() {

            @Override
            public void onSuccess(Object response) {
                // A reply that arrives after the view is gone neither fills stale views nor
                // queues another refresh; onCreateView starts polling again.
                if (getView() == null) return;
                // ShowComplaintList hands the reply to onSuccess as a JSONObject; a non-"success"
                // status leaves the lists and views as they were.
                JSONObject js = (JSONObject) response;
                try {
                    if (js.getString("status").equalsIgnoreCase("success")) {
                        // The pending and previous lists are only ever appended to in the loop
                        // below, so clearing them here, when the reply is in, keeps repeated or
                        // overlapping refreshes from duplicating items, and the shown lists stay
                        // whole while a refresh is in flight. MainModelList is replaced by the
                        // parsed result in any case.
                        MainModelList.clear();
                        MainModelListprevious.clear();
                        MainModelListpending.clear();

                        JSONArray jsonArray = js.getJSONArray("data");

                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<Datum>>() {
                        }.getType();
                        // Gson builds Datum objects from the "data" array and replaces the list
                        // object; an empty array yields size 0 and brings back the empty-state
                        // card.
                        MainModelList = gson.fromJson(jsonArray.toString(), type);


                        if (MainModelList.size() > 0) {
                            cardText.setVisibility(View.GONE);
                        } else {
                            cardText.setVisibility(View.VISIBLE);
                        }

                        // Worked trace: for statuses open then closed, the open item queues a
                        // refresh and the closed item removes it, so polling stops; for closed
                        // then open, a refresh stays queued. So after the loop, a refresh is
                        // pending exactly when the last item is open.
                        for (Datum m : MainModelList) {

                            commpalintId = m.getComplaintId();

                            // The match ignores case and is on the word "closed" alone, so "open",
                            // "in_process" and any other status all go to the pending row.
                            if (m.getStatus().equalsIgnoreCase("closed")) {
                                MainModelListprevious.add(m);

                            } else {
                                MainModelListpending.add(m);
                            }

                            // Poll the list again while a complaint is still open
                            if (m.getStatus().equalsIgnoreCase("open")) {
                                handler.removeCallbacks(myRunnable);
                                myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        showPendingComplaintList();
                                    }
                                };
                                // The refresh posted before is dropped first, so however many
                                // items are open only one refresh is queued. Every refresh fetches
                                // the lists again and refills them from the reply.
                                handler.postDelayed(myRunnable, FIVE_SECONDS);
                            } else {
                                // removeCallbacks drops the one queued refresh, held in
                                // myRunnable, so an item that is not open cancels the refresh
                                // posted by an open item before it.
                                handler.removeCallbacks(myRunnable);
                            }
                        }

                        // Both adapters are rebuilt on each reply and get fresh click listeners,
                        // so earlier adapters and their listeners are dropped along with the old
                        // data.
                        adapter = new PreviousComplaintAdapter(getContext(), MainModelListprevious);
                        rvPrevious.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // The position comes from PreviousComplaintAdapter and indexes
                        // MainModelListprevious, the list it was built on.
                        adapter.setOnButtonClickListener(new PreviousComplaintAdapter.OnButtonClickListener() {
                            @Override
                            public void onButtonClicked(View v, int position) {
                                showDialog(position);
                            }
                        });

                        adapter1 = new PendComplaintAdapter(getContext(), MainModelListpending);
                        rvPending.setAdapter(adapter1);
                        adapter1.notifyDataSetChanged();
                        adapter1.setOnButtonClickListener(new PendComplaintAdapter.OnButtonClickListener() {

                            @Override
                            public void onButtonClicked(View v, int position) {

                                // The id is read before the status branch because both the close
                                // and the initiate flows send it as the user_id parameter.
                                String ownerId = MainModelListpending.get(position).getId().get$id();

                                // "open" gets only a toast; "in_process" goes to the close flow;
                                // every other status goes to the initiate flow.
                                if (MainModelListpending.get(position).getStatus().equalsIgnoreCase("open")) {
                                    Toast.makeText(getContext(), "Worker not assigned", Toast.LENGTH_SHORT).show();
                                } else if (MainModelListpending.get(position).getStatus().equalsIgnoreCase("in_process")) {
                                    // The close OTP request goes out first and the dialog opens at
                                    // once, without waiting for the reply; the user enters the
                                    // digits that request leads to.
                                    CloseTask(position, ownerId);
                                    showCloseOtepDailog(position, ownerId);
                                } else {
                                    // Stops polling, so no refresh runs while the initiate dialog
                                    // is up; processVerifyOTP's success calls
                                    // showPendingComplaintList, which arms polling again if the
                                    // last item is open.
                                    handler.removeCallbacks(myRunnable);
                                    showOtpDailog(position, ownerId);
                                }
                            }
                        });
                    }

                } catch (Exception ex) {
                    // A missing key, a wrong JSON type or a ClassCastException ends the handler
                    // here with only a printed trace, so nothing on screen reports the failure.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Read-only detail dialog for a closed complaint; the position must be valid in
     * MainModelListprevious, which holds while the adapter built on that list is shown.
     */
    private void showDialog(int position) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_show_data);

        TextView tvComplaintId = dialog.findViewById(R.id.tv_complaint_id);
        TextView tvComplaintDate = dialog.findViewById(R.id.tv_complaint_date);
        TextView tvComplaintType = dialog.findViewById(R.id.tv_complaint_type);
        TextView tvComplaintDetails = dialog.findViewById(R.id.tv_complaint_details);
        TextView tvAssignedTo = dialog.findViewById(R.id.tv_complaint_assigned_to);
        Button submit = dialog.findViewById(R.id.btn_close);
        tvComplaintId.setText(MainModelListprevious.get(position).getComplaintId());

        try {
            // The stored stamp is in the pattern yyyyMMddHHmmss, and only its date part is shown
            // as yyyy-MM-dd. On a ParseException the date view keeps its layout text while the
            // other fields still fill in.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = sdf1.parse(MainModelListprevious.get(position).getDateCreated());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String format = sdf2.format(date);
            tvComplaintDate.setText(String.valueOf(format));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        tvComplaintType.setText(MainModelListprevious.get(position).getSubject());
        tvComplaintDetails.setText(MainModelListprevious.get(position).getContent());
        tvAssignedTo.setText(MainModelListprevious.get(position).getWorkerName());

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the list query: "?", "&", the ParamUtils.employer_id key, "=" and the flat id. For a
     * flat id of 12 it ends in "=12".
     */
    private String getRecidentsParams() {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        builder.append("&");
        builder.append(ParamUtils.employer_id);
        builder.append("=");
        builder.append(prefs.getFlat_id());


        LogUtil.debug("Recident== PARAMS: " + builder.toString());
        return builder.toString();
    }

    /**
     * The floating button swaps the list screen for the form and re-registers the back listener
     * through click, so that back returns from the form via doBack.
     */
    private void addComplaintButton() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutComplaint.setVisibility(View.VISIBLE);
                cardText.setVisibility(View.GONE);
                linear_main.setVisibility(View.GONE);
                click();
                fab.hide();
            }
        });

    }

    /**
     * Volley GET for the category map. On success, each value of the "data" object is appended to
     * category_type in key-iteration order, and the spinner adapter is set from that list.
     */
    private void getComplaintList(String url, final String contentType) {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String status = "";
                JSONObject js = null;
                JSONObject msg = null;
                try {
                    js = new JSONObject(response);
                    try {
                        status = js.getString("status");

                        // A non-success reply reads the first entry of message.msg, and the
                        // spinner is left without an adapter.
                        if (status.equalsIgnoreCase("success")) {
                            JSONObject feesObject = js.getJSONObject("data");
                            Iterator<String> iter = feesObject.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                try {
                                    Object value = feesObject.get(key);
                                    // A value that fails to read is skipped, so one bad entry does
                                    // not stop the rest of the categories from loading.
                                    category_type.add(value.toString());
                                } catch (JSONException e) {
                                    // Something went wrong!
                                }
                            }
                            // The adapter wraps category_type itself, so the placeholder from
                            // onCreate stays at position 0 ahead of the server's names.
                            spinnerComplaintType.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, category_type));
                        } else {
                            msg = js.getJSONObject("message");
                            String error = msg.getJSONArray("msg").get(0).toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                try {
                    // With no network response, such as a timeout or no connection, only a debug
                    // line is logged; otherwise the body is decoded with the charset from the
                    // headers, falling back to UTF-8, and parsed as JSON.
                    NetworkResponse errorResponse = error.networkResponse;
                    if (errorResponse == null) {
                        LogUtil.debug("VolleyError NULL");
                    } else {
                        String errorStr = new String(errorResponse.data, HttpHeaderParser.parseCharset(errorResponse.headers, "utf-8"));
                        LogUtil.debug("== " + error.getLocalizedMessage());
                        JSONObject errorObj = new JSONObject(errorStr);
                        errorObj.getJSONObject("message");

                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }) {
            // Every call to this request sends the same three headers, and Content-Type comes from
            // the caller's contentType argument.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", "YOUR_API_KEY");
                headers.put("tkey", "YOUR_TKEY");
                headers.put("Content-Type", contentType);
                return headers;
            }

        };

        LogUtil.debug("Calling Service: " + strReq.getUrl());

        // Queued on the app-wide Volley queue; the listeners run later on the main thread, after
        // onCreateView has returned.
        AppController.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Puts this fragment back as MainActivity's back listener, which is needed after doBack has
     * cleared it.
     */
    public void click() {
        ((MainActivity) getActivity()).setOnBackPressedListener(this);
    }

    /**
     * Looks up the views, then sets the pending row to horizontal and the previous list to
     * vertical. It also wires the spinner listener and the submit validation.
     */
    private void initViews(View view) {
        checkboxNew = view.findViewById(R.id.checkbox_new);
        checkboxReccuring = view.findViewById(R.id.checkbox_reccuring);
        spinnerComplaintType = view.findViewById(R.id.spinner_complainttype);
        editSubject = view.findViewById(R.id.edit_subject);
        editDescription = view.findViewById(R.id.edit_description);
        btnSubmit = view.findViewById(R.id.btn_submit);
        fab = view.findViewById(R.id.fab);
        rvPending = view.findViewById(R.id.rv_pending);
        rvPrevious = view.findViewById(R.id.rv_previous);
        linear_main = view.findViewById(R.id.linear_main);

        rvPending.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPending.setLayoutManager(llm);

        rvPrevious.setHasFixedSize(true);
        rvPrevious.setLayoutManager(new LinearLayoutManager(getActivity()));


        layoutComplaint = view.findViewById(R.id.layout_complaint);
        cardText = view.findViewById(R.id.card_text);
        spinnerComplaintType.setOnItemSelectedListener(this);

        // Checks run in order — subject, then description, then category — and only the first
        // failing one shows a toast. An empty string fails, but a string of spaces passes.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subject = editSubject.getText().toString();
                description = editDescription.getText().toString();
                // getSelectedItem reads the spinner's adapter, so this runs on the entries loaded
                // by getComplaintList, with the placeholder at index 0.
                complaintType = spinnerComplaintType.getSelectedItem().toString();

                if (subject.equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "Please Enter subject", Toast.LENGTH_SHORT).show();
                } else if (description.equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "Please enter description", Toast.LENGTH_SHORT).show();
                } else if (complaintType.equalsIgnoreCase("Select Type")) {
                    Toast.makeText(getContext(), "Please select category type", Toast.LENGTH_SHORT).show();
                } else {
                    // Only when all three checks pass is the complaint posted; the fields set
                    // above are read by getBillParams.
                    submitData();
                }
            }
        });
    }

    /**
     * Posts the new complaint through AddComplaint. On success it hides the form, shows the lists
     * again and refetches them, so the new complaint appears when that reply arrives.
     */
    private void submitData() {
        AddComplaint.getInstance(getActivity()).getcompain(getBillParams(), new RequestCallBack() {

            @Override
            public void onSuccess(Object response) {
                JSONObject js = (JSONObject) response;
                try {
                    if (js.getString("status").equalsIgnoreCase("success")) {
                        layoutComplaint.setVisibility(View.GONE);
                        linear_main.setVisibility(View.VISIBLE);
                        MainModelList.clear();
                        MainModelListprevious.clear();
                        MainModelListpending.clear();
                        showPendingComplaintList();
                        fab.show();

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Form body: flat id under employer_id, plus the category, subject and content taken from the
     * fields the submit click has just filled.
     */
    private HashMap<String, String> getBillParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("employer_id", prefs.getFlat_id());
        map.put("category", complaintType);
        map.put("subject", subject);
        map.put("content", description);

        return map;
    }

    /**
     * Position 0 is the placeholder, so landing on it shows a reminder; picking any other category
     * does nothing more here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            Toast.makeText(getContext(), "Please Select Category", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Back from the form: this unregisters the fragment from MainActivity and restores the list
     * screen, and then bases the empty-state card on the last parsed list.
     */
    @Override
    public void doBack() {
        ((MainActivity) getActivity()).onBackPressedListener = null;
        linear_main.setVisibility(View.VISIBLE);
        layoutComplaint.setVisibility(View.GONE);
        fab.show();
        if (MainModelList.size() > 0) {
            cardText.setVisibility(View.GONE);
        } else {
            cardText.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Close-flow dialog: six single-character boxes whose digits, once all are filled, go to
     * verifyTaskClose with the same position and ownerId.
     */
    private void showCloseOtepDailog(int position, String ownerId) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.close_task);

        TextView textView = dialog.findViewById(R.id.tv_complaint_id);
        textView.setText(MainModelListpending.get(position).getComplaintId());

        final EditText etOtp1 = dialog.findViewById(R.id.otp_1);
        final EditText etOtp2 = dialog.findViewById(R.id.otp_2);
        final EditText etOtp3 = dialog.findViewById(R.id.otp_3);
        final EditText etOtp4 = dialog.findViewById(R.id.otp_4);
        final EditText etOtp5 = dialog.findViewById(R.id.otp_5);
        final EditText etOtp6 = dialog.findViewById(R.id.otp_6);

        // Any text change in a box, including a deletion, moves focus to the next box; the sixth
        // box has no watcher, so focus stays there.
        etOtp1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etOtp2.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etOtp2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etOtp3.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etOtp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etOtp4.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etOtp4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etOtp5.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etOtp5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etOtp6.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The dialog is shown before the submit listener is attached; the listener still takes
        // effect because it is set on the dialog's own button view.
        dialog.show();
        Button submit = dialog.findViewById(R.id.btn_submit_otp);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored in otp11 to otp66 because verifyTaskClose reads these fields, not the
                // EditTexts.
                otp11 = etOtp1.getText().toString();
                otp22 = etOtp2.getText().toString();
                otp33 = etOtp3.getText().toString();
                otp44 = etOtp4.getText().toString();
                otp55 = etOtp5.getText().toString();
                otp66 = etOtp6.getText().toString();

                // All six boxes must be non-empty; a box holding more than one character still
                // passes, and its whole text is joined in.
                if (etOtp1.getText().toString().equalsIgnoreCase("")
                        || etOtp2.getText().toString().equalsIgnoreCase("")
                        || etOtp3.getText().toString().equalsIgnoreCase("")
                        || etOtp4.getText().toString().equalsIgnoreCase("")
                        || etOtp5.getText().toString().equalsIgnoreCase("")
                        || etOtp6.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "Enter Valid Otp", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog closes as soon as the check request is sent, whatever the reply
                    // turns out to be.
                    verifyTaskClose(position, ownerId);
                    dialog.dismiss();

                }
            }
        });

    }

    /**
     * Builds "?", the user_id key, "=", ownerId, "&", the mobile key, "=", and the worker mobile
     * of that pending item, then sends it to processVerifyCloseOTP.
     */
    private void CloseTask(int position, String ownerId) {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        builder.append(ParamUtils.user_id);
        builder.append("=");
        builder.append(ownerId);
        builder.append("&");
        builder.append(ParamUtils.mobile);
        builder.append("=");
        builder.append(MainModelListpending.get(position).getWorkerMobile());

        LogUtil.debug("PARAMS: " + builder.toString());
        processVerifyCloseOTP(builder.toString());

    }

    /**
     * Posts the initiate OTP check to ServerHelper.VERIFY_INITIATE_TASK_OTP. When isOnline reports
     * false, nothing is sent and no callback runs.
     */
    private void processVerifyOTP(String url) {
        if (!isOnline()) {
            return;
        }
        OtherService.getInstance((Activity) getContext()).getStringObjectMultiPart(url, ServerHelper.VERIFY_INITIATE_TASK_OTP, new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject object = (JSONObject) response;
                    // On success it confirms and refetches, which also moves the item to its new
                    // status; any other status gives no feedback.
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(getContext(), "Verified", Toast.LENGTH_SHORT).show();
                        showPendingComplaintList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Builds the initiate query from ownerId and the digits otp1 to otp6 saved by showOtpDailog's
     * submit click.
     */
    private void initiateTask(String ownerId) {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        builder.append(ParamUtils.user_id);
        builder.append("=");
        builder.append(ownerId);
        builder.append("&");
        builder.append(ParamUtils.otp);
        builder.append("=");
        // Joins the six boxes in order; for boxes holding 1, 2, 3, 4, 5 and 6 the otp value is
        // "123456".
        builder.append(otp1 + otp2 + otp3 + otp4 + otp5 + otp6);

        // The OTP is left out of the log
        LogUtil.debug("PARAMS: ?" + ParamUtils.user_id + "=" + ownerId);
        processVerifyOTP(builder.toString());

    }

    /**
     * Posts to ServerHelper.send_task_close_otp; the reply changes nothing on screen, and a JSON
     * error is only printed.
     */
    private void processVerifyCloseOTP(String url) {
        if (!isOnline()) {
            return;
        }
        OtherService.getInstance((Activity) getContext()).getStringObjectMultiPart(url, ServerHelper.send_task_close_otp, new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject object = (JSONObject) response;
                    if (object.getString("status").equalsIgnoreCase("success")) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Initiate-flow dialog: full screen and cancelable, with the same six-box entry and focus
     * chaining as the close dialog, and it ends in initiateTask.
     */
    private void showOtpDailog(int position, String ownerId) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.initiate_task);
        // The window's current attributes are copied before width and height are set, so only the
        // size changes and the other window settings stay as they were.
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();

        Window window = dialog.getWindow();
        if (window != null) {
            lWindowParams.copyFrom(window.getAttributes());
            //This makes the dialog take up the full screen
            lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lWindowParams);
        }
        dialog.setCancelable(true);

        TextView textView = dialog.findViewById(R.id.tv_complaint_id);
        textView.setText(MainModelListpending.get(position).getComplaintId());

        final EditText etOtp1 = dialog.findViewById(R.id.otp_1);
        final EditText etOtp2 = dialog.findViewById(R.id.otp_2);
        final EditText etOtp3 = dialog.findViewById(R.id.otp_3);
        final EditText etOtp4 = dialog.findViewById(R.id.otp_4);
        final EditText etOtp5 = dialog.findViewById(R.id.otp_5);
        final EditText etOtp6 = dialog.findViewById(R.id.otp_6);

        etOtp1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etOtp2.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etOtp2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etOtp3.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etOtp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etOtp4.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etOtp4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etOtp5.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etOtp5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etOtp6.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
        Button submit = dialog.findViewById(R.id.btn_submit_otp);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saved to otp1 to otp6 for initiateTask, which builds the query from these fields
                // after the dialog is dismissed.
                otp1 = etOtp1.getText().toString();
                otp2 = etOtp2.getText().toString();
                otp3 = etOtp3.getText().toString();
                otp4 = etOtp4.getText().toString();
                otp5 = etOtp5.getText().toString();
                otp6 = etOtp6.getText().toString();

                if (etOtp1.getText().toString().equalsIgnoreCase("")
                        || etOtp2.getText().toString().equalsIgnoreCase("")
                        || etOtp3.getText().toString().equalsIgnoreCase("")
                        || etOtp4.getText().toString().equalsIgnoreCase("")
                        || etOtp5.getText().toString().equalsIgnoreCase("")
                        || etOtp6.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "Enter Valid Otp", Toast.LENGTH_SHORT).show();
                } else {
                    initiateTask(ownerId);
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Builds the close-check query from ownerId and otp11 to otp66, then passes along the position
     * so that a success can open the rating dialog for the same item.
     */
    private void verifyTaskClose(int position, String ownerId) {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        builder.append(ParamUtils.user_id);
        builder.append("=");
        builder.append(ownerId);
        builder.append("&");
        builder.append(ParamUtils.otp);
        builder.append("=");
        // Same join as in initiateTask, but over the close dialog's digit fields.
        builder.append(otp11 + otp22 + otp33 + otp44 + otp55 + otp66);

        // The OTP is left out of the log
        LogUtil.debug("PARAMS: ?" + ParamUtils.user_id + "=" + ownerId);
        processVerifyWorker(builder.toString(), position, ownerId);

    }

    /**
     * Posts to ServerHelper.verify_task_close_otp. On success it opens the rating dialog, shows a
     * toast and refetches; offline it does nothing.
     */
    private void processVerifyWorker(String url, int position, String ownerId) {
        if (!isOnline()) {
            return;
        }
        OtherService.getInstance((Activity) getContext()).getStringObjectMultiPart(url, ServerHelper.verify_task_close_otp, new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject object = (JSONObject) response;
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        // This reads MainModelListpending at the given position, so it must run
                        // before the reply of showPendingComplaintList below clears and refills
                        // that list.
                        showDaialogRating(position, ownerId);
                        Toast.makeText(getContext(), "Task Closed Successfully", Toast.LENGTH_SHORT).show();
                        showPendingComplaintList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Rating dialog for the closed item, filled from MainModelListpending at the given position;
     * its submit sends the bar's value with ownerId through showRatingDaiog.
     */
    private void showDaialogRating(int position, String ownerId) {
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.rating);

        TextView tvid = dialog.findViewById(R.id.tv_complaint_id);
        TextView tvName = dialog.findViewById(R.id.tv_worker_name);
        ratingBar = dialog.findViewById(R.id.rb_worker_rating);

        tvid.setText(MainModelListpending.get(position).getComplaintId());
        tvName.setText(MainModelListpending.get(position).getWorkerName());


        dialog.show();
        Button submit = dialog.findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating returns a float, so the value is sent in its String form; a bar at
                // four stars sends "4.0", and at three and a half, "3.5".
                String rating = String.valueOf(ratingBar.getRating());
                showRatingDaiog(ownerId, rating);
            }
        });

    }

    /**
     * Builds "?", the complaint_id key, "=", ownerId, "&", the rating key, "=", and the rating,
     * then hands it to processRating.
     */
    private void showRatingDaiog(String ownerId, String rating) {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        builder.append(ParamUtils.complaint_id);
        builder.append("=");
        builder.append(ownerId);
        builder.append("&");
        builder.append(ParamUtils.rating);
        builder.append("=");
        builder.append(rating);


        LogUtil.debug("PARAMS: " + builder.toString());
        processRating(builder.toString());

    }

    /**
     * Posts the rating to ServerHelper.worker_rating. Only a "success" reply dismisses the rating
     * dialog, so after a failure the user can submit again.
     */
    private void processRating(String url) {
        if (!isOnline()) {
            return;
        }
        OtherService.getInstance((Activity) getContext()).getStringObjectMultiPart(url, ServerHelper.worker_rating, new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject object = (JSONObject) response;
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        // Dismisses the dialog held in the field, which is the one most recently
                        // opened by showDaialogRating.
                        dialog.dismiss();
                        Toast.makeText(getContext(), "Thanks for Rating", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Drops the queued refresh with the view; onCreateView starts polling again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(myRunnable);
    }
}
