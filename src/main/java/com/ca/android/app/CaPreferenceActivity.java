/*
 * A PreferenceActivity that reports each lifecycle step, touch event and focus change to the agent
 * from SDK.getAgent(this). It passes itself to the agent, so the agent can read and write the
 * timing fields through the ScreenLoadTimeMeter methods. On create, start and resume, super runs
 * before the agent is told. On pause, stop and restart, the agent is told before super runs.
 */
package com.ca.android.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;

import com.ca.mdo.SDK;

/**
 * Extends the PreferenceActivity
 * ScreenLoadTimeMeter is implemented to measure the Screen load time.
 *
 */
public class CaPreferenceActivity extends PreferenceActivity implements ScreenLoadTimeMeter { 
	
	/**
	 * Both stay 0 until setStartTime/setEndTime is called; the getters return them unchanged.
	 */
	private long mdoStartTime;
	private long mdoEndTime;
	
	public CaPreferenceActivity() {
		mdoStartTime = 0;
		mdoEndTime = 0;
	}
/**
 * Passes the touch event to the SDK agent
 */
	public boolean dispatchTouchEvent (MotionEvent ev) {
		// The agent sees every event first; the boolean returned comes only from the normal
		// dispatch.
		SDK.getAgent(this).dispatchTouchEventOfActivity(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
/**
 * Returns the start time of the activity
 */
	public long getStartTime() {
		return mdoStartTime;
	}

	@Override
	public long getEndTime() {
		return mdoEndTime;
	}
	
	@Override
	public long getLoadTime() {
		// Load time is asked of the agent, not computed here as end minus start.
		return SDK.getAgent(this).getIntervalOnActivity(this);
	}
	/**
	 * Notifies the SDK that the activity is created.
	 */
    protected void onCreate(Bundle savedInstanceState) {   	    	
    	super.onCreate(savedInstanceState);    	
        // The activity is passed twice, once as the Activity and once as the ScreenLoadTimeMeter
        // that holds its timing.
        SDK.getAgent(this).onCreateOfActivity(this, this);
    }

    protected void onPause() {
    	SDK.getAgent(this).onPauseOfActivity(this, this);
        super.onPause();
    }

    protected void onRestart() {
    	SDK.getAgent(this).onRestartOfActivity(this, this);
        super.onRestart();
    }

    protected void onResume() {
    	super.onResume();    	
    	SDK.getAgent(this).onResumeOfActivity(this, this);
    }


    protected void onStart() {
    	super.onStart();    	
    	SDK.getAgent(this).onStartOfActivity(this);
    }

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
