/*
 * Writes 0 to the Telepen enable preference and mirrors it by setting native parameter 144 to 0
 * through NativeLib.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for Telepen.
 */
public abstract class TelepenSettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables Telepen.
     */
	public static void disableTelepen()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_Telepen_Enable", 0);

		nativeLib.setParameter(144, 0);
	}
}
