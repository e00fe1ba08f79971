/*
 * Runs the second step of the add-worker flow: a skill chosen from a server list, an employment
 * type from three radio buttons, and up to four photos, each from the camera or the gallery.
 * Tapping a photo slot records its ImageView in currentImageView, opens a chooser dialog and
 * starts an activity. onActivityResult decodes the returned image, re-compresses it as JPEG,
 * writes it to a new file under AppUtility.filePath and shows a downsampled copy; the slot's view
 * id decides which of the four File fields receives the file. currentImagePath and the slot id
 * survive instance-state saving. On Next, checkValidations requires a skill, the FF1 photo and an
 * employment type, then the data goes into the session's first worker entry and the third step
 * replaces this one.
 */
package com.taldadex.android.add_worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.taldadex.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import module.base.BaseFragment;
import module.bin.Images;
import module.bin.WorkerAllDataTemp;
import module.blu.AppUtility;
import module.data.Session;
import module.permission.PermissionUtility;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class AddWorkerFragmentTwo extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private View view;
    private ImageView ivFF1;
    private ImageView ivFF2;
    private ImageView ivSF1;
    private ImageView ivSF2;
    private Spinner skillSpinner;
    private RadioGroup employmentRadioGroup;
    private RadioButton radioFullTime;
    private RadioButton radioPartTime;
    private RadioButton radioLiveIn;
    private Button btnNext;

    private String skill;
    private String employmentType = "";

    /**
     * Has no initializer, so it is 0, distinct from REQUEST_FILE's 1; onActivityResult tells the
     * camera and gallery results apart by these two values.
     */
    private static int REQUEST_CAMERA;
    private static int REQUEST_FILE = 1;
    /**
     * Absolute path the camera app is asked to write to; set just before the camera starts and
     * read when its result arrives.
     */
    private String currentImagePath;
    /**
     * The photo slot the next result fills; set by each photo tap before the dialog opens.
     */
    private ImageView currentImageView;
    /**
     * Path of the most recently saved photo; used only to build the File for the current slot.
     */
    private String destinationImagePath;
    /**
     * Each stays null until a photo is saved for its slot; at Next the files are checked again for
     * existence.
     */
    private File fileFF1;
    private File fileFF2;
    private File fileSF1;
    private File fileSF2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_worker_two, container, false);
        initViews();
        // A photo result can reach a recreated fragment: the camera path and slot come back here.
        if (savedInstanceState != null) {
            currentImagePath = savedInstanceState.getString("currentImagePath");
            // When no slot id was saved, Bundle.getInt returns 0 for the missing key.
            currentImageView = (ImageView) view.findViewById(savedInstanceState.getInt("currentImageView"));
        }
        // Requested after initViews because the response callback fills skillSpinner.
        processGetSkillList();

        employmentRadioGroup.setOnCheckedChangeListener(this);
        ivFF1.setOnClickListener(this);
        ivFF2.setOnClickListener(this);
        ivSF1.setOnClickListener(this);
        ivSF2.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentImagePath", currentImagePath);
        // The key is written only once a slot has been chosen.
        if (currentImageView != null)
            outState.putInt("currentImageView", currentImageView.getId());
    }

    private void initViews() {
        ivFF1 = (ImageView) view.findViewById(R.id.add_worker_two_iv_ff1);
        ivFF2 = (ImageView) view.findViewById(R.id.add_worker_two_iv_ff2);
        ivSF1 = (ImageView) view.findViewById(R.id.add_worker_two_iv_sf1);
        ivSF2 = (ImageView) view.findViewById(R.id.add_worker_two_iv_sf2);
        skillSpinner = (Spinner) view.findViewById(R.id.add_worker_two_spinner_skill);
        employmentRadioGroup = (RadioGroup) view.findViewById(R.id.add_worker_two_radiogroup);
        radioFullTime = (RadioButton) view.findViewById(R.id.add_worker_two_radio_fulltime);
        radioPartTime = (RadioButton) view.findViewById(R.id.add_worker_two_radio_parttime);
        radioLiveIn = (RadioButton) view.findViewById(R.id.add_worker_two_radio_livein);
        btnNext = (Button) view.findViewById(R.id.add_worker_two_btn_next);

        // Checked before the change listener is registered in onCreateView, so onCheckedChanged
        // does not run here; employmentType is set directly to match.
        radioFullTime.setChecked(true);
        employmentType = "full";
    }

    private void processGetSkillList() {
        // When offline no skills load, skill stays null, and checkValidations reports that no
        // skill was selected.
        if(!isOnline()) {
            return;
        }
        OtherService.getInstance(getActivity())
                .getStringArray("", ServerHelper.GET_SKILL_LIST, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        if(object != null) {
                            try {
                                JSONObject responseObject = (JSONObject) object;
                                JSONArray dataArray = (JSONArray) responseObject.get("data");
                                // Skill names are plain strings in "data"; final so the selection
                                // listener can index into it.
                                final String strArray[] = new String[dataArray.length()];
                                for (int i=0; i<dataArray.length(); i++) {
                                    strArray[i] = dataArray.getString(i);
                                }
                                ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.support_simple_spinner_dropdown_item, strArray);
                                skillSpinner.setAdapter(adapter);
                                skillSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                        // skill is set only by this listener, normally first by
                                        // the spinner's initial selection report once it is laid
                                        // out.
                                        skill = strArray[position];
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_worker_two_btn_next: {
                // checkValidations has already shown a toast for each problem, so returning is
                // enough.
                if(!checkValidations()) {
                    return;
                }
                if(getParentFragment() != null) {
                    // If the session holds no worker data nothing is saved and the step does not
                    // change.
                    WorkerAllDataTemp workerData = Session.getInstance().getWorkerAllData();
                    if (workerData != null) {
                        // One Images object collects every photo that was taken
                        Images images = null;
                        // One Images object is created on the first existing file and attached to
                        // worker_data[0]; e.g. if only FF1 and SF2 exist, it gets ff1 and sf2 and
                        // leaves ff2 and sf1 unset. If no file exists, the entry's images is left
                        // as it was.
                        if (fileFF1!=null && fileFF1.exists()) {
                            if (images == null) {
                                images = new Images();
                                workerData.worker_data.get(0).images = images;
                            }
                            images.ff1 = fileFF1.getAbsolutePath();
                        }
                        if (fileFF2!=null && fileFF2.exists()) {
                            if (images == null) {
                                images = new Images();
                                workerData.worker_data.get(0).images = images;
                            }
                            images.ff2 = fileFF2.getAbsolutePath();
                        }
                        if (fileSF1!=null && fileSF1.exists()){
                            if (images == null) {
                                images = new Images();
                                workerData.worker_data.get(0).images = images;
                            }
                            images.sf1 = fileSF1.getAbsolutePath();
                        }
                        if (fileSF2!=null && fileSF2.exists()) {
                            if (images == null) {
                                images = new Images();
                                workerData.worker_data.get(0).images = images;
                            }
                            images.sf2 = fileSF2.getAbsolutePath();
                        }
                        // The single selected skill is stored as a one-element array.
                        workerData.worker_data.get(0).skill = new String[] {skill};
                        workerData.worker_data.get(0).employment_type = employmentType;

                        Session.getInstance().setWorkerAllData(workerData);
                        AddWorkerMainFragment addWorkerMainFragment = (AddWorkerMainFragment) getParentFragment();
                        addWorkerMainFragment.replaceFragment(new AddWorkerFragmentThree());
                    }
                }
                break;
            }
            case R.id.add_worker_two_iv_ff1:
                // Each photo tap records its slot before opening the dialog, since the result
                // handler writes to currentImageView.
                currentImageView = ivFF1;
                showPhotoOptions();
                break;
            case R.id.add_worker_two_iv_ff2:
                currentImageView = ivFF2;
                showPhotoOptions();
                break;
            case R.id.add_worker_two_iv_sf1:
                currentImageView = ivSF1;
                showPhotoOptions();
                break;
            case R.id.add_worker_two_iv_sf2:
                currentImageView = ivSF2;
                showPhotoOptions();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setMyKeyListener();
    }



    /**
     * Reinstalled on every resume; pops the parent's child back stack on back only when this
     * fragment fills the parent's container.
     */
    public void setMyKeyListener() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if(getParentFragment().getChildFragmentManager().findFragmentById(R.id.add_worker_main_container) instanceof AddWorkerFragmentTwo) {
                            getParentFragment().getChildFragmentManager().popBackStack();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }



    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // i is the id of the newly checked button; the three buttons map to "full", "part" and
        // "leaving", and any other id leaves employmentType unchanged.
        switch (i) {
            case R.id.add_worker_two_radio_fulltime:
                employmentType = "full";
                break;
            case R.id.add_worker_two_radio_parttime:
                employmentType = "part";
                break;
            case R.id.add_worker_two_radio_livein:
                employmentType = "leaving";
                break;
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        if (getView() != null) {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }
    }



    private void showPhotoOptions() {
        // The dialog opens only when checkStoragePermission reports true; otherwise the tap does
        // nothing more here.
        if (!PermissionUtility.checkStoragePermission(getActivity())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        String options[] = {"Camera", "Gallery"};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Named by the current time in milliseconds in the external storage root;
                        // the path is stored before launching because the camera result is read
                        // from this file.
                        File image = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                        currentImagePath = image.getAbsolutePath();
                        LogUtil.debug("ImagePath: "+currentImagePath);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                        startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                        break;
                    case 1:
                        Intent pickPhoto = new Intent();
                        pickPhoto.setType("image/*");
                        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(pickPhoto, "Select File"), REQUEST_FILE);
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and images that cannot be decoded are ignored; the slot keeps its
        // previous photo.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FILE) {
                if (data != null) {
                    LogUtil.debug("ProfileImage: "+data.getData());
                    try {
                        // Decodes through the content resolver; a URI that cannot be opened throws
                        // FileNotFoundException, which is only printed.
                        Bitmap bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(data.getData()));
                        if (bitmap == null)
                            return;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Both branches re-encode at JPEG quality 50, so each saved photo is a
                        // fresh compressed copy, not the source file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                        onCaptureImageResult(bos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CAMERA) {
                // The camera result is read from currentImagePath rather than from the intent,
                // which is why that path is kept in instance state.
                Bitmap thumbnail = BitmapFactory.decodeFile(currentImagePath);
                if (thumbnail == null)
                    return;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                onCaptureImageResult(bytes);
            }
        }
    }



    /**
     * Saves the compressed bytes as a new timestamped file in AppUtility.filePath, shows a
     * downsampled decode in currentImageView, and stores the file in that slot's field. mkdir
     * creates only the last directory of the path.
     */
    private void onCaptureImageResult(ByteArrayOutputStream bytes) {
        File destination = new File(AppUtility.filePath);
        if (!destination.exists()) {
            destination.mkdir();
        }
        File imageFile = new File(destination, System.currentTimeMillis() + ".jpg");
        try {
            // On any write failure the method returns early, so the view and the slot's File keep
            // their previous values.
            imageFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            fos.write(bytes.toByteArray());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Downsample the saved photo to roughly the size of the target view
        int targetW = currentImageView.getWidth();
        int targetH = currentImageView.getHeight();
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode reads only outWidth and outHeight, without allocating pixels, so the
        // scale can be chosen before the real decode.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // Integer division: a 4000x3000 photo in a 400x300 view gives min(10, 10) = 10. The
        // decoder rounds inSampleSize down to a power of two, so it samples by 8. Values of 1 or
        // less decode at full size, as does a view not laid out yet after recreation.
        int scaleFactor = targetW > 0 && targetH > 0 ? Math.min(photoW / targetW, photoH / targetH) : 1;
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        // The second decode allocates the downsampled bitmap, which is shown in the slot's view.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
        currentImageView.setImageBitmap(bitmap);
        destinationImagePath = imageFile.getAbsolutePath();
        // The slot view's id picks which File field is replaced; a later photo for the same slot
        // replaces the earlier reference.
        switch (currentImageView.getId()) {
            case R.id.add_worker_two_iv_ff1:
                fileFF1 = new File(destinationImagePath);
                break;
            case R.id.add_worker_two_iv_ff2:
                fileFF2 = new File(destinationImagePath);
                break;
            case R.id.add_worker_two_iv_sf1:
                fileSF1 = new File(destinationImagePath);
                break;
            case R.id.add_worker_two_iv_sf2:
                fileSF2 = new File(destinationImagePath);
                break;
        }
    }

    /**
     * Runs every check and shows a toast for each failure; true only when all pass.
     */
    private boolean checkValidations() {
        boolean isValid = true;
        if (skill==null || skill.trim().length()<=0) {
            Toast.makeText(context, "You must select any skill", Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        // A null field and a file that no longer exists on disk give the same message.
        if (fileFF1==null) {
            Toast.makeText(context, "You must upload Front Face 1 photo", Toast.LENGTH_SHORT).show();
            isValid = false;
        }else if (!fileFF1.exists()) {
            Toast.makeText(context, "You must upload Front Face 1 photo", Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        // initViews sets "full" and the radio handler only assigns non-empty values, so this check
        // fails only if employmentType is emptied by other means.
        if (employmentType==null || employmentType.trim().length()<=0) {
            Toast.makeText(context, "You must select employment type", Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        // Logs only whether an FF1 file is set, not its path.
        LogUtil.debug("AddWorker Two Data: Skill: "+skill+" File: "+(fileFF1==null ? false:true)+" Employment: "+employmentType);
        return isValid;
    }
}
