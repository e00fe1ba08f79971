/*
 * Final step of a multi-screen form for adding a worker. It collects a consent form number, up to
 * two photographed consent pages, a joining date, pay details and a type of work from a list
 * loaded from the server. On submit, these values are written into the worker record held by
 * Session. That whole record, including the photos and identity proof images saved by earlier
 * steps, is then uploaded to the worker or guest-worker endpoint. On success the hosting activity
 * is finished, or the back stack is popped to the main add-worker screen.
 */
package com.taldadex.android.add_worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;
import com.taldadex.android.search.AddWorkerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import module.base.BaseFragment;
import module.bin.IdentityProof;
import module.bin.WorkerAllDataTemp;
import module.blu.AppUtility;
import module.blu.ParamUtils;
import module.data.ApplicationPrefs;
import module.data.Session;
import module.http.ResponseData;
import module.permission.PermissionUtility;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import module.blu.ServerHelper;

/**
 * Photo flow: onClick sets currentImageView, showPhotoOptions launches the camera or gallery,
 * onActivityResult turns the result into JPEG bytes, and onCaptureImageResult saves them and
 * records the page file.
 */
public class AddWorkerFragmentSix extends BaseFragment implements View.OnClickListener {

    private View view;
    /**
     * Read once in onCreateView. It chooses the upload endpoint and whether the user id is sent as
     * the client id or as the adding user's id.
     */
    private boolean isGuest;

    private EditText etFormNumber, etMonthlyPayment;
    private Spinner spinnerTypeOfWork;
    private TextView tvDateOfJoining, tvDateOfPayment;
    private ImageView ivPage1, ivPage2;
    private Button btnSubmit;

    /**
     * Today's date as two-digit day, abbreviated month name and four-digit year, used to prefill
     * the joining date.
     */
    private String formattedDate;
    /**
     * Only REQUEST_FILE is given a value, so REQUEST_CAMERA holds the int default 0. The two
     * request codes are therefore 0 and 1, which lets onActivityResult tell them apart.
     */
    private static int REQUEST_CAMERA, REQUEST_FILE = 1;
    /**
     * The page image that the next photo result is written to. It must be set before
     * onCaptureImageResult runs, either by a tap in onClick or by the restore in onCreateView.
     */
    private ImageView currentImageView;
    /**
     * Set only once a photo has been saved for that page. Submit copies the path into the session
     * record only if the file still exists.
     */
    private File filePage1, filePage2;
    /**
     * currentImagePath is where the camera was told to write its photo. destinationImagePath is
     * the re-encoded copy saved by onCaptureImageResult.
     */
    private String destinationImagePath, currentImagePath;
    /**
     * Kept as a field and filled by getWorkerParams. Entries from one call remain in the map when
     * it is called again.
     */
    HashMap<String, String> stringParams = new HashMap<>();
    /**
     * The type of work last picked in the spinner. It stays empty if the skill list never loads,
     * and is sent as the adding user's designation.
     */
    private String work = "";

    public AddWorkerFragmentSix() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_worker_six, container, false);

        // The account type string is compared ignoring case, so "guest" also counts as a guest
        // account.
        isGuest = ApplicationPrefs.getInstance(getContext()).getAccountType().equalsIgnoreCase("Guest");

        initViews();
        // A photo result can reach a recreated fragment: the camera path and page come back here.
        if (savedInstanceState != null) {
            currentImagePath = savedInstanceState.getString("currentImagePath");
            // The saved value is the view id, not the view itself, because the view object is
            // recreated along with the fragment.
            currentImageView = view.findViewById(savedInstanceState.getInt("currentImageView"));
        }
        // The joining date is prefilled with today. The picker later writes dates as digits only,
        // such as "07-03-" followed by the year.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        formattedDate = df.format(c);
        tvDateOfJoining.setText(formattedDate);

        // Runs on every view creation, so the skill list is fetched again after recreation.
        processGetSkillList();

        tvDateOfJoining.setOnClickListener(this);
        tvDateOfPayment.setOnClickListener(this);
        ivPage1.setOnClickListener(this);
        ivPage2.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a camera result that arrives after the fragment is recreated can still find the
        // photo file and the target page.
        outState.putString("currentImagePath", currentImagePath);
        if (currentImageView != null)
            outState.putInt("currentImageView", currentImageView.getId());
    }

    private void initViews() {
        etFormNumber = view.findViewById(R.id.add_worker_six_et_form_number);
        etMonthlyPayment = view.findViewById(R.id.add_worker_six_et_payment);
        spinnerTypeOfWork = view.findViewById(R.id.add_worker_six_spinner_work);
        tvDateOfJoining = view.findViewById(R.id.add_worker_six_tv_joining_date);
        tvDateOfPayment = view.findViewById(R.id.add_worker_six_tv_payment_date);
        ivPage1 = view.findViewById(R.id.add_worker_six_iv_page_1);
        ivPage2 = view.findViewById(R.id.add_worker_six_iv_page_2);
        btnSubmit = view.findViewById(R.id.add_worker_six_btn_submit);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.add_worker_six_tv_joining_date:

                // Both date fields share the same picker helper; the tapped TextView receives the
                // chosen date.
                setDate(tvDateOfJoining);

                break;

            case R.id.add_worker_six_tv_payment_date:

                setDate(tvDateOfPayment);

                break;

            case R.id.add_worker_six_iv_page_1:

                // Remembering the tapped page before the dialog opens is what routes the result to
                // page 1 or page 2.
                currentImageView = ivPage1;
                showPhotoOptions();

                break;

            case R.id.add_worker_six_iv_page_2:

                currentImageView = ivPage2;
                showPhotoOptions();

                break;

            case R.id.add_worker_six_btn_submit:
                // Only the joining date is required. Form number, payment and payment date may be
                // empty, and getWorkerParams then leaves them out.
                if(validateInput()){
                    // Only the first worker_data entry is written. Getting and setting the same
                    // Session object keeps earlier steps' data next to these fields.
                    WorkerAllDataTemp workerAllData = Session.getInstance().getWorkerAllData();
                    workerAllData.worker_data.get(0).consent_form_number=etFormNumber.getText().toString();
                    // A page left without a photo keeps whatever consent path the record already
                    // held.
                    if(filePage1!=null && filePage1.exists())
                    workerAllData.worker_data.get(0).consent_form_1=filePage1.getAbsolutePath();
                    if(filePage2!=null && filePage2.exists())
                    workerAllData.worker_data.get(0).consent_form_2=filePage2.getAbsolutePath();
                    workerAllData.worker_data.get(0).from_date=tvDateOfJoining.getText().toString();
                    workerAllData.worker_data.get(0).salary=etMonthlyPayment.getText().toString();
                    workerAllData.worker_data.get(0).salary_date=tvDateOfPayment.getText().toString();
                    workerAllData.worker_data.get(0).designation=work;
                    Session.getInstance().setWorkerAllData(workerAllData);
                    // The upload reads everything back from Session, so it must follow
                    // setWorkerAllData.
                    processAddWorker();
                }

                break;
        }
    }

    private void processGetSkillList() {

        // When offline, no request is made and the spinner stays empty.
        if (!isOnline())
            return;

        OtherService.getInstance(getActivity()).getStringArray("", ServerHelper.GET_SKILL_LIST, new RequestCallBack() {
            @Override
            public void onSuccess(Object resultObj) {

                if (resultObj != null) {

                    try {

                        // The response must be a JSONObject whose "data" field is an array of
                        // strings. Any other shape throws, is printed, and leaves the spinner
                        // unset.
                        JSONArray jsonArray = (JSONArray) ((JSONObject) resultObj).get("data");
                        final String[] str = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // str is captured by the selection listener below, so positions map
                            // straight to these strings.
                            str[i] = jsonArray.getString(i);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.support_simple_spinner_dropdown_item, str);
                        spinnerTypeOfWork.setAdapter(adapter);

                        spinnerTypeOfWork.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                work = str[position];
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void processAddWorker() {

        if (!isOnline())
            return;

        HashMap<String, File> params = getWorkerFileParams();
        // Text fields are sent as a query string starting with "?", built from getWorkerParams,
        // while the file map is passed separately. Guest accounts use the guest endpoint.
        OtherService.getInstance(getActivity()).getStringFileObject("?" + AppUtility.convertMapToUrl(getWorkerParams()), params, isGuest ? ServerHelper.ADD_NEW_GUEST_WORKER : ServerHelper.ADD_NEW_WORKER, new RequestCallBack() {
            @Override
            public void onSuccess(Object resultObj) {
                // Only a "success" result, in any letter case, closes the form; any other result
                // leaves the screen as it is.
                if (((ResponseData) resultObj).getResult().equalsIgnoreCase("success")) {

                    Toast.makeText(context, "Worker Added", Toast.LENGTH_SHORT).show();
                    // When started as its own activity, the caller gets RESULT_OK. When embedded,
                    // the form closes only if this fragment is still on top of the container.
                    if (getActivity() instanceof AddWorkerActivity) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        if (getFragmentManager().findFragmentById(R.id.add_worker_main_container) instanceof AddWorkerFragmentSix) {
                            // POP_BACK_STACK_INCLUSIVE also removes the entry named
                            // "AddWorkerMainFragment", leaving the whole add-worker flow.
                            getActivity().getSupportFragmentManager().popBackStack("AddWorkerMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Every path stored in the session record, whether the face images, consent pages or identity
     * proof sides, is added only when it is non-blank after trimming and the file exists. Missing
     * files are silently skipped.
     */
    private HashMap<String, File> getWorkerFileParams() {

        WorkerAllDataTemp workerAllDataTemp = Session.getInstance().getWorkerAllData();
        HashMap<String, File> fileParam = new HashMap<>();

        // These four image paths are set by earlier steps of the form; this fragment never writes
        // them.
        if (workerAllDataTemp.worker_data.get(0).images.ff1.trim().length() > 0) {
            File file = new File(workerAllDataTemp.worker_data.get(0).images.ff1);
            if (file.exists()) {
                fileParam.put(ParamUtils.ff1, file);
            }
        }
        if (workerAllDataTemp.worker_data.get(0).images.ff2.trim().length() > 0) {
            File file = new File(workerAllDataTemp.worker_data.get(0).images.ff2);
            if (file.exists()) {
                fileParam.put(ParamUtils.ff2, file);
            }
        }
        if (workerAllDataTemp.worker_data.get(0).images.sf1.trim().length() > 0) {
            File file = new File(workerAllDataTemp.worker_data.get(0).images.sf1);
            if (file.exists()) {
                fileParam.put(ParamUtils.sf1, file);
            }
        }
        if (workerAllDataTemp.worker_data.get(0).images.sf2.trim().length() > 0) {
            File file = new File(workerAllDataTemp.worker_data.get(0).images.sf2);
            if (file.exists()) {
                fileParam.put(ParamUtils.sf2, file);
            }
        }
        if (workerAllDataTemp.worker_data.get(0).consent_form_1.trim().length() > 0) {
            File file = new File(workerAllDataTemp.worker_data.get(0).consent_form_1);
            if (file.exists()) {
                fileParam.put(ParamUtils.consent_form_1, file);
            }
        }
        if (workerAllDataTemp.worker_data.get(0).consent_form_2.trim().length() > 0) {
            File file = new File(workerAllDataTemp.worker_data.get(0).consent_form_2);
            if (file.exists()) {
                fileParam.put(ParamUtils.consent_form_2, file);
            }
        }

        // Proof images are keyed by a prefix plus proof.key. Two proofs with the same key share a
        // map entry, and the later one wins.
        for (IdentityProof proof : workerAllDataTemp.identityProofList) {
            if (proof.imageFileFront.trim().length() > 0) {
                File file = new File(proof.imageFileFront);
                if (file.exists()) {
                    fileParam.put(ParamUtils.id_photo_front_ + proof.key, file);
                }
            }

            if (proof.imageFileBack.trim().length() > 0) {
                File file = new File(proof.imageFileBack);
                if (file.exists()) {
                    fileParam.put(ParamUtils.id_photo_back_ + proof.key, file);
                }
            }
        }

        LogUtil.debug("PARAMS FILE: " + fileParam.toString());

        return fileParam;
    }

    /**
     * Flattens the first worker_data entry and the identity proofs into name/value pairs for the
     * query string. Non-empty optional values are sent as they are and empty ones as an empty
     * string.
     */
    private HashMap<String, String> getWorkerParams() {

        WorkerAllDataTemp workerAllDataTemp = Session.getInstance().getWorkerAllData();

        stringParams.put(ParamUtils.name, workerAllDataTemp.worker_data.get(0).name);
        stringParams.put(ParamUtils.alias, workerAllDataTemp.worker_data.get(0).alias.length() > 0 ? workerAllDataTemp.worker_data.get(0).alias : "");
        stringParams.put(ParamUtils.guardian_relation, workerAllDataTemp.worker_data.get(0).guardian.relation);
        stringParams.put(ParamUtils.guardian_name, workerAllDataTemp.worker_data.get(0).guardian.name);
        stringParams.put(ParamUtils.dob, workerAllDataTemp.worker_data.get(0).dob);
        stringParams.put(ParamUtils.email, workerAllDataTemp.worker_data.get(0).email.length() > 0 ? workerAllDataTemp.worker_data.get(0).email : "");
        stringParams.put(ParamUtils.mobile, workerAllDataTemp.worker_data.get(0).mobile);
        stringParams.put(ParamUtils.employment_type, workerAllDataTemp.worker_data.get(0).employment_type);

        // Skills are sent as indexed keys. For example, a two-skill array gives keys ending in
        // "[0]" and "[1]".
        for (int i = 0; i < workerAllDataTemp.worker_data.get(0).skill.length; i++) {
            stringParams.put(ParamUtils.skill + "[" + String.valueOf(i) + "]", workerAllDataTemp.worker_data.get(0).skill[i]);
        }

        stringParams.put(ParamUtils.native_address_address1, workerAllDataTemp.worker_data.get(0).native_address.address1.length() > 0 ? workerAllDataTemp.worker_data.get(0).native_address.address1 : "");
        stringParams.put(ParamUtils.native_address_address2, workerAllDataTemp.worker_data.get(0).native_address.address2.length() > 0 ? workerAllDataTemp.worker_data.get(0).native_address.address2 : "");
        stringParams.put(ParamUtils.native_address_state, workerAllDataTemp.worker_data.get(0).native_address.state.length() > 0 ? workerAllDataTemp.worker_data.get(0).native_address.state : "");
        stringParams.put(ParamUtils.native_address_district, workerAllDataTemp.worker_data.get(0).native_address.district.length() > 0 ? workerAllDataTemp.worker_data.get(0).native_address.district : "");
        stringParams.put(ParamUtils.native_address_pin, workerAllDataTemp.worker_data.get(0).native_address.pin.length() > 0 ? workerAllDataTemp.worker_data.get(0).native_address.pin : "");
        stringParams.put(ParamUtils.native_address_phone, workerAllDataTemp.worker_data.get(0).native_address.phone.length() > 0 ? workerAllDataTemp.worker_data.get(0).native_address.phone : "");

        // Only the first local address is sent.
        stringParams.put(ParamUtils.local_address_address1, workerAllDataTemp.worker_data.get(0).local_address.get(0).address1.length() > 0 ? workerAllDataTemp.worker_data.get(0).local_address.get(0).address1 : "");
        stringParams.put(ParamUtils.local_address_address2, workerAllDataTemp.worker_data.get(0).local_address.get(0).address2.length() > 0 ? workerAllDataTemp.worker_data.get(0).local_address.get(0).address2 : "");
        stringParams.put(ParamUtils.local_address_state, workerAllDataTemp.worker_data.get(0).local_address.get(0).state.length() > 0 ? workerAllDataTemp.worker_data.get(0).local_address.get(0).state : "");
        stringParams.put(ParamUtils.local_address_district, workerAllDataTemp.worker_data.get(0).local_address.get(0).district.length() > 0 ? workerAllDataTemp.worker_data.get(0).local_address.get(0).district : "");
        stringParams.put(ParamUtils.local_address_pin, workerAllDataTemp.worker_data.get(0).local_address.get(0).pin.length() > 0 ? workerAllDataTemp.worker_data.get(0).local_address.get(0).pin : "");
        stringParams.put(ParamUtils.local_address_phone, workerAllDataTemp.worker_data.get(0).local_address.get(0).phone.length() > 0 ? workerAllDataTemp.worker_data.get(0).local_address.get(0).phone : "");

        for (IdentityProof proof : workerAllDataTemp.identityProofList) {

            // Each proof's name, number and expiry date are grouped under the same bracketed
            // proof.key.
            stringParams.put(ParamUtils.proof + "[" + proof.key + "]", proof.identityProofName);
            stringParams.put(ParamUtils.id_value + "[" + proof.key + "]", proof.identityProofId);
            stringParams.put(ParamUtils.exp_date + "[" + proof.key + "]", proof.expiryDate);
        }

        // These four submit-step fields are sent only when non-empty, so the server sees blanks as
        // absent.
        if (workerAllDataTemp.worker_data.get(0).consent_form_number.length() > 0)
            stringParams.put(ParamUtils.consent_form_number, workerAllDataTemp.worker_data.get(0).consent_form_number);

        stringParams.put(ParamUtils.added_by_designation, workerAllDataTemp.worker_data.get(0).designation);

        if (workerAllDataTemp.worker_data.get(0).salary.length() > 0)
            stringParams.put(ParamUtils.added_by_salary, workerAllDataTemp.worker_data.get(0).salary);

        if (workerAllDataTemp.worker_data.get(0).salary_date.length() > 0)
            stringParams.put(ParamUtils.added_by_salary_date, workerAllDataTemp.worker_data.get(0).salary_date);

        if (workerAllDataTemp.worker_data.get(0).from_date.length() > 0)
            stringParams.put(ParamUtils.added_by_from_date, workerAllDataTemp.worker_data.get(0).from_date);

        // A guest's own user id goes in as client_id. Other accounts send their user id, client id
        // and the fixed client type "flat" as the adding party.
        if (isGuest) {
            stringParams.put(ParamUtils.client_id, prefs.getUserId());
        } else {
            stringParams.put(ParamUtils.added_by_user_id, prefs.getUserId());
            stringParams.put(ParamUtils.added_by_client_id, prefs.getClientId());
            stringParams.put(ParamUtils.added_by_client_type, "flat");
        }

        LogUtil.debug("PARAMS: " + stringParams.toString());

        return stringParams;
    }

    /**
     * Opens a date picker preset to today and writes the choice into the given TextView as
     * two-digit day, two-digit month and year, separated by dashes.
     */
    private void setDate(final TextView dateTextView) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so monthOfYear 2 becomes month 3, shown as
                // "03".
                int month = monthOfYear + 1;
                String day = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                String m = month < 10 ? "0" + month : String.valueOf(month);

                dateTextView.setText(day + "-" + m + "-" + year);

            }
        };
        new DatePickerDialog(getActivity(), startDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showPhotoOptions() {

        // The dialog appears only when the storage permission check passes; otherwise tapping the
        // page does nothing here.
        if (PermissionUtility.checkStoragePermission(getActivity())) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(true);
            builder.setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    switch (which) {

                        case 0:

                            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            // The file name is the current time in milliseconds. Its path is kept
                            // because the camera writes to EXTRA_OUTPUT, and onActivityResult must
                            // decode the photo from this path.
                            File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                            currentImagePath = file.getAbsolutePath();
                            LogUtil.debug("ImagePath: " + currentImagePath);
                            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            startActivityForResult(camera, REQUEST_CAMERA);

                            break;

                        case 1:

                            Intent intent = new Intent();
                            intent.setType("image/*");
                            // ACTION_GET_CONTENT lets any image provider answer; the chooser wraps
                            // it with the "Select File" title.
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_FILE);

                            break;
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, and the page keeps its previous image and file.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_FILE) {

                if (data != null) {

                    LogUtil.debug("ProfileImage: " + data.getData());

                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(data.getData()));
                        // A stream that does not decode as an image ends the handling without
                        // saving anything.
                        if (bitmap == null)
                            return;

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Both sources are re-encoded as JPEG at quality 50 before saving, so the
                        // saved copy is independent of the picked or captured original.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);

                        onCaptureImageResult(stream);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }

            } else if (requestCode == REQUEST_CAMERA) {

                // Decodes the full photo the camera wrote to the path chosen in showPhotoOptions.
                Bitmap thumbnail = BitmapFactory.decodeFile(currentImagePath);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (thumbnail != null) {
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

                }

                onCaptureImageResult(bytes);

            }

        }

    }

    /**
     * Saves the bytes under AppUtility.filePath, creating the folder if absent. It then shows a
     * downscaled decode in currentImageView and records the file as page 1 or page 2 by that
     * view's id. An IO failure returns before anything is shown or recorded.
     */
    private void onCaptureImageResult(ByteArrayOutputStream bytes) {
        File dir = new File(AppUtility.filePath);
        // mkdir creates only the last folder, so the parent of AppUtility.filePath must already
        // exist.
        if (!dir.exists())
            dir.mkdir();
        // Naming by milliseconds gives each save a fresh file, so a retaken photo does not
        // overwrite the earlier one.
        File destination = new File(dir, System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }


        int targetW = currentImageView.getWidth();
        int targetH = currentImageView.getHeight();

// Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the width and height are read, with no pixels loaded.
        BitmapFactory.decodeFile(destination.getAbsolutePath(), bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

// Determine how much to scale down the image (a view not laid out yet after recreation: none)
        int scaleFactor = targetW > 0 && targetH > 0 ? Math.min(photoW / targetW, photoH / targetH) : 1;

// Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // With inSampleSize 4, that photo decodes at 400x300, a quarter of its size on each side.
        bmOptions.inSampleSize = scaleFactor;

        Bitmap bitmap = BitmapFactory.decodeFile(destination.getAbsolutePath(), bmOptions);

        currentImageView.setImageBitmap(bitmap);

        destinationImagePath = destination.getAbsolutePath();

        // Only the two page ids are handled. Any other view shows the image but records no file.
        switch (currentImageView.getId()) {

            case R.id.add_worker_six_iv_page_1:

                filePage1 = new File(destinationImagePath);

                break;

            case R.id.add_worker_six_iv_page_2:

                filePage2 = new File(destinationImagePath);

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rearmed on every resume because onPause replaces the key listener.
        setMyKeyListener();

    }

    public void setMyKeyListener() {

        if (getView() == null) {
            return;
        }

        // The root view must be focusable and focused to receive key events such as back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // handle back button's click listener
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && getParentFragment().getChildFragmentManager().findFragmentById(R.id.add_worker_main_container) instanceof AddWorkerFragmentSix)
                {
                    getParentFragment().getChildFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Checks only that the joining date is not blank, marking the field with an error when it is.
     */
    private boolean validateInput() {

        boolean isValid = true;

        if(tvDateOfJoining.getText().toString().trim().length()<=0){
            isValid=false;
            tvDateOfJoining.setError("required");
        }

        return isValid;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getView() == null) {
            return;
        }
        // A listener that returns false lets back presses pass through while the fragment is
        // paused.
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                return false;
            }
        });
    }
}
