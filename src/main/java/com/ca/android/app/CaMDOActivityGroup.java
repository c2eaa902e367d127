package com.ca.android.app;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ca.mdo.SDK;

/**
 * CA Mobile Device Optimization-aware extension of <code>ActivityGroup</code> class.<br />
 * The main purpose of this class is to provide automated (as opposed to manual, using <code>SDK.<[\ldots]>OfActivity()</code> methods) activity-related data collection to the Mobile Device Optimization SDK 
 * 
 */

@SuppressWarnings("deprecation")
public class CaMDOActivityGroup extends ActivityGroup implements ScreenLoadTimeMeter {

	/**
	 * Stays 0 until setStartTime is called, so getStartTime returns 0 for an activity whose start
	 * was never recorded.
	 */
	private long mdoStartTime = 0;
	private long mdoEndTime = 0;

    /**
     * Activates collection of touch-related activity data.
     */

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The agent sees each touch before the view hierarchy does. The return value is always the
		// framework's, so recording never consumes or blocks a touch.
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
		// The agent computes this from the activity itself, not from mdoStartTime or mdoEndTime,
		// so setting those fields does not change the load time.
		return SDK.getAgent(this).getIntervalOnActivity(this);
	}

    /**
     * Activates "activity initializing" data collection.<br /> Intended to be called from <code>onCreate()</code>.
     */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first, as Activity requires, so the agent receives an activity whose
		// own creation has completed.
		super.onCreate(savedInstanceState);
		SDK.getAgent(this).onCreateOfActivity(this, this);
	}

    /**
     * Activates "activity pausing" data collection.<br /> Intended to be called from <code>onPause()</code>.
     */

	@Override
	protected void onPause() {
		// The agent is notified before super.onPause, while the activity is still resumed.
		// onRestart and onStop use the same agent-first order.
		SDK.getAgent(this).onPauseOfActivity(this, this);
		super.onPause();
	}

    /**
     * Activates "activity restarting" data collection.<br /> Intended to be called from <code>onRestart()</code>.
     */

	@Override
	protected void onRestart() {
		SDK.getAgent(this).onRestartOfActivity(this, this);
		super.onRestart();
	}

    /**
     * Activates "activity resuming" data collection.<br /> Intended to be called from <code>onResume()</code>.
     */

	@Override
	protected void onResume() {
		super.onResume();
		SDK.getAgent(this).onResumeOfActivity(this, this);
	}

    /**
     * Activates "activity initializing next one" data collection.<br /> Intended to be called from <code>onStart()</code>.
     */

	@Override
	protected void onStart() {
		super.onStart();
		SDK.getAgent(this).onStartOfActivity(this);
	}

    /**
     * Activates "activity stopping" data collection.<br /> Intended to be called from <code>onStop()</code>.
     */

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
	public void setEndTime(long endTime) {
		mdoEndTime = endTime;
	}

	@Override
	public void setStartTime(long startTime) {
		mdoStartTime = startTime;
	}	
}
