/*
 * Checks the cookie banner screen under Robolectric: its text ends with the privacy-policy phrase,
 * the continue button finishes the activity, and the clickable span over that phrase starts
 * WebViewActivity. Each test builds its own activity with setup(), so the views exist before they
 * are looked up.
 */
package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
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
        // Only the closing phrase is pinned by endsWith, so the rest of the banner text may change
        // without failing this test.
        assertTrue(banner.getText().toString().endsWith("Política de Privacidade."));

        activity.findViewById(R.id.continue_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePrivacyPolicyLinkOpensThePolicyPage() {
        BannerCookiesActivity activity = Robolectric.buildActivity(BannerCookiesActivity.class).setup().get();
        TextView banner = activity.findViewById(R.id.banner_text);
        Spanned text = (Spanned) banner.getText();

        // The text must be a Spanned with at least one ClickableSpan, and links[0] is taken as the
        // policy link, so another span placed before it would break both assertions.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Política de Privacidade.",
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString().trim());
        // Calling onClick on the span directly exercises the link without touch coordinates; the
        // shadow then records the intent it starts.
        links[0].onClick(banner);
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
