/*
 * Stand-in for the monitoring SDK's repackaged crash reporter (com.ca.org.acra), which can't be
 * had: only what CaMdoUncaughtExceptionHandler calls. The first getErrorReporter() installs the
 * reporter as the default uncaught-exception handler, in front of the one it replaces.
 */
package com.ca.org.acra;

public class ACRA {
    private static ErrorReporter errorReporter;

    public static synchronized ErrorReporter getErrorReporter() {
        if (errorReporter == null) {
            errorReporter = new ErrorReporter(Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(errorReporter);
        }
        return errorReporter;
    }
}
