package com.solbenix.androidpcsync;

/**
 * Configurable build settings
 */
public class BuildSettings {
	/**
	 * Static but not final, so it can be reassigned at run time.
	 */
	public static int INSTALL_MARKET = 1;
}
