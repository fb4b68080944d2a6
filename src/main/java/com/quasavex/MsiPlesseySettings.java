/*
 * Saves 0 under the MSI Plessey enable key, then sets native decoder parameter 143 to 0 using
 * NativeLib.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for MSI Plessey.
 */
public abstract class MsiPlesseySettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables MSI Plessey.
     */
	public static void disableMsiPlessey()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_MSIPlessey_Enable", 0);

		nativeLib.setParameter(143, 0);
	}
}
