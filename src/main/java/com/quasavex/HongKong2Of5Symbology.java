/*
 * Turns Hong Kong 2 of 5 off by saving 0 under its enable preference key, then passing 0 to the
 * native library with code 152.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class HongKong2Of5Symbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableHongKong2Of5() {
        AppContext.saveIntSettingToPref("CDSDK_SYM_HongKong2Of5_Enable", 0);
        nativeLib.CRD_Set(1, 152, 0);
    }
}
