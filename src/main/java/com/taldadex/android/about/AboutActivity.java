/*
 * Shows the about screen and fills its version label with the versionName that the package manager
 * reports for this app's own package.
 */
package com.taldadex.android.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.taldadex.android.R;

/**
 * Opened from MainActivity's drawer: shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tvVersion = findViewById(R.id.about_tv_version);
        try {
            // Flags 0 ask for no extra package data. If the lookup throws, setText is never
            // reached and the label keeps its layout text.
            tvVersion.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
