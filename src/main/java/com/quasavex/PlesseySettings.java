/*
 * Records 0 for the Plessey enable preference, then sets native decoder parameter 142 to 0 through
 * NativeLib.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for Plessey.
 */
public abstract class PlesseySettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables Plessey.
     */
	public static void disablePlessey()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_Plessey_Enable", 0);

		nativeLib.setParameter(142, 0);
	}
}
