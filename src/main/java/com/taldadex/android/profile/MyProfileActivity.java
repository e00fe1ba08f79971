/*
 * Shows and edits the signed-in user's profile held in prefs and sends changes to the server
 * through OtherService. onCreate binds the views, starts an asynchronous state-list request that
 * fills the spinner and preselects the stored state, then copies prefs into the fields. Submit
 * validates the fields, builds an encoded query string and uploads it along with any photo held in
 * imageFile; on success the fields are written back to prefs. Photos come from the camera or
 * gallery through onActivityResult, are recompressed to JPEG under AppUtility.filePath and shown
 * scaled. The verify and change-password labels open dialogs that send OTP and password requests.
 */
package com.taldadex.android.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import module.base.BaseActivity;
import module.blu.AppUtility;
import module.blu.ParamUtils;
import module.http.ResponseData;
import module.permission.PermissionUtility;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;
import module.validation.Validation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class MyProfileActivity extends BaseActivity implements  View.OnClickListener {

    private EditText etName, etNumber, etCity, etPin, etAddress;
    private TextView tvMobile, tvEmail, tvTitle, tvChangePW, tvVerifyNumber;
    private ImageView ivProfilePic, ivBack, ivMenu, ivSearch;
    private Spinner stateSpinner;
    /**
     * Filled from the state-list response in server order, so an index here is the same as a
     * spinner position; it stays null until that response arrives.
     */
    private String[] stateArray;
    /**
     * stateName is set only by the spinner listener and is null until a state is selected;
     * oldNumber is the mobile number as it stood in prefs at the last setDataToViews call, and it
     * is compared with the edited number to decide whether verification must be reset.
     */
    private String stateName, oldNumber;
    private Button btnSubmit;
    /**
     * Set only by onCaptureImageResult to the recompressed JPEG; submit attaches it to the upload
     * whenever the file exists.
     */
    private File imageFile;
    /**
     * REQUEST_CAMERA has no initializer, so it is 0, while REQUEST_FILE is 1; onActivityResult
     * tells the two results apart by these values.
     */
    private static int REQUEST_CAMERA, REQUEST_FILE = 1;
    /**
     * currentImagePath carries the camera output path across the camera round trip;
     * destinationImagePath is the saved JPEG that imageFile points to.
     */
    private String destinationImagePath, currentImagePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        // initViews must run first because both calls after it read the view fields; the state
        // list arrives later through a callback, so setDataToViews fills the text fields before
        // the spinner has any items.
        initViews();
        processGetStateList();
        setDataToViews();
        btnSubmit.setOnClickListener(this);
        tvVerifyNumber.setOnClickListener(this);
        tvChangePW.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivProfilePic.setOnClickListener(this);

    }


    private void initViews() {
        this.etAddress = (EditText) findViewById(R.id.my_profile_tv_address_1);
        this.stateSpinner = (Spinner) findViewById(R.id.my_profile_spinner_state);

        this.btnSubmit = (Button) findViewById(R.id.my_profile_btn_submit);
        this.etCity = (EditText) findViewById(R.id.my_profile_et_city);
        this.etPin = (EditText) findViewById(R.id.my_profile_et_zip);
        this.etName = (EditText) findViewById(R.id.my_profile_et_name);
        this.etNumber = (EditText) findViewById(R.id.my_profile_et_mobile);
        this.tvVerifyNumber = (TextView) findViewById(R.id.my_profile_tv_verify);
        this.tvMobile = (TextView) findViewById(R.id.my_profile_tv_mobile);
        this.tvEmail = (TextView) findViewById(R.id.my_profile_tv_email);
        this.ivProfilePic = (ImageView) findViewById(R.id.my_profile_iv_profile);

        this.ivBack = (ImageView) findViewById(R.id.actionbar_back);
        this.ivMenu = (ImageView) findViewById(R.id.actionbar_menu);
        this.ivSearch = (ImageView) findViewById(R.id.actionbar_search);
        this.tvChangePW = (TextView) findViewById(R.id.my_profile_tv_change_pw);

        ivBack = (ImageView) findViewById(R.id.actionbar_back);
        ivSearch = (ImageView) findViewById(R.id.actionbar_search);
        ivMenu = (ImageView) findViewById(R.id.actionbar_menu);
        tvTitle = (TextView) findViewById(R.id.actionbar_title);
        ivMenu.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        ivSearch.setVisibility(View.GONE);
    }

    /**
     * Copies every stored profile value into the views and resets oldNumber, so the method also
     * serves as a refresh after saveDataToLocal. Any status other than "Y", including "N" or an
     * unexpected value, shows the red Verify label.
     */
    private void setDataToViews() {
        tvTitle.setText("My Profile");
        this.etAddress.setText(prefs.getAddress());
        this.etPin.setText(prefs.getPin());
        this.etNumber.setText(prefs.getMobile());
        this.tvEmail.setText(prefs.getEmail());
        this.tvMobile.setText(prefs.getMobile());
        this.etName.setText(prefs.getUserName());
        this.etCity.setText(prefs.getCity());
        oldNumber = prefs.getMobile();
        if (prefs.getMobileStatus().equalsIgnoreCase("Y")) {
            this.tvVerifyNumber.setBackgroundResource(R.drawable.shape_btn_green);
            this.tvVerifyNumber.setText("Verified");
        } else {
            this.tvVerifyNumber.setBackgroundResource(R.drawable.shape_btn_red);
            this.tvVerifyNumber.setText("Verify");
        }

        // Picasso loads the stored image URL asynchronously and shows the placeholder while
        // loading and on failure.
        Picasso.with(this)
                .load(prefs.getProfileImage())
                .error(R.drawable.ic_placeholder)
                .placeholder(R.drawable.ic_placeholder)
                .into(ivProfilePic);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.my_profile_btn_submit:
                // The request is sent only when every check in validateViews passes; the photo is
                // optional, so an empty map sends the text fields alone.
                if (validateViews()) {
                    HashMap<String, File> fileMap = new HashMap<>();
                    if (imageFile != null && imageFile.exists()) {
                        fileMap.put(ParamUtils.image, imageFile);
                    }
                    OtherService.getInstance(this).getStringFileObject(getUpdateParams(), fileMap, ServerHelper.UPDATE_PROFILE, new RequestCallBack() {

                        @Override
                        public void onSuccess(Object responseData) {
                            try {
                                ResponseData responseData1 = (ResponseData) responseData;
                                // Only a "success" result updates local data; any other result, or
                                // a cast or null failure caught below, leaves prefs and the views
                                // unchanged with no message.
                                if (responseData1.getResult().equalsIgnoreCase("success")) {
                                    Toast.makeText(MyProfileActivity.this, "Profile updated successfully", Toast.LENGTH_SHORT).show();
                                    // saveDataToLocal stores the fields, sets the status to "N"
                                    // when the number differs from oldNumber, and then calls
                                    // setDataToViews, which reloads oldNumber from prefs, where
                                    // the edited number is now stored.
                                    saveDataToLocal();
                                    if (!oldNumber.equalsIgnoreCase(etNumber.getText().toString())) {
                                        tvMobile.setText(etNumber.getText().toString());
                                        prefs.setMobileStatus("N");
                                        tvVerifyNumber.setBackgroundResource(R.drawable.shape_btn_red);
                                        tvVerifyNumber.setText("Verify");
                                    } else {
                                        if (prefs.getMobileStatus().equalsIgnoreCase("Y")) {
                                            tvVerifyNumber.setBackgroundResource(R.drawable.shape_btn_green);
                                            tvVerifyNumber.setText("Verified");
                                        } else {
                                            tvVerifyNumber.setBackgroundResource(R.drawable.shape_btn_red);
                                            tvVerifyNumber.setText("Verify");
                                        }
                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    });

                }
                break;
            case R.id.my_profile_iv_profile:
                showPhotoOptions();
                break;
            case R.id.my_profile_tv_change_pw:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated fresh on each tap, so every dialog starts with empty fields; the
                // listener below keeps references to this dialog's own EditTexts.
                View view2 = inflater.inflate(R.layout.dialog_change_pw, null);
                builder.setView(view2);
                final AlertDialog alertDialog = builder.create();
                final EditText etOldPW = (EditText) view2.findViewById(R.id.dialog_change_pw_et_old);
                final EditText etNewPW = (EditText) view2.findViewById(R.id.dialog_change_pw_et_new);
                final EditText etCPW = (EditText) view2.findViewById(R.id.dialog_change_pw_et_confirm);
                TextView tvChange = (TextView) view2.findViewById(R.id.dialog_change_pw_tv_continue);
                tvChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request goes out only when an old password is entered and the new
                        // and confirm fields pass isConfirmPassword; the dialog stays open until
                        // the server reports success.
                        if (Validation.hasText(etOldPW) && Validation.isConfirmPassword(etNewPW, etCPW)) {
                            String oldPW = etOldPW.getText().toString();
                            String newPW = etNewPW.getText().toString();
                            OtherService.getInstance(MyProfileActivity.this).getStringObject(getPasswordParams(oldPW, newPW), ServerHelper.CHANGE_PASSWORD, new RequestCallBack() {

                                @Override
                                public void onSuccess(Object responseData) {
                                    try {
                                        JSONObject jsonObject = (JSONObject) responseData;
                                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                            alertDialog.dismiss();
                                            Toast.makeText(MyProfileActivity.this, "Password Changed Successfully", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Errors are expected as message.msg[0]; a missing key
                                            // or an empty array throws JSONException, which lands
                                            // in the catch and shows the generic toast instead.
                                            JSONObject message = jsonObject.getJSONObject("message");
                                            if (message.getJSONArray("msg").get(0).toString().length() > 0)
                                                Toast.makeText(MyProfileActivity.this, message.getJSONArray("msg").get(0).toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.debug("ChangePWException: " + e.getMessage());
                                        Toast.makeText(MyProfileActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            });
                        }
                    }
                });
                alertDialog.show();
                break;
            case R.id.my_profile_tv_verify:
                // A tap starts OTP sending only while the stored status is exactly "N" (any case);
                // when it is "Y" or any other value, the tap does nothing.
                if (prefs.getMobileStatus().equalsIgnoreCase("N")) {
                    // check status value. If Y then Verified else Not Verified
                    processSendOTP();
                }
                break;
        }

    }


    /**
     * Gives the user id, then "?", then the two encoded parameters. For example, user id 42 with
     * old "a b" and new "x&y" gives "42?<password>=a+b&<new_password>=x%26y", so an "&" inside a
     * password cannot split the query.
     */
    private String getPasswordParams(String oldPW, String newPW) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefs.getUserId());
        builder.append("?");
        builder.append(ParamUtils.password);
        builder.append("=");
        builder.append(encodeParam(oldPW));
        builder.append("&");
        builder.append(ParamUtils.new_password);
        builder.append("=");
        builder.append(encodeParam(newPW));
        return builder.toString();
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding, so a null stateName
     * does not throw. UTF-8 is always supported, so the IllegalStateException path is not reached
     * in practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same shape as getPasswordParams: the user id, "?", then six encoded name=value pairs in a
     * fixed order taken from the current field values and stateName.
     */
    private String getUpdateParams() {
        String params = "";
        StringBuilder builder = new StringBuilder();
        builder.append(prefs.getUserId());
        builder.append("?");
        builder.append(ParamUtils.name);
        builder.append("=");
        builder.append(encodeParam(etName.getText().toString()));
        builder.append("&");
        builder.append(ParamUtils.mobile);
        builder.append("=");
        builder.append(encodeParam(etNumber.getText().toString()));
        builder.append("&");
        builder.append(ParamUtils.city);
        builder.append("=");
        builder.append(encodeParam(etCity.getText().toString()));
        builder.append("&");
        builder.append(ParamUtils.state);
        builder.append("=");
        builder.append(encodeParam(stateName));
        builder.append("&");
        builder.append(ParamUtils.pin);
        builder.append("=");
        builder.append(encodeParam(etPin.getText().toString()));
        builder.append("&");
        builder.append(ParamUtils.address);
        builder.append("=");
        builder.append(encodeParam(etAddress.getText().toString()));
        params = builder.toString();
        // Logs the full query string, which includes the user's address and phone number.
        LogUtil.debug("PARAMS: " + params);
        return params;
    }

    private void processSendOTP() {

        // On success this opens the OTP dialog; a non-success status or a JSONException shows
        // nothing, so the user gets no feedback in those cases.
        OtherService.getInstance(this).getStringObject(getSendOTPParams(), ServerHelper.SEND_OTP_VERIFY_MOBILE, new RequestCallBack() {

            @Override
            public void onSuccess(Object responseData) {
                try {
                    JSONObject jsonObject = (JSONObject) responseData;
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        showEnterOTPDiwlog();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private String getSendOTPParams() {
        // Not encoded and not prefixed with the user id as the update URL is. With user id 42 it
        // gives "?<ref>=user&<user_id>=42".
        return "?" + ParamUtils.ref + "=user" + "&" + ParamUtils.user_id + "=" + prefs.getUserId();
    }

    /**
     * Builds a new dialog on each call and shows it before the listeners are attached; both
     * listeners close over this dialog's own ad and etOTP.
     */
    private void showEnterOTPDiwlog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_verify_number, null);
        final EditText etOTP = (EditText) view.findViewById(R.id.dialog_verify_number_et_otp);
        TextView tvResend = (TextView) view.findViewById(R.id.dialog_verify_number_tv_resend);
        TextView tvSubmit = (TextView) view.findViewById(R.id.dialog_verify_number_tv_submit);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setView(view);
        final android.app.AlertDialog ad = builder.create();
        ad.show();
        tvSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Validation.hasText(etOTP)) {
                    // length() counts the typed characters, so "12345" or "1234567" is rejected
                    // here without a request, and exactly six characters of any kind are sent.
                    if (etOTP.length() == 6) {
                        OtherService.getInstance(MyProfileActivity.this).getStringObject(getVerifyOTPParams(etOTP.getText().toString()), ServerHelper.VERIFY_OTP, new RequestCallBack() {

                            @Override
                            public void onSuccess(Object responseData) {
                                try {
                                    JSONObject jsonObject = (JSONObject) responseData;
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        ad.dismiss();
                                        // Stores the number currently in the field, which may
                                        // differ from the last submitted number if it was edited
                                        // without submitting, and marks it verified.
                                        prefs.setMobile(etNumber.getText().toString());
                                        prefs.setMobileStatus("Y");
                                        if (prefs.getMobileStatus().equalsIgnoreCase("Y")) {
                                            tvVerifyNumber.setBackgroundResource(R.drawable.shape_btn_green);
                                            tvVerifyNumber.setText("Verified");
                                        } else {
                                            tvVerifyNumber.setBackgroundResource(R.drawable.shape_btn_red);
                                            tvVerifyNumber.setText("Verify");
                                        }
                                        Toast.makeText(MyProfileActivity.this, "Verified", Toast.LENGTH_SHORT).show();
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        });
                    } else {
                        etOTP.setError("Invalid");
                        Toast.makeText(MyProfileActivity.this, "Otp must be 6 characters long", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses this dialog before resending; processSendOTP opens a new dialog only
                // if the resend succeeds.
                ad.dismiss();
                processSendOTP();
            }
        });

    }

    private String getVerifyOTPParams(String otp) {
        // The OTP is appended as typed, without encodeParam; "123456" with user id 42 gives
        // "?<otp>=123456&<ref>=user&<user_id>=42".
        return "?" + ParamUtils.otp + "=" + otp + "&" + ParamUtils.ref + "=user" + "&" + ParamUtils.user_id + "=" + prefs.getUserId();
    }

    private boolean validateViews() {
        // The && chain stops at the first failure, so later fields are not checked once one fails;
        // city and the state selection are not among the checks, and the true flag is passed to
        // isPhoneNumber as is.
        return Validation.hasText(etName) && Validation.hasText(etAddress) && Validation.hasText(etPin) && Validation.isPhoneNumber(etNumber, true);
    }

    private void processGetStateList() {
        // When offline the list is never requested, so the spinner stays empty and stateName stays
        // null unless the screen is opened again.
        if (!isOnline()) {
            return;
        }
        OtherService.getInstance(this).getStringArray("", ServerHelper.GET_STATE_LIST, new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = (JSONObject) response;
                        // Expects a "data" array of objects, each with a "name"; any missing key
                        // or wrong type falls into the catch and leaves the spinner unfilled.
                        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                        stateArray = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            stateArray[i] = object.getString("name");
                        }
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                MyProfileActivity.this, R.layout.support_simple_spinner_dropdown_item, stateArray);

                        stateSpinner.setAdapter(spinnerArrayAdapter);
                        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                stateName = stateArray[position];
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        // Matches the stored state ignoring case; if names repeat, the last match
                        // wins. setSelection fires onItemSelected, which is how stateName receives
                        // the stored value.
                        for (int i = 0; i < stateArray.length; i++) {
                            if (stateArray[i].equalsIgnoreCase(prefs.getState())) {
                                stateSpinner.setSelection(i);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    private void showPhotoOptions() {
        // Without storage permission the method returns without showing any dialog, so the user
        // must tap again once permission is granted.
        if (!PermissionUtility.checkStoragePermission(MyProfileActivity.this)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                switch (which) {
                    case 0:
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // This local imageFile hides the field of the same name; only
                        // currentImagePath keeps the camera target, and the field is set later in
                        // onCaptureImageResult.
                        File imageFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                        currentImagePath = imageFile.getAbsolutePath();
                        LogUtil.debug("ImagePath: " + currentImagePath);
                        // With EXTRA_OUTPUT the camera writes the full photo to this file, and the
                        // result is read back from currentImagePath rather than from the returned
                        // intent.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                        startActivityForResult(cameraIntent, REQUEST_CAMERA);
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_FILE);
                        break;
                }

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed pickers are ignored, which leaves any previously chosen photo in
        // place.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_FILE) {
                if (intent != null) {
                    LogUtil.debug("ProfileImage: " + intent.getData());
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(intent.getData()));
                        // Content that is no image decodes to null.
                        if (bitmap == null) {
                            Toast.makeText(MyProfileActivity.this, "Invalid image file", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // Recompresses to JPEG at quality 50 whatever format was picked, so the
                        // uploaded file is always a JPEG.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                        onCaptureImageResult(bytes);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CAMERA) {
                Bitmap photo = BitmapFactory.decodeFile(currentImagePath);
                // No photo at the path (e.g. the path was lost when the activity was recreated).
                if (photo == null) {
                    Toast.makeText(MyProfileActivity.this, "Invalid image file", Toast.LENGTH_SHORT).show();
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                onCaptureImageResult(bytes);
            }
        }
    }


    private void onCaptureImageResult(ByteArrayOutputStream bytes) {

        // mkdir creates only the last directory level, so the parent of AppUtility.filePath must
        // already exist for the folder to be created; the file name uses the current time in
        // milliseconds.
        File f = new File(AppUtility.filePath);
        if (!(f.exists()))
            f.mkdir();
        f = new File(f, System.currentTimeMillis() + ".jpg");
        try {
            f.createNewFile();
            FileOutputStream fo;
            fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int targetW = ivProfilePic.getWidth();

        int targetH = ivProfilePic.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and fills only outWidth and
        // outHeight, which gives the photo size without loading its pixels.
        BitmapFactory.decodeFile(f.getAbsolutePath(), bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        // A view not laid out yet (width or height 0) takes the photo unscaled.
        int scaleFactor = targetW > 0 && targetH > 0 ? Math.min(photoW / targetW, photoH / targetH) : 1;

        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;


        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), bmOptions);
        ivProfilePic.setImageBitmap(bitmap);
        destinationImagePath = f.getAbsolutePath();

        // From here on, submit attaches this file; choosing another photo replaces the reference
        // with a new file but does not delete the earlier one.
        imageFile = new File(destinationImagePath);

    }

    private void processUpdateProfilePicture() {
        // Rejects both a missing selection and a file that was deleted after it was chosen, before
        // any network check.
        if (imageFile == null || (imageFile != null && !imageFile.exists())) {
            Toast.makeText(MyProfileActivity.this, "Invalid image file", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isOnline()) {
            return;
        }
        HashMap<String, File> fileMap = new HashMap<>();
        fileMap.put(ParamUtils.image, imageFile);
        // Sends only the image, with an empty parameter string, to the same endpoint that submit
        // uses.
        OtherService.getInstance(this).getStringFileObject("", fileMap, ServerHelper.UPDATE_PROFILE, new RequestCallBack() {

            @Override
            public void onSuccess(Object responseData) {
                ResponseData responseData1 = (ResponseData) responseData;
                if (responseData1.getResult().equalsIgnoreCase("success")) {
                    Toast.makeText(MyProfileActivity.this.context, "Profile picture updated", Toast.LENGTH_SHORT).show();
                }
            }


        });

    }

    private void saveDataToLocal() {
        prefs.setUserName(etName.getText().toString());
        prefs.setMobile(etNumber.getText().toString());
        // oldNumber still holds the value loaded at the last setDataToViews, so a changed number
        // resets the status to "N"; otherwise the stored status is written back unchanged.
        if (!oldNumber.equalsIgnoreCase(prefs.getMobile())) {
            prefs.setMobileStatus("N");
        } else {
            prefs.setMobileStatus(prefs.getMobileStatus());
        }
        prefs.setAddress(etAddress.getText().toString());
        // stateName may be null if the state list never loaded, and that null is stored as is.
        prefs.setState(stateName);
        prefs.setCity(etCity.getText().toString());
        prefs.setPin(etPin.getText().toString());
        // Refreshes every view from prefs and moves oldNumber to the newly stored number, so the
        // next submit compares against it.
        setDataToViews();
    }

}
