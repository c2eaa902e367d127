package com.ca.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import com.ca.mdo.CALog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CaMDOActivityTest {

    private static boolean logged(String prefix) {
        return ShadowLog.getLogsForTag(CALog.TAG).stream().anyMatch(log -> log.msg.startsWith(prefix));
    }

    @Test
    public void lifecycleIsMeasuredAndRecorded() {
        CaMDOActivity activity = Robolectric.buildActivity(CaMDOActivity.class).setup().get();

        assertTrue(activity.getLoadTime() >= 0);
        assertTrue(logged("activity_resume: " + CaMDOActivity.class.getName()));
    }

    @Test
    public void progressBarIsShownHiddenAndTimed() {
        CaMDOActivity activity = Robolectric.buildActivity(CaMDOActivity.class).setup().get();
        ProgressBar progressBar = new ProgressBar(activity);

        CaMDOProgressBar.setVisibility(progressBar, View.VISIBLE);
        CaMDOProgressBar.setVisibility(progressBar, View.GONE);

        assertEquals(View.GONE, progressBar.getVisibility());
        assertTrue(logged("progress_bar_start:") && logged("progress_bar_end:"));
    }
}
