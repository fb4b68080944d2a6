package com.quasavex;

import com.google.android.gms.internal.measurement.j2_2;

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
		if (enable)
		{
			j2_2.x("CDSDK_SYM_UPCE_Enable", 1);
			nativeLib.setParameter(116, 1);
		}
		else
		{
			j2_2.x("CDSDK_SYM_UPCE_Enable", 0);
			nativeLib.setParameter(116, 0);
		}
    }
}
