/*
 * Stores 0 as the MaxiCode enable preference and sets native parameter 104 to 0 through the shared
 * NativeLib handle.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for MaxiCode.
 */
public abstract class MaxiCodeSettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables MaxiCode.
     */
	public static void disableMaxiCode()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_MaxiCode_Enable", 0);

		nativeLib.setParameter(104, 0);
	}
}
