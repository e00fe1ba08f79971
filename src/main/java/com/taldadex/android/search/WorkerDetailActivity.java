/*
 * Shows a detail screen for one worker whose id arrives as the ParamUtils.worker_id intent extra.
 * onCreate checks for that extra and binds the action bar and detail text views in initViews. It
 * then reads the id into workerId and calls setDataToViews. initViews must run first, because
 * setDataToViews writes to the title view that initViews looks up.
 */
package com.taldadex.android.search;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;

import module.base.BaseActivity;
import module.blu.ParamUtils;

public class WorkerDetailActivity extends BaseActivity {

    private ImageView ivBack, ivSearch, ivMenu, ivProfilePic, ivVerificationIcon;
    private TextView tvTitle, tvName, tvVerification, tvDewiId, tvMobile, tvWorkingFrom, tvDOB, tvJobType, tvSkills,
            tvAddress, tvVerify, tvSend, tvResend;
    private EditText etOTP;
    private LinearLayout buttonLayout;
    private RelativeLayout verifyButtonsLayout;
    private static boolean m_iAmVisible;

    private String workerId;
    private RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_detail);

        if (!getIntent().hasExtra(ParamUtils.worker_id)) {
            Toast.makeText(getBaseContext(), "Worker data not found!", Toast.LENGTH_SHORT).show();
            finish();
        }
        initViews();
        workerId = getIntent().getStringExtra(ParamUtils.worker_id);

        setDataToViews();
    }

    private void initViews() {
        ivBack = findViewById(R.id.actionbar_back);
        ivSearch = findViewById(R.id.actionbar_search);
        ivMenu = findViewById(R.id.actionbar_menu);
        tvTitle = findViewById(R.id.actionbar_title);

        // The shared action bar layout is reused: only the back arrow stays visible, and tapping
        // it simply closes this screen.
        ivBack.setVisibility(View.VISIBLE);
        ivSearch.setVisibility(View.GONE);
        ivMenu.setVisibility(View.GONE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These detail fields all come from activity_worker_detail, which onCreate sets as the
        // content view before initViews runs.
        tvName = findViewById(R.id.worker_detail_tv_name);
        tvDewiId = findViewById(R.id.worker_detail_tv_id);
        tvMobile = findViewById(R.id.worker_detail_tv_mobile);
        tvDOB = findViewById(R.id.worker_detail_tv_dob);
        tvWorkingFrom = findViewById(R.id.worker_detail_tv_workingfrom);
        tvJobType = findViewById(R.id.worker_detail_tv_jobtype);
        tvSkills = findViewById(R.id.worker_detail_tv_skill);
        tvAddress = findViewById(R.id.worker_detail_tv_address);
    }


    /**
     * Writes only the action bar title, so tvTitle must already be bound by initViews.
     */
    private void setDataToViews() {
        tvTitle.setText("Worker Detail");
    }


    private void processGetWorkerData() {
    }
}
