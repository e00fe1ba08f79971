/*
 * Collects the worker's local address as one step of the add-worker flow, either typed in or
 * copied from the native address already in the session's WorkerAllDataTemp. The state spinner is
 * filled from the session's stateList, and each state selection fetches that state's districts
 * from the server to refill the district spinner. stateName and districtName track the current
 * picks. The checkbox copies the native address into the inputs and disables them. Next validates,
 * stores one Address as the first worker's local address and swaps in AddWorkerFragmentFive.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.taldadex.android.R;

import java.util.List;

import module.adapter.StateListAdapter;
import module.base.BaseFragment;
import module.bin.Address;
import module.bin.State;
import module.bin.WorkerAllDataTemp;
import module.data.Session;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.validation.Validation;

import org.json.JSONArray;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class AddWorkerFragmentFour extends BaseFragment implements View.OnClickListener {

    private View view;

    private CheckBox chkBoxSameAddress;

    private EditText etAddress1;
    private EditText etAddress2;
    private EditText etPINCode;
    private EditText etMobileNo;
    private Button btnNext;

    private Spinner stateSpinner, districtSpinner;

    /**
     * District names from the latest server reply for the selected state; null until the first
     * reply and replaced whole by each later one.
     */
    private String[] districtArray;
    /**
     * Start empty, so validateInput rejects a typed address until spinner selections set them.
     */
    private String stateName = "", districtName = "";

    private List<State> stateList;

    private boolean usePermenentAddress;

    public AddWorkerFragmentFour() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_worker_four, container, false);

        // initViews must run before setDataToViews and the listeners below, which use the views it
        // looks up.
        initViews();
        setDataToViews();
        chkBoxSameAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked copies the native address and locks the inputs; unchecked unlocks them
                // but leaves the copied text in place.
                usePermenentAddress = b;
                toggleInput(!b);
            }
        });
        btnNext.setOnClickListener(this);

        return view;
    }

    private void initViews() {
        chkBoxSameAddress = (CheckBox) view.findViewById(R.id.add_worker_four_chkbox_same_addrss);
        etAddress1 = (EditText) view.findViewById(R.id.add_worker_four_et_address1);
        etAddress2 = (EditText) view.findViewById(R.id.add_worker_four_et_address2);
        etPINCode = (EditText) view.findViewById(R.id.add_worker_four_et_pin);
        etMobileNo = (EditText) view.findViewById(R.id.add_worker_four_et_mobile);
        stateSpinner = (Spinner) view.findViewById(R.id.add_worker_four_spinner_state);
        districtSpinner = (Spinner) view.findViewById(R.id.add_worker_four_spinner_district);
        btnNext = (Button) view.findViewById(R.id.add_worker_four_btn_next);
    }

    private void setDataToViews() {
        // Read from the session, so the list must be filled before this screen opens; the spinner,
        // its selection listener and toggleInput all index into it.
        stateList = Session.getInstance().getWorkerAllData().stateList;
        StateListAdapter stateListAdapter = new StateListAdapter(getContext(), stateList);
        stateSpinner.setAdapter(stateListAdapter);
        // A Spinner also reports its initial selection once laid out, so the first state's
        // districts are usually fetched without any user action.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                stateName = stateList.get(index).name;
                processGetDistrictList(stateList.get(index).state_code);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Asks the server for the districts of stateCode, sending spaces as %20. On success it
     * rebuilds districtArray and the district spinner from the reply's data array, reading each
     * item's name. When isOnline is false nothing is requested and the previous districts stay.
     */
    private void processGetDistrictList(String stateCode) {

        if (!isOnline())
            return;

        OtherService.getInstance(getActivity()).getStringArray(stateCode.replace(" ", "%20"), ServerHelper.GET_DISTRICT_LIST, new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    try {
                        JSONArray dataArray = (JSONArray) ((JSONObject) response).get("data");
                        // Example: a reply whose data holds two objects named A and B gives
                        // districtArray {A, B}, and picking row 1 sets districtName to B.
                        districtArray = new String[dataArray.length()];
                        for (int i=0; i<dataArray.length(); i++)
                            districtArray[i] = dataArray.getJSONObject(i).getString("name");

                        ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(
                                getActivity(), android.R.layout.simple_list_item_1, districtArray);
                        districtSpinner.setAdapter(districtAdapter);
                        // districtName changes only through a selection event, so a new reply does
                        // not by itself clear the name picked from the previous list.
                        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                                districtName = districtArray[index];
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_worker_four_btn_next:
                if (!validateInput())
                    return;
                WorkerAllDataTemp allDataTemp = Session.getInstance().getWorkerAllData();

                Address address = new Address();
                // Checked copies each field of the first worker's native_address and ignores what
                // the disabled inputs show; worker_data must already hold at least one worker with
                // a native address.
                if (chkBoxSameAddress.isChecked()) {
                    address.address1 = allDataTemp.worker_data.get(0).native_address.address1;
                    address.address2 = allDataTemp.worker_data.get(0).native_address.address2;
                    address.state = allDataTemp.worker_data.get(0).native_address.state;
                    address.district = allDataTemp.worker_data.get(0).native_address.district;
                    address.pin = allDataTemp.worker_data.get(0).native_address.pin;
                    address.phone = allDataTemp.worker_data.get(0).native_address.phone;
                } else {
                    // Unchecked uses the typed text and the tracked stateName and districtName.
                    address.address1 = etAddress1.getText().toString();
                    address.address2 = etAddress2.getText().toString();
                    address.state = stateName;
                    address.district = districtName;
                    address.pin = etPINCode.getText().toString();
                    address.phone = etMobileNo.getText().toString();
                }
                // The list is emptied first, so Next pressed again after Back keeps one local
                // address, the latest.
                allDataTemp.worker_data.get(0).local_address.clear();
                allDataTemp.worker_data.get(0).local_address.add(address);
                Session.getInstance().setWorkerAllData(allDataTemp);

                // The session is saved even when there is no parent to move on to the next step.
                if (getParentFragment() != null)
                    ((AddWorkerMainFragment) getParentFragment()).replaceFragment(new AddWorkerFragmentFive());

                break;
            default:
                break;
        }
    }

    /**
     * When disabling, fills the inputs from the native address first; when enabling, only unlocks
     * them.
     */
    private void toggleInput(boolean enable) {
        if (!enable) {
            WorkerAllDataTemp allDataTemp = Session.getInstance().getWorkerAllData();
            etAddress1.setText(allDataTemp.worker_data.get(0).native_address.address1);
            etAddress2.setText(allDataTemp.worker_data.get(0).native_address.address2);
            for (int i=0; i<stateList.size(); i++) {
                // Compared ignoring case and without stopping at a match, so with duplicate names
                // the last one wins; a changed selection fires the spinner's listener, which
                // starts a fresh district request.
                if (stateList.get(i).name.equalsIgnoreCase(allDataTemp.worker_data.get(0).native_address.state))
                    stateSpinner.setSelection(i);
            }
            // Matched against the district names currently loaded in districtArray, if any.
            for (int i=0; districtArray != null && i<districtArray.length; i++) {
                if (districtArray[i].equalsIgnoreCase(allDataTemp.worker_data.get(0).native_address.district))
                    districtSpinner.setSelection(i);
            }
            etPINCode.setText(allDataTemp.worker_data.get(0).native_address.pin);
            etMobileNo.setText(allDataTemp.worker_data.get(0).native_address.phone);
        }
        etAddress1.setEnabled(enable);
        etAddress2.setEnabled(enable);
        etPINCode.setEnabled(enable);
        etMobileNo.setEnabled(enable);
        stateSpinner.setEnabled(enable);
        districtSpinner.setEnabled(enable);
    }

    private boolean validateInput() {
        // When copying the native address nothing is checked, since the values come from the
        // session.
        if (chkBoxSameAddress.isChecked())
            return true;

        // Every check runs even after one fails, so all missing inputs get feedback at once; only
        // the state and district checks toast here, the rest go through Validation.
        boolean isSuccess = true;

        if (!Validation.hasText(etAddress1))
            isSuccess = false;

        if (!Validation.hasText(etAddress2))
            isSuccess = false;

        if (!Validation.isPhoneNumber(etMobileNo, true))
            isSuccess = false;

        if (!Validation.hasText(etPINCode))
            isSuccess = false;

        if (stateName == null || stateName.trim().length() <= 0) {
            Toast.makeText(context, "Please select state", Toast.LENGTH_SHORT).show();
            isSuccess = false;
        }

        if (districtName == null || districtName.trim().length() <= 0) {
            Toast.makeText(context, "Please select district", Toast.LENGTH_SHORT).show();
            isSuccess = false;
        }

        return isSuccess;
    }

    @Override
    public void onResume() {
        super.onResume();
        setMyKeyListener();
    }

    /**
     * Focuses the root view so it receives key events, and lets Back pop the parent's child back
     * stack only while this fragment is the one in add_worker_main_container.
     */
    public void setMyKeyListener() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        boolean isBackPressed = false;
                        if (getParentFragment().getChildFragmentManager().findFragmentById(R.id.add_worker_main_container) instanceof AddWorkerFragmentFour) {
                            isBackPressed = true;
                        }
                        if (isBackPressed) {
                            getParentFragment().getChildFragmentManager().popBackStack();
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Swaps in a listener that returns false for every key, so a paused screen no longer
        // consumes Back; onResume reinstalls the real one.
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
