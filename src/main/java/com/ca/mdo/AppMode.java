package com.ca.mdo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the foreground, from the activities' resumes and pauses. A pause
 * that no resume follows within CHECK_DELAY_MS sends the app to the background
 * (AppModeActivityStateCheck).
 */
public class AppMode implements Application.ActivityLifecycleCallbacks {

	public interface Listener {
		void onBecameBackground(Context ctx);
	}

	static final long CHECK_DELAY_MS = 500;

	private static AppMode instance;

	private final Application app;
	boolean foreground = false;
	boolean paused = true;
	List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private AppMode(Application app) {
		this.app = app;
	}

	/**
	 * The first call for an application registers its tracker with it.
	 */
	public static AppMode get(Context ctx) {
		Application app = (Application) ctx.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new AppMode(app);
			app.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		paused = false;
		foreground = true;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		paused = true;
		handler.postDelayed(new AppModeActivityStateCheck(this, activity.getApplicationContext()), CHECK_DELAY_MS);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
