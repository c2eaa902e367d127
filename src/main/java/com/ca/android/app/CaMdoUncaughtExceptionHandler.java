/*
 * Keeps ACRA's ErrorReporter installed as the default uncaught-exception handler while the app
 * reads or replaces "its" handler. The getter hides the reporter by returning the handler it
 * wraps, and the setter passes app handlers to the reporter instead of replacing it.
 */
package com.ca.android.app;

import com.ca.org.acra.ACRA;
import com.ca.org.acra.ErrorReporter;

public class CaMdoUncaughtExceptionHandler {
    public static Thread.UncaughtExceptionHandler getDefaultUncaughtExceptionHandler() {
        try {
            final Thread.UncaughtExceptionHandler excpHandler = Thread.getDefaultUncaughtExceptionHandler();
            // When the reporter is the default, the handler it wrapped is returned, so callers get
            // the app's own handler back.
            if (excpHandler instanceof ErrorReporter) {
                return ACRA.getErrorReporter().getOriginalHandler();
            } else {
                return excpHandler;
            }
            } catch(Exception e){
                return Thread.getDefaultUncaughtExceptionHandler();
            }
        }

        public static void setDefaultUncaughtExceptionHandler (Thread.UncaughtExceptionHandler eh){
            if (eh instanceof ErrorReporter) {
                Thread.setDefaultUncaughtExceptionHandler(eh);
            } else {
                // If a reporter exists, the new handler goes into it, and the reporter stays the
                // thread default; otherwise the handler is installed directly.
                try {
                    if (ACRA.getErrorReporter() != null) {
                        ACRA.getErrorReporter().setAppExceptionHandler(eh);
                    } else {
                        Thread.setDefaultUncaughtExceptionHandler(eh);
                    }
                } catch (Exception e) {
                    Thread.setDefaultUncaughtExceptionHandler(eh);
                }
            }
        }
    }
