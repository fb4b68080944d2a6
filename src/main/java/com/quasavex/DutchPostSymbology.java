package com.quasavex;

import com.google.android.gms.internal.measurement.j2_2;

public abstract  class DutchPostSymbology {
    public static final NativeLib nativeLib;

    static {
        nativeLib = NativeLib.sharedInstance;
    }

    public static void disableDutchPost() {
        j2_2.x("CDSDK_SYM_DutchPost_Enable", 0);
        nativeLib.CRD_Set(1, 158, 0);
    }
}
