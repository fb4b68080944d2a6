package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

/**
 * Settings for PDF417 and MicroPDF417.
 */
public abstract class Pdf417Settings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
	 * Configures PDF417 and MicroPDF417.
	 */
	public static void configurePdf417()
	{
		// Configure PDF417
		int enable = AppContext.getIntSettingFromPref("CDSDK_SYM_PDF417_Enable", 0);

        // Only a stored 1 enables PDF417. A missing key reads as 0, which disables it.
        if (enable == 1)
        {
            nativeLib.setParameter(105, 1);
        }
        else
        {
            nativeLib.setParameter(105, 0);
        }

		// Configure MicroPDF417
        enable = AppContext.getIntSettingFromPref("CDSDK_SYM_MicroPDF417_Enable", 0);

   		// Same rule for MicroPDF417: any value other than 1 disables it.
   		if (enable == 1)
   		{
   			nativeLib.setParameter(106, 1);
   		}
   		else
   		{
   			nativeLib.setParameter(106, 0);
   		}
	}

	/**
     * Disables MicroPDF417.
     */
	public static void disableMicroPdf417()
	{
		AppContext.saveIntSettingToPref("CDSDK_SYM_MicroPDF417_Enable", 0);

		nativeLib.setParameter(106, 0);
	}

	/**
	 * Enables or disables PDF417.
	 *
	 * @param enable  true to enable PDF417.<br>
	 *                false to disable PDF417.
	 */
	public static void setPdf417Enabled(boolean enable)
	{
		// The saved value and the native parameter change together, so a later configurePdf417
		// restores this state.
		if (enable)
		{
			AppContext.saveIntSettingToPref("CDSDK_SYM_PDF417_Enable", 1);
			nativeLib.setParameter(105, 1);
		}
		else
		{
			AppContext.saveIntSettingToPref("CDSDK_SYM_PDF417_Enable", 0);
			nativeLib.setParameter(105, 0);
		}
    }
}
