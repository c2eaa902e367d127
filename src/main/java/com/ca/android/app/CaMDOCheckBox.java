package com.ca.android.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.ca.mdo.CALog;
import com.ca.mdo.CAMobileDevOps;
import com.ca.mdo.DummyAgentImpl;
import com.ca.mdo.SDK;

import java.util.HashMap;

/**
 * CA Mobile Device Optimization-aware extension of <code>CheckBox</code> class.<br />
 * The main purpose of this class is to provide automated (as opposed to manual, using <code>SDK.<[\ldots]></code> methods) check box-related data collection to the Mobile Device Optimization SDK 
 * <br />Objects of this class should be used in the layout definition markup (<code>.xml</code>) instead of their standard Android counterparts:
 * <pre>
 * <<span>com.ca.android.app.</span>CaMDOCheckBox
 *     android:id="@+id/checkbox01"
 *     android:layout_width="192dp"
 *     android:layout_height="wrap_content"
 *     android:text="new_check_box" />
 * </pre>
 * 
 */

public class CaMDOCheckBox extends CheckBox {
	/**
	 * The app's listener, replaced on every setOnClickListener call.
	 */
	OnClickListener listener;

    /**
     * Activates both inherited <code>CheckBox</code> constructor and data collection about activity-related check box checkings.
     * @param context Current application <code>Context</code> object.
     */

	public CaMDOCheckBox(Context context) {
		super(context);
	}

    /**
     * Activates both inherited <code>CheckBox</code> constructor and data collection about activity-related check box checkings.
     * 
     * @param context Current application <code>Context</code> object.
     * @param attrs Set of layout attributes for a current view.
     */

	public CaMDOCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * Activates both inherited <code>CheckBox</code> constructor and data collection about activity-related check box checkings.
     * 
     * @param context Current application <code>Context</code> object.
     * @param attrs Set of layout attributes for a current view.
     * @param defStyle Default value for current view layout style.
     */

	public CaMDOCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * Activates both inherited <code>CheckBox</code> constructor and data collection about activity-related check box checkings.
     * 
     * @param context Current application <code>Context</code> object.
     * @param attrs Set of layout attributes for a current view.
     * @param defStyle Default value for current view layout style.
     * @param defStyleRes Reference ID to the default layout style for current view.
     */

	@TargetApi(21)
	public CaMDOCheckBox(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

    /**
     * Sets an <code>OnClickListener</code> to respond to clicks on a current check box object.<br />
     * Uses a private OnClickListener callback, supplied as a parameter. <br />
     * If no OnClickListener is set, then current check box behavior is the same for its
     * parent object, <code>android.widget.CheckBox</code>.
     *
     * @param listener OnClickListener that will be invoked when current check box is clicked.
     */

	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
		// The wrapper is always handed to the framework, so the check box stays clickable and
		// reports clicks whatever listener is stored.
		OnClickListener onClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the app listener is inside the try. After it returns or throws, the
				// reporting below still runs, and failures there are not caught in this method,
				// unlike CaMDOButton.
				try {
					if (CaMDOCheckBox.this.listener != null) {
						CaMDOCheckBox.this.listener.onClick(v);
					}
				} catch (Exception e) {
					CALog.e("Exception in App's click listener: " + e, e);
				}
				// No event is sent while the agent is DummyAgentImpl.
				if (SDK.getAgent() instanceof DummyAgentImpl) {
					return;
				}
                String name = getText().toString();
                if (name == null || name.trim().length() == 0) {
                	// A blank or whitespace-only label falls back to the id. For example, id 7
                	// gives "CheckBox_7".
                	name = "CheckBox_" + getId();
                }
            	HashMap<Object, Object> params = new HashMap<Object, Object>();
                params.put("control_name", name);
                // CompoundButton toggles before click listeners run, so this is the new state: 1
                // after checking, 0 after unchecking.
                params.put("control_value", isChecked() ? 1 : 0);
                params.put("control_id", getId());
				CAMobileDevOps.inputControlActionEvent("check_box_pressed", System.currentTimeMillis(), params);
			}
		};
		super.setOnClickListener(onClick );
	}

}
