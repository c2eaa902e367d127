package com.ca.mdo;

import android.app.Fragment;

/**
 *	Class to handle the Fragment Life Cycle Events.
 *
 */

public class CaMDOFragmentImpl {
	
	/**
	 * Takes android.app.Fragment, so support-library fragments are not accepted here.
	 */
	static void onPause(Fragment fragment){
		CAMobileDevOps.fragmentPause(fragment);
	}
	
	static void onResume(Fragment fragment){
		CAMobileDevOps.fragmentResume(fragment);
	}
	
}
