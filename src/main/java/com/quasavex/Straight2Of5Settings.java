/*
 * Stores 0 under the Straight 2 of 5 enable preference, then sets native decoder parameter 148 to
 * 0 via the shared NativeLib.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for Straight 2 of 5.
 */
public abstract class Straight2Of5Settings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables Straight 2 of 5.
     */
	public static void disableStraight2Of5()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_Straight2Of5_Enable", 0);

		nativeLib.setParameter(148, 0);
	}
}
