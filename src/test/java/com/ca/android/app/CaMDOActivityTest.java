/*
 * Runs CaMDOActivity and CaMDOProgressBar under Robolectric and checks the lines they write to the
 * log under CALog.TAG. Those log lines are the only evidence the tests read, so each assertion
 * depends on the prefix of a logged message. Each test builds its own activity with setup(), which
 * drives create, start and resume in order.
 */
package com.ca.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.ca.mdo.CALog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CaMDOActivityTest {

    /**
     * True if any line logged under CALog's tag starts with the prefix; whatever follows the
     * prefix is ignored.
     */
    private static boolean logged(String prefix) {
        return ShadowLog.getLogsForTag(CALog.TAG).stream().anyMatch(log -> log.msg.startsWith(prefix));
    }

    @Test
    public void lifecycleIsMeasuredAndRecorded() {
        CaMDOActivity activity = Robolectric.buildActivity(CaMDOActivity.class).setup().get();

        // Only checks that the time is not negative, so zero passes.
        assertTrue(activity.getLoadTime() >= 0);
        // The resume event carries the activity's fully qualified class name after the colon.
        assertTrue(logged("activity_resume: " + CaMDOActivity.class.getName()));
    }

    @Test
    public void progressBarIsShownHiddenAndTimed() {
        CaMDOActivity activity = Robolectric.buildActivity(CaMDOActivity.class).setup().get();
        // Any ProgressBar will do; the activity only supplies its context.
        ProgressBar progressBar = new ProgressBar(activity);

        // Going visible stores a start, and going gone logs an end for it.
        CaMDOProgressBar.setVisibility(progressBar, View.VISIBLE);
        CaMDOProgressBar.setVisibility(progressBar, View.GONE);
        // Hidden again with no start stored since: no second end.
        CaMDOProgressBar.setVisibility(progressBar, View.GONE);

        // Besides logging, the wrapper still applies the visibility to the real view.
        assertEquals(View.GONE, progressBar.getVisibility());
        assertTrue(logged("progress_bar_start:"));
        // Exactly one end line: the second GONE found no stored start and logged nothing.
        assertEquals(1, ShadowLog.getLogsForTag(CALog.TAG).stream().filter(log -> log.msg.startsWith("progress_bar_end:")).count());
    }

    @Test
    public void appGoesToBackgroundOnlyWhenNoResumeFollowsThePause() {
        ActivityController<CaMDOActivity> controller = Robolectric.buildActivity(CaMDOActivity.class).setup();

        // A pause followed at once by a resume must not count as the app going to the background.
        controller.pause().resume();
        // Advancing the main looper by a second lets any check the pause posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(logged("app_background"));

        // This pause has no resume after it, so once the looper runs on, the background event must
        // appear.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(logged("app_background"));
    }
}
