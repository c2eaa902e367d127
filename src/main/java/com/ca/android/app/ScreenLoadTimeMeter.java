package com.ca.android.app;

/**
 * A screen whose load time the SDK measures: the start and end times it stamps, and the interval
 * between them.
 */
public interface ScreenLoadTimeMeter {
	long getStartTime();

	long getEndTime();

	long getLoadTime();

	void setStartTime(long time);

	void setEndTime(long time);
}
