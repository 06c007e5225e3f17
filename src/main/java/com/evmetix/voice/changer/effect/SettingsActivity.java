package com.evmetix.voice.changer.effect;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Lets the user change the ad consent given before, and go back. */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.rel_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.rel_consent).setOnClickListener(v -> eu_consent_Class.DoConsentProcess(this, this));
    }
}
