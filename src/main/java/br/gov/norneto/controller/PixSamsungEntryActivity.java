/*
 * Forwards PIX_DATA from an incoming intent to SplashScreen and then finishes, both on first
 * launch and on every new intent.
 */
package br.gov.norneto.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import br.gov.norneto.nelmobile.SplashScreen;

import com.ca.android.app.CaMDOActivity;

public class PixSamsungEntryActivity extends CaMDOActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        finish();
    }

    private void handleIntent(Intent intent) {
        String pixData = intent != null ? intent.getStringExtra("PIX_DATA") : null;

        Intent splashIntent = new Intent(this, SplashScreen.class);
        // CLEAR_TOP with SINGLE_TOP reuses a SplashScreen already in the task, clearing activities
        // above it and delivering this intent to its onNewIntent instead of creating another.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // An empty or missing PIX_DATA still opens SplashScreen, just without the PIX flow extras.
        if (!TextUtils.isEmpty(pixData)) {
            splashIntent.putExtra("PIX_DATA", pixData);
            splashIntent.putExtra("FLOW", "PIX");
        }

        startActivity(splashIntent);
    }

}
