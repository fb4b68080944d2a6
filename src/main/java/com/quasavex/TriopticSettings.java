/*
 * Saves 0 for the Trioptic enable preference, then passes 0 for native decoder parameter 145 via
 * the shared NativeLib.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for Trioptic.
 */
public abstract class TriopticSettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables Trioptic.
     */
	public static void disableTrioptic()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_Trioptic_Enable", 0);

		nativeLib.setParameter(145, 0);
	}
}
