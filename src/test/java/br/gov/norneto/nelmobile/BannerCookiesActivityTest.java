package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerCookiesActivityTest {

    @Test
    public void showsTheBannerAndContinueFinishes() {
        BannerCookiesActivity activity = Robolectric.buildActivity(BannerCookiesActivity.class).setup().get();

        TextView banner = activity.findViewById(R.id.banner_text);
        assertTrue(banner.getText().toString().endsWith("Política de Privacidade."));

        activity.findViewById(R.id.continue_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
