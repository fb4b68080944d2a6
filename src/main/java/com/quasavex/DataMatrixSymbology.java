/*
 * Saves the Data Matrix enable flag as 1 or 0 in preferences, then sends that same value to the
 * shared native library under code 101.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class DataMatrixSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void setDataMatrixEnabled(boolean enable) {
        AppContext.saveIntSettingToPref("CDSDK_SYM_DataMatrix_Enable", enable ? 1 : 0);
        nativeLib.CRD_Set(1, 101, enable ? 1 : 0);
    }
}
