/*
 * Shows ten identity-type checkboxes and makes them act as a single-choice group, reporting the
 * chosen search key to a host-supplied listener. A check on any box first clears every box and
 * label colour, then re-checks and highlights the tapped one and sends its key. Any uncheck,
 * including those caused by that clearing, sends an empty key first. As a result, a listener sees
 * "" followed by the new key when the choice switches, and only "" when the user clears the
 * current choice.
 */
package com.taldadex.android.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taldadex.android.R;

import module.base.BaseFragment;
import module.blu.ParamUtils;

public class FragmentSearchOptions extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private View view;

    /**
     * Each checkbox pairs with the TextView of the same suffix below; the pairs must stay in step
     * with the switch cases and with resetSearchOptions.
     */
    private CheckBox cbAdhar, cbVoter, cbLicense, cbRation, cbPan, cbPassport, cbPassbook, cbOtherId, cbMobile, cbDEWIID;

    /**
     * Label views whose colour marks the selection: colorAccent for the chosen box, gray_text for
     * the rest.
     */
    private TextView tvAdhar, tvVoter, tvLicense, tvRation, tvPan, tvPassport, tvPassbook, tvOtherId, tvMobile, tvDEWIID;

    /**
     * Set true when a box becomes checked and false by resetSearchOptions; it is only written
     * inside this class.
     */
    private boolean searchOptionSelected = false;

    /**
     * Receives the selected search key, or an empty string on uncheck; it stays null until
     * setOnMyCheckedChangeListener is called, and every call site checks for null.
     */
    private OnMyCheckedChangeListener onMyCheckedChangeListener;




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_search_options, container, false);

        // initViews reads from the inflated view, so it has to follow the inflate call; the
        // listener setup below needs the fields it fills.
        initViews();

        // The same handler serves all ten boxes and tells them apart by view id in the switch.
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

        return view;
    }

    private void initViews() {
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
     * Keeps at most one box checked. For example, with Voter checked, a tap on Adhar resets all
     * boxes; Voter going unchecked sends "" and greys its label, then Adhar is re-checked,
     * coloured and reported as "ad".
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // A check clears every box, including the tapped one, which is why each case below sets
        // its own box back to checked.
        if (isChecked) {
            resetSearchOptions();
        } else {
            // Unchecking reports an empty key so the host can drop a previous selection before any
            // new key arrives.
            if (onMyCheckedChangeListener != null) {
                onMyCheckedChangeListener.onMyCheckedChange("");
            }
        }

        // Each case maps one checkbox id to a key: ad, vc, dl, rc, pc, pp, bp and op for the
        // identity types, and ParamUtils constants for mobile and DEWI id.
        switch (compoundButton.getId()) {
            case R.id.search_options_radio_adhar:
                if (isChecked) {
                    // Restores the check that resetSearchOptions just removed; without it the
                    // tapped box would end up unchecked.
                    cbAdhar.setChecked(true);
                    tvAdhar.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    if (onMyCheckedChangeListener != null) {
                        onMyCheckedChangeListener.onMyCheckedChange("ad");
                    }
                } else {
                    // The uncheck path only greys the label; the empty key has already been sent
                    // above.
                    tvAdhar.setTextColor(getResources().getColor(R.color.gray_text));
                }
                break;

            case R.id.search_options_radio_voter_card:
                if (isChecked) {
                    cbVoter.setChecked(true);
                    tvVoter.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    if (onMyCheckedChangeListener != null) {
                        onMyCheckedChangeListener.onMyCheckedChange("vc");
                    }
                } else {
                    tvVoter.setTextColor(getResources().getColor(R.color.gray_text));
                }
                break;

            case R.id.search_options_radio_license:
                if (isChecked) {
                    cbLicense.setChecked(true);
                    tvLicense.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    if (onMyCheckedChangeListener != null) {
                        onMyCheckedChangeListener.onMyCheckedChange("dl");
                    }
                } else {
                    tvLicense.setTextColor(getResources().getColor(R.color.gray_text));
                }
                break;

            case R.id.search_options_radio_ration:
                if (isChecked) {
                    cbRation.setChecked(true);
                    tvRation.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    if (onMyCheckedChangeListener != null) {
                        onMyCheckedChangeListener.onMyCheckedChange("rc");
                    }
                } else {
                    tvRation.setTextColor(getResources().getColor(R.color.gray_text));
                }
                break;

            case R.id.search_options_radio_pan:
                if (isChecked) {
                    cbPan.setChecked(true);
                    tvPan.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    if (onMyCheckedChangeListener != null) {
                        onMyCheckedChangeListener.onMyCheckedChange("pc");
                    }
                } else {
                    tvPan.setTextColor(getResources().getColor(R.color.gray_text));
                }
                break;

            case R.id.search_options_radio_passport:
                if (isChecked) {
                    cbPassport.setChecked(true);
                    tvPassport.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    if (onMyCheckedChangeListener != null) {
                        onMyCheckedChangeListener.onMyCheckedChange("pp");
                    }
                } else {
                    tvPassport.setTextColor(getResources().getColor(R.color.gray_text));
                }
                break;

            case R.id.search_options_radio_passbook:
                if (isChecked) {
                    cbPassbook.setChecked(true);
                    tvPassbook.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    if (onMyCheckedChangeListener != null) {
                        onMyCheckedChangeListener.onMyCheckedChange("bp");
                    }
                } else {
                    tvPassbook.setTextColor(getResources().getColor(R.color.gray_text));
                }
                break;

            case R.id.search_options_radio_other_id:
                if (isChecked) {
                    cbOtherId.setChecked(true);
                    tvOtherId.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    if (onMyCheckedChangeListener != null) {
                        onMyCheckedChangeListener.onMyCheckedChange("op");
                    }
                } else {
                    tvOtherId.setTextColor(getResources().getColor(R.color.gray_text));
                }
                break;

            case R.id.search_options_radio_mobile:
                if (isChecked) {
                    cbMobile.setChecked(true);
                    tvMobile.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    if (onMyCheckedChangeListener != null) {
                        // Mobile and DEWI id send ParamUtils constants rather than short codes;
                        // the result list compares against these same constants to pick its query
                        // shape.
                        onMyCheckedChangeListener.onMyCheckedChange(ParamUtils.mobile);
                    }
                } else {
                    tvMobile.setTextColor(getResources().getColor(R.color.gray_text));
                }
                break;

            case R.id.search_options_radio_dewi_id:
                if (isChecked) {
                    cbDEWIID.setChecked(true);
                    tvDEWIID.setTextColor(getResources().getColor(R.color.colorAccent));
                    searchOptionSelected = true;
                    if (onMyCheckedChangeListener != null) {
                        // Last case; an id not listed here still triggers the reset or the empty
                        // key above, but changes no colour.
                        onMyCheckedChangeListener.onMyCheckedChange(ParamUtils.dewi_id);
                    }
                } else {
                    tvDEWIID.setTextColor(getResources().getColor(R.color.gray_text));
                }
                break;
        }
    }

    /**
     * Clears all ten boxes and greys all ten labels. Each box that was checked fires
     * onCheckedChanged with false, which sends an empty key to the listener.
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
     * Callback for the host; searchKey is one of the codes above, or "" when a box is unchecked.
     */
    public interface OnMyCheckedChangeListener {
        public void onMyCheckedChange(String searchKey);
    }

    /**
     * Passing null stops notifications, because every notify site checks for null.
     */
    public void setOnMyCheckedChangeListener(OnMyCheckedChangeListener onMyCheckedChangeListener) {
        this.onMyCheckedChangeListener = onMyCheckedChangeListener;
    }
}
