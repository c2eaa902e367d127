package com.ca.android.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ca.mdo.CALog;
import com.ca.mdo.CAMobileDevOps;
import com.ca.mdo.DummyAgentImpl;
import com.ca.mdo.SDK;

import java.util.HashMap;

/**
 * CA Mobile Device Optimization-aware extension of <code>Button</code> class.<br /> 
 * The main purpose of this class is to provide automated (as opposed to manual, using <code>SDK.<[\ldots]></code> methods) button-related data collection to the Mobile Device Optimization SDK 
 * <br />Objects of this class should be used in the layout definition markup (<code>.xml</code>) instead of their standard Android counterparts: 
 * <pre>
 * <<span>com.ca.android.app.</span>CaMDOButton
 *     android:id="@+id/button01"
 *     android:layout_width="192dp"
 *     android:layout_height="wrap_content"
 *     android:text="new_button" />
 * </pre>
 * 
 */

public class CaMDOButton extends Button {
	/**
	 * The app's own listener. The framework only ever holds the wrapper built in
	 * setOnClickListener.
	 */
	private OnClickListener listener;

    /**
     * Activates both inherited <code>Button</code> constructor and data collection about activity-related button clicks.
     * 
     * @param context Current application <code>Context</code> object.
     */

	public CaMDOButton(Context context) {
		super(context);
	}

    /**
     * Activates both inherited <code>Button</code> constructor and data collection about activity-related button clicks.
     * 
     * @param context Current application <code>Context</code> object.
     * @param attrs Set of layout attributes for a current view.
     */

	public CaMDOButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * Activates both inherited <code>Button</code> constructor and data collection about activity-related button clicks.
     * 
     * @param context Current application <code>Context</code> object.
     * @param attrs Set of layout attributes for a current view.
     * @param defStyle Default value for current view layout style.
     */

	public CaMDOButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * Activates both inherited <code>Button</code> constructor and data collection about activity-related button clicks.
     * 
     * @param context Current application <code>Context</code> object.
     * @param attrs Set of layout attributes for a current view.
     * @param defStyle Default value for current view layout style.
     * @param defStyleRes Reference ID to the default layout style for current view.
     */

	@TargetApi(21)
	public CaMDOButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

    /**
     * Sets an <code>OnClickListener</code> to respond to clicks on a current button object.<br />
     * Uses a private <code>View.OnClickListener</code> callback, supplied as a parameter. <br />
     * If no <code>OnClickListener</code> is set, then current button behavior is the same for its
     * parent object, <code>android.widget.Button</code>.
     * 
     * @param listener <code>OnClickListener</code> that will be invoked when current button is clicked.
     */

	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
		// Each call installs a new wrapper, even when listener is null, so the button becomes
		// clickable and its clicks are reported with no app listener. The stored listener is
		// replaced, not chained.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from the app listener or from reporting stops here, is logged and
				// is not rethrown to the view. A throwing listener therefore also skips the event.
				try {
					// The app's listener runs first, so its behavior does not depend on the agent.
					// With a null listener, only reporting happens.
					if (CaMDOButton.this.listener != null) {
						CaMDOButton.this.listener.onClick(v);
					}
					// No event is sent while the agent is DummyAgentImpl, but the app listener
					// above has already run.
					if (SDK.getAgent() instanceof DummyAgentImpl) {
						return;
					}
                    String name = getText().toString();
                    // A blank or whitespace-only label falls back to the view id. For example, id
                    // 42 gives "Button_42", and a view without an id gives "Button_-1"
                    // (View.NO_ID).
                    if (name == null || name.trim().length() == 0) {
                    	name = "Button_" + getId();
                    }
                	HashMap<Object, Object> params = new HashMap<Object, Object>();
                    params.put("control_name", name);
                    // For a button, the reported value is the same string as the name.
                    params.put("control_value", name);
                    params.put("control_id", getId());
					CAMobileDevOps.inputControlActionEvent("button_pressed", System
							.currentTimeMillis(), params);
				} catch (Exception e) {
					CALog.e("CaMDOButton: setOnClickListener error: " + e, e);
				}
			}
		});
	}
}
