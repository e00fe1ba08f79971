/*
 * Collects a worker's identity proofs as one step of the multi-screen add-worker flow hosted in
 * AddWorkerMainFragment. Checking a proof-type radio button appends an IdentityProof entry to
 * identityProofList, which the recycler adapter shows as a row, and taps on a row's front, back or
 * delete views come back through onMyClick. A front or back tap remembers the row position and
 * ImageView and opens a camera-or-gallery picker. onActivityResult then recompresses the picture,
 * and onCaptureImageResult saves it and stores its path on that entry. Next validates every entry,
 * copies the entries into the session's WorkerAllDataTemp and swaps in AddWorkerFragmentSix.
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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.taldadex.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import module.adapter.IdentityProofRecyclerAdapter;
import module.base.BaseFragment;
import module.bin.IdentityProof;
import module.bin.WorkerAllDataTemp;
import module.blu.AppUtility;
import module.data.Session;
import module.permission.PermissionUtility;
import module.utils.LogUtil;

/**
 * Acts as its own listener for the Next button, all eight radio buttons and the row clicks
 * reported by IdentityProofRecyclerAdapter.
 */
public class AddWorkerFragmentFive extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IdentityProofRecyclerAdapter.MyOnClickListener {

    private View view;

    private RadioButton radioAdhaar;
    private RadioButton radioVoter;
    private RadioButton radioLicense;
    private RadioButton radioRation;
    private RadioButton radioPAN;
    private RadioButton radioPassbook;
    private RadioButton radioPassport;
    private RadioButton radioOther;

    private Button btnNext;

    private RecyclerView identityProofRecycler;
    private IdentityProofRecyclerAdapter identityProofRecyclerAdapter;
    /**
     * Passed to identityProofRecyclerAdapter in initViews; every add or remove below is followed
     * by notifyDataSetChanged so the rows follow the list.
     */
    private List<IdentityProof> identityProofList = new ArrayList<>();
    /**
     * Row position and image view of the last front or back tap, set in onMyClick and read by
     * onCaptureImageResult once the picker returns; a second tap before the result arrives sends
     * the picture to the newer row.
     */
    private int currentPosition;
    private ImageView currentImageView;
    /**
     * Only REQUEST_FILE gets the initializer, so REQUEST_CAMERA keeps the int default 0 and the
     * two request codes stay distinct.
     */
    private static int REQUEST_CAMERA, REQUEST_FILE = 1;
    /**
     * Path of the most recent file written by onCaptureImageResult.
     */
    private String destinationImagePath;
    /**
     * Absolute path the camera is told to write to; kept in a field because the capture result is
     * read back from this file, not from the returned Intent.
     */
    private String currentImagePath;

    public AddWorkerFragmentFive() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_worker_five, container, false);

        // initViews must run first, since the listener calls below use the radio buttons and
        // button it looks up.
        initViews();
        radioAdhaar.setOnCheckedChangeListener(this);
        radioVoter.setOnCheckedChangeListener(this);
        radioLicense.setOnCheckedChangeListener(this);
        radioPAN.setOnCheckedChangeListener(this);
        radioRation.setOnCheckedChangeListener(this);
        radioOther.setOnCheckedChangeListener(this);
        radioPassbook.setOnCheckedChangeListener(this);
        radioPassport.setOnCheckedChangeListener(this);
        btnNext.setOnClickListener(this);

        return view;
    }

    private void initViews() {
        identityProofRecycler = (RecyclerView) view.findViewById(R.id.add_worker_five_recycler);
        // The recycler opts out of nested scrolling; after a delete onMyClick scrolls the layout's
        // NestedScrollView instead.
        identityProofRecycler.setNestedScrollingEnabled(false);

        // reverseLayout true lays items out from the bottom up, so index 0, the first proof added,
        // sits lowest.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        identityProofRecyclerAdapter = new IdentityProofRecyclerAdapter(getActivity(), identityProofList);
        identityProofRecyclerAdapter.setMyOnClickListener(this);
        identityProofRecycler.setLayoutManager(layoutManager);
        identityProofRecycler.setAdapter(identityProofRecyclerAdapter);

        btnNext = (Button) view.findViewById(R.id.add_worker_five_btn_next);
        radioAdhaar = (RadioButton) view.findViewById(R.id.add_worker_five_radio_adhar);
        radioVoter = (RadioButton) view.findViewById(R.id.add_worker_five_radio_voter);
        radioLicense = (RadioButton) view.findViewById(R.id.add_worker_five_radio_license);
        radioPAN = (RadioButton) view.findViewById(R.id.add_worker_five_radio_pan);
        radioRation = (RadioButton) view.findViewById(R.id.add_worker_five_radio_ration);
        radioOther = (RadioButton) view.findViewById(R.id.add_worker_five_radio_other);
        radioPassbook = (RadioButton) view.findViewById(R.id.add_worker_five_radio_passbook);
        radioPassport = (RadioButton) view.findViewById(R.id.add_worker_five_radio_passport);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_worker_five_btn_next:
                // A failing check stops here, before the session is touched, so an earlier saved
                // list stays as it was.
                if (!validateInput())
                    return;

                // Without a parent fragment nothing is saved and the screen stays where it is.
                if (getParentFragment() != null) {
                    WorkerAllDataTemp allDataTemp = Session.getInstance().getWorkerAllData();
                    // Copies each entry field by field, leaving out radioButton, so the session
                    // keeps no view references. The copies replace what an earlier Next put in
                    // the session's list.
                    allDataTemp.identityProofList.clear();
                    for (int i=0; i<identityProofList.size(); i++) {
                        IdentityProof identityProof = new IdentityProof();
                        identityProof.key = identityProofList.get(i).key;
                        identityProof.identityProofName = identityProofList.get(i).identityProofName;
                        identityProof.identityProofId = identityProofList.get(i).identityProofId;
                        identityProof.expiryDate = identityProofList.get(i).expiryDate;
                        identityProof.expiryStatus = identityProofList.get(i).expiryStatus;
                        identityProof.imageFileBack = identityProofList.get(i).imageFileBack;
                        identityProof.imageFileFront = identityProofList.get(i).imageFileFront;
                        allDataTemp.identityProofList.add(identityProof);
                    }
                    Session.getInstance().setWorkerAllData(allDataTemp);

                    ((AddWorkerMainFragment) getParentFragment()).replaceFragment(new AddWorkerFragmentSix());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only a change to checked adds an entry; unchecking is ignored here, and entries are
        // removed through the row's delete in onMyClick. The third argument is the short key
        // stored on the entry and later copied into the session.
        switch (compoundButton.getId()) {
            case R.id.add_worker_five_radio_adhar:
                if (b) {
                    createIdentityProof("Adhaar Card", radioAdhaar, "ad");
                }
                break;
            case R.id.add_worker_five_radio_license:
                if (b) {
                    createIdentityProof("Driving License", radioLicense, "dl");
                }
                break;
            case R.id.add_worker_five_radio_other:
                if (b) {
                    createIdentityProof("Other ID Proof", radioOther, "op");
                }
                break;
            case R.id.add_worker_five_radio_pan:
                if (b) {
                    createIdentityProof("PAN Card", radioPAN, "pc");
                }
                break;
            case R.id.add_worker_five_radio_passbook:
                if (b) {
                    createIdentityProof("Bank Passbook", radioPassbook, "bp");
                }
                break;
            case R.id.add_worker_five_radio_passport:
                if (b) {
                    createIdentityProof("Indian Passport", radioPassport, "pp");
                }
                break;
            case R.id.add_worker_five_radio_ration:
                if (b) {
                    createIdentityProof("Ration Card", radioRation, "rc");
                }
                break;
            case R.id.add_worker_five_radio_voter:
                if (b) {
                    createIdentityProof("Voter Card", radioVoter, "vc");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The entry holds only key, name and the radio button that made it; ID number, expiry and
     * image paths are left unset here, and validateInput requires the ID number and both image
     * paths before Next.
     */
    private void createIdentityProof(String proofName, RadioButton radioButton, String key) {
        IdentityProof identityProof = new IdentityProof();
        identityProof.key = key;
        identityProof.identityProofName = proofName;
        identityProof.radioButton = radioButton;

        identityProofList.add(identityProof);
        identityProofRecyclerAdapter.notifyDataSetChanged();
        // Posted so the scroll runs after the pending data change is laid out, bringing the new
        // row into view.
        identityProofRecycler.post(new Runnable() {
            @Override
            public void run() {
                identityProofRecycler.smoothScrollToPosition(identityProofList.size());
            }
        });
    }

    private void showPhotoOptions() {
        // When the storage permission check returns false no dialog is shown; the remembered row
        // and image view stay set until the next tap.
        if (!PermissionUtility.checkStoragePermission(getActivity())) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setItems(
                new String[]{"Camera", "Gallery"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        dialogInterface.dismiss();
                        switch (index) {
                            case 0:
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Named by the current time in milliseconds at the external
                                // storage root; the camera app writes the full picture there
                                // through EXTRA_OUTPUT.
                                File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                                currentImagePath = file.getAbsolutePath();
                                LogUtil.debug("ImagePath: " + currentImagePath);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                startActivityForResult(cameraIntent, REQUEST_CAMERA);
                                break;

                            case 1:
                                Intent galleryIntent = new Intent();
                                galleryIntent.setType("image/*");
                                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), REQUEST_FILE);
                                break;
                        }
                    }
                }
        );

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves the entry's image paths unchanged, as does a result
        // reaching a recreated fragment, which no longer knows the tapped row.
        if (resultCode == Activity.RESULT_OK && currentImageView != null) {
            if (requestCode == REQUEST_FILE) {
                if (data != null) {
                    LogUtil.debug("ProfileImage: " + data.getData());
                    try {
                        // The picked image is decoded in full and recompressed as JPEG at quality
                        // 50; a null bitmap from an unreadable stream ends the handling with no
                        // change.
                        Bitmap bm = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(data.getData()));
                        if (bm == null)
                            return;
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                        onCaptureImageResult(bytes);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CAMERA) {
                // The full-size file the camera wrote is decoded and recompressed the same way as
                // a gallery pick; if it cannot be decoded nothing changes.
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
     * Saves the compressed bytes as a new timestamp-named JPEG under AppUtility.filePath, shows a
     * downsampled copy in currentImageView, and records the path on the remembered row as front or
     * back according to that view's ID.
     */
    private void onCaptureImageResult(ByteArrayOutputStream data) {
        File imageDir = new File(AppUtility.filePath);
        if (!imageDir.exists()) {
            // mkdir creates only the last directory of the path and its result is not checked; if
            // the folder is still missing, the write below fails and is caught.
            imageDir.mkdir();
        }
        File destination = new File(imageDir, System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(data.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On any write failure the method returns before touching the view or the list, so the
            // entry keeps its earlier path.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Downsample the saved image to roughly the size of the target view
        int x = currentImageView.getWidth();
        int y = currentImageView.getHeight();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight in options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(destination.getAbsolutePath(), options);

        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        // Example: a 2400 by 1600 image for a 300 by 200 view gives min(8, 8) = 8, so about one
        // pixel in eight per side is kept; an image smaller than the view gives 0, which the
        // decoder treats like 1.
        int inSampleSize = Math.min(imgWidth / x, imgHeight / y);
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(destination.getAbsolutePath(), options);

        currentImageView.setImageBitmap(bitmap);
        destinationImagePath = destination.getAbsolutePath();
        // The view's ID tells which side was tapped; any other view only gets the picture.
        switch (currentImageView.getId()) {
            case R.id.item_identity_proof_iv_front:
                identityProofList.get(currentPosition).imageFileFront = destinationImagePath;
                break;
            case R.id.item_identity_proof_iv_back:
                identityProofList.get(currentPosition).imageFileBack = destinationImagePath;
                break;
            default:
                break;
        }
    }

    /**
     * Checks every entry and keeps going after a failure, so one Next can raise several toasts,
     * and each entry also toasts its expiry status. An entry passes with a non-blank expiry status
     * or an expiry date, plus both image paths and an ID number; an empty list passes.
     */
    private boolean validateInput() {
        boolean validationSuccess = true;
        for (int i=0; i<identityProofList.size(); i++) {
            IdentityProof identityProof = identityProofList.get(i);
            LogUtil.debug("IDENTITY: " + identityProof.identityProofName);
            Toast.makeText(context, "Status: " + identityProof.expiryStatus, Toast.LENGTH_SHORT).show();
            if (identityProof.expiryStatus.trim().length() == 0) {
                if (identityProof.expiryDate == null || identityProof.expiryDate.trim().length() <= 0) {
                    Toast.makeText(context, "Insert Identity Proof Expiry Date or Status", Toast.LENGTH_SHORT).show();
                    validationSuccess = false;
                }
            }
            if (identityProof.imageFileBack == null || identityProof.imageFileBack.trim().length() <= 0) {
                Toast.makeText(context, "Select Identity Proof Back Picture", Toast.LENGTH_SHORT).show();
                validationSuccess = false;
            }
            if (identityProof.imageFileFront == null || identityProof.imageFileFront.trim().length() <= 0) {
                Toast.makeText(context, "Select Identity Proof Front Picture", Toast.LENGTH_SHORT).show();
                validationSuccess = false;
            }
            if (identityProof.identityProofId == null || identityProof.identityProofId.trim().length() <= 0) {
                Toast.makeText(context, "Insert Identity Proof Number", Toast.LENGTH_SHORT).show();
                validationSuccess = false;
            }
        }
        return validationSuccess;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reinstalled on each resume because onPause swaps in a listener that ignores every key.
        setMyKeyListener();
    }

    /**
     * Makes the root view focusable and focused so it receives key events. Back then pops the
     * parent's child back stack, but only while this fragment is the one shown in
     * add_worker_main_container; otherwise Back is returned unhandled.
     */
    public void setMyKeyListener() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        boolean isBackPressed = false;
                        if (getParentFragment().getChildFragmentManager().findFragmentById(R.id.add_worker_main_container) instanceof AddWorkerFragmentFive) {
                            isBackPressed = true;
                        }
                        if (isBackPressed) {
                            getParentFragment().getChildFragmentManager().popBackStack();
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replaces the Back handler with one that returns false for every key, so a paused screen
        // no longer consumes Back.
        if (getView() != null) {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onMyClick(View view, int position) {
        // Stored for every click type; for image clicks it pairs with currentImageView for the
        // pending picker result.
        currentPosition = position;
        switch (view.getId()) {
            case R.id.item_identity_proof_iv_back:
                currentImageView = (ImageView) view;
                showPhotoOptions();
                break;
            case R.id.item_identity_proof_iv_delete:
                // Unchecking first lets the same radio button be checked again later, which
                // re-adds this proof type through onCheckedChanged.
                identityProofList.get(position).radioButton.setChecked(false);
                identityProofList.get(position).radioButton.setVisibility(View.GONE);
                identityProofList.get(position).radioButton.setVisibility(View.VISIBLE);
                identityProofList.remove(position);
                identityProofRecyclerAdapter.notifyDataSetChanged();
                // After a delete the page scrolls to its top once the list change is posted; the
                // null check covers the view being gone by then.
                identityProofRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            NestedScrollView scrollView = (NestedScrollView) getView().findViewById(R.id.add_worker_five_nested_scroll);
                            scrollView.fullScroll(NestedScrollView.FOCUS_UP);
                        }
                    }
                });
                break;
            case R.id.item_identity_proof_iv_front:
                currentImageView = (ImageView) view;
                showPhotoOptions();
                break;
            default:
                break;
        }
    }
}
