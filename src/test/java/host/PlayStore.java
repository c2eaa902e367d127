package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.shadows.ShadowLooper;

import java.util.Base64;

import playstore.AppUpdateService;

/**
 * The phone's Play Store, as the Play app-update library finds it: the package installed, enabled
 * and signed with the Play Store's certificate (the library checks its SHA-256), and the stand-in
 * update service (stubs/playstore) answering the library's bind intent. Installed by the host (the
 * start command and the tests that need it), never by the app's code.
 */
public final class PlayStore {

    /** The Play Store's signing certificate (public, DER in Base64), as a phone's PackageManager reports it. */
    private static final String CERTIFICATE =
            "MIIEQzCCAyugAwIBAgIJAMLgh0ZkSjCNMA0GCSqGSIb3DQEBBAUAMHQxCzAJBgNVBAYTAlVTMRMwEQYDVQQIEwpDYWxpZm9y"
            + "bmlhMRYwFAYDVQQHEw1Nb3VudGFpbiBWaWV3MRQwEgYDVQQKEwtHb29nbGUgSW5jLjEQMA4GA1UECxMHQW5kcm9pZDEQMA4G"
            + "A1UEAxMHQW5kcm9pZDAeFw0wODA4MjEyMzEzMzRaFw0zNjAxMDcyMzEzMzRaMHQxCzAJBgNVBAYTAlVTMRMwEQYDVQQIEwpD"
            + "YWxpZm9ybmlhMRYwFAYDVQQHEw1Nb3VudGFpbiBWaWV3MRQwEgYDVQQKEwtHb29nbGUgSW5jLjEQMA4GA1UECxMHQW5kcm9p"
            + "ZDEQMA4GA1UEAxMHQW5kcm9pZDCCASAwDQYJKoZIhvcNAQEBBQADggENADCCAQgCggEBAKtWLgDYO6IIrgqWbxJOKdoR8qtW"
            + "0I9Y4sypEwPpt1TTcvZApxsdyxMJZ2JORland2qSGT2y5b+3JKkedxiLDmpHpDsz2WCbdxgxRczfey5YZnTJ4VZbH0xqWVW/"
            + "8lGmPav5xVwnIiJS6HXk+BVKZF+JcWjAsb/GEuq/eFdpuzSqeYTcfi6idkyugwfYwXFU1+5fZKUaRKYCwkkFQVfcAs1fXA5V"
            + "+++FGfvjJ/CxURaSxaBvGdGDhfXE28LWuT9ozCl5xw4Yq5OGazvV24mZVSoOO0yZ31j7kYvtwYK6NeADwbSxDdJEqO4k//0z"
            + "OHKrUiGYXtqw/A0LFFtqoZKFjnkCAQOjgdkwgdYwHQYDVR0OBBYEFMd9jMIhF1Ylmn/Tgt9r45jk14alMIGmBgNVHSMEgZ4w"
            + "gZuAFMd9jMIhF1Ylmn/Tgt9r45jk14aloXikdjB0MQswCQYDVQQGEwJVUzETMBEGA1UECBMKQ2FsaWZvcm5pYTEWMBQGA1UE"
            + "BxMNTW91bnRhaW4gVmlldzEUMBIGA1UEChMLR29vZ2xlIEluYy4xEDAOBgNVBAsTB0FuZHJvaWQxEDAOBgNVBAMTB0FuZHJv"
            + "aWSCCQDC4IdGZEowjTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBAUAA4IBAQBt0lLO74UwLDYKqs6Tm8/yzKkEu116FmH4"
            + "rkaymUIE0P9KaMftGlMexFlaYjzmB2OxZyl6euNXEsQH8gjwyxCUKRJNexBiGcCEyj6z+a1fuHHvkiaai+KL8W1EyNmgjmyy"
            + "8AW7P+LLlkR+ho5zEHatRbM/YAnqGcFh5iZBqpknHf1SKMXFh4dd239FJ1jWYfbMDMy3NS5CTMQ2XFI1MvcyUTdZPErjQfTb"
            + "Qe3aDQsQcafEQPD+nqActifKZ0Np0IS9L9kR/wbNvyz6ENwPiTrjV2KRkEjH78ZMcUQXg0L3BYHJ3lc69Vs5Ddf9uUGGMYld"
            + "X3WfMBEmh/9iFBDAaTCK";

    private PlayStore() {
    }

    public static void install(Application application) {
        PackageInfo store = new PackageInfo();
        store.packageName = AppUpdateService.PACKAGE;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = AppUpdateService.PACKAGE;
        store.applicationInfo.enabled = true;
        store.signatures = new Signature[]{new Signature(Base64.getDecoder().decode(CERTIFICATE))};
        shadowOf(application.getPackageManager()).installPackage(store);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AppUpdateService.BIND_ACTION).setPackage(AppUpdateService.PACKAGE),
                new ComponentName(AppUpdateService.PACKAGE, AppUpdateService.class.getName()),
                new AppUpdateService(application));
    }

    /**
     * Waits until the app has closed its n-th service connection (the app-update library closes
     * its connection to the Play Store once a check is answered, the answer then on its way to the
     * main thread), then runs the main thread's work.
     */
    public static void awaitClosedConnections(Application application, int n) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; shadowOf(application).getUnboundServiceConnections().size() < n
                && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
