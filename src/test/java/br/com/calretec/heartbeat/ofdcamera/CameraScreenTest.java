/*
 * Shared setup for the capture-screen tests, run under Robolectric on a 360×640 dp xhdpi screen
 * with native graphics. Before each test a stub server starts and an endpoint preference is
 * stored; after each test the server stops and the camera list is cleared.
 */
package br.com.calretec.heartbeat.ofdcamera;

import android.app.Application;

import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.store.PreferenceAccessProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import stubserver.StubServer;

/**
 * What the capture screens' tests share: a phone's screen, the stub server behind the device SDK's
 * endpoint (as Heartbeat.start stores it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class CameraScreenTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        PreferenceAccessProvider.get(app).putString(PreferenceAccess.ENDPOINT, "https://hb.bank.example/heartbeat/");
    }

    @After
    public void stopServer() {
        // The server is started again in every @Before, so each one has to be stopped here.
        server.stop();
        // Cameras registered through ShadowCamera by one test would otherwise still be listed in
        // the next.
        ShadowCamera.clearCameraInfo();
    }
}
