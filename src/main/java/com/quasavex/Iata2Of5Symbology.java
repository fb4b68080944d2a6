/*
 * Turns IATA 2 of 5 off by saving 0 under its enable preference key and passing 0 to the native
 * library with code 163.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class Iata2Of5Symbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableIata2Of5() {
        AppContext.saveIntSettingToPref("CDSDK_SYM_Iata2Of5_Enable", 0);
        nativeLib.CRD_Set(1, 163, 0);
    }
}
