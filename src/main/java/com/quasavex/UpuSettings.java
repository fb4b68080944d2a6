/*
 * Stores 0 under the UPU enable preference and then sets native parameter 156 to 0 through
 * NativeLib.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for UPU.
 */
public abstract class UpuSettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables UPU.
     */
	public static void disableUpu()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_UPU_Enable", 0);

		nativeLib.setParameter(156, 0);
	}
}
