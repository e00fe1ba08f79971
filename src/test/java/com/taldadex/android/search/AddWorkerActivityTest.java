/*
 * Drives AddWorkerActivity under Robolectric through its six-step form and checks what the portal
 * stores once the upload ends. It also checks how the identity proof list rebinds a recycled row,
 * and that recreating the activity while the camera is open keeps the form on step two. The steps
 * are fragments in the child fragment manager of the fragment in add_worker_container, so the
 * helpers look views up on the activity and pop that inner back stack for Back. Every tap is
 * followed by an idle of the main looper, and waitForAnswers blocks until no dialog is left
 * showing, so each step is built before the next lookup. SearchActivityTest's search helper is
 * reused at the end to find the new worker.
 */
package com.taldadex.android.search;

import static com.taldadex.android.TestSupport.waitUntil;
import static com.taldadex.android.search.WorkerScreens.pickFile;
import static com.taldadex.android.search.WorkerScreens.pickPhoto;
import static com.taldadex.android.search.WorkerScreens.waitForAnswers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.add_worker.AddWorkerFragmentTwo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import module.adapter.IdentityProofRecyclerAdapter;
import module.bin.IdentityProof;
import module.blu.ServerHelper;
import module.data.Session;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class AddWorkerActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures as a device does
    public void registersANewWorkerInSixStepsAndRefusesAnEmptyAddress() throws Exception {
        // The returned Portal is kept so its tables can be read back after the upload.
        Portal portal = TestSupport.portal();
        // With this login, the work history entry checked below is expected to name employer
        // FLAT1.
        TestSupport.login("resident@example.com", "resident123");
        // Storage read and write permissions are granted on the application before the activity
        // starts, so the picture steps run with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setupActivity takes the activity through create, start and resume, so step one's views
        // exist when stepOne looks them up.
        AddWorkerActivity activity = Robolectric.setupActivity(AddWorkerActivity.class);
        stepOne(activity);

        // 2: skill (the first loaded), full time, front face photo; a file that is no image is passed over
        waitForAnswers();
        // A text file is offered first, then the same slot is tapped again and a 40 by 30 PNG is
        // picked, so the slot ends up holding the real image.
        click(activity, R.id.add_worker_two_iv_ff1);
        pickFile(activity, notAnImage());
        click(activity, R.id.add_worker_two_iv_ff1);
        pickPhoto(activity);
        click(activity, R.id.add_worker_two_btn_next);

        // 3: native address; Next with the fields empty is refused
        waitForAnswers();
        // The district spinner has no adapter until its list arrives, so the page is used only
        // after the adapter is set.
        waitUntil(() -> ((Spinner) activity.findViewById(R.id.add_worker_three_spinner_district)).getAdapter() != null);
        // Next with every field empty must leave step three showing, which the missing step-four
        // Next button proves.
        click(activity, R.id.add_worker_three_btn_next);
        assertNull(activity.findViewById(R.id.add_worker_four_btn_next));
        type(activity, R.id.add_worker_three_et_address1, "Ward 7");
        type(activity, R.id.add_worker_three_et_address2, "Station Road");
        type(activity, R.id.add_worker_three_et_pin, "411001");
        type(activity, R.id.add_worker_three_et_mobile, "9000000009");
        // The active network info is saved and then cleared, so the device looks offline for the
        // move to step four and the first pass there.
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        click(activity, R.id.add_worker_three_btn_next);

        // 4: local address, first the same as the native one while offline (no district list); Back, then another one
        click(activity, R.id.add_worker_four_chkbox_same_addrss);
        click(activity, R.id.add_worker_four_btn_next);
        // The saved network info is restored before the dialog is dismissed, so the requests that
        // follow go online.
        shadowOf(network).setActiveNetworkInfo(online);
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss); // OK on "No Internet Connection"
        // This pops one entry from the inner step stack; the checkbox is then tapped a second time
        // before a separate local address is typed.
        back(activity);
        click(activity, R.id.add_worker_four_chkbox_same_addrss);
        ((Spinner) activity.findViewById(R.id.add_worker_four_spinner_state)).setSelection(1);
        // Choosing state position 1 loads its districts; the test waits for the district adapter
        // and then for the request dialogs to close.
        waitUntil(() -> ((Spinner) activity.findViewById(R.id.add_worker_four_spinner_district)).getAdapter() != null);
        waitForAnswers();
        type(activity, R.id.add_worker_four_et_address1, "Flat 9, Lane 2");
        click(activity, R.id.add_worker_four_btn_next);

        // 5: an Aadhaar card with its number and both images
        click(activity, R.id.add_worker_five_radio_adhar);
        // Choosing Aadhaar adds one proof row, and the wait holds until that single row is laid
        // out.
        RecyclerView proofs = activity.findViewById(R.id.add_worker_five_recycler);
        waitUntil(() -> proofs.getChildCount() == 1);
        View proof = proofs.getChildAt(0);
        ((EditText) proof.findViewById(R.id.item_identity_proof_et_number)).setText("999988887777");
        // The front and back image slots are inside the row, so they are clicked on the row view,
        // and each is answered with a fresh PNG.
        proof.findViewById(R.id.item_identity_proof_iv_front).performClick();
        pickPhoto(activity);
        proof.findViewById(R.id.item_identity_proof_iv_back).performClick();
        pickPhoto(activity);
        // Next, Back and Next again pass through step five twice; the session must still hold
        // exactly one identity proof afterwards.
        click(activity, R.id.add_worker_five_btn_next);
        back(activity);
        click(activity, R.id.add_worker_five_btn_next);
        assertEquals(1, Session.getInstance().getWorkerAllData().identityProofList.size());

        // 6: consent (a file that is no image is passed over), dates and salary, then the upload
        waitForAnswers();
        // The consent page slot gets only a text file here, yet the submit below must still
        // succeed.
        click(activity, R.id.add_worker_six_iv_page_1);
        pickFile(activity, notAnImage());
        type(activity, R.id.add_worker_six_et_payment, "8000");
        click(activity, R.id.add_worker_six_btn_submit);
        // The activity finishing with RESULT_OK marks the end of the upload.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The new worker is taken as the last row of the workers table.
        JsonArray workers = portal.table("workers");
        JsonObject worker = workers.get(workers.size() - 1).getAsJsonObject();
        assertEquals("Geeta Sharma", worker.get("name").getAsString());
        assertEquals("19920305", worker.get("dob").getAsString());
        assertEquals("Flat 9, Lane 2", worker.getAsJsonArray("local_address").get(0).getAsJsonObject().get("address1").getAsString());
        // Cook is expected as the first skill loaded on step two.
        assertEquals("Cook", worker.getAsJsonArray("skill").get(0).getAsString());
        JsonObject card = worker.getAsJsonArray("identity_proof").get(0).getAsJsonObject();
        // The Aadhaar proof is stored under key ad, with the typed number as its id.
        assertEquals("ad", card.get("proof_key").getAsString());
        assertEquals("999988887777", card.get("id").getAsString());
        // The back image of the proof is fetched through its URL and must not be empty.
        assertTrue(served(ServerHelper.PHOTO_FOLDER_ID_PROOF + card.get("photo_back").getAsString()).length > 0);
        // The ff1 front face picture must be served with identical bytes from both the worker
        // folder and the pending worker folder.
        byte[] photo = served(ServerHelper.PHOTO_FOLDER_URI_WORKER + worker.getAsJsonObject("images").get("ff1").getAsString());
        assertArrayEquals(photo, served(ServerHelper.PHOTO_FOLDER_URI_PENDING_WORKER
                + worker.getAsJsonObject("images").get("ff1").getAsString()));
        JsonObject job = worker.getAsJsonArray("work_history").get(0).getAsJsonObject();
        // The entry ties the worker to FLAT1 in pending state with the salary typed on step six;
        // from_date is today's date in yyyyMMdd form in the US locale.
        assertEquals("FLAT1", job.getAsJsonObject("employer_id").get("$id").getAsString());
        assertEquals("pending", job.get("current_status").getAsString());
        assertEquals("8000", job.get("salary").getAsString());
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), job.get("from_date").getAsString());

        // the new worker is found by the next DEWI id
        View found = SearchActivityTest.search(Robolectric.setupActivity(SearchActivity.class),
                R.id.search_options_radio_dewi_id, "DEWI0005").getChildAt(0);
        // The first row of the search result must carry the new worker's name.
        assertEquals("Geeta Sharma", ((TextView) found.findViewById(R.id.item_search_result_tv_name)).getText().toString());
    }

    @Test
    public void aProofRowReusedForAnotherProofShowsAndSavesThatProofsOwnEntries() {
        // A bare Activity hosts the adapter on its own, with no add-worker screens involved.
        Activity activity = Robolectric.setupActivity(Activity.class);
        IdentityProof aadhaar = new IdentityProof();
        aadhaar.identityProofName = "Aadhaar Card";
        IdentityProof voter = new IdentityProof();
        voter.identityProofName = "Voter ID";
        List<IdentityProof> proofs = Arrays.asList(aadhaar, voter);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new IdentityProofRecyclerAdapter(activity, proofs));
        activity.setContentView(list);
        // Idling the main looper lets the recycler lay out its rows before any holder is looked
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        EditText number = row.itemView.findViewById(R.id.item_identity_proof_et_number);
        number.setText("999988887777");
        // Choosing expired-on without picking a date leaves the Aadhaar expiry status as an empty
        // string.
        row.itemView.findViewById(R.id.item_identity_proof_radio_expiredon).performClick();
        assertEquals("", aadhaar.expiryStatus);

        // Binding the same holder to position 1 mimics the recycler reusing Aadhaar's row for the
        // voter ID.
        list.getAdapter().bindViewHolder(row, 1);
        // The reused row must show the voter ID's own empty entries: no number, Unlimited checked
        // and the expiry date hidden.
        assertEquals("", number.getText().toString());
        assertTrue(((RadioButton) row.itemView.findViewById(R.id.item_identity_proof_radio_unlimited)).isChecked());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.item_identity_proof_tv_expiry_date).getVisibility());
        // Edits made after the rebind must reach only the voter ID, while the Aadhaar number typed
        // earlier stays as it was.
        row.itemView.findViewById(R.id.item_identity_proof_radio_expiredon).performClick();
        number.setText("ABC1234567");
        assertEquals("999988887777", aadhaar.identityProofId);
        assertEquals("ABC1234567", voter.identityProofId);
        assertEquals("", voter.expiryStatus);
    }

    @Test
    public void aTurnWhileTheCameraIsOpenKeepsStepTwoAndItsPhotoAndOneBackCloses() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A controller is kept so the activity can be recreated later, as turning the screen does.
        ActivityController<AddWorkerActivity> controller = Robolectric.buildActivity(AddWorkerActivity.class).setup();
        stepOne(controller.get());
        waitForAnswers();
        click(controller.get(), R.id.add_worker_two_iv_ff1);
        // Item 0 of the chooser starts an activity for a result with an EXTRA_OUTPUT Uri; pickFile
        // uses item 1 instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // A 40 by 30 PNG is written at the EXTRA_OUTPUT path, where the camera would save its
        // picture.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // recreate replaces the activity with a new instance; the camera result is then delivered
        // to that instance under the original request code.
        AddWorkerActivity activity = controller.recreate().get();
        waitForAnswers();
        shadowOf(activity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        // Step two must still be the fragment in the inner container after the recreation.
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.add_worker_container);
        assertTrue(main.getChildFragmentManager().findFragmentById(R.id.add_worker_main_container) instanceof AddWorkerFragmentTwo);
        // Next must still work from the recreated step two and bring up step three.
        click(activity, R.id.add_worker_two_btn_next);
        assertNotNull(activity.findViewById(R.id.add_worker_three_btn_next));
        // A single Back press, handled once the looper idles, must finish the activity.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** 1: identity and guardian, then Next. */
    private static void stepOne(AddWorkerActivity activity) throws InterruptedException {
        // Step one's requests must finish before the fields are filled.
        waitForAnswers();
        type(activity, R.id.add_worker_one_et_name, "Geeta Sharma");
        type(activity, R.id.add_worker_one_et_guardian, "Ram Sharma");
        type(activity, R.id.add_worker_one_et_mobile, "9000000009");
        ((Spinner) activity.findViewById(R.id.add_worker_one_spinner_relation)).setSelection(1);
        click(activity, R.id.add_worker_one_tv_dob);
        // Tapping the birth date opens a DatePickerDialog, which is read back as the latest
        // dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2 is March, and the worker's dob is later expected as
        // 19920305.
        picker.updateDate(1992, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date callback, so the chosen date is set before Next is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(activity, R.id.add_worker_one_btn_next);
    }

    /** Back on a later step: the step before it shows again. */
    private static void back(AddWorkerActivity activity) {
        // The steps live in the child fragment manager of the fragment in add_worker_container, so
        // popping there goes back one step without leaving the activity.
        activity.getSupportFragmentManager().findFragmentById(R.id.add_worker_container)
                .getChildFragmentManager().popBackStackImmediate();
    }

    private static File notAnImage() throws Exception {
        // A temporary .txt file holding plain text, which no image decoder can read.
        File file = File.createTempFile("notes", ".txt");
        Files.write(file.toPath(), "not a photo".getBytes());
        return file;
    }

    /** The bytes the portal stand-in serves at the URL. */
    private static byte[] served(String url) throws Exception {
        // Opens a stream on the URL and reads it to the end; the try block closes the stream even
        // when the read fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted, so the next lookup sees its
        // result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
