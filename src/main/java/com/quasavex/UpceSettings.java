package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for UPC-E.
 */
public abstract class UpceSettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
	 * Enables or disables UPC-E.
	 *
	 * @param enable  true to enable UPC-E.<br>
	 *                false to disable UPC-E.
	 */
	public static void setUpceEnabled(boolean enable)
	{
		// The stored flag and the native parameter are set together, so the saved setting matches
		// what the decoder uses.
		if (enable)
		{
			AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_Enable", 1);
			nativeLib.setParameter(116, 1);
		}
		else
		{
			AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_Enable", 0);
			nativeLib.setParameter(116, 0);
		}
    }
}
