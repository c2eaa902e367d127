package com.ca.android.integrations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a stub type as standing for the class forClass (internal name) of the integration id.
 */
@Target(ElementType.TYPE)
public @interface MAAStub {
	String forClass();

	String id();
}
