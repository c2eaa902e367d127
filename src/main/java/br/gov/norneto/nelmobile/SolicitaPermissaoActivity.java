/*
 * Shows two buttons, both wired through CaMDOView.setOnClickListener and both closing the screen.
 * Only the allow button, and only when TIPO equals NOTIFICACAO, also opens the settings. Any other
 * or missing TIPO simply closes.
 */
package br.gov.norneto.nelmobile;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ca.android.app.CaMDOView;

/**
 * Asks the user to allow what PermissionActivity can't request itself; TIPO=NOTIFICACAO opens the
 * system's notification access settings.
 */
public class SolicitaPermissaoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicita_permissao);
        CaMDOView.setOnClickListener(findViewById(R.id.allow_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is read at click time, and calling equals on the literal makes a
                // missing TIPO just a false test.
                if ("NOTIFICACAO".equals(getIntent().getStringExtra("TIPO"))) {
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }
                // finish runs after startActivity, so the settings screen opens and, when the user
                // comes back, this screen is already gone.
                finish();
            }
        });
        CaMDOView.setOnClickListener(findViewById(R.id.not_now_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
