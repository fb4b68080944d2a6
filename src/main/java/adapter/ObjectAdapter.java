/*
 * A single adapter class that wraps one target object and, depending on the integer kind picked at
 * construction, forwards interface calls to it by casting target to the type that kind expects.
 * Constructors choose the kind and target together; most interface methods cast without checking
 * kind, so a call meant for another kind fails with a ClassCastException. Roles include
 * content-info wrapping, consent parsing, measurement session start and timeout handling, upload
 * and observer forwarding, image-reader delegation, task listeners that count down a latch,
 * capture-session failure handling, a swipe-dismiss view action and codec-string parsing. The
 * session methods share ConfigHolder state and check for the controller's worker thread.
 */
package adapter;

import accessibility.ViewAction;

import android.app.ActivityManager;
import android.content.ClipData;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Size;
import android.view.ContentInfo;
import android.view.Surface;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk;
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk;

import callbacks.LicenseInfo;

import camera.CaptureTags;
import camera.DataObserver;
import camera.ImageAvailableListener;
import camera.ImageReaderSource;

import capture.CameraSession;
import capture.DriverTypeMapper;

import clock.WallClock;

import codablock.CodablockBridge;

import com.google.android.gms.internal.measurement.M1_2;
import com.google.android.material.behavior.SwipeDismissBehavior;

import consumers.ValueConsumer;

import devicequirks.QuirkRegistry;

import iata.Iata2Of5Bridge;

import image.FrameInfo;
import image.ImageFrame;

import imaging.ResultImageInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import legacy.LegacySessionCompat;

import logging.Logger;

import app.dispatch2.AnalyticsLogger;
import measurement.AppEventListener;
import app.dispatch2.AppSessionController;
import app.dispatch2.ConfigHolder;
import measurement.ConsentCodes;
import measurement.ConsentStatus;
import measurement.DispatchTask;
import app.dispatch2.MeasurementAppContext;
import app.dispatch2.MultiDispatcher;
import app.dispatch2.PreferencesManager;
import measurement.UploadCallback;
import app.dispatch2.UploadController;

import parsing.BitReader;

import queue.SequentialQueue;

import relay.ListenerRelay;

import results.Code11Bridge;

import resume.ResumeHandle;

import session.ModernSessionCompat;

import streams.AsyncStream;
import streams.StreamCollector;

import suspension.SuspendState;

import tasks.CancelListener;
import tasks.FailureListener;
import tasks.SuccessListener;

import viewcompat.ContentInfoSource;
import viewcompat.ReflectionCache;

import work.PendingTask;

public class ObjectAdapter implements ContentInfoSource,
        UploadCallback,
        AppEventListener,
        LicenseInfo,
        SuccessListener,
        FailureListener,
        CancelListener,
        AsyncStream,
        ViewAction,
        DataObserver,
        ImageReaderSource {
    /**
     * Selects the role this instance plays; toString, onFailure and onSuccess switch on it, while
     * every other method simply casts target.
     */
    public final int kind;
    /**
     * Runtime type depends on kind, e.g. ContentInfo for 1, ConsentStatus for 3, a CountDownLatch
     * for 18 built by the int constructor, CameraSession for 12, FrameInfo for 26.
     */
    public final Object target;

    public static ObjectAdapter fromSingleChar(String value) {
        // Only a one-character string goes through ConsentCodes; null, empty or longer input such
        // as "ab" yields UNINITIALIZED.
        ConsentStatus status = !TextUtils.isEmpty(value) && value.length() <= 1
                ? ConsentCodes.fromChar(value.charAt(0))
                : ConsentStatus.UNINITIALIZED;
        return new ObjectAdapter(3, status);
    }

    @Override
    public Object collect(StreamCollector collector, ResumeHandle resumeHandle) {
        // Upstream emissions reach the bridge, which wraps the caller's collector, instead of
        // reaching the collector directly.
        Iata2Of5Bridge iataBridge = new Iata2Of5Bridge(collector, 1);
        Object result = ((MultiDispatcher) target).collect(iataBridge, resumeHandle);
        // COROUTINE_SUSPENDED must pass through unchanged so the caller suspends; any other
        // outcome is reported as CodablockBridge.INSTANCE.
        return result == SuspendState.COROUTINE_SUSPENDED ? result : CodablockBridge.INSTANCE;
    }

    @Override
    public ContentInfo getWrapped() {
        Object contentInfo = target;
        return (ContentInfo) contentInfo;
    }

    @Override
    public void onNewData(Object item) {
        ((ValueConsumer) target).accept(item);
    }

    @Override
    public void onError(Throwable error) {
        // Errors are logged here and are not passed on to the ValueConsumer.
        Logger.error("ObserverToConsumerAdapter", "Unexpected error in Observable", error);
    }

    @Override
    public ClipData getClip() {
        return ((ContentInfo) target).getClip();
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) target).getFlags();
    }

    @Override
    public int getSource() {
        return ((ContentInfo) target).getSource();
    }

    @Override
    public String toString() {
        // Only kind 1 gets the ContentInfoCompat form; every other kind uses Object's identity
        // string.
        switch (kind) {
            case 1 -> {
                return "ContentInfoCompat{" + target + "}";
            }
            default -> {
                return super.toString();
            }
        }
    }

    /**
     * Kind 5; a null manager fails here instead of on the first event.
     */
    public ObjectAdapter(PreferencesManager instance) {
        kind = 5;
        Objects.requireNonNull(instance);
        target = instance;
    }

    @Override
    public void onEvent(String origin, String name, Bundle bundle) {
        // A null or empty origin is logged as an "_err" event under origin "auto" at the current
        // wall time; any non-empty origin throws.
        if (TextUtils.isEmpty(origin)) {
            PreferencesManager manager = (PreferencesManager) target;
            MeasurementAppContext context = (MeasurementAppContext) manager.owner;
            // getClass on the clock throws NullPointerException if the context has no clock,
            // before anything is logged.
            context.clock.getClass();
            manager.logEvent("auto", "_err", bundle, true, true, System.currentTimeMillis());
            return;
        }
        PreferencesManager manager = (PreferencesManager) target;
        manager.getClass();
        throw new IllegalStateException("Unexpected call on client side");
    }

    public ObjectAdapter(AppSessionController controller) {
        kind = 6;
        Objects.requireNonNull(controller);
        target = controller;
    }

    /**
     * Must run on the controller's worker thread and does nothing if the app context is disabled,
     * which leaves sessionStartPending as it was. Otherwise it records the activity time, sets the
     * "_sid" user property, stores the id, clears the pending flag and logs "_s", plus "_ssr" when
     * rollouts exist.
     */
    public void startSession(long time) {
        AppSessionController sessionController = (AppSessionController) target;
        sessionController.assertWorkerThread();
        MeasurementAppContext appContext = (MeasurementAppContext) sessionController.host;
        if (!appContext.isEnabled()) return;

        ConfigHolder configHolder = appContext.config;
        MeasurementAppContext.checkConfigHolder(configHolder);
        configHolder.lastActivityTime.put(time);

        appContext.clock.getClass();
        // Elapsed realtime is only used for the trace message; the stored values all use the
        // caller's wall time.
        long elapsedMs = SystemClock.elapsedRealtime();

        AnalyticsLogger logger = appContext.logger;
        MeasurementAppContext.checkLogger(logger);
        logger.trace.logValue(elapsedMs, "Session started, time");

        // Integer division truncates to whole seconds, e.g. time 5,250 ms gives sessionId 5.
        long sessionId = time / 1000L;
        PreferencesManager preferencesManager = appContext.preferencesManager;
        MeasurementAppContext.checkPreferencesManager(preferencesManager);
        preferencesManager.setUserProperty(time, sessionId, "auto", "_sid");

        MeasurementAppContext.checkConfigHolder(configHolder);
        configHolder.lastSessionId.put(sessionId);
        // Cleared only after the new id is stored, so updateSessionState does not start another
        // session until the next timeout sets the flag again.
        configHolder.sessionStartPending.setValue(false);

        Bundle sessionBundle = new Bundle();
        sessionBundle.putLong("_sid", sessionId);
        MeasurementAppContext.checkPreferencesManager(preferencesManager);
        preferencesManager.logEventAt(time, sessionBundle, "auto", "_s");

        String rollouts = configHolder.featureRollouts.read();
        // TextUtils.isEmpty covers both null and "", so the "_ssr" event is sent only for a
        // non-empty rollouts value.
        if (!TextUtils.isEmpty(rollouts)) {
            Bundle rolloutBundle = new Bundle();
            rolloutBundle.putString("_ffr", rollouts);
            MeasurementAppContext.checkPreferencesManager(preferencesManager);
            preferencesManager.logEventAt(time, rolloutBundle, "auto", "_ssr");
        }
    }

    /**
     * Requires the worker thread and an initialized controller. A timeout marks a start as pending
     * and resets the session store; a flag already left pending by an earlier call also triggers
     * startSession here.
     */
    public void updateSessionState(long time, boolean fromForeground) {
        AppSessionController sessionController = (AppSessionController) target;
        sessionController.assertWorkerThread();
        sessionController.assertInitialized();

        MeasurementAppContext appContext = (MeasurementAppContext) sessionController.host;
        ConfigHolder configHolder = appContext.config;
        MeasurementAppContext.checkConfigHolder(configHolder);
        // The timeout check runs before lastActivityTime is overwritten below.
        boolean sessionExpired = configHolder.hasSessionTimedOut(time);
        if (sessionExpired) {
            MeasurementAppContext.checkConfigHolder(configHolder);
            configHolder.sessionStartPending.setValue(true);

            appContext.getSessionStore().resetSession();
        }

        MeasurementAppContext.checkConfigHolder(configHolder);
        // startSession writes the same time again, so the value is identical on both paths.
        configHolder.lastActivityTime.put(time);

        if (configHolder.sessionStartPending.getValue()) {
            startSession(time);
        }
    }

    /**
     * Unlike updateSessionState, this never touches lastActivityTime unless a session actually
     * starts. If the session has timed out but the process is not in the foreground, only the
     * pending flag is set and the next updateSessionState call starts the session.
     */
    public void maybeStartSessionOnForeground() {
        AppSessionController sessionController = (AppSessionController) target;
        sessionController.assertWorkerThread();

        MeasurementAppContext appContext = (MeasurementAppContext) sessionController.host;
        ConfigHolder configHolder = appContext.config;
        MeasurementAppContext.checkConfigHolder(configHolder);

        WallClock clock = appContext.clock;
        clock.getClass();
        long currentTime = System.currentTimeMillis();

        boolean shouldStart = configHolder.hasSessionTimedOut(currentTime);
        if (shouldStart) {
            MeasurementAppContext.checkConfigHolder(configHolder);
            configHolder.sessionStartPending.setValue(true);

            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND; any lower priority skips the
            // start.
            if (processInfo.importance == 100) {
                AnalyticsLogger logger = appContext.logger;
                MeasurementAppContext.checkLogger(logger);
                logger.trace.log("Detected application was in foreground");

                clock.getClass();
                // The clock is read again instead of reusing currentTime, so the session start
                // reflects the moment of the start itself.
                long time2 = System.currentTimeMillis();
                startSession(time2);
            }
        }
    }

    @Override
    public void onUploadComplete(String name, int status, IOException error, byte[] body, Map headers) {
        ((UploadController) target).onUploadResult(name, status, error, body, headers);
    }

    /**
     * The ImageReaderSource methods cast target to M1_2 and return or forward whatever it gives.
     */
    @Override
    public int getImageFormat() {
        return ((M1_2) target).b();
    }

    @Override
    public void close() {
        ((M1_2) target).close();
    }

    @Override
    public int getMaxImages() {
        return ((M1_2) target).h();
    }

    /**
     * Kinds 19 to 21 take their target from QuirkRegistry.quirks; any other value, including 18,
     * gets a fresh latch with count 1 that the task-listener callbacks release.
     */
    public ObjectAdapter(int priority) {
        kind = priority;
        switch (priority) {
            case 19 -> {
                target = QuirkRegistry.quirks.get(SmallDisplaySizeQuirk.class);
            }
            case 20 -> {
                target = QuirkRegistry.quirks.get(ExtraSupportedSurfaceCombinationsQuirk.class);
            }
            case 21 -> {
                ExtraCroppingQuirk quirk = (ExtraCroppingQuirk) QuirkRegistry.quirks.get(ExtraCroppingQuirk.class);
                target = quirk;
            }
            default -> {
                CountDownLatch countDownLatch = new CountDownLatch(1);
                target = countDownLatch;
            }
        }
    }

    /**
     * With a count of 1 the first countDown releases every waiter; later calls leave the latch at
     * zero.
     */
    @Override
    public void onCanceled() {
        ((CountDownLatch) target).countDown();
    }

    @Override
    public void onTaskFailure(Exception ex) {
        ((CountDownLatch) target).countDown();
    }

    @Override
    public Surface getSurface() {
        return ((M1_2) target).getSurface();
    }

    @Override
    public int getHeight() {
        return ((M1_2) target).getHeight();
    }

    @Override
    public int getWidth() {
        return ((M1_2) target).getWidth();
    }

    /**
     * Stores any value without checks; collectionItem, fromSingleChar and parseCodecString use
     * this with kinds 8, 3 and 9.
     */
    public ObjectAdapter(int priority, Object value) {
        kind = priority;
        target = value;
    }

    public ObjectAdapter(SequentialQueue executor) {
        kind = 13;
        // Kind 13 keeps only a counter starting at 0.
        target = new AtomicInteger(0);
    }

    @Override
    public void setOnImageAvailableListener(ImageAvailableListener listener, Executor executor) {
        // The relay receives both this adapter and the caller's listener, and that relay is what
        // the target registers.
        ListenerRelay adapter = new ListenerRelay(6, this, listener);
        ((M1_2) target).o(adapter, executor);
    }

    public ObjectAdapter(CameraCaptureSession session, Handler handler) {
        kind = 14;
        // API 28 and above uses ModernSessionCompat with no handler; older releases wrap the
        // handler in a DispatchTask for LegacySessionCompat.
        if (Build.VERSION.SDK_INT >= 28) {
            ModernSessionCompat sessionCompat = new ModernSessionCompat(session, null);
            target = sessionCompat;
        } else {
            LegacySessionCompat legacyCompat = new LegacySessionCompat(session, new DispatchTask(9, handler));
            target = legacyCompat;
        }
    }

    public ObjectAdapter(ContentInfo info) {
        // Kind 1; toString, getClip, getFlags, getSource and getWrapped all read this ContentInfo.
        kind = 1;
        Objects.requireNonNull(info);
        target = info;
    }

    @Override
    public void onFailure(Throwable th) {
        int stateOrdinal;
        switch (kind) {
            case 12:
                // The session lock is held so that stopping the opener, reading the state and
                // closing happen as one step against other users of the lock.
                synchronized (((CameraSession) target).lock) {
                    ((CameraSession) target).opener.stop();
                    stateOrdinal = DriverTypeMapper.ordinalOf(((CameraSession) target).state);
                    // Only states with ordinal 3, 5 or 6 go on; any other state just leaves the
                    // switch after the opener is stopped.
                    if (stateOrdinal != 3 && stateOrdinal != 5 && stateOrdinal != 6) break;
                    // A cancellation is not logged and does not close the session; other failures
                    // are logged with the state name and then finishClose runs.
                    if (!(th instanceof CancellationException)) {
                        Logger.warn("CaptureSession", "Opening session with fail ".concat(DriverTypeMapper.nameOf(((CameraSession) target).state)), th);
                        ((CameraSession) target).finishClose();
                    } else {
                        break;
                    }
                }
                return;
            case 26:
                ((FrameInfo) target).close();
                return;
            default:
                return;
        }
    }

    @Override
    public void onSuccess(Object item) {
        // Kinds 12 and 26 ignore success, 18 releases its latch, and every other kind treats
        // target as a PendingTask and runs it.
        switch (kind) {
            case 12:
                return;
            case 18:
                ((CountDownLatch) target).countDown();
                return;
            case 26:
                return;
            default:
                ((PendingTask) target).run();
                return;
        }
    }

    public static ImageFrame wrapImage(FrameInfo inputImage) {
        // A null image from the reader is passed on as null, so callers must check before use.
        if (inputImage == null) {
            return null;
        }
        // The result info carries empty capture tags and the source image's timestamp.
        Code11Bridge oneDBarcode = new Code11Bridge(null, CaptureTags.EMPTY, inputImage.getImageInfo().getTimestamp());
        return new ImageFrame(inputImage, new Size(inputImage.getWidth(), inputImage.getHeight()), new ResultImageInfo(oneDBarcode));
    }

    @Override
    public FrameInfo acquireLatestImage() {
        return wrapImage(((M1_2) target).acquireLatestImage());
    }

    @Override
    public FrameInfo acquireNextImage() {
        return wrapImage(((M1_2) target).m());
    }

    @Override
    public void clearOnImageAvailableListener() {
        ((M1_2) target).f();
    }

    public static ObjectAdapter collectionItem(boolean selected, int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
        // Kind 8; the heading flag is fixed to false, and the spans pass through unchanged, so a
        // span of 1 means one row or column.
        return new ObjectAdapter(8, AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
    }

    @Override
    public boolean perform(View view) {
        SwipeDismissBehavior<View> swipeDismissBehavior = (SwipeDismissBehavior<View>) target;
        // Returns false and leaves the view untouched when the behavior refuses it.
        if (swipeDismissBehavior.canSwipeDismissView(view)) {
            // Reading the field makes sure ReflectionCache is initialized.
            Field cachedField = ReflectionCache.cachedField;
            boolean isRtlLayout = view.getLayoutDirection() == 1;
            int dismissDirection = swipeDismissBehavior.swipeDirection;
            // Direction 0 in RTL or 1 in LTR swipes left; e.g. direction 0 in LTR, or any other
            // direction value, moves right.
            boolean isSwipeLeft = (dismissDirection == 0 && isRtlLayout) || (dismissDirection == 1 && !isRtlLayout);
            int width = view.getWidth();
            if (isSwipeLeft) {
                // A negative offset moves the view left, e.g. width 300 becomes -300, pushing it
                // fully off its own bounds before it is made transparent.
                width = -width;
            }
            view.offsetLeftAndRight(width);
            view.setAlpha(0.0f);
            return true;
        }
        return false;
    }

    // Reads a profile and a level and builds the matching codec string.
    public static ObjectAdapter parseCodecString(BitReader bitReader) {
        // The first two bytes are skipped; the profile sits in the top seven bits of the next
        // byte, and its low bit is the high bit of the level.
        bitReader.skipBytes(2);
        int profileData = bitReader.readUnsignedByte();
        int profileIdc = profileData >> 1;
        // Example: bytes 0x0B then 0x10 give profileIdc 5 and levelIdc (1 << 5) | (16 >> 3) = 34.
        int levelIdc = (profileData & 1) << 5 | (bitReader.readUnsignedByte() >> 3 & 31);
        String codecPrefix = (profileIdc == 4 || profileIdc == 5 || profileIdc == 7) ? "dvhe" : (profileIdc == 8) ? "hev1" : (profileIdc == 9) ? "avc3" : null;
        // Any profile other than 4, 5, 7, 8 or 9 yields null instead of an adapter.
        if (codecPrefix == null) return null;
        // Both numbers are zero-padded to two digits when below 10, so the example above gives
        // "dvhe.05.34", and bytes 0x12, 0x30 give "avc3.09.06".
        String codecString = codecPrefix + ".0" + profileIdc + (levelIdc < 10 ? ".0" : ".") + levelIdc;
        return new ObjectAdapter(9, codecString);
    }

    private final void swallow(Throwable th) {
    }
}
