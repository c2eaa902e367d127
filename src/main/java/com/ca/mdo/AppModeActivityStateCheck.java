/*
 * Runnable that moves the app to background only if, when it runs, AppMode is still foreground and
 * paused. It fires the background event, resets the session flag and notifies the listeners.
 */
package com.ca.mdo;

import android.content.Context;

public class AppModeActivityStateCheck implements Runnable {
    private AppMode appMode;
    private Context ctx;

    public AppModeActivityStateCheck(AppMode appMode, Context ctx) {
        this.appMode = appMode;
        this.ctx = ctx;
    }

    @Override
    public void run() {
        if (appMode.foreground && appMode.paused) {
            appMode.foreground = false;
            CAMobileDevOps.appEnteredBackGroundEvent();
            CAMobileDevOps.setSessionProcessed(false);
            for (AppMode.Listener l : appMode.listeners) {
                // Each listener is wrapped in its own try block, so one throwing does not stop the
                // others.
                try {
                    l.onBecameBackground(ctx);
                } catch (Exception e) {
                    CALog.e("Listener threw exception!", e);
                }
            }
        }

        // References are dropped after one run, so a second run would fail on null.
        appMode = null;
        ctx = null;
    }
}
