package com.ca.mdo;

import android.app.Application;
import android.content.res.Configuration;

/**
 *	Class to handle Application Life Cycle Events.
 *
 */
public class CaMDOApplicationImpl {
    
    /**
     * Application onCreate()
     */
    static void onCreate(Application app) {
    }
    
    // Receives callbacks when the device configuration changes.
    static void onConfigurationChanged(Configuration newConfig) {
    }
    
    // Receives callbacks to determine when the device has a low amount of system memory.
    static void onLowMemory() {
    }
    
    //  Receives callbacks to determine when the system has determined that
    //     the current app's process is of low value.
    static void onTrimMemory(int level) {
    }
    
    //  This function is for when Application onTerminate
    static void onTerminate() {
    }
}
