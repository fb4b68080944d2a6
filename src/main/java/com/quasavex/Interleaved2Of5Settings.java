package com.quasavex;

import com.google.android.gms.internal.measurement.j2_2;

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
		if (length % 2 == 0)
		{
			j2_2.x("CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", length);

			if (j2_2.q("CDSDK_SYM_Interleaved2Of5_QuietZone", 0) == 1)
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
			int length1 = 8;

			j2_2.x("CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", length1);
			nativeLib.setParameter(204, length1);
		}
	}
}
