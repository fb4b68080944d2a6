/*
 * Saves 0 as the Royal Mail enable preference and then writes 0 to native parameter 160 through
 * NativeLib.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for Royal Mail.
 */
public abstract class RoyalMailSettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables Royal Mail.
     */
	public static void disableRoyalMail()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_RoyalMail_Enable", 0);

		nativeLib.setParameter(160, 0);
	}
}
