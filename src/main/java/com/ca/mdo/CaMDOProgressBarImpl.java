package com.ca.mdo;

import android.annotation.TargetApi;
import android.view.View;
import android.widget.ProgressBar;

@TargetApi(8)
class CaMDOProgressBarImpl {
	/**
	 * The view is updated first. Timing is then tracked per instance, under a key built from the
	 * id and the hash code.
	 */
	public static void setVisibility(ProgressBar pb, int visibility) {
		// do real things
		pb.setVisibility(visibility);
		
		// this uniquely identifies this progress bar
		final String taskName = String.valueOf(pb.getId()) + ":" + String.valueOf(pb.hashCode());
		
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			// pb is being hidden
			long endTimestamp = System.currentTimeMillis();
			// -1 means no start was stored, so hiding a bar that was never shown sends no end
			// event. For example, shown at 1000 ms and hidden at 3500 ms gives 2500.
			long startTimestamp = Util.getSharedPreferences().getLong(taskName + ":startms", -1);
			
			if (startTimestamp != -1)
				CAMobileDevOps.progressBarEvent("end", taskName, endTimestamp - startTimestamp, endTimestamp);
			
			// Showing the bar again overwrites any earlier stored start.
			Util.getSharedPreferencesEditor().remove(taskName + ":startms").commit();
		}
		else
		{
			// pb is being shown
			long startTimestamp = System.currentTimeMillis();
			
			// we generate start timestamp here
			CAMobileDevOps.progressBarEvent("start", taskName, 0, startTimestamp);
			
			// we need to store it so we can compute time difference when pb is hidden
			Util.getSharedPreferencesEditor().putLong(taskName + ":startms", startTimestamp).commit();
		}
	}
}
