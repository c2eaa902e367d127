package com.ca.mdo;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.res.Configuration;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.ca.android.app.ScreenLoadTimeMeter;

import java.util.List;
import java.util.Map;

/**
 * The recording agent that SDK.initializePhase1 starts: it hands each event to the SDK's
 * handlers (CaMDOActivityImpl, CaMDOFragmentImpl, CaMDOInputControlListener, ...), which do the
 * platform's work and record it through CAMobileDevOps.
 */
@SuppressWarnings("rawtypes")
class AgentImpl extends Agent {

	@Override
	public void dispatchTouchEventOfActivity(MotionEvent event) {
		CaMDOActivityImpl.dispatchTouchEvent(event);
	}

	@Override
	public void onCreateOfActivity(ScreenLoadTimeMeter meter, Activity activity) {
		CaMDOActivityImpl.onCreate(meter, activity);
	}

	@Override
	public void onPauseOfActivity(ScreenLoadTimeMeter meter, Activity activity) {
		CaMDOActivityImpl.onPause(meter, activity);
	}

	@Override
	public void onRestartOfActivity(ScreenLoadTimeMeter meter, Activity activity) {
		CaMDOActivityImpl.onRestart(meter, activity);
	}

	@Override
	public void onResumeOfActivity(ScreenLoadTimeMeter meter, Activity activity) {
		CaMDOActivityImpl.onResume(meter, activity);
	}

	@Override
	public void onStartOfActivity(ScreenLoadTimeMeter meter) {
		CaMDOActivityImpl.onStart(meter);
	}

	@Override
	public void onStopOfActivity(ScreenLoadTimeMeter meter) {
		CaMDOActivityImpl.onStop(meter);
	}

	@Override
	public void onWindowFocusChangedOfActivity(Activity activity, boolean hasFocus) {
		CaMDOActivityImpl.onWindowFocusChanged(activity, hasFocus);
	}

	@Override
	public void onCreateOfApplication(Application app) {
		CaMDOApplicationImpl.onCreate(app);
	}

	@Override
	public void onTerminateOfApplication() {
		CaMDOApplicationImpl.onTerminate();
	}

	@Override
	public void onLowMemoryOfApplication() {
		CaMDOApplicationImpl.onLowMemory();
	}

	@Override
	public void onTrimMemoryOfApplication(int level) {
		CaMDOApplicationImpl.onTrimMemory(level);
	}

	@Override
	public void onConfigurationChangedOfApplication(Configuration newConfig) {
		CaMDOApplicationImpl.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPauseOfFragment(Fragment fragment) {
		CaMDOFragmentImpl.onPause(fragment);
	}

	@Override
	public void onResumeOfFragment(Fragment fragment) {
		CaMDOFragmentImpl.onResume(fragment);
	}

	@Override
	public void setViewClickListener(View view, View.OnClickListener listener) {
		new CaMDOInputControlListener(view, listener);
	}

	@Override
	public void setOnCheckedChangeListener(CompoundButton button, CompoundButton.OnCheckedChangeListener listener) {
		new CaMDOInputControlListener(button, listener);
	}

	@Override
	public void setOnItemSelectedListener(AdapterView view, AdapterView.OnItemSelectedListener listener) {
		new CaMDOInputControlListener(view, listener);
	}

	@Override
	public void setVisibilityOnProgressBar(ProgressBar progressBar, int visibility) {
		CaMDOProgressBarImpl.setVisibility(progressBar, visibility);
	}

	@Override
	public boolean isBleEnabled() {
		return true;
	}

	@Override
	public void traceBtEventScan(String device, String rssi) {
		CALog.i("bt_scan: " + device + " rssi " + rssi);
	}

	@Override
	public void traceBtEventFailedTrace(List<Pair> values) {
		CALog.i("bt_failed: " + values);
	}

	@Override
	public void traceBtEventStartAdvertiseAttr(Map<String, String> attributes) {
		CALog.i("bt_advertise_start: " + attributes);
	}

	@Override
	public void traceBtEventStopAdvertise() {
		CALog.i("bt_advertise_stop");
	}
}
