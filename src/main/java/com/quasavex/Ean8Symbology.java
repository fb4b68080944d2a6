/*
 * Saves the EAN-8 enable flag as 1 or 0 in preferences, then sends that same value to the shared
 * native library under code 118.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class Ean8Symbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void setEan8Enabled(boolean enable) {
        AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_Enable", enable ? 1 : 0);
        nativeLib.CRD_Set(1, 118, enable ? 1 : 0);
    }
}
