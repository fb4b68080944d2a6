package com.quasavex;

import com.google.android.gms.internal.measurement.j2_2;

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
		j2_2.x("CDSDK_SYM_USPSPlanet_Enable", 0);

		nativeLib.setParameter(154, 0);
	}
}
