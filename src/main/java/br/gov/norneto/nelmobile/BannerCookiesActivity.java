/*
 * Shows a privacy notice screen whose text ends in a tappable "Política de Privacidade." link that
 * opens WebViewActivity. Pressing the continue button just closes the screen. setupBannerText
 * colors the body black and the link in the app's link color by counting characters back from the
 * end of the text.
 */
package br.gov.norneto.nelmobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ca.android.app.CaMDOView;

public class BannerCookiesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_cookies);

        Button continueButton = findViewById(R.id.continue_button);

        setupBannerText();

        // Finishing the activity returns to whichever screen started it.
        CaMDOView.setOnClickListener(continueButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupBannerText() {
        TextView textView = findViewById(R.id.banner_text);

        String termosCookie = "Nós coletamos apenas as informações de navegação necessárias ao correto e seguro funcionamento deste aplicativo. Ao continuar, você concorda com nossa \nPolítica de Privacidade.";
        SpannableString spannableString =
                new SpannableString(termosCookie);
        // The last 24 characters are "Política de Privacidade." and the one before them is the
        // newline, so length-25 colors everything before that newline black; editing the text
        // means recounting both offsets.
        spannableString.setSpan(
                new ForegroundColorSpan(Color.BLACK),
                0,
                termosCookie.length() - 25,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );

        int color = this.getResources().getColor(R.color.link_color);
        // Covers exactly the last 24 characters, the link text, from length-24 to length.
        spannableString.setSpan(
                new ForegroundColorSpan(color), termosCookie.length() - 24,
                termosCookie.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        textView.setText(spannableString);

        // updateDrawState keeps the link in the link color and removes the default underline.
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                Intent myIntent = new Intent(BannerCookiesActivity.this, WebViewActivity.class);
                startActivity(myIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.link_color));
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(
                clickableSpan,
                termosCookie.length() - 24,
                termosCookie.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );

        // Set again after the clickable span is attached; LinkMovementMethod is what lets taps on
        // the span reach onClick.
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
