/*
 * Each test starts a StubServer, sets off a push-token registration, then polls
 * BankRoutes.deviceTokens until an entry for the expected key appears, and checks it holds the
 * login first and the Firebase token second. The server is stopped in finally even when an
 * assertion fails. The first test calls PushNotificationController directly with a session cookie
 * string and a device key; the second opens BNBActivity on the account-selection page and looks
 * the entry up by the activity's heartbeat info.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidkeystore.AndroidKeyStoreProvider;

import br.gov.norneto.controller.PushNotificationController;
import br.gov.norneto.nelmobile.BNBActivity;
import br.gov.norneto.nelmobile.ViewIds;
import br.gov.norneto.security.HeartbeatEvents;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's push token registered as BNBActivity does it, and by BNBActivity itself; in this package to read what the
 * stub server stored.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenRegistrationTest {

    @Test
    public void registersTheInstallsTokenWithTheLoginAndDeviceKey() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            new PushNotificationController("SESSION=abc", RuntimeEnvironment.getApplication())
                    .registerDeviceToken("maria.souza", "device-key-1");
            // Runs any work the call posted to the main looper, which under Robolectric waits
            // until the test idles it.
            shadowOf(Looper.getMainLooper()).idle();
            String[] stored = null;
            // Waits at most 100 × 50 ms, about 5 seconds, for the server to store the entry; if it
            // never comes, stored stays null and assertNotNull fails.
            for (int i = 0; i < 100 && stored == null; i++) {
                Thread.sleep(50);
                stored = BankRoutes.deviceTokens.get("device-key-1");
            }
            assertNotNull(stored);
            assertEquals("maria.souza", stored[0]);
            assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), stored[1]);
        } finally {
            server.stop();
        }
    }

    @Test
    public void internetBankingRegistersTheTokenWhenTheAccountSelectionPageOpens() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            AndroidKeyStoreProvider.install();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BNBActivity.class);
            intent.putExtra("page", "ini_aco_01_m");
            intent.putExtra("usuario", "joao.lima");
            BNBActivity activity = Robolectric.buildActivity(BNBActivity.class, intent).setup().get();
            WebView page = activity.findViewById(ViewIds.webView);
            String selection = "https://internet-banking.example/mobile20/ent_ini_01_m.htm";
            // The session cookie is stored for the account-selection URL before onPageFinished is
            // called by hand with that URL, in place of a real page load.
            CookieManager.getInstance().setCookie(selection, "ASPSESSION=1");
            shadowOf(page).getWebViewClient().onPageFinished(page, selection);
            String[] stored = null;
            for (int i = 0; i < 100 && stored == null; i++) {
                // Idled on every round, so main-looper work posted while the test sleeps still
                // runs.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                stored = BankRoutes.deviceTokens.get(HeartbeatEvents.getHeartbeatInfo(activity));
            }
            assertNotNull(stored);
            assertEquals("joao.lima", stored[0]);
            assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), stored[1]);
        } finally {
            server.stop();
        }
    }
}
