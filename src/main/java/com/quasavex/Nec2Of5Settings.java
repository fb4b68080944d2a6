/*
 * Sets the NEC 2 of 5 enable preference to 0 and pushes 0 to native parameter 162 via the shared
 * NativeLib.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for NEC 2 of 5.
 */
public abstract class Nec2Of5Settings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables NEC 2 of 5.
     */
	public static void disableNec2Of5()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_NEC2Of5_Enable", 0);

		nativeLib.setParameter(162, 0);
	}
}
