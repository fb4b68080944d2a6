/*
 * Clears the Japan Post enable preference to 0, then sets native decoder parameter 159 to 0
 * through the shared NativeLib.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for Japan Post.
 */
public abstract class JapanPostSettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables Japan Post.
     */
	public static void disableJapanPost()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_JapanPost_Enable", 0);

		nativeLib.setParameter(159, 0);
	}
}
