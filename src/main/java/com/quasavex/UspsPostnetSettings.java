/*
 * Writes 0 under the USPS Postnet enable preference and then pushes 0 to native decoder parameter
 * 153 through the shared NativeLib.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for USPS Postnet.
 */
public abstract class UspsPostnetSettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables USPS Postnet.
     */
	public static void disableUspsPostnet()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_USPSPostnet_Enable", 0);

		nativeLib.setParameter(153, 0);
	}
}
