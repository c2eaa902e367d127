/*
 * Accepts VIEW intents for one https host with the /deep-link path, copies their query parameters
 * into the "MinhasPreferencias" preferences and starts MainActivity to act on them. Both onCreate
 * and onNewIntent route through handleDeepLink, so a link that arrives while this activity already
 * exists is handled the same way. Intents that don't match store nothing and start nothing.
 */
package br.gov.norneto.nelmobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DeepLinkActivity extends AppCompatActivity
{
    private void handleDeepLink(Intent intent)
    {
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            Uri data = intent.getData();
            if (data != null && "https".equals(data.getScheme()) && "openfinance.bank.example".equals(data.getHost()) && "/deep-link".equals(data.getPath()))
            {
                String funcionalidade = data.getQueryParameter("funcionalidade");
                String paramDL = data.getQueryParameter("paramDL");

                // Missing parameters are stored as null, which removes that key from the
                // preferences.
                SharedPreferences sharedpreferences = getSharedPreferences("MinhasPreferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("funcionalidadeDeepLink", funcionalidade);
                if ("CadastroDigital".equals(data.getQueryParameter("funcionalidade")) )
                {
                    editor.putString("CPF", data.getQueryParameter("CPF"));
                    editor.putString("Resultado", data.getQueryParameter("resultado"));
                    String dataNascimento = data.getQueryParameter("DataNascimento");
                    // Slashes become dashes, so 01/02/1990 is stored as 01-02-1990.
                    editor.putString("DataNascimento", dataNascimento != null ? dataNascimento.replace("/", "-") : null);
                    editor.putString("AbreConta", data.getQueryParameter("AbreConta"));
                    editor.putString("TipoConta",  data.getQueryParameter("TipoConta"));
                }

                editor.putString("paramDeepLink", paramDL);
                // apply updates the in-memory preferences at once, so MainActivity started next
                // already reads these values.
                editor.apply();

                Intent intentM = new Intent(this, MainActivity.class);
                startActivity(intentM);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handleDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }
}
