package com.ca.android.app;

import android.app.Application;
import android.content.res.Configuration;

import com.ca.mdo.SDK;

/**
 * CA Mobile Device Optimization-aware extension of <code>Application</code> class.<br />
 * The main purpose of this class is to provide automated (as opposed to manual, using <code>SDK.<[\ldots]>OfApplication()</code> methods) application-related data collection to the Mobile Device Optimization SDK 
 * 
 */

public class CaMDOApplication extends Application {

    /**
     * Activates "app bootstrap" data collection.<br /> Intended to be called from <code>onCreate()</code>.
     */

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before the first getAgent(this) below, so the agent is never requested before
		// phase 1 initialization. super.onCreate runs before both.
		SDK.initializePhase1(this);
		SDK.getAgent(this).onCreateOfApplication(this);
	}

    /**
     * Activates "app termination" data collection.<br /> Intended to be called from <code>onTerminate()</code>.
     */

	@Override
	public void onTerminate() {
		// The event is recorded before the framework's own termination handling. onTerminate is
		// only called in emulated process environments, never on a production device.
		SDK.getAgent(this).onTerminateOfApplication();
		super.onTerminate();
	}

    /**
     * Activates data collection about low memory of <code>Application</code> class.<br /> Called by
     * the system when it runs out of memory.<br /> Intended to be called from <code>onLowMemory()</code>.
     */

	@Override
	public void onLowMemory() {
		SDK.getAgent(this).onLowMemoryOfApplication();
		super.onLowMemory();
	}

    /**
     * Activates "application trimming memory" data collection.<br /> Intended to be called from <code>onTrimMemory()</code>.
     */

	@Override
	public void onTrimMemory(int level) {
		// level is passed through unchanged as the framework's ComponentCallbacks2 trim constant.
		SDK.getAgent(this).onTrimMemoryOfApplication(level);
		super.onTrimMemory(level);
	}

    /**
     * Activates data collection about configuration changes for <code>Application</code> class.<br /> Called by the system when the device configuration changes while your <code>Application</code> class is running.<br /> Intended to be called from <code>onConfigurationChanged()</code>.
     */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		SDK.getAgent(this).onConfigurationChangedOfApplication(newConfig);
		super.onConfigurationChanged(newConfig);
	}
}
