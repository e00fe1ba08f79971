/*
 * Runs the third step of the add-worker flow. It collects a native address (two address lines, a
 * PIN and a mobile number) and a state and district picked from lists fetched from the server. On
 * creation it inflates the layout, binds the views and requests the state list. Each state
 * selection then requests that state's districts, which fill the second spinner. The spinner
 * listeners keep stateName and districtName in fields; on Next these are validated with the text
 * fields, written into the first worker entry of the session's shared WorkerAllDataTemp, and the
 * parent swaps in the fourth step.
 */
package com.taldadex.android.add_worker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import module.adapter.StateListAdapter;
import module.base.BaseFragment;
import module.bin.State;
import module.bin.WorkerAllDataTemp;
import module.data.Session;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;
import module.validation.Validation;

import org.json.JSONArray;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class AddWorkerFragmentThree extends BaseFragment implements View.OnClickListener {

    private View view;
    private EditText etAddress1;
    private EditText etAddress2;
    private EditText etMobileNo;
    private EditText etPINCode;
    private Spinner stateSpinner;
    private Spinner districtSpinner;
    private Button btnNext;

    /**
     * District names for the most recently fetched state; the district spinner's positions index
     * straight into this array, and each district response replaces it.
     */
    private String[] districtArray;
    /**
     * Parsed from the state response. Spinner positions index into it, and onClick copies it onto
     * the session data, where it is null if no state response was parsed.
     */
    private List<State> stateList;
    /**
     * Both start empty, so validateInput reports state and district as missing until a spinner
     * listener sets them.
     */
    private String stateName = "";
    private String districtName = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_worker_three, container, false);
        initViews();
        // Requested after initViews because the response callback fills stateSpinner.
        processGetStateList();
        btnNext.setOnClickListener(this);
        return view;
    }

    private void initViews() {
        etAddress1 = (EditText) view.findViewById(R.id.add_worker_three_et_address1);
        etAddress2 = (EditText) view.findViewById(R.id.add_worker_three_et_address2);
        etPINCode = (EditText) view.findViewById(R.id.add_worker_three_et_pin);
        etMobileNo = (EditText) view.findViewById(R.id.add_worker_three_et_mobile);
        stateSpinner = (Spinner) view.findViewById(R.id.add_worker_three_spinner_state);
        districtSpinner = (Spinner) view.findViewById(R.id.add_worker_three_spinner_district);
        btnNext = (Button) view.findViewById(R.id.add_worker_three_btn_next);
    }

    private void processGetStateList() {
        // When offline nothing is requested, the state spinner stays empty and validation later
        // fails on the state.
        if(!isOnline()) {
            return;
        }
        OtherService.getInstance(getActivity())
                .getStringArray("", ServerHelper.GET_STATE_LIST, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        if(object != null) {
                            try {
                                JSONObject responseObject = (JSONObject) object;
                                // Expects a JSON object holding a "data" array; any other shape
                                // throws and is caught below, leaving the spinner unchanged.
                                JSONArray dataArray = (JSONArray) responseObject.get("data");
                                Type listType = new TypeToken<ArrayList<State>>(){}.getType();
                                // Gson fills each State by field name; only name and state_code
                                // are read here.
                                stateList = new Gson().fromJson(dataArray.toString(), listType);
                                StateListAdapter adapter = new StateListAdapter(getContext(), stateList);
                                stateSpinner.setAdapter(adapter);
                                // A Spinner with items reports its first selection once laid out,
                                // so the first state's districts are normally requested without a
                                // tap.
                                stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                        // Each selection replaces stateName and starts a new
                                        // district request; districtName keeps its old value until
                                        // the new district list reports a selection.
                                        stateName = stateList.get(position).name;
                                        processGetDistrictList(stateList.get(position).state_code);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            } catch (Exception e) {
                                // Failures are only printed, so the user sees no message and the
                                // spinner stays as it was.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the districts of one state code and rebuilds the district spinner from their "name"
     * fields.
     */
    private void processGetDistrictList(String state_code) {
        if(!isOnline()) {
            return;
        }
        OtherService.getInstance(getActivity())
                .getStringArray(state_code.replace(" ", "%20"), ServerHelper.GET_DISTRICT_LIST, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        if(object != null) {
                            try {
                                JSONObject responseObject = (JSONObject) object;
                                JSONArray dataArray = (JSONArray) responseObject.get("data");
                                // Sized from the response; an empty "data" array gives an empty
                                // spinner, and districtName then keeps whatever it held before.
                                districtArray = new String[dataArray.length()];
                                for (int i=0; i<dataArray.length(); i++) {
                                    JSONObject district = dataArray.getJSONObject(i);
                                    // A district object without "name" throws JSONException, which
                                    // abandons the whole list in the catch below.
                                    districtArray[i] = district.getString("name");
                                }
                                ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, districtArray);
                                districtSpinner.setAdapter(adapter);
                                districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                        districtName = districtArray[position];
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
    }

    @Override
    public void onClick(View v) {
        // Validation runs only for the Next button, and its toasts appear before anything is
        // saved.
        if(v.getId() == R.id.add_worker_three_btn_next && validateInput()) {
            // The session must already hold worker data whose first worker_data entry has a
            // native_address; otherwise get(0) or the field access throws.
            WorkerAllDataTemp workerData = Session.getInstance().getWorkerAllData();
            workerData.worker_data.get(0).native_address.address1 = etAddress1.getText().toString();
            workerData.worker_data.get(0).native_address.address2 = etAddress2.getText().toString();
            workerData.worker_data.get(0).native_address.state = stateName;
            workerData.worker_data.get(0).native_address.district = districtName;
            workerData.worker_data.get(0).native_address.pin = etPINCode.getText().toString();
            workerData.worker_data.get(0).native_address.phone = etMobileNo.getText().toString();
            workerData.stateList = stateList;

            Session.getInstance().setWorkerAllData(workerData);
            LogUtil.debug("AddWorkerThree N_Address1:"+workerData.worker_data.get(0).native_address.address1+" N_Address2:"+workerData.worker_data.get(0).native_address.address2+" N_State:"+workerData.worker_data.get(0).native_address.state);

            // Without a parent fragment the data is still saved but no step change happens; the
            // cast expects the parent to be AddWorkerMainFragment.
            if(getParentFragment() != null) {
                AddWorkerMainFragment addWorkerMainFragment = (AddWorkerMainFragment) getParentFragment();
                addWorkerMainFragment.replaceFragment(new AddWorkerFragmentFour());
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reinstalled on every resume because onPause replaces the listener with one that consumes
        // nothing.
        setMyKeyListener();
    }



    public void setMyKeyListener() {
        if (getView() != null) {
            // The root view only receives key events while it is focusable and focused.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // Pops only when this fragment is the one shown in the parent's container;
                        // otherwise false lets the back key be handled elsewhere.
                        if(getParentFragment().getChildFragmentManager().findFragmentById(R.id.add_worker_main_container) instanceof AddWorkerFragmentThree) {
                            getParentFragment().getChildFragmentManager().popBackStack();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }



    /**
     * Runs every check instead of stopping at the first, so all failing fields report at once;
     * true only when all pass.
     */
    private boolean validateInput() {
        boolean isValid = true;
        if (!Validation.hasText(etAddress1))
            isValid = false;
        if (!Validation.hasText(etAddress2))
            isValid = false;
        if (!Validation.isPhoneNumber(etMobileNo, true))
            isValid = false;
        if (!Validation.hasText(etPINCode))
            isValid = false;
        // A blank or whitespace-only name counts as not selected.
        if (stateName == null || stateName.trim().length() <= 0) {
            Toast.makeText(context, "Please select state", Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        if (districtName == null || districtName.trim().length() <= 0) {
            Toast.makeText(context, "Please select district", Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        return isValid;
    }



    @Override
    public void onPause() {
        super.onPause();
        // The replacement listener returns false for every key, so back presses are not consumed
        // while this fragment is paused.
        if (getView() != null) {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }
    }

}
