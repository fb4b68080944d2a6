/*
 * Drives an Android Camera2 device for barcode scanning: it opens a camera with the configured
 * facing, sizes a TextureView preview and a YUV ImageReader, and runs one repeating capture
 * request. The focus, exposure, white balance, zoom and stabilization fields of that request are
 * edited in place and sent again. Frames from the ImageReader are repacked into NV21 bytes, copied
 * into a direct buffer and posted to the shared BarcodeDecoder's decode handler when the decoder
 * is ready. State is shared with the CameraController settings object, which points back at this
 * driver, and with callback objects that hold this instance. Calls have an order: isFocusing opens
 * the device and fills cameraCharacteristics and streamConfigs, getPreviewLayout builds the
 * request and session, and only after that do the setters that use captureRequestBuilder and
 * captureSession reach the camera.
 */
package app.camera.scan;

import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quasavex.BarcodeDecoder;
import com.quasavex.CameraController;
import com.quasavex.BarcodeConfig;
import com.google.android.gms.internal.measurement.AppContext;
import com.google.android.gms.internal.measurement.G2_2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import compat.PermissionHelper;
import listeners.TextureListener;
import exposure.FrameCounter;
import support.DeviceStateCallback;
import support.MsiPlesseyBridge;
import support.SessionStateCallback;

public final class Camera2Controller implements CameraDriver {
    /**
     * Set outside this class once the session is configured; every setter that calls
     * setRepeatingRequest depends on it, and while it is null those calls throw inside their try
     * blocks and are only logged.
     */
    public CameraCaptureSession captureSession;
    public final CameraController settings;
    /**
     * Characteristics of the last camera inspected by isFocusing's search loop, which is the
     * opened camera when a match was found.
     */
    public CameraCharacteristics cameraCharacteristics;
    public CameraManager cameraManager;
    public Size screenSize;
    public RelativeLayout previewLayout = null;
    public CameraDevice cameraDevice;
    /**
     * The single request builder that all setters mutate and rebuild. getPreviewLayout replaces it
     * with a preview-template builder that targets both surfaces.
     */
    public CaptureRequest.Builder captureRequestBuilder;
    public ImageReader imageReader;
    public StreamConfigurationMap streamConfigs;
    /**
     * Size chosen for the SurfaceTexture stream. A null value means "not yet chosen";
     * tryConfigPreviewSize only runs while it is null, and setZoom(int) clears it to force a new
     * choice.
     */
    public Size previewSize;
    public AutoFitTextureView cameraPreview = null;
    /**
     * Replaced with a fresh latch before each openCamera call so that a count-down from the device
     * callback releases the current wait rather than an old one.
     */
    public CountDownLatch openLatch = new CountDownLatch(1);
    public final Object lock = new Object();
    /**
     * Direct buffer reused across frames and reallocated only when the packed frame length
     * changes.
     */
    public ByteBuffer frameBuffer;
    /**
     * previewRequested records that a caller wants a preview; previewStarted guards against
     * building a second session and is reset whenever setup fails or the preview is stopped.
     */
    public boolean previewRequested = false;
    public boolean previewStarted = false;
    public final DeviceStateCallback deviceStateCallback = new DeviceStateCallback(2, this);
    public final PreviewFrameListener imageListener = new PreviewFrameListener(this);
    public final SessionStateCallback sessionStateCallback = new SessionStateCallback(3, this);
    public final CameraActionTask autoFocusRunnable = new CameraActionTask(this, 0);
    /**
     * Last CONTROL_AF_STATE seen, starting at -1 so that the first reported state always counts as
     * a change.
     */
    public int lastAfState = -1;
    public byte[] frameData;

    /**
     * Links the settings object back to this driver and, if no preview exists yet, wraps a new
     * AutoFitTextureView in a RelativeLayout with WRAP_CONTENT (-2) params. The texture listener
     * is attached after that, so surface events for the view reach this controller.
     */
    public Camera2Controller(CameraController settings) {
        this.settings = settings;
        settings.cameraDriver = this;
        if (this.cameraPreview == null) {
            AutoFitTextureView autoFitTextureView = new AutoFitTextureView(this, AppContext.getApplicationContext());
            this.cameraPreview = autoFitTextureView;
            if (this.previewLayout == null) {
                this.previewLayout = new RelativeLayout(AppContext.getApplicationContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                this.previewLayout.addView(autoFitTextureView, 0, params);
            }
        }
        this.cameraPreview.setSurfaceTextureListener(new TextureListener(2, this));
    }

    /**
     * Per-result callback logic. For requestId 1 it copies the result's ISO, exposure time and AE
     * compensation into settings, saves the compensation with a synchronous commit, and reapplies
     * it through the settings' driver. It then reacts to changes in the AF state: INACTIVE (0),
     * PASSIVE_FOCUSED (2), FOCUSED_LOCKED (4) and NOT_FOCUSED_LOCKED (5) clear settings.frozen,
     * while ACTIVE_SCAN (3) and other states leave it untouched.
     */
    public static void handleCaptureResult(Camera2Controller camera2Controller, CaptureResult captureResult, int requestId) {
        CameraController settings = camera2Controller.settings;
        if (requestId == 1) {
            FrameCounter stats = FrameCounter.getInstance();
            int isoVal = captureResult.get(CaptureResult.SENSOR_SENSITIVITY).intValue();
            stats.getClass();
            settings.setIso(String.valueOf(isoVal));
            Long exposureTime = captureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            exposureTime.getClass();
            settings.setExposureTime(exposureTime);
            int comp = settings.frameCount = captureResult.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION).intValue();
            settings.preferencesEditor.putInt("custom_exposure_comp_val", comp);
            settings.preferencesEditor.commit();
            settings.cameraDriver.switchCamera();
        }
        CaptureResult.Key<Integer> key = CaptureResult.CONTROL_AF_STATE;
        if (captureResult.get(key) != null) {
            int state = captureResult.get(key).intValue();
            // INACTIVE is handled even when it repeats, so autofocus can be retriggered on every
            // idle result and not only on the transition into idle.
            if (state != camera2Controller.lastAfState || state == 0) {
                camera2Controller.lastAfState = state;
                if (state != 3) {
                    if (state == 4) {
                        settings.frozen = false;
                    } else if (state == 0) {
                        settings.frozen = false;
                        // Only in AF mode AUTO (1) does an idle state need a new trigger;
                        // continuous modes scan on their own. The runnable runs synchronously on
                        // the thread that delivered the result.
                        if (camera2Controller.captureRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE).intValue() == 1) {
                            camera2Controller.autoFocusRunnable.run();
                        }
                    } else if (state == 5) {
                        settings.frozen = false;
                    } else if (state == 2) {
                        settings.frozen = false;
                    }
                }
            }
        }
    }

    /**
     * Returns 0.0 when the key is absent, because the resulting exception is caught. Callers treat
     * only a value above zero as an adjustable lens.
     */
    public static float getMinFocusDistance(CameraCharacteristics cameraCharacteristics) {
        try {
            return cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE).floatValue();
        } catch (Exception e) {
            Log.w("CDL.Camera2", "LENS_INFO_MINIMUM_FOCUS_DISTANCE not supported");
            return 0.0f;
        }
    }

    /**
     * Rotates and scales the preview only for display rotations of 90 (1) and 270 (3) degrees; for
     * 0 and 180 the identity matrix is set, which also clears any earlier transform.
     */
    public static void configureTransform(Camera2Controller camera2Controller, int viewWidth, int viewHeight) {
        if (camera2Controller.cameraPreview != null && camera2Controller.previewSize != null) {
            String tag = BarcodeConfig.logTag;
            WindowManager windowManager = (WindowManager) AppContext.getApplicationContext().getSystemService("window");
            int rotation = windowManager.getDefaultDisplay().getRotation();
            Matrix matrix = new Matrix();
            float width = viewWidth;
            float height = viewHeight;
            RectF viewRect = new RectF(0.0f, 0.0f, width, height);
            // Width and height are swapped because the sensor stream is landscape while the view
            // is laid out in the other orientation.
            RectF previewRect = new RectF(0.0f, 0.0f, camera2Controller.previewSize.getHeight(), camera2Controller.previewSize.getWidth());
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            if (1 == rotation || 3 == rotation) {
                previewRect.offset(centerX - previewRect.centerX(), centerY - previewRect.centerY());
                matrix.setRectToRect(viewRect, previewRect, Matrix.ScaleToFit.FILL);
                // The larger of the two ratios is used so the preview fills the view and crops the
                // overflow instead of leaving bars.
                float scale = Math.max(height / camera2Controller.previewSize.getHeight(), width / camera2Controller.previewSize.getWidth());
                matrix.postScale(scale, scale, centerX, centerY);
                // Rotation 1 gives 90*(1-2) = -90 degrees and rotation 3 gives +90, which turns
                // the sensor image upright for each landscape direction.
                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            }
            camera2Controller.cameraPreview.setTransform(matrix);
        }
    }

    /**
     * Picks the candidate whose dimensions are closest to a target area at a given aspect ratio.
     * The target area is turned into a short side sqrt(area*ratio) and a long side short/ratio.
     * For example, 1280x720 at ratio 0.5625 gives sqrt(921600*0.5625) = 720 and 720/0.5625 = 1280.
     * Each candidate's height is compared with the short side and its width with the long side,
     * and the smallest sum of absolute differences wins; on ties the earliest candidate wins. Null
     * or empty choices, or a null target, return null.
     */
    public static Size chooseOptimalSize(Size[] choices, Size targetSize, double minAspectRatio) {
        Objects.toString(targetSize);
        Size closestSample = null;
        if (choices != null && choices.length != 0 && targetSize != null) {
            // A ratio above 1 is inverted, so 1.777 becomes 0.5625 and the short and long sides
            // come out the same way round.
            if (minAspectRatio > 1.0d) {
                Log.e("CDL.Camera2", "getClosestPreviewSize: aspect ratio > 1!");
                minAspectRatio = 1.0d / minAspectRatio;
            }
            int requestedSize = targetSize.getWidth() * targetSize.getHeight();
            int reqWidth = (int) Math.sqrt(requestedSize * minAspectRatio);
            int reqHeight = (int) (reqWidth / minAspectRatio);
            if (choices.length != 0) {
                double leastDifference = Double.MAX_VALUE;
                Size bestSample = null;
                for (Size elem : choices) {
                    int dh = Math.abs(elem.getHeight() - reqWidth);
                    int dw = Math.abs(elem.getWidth() - reqHeight);
                    double diff = dh + dw;
                    if (diff < leastDifference) {
                        leastDifference = diff;
                        bestSample = elem;
                    }
                }
                if (bestSample == null) {
                    return null;
                }
                bestSample.getWidth();
                bestSample.getHeight();
                return new Size(bestSample.getWidth(), bestSample.getHeight());
            }
        }
        return closestSample;
    }

    /**
     * A missing CONTROL_AF_AVAILABLE_MODES key throws inside the try and is reported as
     * unsupported, the same as a mode that is not in the list.
     */
    public final boolean isAfModeSupported(int mode) {
        try {
            int[] list = this.cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            for (int supportedMode : list) {
                if (mode == supportedMode) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w("CDL.Camera2", "CONTROL_AF_AVAILABLE_MODES not supported");
        }
        return false;
    }

    /**
     * Runs on the camera handler for each frame the ImageReader delivers. Frames are dropped when
     * the decoder cannot decode; otherwise listeners are notified on the main looper, and the
     * frame is packed, buffered and handed to the decode thread.
     */
    public final void processImage(ImageReader reader) {
        Image image;
        try {
            image = reader.acquireNextImage();
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Could not acquire image: "), "CDL.Camera2");
            return;
        }
        if (!BarcodeDecoder.cachedInstance.canDecode) {
            image.close();
            return;
        }
        ArrayList arrayList = this.settings.listeners;
        if (arrayList != null && arrayList.size() > 0) {
            try {
                new Handler(Looper.getMainLooper()).post(new ControllerTask(this, 16));
            } catch (Exception e) {
                Log.e("CDL.Camera2", e.getMessage());
            }
        }
        int width = image.getWidth();
        int height = image.getHeight();
        image.getPlanes()[0].getRowStride();
        Rect crop = image.getCropRect();
        int format = image.getFormat();
        int cropWidth = crop.width();
        int cropHeight = crop.height();
        Image.Plane[] planes = image.getPlanes();
        int pixelCount = cropWidth * cropHeight;
        // The buffer is sized from the format's bits per pixel. For YUV_420_888 that is 12, so a
        // 640x480 crop gives 307200*12/8 = 460800 bytes: 307200 luma bytes followed by 153600
        // interleaved chroma bytes.
        byte[] data = new byte[ImageFormat.getBitsPerPixel(format) * pixelCount / 8];
        // One scratch row sized to the luma stride serves every plane; chroma rows are no longer
        // than luma rows.
        byte[] row = new byte[planes[0].getRowStride()];
        // Pack the cropped planes into one NV21 buffer: Y first, then interleaved V and U
        int offset = 0;
        int previousStride = 1;
        for (int planeIndex = 0; planeIndex < planes.length; planeIndex++) {
            int outputStride = 2;
            if (planeIndex == 0) {
                outputStride = 1;
                offset = 0;
            } else if (planeIndex == 1) {
                // The chroma planes start one byte apart and both write with stride 2, so V lands
                // on even offsets from pixelCount and U on odd ones. For 640x480, V fills 307200,
                // 307202, and so on, and U fills 307201, 307203, and so on.
                offset = pixelCount + 1;
            } else if (planeIndex == 2) {
                offset = pixelCount;
            } else {
                outputStride = previousStride;
            }
            ByteBuffer buffer = planes[planeIndex].getBuffer();
            int rowStride = planes[planeIndex].getRowStride();
            int pixelStride = planes[planeIndex].getPixelStride();
            // Chroma planes are half resolution in each direction, so the crop origin and size are
            // halved; 640x480 becomes 320x240 chroma samples.
            int shift = planeIndex == 0 ? 0 : 1;
            int w = cropWidth >> shift;
            int h = cropHeight >> shift;
            buffer.position(((crop.left >> shift) * pixelStride) + ((crop.top >> shift) * rowStride));
            for (int rowIndex = 0; rowIndex < h; rowIndex++) {
                int length;
                // A tightly packed luma row can be bulk-copied; any other case reads the samples
                // spaced pixelStride apart and scatters them at outputStride.
                if (pixelStride == 1 && outputStride == 1) {
                    buffer.get(data, offset, w);
                    offset += w;
                    length = w;
                } else {
                    // Only the bytes up to the last sample are read, (w-1)*pixelStride+1, so the
                    // final row never reads past the end of the plane buffer.
                    length = (w - 1) * pixelStride + 1;
                    buffer.get(row, 0, length);
                    for (int col = 0; col < w; col++) {
                        data[offset] = row[col * pixelStride];
                        offset += outputStride;
                    }
                }
                // The skip to the next row is left out after the last row, where moving by the
                // padding could pass the buffer's limit.
                if (rowIndex < h - 1) {
                    buffer.position(buffer.position() + rowStride - length);
                }
            }
            previousStride = outputStride;
        }
        image.close();
        this.frameData = data;
        ByteBuffer currentBuffer = this.frameBuffer;
        // A direct buffer is reused while the frame length stays the same and is reallocated when
        // the resolution changes the packed size.
        if (currentBuffer == null || currentBuffer.capacity() != this.frameData.length) {
            this.frameBuffer = ByteBuffer.allocateDirect(this.frameData.length);
        }
        BarcodeDecoder decoder = BarcodeDecoder.cachedInstance;
        // The frame is copied into the shared buffer only when the decoder reports state 1;
        // otherwise the previous contents stay in place.
        if (decoder.decoderState == 1) {
            this.frameBuffer.rewind();
            this.frameBuffer.put(this.frameData);
            this.frameBuffer.rewind();
        }
        image.close();
        if (!decoder.canDecode) {
            return;
        }
        CameraController globalSettings = CameraController.instance;
        if (globalSettings.minZoom == 2) {
            FrameCounter stats = FrameCounter.getInstance();
            stats.isoCount++;
            Log.e("CDL.Camera2", "agc camera iso count:" + stats.isoCount);
        }
        if (globalSettings.minZoom == 3) {
            FrameCounter stats2 = FrameCounter.getInstance();
            stats2.isoCount++;
            stats2.isoCheckCount++;
        }
        // The state is set to 0 before posting, so further frames are not queued until the decoder
        // sets it back to 1. The decode thread is started the first time it is needed.
        if (decoder.decoderState == 1) {
            decoder.decoderState = 0;
            if (decoder.decodeHandler == null) {
                decoder.startDecodeThread();
            }
            decoder.decodeHandler.post(new FrameSaveTask(this, image, width, height));
        }
    }

    /**
     * Prefers optical stabilization when the lens lists more than one OIS mode, turning digital
     * video stabilization off; otherwise it enables video stabilization if more than one such mode
     * exists. When neither applies the request is left unchanged, and it is not re-sent here.
     */
    public static void setBestVideoStabilization(Camera2Controller camera2Controller) {
        Integer off = 0;
        try {
            int[] list2 = camera2Controller.cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
            if (list2.length > 1) {
                camera2Controller.captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, off);
                camera2Controller.captureRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 1);
                return;
            }
            int[] outList = camera2Controller.cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
            if (outList.length > 1) {
                camera2Controller.captureRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, off);
                camera2Controller.captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 1);
            }
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in setBestVideoStabilization(true): "), "CDL.Camera2");
        }
    }

    /**
     * Maps a CONTROL_AWB_MODE_* name to its Camera2 integer; any unrecognised name falls back to 1
     * (AUTO).
     */
    public final int getWhiteBalanceMode(String whiteBalance) {
        if (whiteBalance.equals("CONTROL_AWB_MODE_OFF")) {
            return 0;
        }
        if (whiteBalance.equals("CONTROL_AWB_MODE_AUTO")) {
            return 1;
        }
        if (whiteBalance.equals("CONTROL_AWB_MODE_INCANDESCENT")) {
            return 2;
        }
        if (whiteBalance.equals("CONTROL_AWB_MODE_FLUORESCENT")) {
            return 3;
        }
        if (whiteBalance.equals("CONTROL_AWB_MODE_WARM_FLUORESCENT")) {
            return 4;
        }
        if (whiteBalance.equals("CONTROL_AWB_MODE_DAYLIGHT")) {
            return 5;
        }
        if (whiteBalance.equals("CONTROL_AWB_MODE_CLOUDY_DAYLIGHT")) {
            return 6;
        }
        if (whiteBalance.equals("CONTROL_AWB_MODE_TWILIGHT")) {
            return 7;
        }
        if (whiteBalance.equals("CONTROL_AWB_MODE_SHADE")) {
            return 8;
        }
        return 1;
    }

    /**
     * Sets one 500x500 AF region of weight 1 built from the active array's center point, only when
     * the device accepts at least one AF region. A missing key is logged instead of thrown. The
     * request is only modified here and still has to be sent.
     */
    public static void setCenterFocus(Camera2Controller camera2Controller) {
        MeteringRectangle[] rectArr;
        try {
            Rect bounds = camera2Controller.cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            Point point = new Point(bounds.centerX(), bounds.centerY());
            Size defaultRegionSize = new Size(500, 500);
            if (camera2Controller.cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF).intValue() > 0) {
                rectArr = new MeteringRectangle[]{new MeteringRectangle(point, defaultRegionSize, 1)};
                camera2Controller.captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, rectArr);
            }
        } catch (Exception e) {
            Log.w("CDL.Camera2", "Error in setCenterFocus: " + e.getMessage());
        }
    }

    /**
     * Same construction as setCenterFocus but for AE regions, with an explicit null check on the
     * active array size.
     */
    public static void setCenterMetering(Camera2Controller camera2Controller) {
        MeteringRectangle[] rectArr;
        try {
            Rect bounds = camera2Controller.cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (bounds != null) {
                Point point = new Point(bounds.centerX(), bounds.centerY());
                Size defaultRegionSize = new Size(500, 500);
                if (camera2Controller.cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE).intValue() > 0) {
                    rectArr = new MeteringRectangle[]{new MeteringRectangle(point, defaultRegionSize, 1)};
                    camera2Controller.captureRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, rectArr);
                }
            }
        } catch (Exception e) {
            Log.w("CDL.Camera2", "Error in setCenterMetering(): " + e.getMessage());
        }
    }

    /**
     * Chooses previewSize once per configuration. It needs streamConfigs from isFocusing and a
     * known screenSize, and does nothing if a size is already set. The target resolution comes
     * from settings.meteringMode and the aspect ratio from the oriented screen size. The follow-up
     * task is posted to the main handler even when no size could be chosen.
     */
    public final void tryConfigPreviewSize() {
        if (this.streamConfigs == null) {
            Log.e("CDL.Camera2", "tryConfigPreviewSize(): mCameraConfigs is null!");
            return;
        }
        if (this.screenSize == null || this.previewSize != null) {
            return;
        }
        CameraController settings = this.settings;
        Size requestedSize = BarcodeConfig.getResolutionSize(settings.meteringMode);
        Size deviceSize = BarcodeConfig.getOrientedSize(this.screenSize, settings.cameraDriver);
        // Height over width of the oriented screen, for example 1080/1920 = 0.5625 for a portrait
        // screen reported as 1080x1920.
        double minAspectRatio = (deviceSize.getHeight() * 1.0d) / deviceSize.getWidth();
        StreamConfigurationMap streamConfigurationMap = this.streamConfigs;
        Size chosenSize = chooseOptimalSize(streamConfigurationMap.getOutputSizes(SurfaceTexture.class), requestedSize, minAspectRatio);
        this.previewSize = chosenSize;
        if (chosenSize != null) {
            chosenSize.getHeight();
            this.previewSize.getWidth();
        } else {
            requestedSize.getHeight();
            requestedSize.getWidth();
        }
        BarcodeDecoder.cachedInstance.mainHandler.post(new CameraActionTask(this, 1));
    }

    /**
     * Hardware level FULL (1) is always accepted and LEGACY (2) is always refused. Any other level
     * qualifies only when the lens reports a minimum focus distance above zero.
     */
    public final boolean isFocusDistanceSupported() {
        CameraCharacteristics characteristics = this.cameraCharacteristics;
        try {
            int supportSetting = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();
            if (supportSetting != 1) {
                if (supportSetting != 2) {
                    float minFocusDist = getMinFocusDistance(characteristics);
                    if (minFocusDist > 0.0f) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in isFocusDistanceSupported: "), "CDL.Camera2");
            return false;
        }
    }

    @Override
    public final void setZoom(int resolution) {
        CameraController settings = this.settings;
        if (settings.meteringMode != resolution) {
            this.previewSize = null;
        }
        settings.meteringMode = resolution;
    }

    @Override
    public final void cancelAutoFocus() {
        try {
            if (!(getFpsRanges() != null && getFpsRanges().length == 2)) {
                return;
            }
            this.captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, 0);
            this.captureRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, this.settings.exposureTime);
            this.captureSession.setRepeatingRequest(this.captureRequestBuilder.build(), null, BarcodeDecoder.cachedInstance.cameraHandler);
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in setFixedExposureTime(): "), "CDL.Camera2");
        }
    }

    @Override
    public final synchronized void closeCamera() {
        this.previewRequested = false;
        if (!this.previewStarted) {
            return;
        }
        this.previewStarted = false;
        BarcodeDecoder.cachedInstance.postToBackground(new CameraActionTask(this, 3));
        String model = Build.MODEL;
        if (model.equals("Nexus 7")) {
            startPreview2();
        } else {
            model.equals("Nexus 5");
        }
    }

    @Override
    public final RelativeLayout getOverlayLayout() {
        if (this.previewLayout == null) {
            this.previewLayout = getPreviewLayout();
        }
        return this.previewLayout;
    }

    @Override
    public final synchronized RelativeLayout getPreviewLayout() {
        this.previewRequested = true;
        if (this.cameraPreview == null) {
            Log.e("CDL.Camera2", "startPreview(): mCameraPreview is null!");
            this.cameraPreview = new AutoFitTextureView(this, AppContext.getApplicationContext());
        }
        if (this.previewSize == null) {
            tryConfigPreviewSize();
            return this.previewLayout;
        }
        if (this.cameraPreview.getSurfaceTexture() == null) {
            return this.previewLayout;
        }
        if (this.previewStarted) {
            return this.previewLayout;
        }
        // The flag is set before the asynchronous session creation, so repeated calls during setup
        // do not create a second session.
        this.previewStarted = true;
        try {
            this.captureRequestBuilder = this.cameraDevice.createCaptureRequest(1);
            SurfaceTexture surfaceTexture = this.cameraPreview.getSurfaceTexture();
            this.previewSize.getWidth();
            this.previewSize.getHeight();
            // The texture buffer is given the chosen stream size, so the camera writes frames at
            // that size whatever the view's layout size is.
            surfaceTexture.setDefaultBufferSize(this.previewSize.getWidth(), this.previewSize.getHeight());
            Surface surface = new Surface(surfaceTexture);
            this.captureRequestBuilder.addTarget(surface);
            Size chosenSize = this.previewSize;
            double aspect = (chosenSize.getHeight() * 1.0d) / chosenSize.getWidth();
            // The reader size is chosen among YUV_420_888 (35) outputs using previewSize as the
            // target, so decoded frames match the preview's area and shape as closely as possible.
            Size chosenCameraConfig = chooseOptimalSize(this.streamConfigs.getOutputSizes(35), this.previewSize, aspect);
            if (chosenCameraConfig == null) {
                return this.previewLayout;
            }
            this.settings.previewSize = chosenCameraConfig;
            // maxImages is 1, so each image must be closed before the next can be acquired;
            // processImage closes it after packing.
            ImageReader newInstance = ImageReader.newInstance(chosenCameraConfig.getWidth(), chosenCameraConfig.getHeight(), 35, 1);
            this.imageReader = newInstance;
            PreviewFrameListener previewFrameListener = this.imageListener;
            newInstance.setOnImageAvailableListener(previewFrameListener, BarcodeDecoder.cachedInstance.cameraHandler);
            this.captureRequestBuilder.addTarget(this.imageReader.getSurface());
            this.previewSize.getWidth();
            this.previewSize.getHeight();
            chosenCameraConfig.getWidth();
            chosenCameraConfig.getHeight();
            this.cameraDevice.createCaptureSession(Arrays.asList(surface, this.imageReader.getSurface()), new MsiPlesseyBridge(3, this), BarcodeDecoder.cachedInstance.cameraHandler);
        } catch (Exception e) {
            Log.e("CDL.Camera2", "Error in startCameraPreview: " + e.getMessage());
            this.previewStarted = false;
        }
        return this.previewLayout;
    }

    @Override
    public final String getCameraId() {
        try {
            return String.valueOf((Object) this.captureRequestBuilder.get(CaptureRequest.SENSOR_SENSITIVITY));
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in getSensitivityBoostValue(): "), "CDL.Camera2");
            return "";
        }
    }

    @Override
    public final int getDisplayOrientation() {
        WindowManager windowManager = (WindowManager) AppContext.getApplicationContext().getSystemService("window");
        if (windowManager == null) {
            return 0;
        }
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
        }
        int sensorOrientation = this.cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();
        if (this.cameraCharacteristics.get(CameraCharacteristics.LENS_FACING).intValue() == 0) {
            return (360 - ((sensorOrientation + degrees) % 360)) % 360;
        }
        return ((sensorOrientation - degrees) + 360) % 360;
    }

    /**
     * Returns [lower, upper] exposure compensation steps, or null when the device reports none or
     * the read fails.
     */
    public final int[] getExposureCompensationRange() {
        try {
            Range<Integer> range = this.cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            if (range == null) {
                return null;
            }
            return new int[]{range.getLower(), range.getUpper()};
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in getExposureCompensationRange(): "), "CDL.Camera2");
            return null;
        }
    }

    @Override
    public final long[] getFpsRanges() {
        try {
            Range<Long> range = this.cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            if (range == null) {
                return null;
            }
            return new long[]{range.getLower(), range.getUpper()};
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in getFixedExposureTimeRange(): "), "CDL.Camera2");
            return null;
        }
    }

    @Override
    public final int getFacing() {
        return this.settings.meteringMode;
    }

    @Override
    public final int getMaxZoom() {
        return this.settings.cameraPosition;
    }

    @Override
    public final Size getPreviewSize2() {
        return this.previewSize;
    }

    @Override
    public final long getTimestamp() {
        try {
            if (!(getFpsRanges() != null && getFpsRanges().length == 2)) {
                return 0L;
            }
            return this.captureRequestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME).longValue();
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in getFixedExposureTime(): "), "CDL.Camera2");
            return 0L;
        }
    }

    @Override
    public final ArrayList getSupportedSizes() {
        try {
            Range<Integer> range = this.cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            if (range == null) {
                return null;
            }
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(range.getLower().toString());
            arrayList.add(range.getUpper().toString());
            return arrayList;
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in retrieving ISO values: "), "CDL.Camera2");
            return null;
        }
    }

    @Override
    public final boolean isFocusing() {
        CameraController settings = this.settings;
        if (!settings.cameraLock.block(5000L)) {
            Log.e("CDL.Camera2", "openCamera(): Timeout waiting for camera to close!");
        }
        if (this.cameraDevice != null) {
            return true;
        }
        // The method blocks on openLatch, so it refuses to run on the decoder's camera thread.
        if (Thread.currentThread() == BarcodeDecoder.cachedInstance.cameraThread) {
            throw new RuntimeException("openCamera() called on background thread!");
        }
        CameraManager cameraManager = (CameraManager) AppContext.getApplicationContext().getSystemService("camera");
        this.cameraManager = cameraManager;
        if (cameraManager == null) {
            return false;
        }
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String id : cameraIdList) {
                this.cameraCharacteristics = this.cameraManager.getCameraCharacteristics(id);
                Integer facing = this.cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                // cameraPosition 2 accepts only front lenses (0) and 1 accepts only back lenses
                // (1); any other value accepts the first camera that reports a facing. No match
                // falls through to false.
                if (facing == null || settings.cameraPosition == 2 && facing.intValue() != 0 || settings.cameraPosition == 1 && facing.intValue() != 1) {
                    continue;
                }
                this.cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).getClass();
                this.openLatch = new CountDownLatch(1);
                // A missing CAMERA permission throws SecurityException, which the surrounding
                // catch logs before returning false.
                if (PermissionHelper.checkSelfPermission(AppContext.getApplicationContext(), "android.permission.CAMERA") != 0) {
                    throw new SecurityException("Requires camera permission to be granted.");
                }
                this.cameraManager.openCamera(id, this.deviceStateCallback, BarcodeDecoder.cachedInstance.cameraHandler);
                // streamConfigs is read before the wait so that tryConfigPreviewSize can pick
                // previewSize while the device opens asynchronously.
                this.streamConfigs = this.cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                tryConfigPreviewSize();
                this.openLatch.await(5000L, TimeUnit.MILLISECONDS);
                return this.cameraDevice != null;
            }
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in openCamera: "), "CDL.Camera2");
        }
        return false;
    }

    @Override
    public final boolean isModeSupported(int action) {
        if (action == 2 ? isFocusDistanceSupported() : action == 1 && (isAfModeSupported(4) || isAfModeSupported(3) || isAfModeSupported(1))) {
            CameraController settings = this.settings;
            settings.focusMode = action;
            try {
                if (action == 2) {
                    if (isFocusDistanceSupported()) {
                        float minFocusDistance = getMinFocusDistance(this.cameraCharacteristics);
                        this.captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 0);
                        // The configured distance is in inches; the lens takes diopters
                        float focusDistance = Math.min((float) (1.0d / (settings.fixedFocusDistance * 0.0254d)), minFocusDistance);
                        this.captureRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);
                    } else {
                        action = 1;
                    }
                }
                if (action == 1) {
                    // Continuous picture is preferred over continuous video. When only AUTO is
                    // supported, the AF mode already in the request stays unchanged.
                    if (isAfModeSupported(4)) {
                        this.captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 4);
                    } else if (isAfModeSupported(3)) {
                        this.captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 3);
                    }
                }
                this.captureSession.setRepeatingRequest(this.captureRequestBuilder.build(), null, BarcodeDecoder.cachedInstance.cameraHandler);
            } catch (Exception e) {
                G2_2.j(e, new StringBuilder("Error in update Camera focus: "), "CDL.Camera2");
            }
            return true;
        }
        return false;
    }

    @Override
    public final void openCamera2() {
        isFocusing();
        if (!isFocusing()) {
            Log.e("CDL.Camera2", "startCamera(): could not start camera!");
            return;
        }
        try {
            if (this.captureRequestBuilder == null) {
                this.captureRequestBuilder = this.cameraDevice.createCaptureRequest(2);
            }
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in startCameraPreview: "), "CDL.Camera2");
            this.previewStarted = false;
        }
    }

    @Override
    public final synchronized void startPreview2() {
        CameraController settings = this.settings;
        closeCamera();
        if (!settings.cameraLock.block(1L)) {
            Log.i("CDL.Camera2", "releaseCamera(): releaseCamera() already pending");
            return;
        }
        settings.cameraLock.close();
        BarcodeDecoder.cachedInstance.postToBackground(new CameraActionTask(this, 2));
    }

    /**
     * Disabling only clears settings.autoExposure; the request keeps whatever AWB mode it last
     * had. Enabling records the mode in settings and sends it to the camera.
     */
    public final void setWhiteBalance(String mode, boolean enabled) {
        CameraController settings = this.settings;
        try {
            if (!enabled) {
                settings.autoExposure = false;
                return;
            }
            settings.autoExposure = true;
            settings.whiteBalance = mode;
            this.captureRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, getWhiteBalanceMode(mode));
            this.captureSession.setRepeatingRequest(this.captureRequestBuilder.build(), null, BarcodeDecoder.cachedInstance.cameraHandler);
        } catch (Exception e) {
            G2_2.j(e, new StringBuilder("Error in setting the White Balance: "), "CDL.Camera2");
        }
    }

    /**
     * Zooms by cropping the active array around its center, using right and bottom as the array's
     * width and height. For example, 4000x3000 at factor 2 gives a 2000x1500 crop at (1000, 750),
     * so the region is Rect(1000, 750, 3000, 2250). settings.zoomLevel is stored even if the
     * camera update fails.
     */
    public final void setZoom(float zoomFactor) {
        try {
            this.settings.zoomLevel = zoomFactor;
            Rect r = this.cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (r == null) {
                return;
            }
            int right = r.right;
            int cropWidth = (int) (right / zoomFactor);
            int bottom = r.bottom;
            int cropHeight = (int) (bottom / zoomFactor);
            int offx = (right - cropWidth) / 2;
            int offy = (bottom - cropHeight) / 2;
            Rect zoom = new Rect(offx, offy, cropWidth + offx, cropHeight + offy);
            this.captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoom);
            this.captureSession.setRepeatingRequest(this.captureRequestBuilder.build(), null, BarcodeDecoder.cachedInstance.cameraHandler);
        } catch (Exception e) {
            if (this.captureRequestBuilder == null) {
                Log.e("CDL.Camera2", "Preview not ready to zoom");
            } else {
                G2_2.j(e, new StringBuilder("Error in setting Camera Zoom: "), "CDL.Camera2");
            }
        }
    }

    @Override
    public final void switchCamera() {
        try {
            CameraCharacteristics characteristics = this.cameraCharacteristics;
            CameraCharacteristics.Key<Range<Integer>> key = CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE;
            int minComp = characteristics.get(key).getLower();
            int maxComp = this.cameraCharacteristics.get(key).getUpper();
            float compStep;
            try {
                compStep = this.cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();
            } catch (Exception e) {
                Log.e("CDL.Camera2", "Error in getExposureStep(): " + e.getMessage());
                compStep = 0.0f;
            }
            if (maxComp == 0 && minComp == 0 || compStep <= 0.0f) {
                return;
            }
            this.captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, 1);
            this.captureRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, this.settings.frameCount);
            this.captureSession.setRepeatingRequest(this.captureRequestBuilder.build(), null, BarcodeDecoder.cachedInstance.cameraHandler);
        } catch (Exception e2) {
            G2_2.j(e2, new StringBuilder("Error in setExposureCompensation(): "), "CDL.Camera2");
        }
    }
}
