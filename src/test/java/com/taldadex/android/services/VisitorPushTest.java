/*
 * Hands a visitor push message straight to MyFirebaseMessagingService and checks how it is shown.
 * While MainActivity is resumed, a VisitorConfirmation dialog shows the visitor's fields. After
 * the activity is paused and stopped, the same message posts one notification and opens no dialog.
 * The message data carries a JSON object as a string under the device_id key, and the name,
 * purpose and company come from it.
 */
package com.taldadex.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.main.MainActivity;
import com.taldadex.android.notification.VisitorConfirmation;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** A visitor push message, handed to the app's messaging service as the push host does. */
@RunWith(RobolectricTestRunner.class)
public class VisitorPushTest {

    @Test
    public void aVisitorShowsAsADialogOverAVisibleScreenElseAsANotification() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        // Overlay drawing is allowed, so the dialog has the permission it would need to show over
        // the screen.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The JSON is a plain string under device_id, and the notification argument is null.
        RemoteMessage visitor = new RemoteMessage("push-host", Collections.singletonMap("device_id",
                "{\"name\":\"Ravi Kumar\",\"purpose\":\"Delivery\",\"company\":\"QuickMart\"}"), null);

        service.onMessageReceived(visitor);
        // Idling runs the work the service posted to the main thread before the dialogs are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VisitorConfirmation && dialog.isShowing());
        assertEquals("Name: Ravi Kumar", ((TextView) dialog.findViewById(R.id.visitor_tv_name)).getText().toString());
        assertEquals("Company: QuickMart", ((TextView) dialog.findViewById(R.id.visitor_tv_company)).getText().toString());
        // Close must dismiss the dialog.
        dialog.findViewById(R.id.visitor_btn_close).performClick();
        assertFalse(dialog.isShowing());

        // Pausing and stopping leaves no visible screen, so the second message is expected as a
        // notification.
        screen.pause().stop();
        service.onMessageReceived(visitor);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification is posted, with the visitor lines joined by newlines.
        assertEquals(1, posted.size());
        assertEquals("You have a visitor\nName: Ravi Kumar\nPurpose: Delivery\nCompany: QuickMart",
                shadowOf(posted.get(0)).getContentText().toString());
        // The latest dialog is still the first one, so the second message created none.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
