package com.taldadex.android.search;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import module.bin.UserDetail;
import module.data.ApplicationPrefs;
import module.service.UserService;

/** What the worker screen tests share: a login as LoginActivity does it, picking a photo, waiting for answers. */
public final class WorkerScreens {

    private WorkerScreens() {
    }

    /** Logs in through UserService and keeps the user in the prefs, as LoginActivity does. */
    public static void login(String email, String password) throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("account_type", "Guest");
        AtomicReference<UserDetail> user = new AtomicReference<>();
        UserService.getInstance(activity).loginUser(params, response -> user.set((UserDetail) response));
        waitUntil(() -> user.get() != null);
        ApplicationPrefs.getInstance(RuntimeEnvironment.getApplication()).saveUserDetails(user.get());
    }

    /** Waits until every request is answered: no progress dialog is left showing. */
    public static void waitForAnswers() throws InterruptedException {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** After a tap on a photo slot: picks "Gallery" and answers the chooser with a PNG the test writes. */
    public static void pickPhoto(Activity activity) throws Exception {
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(1);
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
