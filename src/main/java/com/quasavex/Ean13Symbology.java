/*
 * Saves the EAN-13 enable flag as 1 or 0 in preferences, then sends that same value to the shared
 * native library under code 117.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

 public abstract  class Ean13Symbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void setEan13Enabled(boolean enable) {
        AppContext.saveIntSettingToPref("CDSDK_SYM_EAN13_Enable", enable ? 1 : 0);
        nativeLib.CRD_Set(1, 117, enable ? 1 : 0);
    }
}
