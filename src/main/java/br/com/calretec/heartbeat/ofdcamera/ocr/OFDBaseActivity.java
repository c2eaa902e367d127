/*
 * Base activity that removes the window title and hides the action bar during onCreate. Subclasses
 * must call super.onCreate before setContentView, because the window feature can only be requested
 * before content is added. Failures here are only logged.
 */
package br.com.calretec.heartbeat.ofdcamera.ocr;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class OFDBaseActivity extends AppCompatActivity {
    private void hideUI() {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideUI();
    }
}
