/*
 * Tests the login screen end to end under Robolectric against local stubs: a keystore provider, a
 * store stub and a StubServer, set up before each test and stopped after it. Setup also registers
 * connected Wi-Fi and mobile networks and marks the cookie banner as seen. startLogin builds
 * MainActivity and polls the main looper until its private machineId is set, so assertions run
 * after Heartbeat has answered. Tests then inspect the intents the activity started, mostly
 * through nextStartedOf, along with dialogs, shared preferences and the fingerprint shadow.
 */
package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.calretec.heartbeat.Heartbeat;
import br.gov.norneto.controller.PixSamsungEntryActivity;
import br.gov.norneto.security.FingerprintCipherHolder;
import br.gov.norneto.util.KeyStoreCipher;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import androidkeystore.AndroidKeyStoreProvider;
import host.PlayStore;
import playstore.AppUpdateService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Shared by setup and every test; preferences and system services are read from this one
     * application.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startHost() throws Exception {
        // The stubs are installed before any activity is built so that startup finds them.
        AndroidKeyStoreProvider.install();
        PlayStore.install(application);
        server = StubServer.start(0);
        // Networks as a device names them (Robolectric's have no type names).
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            // mTypeName is a hidden field, so it is set by reflection: TYPE_WIFI gets "WIFI", any
            // other type "MOBILE".
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(application.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, info);
        }
        // The cookie banner has been seen, unless a test says otherwise.
        application.getSharedPreferences("BannerCookiesInfor", Context.MODE_PRIVATE).edit()
                .putBoolean("second_activity_started", true).commit();
    }

    @After
    public void stopHost() {
        // Runs after failing tests too, so the server never outlives its test.
        server.stop();
    }

    /** Starts the login screen and waits for the device SDK's answer (the machine id). */
    private MainActivity startLogin(Intent intent) throws InterruptedException {
        return awaitMachineId(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    /**
     * Polls for up to 10 seconds: each pass runs pending main-looper tasks and sleeps 20 ms,
     * stopping as soon as machineId is non-null. A machineId still null at the deadline does not
     * fail here; the caller's assertions decide.
     */
    private static MainActivity awaitMachineId(MainActivity activity) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && ReflectionHelpers.getField(activity, "machineId") == null; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs whatever the last answer posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Intents for other classes are discarded while searching, so a later call sees only intents
     * queued after the match; null means none matched. Example: with a banner intent queued before
     * a BNBActivity one, a search for BNBActivity drops the banner intent.
     */
    private static Intent nextStartedOf(Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static String dialogMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the framework AlertDialog type only; with no dialog shown the message is null.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theLauncherOpensTheLoginScreenAndThePixEntryReachesItsPixBranch() throws Exception {
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The launcher intent reaches SplashScreen, which is expected to forward to MainActivity.
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        Intent login = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        MainActivity activity = startLogin(login);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.edt_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.btn_login).getVisibility());

        // The Pix entry goes back through SplashScreen; its forwarded intent must carry FLOW
        // "PIX", and after that login starts the "loginRedirect" preference reads "pix".
        Activity entry = Robolectric.buildActivity(PixSamsungEntryActivity.class,
                new Intent().putExtra("PIX_DATA", "00020126pix")).setup().get();
        Intent toSplash = nextStarted(entry);
        Activity splashAgain = Robolectric.buildActivity(SplashScreen.class, toSplash).setup().get();
        Intent pixLogin = nextStarted(splashAgain);
        assertEquals("PIX", pixLogin.getStringExtra("FLOW"));
        startLogin(pixLogin);
        assertEquals("pix", application.getSharedPreferences("MinhasPreferencias", Context.MODE_PRIVATE)
                .getString("loginRedirect", null));
    }

    @Test
    public void loginWithUserAndPasswordOpensBankingWithTheMachineId() throws Exception {
        MainActivity activity = startLogin(new Intent());
        ((EditText) activity.findViewById(ViewIds.edt_login)).setText("joao");
        ((EditText) activity.findViewById(ViewIds.edt_password)).setText("s3nha");
        activity.findViewById(ViewIds.btn_login).performClick();

        // nextStartedOf skips any other screens started on the way, such as the banner.
        Intent bank = nextStartedOf(activity, BNBActivity.class);
        assertNotNull(bank);
        assertEquals("ini_aco_01_m", bank.getStringExtra("page"));
        assertEquals("joao", bank.getStringExtra("usuario"));
        assertEquals("s3nha", bank.getStringExtra("senha"));
        // The machineID extra is compared with Heartbeat's value for 8001 in the same application.
        assertEquals(Heartbeat.getInfo(application, 8001), bank.getStringExtra("machineID"));
    }

    @Test
    public void anEmptyFieldShowsTheValidationMessageAndStartsNothing() throws Exception {
        MainActivity activity = startLogin(new Intent());
        ((EditText) activity.findViewById(ViewIds.edt_login)).setText("");
        ((EditText) activity.findViewById(ViewIds.edt_password)).setText("s3nha");
        activity.findViewById(ViewIds.btn_login).performClick();

        // An empty user shows the user_required text and starts no BNBActivity.
        assertEquals(activity.getString(StringIds.user_required), dialogMessage());
        assertNull(nextStartedOf(activity, BNBActivity.class));
    }

    @Test
    public void aLoginRefusedBeforeTheMachineIdLeavesTheDigitalMenuItsPage() throws Exception {
        // The device SDK's server answers the first beat only once the user has acted.
        CountDownLatch answer = new CountDownLatch(1);
        // The handler blocks the heartbeat request until the latch counts down, at most 10
        // seconds, then answers 503 with an empty body.
        server.handle("/heartbeat/beat", exchange -> {
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            StubServer.reply(exchange, 503, null, "");
        });
        // Built directly rather than through startLogin, so the test goes on while the beat is
        // still pending.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ((EditText) activity.findViewById(ViewIds.edt_login)).setText("joao");
        activity.findViewById(ViewIds.btn_login).performClick();
        // Only the user was typed, so the password_required text is shown.
        assertEquals(activity.getString(StringIds.password_required), dialogMessage());
        ((BottomNavigationView) activity.findViewById(ViewIds.navigation)).setSelectedItemId(ViewIds.nav_digital_registration);
        // The digital-registration item still opens its page while machineId is pending.
        assertEquals("cad_mnu_dig_01_m", nextStartedOf(activity, BNBActivity.class).getStringExtra("page"));

        // The answer then opens no login with the typed fields.
        answer.countDown();
        // After the latch is released, awaitMachineId runs the main-looper tasks, so any deferred
        // login would have started by the next line.
        awaitMachineId(activity);
        assertNull(nextStartedOf(activity, BNBActivity.class));
    }

    @Test
    public void theOtherEntriesOpenTheirScreens() throws Exception {
        MainActivity activity = startLogin(new Intent());
        BottomNavigationView navigation = activity.findViewById(ViewIds.navigation);

        activity.findViewById(ViewIds.btn_forgot_password).performClick();
        // Forgot password and register both open BNBActivity and differ only by the CodFunc in
        // urlParams: 0003 and 0002.
        assertEquals("&CodFunc=0003", nextStartedOf(activity, BNBActivity.class).getStringExtra("urlParams"));
        activity.findViewById(ViewIds.btn_register).performClick();
        assertEquals("&CodFunc=0002", nextStartedOf(activity, BNBActivity.class).getStringExtra("urlParams"));
        navigation.setSelectedItemId(ViewIds.nav_token);
        assertEquals("geradorToken", nextStartedOf(activity, BNBActivity.class).getStringExtra("page"));
        navigation.setSelectedItemId(ViewIds.nav_digital_registration);
        assertEquals("cad_mnu_dig_01_m", nextStartedOf(activity, BNBActivity.class).getStringExtra("page"));
        navigation.setSelectedItemId(ViewIds.nav_open_account);
        assertEquals("abe_mnu_dig_01_m", nextStartedOf(activity, BNBActivity.class).getStringExtra("page"));
        navigation.setSelectedItemId(ViewIds.nav_phones);
        assertNotNull(nextStartedOf(activity, TelefonesUteisActivity.class));
        // Pix logs in and asks the bank's page to open on Pix.
        ((EditText) activity.findViewById(ViewIds.edt_login)).setText("joao");
        ((EditText) activity.findViewById(ViewIds.edt_password)).setText("s3nha");
        // With both fields filled, the Pix item logs in on the same page as the login button and
        // sets "loginRedirect" to "pix".
        navigation.setSelectedItemId(ViewIds.nav_pix);
        assertEquals("ini_aco_01_m", nextStartedOf(activity, BNBActivity.class).getStringExtra("page"));
        assertEquals("pix", application.getSharedPreferences("MinhasPreferencias", Context.MODE_PRIVATE)
                .getString("loginRedirect", null));

        activity.findViewById(ViewIds.btn_about).performClick();
        Intent about = nextStartedOf(activity, SobreActivity.class);
        // SobreActivity is built from the captured intent, since starting it through the shadow
        // does not create it.
        SobreActivity sobre = Robolectric.buildActivity(SobreActivity.class, about).setup().get();
        TextView version = sobre.findViewById(R.id.version_text);
        // The version text fills in asynchronously, so the looper is run for up to 10 seconds
        // until it is non-empty.
        for (long end = System.currentTimeMillis() + 10000; version.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The expected suffix is the trimmed content of the stub server's bank/version.txt, so the
        // text must be the fixed prefix plus exactly that content.
        String served = new String(java.nio.file.Files.readAllBytes(
                new java.io.File(StubServer.dataDir(), "bank/version.txt").toPath())).trim();
        assertEquals("Versão: 3.7.31-" + served, version.getText().toString());
    }

    @Test
    public void theCookieBannerShowsOnTheFirstRunOnly() throws Exception {
        // Clearing the preferences undoes setup's flag, so this start counts as the first run.
        application.getSharedPreferences("BannerCookiesInfor", Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity first = startLogin(new Intent());
        assertNotNull(nextStartedOf(first, BannerCookiesActivity.class));

        // The second start shows no banner, so the first start must have stored the seen flag.
        MainActivity second = startLogin(new Intent());
        assertNull(nextStartedOf(second, BannerCookiesActivity.class));
    }

    @Test
    public void theUpdateCheckShowsTheDialogForANewerStoreVersionAndLaterQuietsIt() throws Exception {
        // The store has the installed version: no dialog.
        startLogin(new Intent());
        // The counts are cumulative over the test, one closed store connection per login start: 1,
        // then 2, then 3.
        PlayStore.awaitClosedConnections(application, 1);
        assertNull(ShadowDialog.getLatestDialog());

        // A newer one (the app's own version code is 0: the manifest gives none).
        System.setProperty(AppUpdateService.VERSION_PROPERTY, "1");
        try {
            startLogin(new Intent());
            PlayStore.awaitClosedConnections(application, 2);
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("ATUALIZAÇÃO DISPONÍVEL!", ((TextView) dialog.findViewById(ViewIds.dialogHeadline)).getText().toString());
            dialog.findViewById(ViewIds.buttonLater).performClick();
            assertFalse(dialog.isShowing());

            // Later: the next start shows no dialog for the reminder's period.
            startLogin(new Intent());
            PlayStore.awaitClosedConnections(application, 3);
            // The latest dialog is still the dismissed one, so this start created no new dialog.
            assertSame(dialog, ShadowDialog.getLatestDialog());
        } finally {
            // Cleared in finally so later tests see the store reporting the installed version
            // again.
            System.clearProperty(AppUpdateService.VERSION_PROPERTY);
        }
    }

    @Test
    public void aDeepLinkOpensTheLoginScreenThenThePageItNames() throws Exception {
        // DeepLinkActivity forwards to MainActivity, which then opens the named page:
        // CadastroDigital with resultado Sucesso gives page cad_cnt_dig_of_04_sucesso_m, CPF
        // becomes Cic, and the date 01/02/1990 becomes 01-02-1990.
        Uri link = Uri.parse("https://openfinance.bank.example/deep-link?funcionalidade=CadastroDigital"
                + "&CPF=12345678909&resultado=Sucesso&DataNascimento=01/02/1990&AbreConta=S&TipoConta=1");
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        MainActivity activity = startLogin(nextStarted(deepLink));

        Intent bank = nextStartedOf(activity, BNBActivity.class);
        assertEquals("cad_cnt_dig_of_04_sucesso_m", bank.getStringExtra("page"));
        assertTrue(bank.getStringExtra("urlParams").startsWith("&Cic=12345678909&DataNascimento=01-02-1990"));
    }

    @Test
    public void theDeviceSdksBlockVerdictShowsTheDialogThatClosesTheScreen() throws Exception {
        // With the debuggable flag set before the first start, Heartbeat reports "true" under
        // 8004, and the following start shows the blocked dialog.
        application.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        startLogin(new Intent());
        assertEquals("true", Heartbeat.getInfo(application, 8004));

        MainActivity activity = startLogin(new Intent());
        // The cast is to the appcompat AlertDialog, which dialogMessage does not read, so the
        // message view is read here directly.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(StringIds.blocked_device_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the positive button and running the looper should leave the screen finishing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintLoginEnrolsThroughTheDialogThenLogsInWithTheStoredSession() throws Exception {
        // Permission, detected hardware and one enrolled fingerprint together let the screen offer
        // fingerprint login.
        shadowOf(application).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(application.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        // Enrolment: the switch on, user and password typed; login asks for the finger in the dialog.
        MainActivity activity = startLogin(new Intent());
        ((EditText) activity.findViewById(ViewIds.edt_login)).setText("joao");
        ((EditText) activity.findViewById(ViewIds.edt_password)).setText("s3nha");
        // The fingerprint switch is turned on before login, so the login asks for a finger instead
        // of going straight to the bank.
        activity.findViewById(ViewIds.btn_fingerprint).performClick();
        activity.findViewById(ViewIds.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // authenticationSucceeds reports a match to the pending authenticate call; the idle then
        // runs its callback.
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        Intent bank = nextStartedOf(activity, BNBActivity.class);
        assertTrue(bank.getBooleanExtra("KEY_ACESSO_POR_DIGITAL", false));
        assertTrue(bank.getBooleanExtra("geraToken", false));
        // The bank's login success keeps the session with the unlocked cipher, as BNBActivity does.
        new KeyStoreCipher(activity).encryptAndSave("jsession-1",
                FingerprintCipherHolder.getInstance().getCryptoObject().getCipher());

        // Next start: a recognised finger logs in with the stored user and session.
        MainActivity again = startLogin(new Intent());
        // On the next start a recognised finger is enough: BNBActivity gets the stored user and
        // the decrypted session as its token.
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        Intent stored = nextStartedOf(again, BNBActivity.class);
        assertEquals("joao", stored.getStringExtra("usuario"));
        assertEquals("jsession-1", stored.getStringExtra("token"));
    }
}
