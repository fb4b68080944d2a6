package com.quasavex;

import com.google.android.gms.internal.measurement.j2_2;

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
		j2_2.x("CDSDK_SYM_JapanPost_Enable", 0);

		nativeLib.setParameter(159, 0);
	}
}
