package com.quasavex;

import com.google.android.gms.internal.measurement.j2_2;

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
		j2_2.x("CDSDK_SYM_MSIPlessey_Enable", 0);

		nativeLib.setParameter(143, 0);
	}
}
