/*
 * Clears the USPS Planet enable preference to 0, then sets native decoder parameter 154 to 0 using
 * the shared NativeLib.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for USPS Planet.
 */
public abstract class UspsPlanetSettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables USPS Planet.
     */
	public static void disableUspsPlanet()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_USPSPlanet_Enable", 0);

		nativeLib.setParameter(154, 0);
	}
}
