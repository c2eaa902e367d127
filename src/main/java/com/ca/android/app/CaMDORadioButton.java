/*
 * Radio button that reports each click as an input-control event. setOnClickListener keeps the
 * app's listener in a field and installs a wrapper that runs it first. Unless the agent is a
 * DummyAgentImpl, the wrapper then builds a map of label, checked state and view id and passes it,
 * with the current time, to CAMobileDevOps.inputControlActionEvent. The constructors only forward
 * to RadioButton, so a click is reported only after setOnClickListener has been called at least
 * once.
 */
package com.ca.android.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.ca.mdo.CALog;
import com.ca.mdo.CAMobileDevOps;
import com.ca.mdo.DummyAgentImpl;
import com.ca.mdo.SDK;

import java.util.HashMap;

public class CaMDORadioButton extends RadioButton {
	
	public CaMDORadioButton(Context context) {
		super(context);
	}

	public CaMDORadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CaMDORadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CaMDORadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * The wrapper reads this field when a click happens, so it always calls the listener from the
	 * latest setOnClickListener call.
	 */
	View.OnClickListener listener;
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
		// The app listener is kept and wrapped so it runs before the click is reported. Any
		// exception from it is caught and logged, and the click is still recorded; with a null
		// listener only the click is recorded.
		super.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				try {
					if (CaMDORadioButton.this.listener != null) {
						CaMDORadioButton.this.listener.onClick(v);
					}
				} catch (Exception ex) {
					CALog.e("Exception in App's click listener: " + ex, ex);
				}
				// With the dummy agent nothing is reported, but the app listener has already run
				// above.
				if (SDK.getAgent() instanceof DummyAgentImpl) {
					return;
				}
				String controlText = getText().toString();
				// A blank or whitespace-only label falls back to the view id, e.g. id 42 gives
				// "RadioButton_42".
				if(controlText==null || controlText.trim().length()==0){
					controlText="RadioButton_"+CaMDORadioButton.this.getId();
				}
				HashMap<String, Object> props = new HashMap<String, Object>();
				props.put("control_name",controlText);
				// Checked state is read after the app listener returns: 1 if checked, 0 otherwise.
				props.put("control_value",isChecked()?1:0);
				props.put("control_id", CaMDORadioButton.this.getId());
				CAMobileDevOps.inputControlActionEvent("radio_button_pressed", System.currentTimeMillis() , props);
			}
		});
		
	}

}
