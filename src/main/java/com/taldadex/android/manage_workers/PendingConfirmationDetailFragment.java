/*
 * Shows one pending worker's details taken from the "parcelWorkerData" argument and lets the user
 * confirm the worker with an OTP or request a new one. The view setup hides the general button row
 * and send button, shows the verification row, fills the fields and wires the verify and resend
 * clicks. Resend calls the send-OTP endpoint with the worker id. Verify checks the OTP field and
 * connectivity, then posts worker id, client id and OTP through WorkerService. On success it swaps
 * this screen for a fresh PendingConfirmationFragment in the pending container.
 */
package com.taldadex.android.manage_workers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.taldadex.android.R;
import com.squareup.picasso.Picasso;

import module.base.BaseFragment;
import module.bin.ParcelWorkerData;
import module.blu.AppUtility;
import module.blu.ParamUtils;
import module.data.ApplicationPrefs;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.service.WorkerService;
import module.utils.LogUtil;
import module.validation.Validation;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class PendingConfirmationDetailFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private ParcelWorkerData parcelWorkerData;
    private TextView tvName,tvDewiId,tvMobile,tvDOB,tvWorkingFrom,tvJobType,tvSkills,tvAddress,tvVerification,tvSend,tvVerify,tvResend;
    private RatingBar ratingBar;
    private ImageView ivProfilePic;
    private ImageView ivVerificationIcon;
    private LinearLayout buttonLayout;
    private RelativeLayout verifyButtonsLayout;
    private EditText etOTP;
    private boolean isGuest;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_manage_worker_detail, container, false);
        initViews();
        // Read once per view creation and passed to verifyWorker with each verification request.
        isGuest = ApplicationPrefs.getInstance(getContext()).getAccountType().equalsIgnoreCase("Guest");

        // Without arguments the fields are not filled and keep their layout values.
        if(getArguments() != null) {
            parcelWorkerData = getArguments().getParcelable("parcelWorkerData");
            setDataToViews();
        }

        tvVerify.setOnClickListener(this);
        tvResend.setOnClickListener(this);
        return view;
    }

    private void initViews() {
        // This screen uses the verification row instead of the layout's button row and send
        // button, so those are hidden here.
        buttonLayout = view.findViewById(R.id.manage_worker_detail_layout_buttons);
        buttonLayout.setVisibility(View.GONE);

        tvSend = view.findViewById(R.id.manage_worker_detail_tv_send);
        tvSend.setVisibility(View.GONE);

        verifyButtonsLayout = view.findViewById(R.id.manage_worker_detail_layout_verification);
        verifyButtonsLayout.setVisibility(View.VISIBLE);

        tvVerify = view.findViewById(R.id.manage_worker_detail_tv_verify);
        tvResend =  view.findViewById(R.id.manage_worker_detail_tv_resend);
        tvName =  view.findViewById(R.id.manage_worker_detail_tv_name);
        tvDewiId =  view.findViewById(R.id.manage_worker_detail_tv_id);
        tvMobile =  view.findViewById(R.id.manage_worker_detail_tv_mobile);
        tvDOB = view.findViewById(R.id.manage_worker_detail_tv_dob);
        tvWorkingFrom = view.findViewById(R.id.manage_worker_detail_tv_workingfrom);
        tvJobType = view.findViewById(R.id.manage_worker_detail_tv_jobtype);
        tvSkills = view.findViewById(R.id.manage_worker_detail_tv_skill);
        tvAddress = view.findViewById(R.id.manage_worker_detail_tv_address);
        tvVerification = view.findViewById(R.id.manage_worker_detail_tv_verification);

        ivProfilePic = view.findViewById(R.id.manage_worker_detail_iv_profilepic);
        ivVerificationIcon = view.findViewById(R.id.manage_worker_detail_iv_verification);
        ratingBar =  view.findViewById(R.id.manage_worker_detail_progressbar);

        etOTP =  view.findViewById(R.id.manage_worker_detail_et_otp);
    }

    /**
     * Every value is shown after a ":  " prefix; dob and from_date are passed through
     * AppUtility.getConvertedDateOnly first.
     */
    private void setDataToViews() {
        tvName.setText(String.format(":  %s", parcelWorkerData.name));
        // String.format would print a null as "null", so a missing dewi_id is shown as an empty
        // string.
        tvDewiId.setText(String.format(":  %s", parcelWorkerData.dewi_id == null ? "" : parcelWorkerData.dewi_id));
        tvMobile.setText(String.format(":  %s", parcelWorkerData.mobile));
        tvDOB.setText(String.format(":  %s", AppUtility.getConvertedDateOnly(parcelWorkerData.dob)));
        tvWorkingFrom.setText(String.format(":  %s", AppUtility.getConvertedDateOnly(parcelWorkerData.from_date)));
        tvJobType.setText(String.format(":  %s", parcelWorkerData.employment_type));
        String skill = "";
        // Skills are joined with commas and no spaces, e.g. {"Cook","Driver"} gives "Cook,Driver";
        // a null or empty array gives "".
        if (parcelWorkerData.skill != null) {
            for (int i = 0; i < parcelWorkerData.skill.length; i++) {
                if (i < parcelWorkerData.skill.length - 1)
                    skill = skill + parcelWorkerData.skill[i] + ",";
                else
                    skill = skill + parcelWorkerData.skill[i];
            }
        }
        tvSkills.setText(String.format(":  %s", skill));
        tvAddress.setText(String.format(":  %s", parcelWorkerData.address1));
        ((TextView) view.findViewById(R.id.manage_worker_detail_tv_status)).setText(String.format(":  %s", parcelWorkerData.current_status));

        // The placeholder shows while ff1 loads and also replaces it if the load fails.
        Picasso.with(context)
                .load(parcelWorkerData.ff1)
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(ivProfilePic);

        // 0 = not verified, 1 = in process, 2 = verified
        switch (parcelWorkerData.verified) {
            case 0:
                ivVerificationIcon.setImageResource(R.drawable.novf);
                tvVerification.setText("Not Verified");
                break;
            case 1:
                ivVerificationIcon.setImageResource(R.drawable.novf);
                tvVerification.setText("In Process");
                break;
            case 2:
                ivVerificationIcon.setImageResource(R.drawable.vfu);
                tvVerification.setText("Verified");
                break;
            // Any other value leaves the icon and text as the layout has them.
            default:
                break;
        }

        // The rate arrives as text and is parsed to a float; a null rate leaves the bar unchanged.
        if (parcelWorkerData.rate != null)
            ratingBar.setRating(Float.parseFloat(parcelWorkerData.rate));
    }

    /**
     * Replaces the whole address text, without the ":  " prefix that setDataToViews adds.
     */
    public void setTvAddress(String address) {
        tvAddress.setText(address);
    }

    public void setMyKeyListener() {
    }

    /**
     * Also called from ManageWorkersFragment's back-stack listener while the pending tab is
     * selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        setMyKeyListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getView() != null) {
            // While paused, the view's key listener returns false, so key events pass on without
            // being consumed here.
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.manage_worker_detail_tv_resend:
                processSendOTP();
                break;
            case R.id.manage_worker_detail_tv_verify:
                // Verification runs only when the OTP passes validateInput and isOnline reports a
                // connection.
                if(validateInput())
                    if(isOnline())
                        processVerifyWorker();
                break;
        }
    }

    private void processSendOTP() {
        // Only success is handled: a toast appears when "status" equals "success", ignoring case,
        // and a malformed response just prints its stack trace.
        OtherService.getInstance(getActivity()).getStringObject(getSendOTPParams(), ServerHelper.SEND_WORKER_OTP, new RequestCallBack() {
            @Override
            public void onSuccess(Object result) {

                try {
                    JSONObject jsonObject = (JSONObject) result;
                    if (jsonObject.getString("status").equalsIgnoreCase("success"))
                        Toast.makeText(context, "OTP sent", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String getSendOTPParams() {
        // Query string of the form ?<ref key>=worker&<user id key>=<worker $id>, with the keys
        // taken from ParamUtils.
        return "?" + ParamUtils.ref + "=worker&" + ParamUtils.user_id + "=" + parcelWorkerData.$id;
    }

    private void processVerifyWorker() {

        // Returns without sending a request when offline.
        if (!isOnline()) {
            return;
        }

        // Sent as POST with the query string from getParams.
        WorkerService.getInstance(getActivity()).verifyWorker(isGuest, Request.Method.POST, getParams(), new RequestCallBack() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                try {
                    // A detail screen already left has no context for the toast nor a container
                    // to replace.
                    if (jsonObject.getString("status").equalsIgnoreCase("success") && getFragmentManager() != null) {
                        Toast.makeText(context, "Verification Successful!", Toast.LENGTH_SHORT).show();
                        // Swaps this detail screen for a new pending list in the same container,
                        // so a freshly loaded list is shown.
                        getFragmentManager().beginTransaction().replace(R.id.pending_worker_container, new PendingConfirmationFragment()).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds ?<worker_id key>=<$id>&<client_id key>=<stored client id>&<otp key>=<typed OTP>, in
     * that order, using ParamUtils keys and the prefs client id.
     */
    private String getParams() {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        builder.append(ParamUtils.worker_id).append("=").append(parcelWorkerData.$id);
        builder.append("&");
        builder.append(ParamUtils.client_id).append("=").append(prefs.getClientId());
        builder.append("&");
        builder.append(ParamUtils.otp).append("=").append(etOTP.getText().toString());
        LogUtil.debug("Params: " + builder.toString());

        return builder.toString();
    }

    private boolean validateInput() {
        // Trimmed text shorter than 6 sets an error on the field and fails; e.g. " 12345 " trims
        // to 5 and is rejected, while 7 characters pass this check.
        if (etOTP.getText().toString().trim().length() < 6) {
            etOTP.setError("OTP must be 6 characters long");
            return false;
        }

        // The field must also satisfy Validation.hasText before verification goes ahead.
        if (!Validation.hasText(etOTP))
            return false;

        return true;
    }
}
