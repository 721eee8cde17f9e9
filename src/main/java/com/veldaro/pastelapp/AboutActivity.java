package com.veldaro.pastelapp;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldaro.pastelkeyboard.BuildConfig;
import com.veldaro.pastelkeyboard.R;

/**
 * Shows the app name and the installed version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.about_title));

        TextView textViewAppName = findViewById(R.id.text_view_app_name);
        TextView textViewVersion = findViewById(R.id.text_view_version);
        textViewAppName.setText(getString(R.string.app_name));
        // For example "Version 2.11.0 (114)".
        textViewVersion.setText(getString(R.string.text_version) + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
