package com.ca.android.app;

import android.widget.ProgressBar;

import com.ca.mdo.SDK;

/**
 * Sets a progress bar's visibility through the SDK agent, which times how long the bar is shown.
 */
public class CaMDOProgressBar {
	public static void setVisibility(ProgressBar progressBar, int visibility) {
		SDK.getAgent().setVisibilityOnProgressBar(progressBar, visibility);
	}
}
