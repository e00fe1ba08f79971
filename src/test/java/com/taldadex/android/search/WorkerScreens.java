package com.taldadex.android.search;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/** What the worker screen tests share: picking a photo, waiting for answers. */
public final class WorkerScreens {

    private WorkerScreens() {
    }

    /** Waits until every request is answered: no progress dialog is left showing. */
    public static void waitForAnswers() throws InterruptedException {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** After a tap on a photo slot: picks "Gallery" and answers the chooser with a PNG the test writes. */
    public static void pickPhoto(Activity activity) throws Exception {
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickFile(activity, png);
    }

    /** After a tap on a photo slot: picks "Gallery" and answers the chooser with the given file. */
    public static void pickFile(Activity activity, File file) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
