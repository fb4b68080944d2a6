/*
 * Saves 0 under the Korea Post enable preference and mirrors it by setting native parameter 161 to
 * 0 via NativeLib.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for Korea Post.
 */
public abstract class KoreaPostSettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
     * Disables Korea Post.
     */
	public static void disableKoreaPost()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_KoreaPost_Enable", 0);

		nativeLib.setParameter(161, 0);
	}
}
