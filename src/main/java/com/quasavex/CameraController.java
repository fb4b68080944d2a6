/*
 * Holds camera state in one shared controller, built while the class loads. The constructor binds
 * the shared native library, the data formatter and the default preferences, then initDriver picks
 * one of three camera back ends by driver type and passes this controller to it. The exposure and
 * ISO setters clamp the requested value to bounds reported by that driver. They store the result
 * both in the plain field and in the nullable ...Setting field, then call the driver's
 * cancelAutoFocus.
 */
package com.quasavex;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.ConditionVariable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;

import app.barcode.BarcodeResultHandler;
import app.camera.scan.Camera2Controller;
import app.camera.scan.CameraDriver;
import app.camera.scan.CameraPreviewController;
import app.camera.scan.CameraXCamera;
import com.google.android.gms.internal.measurement.AppContext;
import frame.FrameProcessor;
import util.DriverTypeMapper;

import java.util.ArrayList;

public final class CameraController {
    public static CameraController cachedInstance = null;
    /**
     * Set once in the static block below to the same object as cachedInstance, so every caller
     * shares one controller.
     */
    public static final CameraController instance;

    public final float maxExposureMs = 10.0f;
    public NativeLib nativeLib;
    public DataFormatter formatter;
    public BarcodeResultHandler frameHandler;
    public Size previewSize;
    public int captureMode;
    public int torchMode = 1;
    public int focusMode;
    public String isoValue = "";
    public Long exposureTime = 0L;
    public float zoomLevel = 1.0f;
    public boolean autoExposure = false;
    public String whiteBalance = "auto";
    public boolean autoIso = false;
    public boolean ready = false;
    public boolean running;
    public Rect focusRegion = null;
    public int meteringMode = 3;
    public FrameProcessor previewHelper;
    public FrameProcessor cameraHelper;
    /**
     * Created open, so the first block on it returns at once until something closes it.
     */
    public final ConditionVariable cameraLock = new ConditionVariable(true);
    public SurfaceHolder previewHolder;
    public CameraDriver cameraDriver;
    public boolean frozen = false;
    public int frameCount = 0;
    public int driverType = 4;
    public int cameraPosition = 1;
    public float fixedFocusDistance;
    public boolean cameraStarted;
    public int highlightColor = Color.argb(150, 50, 205, 50);
    public final int minZoom = 1;
    public final int maxCount = 20;
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor preferencesEditor;
    public ArrayList listeners = new ArrayList();
    /**
     * Both stay null until setIso or setExposureTime succeeds, so null means no manual value was
     * chosen.
     */
    public Integer isoSetting = null;
    public Long exposureSetting = null;

    static {
        synchronized (CameraController.class) {
            // Runs during class initialization, so cachedInstance is always null here and a new
            // controller is built; instance then copies the reference.
            if (cachedInstance == null) {
                CameraController instance1 = new CameraController();
                cachedInstance = instance1;
            }
            instance = cachedInstance;
        }
    }

    public CameraController() {
        // Fields without initializers are still null when the constructor starts, so both checks
        // always fill in the shared objects.
        if (this.nativeLib == null) {
            this.nativeLib = NativeLib.sharedInstance;
        }

        if (this.formatter == null) {
            this.formatter = DataFormatter.instance;
        }

        this.preferences = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplicationContext());
        this.preferencesEditor = this.preferences.edit();
        // Runs last, so each driver constructor gets a controller whose native library, formatter
        // and preferences are already set.
        this.initDriver();
    }

    /**
     * A null argument throws on unboxing when the driver reports a range; with no range it is
     * stored as null unchanged.
     */
    public void setExposureTime(Long exposureTime) {
        long[] fpsRanges = cameraDriver.getFpsRanges();

        // Bounds are used only when the driver returns exactly two values: index 0 is the lower
        // bound and index 1 the upper.
        if (fpsRanges != null && fpsRanges.length == 2) {
            long minExposure = fpsRanges[0];
            long maxExposure = fpsRanges[1];
            // Example: with a range of 1000 to 50000, a request of 80000 is stored as 50000 and a
            // request of 500 is stored as 1000.
            if (exposureTime < minExposure) {
                exposureTime = minExposure;
            } else if (exposureTime > maxExposure) {
                exposureTime = maxExposure;
            }
            Log.d("CDCamera", "Clamped exposureTime: " + exposureTime + " (Range: " + minExposure + " - " + maxExposure + ")");
        } else {
            Log.w("CDCamera", "Exposure time range is unavailable. Skipping clamping.");
        }

        this.exposureTime = exposureTime;
        exposureSetting = exposureTime;

        // Called only after both fields hold the clamped value.
        this.cameraDriver.cancelAutoFocus();
    }


    /**
     * Uses the first and last entries of the driver's list as lower and upper bounds. If the list
     * is null or has fewer than two entries, nothing is stored. A non-numeric entry or argument
     * throws NumberFormatException.
     */
    public void setIso(String isoValue) {
        ArrayList<String> durations = cameraDriver.getSupportedSizes();

        // Check if durations is not null and contains at least two elements
        if (durations != null && durations.size() >= 2) {
            // Get min and max ISO values
            int[] minMaxDuration = new int[2];
            minMaxDuration[0] = Integer.parseInt(durations.get(0)); // Min ISO
            minMaxDuration[1] = Integer.parseInt(durations.get(durations.size() - 1)); // Max ISO

            // Clamp ISO value
            int iso = (int) Float.parseFloat(isoValue);
            // The argument is parsed as a float and cast, so "150.7" becomes 150. With bounds 100
            // to 3200, "50" is clamped to 100.
            if (iso < minMaxDuration[0]) {
                iso = minMaxDuration[0]; // Clamp to min
            } else if (iso > minMaxDuration[1]) {
                iso = minMaxDuration[1]; // Clamp to max
            }

            this.isoValue = String.valueOf(iso);
            Log.d("CDCamera", "Clamped ISO: " + this.isoValue);

            this.isoSetting = iso;
            this.cameraDriver.cancelAutoFocus();
        }
    }


    /**
     * Resets capture, torch and focus modes to 1 before any driver is created, so every back end
     * starts from the same modes.
     */
    public void initDriver() {
        this.captureMode = 1;
        this.torchMode = 1;
        this.focusMode = 1;

        // Pick the camera implementation for the configured driver type
        switch(DriverTypeMapper.ordinal(this.driverType)) {
            case 0:
                this.cameraDriver = new CameraPreviewController(this);
                break;
            case 1:
                this.cameraDriver = new Camera2Controller(this);
                break;
            // Any ordinal other than 0 or 1 falls through to the CameraX back end.
            default:
                this.cameraDriver = new CameraXCamera(this);
        }

        // Swaps in a new empty list, which drops any listeners added before this call.
        this.listeners = new ArrayList();
    }

    public void stopCamera2() {
        try {
            this.cameraDriver.startPreview2();
            Log.e("CDL", "Camera Stopped");
        } catch (Exception e) {
            Log.e("stopCamera()", "Unable to stop camera");
        }
    }
}
