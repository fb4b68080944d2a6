package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for USPS Intelligent Mail.
 */
public abstract class UspsIntelligentMailSettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables USPS Intelligent Mail.
     */
	public static void disableUspsIntelligentMail()
	{
		// Saves the preference first, then applies it natively, so both stay in step.
		AppContext.saveIntSettingToPref("CDSDK_SYM_USPSIntelligentMail_Enable", 0);

		nativeLib.setParameter(155, 0);
	}
}
