/*
 * Turns CodaBlock off by saving 0 under its enable preference key and passing 0 to the native
 * library with code 151.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class CodaBlockSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableCodaBlock() {
        AppContext.saveIntSettingToPref("CDSDK_SYM_CodaBlock_Enable", 0);
        nativeLib.CRD_Set(1, 151, 0);
    }
}
