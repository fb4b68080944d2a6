/*
 * Runs camera frames through a native barcode library and turns its output into ScanResult objects
 * for the app. decodeFrame is the per-frame path. It may first re-meter exposure through
 * adjustExposure, then pushes the frame buffer, size, format, region of interest and limits into
 * native properties. It decodes while decodeLock is closed, then reads back each code's bytes,
 * corners and symbology flag. Corners are mapped into overlay coordinates and may be posted to the
 * main thread, results go to the controller's frameHandler, and an optional tone and vibration
 * play; error codes instead send a single status-tagged result through deliverResults.
 * setRegionOfInterest stores the ROI that later frames send, mapping it from view to frame
 * coordinates with mapRectToPreview or a camera matrix, and stopDecoding clears canDecode and
 * quits the decode thread.
 */
package com.quasavex;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ToneGenerator;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.barcode.BarcodeResultHandler;
import app.camera.scan.CodeConfig;
import app.camera.scan.FeedbackPlayer;
import app.camera.scan.ScanResult;
import app.camera.scan.Symbology;
import app.camera.scan.ThreadQuitTask;
import com.google.android.gms.internal.measurement.AppContext;
import com.google.android.gms.internal.measurement.G2_2;
import exposure.FrameCounter;
import util.DriverTypeMapper;
import frame.FrameProcessor;
import tasks.ResultDispatchTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Holds all decoder state between frames in one shared instance; the constructor starts a
 * background camera HandlerThread, while a separate decode HandlerThread is started only by
 * startDecodeThread.
 */
public final class BarcodeDecoder {

    /**
     * Shared instance, created by the static initializer; decodeFrame returns without doing any
     * work while this is null.
     */
    public static BarcodeDecoder instance;
    /**
     * Started by the constructor at priority 10 (Process.THREAD_PRIORITY_BACKGROUND);
     * postToBackground runs work on it through cameraHandler.
     */
    public HandlerThread cameraThread;
    /**
     * Bound to the main looper, so the ResultDispatchTask objects posted after a decode run on the
     * UI thread.
     */
    public final Handler mainHandler;

    static {
        BarcodeDecoder barcodeDecoder;
        synchronized (BarcodeDecoder.class) {
            if (instance == null) {
                instance = new BarcodeDecoder();
            }
            barcodeDecoder = instance;
        }
        // cachedInstance is final, so it keeps the instance made here even if the public instance
        // field is reassigned later.
        cachedInstance = barcodeDecoder;
        // Powers of two from 1 to 128, each step double the one before; adjustExposure relies on
        // this when it trades one step of exposure against a factor of two in ISO.
        zoomLevels = new double[]{1, 2, 4, 8, 16, 32, 64, 128};
    }
    /**
     * Number of codes the decoder looks for in one frame.
     */
    public int maxCodes;

    /**
     * Replaced at the start of every decodeFrame call and refilled for each code of that frame,
     * which is why each code is copied before it is stored.
     */
    public ScanResult currentResult;

    /**
     * Results gathered for one frame; set to null once they are handed to frameHandler, and
     * recreated on demand.
     */
    public ArrayList resultList;

    /**
     * Handler on cameraThread; it is left unset only when the constructor finds cameraThread
     * already present.
     */
    public Handler cameraHandler;

    /**
     * Picks the ISO formula in adjustExposure; the constructor fixes it at 3, so only the
     * level*level*iso/((level+100)*50) formula is used.
     */
    public final int gainMode;

    /**
     * Multiplied by 100 and sent as property 313 on every frame, so 10 gives 1000.
     */
    public final int timeoutScale;

    /**
     * Starts open; decodeFrame closes it only around the native decode, so a thread calling
     * block() on it waits until that decode ends.
     */
    public final ConditionVariable decodeLock;

    /**
     * When false, CRD_DecodeMulti is passed 0 as its count instead of maxCodes.
     */
    public boolean multiEnabled;

    /**
     * Cleared after every frame that yields codes; sized for 2000 entries up front.
     */
    public final HashSet decodedSet;

    /**
     * Corner lists of the codes found in the current frame, one list per code; each list is posted
     * to the overlay separately.
     */
    public final ArrayList pendingGroups;

    /**
     * Checked first in decodeFrame. It is cleared when a frame yields codes and by stopDecoding,
     * after which every call returns at once until it is set true again.
     */
    public boolean canDecode;

    /**
     * Width and height of the last frame seen; a change in either may re-create the native
     * verifier.
     */
    public int imageWidth;

    public int imageHeight;

    /**
     * Decoding state: 0 once decoding is stopped, 1 after a frame has been handled.
     */
    public int decoderState;

    /**
     * Counts frames that decoded at least one code; it is only logged.
     */
    public int executionCount;

    /**
     * Sent to the decoder as property 350 while an ROI is set.
     */
    public boolean invertEnabled;

    /**
     * Whether a non-empty ROI is set.
     */
    public boolean roiEnabled;

    /**
     * Set while the ROI still has to be mapped through the camera matrix.
     */
    public boolean roiFailed;

    /**
     * Copied from isRetry by setRegionOfInterest, and cleared there when the region is empty.
     */
    public boolean roiRetry;

    /**
     * Region actually sent as properties 306 to 309; it is in frame coordinates once mapping has
     * succeeded, otherwise the raw region.
     */
    public Rect roi;

    /**
     * The shared decoder instance.
     */
    public static final BarcodeDecoder cachedInstance;

    /**
     * Exposure times in milliseconds that the exposure control steps between.
     */
    public static final double[] zoomLevels;

    /**
     * The region exactly as last passed to setRegionOfInterest, before any mapping; decodeFrame
     * maps it again while roiFailed is set.
     */
    public Rect roiRect;

    /**
     * A Handler based on the decode thread.
     */
    public Handler decodeHandler;

    /**
     * The separate HandlerThread for decoding.
     */
    public HandlerThread decodeThread;

    /**
     * Sets defaults and makes sure the app's external files directory exists. It also starts the
     * camera background thread and keeps the feedback sound and vibrate flags unchanged across
     * FeedbackPlayer initialization.
     */
    public BarcodeDecoder() {
        maxCodes = 1;
        multiEnabled = true;
        executionCount = 0;
        canDecode = true;
        imageWidth = 0;
        imageHeight = 0;
        timeoutScale = 10;
        roiEnabled = false;
        decoderState = 1;
        invertEnabled = false;
        roiFailed = false;
        roiRetry = false;
        roi = new Rect();
        roiRect = new Rect();
        decodedSet = new HashSet<>(2000);
        pendingGroups = new ArrayList<>();
        decodeLock = new ConditionVariable(true);
        gainMode = 3;

        // getExternalFilesDir can return null when external storage is unavailable; any exception
        // here is caught, so construction carries on without the directory.
        try {
            File decoderDir =
                    AppContext.getApplicationContext().getExternalFilesDir(null);
            if (!decoderDir.exists()) {
                decoderDir.mkdirs();
            }
        } catch (final Exception e) {
            G2_2.j(e,
                    new StringBuilder("Failed to create Cortex Decoder dir at app sandbox- "),
                    "CDDecoder");
        }

        mainHandler = new Handler(Looper.getMainLooper());
        // If cameraThread is already set, only an error is logged and cameraHandler stays unset.
        synchronized (this) {
            if (cameraThread != null) {
                Log.e("CDDecoder", "Background thread already started!");
            } else {
                cameraThread = new HandlerThread("CameraBackground", 10);
                cameraThread.start();
                cameraHandler = new Handler(cameraThread.getLooper());
            }
        }
        pendingGroups.clear();
        // Each flag is read before FeedbackPlayer.ensureInitialized and written back after it, so
        // the flags keep their values whatever that call does to them.
        FeedbackPlayer feedback = FeedbackPlayer.current;
        boolean soundEnabled = feedback.soundEnabled;
        FeedbackPlayer.ensureInitialized();
        feedback.soundEnabled = soundEnabled;
        boolean vibrateEnabled = feedback.vibrateEnabled;
        FeedbackPlayer.ensureInitialized();
        feedback.vibrateEnabled = vibrateEnabled;
    }

    /**
     * Reads one native decoder property; every native call in this class passes 1 as its first
     * argument.
     */
    public static int getNativeParam(final int paramId) {
        return NativeLib.sharedInstance.CRD_Get(1, paramId, 0);
    }

    /**
     * Maps a rectangle from overlay view coordinates into camera-frame coordinates. It removes the
     * vertical crop offset, divides by the view-to-frame scale, and mirrors or swaps axes for the
     * display orientation. Example with a 1080x2160 preview view, a 2000-pixel overlay, preview
     * size height 1080, getMaxZoom 1 and orientation 0: scale is 1.0 and roiTop is 80, so
     * (100,200,300,400) becomes (100,280,300,480). The corner mapping in decodeFrame goes the
     * other way, multiplying by the same scale.
     */
    public static Rect mapRectToPreview(final Rect rect) {
        ViewGroup viewGroup = CameraController.instance.cameraDriver.getOverlayLayout();
        int previewWidth = viewGroup.getChildAt(0).getWidth();
        int previewHeight = viewGroup.getChildAt(0).getHeight();
        Display display =
                ((WindowManager) AppContext.getApplicationContext()
                        .getSystemService("window")).getDefaultDisplay();
        Point screenSize = new Point();
        // display.getSize is tried first; if it throws, the older getWidth and getHeight calls
        // supply the size.
        try {
            display.getSize(screenSize);
        } catch (final Exception e) {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }
        int screenHeight = screenSize.y;
        CameraController cameraController = CameraController.instance;
        int containerHeight =
                cameraController.cameraDriver.getOverlayLayout().getMeasuredHeight();
        // statusBarHeight is the screen height minus the overlay height, so NonViewScreenHeight
        // works out to the overlay's measured height: 2400 - (2400 - 2000) = 2000.
        int statusBarHeight = screenHeight - containerHeight;
        int NonViewScreenHeight = screenHeight - statusBarHeight;
        int roiTop;
        roiTop = 0;
        Size previewSize = cameraController.previewSize;
        // When the preview view is taller than the overlay, half of the overflow is taken as the
        // hidden top band roiTop; for example (2160 - 2000) * 0.5 = 80.
        if (previewHeight > NonViewScreenHeight) {
            roiTop = (int) ((previewHeight - NonViewScreenHeight) * 0.5);
        }
        float scaleFactor = 1.0F;
        // In both branches the view's shorter side is divided by the previewSize height; for
        // example 720 / 1080 gives about 0.667, so one view pixel spans 1.5 frame pixels.
        if (previewWidth <= previewHeight) {
            scaleFactor = (float) previewWidth /
                    previewSize.getHeight();
        } else {
            scaleFactor = (float) previewHeight /
                    previewSize.getHeight();
        }

        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        Rect boundingRect = new Rect();
        int orientation = cameraController.cameraDriver.getDisplayOrientation();
        // The value from getMaxZoom selects one of two mapping tables, for 2 or for 1. Any other
        // value, or an orientation other than 0, 90, 180 or 270, leaves boundingRect all zeros.
        int direction = cameraController.cameraDriver.getMaxZoom();
        // In this table, orientation 0 mirrors x against previewWidth, 180 mirrors y, and 90 and
        // 270 swap the axes. roiTop is added to the y values before scaling except for 270;
        // mirrored edges trade places so left stays at or below right.
        if (direction == 2) {
            if (orientation == 0) {
                boundingRect.left = (int) ((previewWidth - right) / scaleFactor);
                boundingRect.top = (int) ((top + roiTop) / scaleFactor);
                boundingRect.right = (int) ((previewWidth - left) / scaleFactor);
                boundingRect.bottom = (int) ((bottom + roiTop) / scaleFactor);
            } else if (orientation == 90) {
                boundingRect.left = (int) ((previewHeight - (bottom + roiTop)) / scaleFactor);
                boundingRect.top = (int) ((previewWidth - right) / scaleFactor);
                boundingRect.right = (int) ((previewHeight - (top + roiTop)) / scaleFactor);
                boundingRect.bottom = (int) ((previewWidth - left) / scaleFactor);
            } else if (orientation == 180) {
                boundingRect.left = (int) (left / scaleFactor);
                boundingRect.top = (int) ((previewHeight - (bottom + roiTop)) / scaleFactor);
                boundingRect.right = (int) (right / scaleFactor);
                boundingRect.bottom = (int) ((previewHeight - (top + roiTop)) / scaleFactor);
            } else if (orientation == 270) {
                boundingRect.left = (int) (top / scaleFactor);
                boundingRect.top = (int) (left / scaleFactor);
                boundingRect.right = (int) (bottom / scaleFactor);
                boundingRect.bottom = (int) (right / scaleFactor);
            }
        } else if (cameraController.cameraDriver.getMaxZoom() == 1) {
            if (orientation == 0) {
                boundingRect.left = (int) (left / scaleFactor);
                boundingRect.top = (int) ((top + roiTop) / scaleFactor);
                boundingRect.right = (int) (right / scaleFactor);
                boundingRect.bottom = (int) ((bottom + roiTop) / scaleFactor);
            } else if (orientation == 90) {
                boundingRect.left = (int) (top / scaleFactor);
                boundingRect.top = (int) ((previewWidth - right) / scaleFactor);
                boundingRect.right = (int) (bottom / scaleFactor);
                boundingRect.bottom = (int) ((previewWidth - left) / scaleFactor);
            } else if (orientation == 180) {
                boundingRect.left = (int) ((previewWidth - right) / scaleFactor);
                boundingRect.top = (int) ((previewHeight - (bottom + roiTop)) / scaleFactor);
                boundingRect.right = (int) ((previewWidth - left) / scaleFactor);
                boundingRect.bottom = (int) ((previewHeight - (top + roiTop)) / scaleFactor);
            } else if (orientation == 270) {
                boundingRect.left = (int) ((previewHeight - (bottom + roiTop)) / scaleFactor);
                boundingRect.top = (int) (left / scaleFactor);
                boundingRect.right = (int) ((previewHeight - (top + roiTop)) / scaleFactor);
                boundingRect.bottom = (int) (right / scaleFactor);
            }
        }

        return boundingRect;
    }

    /**
     * Updates decoder value.
     *
     * @param index the decoder value type
     * @param value the decoder value
     */
    public static void setNativeParam(final int index, final int value) {
        NativeLib.sharedInstance.CRD_Set(1, index, value);
    }

    /**
     * Decodes one frame buffer of the given size and format and reports the outcome. It does
     * nothing when data is null, no instance exists, or canDecode is false. Past that check, every
     * normal return leaves decoderState at 1.
     */
    public final void decodeFrame(final int inputWidth, final int inputHeight,
            final ByteBuffer data, final int imageFormat) {
        if (data == null || BarcodeDecoder.instance == null ||
                !canDecode) {
            return;
        }

        // The verifier is re-created only on a size change, and only when the verification type is
        // not 1 and the frame is at most 1920x1080; larger frames update the stored size but keep
        // the old verifier.
        if (imageHeight != inputHeight || imageWidth != inputWidth) {
            imageWidth = inputWidth;
            imageHeight = inputHeight;
            DataFormatter.instance.getClass();
            if (DataFormatter.getVerificationType() != 1 && imageWidth <= 1920 && imageHeight <= 1080) {
                NativeLib lib = NativeLib.sharedInstance;
                lib.CRD_FreeVerifier(1);
                lib.CRD_InitVerifier(1, imageWidth, imageHeight, 177, 177);
            }
        }
        // A fresh result and list for each frame; this frame's codes or its error status are built
        // into them.
        currentResult = new ScanResult();
        resultList = new ArrayList<>();
        DataCollector.instance.applyPolicy(0);
        // The buffer is rewound to position 0 before it is handed to the native side for metering
        // and decoding.
        data.rewind();
        FrameCounter frameCounter = FrameCounter.getInstance();
        CameraController controller = CameraController.instance;
        int agcMode = controller.minZoom;
        // The controller's minZoom acts as the exposure mode. Mode 2 meters once isoCount reaches
        // maxCount, mode 3 needs both isoCount and isoCheckCount to reach it, and 1 or any other
        // value skips metering. adjustExposure resets both counters, so the next metering waits
        // until they climb back to the threshold.
        if (agcMode != 1) {
            int exposureCount = controller.maxCount;
            if (agcMode == 2) {
                Log.e("CDDecoder", "agc decode iso count:" +
                        frameCounter.isoCount);
                Log.e("CDDecoder",
                        "agc decode iso count delay:" + exposureCount);
                if (frameCounter.isoCount >= exposureCount) {
                    adjustExposure(inputWidth, inputHeight, data, imageFormat);
                }
            } else if (agcMode == 3 &&
                    frameCounter.isoCount >= exposureCount
                    && frameCounter.isoCheckCount >=
                    exposureCount) {
                adjustExposure(inputWidth, inputHeight, data, imageFormat);
            }
        }
        // Frame buffer, width, height and format are sent as properties 0 to 3 on every call,
        // ahead of the decode.
        NativeLib.sharedInstance.CRD_Set(1, 0, data);
        setNativeParam(1, inputWidth);
        setNativeParam(2, inputHeight);
        setNativeParam(3, imageFormat);
        setNativeParam(311, 0);
        DataFormatter.instance.getClass();
        // Property 35 gets the driver setting that DriverTypeMapper derives from the current
        // verification type.
        setNativeParam(35, DriverTypeMapper.getDriverSetting(DataFormatter.getVerificationType()));
        if (roiEnabled) {
            // A mapping that could not be done when the ROI was set is retried on each frame
            // through the camera helper's matrix. Until it works, roi keeps whatever
            // setRegionOfInterest last stored and roiFailed stays true.
            if (roiFailed) {
                RectF rectRegion = new RectF(roiRect.left, roiRect.top,
                        roiRect.right, roiRect.bottom);
                try {
                    ((Matrix) controller.cameraHelper.matrix).mapRect(rectRegion);
                    roi = new Rect((int) rectRegion.left, (int) rectRegion.top,
                            (int) rectRegion.right, (int) rectRegion.bottom);
                    roiFailed = false;
                } catch (final Exception e) {
                    roiFailed = true;
                    Log.e("CDDecoder", "Failed to convert ROI");
                }
            }
            // The region is sent as left, top, width and height, plus the invert flag.
            setNativeParam(306, roi.left);
            setNativeParam(307, roi.top);
            setNativeParam(308, roi.width());
            setNativeParam(309, roi.height());
            setNativeParam(350, invertEnabled ? 1 : 0);
            // The ROI centre is packed with x in the upper 16 bits and y in the lower: a 200x100
            // region at (100,50) has centre (200,100), giving 200 << 16 | 100 = 13107300.
            setNativeParam(314,
                    roi.centerX() << 16 | roi.centerY());
        } else {
            // Without an ROI the frame centre is packed the same way; 640x480 gives 320 << 16 |
            // 240 = 20971760.
            setNativeParam(314,
                    (inputWidth / 2) << 16 | (inputHeight / 2));
        }

        setNativeParam(268, 0);
        setNativeParam(313, timeoutScale * 100);
        final ConditionVariable lock = decodeLock;
        int pipelineMode = CameraController.instance.meteringMode;
        // meteringMode 1 or 2 sends maxCodes * 100 as property 310, and any other mode sends
        // maxCodes * 50; with one code that is 100 or 50.
        if (pipelineMode == 2 || pipelineMode == 1) {
            setNativeParam(310, maxCodes * 100);
        } else {
            setNativeParam(310, 50 * maxCodes);
        }

        // Closed only for the span of the native decode, so threads waiting on decodeLock are held
        // back for exactly that time.
        lock.close();
        int decodeResult;
        // Both branches size the multi-code store for maxCodes; they differ only in the count
        // passed to CRD_DecodeMulti.
        if (!multiEnabled) {
            int count = maxCodes;
            NativeLib lib = NativeLib.sharedInstance;
            lib.CRD_InitMulti(1, count);
            decodeResult = lib.CRD_DecodeMulti(1, 0);
        } else {
            int count = maxCodes;
            NativeLib lib = NativeLib.sharedInstance;
            lib.CRD_InitMulti(1, count);
            decodeResult = lib.CRD_DecodeMulti(1, maxCodes);
        }

        lock.open();
        // A return value from 1 to 899 is used as the number of codes to read back; 0 and values
        // from 900 up are statuses handled further down.
        if (decodeResult > 0 && decodeResult < 900) {
            // Decoding is switched off after a frame with codes, so later frames are ignored until
            // canDecode is set true again.
            canDecode = false;
            // Status 1 tags a normal decode; the configuration-code branch below overwrites it
            // with 6 or 7.
            currentResult.bitCount = 1;
            ++executionCount;
            Log.e("ExecutionCount: ", "" + executionCount);
            if (pendingGroups.size() > 0) {
                pendingGroups.clear();
            }
            // Once set, the extended symbology table (property 412) is used for the following codes too
            int socketCount = 0;
            // Each code's data, corners and symbology are read by index; currentResult is refilled
            // for each code and copied at the end of the iteration.
            for (int idx = 0; idx < decodeResult; idx++) {
                // New corner lists are needed each time, because the previous code's lists are
                // still referenced by its stored copy and by pendingGroups.
                currentResult.points = new ArrayList<>(4);
                currentResult.segments = new ArrayList<>(4);
                NativeLib lib = NativeLib.sharedInstance;
                // Property 403 gives the length of this code's data, which is then read as that
                // many bytes from property 404.
                int indexCodeCount = lib.CRD_GetMulti(403, idx);
                currentResult.rawBytes = lib.CRD_GetMulti2(404, indexCodeCount, idx);
                // The text is decoded as UTF-8; the fallback uses the platform's default charset.
                try {
                    currentResult.text =
                            new String(currentResult.rawBytes, "UTF-8");
                } catch (final UnsupportedEncodingException e) {
                    currentResult.text = new String(currentResult.rawBytes);
                }
                lib.CRD_GetMulti(411, idx);
                lib.CRD_GetMulti(411, maxCodes - 1);
                // The 32 bytes hold the four corners, 8 per corner: x in the first four bytes and
                // y in the next four. Each group of four is passed to bytesToInt highest offset
                // first.
                byte[] rawBuffer = lib.CRD_GetMulti2(400, 32, idx);
                int offset = 0;
                int coordIdx = 0;
                // The loop runs exactly four times, with offset going 0, 8, 16 and 24.
                while (coordIdx < 4) {
                    int pointX =
                            BarcodeConfig.bytesToInt(rawBuffer[offset + 3], rawBuffer[offset + 2],
                                    rawBuffer[offset + 1], rawBuffer[offset]);
                    int pointY = BarcodeConfig
                            .bytesToInt(rawBuffer[offset + 7], rawBuffer[offset + 6], rawBuffer[offset + 5],
                                    rawBuffer[offset + 4]);
                    float[] mappedCoords =
                            new float[]{pointX, pointY};
                    // points keeps the raw frame coordinates; segments receives the same corner
                    // mapped into view coordinates.
                    currentResult.points.add(coordIdx, new PointF(mappedCoords[0], mappedCoords[1]));
                    CameraController mapController = CameraController.instance;
                    int driverType = mapController.driverType;
                    // Driver types other than 3 and 4 map the corner by hand from the view and
                    // preview sizes; types 3 and 4 use the preview helper's matrix instead.
                    if (driverType != 3 && driverType != 4) {
                        PointF corner = new PointF(mappedCoords[0], mappedCoords[1]);
                        ViewGroup viewGroup = mapController.cameraDriver.getOverlayLayout();
                        int previewWidth = viewGroup.getChildAt(0).getWidth();
                        int previewHeight = viewGroup.getChildAt(0).getHeight();
                        Display display = ((WindowManager) AppContext.getApplicationContext()
                                .getSystemService("window")).getDefaultDisplay();
                        Point screenSize = new Point();
                        try {
                            display.getSize(screenSize);
                        } catch (final Exception e) {
                            screenSize.x = display.getWidth();
                            screenSize.y = display.getHeight();
                        }
                        int screenHeight = screenSize.y;
                        CameraController previewController = CameraController.instance;
                        // This reduces to the overlay's measured height, as in mapRectToPreview.
                        int visibleHeight = screenHeight - (screenHeight
                                - previewController.cameraDriver.getOverlayLayout().getMeasuredHeight());
                        Size previewSize = previewController.previewSize;
                        int roiTop;
                        if (previewHeight > visibleHeight) {
                            roiTop = (int) ((previewHeight - visibleHeight) * 0.5);
                        } else {
                            roiTop = 0;
                        }
                        // roiTop and the scale are found exactly as in mapRectToPreview, but here
                        // the corner is multiplied by the scale, taking frame coordinates into
                        // view coordinates.
                        float scaleFactor;
                        if (previewWidth <= previewHeight) {
                            scaleFactor = (float) previewWidth / previewSize.getHeight();
                        } else {
                            scaleFactor = (float) previewHeight / previewSize.getHeight();
                        }
                        float scaledX = corner.x * scaleFactor;
                        float scaledY = corner.y * scaleFactor;
                        int orientation = previewController.cameraDriver.getDisplayOrientation();
                        int direction = previewController.cameraDriver.getMaxZoom();
                        PointF mappedPoint;
                        // Table for getMaxZoom 2. For orientation 0, x is mirrored to previewWidth
                        // - scaledX and y simplifies to scaledY - roiTop. With previewHeight 2160,
                        // roiTop 80 and scaledY 600: -(2160 - 600) - (-2160 + 80) = -1560 + 2080 =
                        // 520.
                        if (direction == 2) {
                            if (orientation == 0) {
                                mappedPoint = new PointF(scaledX * -1.0F + previewWidth,
                                        (scaledY * -1.0F + previewHeight) * -1.0F - (previewHeight * -1 + roiTop));
                            } else if (orientation == 90) {
                                mappedPoint = new PointF(scaledY * -1.0F + previewWidth,
                                        scaledX * -1.0F + previewHeight - roiTop);
                            } else if (orientation == 180) {
                                mappedPoint = new PointF(scaledX * 1.0F + 0.0F,
                                        (scaledY * -1.0F + previewHeight) * 1.0F - roiTop);
                            } else if (orientation == 270) {
                                mappedPoint = new PointF(scaledY * -1.0F + previewWidth, scaledX - roiTop);
                            } else {
                                // An orientation outside 0, 90, 180 and 270, or a getMaxZoom value
                                // other than 1 or 2, stores null as this corner.
                                mappedPoint = null;
                            }
                        } else if (previewController.cameraDriver.getMaxZoom() == 1) {
                            // Table for getMaxZoom 1. Orientation 0 only shifts the corner up by
                            // roiTop, so corner (500,600) at scale 1.0 with roiTop 80 lands at
                            // (500,520).
                            if (orientation == 0) {
                                mappedPoint = new PointF(scaledX * 1.0F + 0.0F, scaledY * 1.0F - roiTop);
                            } else if (orientation == 90) {
                                mappedPoint = new PointF(scaledY * -1.0F + previewWidth, scaledX - roiTop);
                            } else if (orientation == 180) {
                                mappedPoint = new PointF(scaledX * -1.0F + previewWidth,
                                        scaledY * -1.0F - (previewHeight * -1 + roiTop));
                            } else if (orientation == 270) {
                                mappedPoint = new PointF(scaledY * -1.0F + previewWidth,
                                        scaledX * -1.0F + previewHeight - roiTop);
                            } else {
                                mappedPoint = null;
                            }
                        } else {
                            mappedPoint = null;
                        }
                        currentResult.segments.add(coordIdx, mappedPoint);
                    } else {
                        // With a preview helper, the corner is mapped in place by its matrix and
                        // truncated to whole pixels; without one, the raw frame coordinates are
                        // stored.
                        FrameProcessor previewHelper = mapController.previewHelper;
                        if (previewHelper != null) {
                            ((Matrix) previewHelper.matrix)
                                    .mapPoints(mappedCoords);
                        }

                        int mappedX = (int) mappedCoords[0];
                        int mappedY = (int) mappedCoords[1];
                        currentResult.segments.add(coordIdx,
                                new PointF(mappedX, mappedY));
                    }
                    ++coordIdx;
                    offset += 8;
                }

                // Property 402 holds the flag for the first symbology table; 0 there sends the
                // code to the second table, whose flag is read from property 412.
                int codeCount = lib.CRD_GetMulti(402, idx);
                if (codeCount == 0) {
                    codeCount = lib.CRD_GetMulti(412, idx);
                    socketCount = 1;
                }

                // Each symbology is a single bit, and composite variants add 128, 256 or 512 to
                // their base. For example, code128 is 8192, so 8192 + 128 = 8320 is code128_CCA,
                // and upca + 256 = 33024 is upca_CCB. Any value not listed maps to
                // Symbology.undefined.
                if (socketCount == 0) {
                    currentResult.symbology = codeCount == 1 ? Symbology.goCode : (
                            codeCount == 2 ? Symbology.dataMatrix : (
                            codeCount == 4 ? Symbology.qrCode : (
                            codeCount == 8 ? Symbology.aztecCode : (
                            codeCount == 16 ? Symbology.maxiCode : (
                            codeCount == 32 ? Symbology.pdf417 : (
                            codeCount == 64 ? Symbology.microPDF417 : (
                            codeCount == 128 ? Symbology.databarOmniTruncatedCCA : (
                            codeCount == 256 ? Symbology.databarOmniTruncatedCCB : (
                            codeCount == 512 ? Symbology.databarOmniTruncatedCCC : (
                            codeCount == 1024 ? Symbology.code39 : (
                            codeCount == 2048 ? Symbology.interleaved2of5 : (
                            codeCount == 4096 ? Symbology.codabar : (
                            codeCount == 8192 ? Symbology.code128 : (
                            codeCount == 8320 ? Symbology.code128_CCA : (
                            codeCount == 8448 ? Symbology.code128_CCB : (
                            codeCount == 8704 ? Symbology.code128_CCC : (
                            codeCount == 16384 ? Symbology.code93 : (
                            codeCount == 32768 ? Symbology.upca : (
                            codeCount == 32896 ? Symbology.upca_CCA : (
                            codeCount == 33024 ? Symbology.upca_CCB : (
                            codeCount == 33280 ? Symbology.upca_CCC : (
                            codeCount == 65536 ? Symbology.upce : (
                            codeCount == 65664 ? Symbology.upce_CCA : (
                            codeCount == 65792 ? Symbology.upce_CCB : (
                            codeCount == 66048 ? Symbology.upce_CCC : (
                            codeCount == 131072 ? Symbology.ean13 : (
                            codeCount == 131200 ? Symbology.ean13_CCA : (
                            codeCount == 131328 ? Symbology.ean13_CCB : (
                            codeCount == 131584 ? Symbology.ean13_CCC : (
                            codeCount == 262144 ? Symbology.ean8 : (
                            codeCount == 262272 ? Symbology.ean8_CCA : (
                            codeCount == 262400 ? Symbology.ean8_CCB : (
                            codeCount == 262656 ? Symbology.ean8_CCC : (
                            codeCount == 524288 ? Symbology.gs1DatabarOmniTruncated : (
                            codeCount == 524416 ? Symbology.db14_CCA : (
                            codeCount == 524544 ? Symbology.db14_CCB : (
                            codeCount == 524800 ? Symbology.db14_CCC : (
                            codeCount == 1048576 ? Symbology.gs1DatabarStacked : (
                            codeCount == 1048704 ? Symbology.databarStackedCCA : (
                            codeCount == 1048832 ? Symbology.databarStackedCCB : (
                            codeCount == 1049088 ? Symbology.databarStackedCCC : (
                            codeCount == 2097152 ? Symbology.gs1DatabarLimited : (
                            codeCount == 2097280 ? Symbology.databarLimitedCCA : (
                            codeCount == 2097408 ? Symbology.databarLimitedCCB : (
                            codeCount == 2097664 ? Symbology.databarLimitedCCC : (
                            codeCount == 4194304 ? Symbology.gs1DatabarExpanded : (
                            codeCount == 4194432 ? Symbology.databarExpandedCCA : (
                            codeCount == 4194560 ? Symbology.databarExpandedCCB : (
                            codeCount == 4194816 ? Symbology.databarExpandedCCC : (
                            codeCount == 8388608 ? Symbology.gs1DatabarExpandedStacked : (
                            codeCount == 8388736 ? Symbology.databarExpandedStackedCCA : (
                            codeCount == 8388864 ? Symbology.databarExpandedStackedCCB : (
                            codeCount == 8389120 ? Symbology.databarExpandedStackedCCC : (
                            codeCount == 16777216 ? Symbology.hanxin : (
                            codeCount == 33554432 ? Symbology.qrCodeMicro : (
                            codeCount == 67108864 ? Symbology.qrCodeModel1 : (
                            codeCount == 134217728 ? Symbology.gridMatrix : (
                            codeCount == 268435456 ? Symbology.dotcode : (
                            codeCount == 1073741824 ? Symbology.qrConfigurationCode :
                            Symbology.undefined)))))))))))))))))))))))))))))))))))))))))))))))))))))))))));
                } else {
                    // Second table: single-bit values from 1 to 33554432, with 1024 absent, so
                    // 1024 and any other unlisted value give undefined.
                    currentResult.symbology = codeCount == 1 ? Symbology.code11 : (
                            codeCount == 2 ? Symbology.code32 : (
                            codeCount == 4 ? Symbology.plessey : (
                            codeCount == 8 ? Symbology.msiPlessey : (
                            codeCount == 16 ? Symbology.telepen : (
                            codeCount == 32 ? Symbology.trioptic : (
                            codeCount == 64 ? Symbology.pharmacode : (
                            codeCount == 128 ? Symbology.matrix2of5 : (
                            codeCount == 256 ? Symbology.straight2of5 : (
                            codeCount == 512 ? Symbology.code49 : (
                            codeCount == 2048 ? Symbology.codablockF : (
                            codeCount == 4096 ? Symbology.uspsPostnet : (
                            codeCount == 8192 ? Symbology.uspsPlanet : (
                            codeCount == 16384 ? Symbology.uspsIntelligentMail : (
                            codeCount == 32768 ? Symbology.australiaPost : (
                            codeCount == 65536 ? Symbology.dutchPost : (
                            codeCount == 131072 ? Symbology.japanPost : (
                            codeCount == 262144 ? Symbology.royalMail : (
                            codeCount == 524288 ? Symbology.upuTag : (
                            codeCount == 1048576 ? Symbology.koreaPost : (
                            codeCount == 2097152 ? Symbology.hongkong2of5 : (
                            codeCount == 4194304 ? Symbology.nec2of5 : (
                            codeCount == 8388608 ? Symbology.iata2of5 : (
                            codeCount == 16777216 ? Symbology.canadaPost : (
                            codeCount == 33554432 ? Symbology.bc412 : Symbology.undefined))))))))))))))))))))))));
                }

                // The label is the enum constant's name, for example qrCode.
                currentResult.label = currentResult.symbology.name();
                DataFormatter.instance.getClass();
                DataFormatter.getVerificationType();
                // Properties 470 to 483 are read into a new CodeConfig only when the verification
                // type is not 1; otherwise no config is created here. The -1 and 80 defaults are
                // overwritten straight away by the native reads.
                if (DataFormatter.getVerificationType() != 1) {
                    currentResult.config = new CodeConfig();
                    currentResult.config.param470 = -1;
                    currentResult.config.param471 = -1;
                    currentResult.config.param472 = -1;
                    currentResult.config.param473 = -1;
                    currentResult.config.param474 = -1;
                    currentResult.config.param475 = -1;
                    currentResult.config.param476 = -1;
                    currentResult.config.param477 = -1;
                    currentResult.config.param478 = -1;
                    currentResult.config.param479 = -1;
                    currentResult.config.param480 = -1;
                    currentResult.config.param481 = -1;
                    currentResult.config.param482 = -1;
                    currentResult.config.param483 = 80;
                    currentResult.config.param470 = getNativeParam(470);
                    currentResult.config.param471 = getNativeParam(471);
                    currentResult.config.param472 = getNativeParam(472);
                    currentResult.config.param473 = getNativeParam(473);
                    currentResult.config.param474 = getNativeParam(474);
                    currentResult.config.param475 = getNativeParam(475);
                    currentResult.config.param476 = getNativeParam(476);
                    currentResult.config.param477 = getNativeParam(477);
                    currentResult.config.param478 = getNativeParam(478);
                    currentResult.config.param479 = getNativeParam(479);
                    currentResult.config.param480 = getNativeParam(480);
                    currentResult.config.param481 = getNativeParam(481);
                    currentResult.config.param482 = getNativeParam(482);
                    currentResult.config.param483
                            = getNativeParam(483);
                }

                CameraController.instance.getClass();
                if (resultList == null) {
                    resultList = new ArrayList<>();
                }

                // A code whose property 420 reads 101 is reported as a configuration code, and its
                // text decides the action. Text with a space carries settings, text with the
                // license marker starts activation, and anything else only gets status 7.
                if (lib.CRD_GetMulti(420, idx) == 101) {
                    if (currentResult.text.contains(" ")) {
                        String text = currentResult.text;
                        // Blank text or text shorter than 6 characters is skipped. Otherwise the
                        // first 4 and last 2 characters are dropped, so a 10-character text keeps
                        // characters 4 to 7.
                        if (!text.trim().equals("") && text.length() >= 6) {
                            text = text.substring(4, text.length() - 2);
                            // Settings sit between the '#' positions found by indexOfUnquoted: n
                            // positions yield n-1 fields. Anything before the first or after the
                            // last position is dropped, and fewer than two positions give no
                            // fields.
                            ArrayList hashIndexes = BarcodeConfig
                                    .indexOfUnquoted(text, '#');
                            ArrayList fields = new ArrayList();
                            int i = 0;
                            while (i < hashIndexes.size() - 1) {
                                fields.add(text.substring(
                                        (Integer) hashIndexes.get(i) + 1,
                                        (Integer) hashIndexes.get(i + 1)));
                                ++i;
                            }

                            String[] parts = (String[]) fields.toArray(new String[0]);
                            int partIdx = 0;
                            int partCount = parts.length;
                            while (partIdx < partCount) {
                                String str = parts[partIdx];
                                String[] tokens;
                                // Each field must split into exactly three tokens: property id,
                                // value and enable flag. A field with a quote is cut at the spaces
                                // indexOfUnquoted reports, and yields tokens only when exactly two
                                // such spaces are found. Other fields use a plain split on spaces.
                                // Fields with any other token count are ignored.
                                if (!str.trim().equals("") && str.length() != 0) {
                                    if (str.contains("\"")) {
                                        ArrayList spaceIndexes = BarcodeConfig
                                                .indexOfUnquoted(str, ' ');
                                        ArrayList tokenList = new ArrayList();
                                        if (spaceIndexes.size() == 2) {
                                            tokenList.add(str.substring(0,
                                                    (Integer) spaceIndexes.get(0)));
                                            tokenList.add(str.substring(
                                                    (Integer) spaceIndexes.get(0) + 1,
                                                    (Integer) spaceIndexes.get(1)));
                                            tokenList.add(str
                                                    .substring((Integer) spaceIndexes.get(1) + 1));
                                        }

                                        tokens = (String[]) tokenList.toArray(new String[0]);
                                    } else {
                                        tokens = str.split(" ");
                                    }

                                    if (tokens.length == 3) {
                                        // Integer.parseInt throws NumberFormatException for a
                                        // non-numeric flag, value or property id; nothing in this
                                        // method catches it, so the exception leaves decodeFrame.
                                        int enableFlag = Integer.parseInt(tokens[2]);
                                        // An unquoted numeric value goes to
                                        // BarcodeConfig.setBarcodeOption with the id and flag. A
                                        // quoted value has its quotes removed and is sent as a
                                        // direct buffer to the native property with that id.
                                        if (tokens[1].length() <= 1 || !tokens[1].contains("\"")) {
                                            int optionValue = Integer.parseInt(tokens[1]);
                                            BarcodeConfig.setBarcodeOption(optionValue, tokens[0], enableFlag);
                                        } else {
                                            String value = tokens[1].replaceAll("\"", "");
                                            String propertyId = tokens[0];
                                            Log.i("Config Barcode:", propertyId + " : " + value);
                                            NativeLib.sharedInstance.CRD_Set(1, Integer.parseInt(propertyId),
                                                    BarcodeConfig.toDirectBuffer(value.toCharArray()));
                                            // For ids 803 to 809 the string is also saved to
                                            // preferences, but only when the enable flag is 1;
                                            // other ids are only sent to the native decoder.
                                            switch (propertyId) {
                                                case "803":
                                                    if (enableFlag == 1) {
                                                        AppContext.saveStringSettingToPref("CDSDK_PERF_DataParsing_DLParsing_String",
                                                                value);
                                                    }
                                                    break;
                                                case "804":
                                                    if (enableFlag == 1) {
                                                        AppContext.saveStringSettingToPref("CDSDK_PERF_DataFormatting_String", value);
                                                    }
                                                    break;
                                                case "805":
                                                    if (enableFlag == 1) {
                                                        AppContext.saveStringSettingToPref("CDSDK_PERF_StrMatchReplace_String", value);
                                                    }
                                                    break;
                                                case "806":
                                                    if (enableFlag == 1) {
                                                        AppContext.saveStringSettingToPref("CDSDK_PERF_GS1Parsing_String", value);
                                                    }
                                                    break;
                                                case "807":
                                                    if (enableFlag == 1) {
                                                        AppContext.saveStringSettingToPref("CDSDK_PERF_UDIParsing_String", value);
                                                    }
                                                    break;
                                                case "808":
                                                    if (enableFlag == 1) {
                                                        AppContext.saveStringSettingToPref("CDSDK_PERF_ISOParsing_String", value);
                                                    }
                                                    break;
                                                case "809":
                                                    if (enableFlag == 1) {
                                                        AppContext.saveStringSettingToPref("CDSDK_PERF_ISO1Parsing_String", value);
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }

                                ++partIdx;
                            }
                        }
                        currentResult.bitCount = 6;
                        currentResult.symbology =
                                Symbology.qrConfigurationCode;
                    } else if (currentResult.text.contains("CDSDKLIC\"")) {
                        // A license code stops decoding first, which also clears canDecode and
                        // posts a quit to the decode thread.
                        stopDecoding();
                        currentResult.bitCount = 6;
                        currentResult.symbology =
                                Symbology.qrConfigurationCode;
                        LicenseManager licenseManager = LicenseManager.sharedInstance;
                        licenseManager.alwaysRefresh = true;
                        String text = currentResult.text;
                        // Text shorter than 30 characters is replaced by the literal InvalidString
                        // before activation. Longer text loses its first 4 and last 2 characters,
                        // the marker word and all quotes.
                        if (!text.trim().equals("") && text.length() >= 30) {
                            text = text.substring(4, text.length() - 2).replace("CDSDKLIC", "")
                                    .replaceAll("\"", "");
                        } else {
                            text = "InvalidString";
                        }
                        licenseManager.activate(text, licenseManager.listener);
                    } else {
                        currentResult.bitCount = 7;
                        currentResult.symbology =
                                Symbology.qrConfigurationCode;
                    }

                    // Configuration codes and normal codes both queue their corner list for the
                    // overlay.
                    pendingGroups.add(currentResult.segments);
                } else {
                    pendingGroups.add(currentResult.segments);
                }

                // A field-by-field copy is stored because currentResult is reused for every code
                // of the frame; storing currentResult itself would make every entry show the last
                // code. The copy shares the points, segments and config objects.
                ScanResult source = currentResult;
                ScanResult result = new ScanResult();
                result.bitCount = source.bitCount;
                result.text = source.text;
                result.rawBytes = source.rawBytes;
                result.label = source.label;
                result.symbology = source.symbology;
                result.points = source.points;
                result.segments = source.segments;
                result.config = source.config;
                resultList.add(result);
            }

            CameraController cameraController = CameraController.instance;
            // Overlays are posted only when the controller is ready and its overlay layout exists.
            // Each corner list becomes one ResultDispatchTask with code 22 on the main thread; a
            // failure to post one is swallowed, so the remaining lists are still posted.
            if (cameraController.ready && pendingGroups.size() > 0) {
                RelativeLayout decodeLayout =
                        cameraController.cameraDriver.getOverlayLayout();
                if (decodeLayout != null) {
                    int groupIdx = 0;
                    while (true) {
                        if (groupIdx >= pendingGroups.size()) {
                            break;
                        }

                        try {
                            mainHandler.post(new ResultDispatchTask(22,
                                    (List) pendingGroups.get(groupIdx),
                                    decodeLayout));
                        } catch (final Exception e) {
                            e.getMessage();
                        }

                        ++groupIdx;
                    }
                }
            }

            decodedSet.clear();
            // Feedback and delivery happen only when results were collected; the tone and the
            // vibration each depend on their own flag.
            if (resultList != null && resultList.size() != 0) {
                FeedbackPlayer feedbackPlayer = FeedbackPlayer.current;
                if (feedbackPlayer.soundEnabled) {
                    FeedbackPlayer.ensureInitialized();

                    try {
                        // The ToneGenerator is built on first use with stream type 5
                        // (AudioManager.STREAM_NOTIFICATION) at volume 100, the top of its 0 to
                        // 100 range. It then plays tone 25 for 50 ms; any failure is caught so
                        // delivery still goes ahead.
                        if (feedbackPlayer.toneGenerator == null) {
                            feedbackPlayer.toneGenerator =
                                    new ToneGenerator(5, 100);
                        }

                        feedbackPlayer.toneGenerator.startTone(25, 50);
                    } catch (final Exception e) {
                        G2_2.j(e, new StringBuilder("ToneGenerator failed for the device: "),
                                "CDDevice");
                    }
                }

                feedbackPlayer = FeedbackPlayer.current;
                if (feedbackPlayer.vibrateEnabled) {
                    // Vibrates for 300 ms.
                    feedbackPlayer.vibrator.vibrate(300L);
                }

                cameraController = CameraController.instance;
                // All results of the frame go to frameHandler in one array; resultList is then set
                // to null so the next frame starts afresh.
                if (cameraController.frameHandler != null &&
                        resultList != null && resultList.size() != 0) {
                    cameraController.frameHandler.handleResults((ScanResult[]) resultList
                            .toArray(new ScanResult[0]));
                }

                resultList = null;
                if (decodeResult > 0) {
                    decoderState = 1;
                    return;
                }
            } else {
                decoderState = 1;
            }
        } else if (decodeResult == 999) {
            currentResult.bitCount = 2;
            deliverResults();
        } else if (decodeResult == 900) {
            Log.e("CDDecoder", "ERR_INVALID_HANDLE");
            currentResult.bitCount = 8;
            deliverResults();
        } else if (decodeResult == 901) {
            Log.e("CDDecoder", "ERR_INSUFFICIENT_MEMORY");
            currentResult.bitCount = 8;
            deliverResults();
        } else if (decodeResult == 902) {
            Log.e("CDDecoder", "ERR_INVALID_PROPERTY");
            currentResult.bitCount = 8;
            deliverResults();
        } else if (decodeResult == 903) {
            Log.e("CDDecoder", "ERR_INVALID_VALUE");
            currentResult.bitCount = 8;
            deliverResults();
        } else if (decodeResult == 904) {
            Log.e("CDDecoder", "ERR_RESERVED_1");
            currentResult.bitCount = 8;
            deliverResults();
        } else if (decodeResult == 905) {
            Log.e("CDDecoder", "ERR_NO_SYMBOLOGY_ENABLED");
            currentResult.bitCount = 9;
            deliverResults();
        } else if (decodeResult == 906) {
            Log.e("CDDecoder", "ERR_MULTICODE_UNSUPPORTED");
            currentResult.bitCount = 10;
            deliverResults();
        } else if (decodeResult == 908) {
            Log.e("CDDecoder", "ERR_RESERVED_3");
            currentResult.bitCount = 11;
            deliverResults();
        } else if (decodeResult == 909) {
            Log.e("CDDecoder", "ERR_UNLICENSED_PROPERTY");
            currentResult.bitCount = 12;
            deliverResults();
        } else if (decodeResult == 910) {
            Log.e("CDDecoder", "ERR_DEBUG_USB_KEY_NOT_FOUND");
            currentResult.bitCount = 13;
            deliverResults();
        } else if (decodeResult == 911) {
            Log.e("CDDecoder", "ERR_VERIFIER_UNSUPPORTED");
            currentResult.bitCount = 14;
            deliverResults();
        } else if (decodeResult == 912) {
            Log.e("CDDecoder", "ERR_LICENSE_COUNT_EXCEEDED");
            currentResult.bitCount = 15;
            deliverResults();
        } else if (decodeResult == 913) {
            Log.e("CDDecoder", "ERR_ROI_TOO_BIG_For_PreProcZoomROI");
            currentResult.bitCount = 16;
            deliverResults();
        } else if (decodeResult == 0) {
            currentResult.bitCount = 2;
            deliverResults();
        } else {
            // Any other value, such as 907, anything above 913, or a negative one, is delivered
            // with bitCount left as the new ScanResult set it.
            deliverResults();
        }

        decoderState = 1;
    }

    /**
     * Stores the region used by the following frames; an all-zero region switches the ROI off.
     * With mapToPreview, the region is treated as view coordinates and mapped to the frame: driver
     * types 3 and 4 use the camera helper's matrix, and types 1 and 2 use mapRectToPreview. When
     * the helper is missing or mapping throws, roi keeps the raw region and roiFailed stays set,
     * so decodeFrame retries through the camera helper's matrix.
     */
    public final synchronized void setRegionOfInterest(Rect region, final boolean invert, final boolean mapToPreview
            , final boolean isRetry) {
        invertEnabled = invert;
        roiRect = region;
        roiRetry = isRetry;
        // With an all-zero region, properties 306 to 309 are zeroed at once and roi takes the same
        // empty rectangle.
        if (region.top == 0 && region.bottom == 0 && region.right == 0 && region.left == 0) {
            roiEnabled = false;
            roi = region;
            setNativeParam(306, 0);
            setNativeParam(307, 0);
            setNativeParam(308, 0);
            setNativeParam(309, 0);
            if (isRetry) {
                roiRetry = false;
            }
        } else {
            roiEnabled = true;
            if (mapToPreview) {
                CameraController controller = CameraController.instance;
                if (controller != null) {
                    try {
                        int driverType = controller.driverType;
                        if (driverType == 3 || driverType == 4) {
                            roiFailed = true;
                            roi = region;
                            if (controller.cameraHelper != null) {
                                RectF rectRegion =
                                        new RectF(region.left, region.top, region.right, region.bottom);
                                ((Matrix) controller.cameraHelper.matrix).mapRect(rectRegion);
                                roi = new Rect((int) rectRegion.left, (int) rectRegion.top, (int) rectRegion.right
                                        , (int) rectRegion.bottom);
                                roiFailed = false;
                            }
                        } else {
                            // A driver type outside 1 to 4 returns here with roiEnabled already
                            // true, but with roi and roiFailed left from the previous call.
                            if (driverType != 2 &&
                                    driverType != 1) {
                                return;
                            }

                            roi = mapRectToPreview(region);
                            roiFailed = false;
                        }
                    } catch (final Exception e) {
                        Log.e("CDDecoder", "Failed to convert ROI");
                        roiFailed = true;
                        roi = region;
                    }
                    return;
                }
            }
            // Without mapToPreview, or with no controller, the region is used exactly as given.
            roi = region;
            roiFailed = false;
        }
    }

    /**
     * Runs the task on cameraThread; if the handler was never created, the task is dropped and
     * only an error is logged.
     */
    public final void postToBackground(final Runnable runnable) {
        Handler handler = cameraHandler;
        if (handler != null) {
            handler.post(runnable);
        } else {
            Log.e("CDDecoder", "mBackgroundHandler is null!");
        }
    }

    /**
     * Meters the frame and sets a new ISO, plus a new exposure time in mode 3. The frame goes to
     * properties 50 to 53, and a centred region half the frame's size goes to 302 to 305; 1280x720
     * gives left 320, top 180, width 640, height 360. Brightness is read from property 28 on the
     * first call and from 29 on later ones.
     */
    public final void adjustExposure(int width, int height, ByteBuffer buffer, int imageFormat) {
        FrameCounter frameCounter = FrameCounter.getInstance();
        frameCounter.isoCount = 0;
        frameCounter.isoCheckCount = 0;
        NativeLib.sharedInstance.CRD_Set(1, 50, buffer);
        setNativeParam(51, width);
        setNativeParam(52, height);
        setNativeParam(53, imageFormat);
        setNativeParam(302, width / 4);
        setNativeParam(303, height / 4);
        setNativeParam(304, width / 2);
        setNativeParam(305, height / 2);
        int brightness;
        if (frameCounter.frameCount == 0) {
            brightness = getNativeParam(28);
        } else {
            brightness = getNativeParam(29);
        }

        ++frameCounter.frameCount;
        float level = (float) brightness;
        CameraController cameraController = CameraController.instance;
        // The current ISO is parsed as a float from the string the driver returns from
        // getCameraId. The current exposure is getTimestamp divided by 1e6, the same factor used
        // below to turn a level back into the value passed to setExposureTime.
        float currentIso = Float.parseFloat(cameraController.cameraDriver.getCameraId());
        double exposureMs = cameraController.cameraDriver.getTimestamp() / 1E06;
        double closestDiff = Double.MAX_VALUE;
        int levelIdx = 0;

        // Picks the level nearest the current exposure; the strict comparison keeps the lower
        // index on a tie. 10 ms gives index 3 (8 ms, difference 2), while 3 ms ties between 2 and
        // 4 and keeps index 1.
        for (int idx = 0; idx < zoomLevels.length; ++idx) {
            double diff = Math.abs(zoomLevels[idx] - exposureMs);
            if (diff < closestDiff) {
                levelIdx = idx;
                closestDiff = diff;
            }
        }

        float targetIso;
        // Mode 3, the one in use, leaves the ISO unchanged at brightness 100 and lowers it below
        // that. Level 100 with ISO 400 gives 10000*400/(200*50) = 400; level 50 gives
        // 2500*400/(150*50), about 133. Modes 1 and 2 scale by the square of level/100 and by
        // level/100; any other mode gives 0.
        if (gainMode == 1) {
            float ratio = level / 100.0F;
            targetIso = currentIso * ratio * ratio;
        } else if (gainMode == 2) {
            targetIso = currentIso * (level / 100.0F);
        } else if (gainMode == 3) {
            targetIso = level * level * currentIso / ((level + 100.0F) * 50.0F);
        } else {
            targetIso = 0.0F;
        }

        ArrayList isoValues = cameraController.cameraDriver.getSupportedSizes();
        // The supported values are strings, with the last taken as the maximum and the first as
        // the minimum, so the list must be non-empty and in ascending order.
        float maxIso = Float.parseFloat((String) isoValues.get(isoValues.size() - 1));
        float minIso = Float.parseFloat((String) isoValues.get(0));
        int agcMode = cameraController.minZoom;
        // Mode 2 only clamps the ISO into the supported range.
        if (agcMode == 2) {
            if (targetIso < minIso) {
                targetIso = minIso;
            } else if (targetIso > maxIso) {
                targetIso = maxIso;
            }
        } else if (agcMode == 3) {
            if (targetIso >= minIso && targetIso <= maxIso) {
                float doubledIso = 2.0F * targetIso;
                if (doubledIso <= maxIso && levelIdx > 0) {
                    levelIdx--;
                    targetIso = doubledIso;
                }
            } else if (targetIso > maxIso) {
                if (levelIdx < zoomLevels.length - 1) {
                    levelIdx++;
                    targetIso /= 2.0F;
                    if (targetIso > maxIso) {
                        targetIso = maxIso;
                    }
                } else {
                    targetIso = maxIso;
                }
            } else if (targetIso < minIso) {
                if (levelIdx > 0) {
                    levelIdx--;
                    targetIso *= 2.0F;
                    if (targetIso < minIso) {
                        targetIso = minIso;
                    }
                } else {
                    targetIso = minIso;
                }
            }
        }

        // The ISO is truncated to an int before being sent as a string; in mode 3 the exposure
        // time sent is the level in milliseconds times 1e6.
        cameraController.setIso(String.valueOf((int) targetIso));
        if (agcMode == 3) {
            cameraController.setExposureTime((long) (zoomLevels[levelIdx] * 1E06));
        }
    }

    /**
     * Appends currentResult to any results already collected and hands them to frameHandler as an
     * array, then clears resultList; without a frameHandler the result is dropped.
     */
    public final void deliverResults() {
        if (resultList == null) {
            resultList = new ArrayList<>();
        }
        resultList.add(currentResult);
        BarcodeResultHandler frameHandler = CameraController.instance.frameHandler;
        if (frameHandler != null) {
            frameHandler.handleResults((ScanResult[]) resultList.toArray(new ScanResult[1]));
        }
        resultList = null;
    }

    /**
     * Creates the separate thread for decoding.
     */
    public final synchronized void startDecodeThread() {
        // A second call while the thread exists only logs. stopDecoding sets the field back to
        // null, after which this method can start a new thread.
        if (decodeThread != null) {
            Log.e("CDDecoder", "The DeDecode thread already started!");
            return;
        }
        decodeThread = new HandlerThread("DecodeBackground", 10);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    /**
     * Stops decoding and quits the decode thread.
     */
    public final void stopDecoding() {
        synchronized (this) {
            // decoderState 0 and canDecode false make decodeFrame return at its first check from
            // here on.
            decoderState = 0;
            canDecode = false;
            if (decodeHandler != null) {
                decodeHandler.removeCallbacksAndMessages(null);
            }
            synchronized (this) {
                if (decodeHandler != null) {
                    decodeHandler.removeCallbacksAndMessages(null);
                    if (decodeThread != null) {
                        // Pending callbacks are removed before the ThreadQuitTask is posted to the
                        // same handler, so the quit is the next thing the thread runs. The fields
                        // are nulled at once, letting startDecodeThread create a new thread
                        // straight away.
                        decodeHandler.post(new ThreadQuitTask(decodeThread, 0));
                    }
                    decodeThread = null;
                    decodeHandler = null;
                }
            }
        }
    }
}
