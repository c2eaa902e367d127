package br.gov.norneto.nelmobile;

import android.content.Intent;
import android.os.Bundle;

import br.gov.norneto.util.PixPendingStore;

import com.ca.android.app.CaMDOActivity;

/**
 * The launcher. It opens the login screen; a Pix payment handed on by PixSamsungEntryActivity
 * (PIX_DATA, FLOW=PIX) is kept in PixPendingStore and its flow passed on to the login screen.
 */
public class SplashScreen extends CaMDOActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openLogin(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openLogin(intent);
    }

    private void openLogin(Intent intent) {
        Intent loginIntent = new Intent(this, MainActivity.class);
        String pixData = intent.getStringExtra("PIX_DATA");
        if (pixData != null) {
            PixPendingStore.savePendingData(this, pixData);
        }
        if ("PIX".equals(intent.getStringExtra("FLOW"))) {
            loginIntent.putExtra("FLOW", "PIX");
        }
        startActivity(loginIntent);
        finish();
    }
}
