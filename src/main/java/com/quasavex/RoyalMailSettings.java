package com.quasavex;

import com.google.android.gms.internal.measurement.j2_2;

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
		j2_2.x("CDSDK_SYM_RoyalMail_Enable", 0);

		nativeLib.setParameter(160, 0);
	}
}
