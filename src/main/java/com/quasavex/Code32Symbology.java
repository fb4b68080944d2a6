/*
 * Turns Code 32 off by saving 0 under its enable preference key and passing 0 to the native
 * library with code 141.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class Code32Symbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableCode32() {
        AppContext.saveIntSettingToPref("CDSDK_SYM_Code32_Enable", 0);
        nativeLib.CRD_Set(1, 141, 0);
    }
}
