/*
 * Stand-in for the Play Store's in-app update service: the service the Play Store app (package
 * com.android.vending) serves to the Play app-update library, which a JVM host such as Robolectric
 * lacks. It answers the real library through the binding a phone's Play Store serves: the bind
 * intent BIND_UPDATE_SERVICE and the interface IAppUpdateService, whose requestUpdateInfo it
 * answers on the caller's IAppUpdateServiceCallback. The host registers it for the bind intent and
 * marks the Play Store installed (host.PlayStore), never the app's code.
 *
 * The store's latest version code of an app is the one the run sets (system property
 * nelmobile.playUpdateVersion): an update is available, flexible or immediate, when it is higher
 * than the installed app's own; with no setting, no update is available.
 */
package playstore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.play.core.install.model.InstallErrorCode;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateService extends Binder {

    public static final String PACKAGE = "com.android.vending";
    public static final String BIND_ACTION = "com.google.android.play.core.install.BIND_UPDATE_SERVICE";
    public static final String VERSION_PROPERTY = "nelmobile.playUpdateVersion";

    private static final String SERVICE = "com.google.android.play.core.appupdate.protocol.IAppUpdateService";
    private static final String CALLBACK = "com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback";
    // Transaction codes: the service's requestUpdateInfo, and the callback's onRequestInfo.
    private static final int REQUEST_UPDATE_INFO = 2;
    private static final int ON_REQUEST_INFO = 2;

    private final Context context;

    public AppUpdateService(Context context) {
        this.context = context;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != REQUEST_UPDATE_INFO) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(SERVICE);
        String packageName = data.readString();
        if (data.readInt() != 0) {
            Bundle.CREATOR.createFromParcel(data); // the library's own versions: not needed here
        }
        IBinder callback = data.readStrongBinder();
        Parcel answer = Parcel.obtain();
        try {
            answer.writeInterfaceToken(CALLBACK);
            answer.writeInt(1);
            updateInfo(packageName).writeToParcel(answer, 0);
            callback.transact(ON_REQUEST_INFO, answer, null, IBinder.FLAG_ONEWAY);
        } finally {
            answer.recycle();
        }
        return true;
    }

    private Bundle updateInfo(String packageName) {
        Bundle info = new Bundle();
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            info.putInt("error.code", InstallErrorCode.ERROR_APP_NOT_OWNED);
            return info;
        }
        String setting = System.getProperty(VERSION_PROPERTY);
        int latest = setting == null ? installed : Integer.parseInt(setting.trim());
        boolean available = latest > installed;
        info.putInt("error.code", InstallErrorCode.NO_ERROR);
        info.putInt("version.code", latest);
        info.putInt("update.availability", available ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE);
        if (available) {
            // Each allowed update type comes with the intent that starts its flow: the app's store page.
            PendingIntent flow = PendingIntent.getActivity(context, 0,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), PendingIntent.FLAG_IMMUTABLE);
            info.putParcelable("nonblocking.intent", flow); // flexible
            info.putParcelable("blocking.intent", flow); // immediate
        }
        return info;
    }
}
