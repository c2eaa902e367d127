/*
 * An AliasActivity that reports its lifecycle, window-focus and touch events to the agent from
 * SDK.getAgent(this) and exposes screen-load timing through ScreenLoadTimeMeter. Creation, start
 * and resume call super before telling the agent, while pause, restart, stop, focus changes and
 * touches tell the agent first.
 */
package com.ca.android.app;

import android.app.AliasActivity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ca.mdo.SDK;

public class CaAliasActivity extends AliasActivity implements ScreenLoadTimeMeter {

    /**
     * Stays 0 until setStartTime stores a value, and is only read back by getStartTime.
     */
    private long mdoStartTime = 0;
    
    private long mdoEndTime = 0;
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The agent sees each touch before normal dispatch, and the super call's result alone
		// decides whether the event counts as handled.
		SDK.getAgent(this).dispatchTouchEventOfActivity(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public long getStartTime() {
		return mdoStartTime;
	}

	@Override
	public long getEndTime() {
		return mdoEndTime;
	}

	@Override
	public long getLoadTime() {
		// Comes from the agent's interval for this activity, not from the start and end fields
		// held here.
		return SDK.getAgent(this).getIntervalOnActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDK.getAgent(this).onCreateOfActivity(this, this);
	}

	@Override
	protected void onPause() {
		SDK.getAgent(this).onPauseOfActivity(this, this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		SDK.getAgent(this).onRestartOfActivity(this, this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDK.getAgent(this).onResumeOfActivity(this, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SDK.getAgent(this).onStartOfActivity(this);
	}

	@Override
	protected void onStop() {
		SDK.getAgent(this).onStopOfActivity(this);
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		SDK.getAgent(this).onWindowFocusChangedOfActivity(this, hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void setEndTime(long time) {
		mdoEndTime = time;
	}

	@Override
	public void setStartTime(long time) {
		mdoStartTime = time;
	}

}
