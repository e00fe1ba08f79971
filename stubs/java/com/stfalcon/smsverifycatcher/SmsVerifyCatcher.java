// Stand-in for the SmsVerifyCatcher library, which no registry here serves: between onStart
// and onStop it listens for incoming SMS and hands the text of each one to the listener.
package com.stfalcon.smsverifycatcher;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;

public class SmsVerifyCatcher {

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private static final int PERMISSION_REQUEST_CODE = 12;

    private final Activity activity;
    private final OnSmsCatchListener<String> listener;
    private BroadcastReceiver receiver;

    public SmsVerifyCatcher(Activity activity, OnSmsCatchListener<String> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onStart() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String text = readText(intent);
                if (text != null) {
                    listener.onSmsCatch(text);
                }
            }
        };
        IntentFilter filter = new IntentFilter(SMS_RECEIVED);
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
        // The system delivers SMS only to apps holding RECEIVE_SMS; ask for it if missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSION_REQUEST_CODE);
        }
    }

    public void onStop() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The receiver is registered in onStart whatever the answer, and the permission is checked
     * when each SMS is delivered, so a grant needs nothing more here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The parts of one SMS (the "pdus" extra) joined into its text; null if there are none. */
    private static String readText(Intent intent) {
        Bundle extras = intent.getExtras();
        Object[] pdus = extras == null ? null : (Object[]) extras.get("pdus");
        if (pdus == null || pdus.length == 0) {
            return null;
        }
        String format = intent.getStringExtra("format");
        StringBuilder text = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage sms = Build.VERSION.SDK_INT >= 23
                    ? SmsMessage.createFromPdu((byte[]) pdu, format)
                    : SmsMessage.createFromPdu((byte[]) pdu);
            if (sms != null && sms.getMessageBody() != null) {
                text.append(sms.getMessageBody());
            }
        }
        return text.toString();
    }
}
