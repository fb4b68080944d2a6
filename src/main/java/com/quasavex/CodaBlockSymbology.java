package com.quasavex;

import com.google.android.gms.internal.measurement.j2_2;

public abstract  class CodaBlockSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableCodaBlock() {
        j2_2.x("CDSDK_SYM_CodaBlock_Enable", 0);
        nativeLib.CRD_Set(1, 151, 0);
    }
}
