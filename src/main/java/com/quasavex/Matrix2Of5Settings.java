/*
 * Writes 0 to the Matrix 2 of 5 enable preference, then passes 0 for native parameter 147 through
 * the shared NativeLib instance.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for Matrix 2 of 5.
 */
public abstract class Matrix2Of5Settings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables Matrix 2 of 5.
     */
	public static void disableMatrix2Of5()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_Matrix2Of5_Enable", 0);

		nativeLib.setParameter(147, 0);
	}
}
