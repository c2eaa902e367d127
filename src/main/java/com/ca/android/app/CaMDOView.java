/*
 * Static helpers that register listeners through the SDK agent so it can observe them. If the
 * agent call throws, the listener is set on the view directly, so the app's handler is still
 * attached.
 */
package com.ca.android.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.ca.mdo.SDK;

public class CaMDOView {


    public static void setOnCheckedChangeListener(CompoundButton target, CompoundButton.OnCheckedChangeListener listener) {
        try {
            SDK.getAgent().setOnCheckedChangeListener(target, listener);
        } catch (Exception ex) {
            target.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * CaMDORadioButton, for one, wraps its own click listener, so views of these three classes
     * skip the agent.
     */
    private static boolean isViewAlreadyInstrumented(View target) {
        return target instanceof CaMDOButton || target instanceof CaMDOCheckBox || target instanceof CaMDORadioButton;
    }

    public static void setOnClickListener(View target, View.OnClickListener listener) {
        try {
            if (!isViewAlreadyInstrumented(target)) {
                // Any exception here, including from the agent lookup, falls through to plain
                // registration below.
                SDK.getAgent().setViewClickListener(target, listener);
            } else {
                target.setOnClickListener(listener);
            }
        } catch (Exception ex) {
            target.setOnClickListener(listener);
        }

    }

    /**
     * Same agent-first, direct-fallback order as the other registration helpers.
     */
    public static void setOnItemSelectedListener(AdapterView viewSpinner, AdapterView.OnItemSelectedListener listener) {
        try {
            SDK.getAgent().setOnItemSelectedListener(viewSpinner, listener);
        } catch (Exception ex) {
            viewSpinner.setOnItemSelectedListener(listener);
        }
    }
    
    

}
