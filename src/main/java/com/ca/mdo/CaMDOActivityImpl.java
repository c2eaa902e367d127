/*
 * Lifecycle hooks that time an activity's load on a ScreenLoadTimeMeter and forward events to
 * CAMobileDevOps. A start time of zero means no measurement is running.
 */
package com.ca.mdo;

import android.app.Activity;
import android.view.MotionEvent;

import com.ca.android.app.ScreenLoadTimeMeter;

/**
 *	Class to handle Activity Life Cycle Events.
 *
 */

public class CaMDOActivityImpl {
	
	static void dispatchTouchEvent(MotionEvent event) {
		CAMobileDevOps.activityMotionEvent(event);
	}
	
	static long getInterval(ScreenLoadTimeMeter meter){
		// Returns -1 unless both times are positive and ordered. For example, start 1000 and end
		// 1500 give 500, while start 0 gives -1.
		long duration=-1;
		long startTime = meter.getStartTime();
		long endTime = meter.getEndTime();
		if(startTime>0 && endTime>0 && startTime < endTime){
			duration = endTime-startTime;
		}
		return duration;
	}

	//onCreate
	static void onCreate(ScreenLoadTimeMeter meter, Activity activity){
		meter.setStartTime(System.currentTimeMillis());
		AppMode.get(activity);
	}

	//onPause
	static void onPause(ScreenLoadTimeMeter meter, Activity activity){
		CAMobileDevOps.activityPause(activity);
		// Clearing the start time lets onStart or onRestart begin a new measurement.
		meter.setStartTime(0);
	}
	
	//onRestart
	static void onRestart(ScreenLoadTimeMeter meter, Activity activity){
		// Only a cleared start is replaced, which keeps an earlier timestamp from onCreate.
		if(meter.getStartTime()== 0){
			meter.setStartTime(System.currentTimeMillis());
		}
		CAMobileDevOps.activityOnRestart(activity);
	}
	
	//onResume
	static void onResume(ScreenLoadTimeMeter meter, Activity activity){
		meter.setEndTime(System.currentTimeMillis());
		CAMobileDevOps.activityResume(activity);		
	}
	
	//onStart
	static void onStart(ScreenLoadTimeMeter meter){
		if(meter.getStartTime() == 0){
			meter.setStartTime(System.currentTimeMillis());
		}
	}
	
	//onStop
	static void onStop(ScreenLoadTimeMeter meter){
		meter.setStartTime(0);
	}

	static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		CAMobileDevOps.activityOnWindowFocusChanged(hasFocus, activity);		
	}
}
