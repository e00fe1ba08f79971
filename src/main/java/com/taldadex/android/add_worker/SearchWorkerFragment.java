/*
 * Lets the user pick one identity-document type from ten checkboxes, enter a number, and open a
 * result list. Every checkbox reports to onCheckedChanged, which clears all boxes before honouring
 * a new check, so they act like a radio group. It stores a short key for the chosen type in search
 * and colours that label with the accent colour, leaving the rest gray. The search button passes
 * that key to onMyCheckedChange, which checks both the key and the typed text. It then replaces
 * the child container with FragmentSearchResultList, passing the key and number as arguments.
 */
package com.taldadex.android.add_worker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;
import com.taldadex.android.search.FragmentSearchOptions;
import com.taldadex.android.search.FragmentSearchResultList;

import module.app.AppController;
import module.base.BaseFragment;
import module.blu.ParamUtils;

/**
 * A simple {@link BaseFragment} subclass.
 */
public class SearchWorkerFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private View view;
    /**
     * Each checkbox has a label at the same position in the next declaration; their colours are
     * switched together.
     */
    private CheckBox cbAdhar, cbVoter, cbLicense, cbRation, cbPan, cbPassport,
            cbPassbook, cbOtherId, cbMobile, cbDEWIID;
    private TextView tvAdhar, tvVoter, tvLicense, tvRation, tvPan, tvPassport,
            tvPassbook, tvOtherId, tvMobile, tvDEWIID;
    private Button search_btn;
    private Fragment fragment;
    private FragmentManager fragmentManager;
    private FragmentSearchOptions.OnMyCheckedChangeListener onMyCheckedChangeListener;
    private boolean searchOptionSelected = false;
    /**
     * Key of the currently checked box, or "" when none is checked; onMyCheckedChange refuses to
     * search while it is empty.
     */
    String search = "";
    private EditText etSearchText;


    public SearchWorkerFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_worker, container, false);
        initViews();
        // All ten boxes share this fragment as listener, so the switch in onCheckedChanged tells
        // them apart by view id.
        cbAdhar.setOnCheckedChangeListener(this);
        cbVoter.setOnCheckedChangeListener(this);
        cbLicense.setOnCheckedChangeListener(this);
        cbRation.setOnCheckedChangeListener(this);
        cbPan.setOnCheckedChangeListener(this);
        cbPassport.setOnCheckedChangeListener(this);
        cbPassbook.setOnCheckedChangeListener(this);
        cbOtherId.setOnCheckedChangeListener(this);
        cbMobile.setOnCheckedChangeListener(this);
        cbDEWIID.setOnCheckedChangeListener(this);

        cbDEWIID.setOnCheckedChangeListener(this);
        fragmentManager = getActivity().getSupportFragmentManager();
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the key as it stands at click time; the typed text is read later inside
                // onMyCheckedChange.
                onMyCheckedChange(search);
            }
        });
        return view;
    }

    /**
     * Must run after the layout is inflated, since every lookup searches view.
     */
    private void initViews() {

        search_btn = (Button) view.findViewById(R.id.search_btn);
        etSearchText = (EditText) view.findViewById(R.id.search_et_number);
        cbAdhar = (CheckBox) view.findViewById(R.id.search_options_radio_adhar);
        cbVoter = (CheckBox) view.findViewById(R.id.search_options_radio_voter_card);
        cbLicense = (CheckBox) view.findViewById(R.id.search_options_radio_license);
        cbRation = (CheckBox) view.findViewById(R.id.search_options_radio_ration);
        cbPan = (CheckBox) view.findViewById(R.id.search_options_radio_pan);
        cbPassport = (CheckBox) view.findViewById(R.id.search_options_radio_passport);
        cbPassbook = (CheckBox) view.findViewById(R.id.search_options_radio_passbook);
        cbOtherId = (CheckBox) view.findViewById(R.id.search_options_radio_other_id);
        cbMobile = (CheckBox) view.findViewById(R.id.search_options_radio_mobile);
        cbDEWIID = (CheckBox) view.findViewById(R.id.search_options_radio_dewi_id);

        tvAdhar = (TextView) view.findViewById(R.id.search_options_tv_adhar);
        tvVoter = (TextView) view.findViewById(R.id.search_options_tv_voter_card);
        tvLicense = (TextView) view.findViewById(R.id.search_options_tv_license);
        tvRation = (TextView) view.findViewById(R.id.search_options_tv_ration);
        tvPan = (TextView) view.findViewById(R.id.search_options_tv_pan);
        tvPassport = (TextView) view.findViewById(R.id.search_options_tv_passport);
        tvPassbook = (TextView) view.findViewById(R.id.search_options_tv_passbook);
        tvOtherId = (TextView) view.findViewById(R.id.search_options_tv_other_id);
        tvMobile = (TextView) view.findViewById(R.id.search_options_tv_mobile);
        tvDEWIID = (TextView) view.findViewById(R.id.search_options_tv_dewi_id);

    }

    /**
     * Trace for checking Voter while Adhar is checked. Reset unchecks Adhar, and Android notifies
     * this listener with (Adhar, false), which clears search and grays Adhar. Reset also unchecks
     * Voter itself, but CompoundButton does not re-notify a button while its own notification is
     * running. Then the Voter case re-checks it, colours it and sets search to "vc". The final
     * value is "vc" because the nested call ran first.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // A new check first clears every box, so at most one stays checked.
        if (isChecked) {
            resetSearchOptions();
        }
        else{
            // Any uncheck clears the key, whether the user unchecked the box or reset did.
            search="";
        }
        switch (buttonView.getId()) {
            case R.id.search_options_radio_adhar:
                // Needed because resetSearchOptions just unchecked this very box; without it the
                // clicked box would end up unchecked while search still names it.
                if (isChecked) {
                    cbAdhar.setChecked(true);
                    tvAdhar.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    // This key is what onMyCheckedChange sends as the proof-type argument; the
                    // other cases use their own two-letter keys in the same way.
                    search = "ad";
                } else {
                    tvAdhar.setTextColor(getResources().getColor(R.color.gray_text));
                }
                break;
            case R.id.search_options_radio_voter_card:
                if (isChecked) {
                    cbVoter.setChecked(true);
                    tvVoter.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    search = "vc";
                } else
                    tvVoter.setTextColor(getResources().getColor(R.color.gray_text));
                break;

            case R.id.search_options_radio_license:
                if (isChecked) {
                    cbLicense.setChecked(true);
                    tvLicense.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    search = "dl";
                } else
                    tvLicense.setTextColor(getResources().getColor(R.color.gray_text));
                break;

            case R.id.search_options_radio_ration:
                if (isChecked) {
                    cbRation.setChecked(true);
                    tvRation.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    search = "rc";
                } else
                    tvRation.setTextColor(getResources().getColor(R.color.gray_text));
                break;
            case R.id.search_options_radio_pan:
                if (isChecked) {
                    cbPan.setChecked(true);
                    tvPan.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    search = "pc";
                } else
                    tvPan.setTextColor(getResources().getColor(R.color.gray_text));
                break;
            case R.id.search_options_radio_passport:
                if (isChecked) {
                    cbPassport.setChecked(true);
                    tvPassport.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    search = "pp";
                } else
                    tvPassport.setTextColor(getResources().getColor(R.color.gray_text));
                break;
            case R.id.search_options_radio_passbook:
                if (isChecked) {
                    cbPassbook.setChecked(true);
                    tvPassbook.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    search = "bp";
                } else
                    tvPassbook.setTextColor(getResources().getColor(R.color.gray_text));
                break;
            case R.id.search_options_radio_other_id:
                if (isChecked) {
                    cbOtherId.setChecked(true);
                    tvOtherId.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    search = "op";
                } else
                    tvOtherId.setTextColor(getResources().getColor(R.color.gray_text));
                break;
            case R.id.search_options_radio_mobile:
                if (isChecked) {
                    cbMobile.setChecked(true);
                    tvMobile.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    // Mobile and DEWI ID use keys taken from ParamUtils rather than literals.
                    search = ParamUtils.mobile;
                } else
                    tvMobile.setTextColor(getResources().getColor(R.color.gray_text));
                break;
            case R.id.search_options_radio_dewi_id:
                if (isChecked) {
                    cbDEWIID.setChecked(true);
                    tvDEWIID.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    search = ParamUtils.dewi_id;
                } else
                    tvDEWIID.setTextColor(getResources().getColor(R.color.gray_text));
                break;


        }
    }


    /**
     * Unchecks every box, including the one the caller is handling, and grays every label. Each
     * box that was checked notifies onCheckedChanged with false on the way.
     */
    private void resetSearchOptions() {
        searchOptionSelected = false;
        cbAdhar.setChecked(false);
        cbVoter.setChecked(false);
        cbLicense.setChecked(false);
        cbRation.setChecked(false);
        cbPan.setChecked(false);
        cbPassport.setChecked(false);
        cbPassbook.setChecked(false);
        cbOtherId.setChecked(false);
        cbMobile.setChecked(false);
        cbDEWIID.setChecked(false);
        tvAdhar.setTextColor(getResources().getColor(R.color.gray_text));
        tvVoter.setTextColor(getResources().getColor(R.color.gray_text));
        tvLicense.setTextColor(getResources().getColor(R.color.gray_text));
        tvRation.setTextColor(getResources().getColor(R.color.gray_text));
        tvPan.setTextColor(getResources().getColor(R.color.gray_text));
        tvPassport.setTextColor(getResources().getColor(R.color.gray_text));
        tvPassbook.setTextColor(getResources().getColor(R.color.gray_text));
        tvOtherId.setTextColor(getResources().getColor(R.color.gray_text));
        tvMobile.setTextColor(getResources().getColor(R.color.gray_text));
        tvDEWIID.setTextColor(getResources().getColor(R.color.gray_text));

    }

    /**
     * Outcomes: an empty key shows a toast, empty text puts an error on the field, and otherwise
     * the results fragment opens. For example, key "pc" with text "12345" gives a bundle with the
     * proof key "pc" and id "12345".
     */
    public void onMyCheckedChange(String searchKey) {

        // The keyboard is hidden before any outcome, including the two rejections.
        AppController.hideKeyboard(getActivity());
        if(searchKey.length()>0){
            if (!TextUtils.isEmpty(etSearchText.getText())) {

                fragment = new FragmentSearchResultList();
                Bundle bundle = new Bundle();
                bundle.putString(ParamUtils.identity_proof_proof_key, searchKey);
                bundle.putString(ParamUtils.identity_proof_id, etSearchText.getText().toString());
                fragment.setArguments(bundle);
                // Results replace the contents of this fragment's own container. The named
                // back-stack entry lets popping it bring back what the container held before.
                getChildFragmentManager().beginTransaction().replace(R.id.search_fragment_container, fragment).addToBackStack("SearchWorkerFragment").commit();

            }
            else{
                // Shown on the text field itself rather than as a toast, so the user sees which
                // input is missing.
                etSearchText.setError("Query Required");
            }

        } else{
            Toast.makeText(getActivity(), "Please select any search option", Toast.LENGTH_SHORT).show();
        }

    }
}
