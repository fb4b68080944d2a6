/*
 * Turns Grid Matrix off by saving 0 under its enable preference key and passing 0 to the native
 * library with code 130.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class GridMatrixSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableGridMatrix() {
        AppContext.saveIntSettingToPref("CDSDK_SYM_GridMatrix_Enable", 0);
        nativeLib.CRD_Set(1, 130, 0);
    }
}
