package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for Interleaved 2 of 5.
 */
public abstract class Interleaved2Of5Settings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
	 * Sets the length of Interleaved 2 of 5 barcodes, including the quiet zone.
	 *
	 * @param length the length to store; odd values fall back to 8.
	 */
	public static void setLengthPlusQuietZone(int length)
	{
		// Only even lengths are stored as given. If the quiet-zone setting is 1, the native value
		// is one higher, so 10 is applied as 11.
		if (length % 2 == 0)
		{
			AppContext.saveIntSettingToPref("CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", length);

			if (AppContext.getIntSettingFromPref("CDSDK_SYM_Interleaved2Of5_QuietZone", 0) == 1)
			{
				nativeLib.setParameter(204, length+1);
			}
			else
			{
				nativeLib.setParameter(204, length);
			}
		}
		else
		{
			// Any odd length falls back to 8. The quiet-zone setting is not consulted here.
			int length1 = 8;

			AppContext.saveIntSettingToPref("CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", length1);
			nativeLib.setParameter(204, length1);
		}
	}
}
