/*
 * Starts PixSamsungEntryActivity with a fixed PIX_DATA extra and finishes at once, so this screen
 * never stays on the back stack.
 */
package br.gov.norneto.controller;

import android.content.Intent;
import android.os.Bundle;

import com.ca.android.app.CaMDOActivity;

public class PixSamsungDebugActivity extends CaMDOActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Simulando o pixData do célular
        String pixData = "testeCodigoPixMock";
        Intent intent = new Intent(this, PixSamsungEntryActivity.class);
        intent.putExtra("PIX_DATA", pixData);
        startActivity(intent);
        finish();
    }

}
