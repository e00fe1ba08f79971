/*
 * First step of an add-worker form. It collects name, nickname, guardian name and relation, email,
 * mobile and a date of birth picked from a dialog, and validates them. It then stores them as the
 * only worker entry of a new WorkerAllDataTemp in the Session singleton and asks the parent
 * AddWorkerMainFragment to show AddWorkerFragmentTwo. The view fields are looked up once in
 * onCreateView and shared by the click, spinner and validation code. setMyKeyListener adds
 * back-key handling that either finishes the activity or pops the back stack.
 */
package com.taldadex.android.add_worker;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;
import com.taldadex.android.search.AddWorkerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import module.base.BaseFragment;
import module.bin.WorkerAllDataTemp;
import module.bin.WorkerData;
import module.data.Session;
import module.utils.LogUtil;
import module.validation.Validation;

public class AddWorkerFragmentOne extends BaseFragment implements View.OnClickListener {

    private EditText etName, etNickName, etGuardianName, etEmail, etNumber;
    private Button btnNext;
    private TextView tvDOB;
    /**
     * Holds the guardian_relation entry at the spinner's selected position, and stays null until
     * the spinner reports a selection.
     */
    private String relation;
    private Spinner relationSpinner;
    private View view;
    /**
     * Assigned in onCreateView; the Next branch of onClick writes the collected data into it.
     */
    Session session;

    public AddWorkerFragmentOne() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_worker_one, container, false);

        // Must run before setDataToViews, which needs relationSpinner, and before the click
        // listeners are attached to btnNext and tvDOB.
        initViews();
        setDataToViews();
        session = Session.getInstance();

        btnNext.setOnClickListener(this);
        tvDOB.setOnClickListener(this);

        return view;
    }

    private void initViews() {
        btnNext = (Button) view.findViewById(R.id.add_worker_one_btn_next);

        etName = (EditText) view.findViewById(R.id.add_worker_one_et_name);
        etNickName = (EditText) view.findViewById(R.id.add_worker_one_et_nick_name);
        etGuardianName = (EditText) view.findViewById(R.id.add_worker_one_et_guardian);
        etEmail = (EditText) view.findViewById(R.id.add_worker_one_et_email);
        etNumber = (EditText) view.findViewById(R.id.add_worker_one_et_mobile);

        tvDOB = (TextView) view.findViewById(R.id.add_worker_one_tv_dob);
        relationSpinner = (Spinner) view.findViewById(R.id.add_worker_one_spinner_relation);
    }

    private void setDataToViews() {
        // Final so the anonymous listener can read it, and the adapter shows this same array, so a
        // spinner position indexes the matching relation string.
        final String[] array = getActivity().getResources().getStringArray(R.array.guardian_relation);
        ArrayAdapter<String> relationAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.support_simple_spinner_dropdown_item, array);

        relationSpinner.setAdapter(relationAdapter);
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                relation=array[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_worker_one_btn_next:
                // validateInput runs first, so field errors appear even when there is no parent
                // fragment. Without a parent, nothing is saved and no navigation happens, because
                // the cast below needs one.
                if(validateInput() && getParentFragment() != null) {

                    // Fresh objects on every valid click, so data from an earlier click is not
                    // reused.
                    WorkerAllDataTemp workerAllData=new WorkerAllDataTemp();
                    WorkerData workerData=new WorkerData();

                    workerData.name=etName.getText().toString();
                    workerData.alias=etNickName.getText().toString();
                    workerData.guardian.name=etGuardianName.getText().toString();
                    workerData.guardian.relation=relation;
                    workerData.email=etEmail.getText().toString();
                    workerData.mobile=etNumber.getText().toString();
                    workerData.dob=tvDOB.getText().toString();

                    workerAllData.worker_data.add(workerData);
                    // The session's worker data is replaced outright, so it ends up holding
                    // exactly the one worker built here.
                    session.setWorkerAllData(null);
                    session.setWorkerAllData(workerAllData);

                    LogUtil.debug(
                            "AddWorkerOne: name:"+workerAllData.worker_data.get(0).name+
                                    " alias:"+workerAllData.worker_data.get(0).alias+
                                    " GuardianName:"+workerAllData.worker_data.get(0).guardian.name+
                                    " Email:"+workerAllData.worker_data.get(0).email+
                                    " Mobile:"+workerAllData.worker_data.get(0).mobile+
                                    " Dob:"+workerAllData.worker_data.get(0).dob

                    );

                    ((AddWorkerMainFragment) getParentFragment()).replaceFragment(new AddWorkerFragmentTwo());
                }
                break;

            case R.id.add_worker_one_tv_dob:
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());
                // The dialog opens on today's date.
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based. For example, 5 March 2001 arrives as
                        // monthOfYear 2 and dayOfMonth 5 and is shown as "05-03-2001", the
                        // dd-MM-yyyy form that validateInput parses.
                        monthOfYear=monthOfYear+1;
                        String day=(dayOfMonth<10)?"0"+dayOfMonth:String.valueOf(dayOfMonth);
                        String month=(monthOfYear<10)?"0"+monthOfYear:String.valueOf(monthOfYear);
                        tvDOB.setText(day+"-"+month+"-"+year);
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    /**
     * Performs the same move to the second step as the Next button, but skips validation and does
     * not write to the session.
     */
    public void replaceFragment() {
        if (getParentFragment() != null) {
            ((AddWorkerMainFragment) getParentFragment()).replaceFragment(new AddWorkerFragmentTwo());
        }
    }

    private boolean validateInput() {
        // Every check runs instead of returning early, so all invalid fields are flagged in a
        // single pass.
        boolean isValid=true;

        if (!Validation.hasText(etName)) isValid=false;

        if (!Validation.isPhoneNumber(etNumber, true)) isValid= false;

        if (!Validation.hasText(etGuardianName)) isValid= false;

        // An empty date also makes the parse below throw. Its handler then replaces this error
        // with "Invalid DOB" and shows the "Invalid date" toast as well.
        if(tvDOB.getText().toString().trim().length()<=0) {
            tvDOB.setError("Select date");
            isValid=false;
        }

        // SimpleDateFormat is lenient by default, so an impossible day such as "31-02-2001" rolls
        // over into March instead of failing to parse.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date today= null;
        Date dateOfBirth=null;
        try {
            // Formatting and then re-parsing drops the time of day, so today is midnight of the
            // current date and the comparison works on whole calendar days.
            today = dateFormat.parse(dateFormat.format(new Date(System.currentTimeMillis())));
            dateOfBirth=dateFormat.parse(tvDOB.getText().toString());

            // Today's date counts as a future date here, so the latest birth date that is accepted
            // is yesterday.
            if (dateOfBirth.after(today) || dateOfBirth.equals(today)) {
                tvDOB.setError("Can not be a future date");
                Toast.makeText(this.getActivity(), "Date of birth can not be in future", Toast.LENGTH_SHORT).show();
                isValid=false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            tvDOB.setError("Invalid DOB");
            Toast.makeText(this.getActivity(), "Invalid date", Toast.LENGTH_SHORT).show();
            isValid=false;
        }

        return isValid;
    }

    @Override
    public void onResume() {
        // Does nothing beyond the superclass call, so the back-key handling is not installed from
        // here.
        super.onResume();
    }

    public void setMyKeyListener() {
        // Has an effect only once the fragment's view exists. Focus is requested so the root view
        // receives key events.
        if (getView() != null) {

            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Only the key code is checked, not the event action, so both the press and
                    // the release of the back key pass through this branch.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                        Toast.makeText(getActivity(), "" + getActivity().getLocalClassName(), Toast.LENGTH_SHORT)
                                .show();


                        // Inside AddWorkerActivity, the activity is finished but false is
                        // returned, so the event is not consumed.
                        if (getActivity() instanceof AddWorkerActivity) {
                            getActivity().finish();
                        } else if (getFragmentManager()
                                .findFragmentById(R.id.add_worker_main_container) instanceof AddWorkerFragmentOne) {
                            // Otherwise, if this fragment is the one showing in
                            // add_worker_main_container, the back stack is popped back through the
                            // entry named "AddWorkerMainFragment", that entry included, and the
                            // key is consumed.
                            getActivity().getSupportFragmentManager().popBackStack("AddWorkerMainFragment",
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            return true;
                        }
                    }
                    return false;

                }
            });

        }
    }

}
