package app.dispatch;

/* Importe der Fälle anderer Programme, nicht übersetzbar:
import processing.GlRenderer;
import processing.ProcessorCallback;
import processing.ProcessorNode;
import processing.ScreenSurface;
import processing.SingleInputProcessor;
import processing.SurfaceReleaser;

import text.ValueEncoder;

import media.ParseException;
import media.UspsIntelligentMailBridge;
import media.UspsPostnetBridge;

import preview.ComponentState;
import preview.PreviewViewImpl;

import util.ConnectivityWatcher;
import util.Iata2Of5Bridge;
import util.Preconditions;

import player.CounterSet;
import player.HolderSnapshot;
import player.Matrix2Of5Bridge;
import player.PlaybackFailure;
import player.PlayerCore;
import player.PlayerHandler;
import player.PositionInfo;
import player.QueuedMessage;
import player.TimelineSnapshot;
import player.HongKong2Of5Bridge;

import collect.ResponseWriter;
import collect.PlesseyBridge;
import collect.HeaderMap;
import collect.RtspMessage;

import hls.HlsSourceState;
import hls.PlaylistChunk;
import hls.ReleasableHolder;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Size;
import android.view.Surface;

import androidx.profileinstaller.ProfileInstallerInitializer;

import rtsp.RtspUtil;
import rtsp.JapanPostBridge;
import rtsp.KoreaPostBridge;
import rtsp.MsiPlesseyBridge;
import rtsp.Nec2Of5Bridge;
import rtsp.RtspHeaders;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
*/

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/* Importe der Fälle anderer Programme:
import camera.FrameSource;
import camera.SurfaceOutputResult;
*/

import app.barcode.QuasavexPlatformView;
/* Importe der Fälle anderer Programme:
import app.callbacks.CallbackRegistry;

import analytics.DeferredHandler;
import analytics.EventCollector;
import analytics.EventInvoker;
import apps.AppHandle;
import audio.AudioEventDispatcher;
import audio.AudioTrackConfig;
import audio.AudioTrackRenderer;
import audio.DispatchTask;
import bandwidth.ConnectivityListener;
import builders.ServiceHolder;
import builders.StringListHolder;
import channels.PlatformChannel;
import components.DeferredProvider;
import components.LazySetProvider;
import dualprocessing.DualGlRenderer;
import dualprocessing.DualInputProcessor;
import dualprocessing.DualSurfaceReleaser;
import events.EventSubscriber;
import events.PublishedEvent;
import fonts.FontCallback;
import functions.ResultConsumer;
import futures.ResultFuture;
import gl.GlChecks;
import inject.LazyValue;
import playlist.PlaylistBundle;
import profiles.AsyncHandlers;
import profiles.InstallTask;
import refs.FrameProcessor;
import rtspcore.RtspException;
import rtspcore.TransportSpec;
import scanner.ResultStream;
import sequential.GlExecutor;
import source.PeriodKey;
import surfaces.OutputCloseCallback;
import tasks.RpcCall;
import threading.TaskFuture;
import threading.ThreadConfig;
import tuples.RtspResponseMessage;
*/

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(int n, Object object2, Object object3) {
        this.kind = n;
        this.target = object2;
        this.argument = object3;
    }

    /* Fall eines anderen Programms (Media3, CameraX, Firebase …), nicht übersetzbar, außerhalb des Builds:
    public TaskRunnable(rtsp.RtspWriter rtspWriter, byte[] byArray, RtspMessage rtspMessage) {
        this.kind = 25;
        this.target = rtspWriter;
        this.argument = byArray;
    }

    private final void processRtspResponse() {
        rtsp.RtspResponseListener listener = (rtsp.RtspResponseListener) this.target;
        PlesseyBridge plesseyBridge = (PlesseyBridge) this.argument;
        rtsp.RtspClient rtspClient = (rtsp.RtspClient) listener.second;
        Pattern pattern = RtspUtil.REQUEST_LINE_PATTERN;
        if (RtspUtil.STATUS_LINE_PATTERN.matcher((CharSequence) plesseyBridge.get(0)).matches()) {
            Matcher matcher = RtspUtil.STATUS_LINE_PATTERN.matcher((CharSequence) plesseyBridge.get(0));
            Preconditions.checkArgument(matcher.matches());
            String statusText = matcher.group(1);
            Objects.requireNonNull(statusText);
            int status = Integer.parseInt(statusText);
            int separator = plesseyBridge.indexOf("");
            Preconditions.checkArgument(separator > 0);

            List headerLines = plesseyBridge.subList(1, separator);
            StringListHolder headerBuilder = new StringListHolder(12);
            headerBuilder.addAll(headerLines);
            RtspHeaders headers = new RtspHeaders(headerBuilder);
            String body = new ValueEncoder(RtspUtil.lineSeparator, 2).join(plesseyBridge.subList(separator + 1, plesseyBridge.size()));
            RtspResponseMessage response = new RtspResponseMessage(status, headers, body);

            RtspHeaders responseHeaders = (RtspHeaders) response.first;
            String cseq = responseHeaders.get("CSeq");
            Preconditions.checkNotNull(cseq);
            int sequence = Integer.parseInt(cseq);

            JapanPostBridge request = (JapanPostBridge) rtsp.RtspClient.pendingRequestsOf(rtspClient).get(sequence);

            if (request != null) {
                rtsp.RtspClient.pendingRequestsOf(rtspClient).remove(sequence);
                int code = response.number;
                int method = request.method;

                try {
                    if (code != 200) {
                        if (code != 401) {
                            if (code != 461) {
                                if (code != 301 && code != 302) {
                                    rtsp.RtspClient.dispatchError(rtspClient, new RtspException(RtspUtil.toMethodString(method) + " " + code));
                                    return;
                                }
                                if (rtspClient.state != -1) {
                                    rtspClient.state = 0;
                                }
                                String location = responseHeaders.get("Location");
                                if (location == null) {
                                    rtspClient.sessionInfoListener.onSessionTimelineRequestFailed("Redirection without new location.", null);
                                    return;
                                }
                                Uri uri = Uri.parse(location);
                                rtspClient.uri = RtspUtil.removeUserInfo(uri);
                                rtspClient.userInfo = RtspUtil.parseUserInfo(uri);
                                rtsp.RtspClient.senderOf(rtspClient).sendOptionsRequest(rtsp.RtspClient.uriOf(rtspClient), rtspClient.sessionId);
                                return;
                            }
                            String message = RtspUtil.toMethodString(method) + " " + code;
                            String transport = request.headers.get("Transport");
                            Preconditions.checkNotNull(transport);
                            rtsp.RtspClient.dispatchError(rtspClient, method == 10 && !transport.contains("TCP") ? new rtsp.TransportError(message) : new RtspException(message));
                            return;
                        }
                        if (rtspClient.userInfo != null && !rtspClient.receivedAuthorizationRequest) {
                            String headerName = RtspHeaders.toStandardName("WWW-Authenticate");
                            PlesseyBridge values = responseHeaders.namesAndValues.get(headerName);
                            if (values.isEmpty()) {
                                throw ParseException.forMalformedInput("Missing WWW-Authenticate header in a 401 response.", null);
                            }
                            for (int i = 0; i < values.size(); i++) {
                                rtspClient.authenticationInfo = RtspUtil.parseWwwAuthenticateHeader((String) values.get(i));
                                // mechanism 2 is preferred over the others, stop at the first match
                                if (rtspClient.authenticationInfo.authenticationMechanism == 2) {
                                    break;
                                }
                            }
                            rtsp.RtspClient.senderOf(rtspClient).retryLastRequest();
                            rtspClient.receivedAuthorizationRequest = true;
                            return;
                        }
                        rtsp.RtspClient.dispatchError(rtspClient, new RtspException(RtspUtil.toMethodString(method) + " " + code));
                        return;
                    }
                    switch (method) {
                        case 12: 
                        case 11: 
                        case 9: 
                        case 8: 
                        case 7: 
                        case 3: 
                        case 1: {
                            break;
                        }
                        case 6: {
                            String range = responseHeaders.get("Range");
                            KoreaPostBridge timing = range == null ? KoreaPostBridge.DEFAULT : KoreaPostBridge.parse(range);
                            RtspMessage trackTimings;
                            try {
                                String rtpInfo = responseHeaders.get("RTP-Info");
                                trackTimings = rtpInfo == null ? PlesseyBridge.empty() : MsiPlesseyBridge.parseTrackTiming(rtsp.RtspClient.uriOf(rtspClient), rtpInfo);
                            }
                            catch (ParseException parseException) {
                                trackTimings = PlesseyBridge.empty();
                            }
                            rtsp.RtspResponseListener playResponse = new rtsp.RtspResponseListener();
                            playResponse.first = timing;
                            playResponse.second = PlesseyBridge.copyOf(trackTimings);
                            listener.onPlayResponse(playResponse);
                            break;
                        }
                        case 5: {
                            listener.onPauseResponse();
                            break;
                        }
                        case 4: {
                            listener.onOptionsResponse(new StringListHolder(RtspUtil.parsePublicHeader(responseHeaders.get("Public"))));
                            break;
                        }
                        case 2: {
                            listener.onDescribeResponse(new rtsp.RtspResponseListener(responseHeaders, Nec2Of5Bridge.parse((String) response.second)));
                            break;
                        }
                        case 10: {
                            String session = responseHeaders.get("Session");
                            String transport = responseHeaders.get("Transport");
                            if (session == null || transport == null) {
                                throw ParseException.forMalformedInput("Missing mandatory session or transport header", null);
                            }
                            TransportSpec transportSpec = RtspUtil.parseSessionHeader(session);
                            listener.onSetupResponse(new ServiceHolder(14, transportSpec));
                            break;
                        }
                        default: {
                            throw new IllegalStateException();
                        }
                    }
                }
                catch (ParseException parseException) {
                    rtsp.RtspClient.dispatchError(rtspClient, new RtspException(parseException));
                }
                catch (IllegalArgumentException illegalArgumentException) {
                    rtsp.RtspClient.dispatchError(rtspClient, new RtspException(illegalArgumentException));
                }
            }
        } else {
            Matcher matcher = RtspUtil.REQUEST_LINE_PATTERN.matcher((CharSequence) plesseyBridge.get(0));
            Preconditions.checkArgument(matcher.matches());
            String methodText = matcher.group(1);
            Objects.requireNonNull(methodText);
            RtspUtil.parseMethodString(methodText);
            String uriText = matcher.group(2);
            Objects.requireNonNull(uriText);
            Uri.parse(uriText);
            int separator = plesseyBridge.indexOf("");
            Preconditions.checkArgument(separator > 0);

            List headerLines = plesseyBridge.subList(1, separator);
            StringListHolder headerBuilder = new StringListHolder(12);
            headerBuilder.addAll(headerLines);
            RtspHeaders requestHeaders = headerBuilder.build();

            new ValueEncoder(RtspUtil.lineSeparator, 2).join(plesseyBridge.subList(separator + 1, plesseyBridge.size()));

            String cseq = requestHeaders.get("CSeq");
            Objects.requireNonNull(cseq);
            int sequence = Integer.parseInt(cseq);

            // incoming requests are always answered with 405 Method Not Allowed
            RtspResponseMessage messageSender = rtspClient.messageSender;
            rtsp.RtspClient senderClient = (rtsp.RtspClient) messageSender.second;
            RtspResponseMessage reply = new RtspResponseMessage(405, new StringListHolder(sequence, senderClient.userAgent, senderClient.sessionId).build(), "");

            RtspHeaders replyHeaders = (RtspHeaders) reply.first;
            Preconditions.checkArgument(replyHeaders.get("CSeq") != null);

            ResponseWriter responseWriter = new ResponseWriter();
            int replyStatus = reply.number;
            Integer statusValue = replyStatus;
            String reason;
            switch (replyStatus) {
                default: {
                    throw new IllegalArgumentException();
                }
                case 505: {
                    reason = "RTSP Version Not Supported";
                    break;
                }
                case 500: {
                    reason = "Internal Server Error";
                    break;
                }
                case 461: {
                    reason = "Unsupported Transport";
                    break;
                }
                case 457: {
                    reason = "Invalid Range";
                    break;
                }
                case 456: {
                    reason = "Header Field Not Valid";
                    break;
                }
                case 455: {
                    reason = "Method Not Valid In This State";
                    break;
                }
                case 454: {
                    reason = "Session Not Found";
                    break;
                }
                case 405: {
                    reason = "Method Not Allowed";
                    break;
                }
                case 404: {
                    reason = "Not Found";
                    break;
                }
                case 401: {
                    reason = "Unauthorized";
                    break;
                }
                case 400: {
                    reason = "Bad Request";
                    break;
                }
                case 302: {
                    reason = "Move Temporarily";
                    break;
                }
                case 301: {
                    reason = "Move Permanently";
                    break;
                }
                case 200: {
                    reason = "OK";
                }
            }
            responseWriter.add(Iata2Of5Bridge.format("%s %s %s", "RTSP/1.0", statusValue, reason));

            HeaderMap headerMap = replyHeaders.asMultimap();
            Iterator iterator = headerMap.keySet().unmodifiableIterator();
            while (iterator.hasNext()) {
                String headerName = (String) iterator.next();
                PlesseyBridge values = headerMap.get(headerName);
                for (int i = 0; i < values.size(); i++) {
                    responseWriter.add(Iata2Of5Bridge.format("%s: %s", headerName, values.get(i)));
                }
            }
            responseWriter.add("");
            responseWriter.add((String) reply.second);
            RtspMessage message = responseWriter.build();
            senderClient.messageChannel.send(message);
            messageSender.number = Math.max(messageSender.number, sequence + 1);
        }
    }
    */

    @Override
    public final void run() {
        int n = this.kind;
        switch (n) {
            /* Fall eines anderen Programms (Media3, CameraX, Firebase …), nicht übersetzbar, außerhalb des Builds:
            default: {
                ((FontCallback) this.target).onTypefaceReady((Typeface) this.argument);
                break;
            }
            case 28: {
                Callable callable = (Callable) this.target;
                ResultFuture future = (TaskFuture) ((StringListHolder) this.argument).value;
                try {
                    future.set(callable.call());
                } catch (Exception exception) {
                    future.setException(exception);
                }
                break;
            }
            case 27: {
                ThreadConfig config = (ThreadConfig) this.target;
                android.os.Process.setThreadPriority(config.priority);
                StrictMode.ThreadPolicy policy = config.threadPolicy;
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy);
                }
                ((Runnable) this.argument).run();
                break;
            }
            case 26: {
                ((ProfileInstallerInitializer) this.target).getClass();
                Handler handler;
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = AsyncHandlers.create(Looper.getMainLooper());
                } else {
                    Looper mainLooper = Looper.getMainLooper();
                    handler = new Handler(mainLooper);
                }
                int delay = new Random().nextInt(Math.max(1000, 1));
                Context context = (Context) this.argument;
                handler.postDelayed(new InstallTask(context, 0), delay + 5000);
                break;
            }
            case 25: {
                rtsp.RtspWriter writer = (rtsp.RtspWriter) this.target;
                byte[] data = (byte[]) this.argument;
                writer.getClass();
                try {
                    writer.outputStream.write(data);
                } catch (Exception exception) {
                    if (!writer.channel.closed) {
                        rtsp.RtspResponseListener channelListener = writer.channel.listener;
                    }
                }
                break;
            }
            case 24: {
                this.processRtspResponse();
                break;
            }
            case 23: {
                ((EventSubscriber) ((Map.Entry) this.target).getKey()).handle((PublishedEvent) this.argument);
                break;
            }
            case 22: {
                LazySetProvider provider = (LazySetProvider) this.target;
                LazyValue value = (LazyValue) this.argument;
                synchronized (provider) {
                    if (provider.values == null) {
                        provider.pendingProviders.add(value);
                    } else {
                        provider.values.add(value.get());
                    }
                }
                break;
            }
            case 21: {
                DeferredProvider provider = (DeferredProvider) this.target;
                LazyValue value = (LazyValue) this.argument;
                if (provider.delegate != DeferredProvider.EMPTY_PROVIDER) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                DeferredHandler handler;
                synchronized (provider) {
                    handler = provider.handler;
                    provider.handler = null;
                    provider.delegate = value;
                }
                handler.getClass();
                break;
            }
            case 20: {
                FlutterFirebaseMessagingBackgroundService.g0.F((Intent) this.target, (CountDownLatch) this.argument);
                break;
            }
            case 19: {
                String appName = (String) this.target;
                RpcCall call = (RpcCall) this.argument;
                HashMap callbacks = CallbackRegistry.callbacks;
                try {
                    AppHandle app = AppHandle.getInstance(appName);
                    try {
                        app.delete();
                    } catch (IllegalStateException ignored) {}
                    call.complete(null);
                } catch (Exception exception) {
                    call.fail(exception);
                }
                break;
            }
            case 18: {
                PlaylistBundle bundle = (PlaylistBundle) this.target;
                bundle.loadPending = false;
                bundle.loadNow((Uri) this.argument);
                break;
            }
            case 17: {
                StringListHolder holder = ((ReleasableHolder) this.target).holder;
                PlaylistChunk chunk = (PlaylistChunk) this.argument;
                ((PlaylistBundle) ((HlsSourceState) holder.value).playlistTracker.playlistBundles.get(chunk.playlistUrl)).load(true);
                break;
            }
            case 16: {
                AudioTrackConfig config = (AudioTrackConfig) this.argument;
                AudioEventDispatcher dispatcher = ((AudioTrackRenderer) ((FrameProcessor) this.target).owner).eventDispatcher;
                Handler handler = dispatcher.handler;
                if (handler != null) {
                    handler.post(new DispatchTask(dispatcher, config, 2));
                }
                break;
            }
            case 15: {
                AudioEventDispatcher dispatcher = (AudioEventDispatcher) this.target;
                CounterSet counters = (CounterSet) this.argument;
                dispatcher.getClass();
                // acquires the counters' monitor before reading them on this thread
                synchronized (counters) {}
                HongKong2Of5Bridge eventListener = dispatcher.listener;
                int sdkInt = Iata2Of5Bridge.sdkInt;
                EventCollector collector = eventListener.player.analyticsCollector;
                collector.sendEvent(collector.generateEventTime((PeriodKey) collector.periodTracker.readingPeriodId), 1013, new EventInvoker(10));
                break;
            }
            case 14: {
                QueuedMessage message = (QueuedMessage) this.argument;
                ((PlayerHandler) this.target).getClass();
                try {
                    // acquires the message's monitor before delivery
                    synchronized (message) {}
                    try {
                        message.target.handleMessage(message.type, message.payload);
                    } finally {
                        message.markAsProcessed(true);
                    }
                }
                catch (PlaybackFailure failure) {
                    Preconditions.logError("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", failure);
                    throw new RuntimeException(failure);
                }
                break;
            }
            case 13: {
                boolean positionDiscontinuity = true;
                PlayerCore player = (PlayerCore) this.target;
                Matrix2Of5Bridge update = (Matrix2Of5Bridge) this.argument;
                int pendingAcks = player.pendingOperationAcks -= update.operationAcks;
                if (update.positionDiscontinuity) {
                    player.pendingDiscontinuityReason = update.discontinuityReason;
                    player.pendingDiscontinuity = true;
                }
                if (pendingAcks == 0) {
                    UspsPostnetBridge timeline = ((PositionInfo) update.playbackInfo).timeline;
                    if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        player.maskingWindowIndex = -1;
                        player.maskingWindowPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        List timelines = Arrays.asList(((TimelineSnapshot) timeline).timelines);
                        Preconditions.checkState(timelines.size() == player.holderSnapshots.size());
                        for (int i = 0; i < timelines.size(); i++) {
                            ((HolderSnapshot) player.holderSnapshots.get(i)).timeline = (UspsPostnetBridge) timelines.get(i);
                        }
                    }
                    long discontinuityPositionUs;
                    if (player.pendingDiscontinuity) {
                        if (((PositionInfo) update.playbackInfo).periodId.equals(player.playbackInfo.periodId) && ((PositionInfo) update.playbackInfo).requestedContentPositionUs == player.playbackInfo.positionUs) {
                            positionDiscontinuity = false;
                        }
                        if (positionDiscontinuity) {
                            if (!timeline.isEmpty() && !((PositionInfo) update.playbackInfo).periodId.isAd()) {
                                PositionInfo newInfo = (PositionInfo) update.playbackInfo;
                                PeriodKey periodId = newInfo.periodId;
                                long requestedPositionUs = newInfo.requestedContentPositionUs;
                                Object periodUid = periodId.periodUid;
                                UspsIntelligentMailBridge period = player.period;
                                timeline.getPeriodByUid(periodUid, period);
                                discontinuityPositionUs = requestedPositionUs + period.positionInWindowUs;
                            } else {
                                discontinuityPositionUs = ((PositionInfo) update.playbackInfo).requestedContentPositionUs;
                            }
                        } else {
                            discontinuityPositionUs = -9223372036854775807L;
                        }
                    } else {
                        discontinuityPositionUs = -9223372036854775807L;
                        positionDiscontinuity = false;
                    }
                    player.pendingDiscontinuity = false;
                    player.updatePlaybackInfo((PositionInfo) update.playbackInfo, 1, positionDiscontinuity, player.pendingDiscontinuityReason, discontinuityPositionUs, -1);
                }
                break;
            }
            case 12: {
                int serviceFlag = JobInfoSchedulerService.X;
                ((JobInfoSchedulerService) this.target).jobFinished((JobParameters) this.argument, false);
                break;
            }
            case 11: {
                int networkType = ((ConnectivityWatcher) this.target).currentType();
                ((ConnectivityListener) this.argument).onTypeChanged(networkType);
                break;
            }
            case 10: {
                ComponentState state = (ComponentState) this.target;
                FrameSource frameSource = state.frameSource;
                if (frameSource != null && frameSource == (FrameSource) this.argument) {
                    state.frameSource = null;
                    state.frameSize = null;
                }
                ProcessorNode processorNode = state.processorNode;
                if (processorNode != null) {
                    processorNode.release();
                    state.processorNode = null;
                }
                break;
            }
            case 9: {
                ((PreviewViewImpl) ((FrameProcessor) this.target).owner).surfaceListener.onSurfaceRequested((FrameSource) this.argument);
                break;
            }
            case 8: {
                DualInputProcessor processor = (DualInputProcessor) this.target;
                GlExecutor executor = processor.glExecutor;
                ScreenSurface output = (ScreenSurface) this.argument;
                Surface surface = output.getSurface(executor, new OutputCloseCallback(2, processor, output));
                processor.renderer.registerOutputSurface(surface);
                processor.outputSurfaces.put(output, surface);
                break;
            }
            case 7: {
                DualInputProcessor processor = (DualInputProcessor) this.target;
                processor.inputSurfaceCount++;
                FrameSource frameSource = (FrameSource) this.argument;
                DualGlRenderer renderer = processor.renderer;
                GlChecks.checkThread(renderer.thread, true);
                GlChecks.checkInitialized(renderer.initState);
                boolean primary = frameSource.isPrimary;
                int textureId = primary ? renderer.primaryTextureId : renderer.secondaryTextureId;
                SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
                Size resolution = frameSource.resolution;
                surfaceTexture.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
                Surface surface = new Surface(surfaceTexture);
                DualSurfaceReleaser releaser = new DualSurfaceReleaser(processor, surfaceTexture, surface);
                frameSource.provideSurface(surface, processor.glExecutor, releaser);
                if (primary) {
                    processor.primaryTexture = surfaceTexture;
                } else {
                    processor.secondaryTexture = surfaceTexture;
                    surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler);
                }
                break;
            }
            case 6: {
                ScreenSurface output = (ScreenSurface) this.target;
                output.getClass();
                ((ResultConsumer) ((AtomicReference) this.argument).get()).accept(new SurfaceOutputResult(output));
                break;
            }
            case 5: {
                SingleInputProcessor processor = (SingleInputProcessor) this.target;
                processor.inputSurfaceCount++;
                GlRenderer renderer = processor.renderer;
                GlChecks.checkThread(renderer.thread, true);
                GlChecks.checkInitialized(renderer.initState);
                int textureId = renderer.externalTextureId;
                SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
                FrameSource frameSource = (FrameSource) this.argument;
                Size resolution = frameSource.resolution;
                surfaceTexture.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
                Surface surface = new Surface(surfaceTexture);
                ProcessorCallback callback = new ProcessorCallback(0, processor, frameSource);
                GlExecutor executor = processor.glExecutor;
                frameSource.setInfoListener(executor, callback);
                frameSource.provideSurface(surface, executor, new SurfaceReleaser(processor, frameSource, surfaceTexture, surface));
                surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler);
                break;
            }
            case 4: {
                SingleInputProcessor processor = (SingleInputProcessor) this.target;
                GlExecutor executor = processor.glExecutor;
                ScreenSurface output = (ScreenSurface) this.argument;
                Surface surface = output.getSurface(executor, new OutputCloseCallback(1, processor, output));
                processor.renderer.registerOutputSurface(surface);
                processor.outputSurfaces.put(output, surface);
                break;
            }
            case 3: {
                ((ResultStream) this.target).sink.send((ArrayList) this.argument);
                break;
            }
            */
            case 2: {
                ((QuasavexPlatformView) this.target).channel.invoke("QUASAVEX_RESULT", (HashMap) this.argument, null);
                break;
            }
            /* Fall eines anderen Programms (Media3, CameraX, Firebase …), nicht übersetzbar, außerhalb des Builds:
            case 1: {
                PlatformChannel channel = ((Code49Bridge) this.target).channel;
                if (channel != null) {
                    channel.invokeMethod("notifyError", ((JSONObject) this.argument).toString(), null);
                }
                break;
            }
            case 0: {
                ((Forwarder) ((Forwarder) this.target).next).handle(this.argument);
                break;
            }
            */
        }
    }
}
