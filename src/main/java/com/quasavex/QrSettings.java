package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

import util.DriverTypeMapper;

/**
 * Settings for QR and Micro QR.
 */
public abstract class QrSettings
{
	public static final NativeLib nativeLib = NativeLib.sharedInstance;

	/**
	 * Configures QR and Micro QR.
	 * <ul>
	 * <li><i>QR Enable</i> - settings key <code>CDSDK_SYM_QR_ENABLE</code></li>
	 * <li><i>QR Model 1</i> - settings key <code>CDSDK_SYM_QR_Model1</code></li>
	 * <li><i>Polarity</i> - settings key <code>CDSDK_SYM_QR_Polarity</code></li>
	 * <li><i>Micro QR Enable</i> - settings key <code>CDSDK_SYM_MicroQR_Enable</code></li>
	 * <li><i>Mirror QR Images</i> - settings key <code>CDSDK_SYM_QR_Mirror</code></li>
	 * </ul>
	 */
	public static void configureQr()
	{
		// Configure QR
		int enable = AppContext.getIntSettingFromPref("CDSDK_SYM_QR_ENABLE", 0);

        // Only a stored 1 enables QR. A missing key reads as 0, so QR stays off until it is saved
        // as enabled.
        if (enable == 1)
        {
        	nativeLib.setParameter(102, 1);
        }
        else
        {
        	nativeLib.setParameter(102, 0);
        }

        // Configure QR Model 1
        enable = AppContext.getIntSettingFromPref("CDSDK_SYM_QR_Model1", 0);

		// Model 1, polarity and MicroQR below follow the same rule: 1 turns the option on and
		// anything else turns it off.
		if (enable == 1)
		{
			nativeLib.setParameter(129, 1);
		}
		else
		{
			nativeLib.setParameter(129, 0);
		}

        // Configure QR Polarity
        enable = AppContext.getIntSettingFromPref("CDSDK_SYM_QR_Polarity", 0);

   		if (enable == 1)
   		{
   			nativeLib.setParameter(218, 1);
   		}
   		else
   		{
   			nativeLib.setParameter(218, 0);
   		}

   		// Configure MicroQR
   		enable = AppContext.getIntSettingFromPref("CDSDK_SYM_MicroQR_Enable", 0);

		if (enable == 1)
		{
			nativeLib.setParameter(128, 1);
		}
		else
		{
			nativeLib.setParameter(128, 0);
		}

		// Configure QR Mirror
		int iSettingsValue = 0;

		// A stored -1 becomes settings value 2, a stored 1 becomes 1, and any other value becomes
		// 3. DriverTypeMapper.ordinal then picks the native choice.
		int iValue = AppContext.getIntSettingFromPref("CDSDK_SYM_QR_Mirror", 0);

		if (iValue != -1)
		{
			if (iValue == 1)
			{
				iSettingsValue = 1;
			}
			else
			{
				iSettingsValue = 3;
			}
		}
		else
		{
			iSettingsValue = 2;
		}

		// Map the settings value to the native code mirror value and set it
		int nativeValue = DriverTypeMapper.ordinal(iSettingsValue);

		// Native ordinal 0 applies 1, ordinal 1 applies -1, and any other ordinal applies 0.
		if (nativeValue == 0)
		{
			nativeLib.setParameter(210, 1);
		}
		else if (nativeValue == 1)
		{
			nativeLib.setParameter(210, -1);
		}
		else
		{
			nativeLib.setParameter(210, 0);
		}
	}

	/**
     * Restores the default QR and Micro QR settings.
	 * <ul>
	 * <li><i>QR Enable</i> - settings key <code>CDSDK_SYM_QR_ENABLE</code></li>
	 * <li><i>QR Model 1</i> - settings key <code>CDSDK_SYM_QR_Model1</code></li>
	 * <li><i>Polarity</i> - settings key <code>CDSDK_SYM_QR_Polarity</code></li>
	 * <li><i>Micro QR Enable</i> - settings key <code>CDSDK_SYM_MicroQR_Enable</code></li>
	 * <li><i>Mirror QR Images</i> - settings key <code>CDSDK_SYM_QR_Mirror</code></li>
	 * </ul>
     */
	public static void resetQrDefaults()
	{
		// QR enabled by default
		setQrEnabled(true);

		// QR model 1 enabled by default
		AppContext.saveIntSettingToPref("CDSDK_SYM_QR_Model1", 1);
   		// Each default is saved and then applied natively, so configureQr later reproduces the
   		// same state.
   		nativeLib.setParameter(129, 1);

   		// Polarity enabled by default
		AppContext.saveIntSettingToPref("CDSDK_SYM_QR_Polarity", 1);
   		nativeLib.setParameter(218, 1);

		// MicroQR enabled by default
		setMicroQrEnabled(true);

   		// Reset image mirroring
   		int iValue = DriverTypeMapper.ordinal(3);

   		// The saved mirror value is derived from ordinal 3. An ordinal of 0 saves 1, an ordinal of
   		// 1 saves -1, and any other ordinal saves 0.
   		if (iValue != 0)
		{
			if (iValue == 1)
			{
				iValue = -1;
			}
			else
			{
				iValue = 0;
			}
		}
		else
		{
			iValue = 1;
		}

		AppContext.saveIntSettingToPref("CDSDK_SYM_QR_Mirror", iValue);

		// Applies the native value from the same ordinal the saved preference was derived from.
		int nativeValue = DriverTypeMapper.ordinal(3);

		if (nativeValue == 0)
		{
			nativeLib.setParameter(210, 1);
		}
		else if (nativeValue == 1)
		{
			nativeLib.setParameter(210, -1);
		}
		else
		{
			nativeLib.setParameter(210, 0);
		}
	}

	/**
     * Enables or disables MicroQR.
     *
     * @param enable  true to enable MicroQR.<br>
     *                false to disable MicroQR.
     */
	public static void setMicroQrEnabled(boolean enable)
	{
		// The preference and the native parameter are updated together, so configureQr later
		// restores this state.
		if (enable)
		{
			AppContext.saveIntSettingToPref("CDSDK_SYM_MicroQR_Enable", 1);

        	nativeLib.setParameter(128, 1);
		}
		else
		{
			AppContext.saveIntSettingToPref("CDSDK_SYM_MicroQR_Enable", 0);

        	nativeLib.setParameter(128, 0);
		}
    }

	/**
     * Enables or disables QR.
     *
     * @param enable  true to enable QR.<br>
     *                false to disable QR.
     */
	public static void setQrEnabled(boolean enable)
	{
		// The preference and the native parameter are updated together, so configureQr later
		// restores this state.
		if (enable)
		{
			AppContext.saveIntSettingToPref("CDSDK_SYM_QR_ENABLE", 1);

        	nativeLib.setParameter(102, 1);
		}
		else
		{
			AppContext.saveIntSettingToPref("CDSDK_SYM_QR_ENABLE", 0);

        	nativeLib.setParameter(102, 0);
		}
    }
}
