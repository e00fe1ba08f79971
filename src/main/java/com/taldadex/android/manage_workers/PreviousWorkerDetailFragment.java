/*
 * Shows one worker's details, read only, from the ParcelWorkerData passed in the arguments under
 * "parcelWorkerData". initViews hides the action buttons, the send text and the verification
 * controls from the shared detail layout. setDataToViews then fills the labels with ":  "
 * prefixes, loads the photo, and sets the verification state and rating. On pause, the key
 * listener is swapped for one that consumes nothing. setTvAddress lets a caller overwrite the
 * address text later.
 */
package com.taldadex.android.manage_workers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldadex.android.R;
import com.squareup.picasso.Picasso;

import module.base.BaseFragment;
import module.bin.ParcelWorkerData;
import module.blu.AppUtility;

public class PreviousWorkerDetailFragment extends BaseFragment {

    private View view;
    private ParcelWorkerData parcelWorkerData;

    private TextView tvName;
    private TextView tvDewiId;
    private TextView tvMobile;
    private TextView tvDOB;
    private TextView tvWorkingFrom;
    private TextView tvJobType;
    private TextView tvSkills;
    private TextView tvAddress;
    private TextView tvVerification;
    private TextView tvStatus;
    private RelativeLayout verifyButtonsLayout;
    private TextView tvSend;
    private LinearLayout buttonLayout;
    private ImageView ivProfilePic;
    private ImageView ivVerificationIcon;
    private RatingBar ratingBar;
    private static boolean m_iAmVisible = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_manage_worker_detail, container, false);

        initViews();

        // Without arguments, parcelWorkerData stays null and the views keep their layout defaults.
        if (getArguments() != null) {
            parcelWorkerData = getArguments().getParcelable("parcelWorkerData");
            setDataToViews();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setMyKeyListener();
    }

    /**
     * Empty, so onResume installs no Back handling of its own here.
     */
    public void setMyKeyListener() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replaces any earlier listener with one that returns false, so key events pass to other
        // handlers while paused.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    private void initViews() {

        buttonLayout = (LinearLayout) view.findViewById(R.id.manage_worker_detail_layout_buttons);
        buttonLayout.setVisibility(View.GONE);

        tvSend = (TextView) view.findViewById(R.id.manage_worker_detail_tv_send);
        tvSend.setVisibility(View.GONE);

        verifyButtonsLayout = (RelativeLayout) view.findViewById(R.id.manage_worker_detail_layout_verification);
        verifyButtonsLayout.setVisibility(View.GONE);

        tvName = (TextView) view.findViewById(R.id.manage_worker_detail_tv_name);
        tvDewiId = (TextView) view.findViewById(R.id.manage_worker_detail_tv_id);
        tvMobile = (TextView) view.findViewById(R.id.manage_worker_detail_tv_mobile);
        tvDOB = (TextView) view.findViewById(R.id.manage_worker_detail_tv_dob);
        tvWorkingFrom = (TextView) view.findViewById(R.id.manage_worker_detail_tv_workingfrom);
        tvJobType = (TextView) view.findViewById(R.id.manage_worker_detail_tv_jobtype);
        tvSkills = (TextView) view.findViewById(R.id.manage_worker_detail_tv_skill);
        tvAddress = (TextView) view.findViewById(R.id.manage_worker_detail_tv_address);
        tvVerification = (TextView) view.findViewById(R.id.manage_worker_detail_tv_verification);
        ivProfilePic = (ImageView) view.findViewById(R.id.manage_worker_detail_iv_profilepic);
        ivVerificationIcon = (ImageView) view.findViewById(R.id.manage_worker_detail_iv_verification);
        ratingBar = (RatingBar) view.findViewById(R.id.manage_worker_detail_progressbar);
        tvStatus = (TextView) view.findViewById(R.id.manage_worker_detail_tv_status);
    }

    private void setDataToViews() {

        tvName.setText(":  " + parcelWorkerData.name);
        tvDewiId.setText(":  " + parcelWorkerData.dewi_id);
        tvMobile.setText(":  " + parcelWorkerData.mobile);
        tvDOB.setText(":  " + AppUtility.getConvertedDateOnly(parcelWorkerData.dob));
        tvWorkingFrom.setText(":  " + AppUtility.getConvertedDateOnly(parcelWorkerData.from_date));
        tvJobType.setText(":  " + parcelWorkerData.employment_type);

        // Joins skills with "," and no space, so {"A","B","C"} gives "A,B,C"; a null array gives
        // "".
        String skillst = "";

        if (parcelWorkerData.skill != null) {
            for (int i = 0; i < parcelWorkerData.skill.length; i++) {
                if (i < parcelWorkerData.skill.length - 1)
                    skillst = skillst + parcelWorkerData.skill[i] + ",";
                else
                    skillst = skillst + parcelWorkerData.skill[i];
            }
        }
        tvSkills.setText(":  " + skillst);

        tvAddress.setText(":  " + parcelWorkerData.address1);
        tvStatus.setText(":  " + parcelWorkerData.current_status);

        // The placeholder is shown both while loading and on failure; context comes from
        // BaseFragment.
        Picasso.with(context)
                .load(parcelWorkerData.ff1)
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(ivProfilePic);

        // 0 = not verified, 1 = in process, 2 = verified
        switch (parcelWorkerData.verified) {
            // Values other than 0, 1 and 2 match no case and leave the icon and text as the layout
            // sets them.
            case 0: {
                ivVerificationIcon.setImageResource(R.drawable.novf);
                tvVerification.setText("Not Verified");
            }
            break;

            case 1: {
                ivVerificationIcon.setImageResource(R.drawable.novf);
                tvVerification.setText("In Process");
            }
            break;

            case 2: {
                ivVerificationIcon.setImageResource(R.drawable.vfu);
                tvVerification.setText("Verified");
            }
            break;
        }
        if (parcelWorkerData.rate != null) {
            // A null rate leaves the rating bar unchanged; a non-numeric rate makes parseFloat
            // throw NumberFormatException.
            ratingBar.setRating(Float.parseFloat(parcelWorkerData.rate));
        }
    }

    public void setTvAddress(String address) {
        // Sets the text without the ":  " prefix; tvAddress exists only after onCreateView has run
        // initViews.
        tvAddress.setText(address);
    }
}
