/*
 * Receives push messages and turns a visitor announcement in the data payload into either an
 * on-screen popup or a system notification. onMessageReceived parses the JSON string stored under
 * the device_id key and reads name, purpose and company. It then asks ApplicationPrefs whether an
 * activity is visible, calling loadOnScreenPopup if so and sendNotification otherwise.
 * sendNotification first makes sure channel 101 exists on Android O and later. Token refreshes are
 * only logged.
 */
package com.taldadex.android.services;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.taldadex.android.R;
import com.taldadex.android.notification.VisitorConfirmation;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import module.data.ApplicationPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d(TAG, "New Token");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "onMessageReceived");
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            try {
                // The payload value is itself a JSON string; malformed text or a missing name,
                // purpose or company field throws JSONException, which is caught below, so that
                // message is dropped after its stack trace is printed.
                JSONObject jsonParam = new JSONObject(remoteMessage.getData().get("device_id"));
                String name = jsonParam.getString("name");
                String purpose = jsonParam.getString("purpose");
                String company = jsonParam.getString("company");

                if (ApplicationPrefs.getInstance(MyFirebaseMessagingService.this).isActivityVisible()) {
                    Log.d(TAG, "App running in foreground");
                    /* Show an on-screen popup if overlays are allowed */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(getApplicationContext())) {
                            loadOnScreenPopup(name, purpose, company);
                        }
                    } else {
                        loadOnScreenPopup(name, purpose, company);
                    }
                } else {
                    Log.d(TAG, "App running in background");
                    /* Load notification */
                    sendNotification("Dewi", "You have a visitor\n" +
                            "Name: " + name + "\n" +
                            (purpose.isEmpty() ? "" : "Purpose: " + purpose) + "\n" +
                            (!company.isEmpty() ? "Company: " + company : ""));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    private void loadOnScreenPopup(final String name, final String purpose, final String company) {
        // onMessageReceived runs off the main thread, so the dialog is created and shown on the
        // main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VisitorConfirmation dialog = new VisitorConfirmation(getApplicationContext(), name, purpose, company);
                // The dialog is built on the application context rather than an activity, so it
                // needs an overlay window type: TYPE_APPLICATION_OVERLAY from O onward,
                // TYPE_SYSTEM_ALERT before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.O_MR1)
    private void prepareChannel(Context context, String channelId) {
        String appName = getString(R.string.app_name);
        String notificationDescription = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created only when none with this id exists yet, so later notifications
        // reuse it; both its name and its description come from app_name.
        if (notificationManager != null && notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, appName, importance);
            notificationChannel.setDescription(notificationDescription);
            // Don't forget to create the Notification channel
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private void sendNotification(String notificationTitle, String notificationBody) {
        // Channels exist only from O; the builder below always passes the same id 101, which older
        // versions ignore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prepareChannel(getApplicationContext(), "101");
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "101")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.default_user_picture))
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBody))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // A random id keeps each notification separate instead of replacing the previous one,
        // unless two random ids happen to match.
        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
    }
}
