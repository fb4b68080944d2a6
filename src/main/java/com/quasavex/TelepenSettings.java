package com.quasavex;

import com.google.android.gms.internal.measurement.j2_2;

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
		j2_2.x("CDSDK_SYM_Telepen_Enable", 0);

		nativeLib.setParameter(144, 0);
	}
}
