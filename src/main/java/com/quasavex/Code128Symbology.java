/*
 * Saves the Code 128 enable flag as 1 or 0 in preferences, then sends that same value to the
 * shared native library under code 110.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class Code128Symbology {
    public static final  NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void setCode128Enabled(boolean enable) {
        AppContext.saveIntSettingToPref("CDSDK_SYM_Code128_Enable", enable ? 1 : 0);
        nativeLib.CRD_Set(1, 110, enable ? 1 : 0);
    }
}
