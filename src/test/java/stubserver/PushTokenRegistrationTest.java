package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.gov.norneto.controller.PushNotificationController;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's push token registered as BNBActivity does it; in this package to read what the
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
            shadowOf(Looper.getMainLooper()).idle();
            String[] stored = null;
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
}
