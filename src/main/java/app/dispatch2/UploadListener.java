/*
 * Answers one yes/no question whose meaning depends on which constructor built the object. When
 * built from an UploadController (mode 0), it checks whether the installed package
 * com.android.vending has a version code at or above a fixed threshold. When built from a host and
 * a MeasurementAppContext (mode 1), it reports whether debug logging is enabled for the context's
 * logger tag.
 */
package app.dispatch2;

import android.content.pm.PackageInfo;
import android.util.Log;

public final class UploadListener {
    public final int mode;
    public final MeasurementAppContext service;

    public UploadListener(UploadController controller) {
        this.mode = 0;
        this.service = controller.appContext;
    }

    /**
     * In mode 0 every failure path returns false: a null package lookup is logged, and any
     * exception thrown during the lookup is caught and logged.
     */
    public final boolean isPlayStoreCompatible() {
        switch (this.mode) {
            case 0:
                MeasurementAppContext appContext = this.service;
                try {
                    packageinfo.PackageLookup packages = packageaccess.PackageLookupProvider.get(appContext.context);
                    if (packages == null) {
                        AnalyticsLogger analyticsLogger = appContext.logger;
                        MeasurementAppContext.checkInitialized(analyticsLogger);
                        analyticsLogger.channel.log("Failed to get PackageManager for Install Referrer Play Store compatibility check");
                    } else {
                        PackageInfo packageInfo = packages.getPackageInfo("com.android.vending", 128);
                        // The comparison is inclusive, so a version code equal to 80837300 also
                        // returns true.
                        if (packageInfo.versionCode >= 80837300) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    AnalyticsLogger analyticsLogger2 = appContext.logger;
                    MeasurementAppContext.checkInitialized(analyticsLogger2);
                    analyticsLogger2.channel.logValue(e, "Failed to retrieve Play Store version for Install Referrer");
                }
                return false;
            default:
                AnalyticsLogger analyticsLogger3 = this.service.logger;
                MeasurementAppContext.checkInitialized(analyticsLogger3);
                // Level 3 is android.util.Log.DEBUG, so this returns true when debug-level
                // messages for the tag would be written.
                return Log.isLoggable(analyticsLogger3.getTag(), 3);
        }
    }

    /**
     * The host argument is not stored; only the session context is kept.
     */
    public UploadListener(host.HostComponent host, MeasurementAppContext sessionContext) {
        this.mode = 1;
        this.service = sessionContext;
    }
}
