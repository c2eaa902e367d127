/*
 * Checks click listeners installed through CaMDOView.setOnClickListener and through
 * CaMDORadioButton. The app's own listener must still run and the press must be logged with the
 * button's text. If installing the agent's wrapper throws, the code must fall back to the plain
 * listener. An exception thrown by the app's listener must be logged as an error instead of
 * escaping performClick.
 */
package com.ca.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ca.mdo.CALog;
import com.ca.mdo.CaMDOInputControlListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CaMDOViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wrappedClickFiresAndIsRecorded() {
        Button button = new Button(context);
        // This text is what the log reports as control_name.
        button.setText("Entrar");
        AtomicInteger clicks = new AtomicInteger();

        CaMDOView.setOnClickListener(button, v -> clicks.incrementAndGet());
        button.performClick();

        // Exactly one call, so wrapping must not invoke the app's listener twice.
        assertEquals(1, clicks.get());
        assertTrue(ShadowLog.getLogsForTag(CALog.TAG).stream()
                .anyMatch(log -> log.msg.startsWith("button_pressed:") && log.msg.contains("control_name=Entrar")));
    }

    @Test
    public void agentCallThrowingFallsBackToThePlainListener() {
        // A view that refuses the agent's wrapper, as a failing agent call would.
        Button button = new Button(context) {
            @Override
            public void setOnClickListener(OnClickListener l) {
                // Only the agent's wrapper type is refused; any other listener is installed
                // normally, and that is what lets the fallback work.
                if (l instanceof CaMDOInputControlListener) {
                    throw new IllegalStateException("agent failed");
                }
                super.setOnClickListener(l);
            }
        };
        AtomicInteger clicks = new AtomicInteger();

        CaMDOView.setOnClickListener(button, v -> clicks.incrementAndGet());
        button.performClick();

        // The click still reaches the app's listener once, so CaMDOView caught the exception and
        // set the unwrapped listener instead.
        assertEquals(1, clicks.get());
    }

    @Test
    public void appListenerFailureIsLogged() {
        View.OnClickListener failing = v -> {
            throw new IllegalStateException("app failed");
        };
        Button button = new Button(context);
        // One failing listener is used for two paths: the static helper for a plain Button and the
        // radio button's own override.
        CaMDOView.setOnClickListener(button, failing);
        CaMDORadioButton radioButton = new CaMDORadioButton(context);
        radioButton.setOnClickListener(failing);

        button.performClick();
        radioButton.performClick();

        // Two error lines, one for each path, each carrying the thrown IllegalStateException;
        // performClick returning normally shows that the exception was caught.
        assertEquals(2, ShadowLog.getLogsForTag(CALog.TAG).stream()
                .filter(log -> log.type == Log.ERROR && log.throwable instanceof IllegalStateException).count());
    }
}
