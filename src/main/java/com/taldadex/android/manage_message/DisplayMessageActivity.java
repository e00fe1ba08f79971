/*
 * Shows one message passed in through the launching Intent's extras, marks it read on the server,
 * and offers to delete it. onCreate binds the views; only when the extras bundle is non-empty does
 * it fill them, wire the back and delete icons and send the read request. With no extras the
 * screen stays blank and neither icon responds. Every request and label reads the same
 * messageBundle, whose keys match those InboxFragment puts in: msg_id, subject, name, image,
 * message, date_created and type.
 */
package com.taldadex.android.manage_message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;
import com.squareup.picasso.Picasso;

import module.base.BaseActivity;
import module.blu.AppUtility;
import module.blu.CircleTransform;
import module.blu.ParamUtils;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class DisplayMessageActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvName;
    private TextView tvSubject;
    private TextView tvMessage;
    private TextView tvDate;

    private ImageView ivProfilePicture;
    private ImageView ivActionbarBack;
    private ImageView ivActionbarMenu;
    private ImageView ivActionbarSearch;

    private TextView tvActionbarTitle;

    /**
     * Extras from the launching Intent. When null or empty, nothing is shown and no request is
     * sent.
     */
    private Bundle messageBundle;

    private CircleTransform circleTransform;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_message);

        initViews();
        // Created before setDataToViews, which passes it to Picasso for the profile image.
        circleTransform = new CircleTransform();
        messageBundle = getIntent().getExtras();
        if (messageBundle != null && !messageBundle.isEmpty()) {
            setDataToViews();
            ivActionbarBack.setOnClickListener(this);
            ivActionbarSearch.setOnClickListener(this);

            processMakeMessageRead();
        }

    }

    private void initViews() {

        tvName = (TextView) findViewById(R.id.display_message_tv_name);
        tvSubject = (TextView) findViewById(R.id.display_message_tv_subject);
        tvMessage = (TextView) findViewById(R.id.display_message_tv_message);
        tvDate = (TextView) findViewById(R.id.display_message_tv_date);

        ivProfilePicture = (ImageView) findViewById(R.id.display_message_iv_profile);

        ivActionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        ivActionbarMenu = (ImageView) findViewById(R.id.actionbar_menu);
        ivActionbarSearch = (ImageView) findViewById(R.id.actionbar_search);

        tvActionbarTitle = (TextView) findViewById(R.id.actionbar_title);
    }

    private void setDataToViews() {

        // The menu icon is hidden, and the search icon is reused as a delete button by swapping
        // its image. Its clicks open the delete dialog in onClick.
        ivActionbarMenu.setVisibility(View.GONE);
        ivActionbarBack.setVisibility(View.VISIBLE);
        ivActionbarSearch.setVisibility(View.VISIBLE);
        ivActionbarSearch.setImageResource(R.drawable.ic_action_delete);
        // The title is the message type from the bundle, such as "inbox" when opened from
        // InboxFragment.
        tvActionbarTitle.setText(messageBundle.getString(ParamUtils.type));

        // The image URL is PHOTO_FOLDER_URI_USER followed by the sender's image name. The
        // placeholder shows while loading and again if loading fails, and the loaded image is
        // passed through circleTransform.
        Picasso.with(DisplayMessageActivity.this)
                .load(ServerHelper.PHOTO_FOLDER_URI_USER + messageBundle.getString(ParamUtils.image))
                .placeholder(R.drawable.ic_person_placeholder)
                .error(R.drawable.ic_person_placeholder)
                .transform(circleTransform)
                .into(ivProfilePicture);

        tvSubject.setText(messageBundle.getString(ParamUtils.subject));
        tvName.setText(messageBundle.getString(ParamUtils.name));
        tvMessage.setText(messageBundle.getString(ParamUtils.message));
        tvDate.setText(AppUtility.getConvertedDateTime(messageBundle.getString(ParamUtils.date_created),true));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            // The delete icon asks for confirmation first, and only Yes sends the request.
            case R.id.actionbar_search:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Delete Message");
                alertDialog.setMessage("Are you sure you want to delete this message?");

                alertDialog.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is closed before the request starts; the reply
                                // arrives later in the callback.
                                dialog.dismiss();
                                OtherService.getInstance(DisplayMessageActivity.this).getStringObject(getDeleteParams(), ServerHelper.DELETE_MESSAGE, new RequestCallBack() {
                                    @Override
                                    public void onSuccess(Object response) {

                                        JSONObject jsonObject = (JSONObject) response;
                                        try {
                                            String status = jsonObject.getString("status");
                                            // Only a status of "success", in any letter case,
                                            // shows the toast and closes the screen. Any other
                                            // status leaves the message open with no feedback, and
                                            // a JSON error is only logged.
                                            if (status.equalsIgnoreCase("success")) {

                                                Toast.makeText(DisplayMessageActivity.this, "Message deleted", Toast.LENGTH_SHORT).show();
                                                finish();

                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            LogUtil.debug("Inbox Message Delete Json Exception: " + e.toString());
                                        }

                                    }
                                });
                            }
                        });

                alertDialog.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.create().show();
                break;
        }
    }

    /**
     * Builds ?<user_id key>=<user id>&<msg_id key>=<message id>&<type key>=<type>, with values
     * appended unencoded from prefs and messageBundle.
     */
    private String getDeleteParams() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("?");
        stringBuilder.append(ParamUtils.user_id);
        stringBuilder.append("=");
        stringBuilder.append(prefs.getUserId());
        stringBuilder.append("&");
        stringBuilder.append(ParamUtils.msg_id);
        stringBuilder.append("=");
        stringBuilder.append(messageBundle.getString(ParamUtils.msg_id));
        stringBuilder.append("&");
        stringBuilder.append(ParamUtils.type);
        stringBuilder.append("=");
        stringBuilder.append(messageBundle.getString(ParamUtils.type));

        LogUtil.debug("MESSAGE LIST PARAMS: " + stringBuilder.toString());

        return stringBuilder.toString();
    }

    /**
     * Sends the read mark once per onCreate. The reply is only parsed, and neither outcome changes
     * the screen. InboxFragment marks its own row read locally when it opens this screen.
     */
    private void processMakeMessageRead() {
        OtherService.getInstance(this).getStringObject(getMakeMessageReadParams(), ServerHelper.MAKE_MESSAGE_READ, new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {

                JSONObject jsonObject = (JSONObject) response;

                try {
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.debug("Make Message Read Json Exception: "+e.toString());
                }

            }
        });
    }

    /**
     * The read request carries only the message id.
     */
    private String getMakeMessageReadParams() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("?");
        stringBuilder.append(ParamUtils.msg_id);
        stringBuilder.append("=");
        stringBuilder.append(messageBundle.getString(ParamUtils.msg_id));

        LogUtil.debug("MESSAGE LIST PARAMS: " + stringBuilder.toString());
        return stringBuilder.toString();
    }
}
