/*
 * Drives a legacy android.hardware.Camera for barcode scanning: it opens a camera whose facing
 * matches settings.driverType, configures preview size, focus, metering, flash, zoom, white
 * balance and exposure from the shared CameraController settings, and copies preview frames into a
 * direct ByteBuffer for BarcodeDecoder's decode handler. isFocusing is the opening entry point: it
 * waits on settings.cameraLock, then opens the camera either directly on the decoder's camera
 * thread or by posting a CodablockBridge there and waiting up to 5 seconds. getPreviewLayout
 * builds the view hierarchy and starts the preview, after which onPreviewFrame receives frames.
 * closeCamera and startPreview2 post CameraTask work to the background thread, while the object
 * lock cameraLock keeps parameter changes, opening and frame processing from overlapping.
 */
package app.camera.scan;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quasavex.BarcodeConfig;
import com.quasavex.BarcodeDecoder;
import com.quasavex.CameraController;
import com.google.android.gms.internal.measurement.AppContext;
import com.google.android.gms.internal.measurement.G2_2;

import compat.PermissionHelper;
import exposure.FrameCounter;
import app.task.CodablockBridge;
import util.DriverTypeMapper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Camera1 implementation of CameraDriver that also registers itself as the preview callback, so
 * every frame enters through onPreviewFrame.
 */
public final class CameraPreviewController implements CameraDriver, Camera.PreviewCallback {

    /**
     * Monitor held while opening the camera, changing focus mode, starting or stopping the preview
     * and processing a frame. It is separate from settings.cameraLock, which is driven through
     * block, open and close calls.
     */
    public final Object cameraLock = new Object();
    public final CameraController settings;
    public Camera camera;
    public CameraPreviewView previewView;
    public RelativeLayout previewContainer;
    public boolean autoFocusing;
    public int cameraId;
    /**
     * Only its length is read here: it records the frame size the direct buffer was last sized
     * for, so both are reallocated together when the preview size changes.
     */
    public byte[] previewBuffer;
    /**
     * Receives the first width*height bytes of a frame, which in NV21 data is the luminance plane,
     * and is handed to the decoder by position rather than copied again.
     */
    public ByteBuffer previewByteBuffer;
    /**
     * Set by getPreviewLayout and cleared by closeCamera.
     */
    public boolean previewRequested;
    /**
     * True only after camera.startPreview succeeded in getPreviewLayout; getPreviewLayout returns
     * early while it is set, and closeCamera does nothing while it is clear.
     */
    public boolean previewRunning;
    /**
     * Filled by openFirstCamera from the opened camera and read by isModeSupported when choosing a
     * continuous focus mode.
     */
    public List supportedFocusModes = null;
    public final AutoFocusListener autoFocusCallback;

    /**
     * Registers this object as settings.cameraDriver, so code that reaches the driver through the
     * settings, including isModeSupported here, gets this instance.
     */
    public CameraPreviewController(CameraController settings) {
        new CameraTask(this, 3);
        autoFocusing = false;
        previewRequested = false;
        previewRunning = false;
        autoFocusCallback = new AutoFocusListener(this);
        this.settings = settings;
        settings.cameraDriver = this;
    }

    /**
     * Runs inside onPreviewFrame under cameraLock. A frame is copied only when decoderState is 1;
     * the state is then set to 0 before the FrameTask is posted, so frames arriving while that
     * decode is pending are skipped until the state becomes 1 again.
     */
    public final void processPreviewFrame(byte[] data) {
        BarcodeDecoder decoder = BarcodeDecoder.cachedInstance;
        if (!decoder.canDecode) {
            return;
        }

        System.currentTimeMillis();
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        int width = previewSize.width;
        int height = previewSize.height;
        int frameSize = width * height;
        System.currentTimeMillis();
        // Sizes both buffers for the current preview, e.g. 1280x720 gives 921600 bytes; a size
        // change reallocates them on the next frame.
        if (previewBuffer == null || previewBuffer.length != frameSize) {
            previewBuffer = new byte[frameSize];
            previewByteBuffer = ByteBuffer.allocateDirect(frameSize);
        }
        System.currentTimeMillis();
        if (decoder.decoderState == 1) {
            ((Buffer) previewByteBuffer).rewind();
            // Throws if data is shorter than frameSize; the exception reaches the catch in
            // onPreviewFrame.
            previewByteBuffer.put(data, 0, frameSize);
            ((Buffer) previewByteBuffer).rewind();
        }
        System.currentTimeMillis();
        // Checked again after the copy, so a frame copied just as decoding was disabled is not
        // passed on.
        if (!decoder.canDecode) {
            return;
        }
        // Values 2 and 3 of minZoom select which FrameCounter counters are bumped for each frame
        // that reaches this point; other values bump none.
        if (CameraController.instance.minZoom == 2) {
            FrameCounter.getInstance().isoCount++;
        }
        if (CameraController.instance.minZoom == 3) {
            FrameCounter stats = FrameCounter.getInstance();
            stats.isoCount++;
            stats.isoCheckCount++;
        }
        if (decoder.decoderState == 1) {
            decoder.decoderState = 0;

            decoder.decodeHandler.post(new FrameTask(this, width, height, 0));
        }
    }

    /**
     * The requested mode is stored in settings.captureMode before the camera accepts it, so
     * getPreviewLayout reapplies it after the next preview start. Cases other than 1 and 2 of
     * typeMap leave the flash as it was, but still write the parameters back.
     */
    public final void setFlashMode(int flashMode) {
        Camera camera = this.camera;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters cameraParameters = camera.getParameters();
            settings.captureMode = flashMode;
            int flashCase = ModeSwitchMap.typeMap[DriverTypeMapper.ordinal(flashMode)];
            if (flashCase == 1) {
                cameraParameters.setFlashMode("torch");
            } else if (flashCase == 2) {
                cameraParameters.setFlashMode("off");
            }
            this.camera.setParameters(cameraParameters);
        } catch (RuntimeException e) {
            Log.e("CDL.Camera1", "Could not set flash mode to " + (flashMode == 1 ? "off" : flashMode == 2 ? "on" : flashMode == 3 ? "auto" : "null") + ":" + e.getMessage());
        }
    }

    /**
     * Returns false when the camera rejects the mode or is not open, letting isModeSupported move
     * on to its next candidate. On success triggerAutoFocus runs under the same lock.
     */
    public final boolean setFocusMode2(String str) {
        boolean z;
        try {
            synchronized (cameraLock) {
                Camera.Parameters cameraParameters = camera.getParameters();
                cameraParameters.setFocusMode(str);
                camera.setParameters(cameraParameters);
                triggerAutoFocus();
                z = true;
            }
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in setFocusMode(").append(str).append("): "), "CDL.Camera1");
            z = false;
        }
        return z;
    }

    /**
     * Writes the parameters back even when stabilisation is unsupported; openFirstCamera enables
     * it, while setGalaxyParameters2 disables it.
     */
    public final void setVideoStabilization(boolean enable) {
        try {
            Camera.Parameters cameraParameters = camera.getParameters();
            if (cameraParameters.isVideoStabilizationSupported()) {
                cameraParameters.setVideoStabilization(enable);
            }
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in setEIS(").append(enable).append("): "), "CDL.Camera1");
        }
    }

    public final void setOpticalStabilization(boolean enable) {
        try {
            Camera.Parameters cameraParameters = camera.getParameters();
            // A camera that does not report this key returns null here, and the resulting
            // exception is caught below, leaving the parameters unchanged.
            if (cameraParameters.get("ois-supported").equals("true")) {
                if (enable) {
                    cameraParameters.set("ois", "still");
                } else {
                    cameraParameters.set("ois", 0);
                }
            }
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in setOIS(").append(enable).append("): "), "CDL.Camera1");
        }
    }

    /**
     * Returns {min, max} exposure compensation indices, or null if the parameters cannot be read.
     */
    public final int[] getExposureCompensationRange2() {
        int[] r = null;
        try {
            r = new int[2];
            Camera.Parameters cameraParameters = camera.getParameters();
            int maxExposureCompensation = cameraParameters.getMaxExposureCompensation();
            r[0] = cameraParameters.getMinExposureCompensation();
            r[1] = maxExposureCompensation;
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in getExposureCompensationRange(): "), "CDL.Camera1");
            r = null;
        }
        return r;
    }

    /**
     * Zoom ratios come in hundredths, sorted ascending, so the first and last entries bound the
     * range, e.g. [100, 150, 200, 400] gives {1.0, 4.0}. An exception, including a null camera,
     * yields null.
     */
    public final float[] getZoomRatios2() {
        try {
            List<Integer> zoomRatios = camera.getParameters().getZoomRatios();
            return new float[]{((float) zoomRatios.get(0)) / 100.0f, ((float) zoomRatios.get(zoomRatios.size() - 1)) / 100.0f};
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in retrieving Zoom Ratios: "), "CDL.Camera1");
            return null;
        }
    }

    @Override
    public final void startPreview2() {
        // With no camera, the settings gate is opened so a later isFocusing does not wait for it.
        // Otherwise the stop work is posted only if the gate can be passed within 1 ms, and it is
        // closed first so isFocusing blocks until it is opened again.
        if (this.camera == null) {
            this.settings.cameraLock.open();
        } else if (this.settings.cameraLock.block(1)) {
            this.settings.cameraLock.close();
            BarcodeDecoder.cachedInstance.postToBackground(new CameraTask(this, 2));
        }
    }

    /**
     * Returns the current "iso" parameter string, which is null when the camera has no such key,
     * or an empty string when reading the parameters fails.
     */
    @Override
    public final String getCameraId() {
        try {
            return camera.getParameters().get("iso");
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in getSensitivityBoostValue: "), "CDL.Camera1");
            return "";
        }
    }

    /**
     * Writes settings.isoValue into the "iso" parameter.
     */
    @Override
    public final void cancelAutoFocus() {
        try {
            Camera.Parameters cameraParameters = camera.getParameters();
            cameraParameters.set("iso", settings.isoValue);
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in setting Sensitivity Boost(ISO): "), "CDL.Camera1");
        }
    }

    @Override
    public final long[] getFpsRanges() {
        return null;
    }

    @Override
    public final int getFacing() {
        // settings.meteringMode holds the value last passed to setZoom(int), where it is used as a
        // decoder resolution.
        return settings.meteringMode;
    }

    @Override
    public final Size getPreviewSize2() {
        // isFocusing may open the camera and block for up to about 10 seconds; null means no
        // camera could be opened.
        if (!isFocusing()) {
            return null;
        }
        try {
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            return new Size(previewSize.width, previewSize.height);
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in getPreviewSize(): "), "CDL.Camera1");
            return null;
        }
    }

    @Override
    public final void closeCamera() {
        // Cleared even when no preview runs, so the request is withdrawn in every case.
        previewRequested = false;

        Camera camera = this.camera;
        if (camera == null || !previewRunning) {
            return;
        }
        // Cleared before the stop task is posted, so a getPreviewLayout call made meanwhile starts
        // the preview again instead of returning early.
        previewRunning = false;
        // Cancels only an autofocus started by triggerAutoFocus.
        if (autoFocusing) {
            camera.cancelAutoFocus();
        }

        try {
            BarcodeDecoder.cachedInstance.postToBackground(new CameraTask(this, 1));
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in stopCameraPreview(): "), "CDL.Camera1");
        }
    }

    @Override
    public final int getDisplayOrientation() {
        int degrees = 0;
        Context context = AppContext.getApplicationContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        // Display rotation constants 0 to 3 map to 0, 90, 180 and 270 degrees.
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (rotation != 0) {
            if (rotation != 1) {
                if (rotation == 2) {
                    degrees = 180;
                } else if (rotation == 3) {
                    degrees = 270;
                }
            } else {
                degrees = 90;
            }
        }

        final CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        // Worked cases: a back sensor at 90 with the display at 90 gives (90-90+360)%360 = 0, and
        // a front sensor at 270 with the display at 0 gives (360-270)%360 = 90.
        int sensorOrientation = cameraInfo.orientation;

        // front cameras are mirrored, so the rotation is applied the other way round
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (360 - ((degrees + sensorOrientation) % 360)) % 360;
        } else {
            degrees = ((sensorOrientation - degrees) + 360) % 360;
        }
        return degrees;
    }

    @Override
    public final int getMaxZoom() {
        // Returns settings.driverType, the value openFirstCamera uses to decide which camera
        // facing to open.
        return settings.driverType;
    }

    @Override
    public final boolean isModeSupported(int mode) {
        // Opening the camera is attempted first, since supportedFocusModes and the parameters
        // exist only once a camera is open.
        if (!settings.cameraDriver.isFocusing()) {
            return false;
        }

        try {
            // Only the mode that typeMaps to case 1 is handled; it tries continuous-picture, then
            // continuous-video, and stores the mode in settings.focusMode for the first candidate
            // the camera both lists and accepts.
            int focusCase = ModeSwitchMap.modeMap[DriverTypeMapper.ordinal(mode)];
            if (focusCase != 1) {
                return false;
            }
            for (String str : new String[]{"continuous-picture", "continuous-video"}) {
                if (supportedFocusModes.contains(str) && setFocusMode2(str)) {
                    settings.focusMode = mode;
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("setFocus: "), "CDL.Camera1");
            return false;
        }
    }

    @Override
    public final void openCamera2() {
        // The second isFocusing call retries the open once, which can add another wait of up to 5
        // seconds before giving up.
        if (!isFocusing()) {
            Log.e("CDL.Camera1", "startCameraPreview(): could not start camera!");
            if (!isFocusing()) {
                return;
            }
        }
        try {
            // Reapplies orientation and the saved zoom to an open camera without starting the
            // preview.
            synchronized (cameraLock) {
                int displayOrientation = getDisplayOrientation();
                camera.setDisplayOrientation(displayOrientation);

                Log.i("Camera Running", "Camera1");
                setZoom((float) settings.zoomLevel);
            }
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("startCamera: "), "CDL.Camera1");
        }
    }

    @Override
    public final void switchCamera() {
        try {
            Camera.Parameters cameraParameters = camera.getParameters();
            int minExposureCompensation = cameraParameters.getMinExposureCompensation();
            int maxExposureCompensation = cameraParameters.getMaxExposureCompensation();
            float exposureCompensationStep = cameraParameters.getExposureCompensationStep();
            // A range of 0..0 or a non-positive step means the camera offers no exposure
            // compensation, so nothing is written.
            if ((maxExposureCompensation == 0 && minExposureCompensation == 0) || exposureCompensationStep <= 0.0f) {
                return;
            }
            // settings.frameCount is an index in steps, e.g. 2 with a step of 0.5 means +1 EV;
            // getPreviewLayout clamps it to the supported range first.
            cameraParameters.setExposureCompensation(settings.frameCount);
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in setExposureCompensation(): "), "CDL.Camera1");
        }
    }

    @Override
    public final RelativeLayout getOverlayLayout() {
        // The first call goes through getPreviewLayout, which also starts the preview.
        if (previewContainer == null) {
            previewContainer = getPreviewLayout();
        }
        return previewContainer;
    }

    @Override
    public final RelativeLayout getPreviewLayout() {
        previewRequested = true;
        // The view and its container are created once; the preview view sits at index 0 so
        // later-added children draw above it.
        if (previewView == null) {
            previewView = new CameraPreviewView(this, AppContext.getApplicationContext());
            if (previewContainer == null) {
                previewContainer = new RelativeLayout(AppContext.getApplicationContext());
                previewContainer.addView(previewView, 0);
            }
        }
        // A running preview is not reconfigured; closeCamera must clear previewRunning before
        // another call restarts it.
        if (previewRunning && previewContainer != null) {
            return previewContainer;
        }
        try {
            synchronized (cameraLock) {
                SurfaceHolder surfaceHolder = settings.previewHolder;
                boolean running = settings.running;
                Objects.toString(surfaceHolder);
                // The surface is attached only when a holder exists and settings.running is set;
                // the same flag gates startPreview below.
                if (surfaceHolder != null) {
                    if (running) {
                        camera.setPreviewDisplay(surfaceHolder);
                    }
                }

                int displayOrientation = getDisplayOrientation();

                camera.setDisplayOrientation(displayOrientation);
                Log.i("Camera Running", "Camera1");
                setZoom((float) settings.zoomLevel);
                // After startPreview the stored flash, focus, white balance and exposure settings
                // are reapplied, because they are kept in settings rather than read back from the
                // camera.
                if (settings.running) {
                    camera.startPreview();
                    previewRunning = true;
                    setFlashMode(settings.captureMode);
                    isModeSupported(settings.focusMode);
                    setWhiteBalance(settings.whiteBalance, settings.autoExposure);
                    // The saved value defaults to 0. With a range of -4..4, a saved 7 becomes 4
                    // and -9 becomes -4.
                    settings.frameCount = settings.preferences.getInt("custom_exposure_comp_val", 0);

                    // clamp the saved exposure compensation to the range the camera supports
                    if (settings.frameCount >= getExposureCompensationRange2()[1]) {
                        settings.frameCount = getExposureCompensationRange2()[1];
                    } else if (settings.frameCount <= getExposureCompensationRange2()[0]) {
                        settings.frameCount = getExposureCompensationRange2()[0];
                    }
                    switchCamera();
                }

                FeedbackPlayer.applyDeviceQuirks();

                // Registered last, so frames reach onPreviewFrame only after configuration. A
                // failure at any earlier step skips this line but still returns the container.
                camera.setPreviewCallback(this);
            }
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("startCameraPreview: "), "CDL.Camera1");
        }
        return previewContainer;
    }

    @Override
    public final long getTimestamp() {
        return 0;
    }

    /**
     * Clears the callback before stopPreview so that no further frame enters onPreviewFrame, and
     * reports that no autofocus is pending. Holding cameraLock waits for any frame currently being
     * processed.
     */
    public final void stopCameraPreviewSynchronous2() {
        try {
            synchronized (cameraLock) {
                if (camera == null) {
                    Log.e("CDL.Camera1", "stopCameraPreviewSynchronous(): mCamera is null!");
                    return;
                }

                FeedbackPlayer.applyDeviceQuirks();
                camera.setPreviewCallback(null);
                camera.stopPreview();
                autoFocusing = false;
            }
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in stopCameraPreviewSynchronous(): "), "CDL.Camera1");
        }
    }

    public final void setZoom(float zoom) {
        try {
            float[] zoomRatios = getZoomRatios2();
            // Rejects values outside the range from getZoomRatios2. If that returned null, the
            // exception is caught below.
            if (zoom > zoomRatios[1] || zoom < zoomRatios[0]) {
                Log.e("CDL.Camera1", "Passed zoom value in setZoom is not in the supported range");
                return;
            }
            Camera.Parameters cameraParameters = camera.getParameters();
            int i = (int) (zoom * 100.0f);
            // Stored as soon as the range check passes, before the camera accepts the index.
            settings.zoomLevel = zoom;
            List<Integer> zoomRatios2 = cameraParameters.getZoomRatios();
            float[] fArr = new float[zoomRatios2.size()];
            for (int index = 0; index < zoomRatios2.size(); index++) {
                fArr[index] = (float) zoomRatios2.get(index);
            }
            // the camera zoom value is the index of the nearest ratio (in hundredths)
            int binarySearch = Arrays.binarySearch(fArr, i);
            // A missing ratio yields the insertion point, so the next larger ratio is chosen: with
            // ratios [100, 150, 200], zoom 1.75 gives 175, binarySearch returns -3, and index 2
            // (2.0x) is used. The search relies on the ratio list being ascending.
            if (binarySearch < 0) {
                binarySearch = Math.abs(binarySearch) - 1;
            }
            if (binarySearch <= cameraParameters.getMaxZoom() && binarySearch >= 0) {
                cameraParameters.setZoom(binarySearch);
                camera.setParameters(cameraParameters);
            }
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in setting Camera Zoom: "), "CDL.Camera1");
        }
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // Frames from any Camera instance other than the current one, such as one replaced by a
        // reopen, are dropped.
        if (camera != this.camera) {
            Log.e("CDL.Camera1", "Got preview frame for wrong camera!");
            return;
        }
        if (!BarcodeDecoder.cachedInstance.canDecode) {
            return;
        }
        final ArrayList listeners = settings.listeners;
        // While listeners exist, a task is posted to the main thread for every frame that reaches
        // this point.
        if (listeners != null && listeners.size() > 0) {
            try {
                new Handler(Looper.getMainLooper()).post(new ControllerTask(this, 15));
            } catch (Exception e) {
                Log.e("CDL.Camera1", e.getMessage());
            }
        }
        try {
            // The frame is processed under cameraLock so that preview size and parameters cannot
            // change while processPreviewFrame reads them.
            synchronized (cameraLock) {
                processPreviewFrame(data);
            }
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in onPreviewFrame:"), "CDL.Camera1");
        }
    }

    @Override
    public final synchronized boolean isFocusing() {
        if (!settings.cameraLock.block(5000)) {
            Log.e("CDL.Camera1", "openCamera(): Timeout waiting for camera to close!");
        }
        if (camera != null) {
            return true;
        }

        Thread currentThread = Thread.currentThread();
        final BarcodeDecoder dec = BarcodeDecoder.cachedInstance;
        // On the decoder's camera thread the camera is opened directly: posting there and awaiting
        // the latch would block the thread that has to run the task, until the 5 second wait ran
        // out.
        if (currentThread == dec.cameraThread) {
            Log.w("CDL.Camera1", "openCamera() called on background thread!");
            return openFirstCamera();
        }
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The one-element array lets the posted CodablockBridge report its result back to this
        // waiting thread.
        final boolean[] opened = new boolean[1];
        dec.postToBackground(new CodablockBridge(this, opened, countDownLatch));
        try {
            countDownLatch.await(5000, TimeUnit.MILLISECONDS);
            // The await result is not checked; success is decided by the flag and by whether
            // camera was set, so a timeout yields false unless the open finished anyway.
            return opened[0] && camera != null;
        } catch (InterruptedException e) {
            Log.e("CDL.Camera1", "Timeout waiting for camera to open");
            return false;
        }
    }

    @Override
    public final void setZoom(int resolution) {
        // Stored even without a camera, so openFirstCamera applies it later through
        // setZoom(settings.meteringMode).
        settings.meteringMode = resolution;

        if (camera == null) {
            return;
        }

        try {
            final Size modifiedSize = BarcodeConfig.getResolutionSize(resolution);
            final int measuredWidth = modifiedSize.getWidth();
            final int measuredHeight = modifiedSize.getHeight();
            final Camera camera = this.camera;
            // When no close supported size is found, the method returns and the camera keeps its
            // current preview size.
            final Size closestPreviewSize = BarcodeConfig.findClosestPreviewSize(camera, measuredWidth, measuredHeight);

            if (closestPreviewSize == null) {
                modifiedSize.getHeight();
                modifiedSize.getWidth();
                return;
            }

            closestPreviewSize.getWidth();
            closestPreviewSize.getHeight();
            Camera.Parameters cameraParameters = camera.getParameters();
            closestPreviewSize.getWidth();
            closestPreviewSize.getHeight();
            cameraParameters.setPreviewSize(closestPreviewSize.getWidth(), closestPreviewSize.getHeight());
            settings.previewSize = closestPreviewSize;

            // The preview size is committed first, so a picture size the camera rejects in the
            // separate write below leaves the new preview size in place.
            camera.setParameters(cameraParameters);

            try {
                cameraParameters.setPictureSize(closestPreviewSize.getWidth(), closestPreviewSize.getHeight());
                camera.setParameters(cameraParameters);
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Could not set picture size to match preview size: " + e.getMessage());
            }

        } catch (Exception e) {
            Log.e("CDL.Camera1", "setDecoderResolution(" + G2_2.n(resolution) + "):" + e.getMessage());
        }
    }

    @Override
    public final ArrayList getSupportedSizes() {
        try {
            // Splits the comma-separated "iso-values" parameter, e.g. "auto,100,200" gives
            // ["auto", "100", "200"] without trimming. A missing or empty value gives an empty
            // list, and an exception gives null.
            String sboostTags = camera.getParameters().get("iso-values");
            if (sboostTags == null || sboostTags.equals("")) {
                return new ArrayList();
            }
            String[] split = sboostTags.split(",");
            ArrayList arrayList = new ArrayList();
            arrayList.addAll(Arrays.asList(split));
            return arrayList;
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in retrieving ISO values: "), "CDL.Camera1");
            return null;
        }
    }

    public final boolean openFirstCamera() {
        // Opening holds cameraLock, so frame processing and parameter changes cannot run against a
        // half-configured camera.
        synchronized (cameraLock) {
            int numberOfCameras = Camera.getNumberOfCameras();
            boolean opened = false;
            for (int i = 0; i < numberOfCameras; i++) {
                final CameraInfo cameraInfo = new CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                int cif = cameraInfo.facing;
                // For example, driverType 1 accepts only back cameras, 2 only front ones, and any
                // other value rejects both.
                int cdt = settings.driverType;
                // only use cameras whose facing matches the requested driver type
                if (((cif != CameraInfo.CAMERA_FACING_BACK || cdt == 1) &&
                        ((cif != CameraInfo.CAMERA_FACING_FRONT || cdt == 2))))
                    try {
                        // The SecurityException is caught by the per-camera catch below, so the
                        // loop logs it and moves on to the next candidate.
                        if (PermissionHelper.checkSelfPermission(AppContext.getApplicationContext(), "android.permission.CAMERA") != 0) {
                            throw new SecurityException("Requires camera permission to be granted.");
                        }
                        // Camera.open throws when the camera is in use or unavailable; that too is
                        // logged and the next candidate is tried.
                        camera = Camera.open(i);
                        if (camera != null) {
                            cameraId = i;
                            Camera.Parameters cameraParameters = camera.getParameters();
                            cameraParameters.getSupportedFlashModes();

                            supportedFocusModes = cameraParameters.getSupportedFocusModes();

                            FeedbackPlayer.applyDeviceQuirks();
                            // Applies the stored resolution before the preview starts.
                            setZoom(settings.meteringMode);

                            BarcodeDecoder.cachedInstance.mainHandler.post(new CameraTask(this, 0));

                            setCenterFocus2();
                            setCenterMetering2();
                            if (FeedbackPlayer.isSpecialDevice()) {
                                setGalaxyParameters2();
                            } else {
                                setVideoStabilization(true);
                            }
                            // Stops at the first camera that opened; the method returns true when
                            // camera ends up non-null.
                            break;
                        } else {
                            Log.e("CDL.Camera1", "Could not open camera!");
                            return false;
                        }
                    } catch (Exception e) {
                        Log.e("CDL.Camera1", "Camera.open(): " + e.getMessage());
                    }
            }

            if (camera != null) {
                opened = true;
            }

            return opened;
        }
    }

    public final void setCenterFocus2() {
        ArrayList<Camera.Area> arrayList = new ArrayList<>();
        // Camera.Area coordinates run from -1000 to 1000 across the field of view, so this 500x500
        // rectangle covers the central quarter of each axis, a sixteenth of the frame, with weight
        // 1.
        arrayList.add(new Camera.Area(new Rect(-250, -250, 250, 250), 1));
        try {
            Camera.Parameters cameraParameters = camera.getParameters();
            // Focus areas are set only when the camera supports at least one; the parameters are
            // written back either way.
            if (cameraParameters.getMaxNumFocusAreas() > 0) {
                cameraParameters.setFocusAreas(arrayList);
            }
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in setCenterFocus(): "), "CDL.Camera1");
        }
    }

    public final void setCenterMetering2() {
        ArrayList<Camera.Area> arrayList = new ArrayList<>();
        arrayList.add(new Camera.Area(new Rect(-250, -250, 250, 250), 1));
        try {
            Camera.Parameters cameraParameters = camera.getParameters();
            // Same central rectangle as setCenterFocus2, applied as a metering area only when the
            // camera supports at least one.
            if (cameraParameters.getMaxNumMeteringAreas() > 0) {
                cameraParameters.setMeteringAreas(arrayList);
            }
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in setCenterMetering(): "), "CDL.Camera1");
        }
    }

    public final void setGalaxyParameters2() {
        try {
            Camera.Parameters cameraParameters = camera.getParameters();
            // Each vendor key is changed only when its values list is reported; if the
            // current-value key is missing, the exception aborts the remaining steps and is caught
            // below.
            if (cameraParameters.get("phase-af-values") != null && !cameraParameters.get("phase-af").equals("on")) {
                cameraParameters.set("phase-af", "on");
            }
            if (((cameraParameters.get("metering-values") != null && !cameraParameters.get("metering-values").isEmpty()) || (cameraParameters.get("auto-exposure-values") != null && !cameraParameters.get("auto-exposure-values").isEmpty())) && !cameraParameters.get("metering").equals("spot")) {
                cameraParameters.set("metering", "spot");
            }
            if (cameraParameters.get("denoise-values") != null && !cameraParameters.get("denoise-values").isEmpty() && !cameraParameters.get("denoise").equals("denoise-off")) {
                cameraParameters.set("denoise", "denoise-off");
            }
            FeedbackPlayer feedbackPlayer = FeedbackPlayer.sharedInstance;
            String str = Build.MODEL;
            // Build.MODEL substrings choose whether optical stabilisation is turned off or on;
            // video stabilisation is turned off in both branches.
            if (str.contains("SM-G930") || str.contains("SM-G891A") || str.contains("SM-G935")) {
                setVideoStabilization(false);
                setOpticalStabilization(false);
            } else {
                setVideoStabilization(false);
                setOpticalStabilization(true);
            }
            try {
                // Zero shutter lag is switched on through a separate read-modify-write, with its
                // own catch so that a failure here still lets the outer parameters be written.
                Camera.Parameters cameraParameters2 = camera.getParameters();
                if (cameraParameters2.get("zsl-values") != null) {
                    cameraParameters2.set("zsl", "on");
                }
                camera.setParameters(cameraParameters2);
            } catch (Exception e) {
                G2_2.j(e, new StringBuilder("Error in setZSL(true): "), "CDL.Camera1");
            }
            camera.setParameters(cameraParameters);
        } catch (Exception e2) {
            G2_2.j(e2, new StringBuilder("Error in setGalaxyParameters(): "), "CDL.Camera1");
        }
    }

    /**
     * Starts a one-shot autofocus only when the current focus mode is "auto" and the preview is
     * running, since autoFocus needs a started preview. With the continuous modes chosen by
     * isModeSupported, it does nothing.
     */
    public final void triggerAutoFocus() {

        Objects.toString(camera);
        int i = settings.focusMode;

        Camera camera = this.camera;
        if (camera == null) {
            return;
        }

        String str = null;

        try {
            str = camera.getParameters().getFocusMode();
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in getFocusMode(): "), "CDL.Camera1");
        }

        if (!"auto".equals(str) || !previewRunning) {
            return;
        }
        try {
            this.camera.autoFocus(this.autoFocusCallback);
            // Recorded so that closeCamera knows to cancel a focus run that may still be pending.
            autoFocusing = true;
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("mCamera.autoFocus(autoFocusCallback): "), "CDL.Camera1");
        }
    }

    /**
     * When enabled, the mode is applied and recorded in settings only after the camera accepts it.
     * When disabled, only settings.autoExposure is cleared and the camera's white balance stays as
     * it was.
     */
    public final void setWhiteBalance(String mode, boolean enabled) {
        Camera.Parameters cameraParameters = null;
        try {
            cameraParameters = this.camera.getParameters();
            if (cameraParameters == null) {
                return;
            }
            if (enabled) {
                cameraParameters.setWhiteBalance(mode);
                camera.setParameters(cameraParameters);

                settings.autoExposure = true;
                settings.whiteBalance = mode;

            } else {
                settings.autoExposure = false;
            }
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Could not set White Balance mode to ").append(mode).append(":"), "CDL.Camera1");
        }
    }
}
