package com.ca.android.app;

/**
 * This class represents the SDK information
 *
 */
public class SDKInfo {
	public static final String version     = "25.7.1";
	public static final String date        = "Jun 13 2025 00:00";
	/**
	 * Fixed build identifiers; the fingerprint starts with the version string.
	 */
	public static final String fingerprint = "25.7.1-1749798057740";
}
