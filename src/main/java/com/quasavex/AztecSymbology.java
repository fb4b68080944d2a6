/*
 * Saves the Aztec enable flag as 1 or 0 in preferences, then sends that same value to the shared
 * native library under code 103.
 */
package com.quasavex;

import com.google.android.gms.internal.measurement.AppContext;

public abstract  class AztecSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void setAztecEnabled(boolean enable) {
        AppContext.saveIntSettingToPref("CDSDK_SYM_Aztec_Enable", enable ? 1 : 0);
        nativeLib.CRD_Set(1, 103, enable ? 1 : 0);
    }
}
