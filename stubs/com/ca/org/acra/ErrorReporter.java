/*
 * Stand-in for the monitoring SDK's repackaged crash reporter (com.ca.org.acra), which can't be
 * had: the default uncaught-exception handler that logs the crash and hands it on to the app's
 * handler, or else to the handler it replaced.
 */
package com.ca.org.acra;

import android.util.Log;

public class ErrorReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler originalHandler;
    private Thread.UncaughtExceptionHandler appExceptionHandler;

    ErrorReporter(Thread.UncaughtExceptionHandler originalHandler) {
        this.originalHandler = originalHandler;
    }

    public Thread.UncaughtExceptionHandler getOriginalHandler() {
        return originalHandler;
    }

    public void setAppExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        appExceptionHandler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e("CAMDO", "Crash in thread " + thread.getName(), e);
        Thread.UncaughtExceptionHandler next = appExceptionHandler != null ? appExceptionHandler : originalHandler;
        if (next != null) {
            next.uncaughtException(thread, e);
        }
    }
}
