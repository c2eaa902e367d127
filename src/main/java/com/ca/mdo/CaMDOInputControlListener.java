/*
 * Reports user actions on buttons, toggles, check boxes, radio buttons and adapter views as
 * analytics events, while still passing each event to the app's own listener. Each constructor
 * registers the wrapper on the control and stores the app's listener in the one matching field,
 * leaving the other fields null. On every callback the app's listener runs first, and any
 * Exception it throws is logged. Then getControlName picks the action name and control name, and a
 * map of name, value and id goes to CAMobileDevOps.inputControlActionEvent with the current time.
 */
package com.ca.mdo;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.HashMap;

/**
 * Generic listener/wrapper for Button, CheckBox, Spinner,
 * ToggleButton, RadioButton controls.
 * Should be used as a wrapper between actual click/select/toggle
 * listener and UI element itself.
 */
public class CaMDOInputControlListener implements View.OnClickListener,
												  CompoundButton.OnCheckedChangeListener,
												  AdapterView.OnItemSelectedListener {
	/**
	 * Action name returned by getControlName for any view that matches none of the supported
	 * control types.
	 */
	public static final String EVENT_UNSUPPORTED              = "unknow_action";
	public static final String EVENT_BUTTON_PRESS             = "button_pressed";
	public static final String EVENT_TOGGLE_PRESS             = "switch_pressed";
	public static final String EVENT_CHECK_BOX_PRESS          = "check_box_pressed";
	public static final String EVENT_RADIO_BUTTON_PRESS       = "radio_button_pressed";
    public static final String EVENT_SPINNER_ITEM_SELECTED    = "spinner_item_selected";
    
    public static final String COMP_BUTTON_STATE              = "state";
    
    /**
     * Keys of the input map passed to inputControlActionEvent; every callback fills all three.
     */
    public static final String CONTROL_NAME = "control_name";
    public static final String CONTROL_VALUE = "control_value";
    public static final String CONTROL_ID = "control_id";
	
	RadioGroup.OnCheckedChangeListener radiogroupListener;
	/**
	 * Set only by the View constructor; when null, clicks are reported without any app callback.
	 */
	View.OnClickListener listener;
	AdapterView.OnItemSelectedListener spinnerSelectedListener;
    CompoundButton.OnCheckedChangeListener compoundListener;
	
	/**
	 * Registering this wrapper replaces any click listener already set on the view. The given
	 * listener, unless null, is always called before the event is reported.
	 */
	public CaMDOInputControlListener(View view, View.OnClickListener listener) {
		view.setOnClickListener(this);
		this.listener = listener;
	}
	
	/**
	 * Registering this wrapper replaces any checked-change listener already set on the button; the
	 * reported value is 1 or 0 for the new checked state.
	 */
	public CaMDOInputControlListener(CompoundButton comp, CompoundButton.OnCheckedChangeListener listener) {
		comp.setOnCheckedChangeListener(this);
        compoundListener = listener;
	}
	
	/**
	 * Used for any AdapterView; selections are reported by zero-based position, and clearing the
	 * selection is reported as -1.
	 */
	public CaMDOInputControlListener(AdapterView<?> adapterView, AdapterView.OnItemSelectedListener listener) {
		adapterView.setOnItemSelectedListener(this);  
		spinnerSelectedListener = listener;
	}
    
    /** Helper function that tries to get name for controls in the following order:
     * 1. Control's title/text
     * 2. Control's name/type + control's UI ID
     * 
     * @return Pair<action_name, control_name>
     */
    private Pair<String, String> getControlName(View view) {
        // Order matters: ToggleButton, CheckBox and RadioButton all extend Button through
        // CompoundButton, so testing Button first would report them as button_pressed.
        if (view instanceof ToggleButton) {
            String actionName = EVENT_TOGGLE_PRESS;
            String name = ((ToggleButton) view).getText().toString().trim();
            
            // Text that is empty or only whitespace falls back to class name plus id, e.g. a
            // ToggleButton with id 42 and blank text becomes "ToggleButton_42".
            if (name.length() <= 0) {
                name = ToggleButton.class.getSimpleName() + "_" + view.getId();
            }
            
            return new Pair<String, String>(actionName, name);
        }
        else if (view instanceof CheckBox) {
            String actionName = EVENT_CHECK_BOX_PRESS;
            String name = ((CheckBox) view).getText().toString().trim();
            
            if (name.length() <= 0) {
                name = CheckBox.class.getSimpleName() + "_" + view.getId();
            }
            
            return new Pair<String, String>(actionName, name);
        }
        else if (view instanceof RadioButton) {
            String actionName = EVENT_RADIO_BUTTON_PRESS;
            String name = ((RadioButton) view).getText().toString().trim();
            
            if (name.length() <= 0) {
                name = RadioButton.class.getSimpleName() + "_" + view.getId();
            }
            
            return new Pair<String, String>(actionName, name);
        }
        else if (view instanceof Button) {
            String actionName = EVENT_BUTTON_PRESS;
            String name = ((Button) view).getText().toString().trim();
            
            if (name.length() <= 0) {
                name = Button.class.getSimpleName() + "_" + view.getId();
            }
            
            return new Pair<String, String>(actionName, name);
        }
        else if (view instanceof AdapterView) {
            String actionName = EVENT_SPINNER_ITEM_SELECTED;
            // Item text is never read here; every AdapterView, Spinner or not, is named "Spinner_"
            // followed by its id, e.g. "Spinner_7".
            String name = Spinner.class.getSimpleName() + "_" + view.getId();
            
            return new Pair<String, String>(actionName, name);
        }
        
        // Reached for click targets such as a plain View or ImageView, giving ("unknow_action",
        // "unknown").
        return new Pair<String, String>(EVENT_UNSUPPORTED, "unknown");
    }

    @Override
    public void onCheckedChanged(CompoundButton comp, boolean isChecked) {
        // Exceptions from the app's listener are caught, logged and not rethrown, so the event
        // below is still reported.
        try {
            if (compoundListener != null) {
                compoundListener.onCheckedChanged(comp, isChecked);
            }
        } catch (Exception e) {
            // caller may failed - what shall we do?
            // we have to log this and allow further processing
            
            StringBuilder err = new StringBuilder();
            err.append("Exception in App's onCheckedChanged listener: ");
            err.append(e);
            CALog.e(err.toString(), e);
        }
        
        Pair<String, String> names = getControlName(comp);
        
        // Raw map that mixes String and Integer values, depending on the callback.
        HashMap input = new HashMap();
        input.put(CONTROL_NAME, names.second);
        input.put(CONTROL_VALUE, isChecked ? 1 : 0);
        input.put(CONTROL_ID, comp.getId());
        
        // The timestamp is taken after the app's listener returns, so it includes the time that
        // listener spent.
        CAMobileDevOps.inputControlActionEvent(names.first, System.currentTimeMillis(), input);
    }

    @Override
    public void onClick(View view) {
        // Only Exception is caught; an Error thrown by the app's listener propagates and the event
        // is not reported.
        try {
            if (listener != null) {
                listener.onClick(view);
            }
        } catch (Exception e) {
            // caller may failed - what shall we do?
            // we have to log this and allow further processing
            
            StringBuilder err = new StringBuilder();
            err.append("Exception in App's click listener: ");
            err.append(e);
            CALog.e(err.toString(), e);
        }
        
        Pair<String, String> names = getControlName(view);
        
        HashMap input = new HashMap();
        input.put(CONTROL_NAME, names.second);
        // A click carries no separate value, so the control name is used for both entries, e.g. a
        // button labelled "OK" gives name "OK" and value "OK".
        input.put(CONTROL_VALUE, names.second);
        input.put(CONTROL_ID, view.getId());
        
        CAMobileDevOps.inputControlActionEvent(names.first, System.currentTimeMillis(), input);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        try {
            if (spinnerSelectedListener != null) {
                spinnerSelectedListener.onItemSelected(parent, view, position, id);
            }
        } catch (Exception e) {
            // caller may failed - what shall we do?
            // we have to log this and allow further processing
            
            StringBuilder err = new StringBuilder();
            err.append("Exception in App's onItemSelected listener: ");
            err.append(e);
            CALog.e(err.toString(), e);
        }
        
        // Names come from the parent AdapterView, not from the selected item's view, so the
        // control is identified by its id rather than the item's text.
        Pair<String, String> names = getControlName(parent);
        
        HashMap input = new HashMap();
        input.put(CONTROL_NAME, names.second);
        // Zero-based adapter position of the selected item.
        input.put(CONTROL_VALUE, position);
        input.put(CONTROL_ID, parent.getId());
        
        CAMobileDevOps.inputControlActionEvent(names.first, System.currentTimeMillis(), input);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        try {
            if (spinnerSelectedListener != null) {
                spinnerSelectedListener.onNothingSelected(parent);
            }
        } catch (Exception e) {
            // caller may failed - what shall we do?
            // we have to log this and allow further processing
            
            StringBuilder err = new StringBuilder();
            err.append("Exception in App's onNothingSelected listener: ");
            err.append(e);
            CALog.e(err.toString(), e);
        }
        
        Pair<String, String> names = getControlName(parent);
        
        HashMap input = new HashMap();
        input.put(CONTROL_NAME, names.second);
        // -1 marks "nothing selected" and cannot clash with a real position, which is always 0 or
        // more.
        input.put(CONTROL_VALUE, -1);
        input.put(CONTROL_ID, parent.getId());
        
        // Uses the same spinner_item_selected action name as a real selection, so consumers tell
        // the two apart only by the -1 value.
        CAMobileDevOps.inputControlActionEvent(names.first, System.currentTimeMillis(), input);
    }
}
