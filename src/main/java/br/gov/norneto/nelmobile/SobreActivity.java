package br.gov.norneto.nelmobile;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.gov.norneto.util.VersionFetchTask;

/**
 * The About screen: shows the app's version with the server's build number.
 */
public class SobreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);
        new VersionFetchTask((TextView) findViewById(R.id.version_text)).execute();
    }
}
