package com.quasavex;

import com.google.android.gms.internal.measurement.j2_2;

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
		if (enable)
		{
			j2_2.x("CDSDK_SYM_UPCA_Enable", 1);
			nativeLib.setParameter(115, 1);
		}
		else
		{
			j2_2.x("CDSDK_SYM_UPCA_Enable", 0);
			nativeLib.setParameter(115, 0);
		}
    }
}
