/*
 * Shows a dialog-styled screen for one worker, chosen by the worker id extra, with the worker's
 * photo, date of birth and earlier ratings, and lets the client submit a star rating with a
 * comment. onCreate fetches the rating data with a GET and wires the submit listener only when
 * that extra is present. The reply sets the mode: if a rating for this month exists it is shown
 * read-only and submit is hidden, otherwise the comment box and rating bar are enabled. Submitting
 * posts the rating through WorkerService and closes the activity on success.
 */
package com.taldadex.android.manage_workers;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import module.adapter.RattingRecyclerAdapter;
import module.base.BaseActivity;
import module.bin.RatingDetail;
import module.bin.RatingListDetail;
import module.bin.WorkerData;
import module.blu.AppUtility;
import module.blu.ParamUtils;
import module.service.RequestCallBack;
import module.service.WorkerService;
import module.utils.LogUtil;
import module.validation.Validation;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class RateWorkerDialogActivity extends BaseActivity implements View.OnClickListener {

    private String workerId;
    private TextView tvDOB, tvSubmit, tvEmpty, tvAlreadyRated;
    private EditText etComment;
    private RatingBar ratingBar;
    private ImageView ivPhoto;
    private RecyclerView rateListRecycler;
    private LinearLayoutManager layoutManager;
    private RattingRecyclerAdapter rattingRecyclerAdapter;
    /**
     * Filled once from rate_list and shared with the adapter.
     */
    private List<RatingListDetail> ratingDetailList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, as Android requires for window
        // features.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_rate_worker_dialog);
        // Full width with a height that wraps the content, so the dialog does not fill the screen
        // vertically.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        initViews();

        // Without the worker id extra no data is loaded and submit gets no listener, so the screen
        // stays as laid out.
        if (getIntent() != null && getIntent().hasExtra(ParamUtils.worker_id)) {
            workerId = getIntent().getStringExtra(ParamUtils.worker_id);
            processGetRatingData();
            tvSubmit.setOnClickListener(this);
        }


    }

    private void initViews() {
        tvSubmit = (TextView) findViewById(R.id.dialog_rate_worker_tv_submit);
        tvDOB = (TextView) findViewById(R.id.dialog_rate_worker_tv_dob);
        tvEmpty = (TextView) findViewById(R.id.dialog_rate_worker_tv_empty_comment);
        tvAlreadyRated = (TextView) findViewById(R.id.dialog_rate_worker_tv_already_rated);
        etComment = (EditText) findViewById(R.id.dialog_rate_worker_et_comment);
        ratingBar = (RatingBar) findViewById(R.id.dialog_rate_worker_ratting);
        ivPhoto = (ImageView) findViewById(R.id.dialog_rate_worker_iv_photo);
        rateListRecycler = (RecyclerView) findViewById(R.id.dialog_rate_worker_recycler_comments);
        // reverseLayout is true, so the list is drawn from the bottom up and the last entry of
        // rate_list appears at the top.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        rateListRecycler.setLayoutManager(layoutManager);

    }


    private void processGetRatingData() {

        // The query has the form "?<client_id key>=<client id>&<worker_id key>=<worker id>"; the
        // values are appended without encoding.
        WorkerService.getInstance(this).getRattingData(Request.Method.GET, "?"
                        + ParamUtils.client_id + "=" + prefs.getClientId() + "&"
                        + ParamUtils.worker_id + "=" + workerId,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        try {


                            JSONObject jsonObject = (JSONObject) result;

                            // Any status other than "success" (case ignored) leaves the screen
                            // untouched. A reply without status or data throws JSONException,
                            // which is only printed.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                                JSONObject data = jsonObject.getJSONObject("data");

                                RatingDetail ratingDetail = new RatingDetail();

                                ratingDetail.worker_data = new Gson()
                                        .fromJson(data.getJSONObject("worker_data")
                                                .toString(), WorkerData.class);

                                // The TypeToken keeps the ArrayList<RatingListDetail> element
                                // type, which a plain class literal would lose to erasure, so Gson
                                // builds RatingListDetail objects.
                                Type listType = new TypeToken<ArrayList<RatingListDetail>>() {
                                }.getType();

                                ratingDetail.rate_list = new Gson()
                                        .fromJson(data.get("rate_list")
                                                .toString(), listType);
                                // A boolean "this_month" means the worker has not been rated this month yet
                                if (data.get("this_month") instanceof Boolean) {

                                    etComment.setEnabled(true);
                                    ratingBar.setIsIndicator(false);
                                    tvAlreadyRated.setVisibility(View.GONE);
                                    tvSubmit.setVisibility(View.VISIBLE);

                                } else {

                                    // Otherwise this_month is an object holding the existing
                                    // rating. Its rate string is parsed as a float for the bar,
                                    // and its comment is shown in the disabled box.
                                    ratingDetail.this_month = new Gson()
                                            .fromJson(data.get("this_month")
                                                    .toString(), RatingListDetail.class);


                                    tvAlreadyRated.setVisibility(View.VISIBLE);
                                    // setIsIndicator(true) makes the bar display-only, so the
                                    // stored rating cannot be changed.
                                    ratingBar.setIsIndicator(true);
                                    ratingBar.setRating(Float.parseFloat(ratingDetail.this_month.rate));
                                    etComment.setEnabled(false);
                                    etComment.setText(ratingDetail.this_month.comment);
                                    tvSubmit.setVisibility(View.GONE);
                                }


                                // The same placeholder is shown while loading and when the image
                                // fails.
                                Picasso.with(context)
                                        .load(ServerHelper.PHOTO_FOLDER_URI_WORKER +
                                                ratingDetail.worker_data.images.ff1)
                                        .placeholder(R.drawable.ic_person_placeholder)
                                        .error(R.drawable.ic_person_placeholder)
                                        .into(ivPhoto);
                                tvDOB.setText(AppUtility.getConvertedDateOnly(ratingDetail.worker_data.dob));

                                // An empty rate_list shows the empty label and sets no adapter.
                                if (ratingDetail.rate_list.size() > 0) {

                                    tvEmpty.setVisibility(View.GONE);
                                    ratingDetailList.addAll(ratingDetail.rate_list);
                                    rattingRecyclerAdapter = new RattingRecyclerAdapter(
                                            RateWorkerDialogActivity.this, ratingDetailList);

                                    rateListRecycler.setAdapter(rattingRecyclerAdapter);
                                } else {

                                    tvEmpty.setVisibility(View.VISIBLE);
                                }


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_rate_worker_tv_submit:

                // Needs both a comment, as judged by Validation.hasText, and a rating above zero.
                // When the rating is set but the comment check fails, this method shows no message
                // of its own.
                if (Validation.hasText(etComment) && ratingBar.getRating() > 0.0f) {
                    // With 3.5 stars and the comment "ok" the string is "?<rate key>=3.5&<from_id
                    // key>=<client id>&<to_id key>=<worker id>&<to_type key>=worker&<user_id
                    // key>=<user id>&<comment key>=ok".
                    StringBuilder params = new StringBuilder();
                    params.append("?");
                    // getRating() is a float, so four stars is sent as "4.0". The comment text is
                    // URL-encoded, so characters such as & and # stay in the comment.
                    params.append(ParamUtils.rate).append("=").append(ratingBar.getRating());
                    params.append("&");
                    // from_id is the client id and user_id the user id, both taken from prefs;
                    // to_id is the worker id from the intent.
                    params.append(ParamUtils.from_id).append("=").append(prefs.getClientId());
                    params.append("&");
                    params.append(ParamUtils.to_id).append("=").append(workerId);
                    params.append("&");
                    params.append(ParamUtils.to_type).append("=").append("worker");
                    params.append("&");
                    params.append(ParamUtils.user_id).append("=").append(prefs.getUserId());
                    params.append("&");
                    params.append(ParamUtils.comment).append("=").append(Uri.encode(etComment.getText().toString()));

                    LogUtil.debug("Params Key: " + params);


                    // Only the success path is handled here: a toast is shown and finish() closes
                    // the dialog.
                    WorkerService.getInstance(this).rateWorker(Request.Method.POST,
                            params.toString(),
                            new RequestCallBack() {
                                @Override
                                public void onSuccess(Object result) {
                                    Toast.makeText(RateWorkerDialogActivity.this, "Successfully rate.", Toast.LENGTH_SHORT)
                                            .show();
                                    LogUtil.debug("Rating: "+result.toString());
                                    finish();
                                }
                            }
                    );
                } else if (ratingBar.getRating() <= 0.0f) {
                    Toast.makeText(this, "Please select rating", Toast.LENGTH_SHORT)
                            .show();
                }
                break;

        }
    }
}
