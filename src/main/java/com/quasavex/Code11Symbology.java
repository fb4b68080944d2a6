/*
 * Turns Code 11 off by saving 0 under its enable preference key and passing 0 to the native
 * library with code 140.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class Code11Symbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableCode11() {
        AppContext.saveIntSettingToPref("CDSDK_SYM_Code11_Enable", 0);
        nativeLib.CRD_Set(1, 140, 0);
    }
}
