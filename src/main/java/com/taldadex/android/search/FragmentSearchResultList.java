/*
 * Runs a worker search from a key and text passed as fragment arguments and lists the results in a
 * RecyclerView. When the search succeeds it also loads a skill list, which feeds the spinner of
 * the add-worker dialog. Tapping a row's add control opens that dialog, which collects a skill, a
 * joining date and an optional payment, then posts an attach request and pops the back stack on
 * success. The empty-state button instead opens AddWorkerActivity.
 */
package com.taldadex.android.search;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.taldadex.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import module.adapter.SearchResultRecyclerAdapter;
import module.base.BaseFragment;
import module.bin.SearchResult;
import module.blu.ParamUtils;
import module.data.ApplicationPrefs;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.service.RequestCallBackList;
import module.service.SearchService;
import module.service.WorkerService;
import module.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import module.blu.ServerHelper;

/**
 * Acts as both the adapter's row click listener and the click listener for the empty-state add
 * button.
 */
public class FragmentSearchResultList extends BaseFragment implements SearchResultRecyclerAdapter.MyOnClickListener, View.OnClickListener {

    private View view;

    private Bundle bundle;
    private LinearLayout emptyView;
    private Button btnAdd;

    private RecyclerView searchResultRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private SearchResultRecyclerAdapter searchResultRecyclerAdapter;

    /**
     * The list the adapter was built with; results are added into this same list, so
     * notifyDataSetChanged shows them.
     */
    private List<SearchResult> searchResultList = new ArrayList<>();

    /**
     * True when the stored account type equals "Guest", ignoring case; it is passed to both the
     * search and the attach calls.
     */
    private boolean isGuest;

    /**
     * Both stay empty unless the arguments contain both keys, and then no search is sent.
     */
    private String searchKey = "", searchText = "";
    /**
     * Starts empty so the dialog spinner has a valid array before the skill list arrives; it is
     * replaced whole, never changed in place.
     */
    private String[] skillArray = new String[0];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_search_result_list, container, false);

        initViews();

        // Read after initViews but before processGetSearchResult, which needs it.
        isGuest = ApplicationPrefs.getInstance(getContext()).getAccountType().equalsIgnoreCase("Guest");

        if (getArguments() != null) {
            bundle = getArguments();
            // Both the proof key and the proof id must be present; with only one, nothing is
            // searched and the list stays empty.
            if (bundle.containsKey(ParamUtils.identity_proof_proof_key) && bundle.containsKey(ParamUtils.identity_proof_id)) {
                searchKey = bundle.getString(ParamUtils.identity_proof_proof_key);
                searchText = bundle.getString(ParamUtils.identity_proof_id);

                processGetSearchResult();
            }
        }

        return view;
    }

    private void initViews() {
        emptyView = (LinearLayout) view.findViewById(R.id.search_result_list_layout_empty);
        btnAdd = (Button) view.findViewById(R.id.search_result_list_btn_add);
        emptyView.setVisibility(View.GONE);

        searchResultRecycler = (RecyclerView) view.findViewById(R.id.search_result_list_recycler);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        searchResultRecycler.setLayoutManager(layoutManager);
        // The adapter gets emptyView, which initViews hides at first; showing it is left to the
        // adapter.
        searchResultRecyclerAdapter = new SearchResultRecyclerAdapter(getActivity(), searchResultList, emptyView);
        searchResultRecyclerAdapter.setMyOnClickListener(this);

        searchResultRecycler.setAdapter(searchResultRecyclerAdapter);

        btnAdd.setOnClickListener(this);
    }

    /**
     * Only the success callback is handled here. On success the results are appended, not
     * replaced, and then the skill list is requested.
     */
    private void processGetSearchResult() {
        SearchService.getInstance(getActivity()).searchWorker(isGuest, getSearchParams(),
                new RequestCallBackList() {
                    @Override
                    public void onSuccess(List mList) {
                        searchResultList.addAll(mList);
                        searchResultRecyclerAdapter.notifyDataSetChanged();
                        // The skill list is fetched only after a successful search, so skillArray
                        // stays empty if the search never succeeds.
                        processGetSkillList();
                        if (!mList.isEmpty()) {
                            LogUtil.debug("SearchList: " + mList.get(0).toString());
                        }
                    }

                });
    }

    /**
     * Builds a query string of the form ?<client_id>=<id>&..., choosing the rest by key. The
     * mobile key gives &<mobile>=<text>, and the DEWI key gives &<dewi_id>=<text>. Any other key,
     * such as "ad", gives &<proof_key>=ad&<proof_id>=<text>.
     */
    private String getSearchParams() {
        StringBuilder params = new StringBuilder();
        params.append("?");
        params.append(ParamUtils.client_id);
        params.append("=");
        params.append(prefs.getClientId());

        params.append("&");
        // Keys are compared ignoring case against the same ParamUtils constants that the options
        // fragment sends.
        if (searchKey.equalsIgnoreCase(ParamUtils.mobile)) {
            params.append(ParamUtils.mobile);
            params.append("=");
            params.append(searchText);
        } else if (searchKey.equalsIgnoreCase(ParamUtils.dewi_id)) {
            params.append(ParamUtils.dewi_id);
            params.append("=");
            params.append(searchText);
        } else {
            params.append(ParamUtils.identity_proof_proof_key);
            params.append("=");
            params.append(searchKey);
            params.append("&");
            params.append(ParamUtils.identity_proof_id);
            params.append("=");
            params.append(searchText);
        }

        LogUtil.debug("Params: " + params.toString());

        return params.toString();
    }

    /**
     * Expects a JSONObject with a "data" array of strings; if the cast or parse fails, the stack
     * trace is printed and skillArray keeps its old value.
     */
    private void processGetSkillList() {

        OtherService.getInstance(getActivity()).getStringArray("", ServerHelper.GET_SKILL_LIST, new RequestCallBack() {
            @Override
            public void onSuccess(Object object) {
                if (object != null) {
                    try {
                        JSONObject jObject = (JSONObject) object;
                        // Each element is read with getString, which converts non-string entries
                        // to text.
                        JSONArray jArray = (JSONArray) jObject.get("data");
                        String[] stringArray = new String[jArray.length()];

                        for (int i = 0; i < jArray.length(); i++) {
                            stringArray[i] = jArray.getString(i);
                        }

                        // Swapped in only once the loop has finished, so a failure part way
                        // through never leaves a half-filled array.
                        skillArray = stringArray;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onMyClick(View view, int position) {
        // Only the add control inside a row opens the dialog; other clicks on a row are ignored
        // here.
        if (view.getId() == R.id.item_search_result_tv_add) {
            showAddWorkerDialog(position);
        }
    }

    private void showAddWorkerDialog(int position) {

        // The position comes from the adapter and indexes searchResultList directly.
        final SearchResult searchResult = searchResultList.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialog = inflater.inflate(R.layout.dialog_add_worker, null);

        final Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTimeInMillis(System.currentTimeMillis());

        // One-element arrays let the anonymous listeners below store the chosen skill and date
        // while the references stay final; null means not yet chosen.
        final String skill[] = new String[1];
        final String fromDate[] = new String[1];

        Spinner spinner = (Spinner) dialog.findViewById(R.id.dialog_add_worker_spinner_skills);

        final TextView tvSubmit = (TextView) dialog.findViewById(R.id.dialog_add_worker_tv_submit);
        final TextView tvDate = (TextView) dialog.findViewById(R.id.dialog_add_worker_tv_date);
        final EditText etPayment = (EditText) dialog.findViewById(R.id.dialog_add_worker_et_payment);

        builder.setView(dialog);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Spinner entries come from skillArray, and selecting index i stores the entry at that
        // same index. Until the skill list arrives the spinner is empty.
        ArrayAdapter spinnerAdapter = new ArrayAdapter(getActivity(), R.layout.support_simple_spinner_dropdown_item, skillArray);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                skill[0] = skillArray[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months start at zero, so one is added; day 5 of month index 2
                        // in year Y becomes "5-3-Y", with no zero padding.
                        fromDate[0] = day + "-" + (month + 1) + "-" + year;
                        tvDate.setText(fromDate[0]);
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A skill is set only through the spinner's selection callback, so with an empty
                // skillArray this check blocks submission.
                if (skill[0] == null || fromDate[0] == null) {
                    Toast.makeText(getActivity(), "Please select skill and joining date", Toast.LENGTH_SHORT).show();
                    return;
                }
                StringBuilder params = new StringBuilder();
                params.append("?");
                params.append(ParamUtils.client_id);
                params.append("=");
                params.append(prefs.getClientId());
                params.append("&");
                params.append(ParamUtils.worker_id);
                params.append("=");
                params.append(searchResult._id.$id);
                params.append("&");
                params.append(ParamUtils.from_date);
                params.append("=");
                params.append(fromDate[0]);
                params.append("&");
                params.append(ParamUtils.designation);
                params.append("=");
                params.append(skill[0]);
                // Salary is added only when the payment field is non-empty; skill and date are
                // always sent.
                if (!TextUtils.isEmpty(etPayment.getText().toString())) {
                    params.append("&");
                    params.append(ParamUtils.salary);
                    params.append("=");
                    params.append(etPayment.getText().toString());
                }

                // Sent as a POST with the parameters in the query string; only the success
                // callback is handled.
                WorkerService.getInstance(getActivity()).attachWorker(isGuest, Request.Method.POST, params.toString(), new RequestCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        try {
                            JSONObject jObject = (JSONObject) object;
                            // Only a status of "success" (ignoring case) closes the dialog; any
                            // other status leaves it open with an error toast.
                            if (jObject.getString("status").equalsIgnoreCase("success")) {
                                alertDialog.dismiss();
                                Toast.makeText(getActivity(), "Worker add request successfully sent.", Toast.LENGTH_SHORT).show();
                                // Pops the activity's fragment back stack; in AddWorkerActivity, a
                                // pop that empties the stack also finishes the activity.
                                getActivity().getSupportFragmentManager().popBackStack();
                            } else {
                                Toast.makeText(getActivity(), "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                LogUtil.debug("PARAMS: " + params.toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_result_list_btn_add) {
            // Started without EXTRA_FOR_ORDER, so AddWorkerActivity opens with isForOrder false
            // and the Search Worker title.
            startActivity(new Intent(getActivity(), AddWorkerActivity.class));
        }
    }
}
