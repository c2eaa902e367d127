/*
 * Asks the Play app update service whether a newer build can be installed and reports the answer
 * through a three-way callback. check starts an asynchronous lookup and returns at once. The
 * success listener turns the update info into onUpdateAvailable or onNoUpdate, and the failure
 * listener logs the exception and passes it to onError.
 */
package br.gov.norneto.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public abstract class UpdateChecker {
    public interface UpdateCheckCallback {
        void onUpdateAvailable();
        void onNoUpdate();
        void onError(Exception e);
    }

    /**
     * A new AppUpdateManager is created on every call, and the callback is invoked later from the
     * task listeners.
     */
    public static void check(Context context, UpdateCheckCallback callback) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();

        task.addOnSuccessListener(updateInfo -> handleUpdateInfo(callback, updateInfo));

        task.addOnFailureListener(error -> handleError(callback, error));
    }

    private static void handleUpdateInfo(UpdateCheckCallback callback, AppUpdateInfo updateInfo) {
        // Verifica se a atualização está disponível E se o tipo FLEXIBLE é permitido
        boolean isUpdateAvailable = updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
        boolean isAllowedUpdateType = updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);
        // Both conditions must hold, so an update that allows only the immediate type, or one
        // already in progress, is reported as no update.
        if (isUpdateAvailable && isAllowedUpdateType) {
            callback.onUpdateAvailable();
        } else {
            callback.onNoUpdate();
        }
    }

    private static void handleError(UpdateCheckCallback callback, Exception error) {
        Log.e("UpdateCheck", "Erro ao verificar atualização", error);
        callback.onError(error);
    }
}
