package com.quasavex;

import com.google.android.gms.internal.measurement.j2_2;

public abstract  class AztecSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void setAztecEnabled(boolean enable) {
        j2_2.x("CDSDK_SYM_Aztec_Enable", enable ? 1 : 0);
        nativeLib.CRD_Set(1, 103, enable ? 1 : 0);
    }
}
