package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for UPC-A.
 */
public abstract class UpcaSettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
	 * Enables or disables UPC-A.
	 *
	 * @param enable  true to enable UPC-A.<br>
	 *                false to disable UPC-A.
	 */
	public static void setUpcaEnabled(boolean enable)
	{
		// The stored flag and the native parameter are set together, so the saved setting matches
		// what the decoder uses.
		if (enable)
		{
			AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_Enable", 1);
			nativeLib.setParameter(115, 1);
		}
		else
		{
			AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_Enable", 0);
			nativeLib.setParameter(115, 0);
		}
    }
}
