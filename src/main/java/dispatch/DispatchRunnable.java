/*
 * Runs one of many unrelated deferred actions, chosen by the integer kind given at construction,
 * against a single target object that run casts to whatever type that kind needs. Instances are
 * handed to a handler, a view's animation queue or an executor. Cases 10 and 11 work as a pair:
 * case 11 drains queued work on the worker thread, then posts a kind-10 instance that wraps itself
 * back to the holder's handler. Case 26 keeps re-posting itself on each animation frame until
 * scrolling ends. The measurement and upload cases run each component's initialization or
 * readiness check, or its worker-thread assertion, before using that component.
 */
package dispatch;

import storage.LongTimestampStore;

import android.animation.ValueAnimator;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.internal.measurement.E1_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import recycler.AnimationHolder;
import recycler.AnimationItem;
import recycler.AnimationStarter;
import recycler.AnimatorHolder;
import recycler.ItemAnimatorListener;
import recycler.PendingAnimationsAnimator;
import recycler.ViewHolderAnimation;

import views.MenuPresenter;
import views.StateDrawableView;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
import io.flutter.plugins.firebase.messaging.JobIntentService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dispatch2.AnalyticsLogger;
import app.dispatch2.AppConfig;
import app.dispatch2.AppIdentity;
import app.dispatch2.AppSessionController;
import app.dispatch2.ClientUploader;
import app.dispatch2.ConfigHolder;
import app.dispatch2.ConfigKey;
import app.dispatch2.ConfigStore;
import app.dispatch2.EventStore;
import app.dispatch2.FeatureFlags;
import app.dispatch2.FileManager;
import app.dispatch2.JobInfoHolder;
import app.dispatch2.MeasurementAppContext;
import app.dispatch2.MeasurementServiceConnector;
import app.dispatch2.PreferencesManager;
import app.dispatch2.ServiceBinder;
import app.dispatch2.ServiceController;
import app.dispatch2.ServiceFactory;
import app.dispatch2.ServiceTask;
import app.dispatch2.SessionSnapshot;
import app.dispatch2.SessionTask;
import app.dispatch2.TaskExecutor;
import app.dispatch2.TriggerTask;
import app.dispatch2.UploadController;
import app.dispatch2.UploadDatabase;
import app.dispatch2.UploadListener;
import app.dispatch2.UploadScheduler;
import app.dispatch2.UploadTimer;

import alarms.AlarmScheduler;
import apiclient.ApiClient;
import appcontext.ServiceContextHolder;
import callbacks.CallbackHolder;
import common.Checks;
import compat.ViewSupport;
import config.ConfigCallback;
import connection.ApiRegistry;
import connection.ApiTask;
import connection.ConnectionManager;
import drag.SheetController;
import app.analytics.tasks.CancelableFuture;
import app.analytics.tasks.MultiTaskRunnable;
import holder.ListHolder;
import jobs.JobServiceEngineImpl;
import jobs.WorkItem;
import jobs.WorkItemImpl;
import rpc.PendingResponse;
import scheduling.Scheduler;
import scrolling.FlingCalculator;
import scrolling.ScrollAnimator;
import services.ServiceHolder;
import app.dispatch.TaskRunnable;
import ui.BottomSheetCallback;
import ui.DismissibleDialog;
import ui.FragmentManagerHost;
import ui.FragmentState;
import wakelock.WakeLockHolder;

/**
 * A single Runnable type shared by every kind, so adding a behaviour means adding a case in run
 * and usually a constructor or call site that supplies the matching target type.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run; a value with no matching case (anything outside 0 to 28) falls
     * through to the bottom-sheet default branch.
     */
    public final int kind;
    /**
     * Must be an instance of the type the chosen kind casts to, otherwise run fails with a
     * ClassCastException when it executes, not when the object is built.
     */
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds the kind-23 runnable, which performs the full upload-controller setup and then starts
     * an upload cycle. A null controller fails right away through requireNonNull, not later on the
     * worker thread.
     */
    public DispatchRunnable(UploadController uploadController, ConfigCallback configCallback) {
        this.kind = 23;
        Objects.requireNonNull(uploadController);
        this.target = uploadController;
    }

    /**
     * Called by kind 27. The whole check-and-release sequence runs under the holder's lock, so
     * other threads using the same lock cannot acquire or release in the middle of it.
     */
    private final void forceReleaseWakeLock() {
        WakeLockHolder wakeLockHolder = (WakeLockHolder) this.target;
        Object lock = wakeLockHolder.lock;
        synchronized (lock) {
            // Does nothing when the lock is not held, so a timeout that fires after a normal
            // release only logs nothing and returns.
            if (wakeLockHolder.isHeld()) {
                Log.e("WakeLock", String.valueOf(wakeLockHolder.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                wakeLockHolder.releaseOnce();
                // If one release still leaves the lock held, the count is overwritten to 1 before
                // releaseAll, discarding whatever count remained.
                if (wakeLockHolder.isHeld()) {
                    wakeLockHolder.heldCount = 1;
                    wakeLockHolder.releaseAll();
                }
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each branch casts target to its own type; all of them return or throw, except case 11,
        // which loops until it posts and returns.
        switch (this.kind) {
            case 0:
                ((CancelableFuture) this.target).cancel(true);
                return;
            case 1:
                // Clears both references so the holder no longer keeps the resource or its owner
                // reachable.
                ReleasableHolder releasableHolder = (ReleasableHolder) this.target;
                releasableHolder.resource = null;
                releasableHolder.owner = null;
                return;
            case 2:
                View view = (View) this.target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 1);
                return;
            case 3:
                ((DismissibleDialog) this.target).dismissListener.onDismiss(null);
                return;
            case 4:
                FragmentState fragmentState = (FragmentState) this.target;
                if (fragmentState.holder != null) {
                    if (fragmentState.holder == null) {
                        Object defaultValue = FragmentState.DEFAULT_VALUE;
                        ListHolder listHolder = new ListHolder(2);
                        listHolder.firstValue = defaultValue;
                        listHolder.secondValue = defaultValue;
                        listHolder.thirdValue = defaultValue;
                        fragmentState.holder = listHolder;
                    }
                    fragmentState.holder.getClass();
                    return;
                }
                return;
            case 5:
                ((FragmentManagerHost) this.target).getClass();
                throw new IllegalStateException("FragmentManager has not been attached to a host.");
            case 6:
                // The error is only logged when trySetError returns true; when it returns false
                // nothing is logged.
                IOException timeoutException = new IOException("TIMEOUT");
                if (((PendingResponse) this.target).trySetError(timeoutException)) {
                    Log.w("Rpc", "No response");
                    return;
                }
                return;
            case 7:
                ((ConnectionManager) this.target).runDeferred();
                return;
            case 8:
                ApiClient apiClient = ((ConnectionManager) ((ServiceHolder) this.target).connectionManager).client;
                // The disconnect reason is built from the client's runtime class name followed by
                // the sign-out text.
                apiClient.disconnect(apiClient.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            case 9:
                throw null;
            case 10:
                ((JobIntentService) ((CallbackHolder) ((DispatchRunnable) this.target).target).service).c();
                return;
            case 11:
                // Drains the queued work items, then hands completion back to the handler thread.
                CallbackHolder callbackHolder = (CallbackHolder) this.target;
                // Each pass takes one work item, handles its intent and completes it; the loop
                // ends only when no source has an item left.
                while (true) {
                    JobIntentService jobIntentService = (JobIntentService) callbackHolder.service;
                    WorkItem workItem = null;
                    JobServiceEngineImpl jobServiceEngineImpl = jobIntentService.X;
                    if (jobServiceEngineImpl != null) {
                        JobWorkItem jobWorkItem = null;
                        // The parameters are read and dequeued under the engine's lock. A
                        // SecurityException is logged and treated as an empty queue, so the code
                        // then falls through to the in-memory list.
                        synchronized (jobServiceEngineImpl.lock) {
                            JobParameters jobParameters = jobServiceEngineImpl.params;
                            if (jobParameters != null) {
                                try {
                                    jobWorkItem = jobParameters.dequeueWork();
                                } catch (SecurityException e) {
                                    Log.e("JobServiceEngineImpl", "Failed to run mParams.dequeueWork()!", e);
                                }
                            }
                        }
                        if (jobWorkItem != null) {
                            // The extras class loader is set to the service's loader before the
                            // item is wrapped, so the intent extras can be read with that loader.
                            jobWorkItem.getIntent().setExtrasClassLoader(jobServiceEngineImpl.service.getClassLoader());
                            workItem = new WorkItemImpl(jobServiceEngineImpl, jobWorkItem);
                        }
                    }
                    if (workItem == null) {
                        ArrayList pendingQueue = jobIntentService.c0;
                        // The fallback list is checked and its head removed under the list's own
                        // lock, so each queued item is handed out at most once.
                        synchronized (pendingQueue) {
                            if (jobIntentService.c0.size() > 0) {
                                workItem = (WorkItem) jobIntentService.c0.remove(0);
                            }
                        }
                    }
                    if (workItem == null) {
                        ((Handler) callbackHolder.handler).post(new DispatchRunnable(10, this));
                        return;
                    }
                    JobIntentService currentService = (JobIntentService) callbackHolder.service;
                    Intent intent = workItem.getIntent();
                    FlutterFirebaseMessagingBackgroundService backgroundService = (FlutterFirebaseMessagingBackgroundService) currentService;
                    backgroundService.getClass();
                    FlutterFirebaseMessagingBackgroundService.g0.getClass();
                    // A stored handle of 0 means no background handler is registered. The message
                    // is then only logged, but the work item is still completed below, so it is
                    // not retried.
                    if (E1_2.Y.getSharedPreferences("io.flutter.firebase.messaging.callback", 0).getLong("callback_handle", 0L) == 0) {
                        Log.w("FLTFireMsgService", "A background message could not be handled in Dart as no onBackgroundMessage handler has been registered.");
                    } else {
                        List pendingIntents = FlutterFirebaseMessagingBackgroundService.f0;
                        boolean started;
                        // The started flag is read and the intent queued under the same lock, so
                        // an intent seen as not started always ends up in the pending list instead
                        // of being dropped.
                        synchronized (pendingIntents) {
                            started = ((AtomicBoolean) FlutterFirebaseMessagingBackgroundService.g0.Y).get();
                            if (!started) {
                                Log.i("FLTFireMsgService", "Service has not yet started, messages will be queued.");
                                pendingIntents.add(intent);
                            }
                        }
                        if (started) {
                            // The worker thread blocks until the runnable on the main looper
                            // counts the latch down, so each message finishes before the next item
                            // is taken.
                            CountDownLatch countDownLatch = new CountDownLatch(1);
                            new Handler(backgroundService.getMainLooper()).post(new TaskRunnable(20, intent, countDownLatch));
                            try {
                                countDownLatch.await();
                            } catch (InterruptedException e) {
                                Log.i("FLTFireMsgService", "Exception waiting to execute Dart callback", e);
                            }
                        }
                    }
                    // Reached on every path above, including skipped and queued messages, so the
                    // job system sees each dequeued item finished.
                    workItem.complete();
                }
            case 12:
                Object dataLock = ((LiveData) this.target).a;
                LiveData liveData = (LiveData) this.target;
                Object pendingData;
                // The field is read and replaced with the class's static value while holding the
                // lock, so a concurrent writer sees the reset. The call with the taken value then
                // runs outside the lock.
                synchronized (dataLock) {
                    pendingData = liveData.f;
                    liveData.f = LiveData.k;
                }
                ((LiveData) this.target).i(pendingData);
                return;
            case 13:
                AnimatorHolder animatorHolder = (AnimatorHolder) this.target;
                int animationState = animatorHolder.animationState;
                ValueAnimator valueAnimator = animatorHolder.animator;
                // State 1 cancels the running animator first and state 2 uses it as is; any other
                // state leaves it alone and returns.
                if (animationState != 1) {
                    if (animationState != 2) {
                        return;
                    }
                } else {
                    valueAnimator.cancel();
                }
                animatorHolder.animationState = 3;
                // Animates from the current animated value down to 0 over 500 ms, after marking
                // state 3. The cast requires that the animator was set up with float values.
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                return;
            case 14:
                // Starts the pending moves, changes and additions of the item animator.
                ItemAnimatorListener itemAnimatorListener = ((RecyclerView) this.target).F0;
                // Nothing happens when the view has no item animator or when all four pending
                // lists are empty.
                if (itemAnimatorListener != null) {
                    PendingAnimationsAnimator pendingAnimationsAnimator = (PendingAnimationsAnimator) itemAnimatorListener;
                    ArrayList pendingRemovals = pendingAnimationsAnimator.pendingRemovals;
                    boolean removalsEmpty = pendingRemovals.isEmpty();
                    ArrayList pendingMoves = pendingAnimationsAnimator.pendingMoves;
                    boolean movesEmpty = pendingMoves.isEmpty();
                    ArrayList pendingChanges = pendingAnimationsAnimator.pendingChanges;
                    boolean changesEmpty = pendingChanges.isEmpty();
                    ArrayList pendingAdditions = pendingAnimationsAnimator.pendingAdditions;
                    boolean additionsEmpty = pendingAdditions.isEmpty();
                    if (removalsEmpty && movesEmpty && additionsEmpty && changesEmpty) {
                        return;
                    }
                    Iterator iterator = pendingRemovals.iterator();
                    while (iterator.hasNext()) {
                        ((AnimationHolder) iterator.next()).getClass();
                        throw null;
                    }
                    pendingRemovals.clear();
                    // Pending moves are copied into a new batch and recorded in the animator's
                    // move batches, then the pending list is cleared before the batch starts, so
                    // items added during the run go to the next pass.
                    if (!movesEmpty) {
                        ArrayList moves = new ArrayList();
                        moves.addAll(pendingMoves);
                        pendingAnimationsAnimator.movesList.add(moves);
                        pendingMoves.clear();
                        AnimationStarter moveStarter = new AnimationStarter(pendingAnimationsAnimator, moves, 0);
                        if (!removalsEmpty) {
                            ((ViewHolderAnimation) moves.get(0)).getClass();
                            throw null;
                        }
                        // With no removals in this pass, the moves start immediately.
                        moveStarter.run();
                    }
                    // Changes follow the same copy, record and clear steps as moves, and the batch
                    // runs at once when there were no removals.
                    if (!changesEmpty) {
                        ArrayList changes = new ArrayList();
                        changes.addAll(pendingChanges);
                        pendingAnimationsAnimator.changesList.add(changes);
                        pendingChanges.clear();
                        MultiTaskRunnable changeStarter = new MultiTaskRunnable(pendingAnimationsAnimator, changes, 4, false);
                        if (!removalsEmpty) {
                            ((AnimationItem) changes.get(0)).getClass();
                            throw null;
                        }
                        changeStarter.run();
                    }
                    if (additionsEmpty) {
                        return;
                    }
                    // Additions come last and start immediately only when this pass had no
                    // removals, moves or changes.
                    ArrayList additions = new ArrayList();
                    additions.addAll(pendingAdditions);
                    pendingAnimationsAnimator.additionsList.add(additions);
                    pendingAdditions.clear();
                    AnimationStarter additionStarter = new AnimationStarter(pendingAnimationsAnimator, additions, 1);
                    if (!removalsEmpty || !movesEmpty || !changesEmpty) {
                        Math.max(!movesEmpty ? pendingAnimationsAnimator.moveDuration : 0L, !changesEmpty ? pendingAnimationsAnimator.changeDuration : 0L);
                        ((AnimationHolder) additions.get(0)).getClass();
                        Field supportField = ViewSupport.cachedField;
                        throw null;
                    }
                    additionStarter.run();
                    return;
                }
                return;
            case 15:
                ((StaggeredGridLayoutManager) this.target).L();
                return;
            case 16:
                StateDrawableView stateDrawableView = (StateDrawableView) this.target;
                // The pending runnable reference is cleared before the state refresh, so the view
                // can schedule a new one during or after drawableStateChanged.
                stateDrawableView.pendingStateRunnable = null;
                stateDrawableView.drawableStateChanged();
                return;
            case 17:
                Toolbar toolbar = (Toolbar) this.target;
                ActionMenuView actionMenuView = toolbar.b0;
                // Either the menu view or its presenter may be absent; popups are dismissed only
                // when both exist.
                if (actionMenuView != null) {
                    MenuPresenter menuPresenter = actionMenuView.t0;
                    if (menuPresenter != null) {
                        menuPresenter.dismissPopupMenus();
                    }
                }
                return;
            case 18:
                ((Scheduler) this.target).runPending();
                return;
            case 19:
                ((ServiceController) this.target).uploadController.runUploadCycle();
                return;
            case 20:
                ServiceBinder serviceBinder = (ServiceBinder) this.target;
                MeasurementServiceConnector measurementServiceConnector = serviceBinder.connector;
                MeasurementAppContext measurementAppContext = (MeasurementAppContext) measurementServiceConnector.host;
                // Reports a disconnect for the measurement service component, built from the app
                // context and the service class name, as if the binding had dropped.
                measurementServiceConnector.onServiceDisconnected(new ComponentName(measurementAppContext.context, "com.google.android.gms.measurement.AppMeasurementService"));
                return;
            case 21:
                Code32Bridge code32Bridge = (Code32Bridge) this.target;
                MeasurementServiceConnector bridgeConnector = ((ServiceBinder) code32Bridge.binder).connector;
                TaskExecutor taskExecutor = ((MeasurementAppContext) bridgeConnector.host).executor;
                // The executor is checked for initialization before the service task (mode 0) is
                // submitted to it.
                MeasurementAppContext.checkInitialized(taskExecutor);
                taskExecutor.submit(new ServiceTask(bridgeConnector, 0));
                return;
            case 22:
                JobInfoHolder jobInfoHolder = (JobInfoHolder) this.target;
                AppSessionController appSessionController = (AppSessionController) jobInfoHolder.listener.controller;
                Long backgroundedAt = jobInfoHolder.backgroundedAt;
                // Records the move to background. It sets the config flag and the controller's own
                // flag, then updates alarms, may send a session snapshot and may schedule a batch
                // upload, asserting the worker thread before touching controller state.
                appSessionController.assertOnWorkerThread();
                MeasurementAppContext sessionAppContext = (MeasurementAppContext) appSessionController.host;
                AnalyticsLogger analyticsLogger = sessionAppContext.logger;
                MeasurementAppContext.checkInitialized(analyticsLogger);
                analyticsLogger.infoLog.log("Application going to the background");
                ConfigHolder configHolder = sessionAppContext.configHolder;
                MeasurementAppContext.checkReady(configHolder);
                configHolder.backgroundFlag.set(true);
                appSessionController.assertOnWorkerThread();
                appSessionController.inBackground = true;
                AppConfig appConfig = sessionAppContext.appConfig;
                // For an unrestricted config, the alarm scheduler is updated with the holder's
                // elapsed time and both flags false, and its pending upload is cancelled.
                if (!appConfig.isRestricted()) {
                    long elapsedTime = jobInfoHolder.elapsedTime;
                    AlarmScheduler alarmScheduler = appSessionController.alarmScheduler;
                    alarmScheduler.update(elapsedTime, false, false);
                    ((UploadScheduler) alarmScheduler.callback).cancel();
                }
                AnalyticsLogger backgroundLogger = sessionAppContext.logger;
                MeasurementAppContext.checkInitialized(backgroundLogger);
                backgroundLogger.debugLog.logValue(backgroundedAt, "Application backgrounded at: timestamp_millis");
                PreferencesManager preferencesManager = sessionAppContext.preferencesManager;
                MeasurementAppContext.checkActive(preferencesManager);
                preferencesManager.assertOnWorkerThread();
                preferencesManager.assertInitialized();
                MeasurementAppContext preferencesAppContext = (MeasurementAppContext) preferencesManager.host;
                MeasurementServiceConnector serviceConnector = preferencesAppContext.getServiceConnector();
                serviceConnector.assertOnWorkerThread();
                serviceConnector.assertInitialized();
                // The snapshot is sent by default and skipped only when the connector is remote
                // and its config store reports a service version below 242600.
                boolean sendSnapshot = true;
                if (serviceConnector.isRemoteService()) {
                    ConfigStore connectorConfigStore = ((MeasurementAppContext) serviceConnector.host).configStore;
                    MeasurementAppContext.checkReady(connectorConfigStore);
                    if (connectorConfigStore.getServiceVersion() < 242600) {
                        sendSnapshot = false;
                    }
                }
                if (sendSnapshot) {
                    MeasurementServiceConnector snapshotConnector = preferencesAppContext.getServiceConnector();
                    snapshotConnector.assertOnWorkerThread();
                    snapshotConnector.assertInitialized();
                    // The snapshot is taken from the same connector that then queues it inside a
                    // session task (mode 1).
                    SessionSnapshot sessionSnapshot = snapshotConnector.snapshot(true);
                    snapshotConnector.enqueue(new SessionTask(snapshotConnector, sessionSnapshot, 1));
                }
                ConfigKey batchUploadKey = FeatureFlags.SGTM_BATCH_UPLOAD;
                if (appConfig.isEnabled(null, batchUploadKey)) {
                    ConfigStore configStore = sessionAppContext.configStore;
                    MeasurementAppContext.checkReady(configStore);
                    Context context = sessionAppContext.context;
                    String packageName = context.getPackageName();
                    ConfigKey minLatencyKey = FeatureFlags.SGTM_MIN_LATENCY;
                    // The minimum latency is 1000 ms whenever the store has an override for this
                    // package and config version; otherwise it comes from the minimum-latency flag
                    // for the package.
                    long minLatency = configStore.hasOverride(packageName, appConfig.configVersion) ? 1000L : appConfig.getLong(context.getPackageName(), minLatencyKey);
                    MeasurementAppContext.checkInitialized(backgroundLogger);
                    Long minLatencyValue = Long.valueOf(minLatency);
                    backgroundLogger.verboseLog.logValue(minLatencyValue, "[sgtm] Scheduling batch upload with minimum latency in millis");
                    MeasurementAppContext.checkNotNull(sessionAppContext.batchScheduler);
                    // The batch scheduler is checked for null first; scheduling only happens when
                    // the batch-upload flag is enabled.
                    sessionAppContext.batchScheduler.schedule(minLatency);
                    return;
                }
                return;
            case 23:
                UploadController uploadController = (UploadController) this.target;
                // Must run on the worker thread. It builds each upload component in order,
                // initializing it and storing it on the controller, then marks the controller
                // initialized, prepares the database, prunes stale trigger URIs, stores an install
                // time and starts an upload cycle.
                uploadController.getWorker().assertOnWorkerThread();
                uploadController.uploadListener = new UploadListener(uploadController);
                UploadDatabase uploadDatabase = new UploadDatabase(uploadController);
                uploadDatabase.initialize();
                uploadController.database = uploadDatabase;
                AppConfig uploadConfig = uploadController.getConfig();
                AppIdentity appIdentity = uploadController.appIdentity;
                Checks.checkNotNull(appIdentity);
                // The app identity must be non-null here; it is copied onto the config before the
                // event store and later components are built.
                uploadConfig.appIdentity = appIdentity;
                EventStore eventStore = new EventStore(uploadController);
                eventStore.initialize();
                uploadController.eventStore = eventStore;
                ClientUploader clientUploader = new ClientUploader(uploadController);
                clientUploader.initialize();
                uploadController.clientUploader = clientUploader;
                ServiceFactory serviceFactory = new ServiceFactory(uploadController, 1);
                serviceFactory.initialize();
                uploadController.serviceFactory = serviceFactory;
                FileManager fileManager = new FileManager(uploadController);
                fileManager.initialize();
                uploadController.fileManager = fileManager;
                uploadController.serviceController = new ServiceController(uploadController);
                // A mismatch between initialized and expected component counts is only logged;
                // setup continues and the controller is still marked initialized.
                if (uploadController.componentsInitialized != uploadController.componentsExpected) {
                    uploadController.getLogger().errorLog.logValues(uploadController.componentsInitialized, uploadController.componentsExpected, "Not all upload components initialized");
                }
                uploadController.initialized.set(true);
                uploadController.getLogger().verboseLog.log("UploadController is now fully initialized");
                uploadController.getWorker().assertOnWorkerThread();
                // The database is checked again before prepare and before the trigger cleanup,
                // because both go through the controller's database reference.
                UploadController.requireInitialized(uploadController.database);
                uploadController.database.prepare();
                UploadController.requireInitialized(uploadController.database);
                UploadDatabase triggerDatabase = uploadController.database;
                triggerDatabase.assertOnWorkerThread();
                triggerDatabase.assertInitialized();
                // Cleanup runs only when the database exists and the maximum-age flag is not 0, so
                // a 0 value turns pruning off.
                if (triggerDatabase.databaseExists() && ((Long) FeatureFlags.TRIGGER_URI_MAX_AGE.get(null)).longValue() != 0) {
                    SQLiteDatabase database = triggerDatabase.getDatabase();
                    MeasurementAppContext databaseAppContext = (MeasurementAppContext) triggerDatabase.host;
                    databaseAppContext.clock.getClass();
                    // Rows are deleted when the absolute gap from now is larger than the max age,
                    // so far-future timestamps are removed too. Example: now 10,000 with max age
                    // 3,000 deletes rows stamped 6,000 and 14,000 (gap 4,000 each) and keeps 8,000
                    // (gap 2,000).
                    int deletedRows = database.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(FeatureFlags.TRIGGER_URI_MAX_AGE.get(null))});
                    if (deletedRows > 0) {
                        AnalyticsLogger databaseLogger = databaseAppContext.logger;
                        MeasurementAppContext.checkInitialized(databaseLogger);
                        databaseLogger.verboseLog.logValue(Integer.valueOf(deletedRows), "Deleted stale trigger uris. rowsDeleted");
                    }
                }
                // The install time is written only when it is still 0, so later runs keep the
                // first stored value.
                if (uploadController.eventStore.installTime.get() == 0) {
                    LongTimestampStore longTimestampStore = uploadController.eventStore.installTime;
                    uploadController.getClock().getClass();
                    longTimestampStore.set(System.currentTimeMillis());
                }
                uploadController.runUploadCycle();
                return;
            case 24:
                MeasurementAppContext scheduledAppContext = (MeasurementAppContext) ((ServiceContextHolder) this.target).appContext;
                MeasurementAppContext.checkNotNull(scheduledAppContext.batchScheduler);
                // Schedules a batch upload after the delay read from the upload-delay flag, once
                // the scheduler is checked non-null.
                scheduledAppContext.batchScheduler.schedule(((Long) FeatureFlags.UPLOAD_DELAY.get(null)).longValue());
                return;
            case 25:
                MeasurementAppContext triggerAppContext = (MeasurementAppContext) this.target;
                ConfigStore triggerConfigStore = triggerAppContext.configStore;
                MeasurementAppContext.checkReady(triggerConfigStore);
                triggerConfigStore.assertOnWorkerThread();
                // Only eligibility 1 proceeds. Any pending upload timer is cancelled, then the
                // trigger task (mode 3) runs on a new thread instead of the caller's thread; any
                // other value just logs a warning.
                if (triggerConfigStore.getEligibility() == 1) {
                    PreferencesManager triggerPreferences = triggerAppContext.preferencesManager;
                    MeasurementAppContext.checkActive(triggerPreferences);
                    triggerPreferences.assertOnWorkerThread();
                    UploadTimer uploadTimer = triggerPreferences.uploadTimer;
                    if (uploadTimer != null) {
                        uploadTimer.cancel();
                    }
                    MeasurementAppContext.checkActive(triggerPreferences);
                    new Thread(new TriggerTask(triggerPreferences, 3)).start();
                    return;
                }
                AnalyticsLogger triggerLogger = triggerAppContext.logger;
                MeasurementAppContext.checkInitialized(triggerLogger);
                triggerLogger.warningLog.log("registerTrigger called but app not eligible");
                return;
            case 26:
                ScrollAnimator scrollAnimator = (ScrollAnimator) this.target;
                // When the animator is no longer animating, the frame does nothing and is not
                // re-posted, which ends the chain.
                if (scrollAnimator.animating) {
                    boolean needsReset = scrollAnimator.needsReset;
                    FlingCalculator flingCalculator = scrollAnimator.scroller;
                    // On the first frame after a reset, the fling calculator's start and last
                    // times are set to now, its stop time is cleared to -1 and its ramp value is
                    // set to 0.5.
                    if (needsReset) {
                        scrollAnimator.needsReset = false;
                        long startTime = AnimationUtils.currentAnimationTimeMillis();
                        flingCalculator.startTime = startTime;
                        flingCalculator.stopTime = -1L;
                        flingCalculator.lastTime = startTime;
                        flingCalculator.rampValue = 0.5f;
                    }
                    // Animation stops once a stop time is set and the ramp-down period after it
                    // has passed, or when shouldAnimate returns false.
                    if ((flingCalculator.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > flingCalculator.stopTime + flingCalculator.rampDownDuration) || !scrollAnimator.shouldAnimate()) {
                        scrollAnimator.animating = false;
                    } else {
                        boolean needsCancel = scrollAnimator.needsCancel;
                        View targetView = scrollAnimator.targetView;
                        if (needsCancel) {
                            scrollAnimator.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // Action 3 is the platform's ACTION_CANCEL. It is sent once to the
                            // target view so the view drops its current touch gesture before
                            // programmatic scrolling begins.
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            targetView.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        // A last time of 0 means start was never called, so no time delta can be
                        // measured.
                        if (flingCalculator.lastTime == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentTime = AnimationUtils.currentAnimationTimeMillis();
                        float rampValue = flingCalculator.valueAt(currentTime);
                        long elapsed = currentTime - flingCalculator.lastTime;
                        flingCalculator.lastTime = currentTime;
                        // The factor 4r−4r² is 0 at r=0 and r=1 and peaks at 1 when r=0.5.
                        // Example: r=0.5, 16 ms elapsed and velocity 0.5 give 16×1×0.5=8 pixels;
                        // the int cast drops fractions.
                        int scrollDelta = (int) (elapsed * ((rampValue * 4.0f) + ((-4.0f) * rampValue * rampValue)) * flingCalculator.targetVelocity);
                        scrollAnimator.listView.scrollListBy(scrollDelta);
                        Field viewField = ViewSupport.cachedField;
                        // Re-posts this same runnable for the next animation frame; this chain is
                        // what keeps the scroll running.
                        targetView.postOnAnimation(this);
                    }
                }
                return;
            case 27:
                forceReleaseWakeLock();
                return;
            case 28:
                ((SheetController) this.target).setDragState(0);
                return;
            default:
                BottomSheetCallback bottomSheetCallback = (BottomSheetCallback) this.target;
                // The posted flag is cleared first, so the callback can be posted again.
                bottomSheetCallback.posted = false;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) bottomSheetCallback.behavior;
                SheetController sheetController = bottomSheetBehavior.M;
                // While the sheet controller is still settling, settleTo is called again with the
                // stored target state.
                if (sheetController != null && sheetController.isSettling()) {
                    bottomSheetCallback.settleTo(bottomSheetCallback.targetState);
                    return;
                } else {
                    if (bottomSheetBehavior.L == 2) {
                        bottomSheetBehavior.A(bottomSheetCallback.targetState);
                        return;
                    }
                    return;
                }
        }
    }

    public DispatchRunnable(ApiRegistry apiRegistry, ApiTask apiTask) {
        // Builds kind 9; only the task is stored as the target.
        this.kind = 9;
        this.target = apiTask;
    }

    public DispatchRunnable(ServiceController serviceController, boolean flag) {
        // Builds kind 19, which runs an upload cycle through the service controller; a null
        // controller fails right away through requireNonNull.
        this.kind = 19;
        Objects.requireNonNull(serviceController);
        this.target = serviceController;
    }

    public DispatchRunnable(ServiceBinder serviceBinder) {
        // Builds kind 20, which reports a disconnect of the measurement service through this
        // binder's connector; a null binder fails through requireNonNull.
        this.kind = 20;
        Objects.requireNonNull(serviceBinder);
        this.target = serviceBinder;
    }
}
