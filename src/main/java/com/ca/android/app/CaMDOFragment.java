package com.ca.android.app;

import android.annotation.TargetApi;
import android.app.Fragment;

import com.ca.mdo.SDK;

/**
 * CA Mobile Device Optimization-aware extension of the <code>android.app.Fragment</code> class.<br />
 * The main purpose of this class is to provide automated (as opposed to manual, using <code>SDK.<[\ldots]></code> methods) fragment-related data collection to the Mobile Device Optimization SDK 
 * <br /><br />The main reason this class has <code>@TargetApi(11)</code> 
 * modifier is that <code>android.app.Fragment</code> is API Level 11-only.
 * 
 */

@TargetApi(11)
public abstract class CaMDOFragment extends Fragment {

	/**
	 * Activates "fragment pausing" data collection.<br /> Intended to be called from <code>onPause()</code>.
	 */
	
	@Override
	public void onPause() {
		super.onPause();
		// super runs first, then the agent. The agent is looked up through getActivity(), which is
		// set here because pause and resume only happen while the fragment is attached.
		SDK.getAgent(getActivity()).onPauseOfFragment(this);
	}
	
	/**
	 * Activates "fragment resuming" data collection.<br /> Intended to be called from <code>onResume()</code>.
	 */
	
	@Override
	public void onResume() {
		super.onResume();
		// Same order and lookup as onPause.
		SDK.getAgent(getActivity()).onResumeOfFragment(this);
	}
}
