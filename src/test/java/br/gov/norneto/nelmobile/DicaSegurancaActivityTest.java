/*
 * Opens the security tips screen and, for tips 1 to 11, checks that each body starts hidden, that
 * a click on its header shows it and a second click hides it again.
 */
package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DicaSegurancaActivityTest {

    @Test
    public void eachTipOpensAndClosesByItsHeader() {
        DicaSegurancaActivity activity = Robolectric.buildActivity(DicaSegurancaActivity.class).setup().get();

        for (int i = 1; i <= 11; i++) {
            // Ids are found by name, so the layout must have "tip_header_" and "tip_body_" ids for
            // every number from 1 to 11.
            View header = activity.findViewById(activity.getResources().getIdentifier("tip_header_" + i, "id", activity.getPackageName()));
            View body = activity.findViewById(activity.getResources().getIdentifier("tip_body_" + i, "id", activity.getPackageName()));
            // The "tip i" message tags a failure with the tip's number.
            assertEquals("tip " + i, View.GONE, body.getVisibility());
            header.performClick();
            assertEquals("tip " + i, View.VISIBLE, body.getVisibility());
            header.performClick();
            assertEquals("tip " + i, View.GONE, body.getVisibility());
        }
    }
}
