/*
 * A single Runnable whose run method picks one of many unrelated jobs by taskId: service connect
 * and disconnect callbacks, queuing an upload runnable, delivering a task continuation's result,
 * draining a sequential worker's queue, running a serial task queue in batches, timing out an IPC
 * request, clearing an animation batch, opening an overflow menu popup, sending a screen or
 * session id to a service, and a long measurement startup routine. Each constructor fixes taskId
 * and fills target and payload, whose types and roles differ per case. Cases 1 and 3 reuse payload
 * as the runnable currently executing, and toString reads it for case 3.
 */
package app.analytics.tasks;

import scheduling.SerialExecutor;
import scheduling.ErrorReporter;

import workqueue.TaskQueue;

import contexts.ErrorSeverity;

import receivers.ServiceContextHolder;

import storage.LongTimestampStore;

import app.task.TaskRequest;
import app.task.TaskClient;

import errors.ErrorResult;

import preconditions.Validator;

import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import executors.SequentialWorker;

import com.google.android.gms.internal.measurement.InstallReferrerService;
import com.google.android.gms.internal.measurement.KoreaPostBridge;
import com.google.android.gms.internal.measurement.TriopticBridge;
import com.google.android.gms.internal.measurement.MeasurementFlags;
import com.google.android.gms.internal.measurement.ReferrerDetails;
import com.google.android.gms.internal.measurement.AppContext;
import com.google.android.gms.internal.measurement.ReferrerBinder;
import com.google.android.gms.internal.measurement.ParcelUtils;

import animation.AnimationItem;
import animation.PendingAnimationsAnimator;

import actionmenu.MenuPresenter;
import actionmenu.PopupMenuHelper;

import menus.MenuPopup;
import menus.MenuPopupWrapper;

import menucallbacks.MenuItemHolder;
import menucallbacks.ServiceHolder;

import menuhost.MenuContributor;

import functions.ConsumerCallback;

import startup.BatchRequest;

import wrappers.DeviceUtils;
import wrappers.Wrap;

import compat.ReceiverCompat;

import prefs.StringPreference;

import text.ToStringBuilder;

import components.ComponentBase;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import app.dispatch2.ConsentType;
import app.dispatch2.ConsentSettings;
import app.dispatch2.GoogleAppIdResolver;
import app.dispatch2.DelayedTask;
import app.dispatch2.MultiDispatcher;
import app.dispatch2.AnalyticsServiceProxy;
import app.dispatch2.UploadController;
import app.dispatch2.RoyalMailBridge;
import app.dispatch2.ConfigStore;
import app.dispatch2.TelepenBridge;
import app.dispatch2.SessionSnapshot;
import app.dispatch2.ConsentChangeListener;
import app.dispatch2.PreferencesManager;
import app.dispatch2.UpuTagBridge;
import app.dispatch2.UspsIntelligentMailBridge;
import app.dispatch2.AnalyticsLogger;
import app.dispatch2.ConfigHolder;
import app.dispatch2.AppConfig;
import app.dispatch2.ServiceTask;
import app.dispatch2.ServiceBinder;
import app.dispatch2.TaskExecutor;
import app.dispatch2.MeasurementServiceConnector;
import app.dispatch2.MeasurementAppContext;
import app.dispatch2.AppSessionController;
import app.dispatch2.FeatureFlags;
import app.dispatch2.ReleasableHolder;
import app.dispatch2.ScreenEvent;
import app.dispatch2.JobSchedulerController;
import app.dispatch2.SessionTimer;
import app.dispatch2.InstallReferrerRequest;
import app.dispatch2.ConsentUpdateTask;
import app.dispatch2.TrackingPolicy;
import app.dispatch2.ConsentState;
import app.dispatch2.TriggerUri;
import app.dispatch2.ConsentStatus;
import app.dispatch2.UploadScheduler;

import tasks.CompletionListener;
import tasks.ListenerCallback;
import tasks.TaskException;
import tasks.PendingTask;
import tasks.TaskRunner;
import tasks.TaskHolder;
import tasks.TaskHandle;

/**
 * Runnable whose work is selected by {@code taskId}; {@code payload} and {@code target}
 * carry the objects the selected task operates on.
 */
public final class MultiTaskRunnable implements Runnable {
    /**
     * Chooses the branch in run and toString; only constructors set it. Values 0 to 17 have their
     * own branches, and any other value reaches the default branch, which treats target as a
     * Callable and payload as a TaskHandle.
     */
    final public int taskId;
    /**
     * Not final because cases 1 and 3 overwrite it with the runnable being executed; for case 3 it
     * goes back to null between runnables, which toString uses to choose what to print.
     */
    public Object payload;
    /**
     * The object the selected task works on; its type depends on taskId and each branch casts it
     * directly.
     */
    final public Object target;

    /**
     * Takes the arguments in (id, payload, target) order, the opposite of the four-argument
     * constructor below.
     */
    public MultiTaskRunnable(int id, Object a, Object b) {
        taskId = id;
        payload = a;
        target = b;
    }

    /**
     * Takes target first and payload second; the boolean only gives this overload a distinct
     * signature and is never read.
     */
    public MultiTaskRunnable(Object a, Object b, int id, boolean dummy) {
        this.taskId = id;
        this.target = a;
        this.payload = b;
    }

    /**
     * Sets up the drain-loop task; payload stays null until the loop takes its first runnable, so
     * toString prints the worker state until then.
     */
    public MultiTaskRunnable(SequentialWorker worker) {
        taskId = 3;
        target = worker;
    }

    /**
     * Runs the connected callback. Under the binder's lock it clears the connecting flag and, only
     * if the connector has no service yet, installs payload as the service, restarts the idle
     * timer and flushes queued work, so the flush can use the new service. After the lock is
     * released, any executor held by the connector is shut down.
     */
    private void onServiceConnected() {
        ServiceBinder binder = (ServiceBinder) target;
        synchronized (binder) {
            binder.connecting = false;
            MeasurementServiceConnector connector = binder.connector;
            // If a service is already installed the new one in payload is ignored, but the
            // executor shutdown below still runs.
            if (!connector.isConnected()) {
                AnalyticsLogger logger = ((MeasurementAppContext) connector.appContext).logger;
                MeasurementAppContext.ensureInitialized(logger);
                logger.debug.log("Connected to remote service");
                AnalyticsServiceProxy service = (AnalyticsServiceProxy) payload;
                // Installing the service is restricted to the connector's worker thread, so this
                // callback must already be running there.
                connector.checkOnWorkerThread();
                connector.service = service;
                connector.resetIdleTimer();
                connector.flushQueue();
            }
        }
        // Re-reads the connector from the binder after leaving the synchronized block; the
        // shutdown needs no binder lock.
        MeasurementServiceConnector connector = ((ServiceBinder) target).connector;
        ExecutorService executorService = connector.executor;
        if (executorService != null) {
            // shutdownNow interrupts anything still running on that executor; nulling the field
            // means a later callback finds nothing left to shut down.
            executorService.shutdownNow();
            connector.executor = null;
        }
    }

    /**
     * Appends target to the controller's pending list and then processes the list. The readiness
     * and worker-thread checks run before the list is touched, so a failing check leaves the list
     * unchanged.
     */
    private void addPendingRunnable() {
        UploadController controller = (UploadController) payload;
        controller.checkReady();
        controller.getScheduler().checkOnWorkerThread();
        // The list is created lazily on first use, so it is null until the first runnable is
        // queued.
        if (controller.pendingRunnables == null) {
            controller.pendingRunnables = new ArrayList<>();
        }
        controller.pendingRunnables.add((Runnable) target);
        controller.processPending();
    }

    /**
     * Delivers a continuation result. A canceled source task cancels the result task without
     * calling the continuation. Otherwise continuation.then runs and its value or exception goes
     * into resultTask. Only Exception subclasses are caught, so an Error thrown by the
     * continuation propagates out of run.
     */
    private void deliverResult() {
        TaskRunner runner = (TaskRunner) target;
        PendingTask task = (PendingTask) payload;
        if (((TaskHandle) task).canceled) {
            runner.resultTask.cancel();
            return;
        }

        Object result;
        try {
            result = runner.continuation.then(task);
        } catch (TaskException e) {
            // Unwraps a TaskException so the result task carries its cause. For example, a
            // TaskException wrapping an IOException stores the IOException, while one whose cause
            // is null or an Error stores the TaskException itself.
            if (e.getCause() instanceof Exception) {
                runner.resultTask.setException((Exception) e.getCause());
            } else {
                runner.resultTask.setException(e);
            }
            return;
        } catch (Exception e) {
            runner.resultTask.setException(e);
            return;
        }
        // Reached only when the continuation returned normally; a null return is stored as a null
        // result.
        runner.resultTask.setResult(result);
    }

    /**
     * Calls the holder's listener as a CompletionListener with the task while holding holder.lock.
     * The listener is read inside the lock, so a caller that changes it under the same lock never
     * races with this call.
     */
    private void removeRequest() {
        TaskHolder holder = (TaskHolder) target;
        PendingTask task = (PendingTask) payload;
        synchronized (holder.lock) {
            ((CompletionListener) holder.listener).onComplete(task);
        }
    }

    /**
     * Passes the task's result to the holder's listener as a success callback. It does nothing
     * when no listener is set. Both the read and the call happen under holder.lock.
     */
    private void notifyCompletion() {
        TaskHolder holder = (TaskHolder) target;
        PendingTask task = (PendingTask) payload;
        synchronized (holder.lock) {
            ListenerCallback callback = (ListenerCallback) holder.listener;
            if (callback != null) {
                callback.onSuccess(task.getResult());
            }
        }
    }

    /**
     * Drains the worker's queue on the calling thread. The first pass under the queue lock returns
     * at once if the state is already 4, which toString names RUNNING, so only one drain runs per
     * worker at a time. Otherwise it increments runCount and marks the state 4. Each later pass
     * polls one runnable under the lock and runs it outside the lock. An empty poll sets the state
     * to 1, named IDLE, and ends the loop.
     */
    public void drainQueue() {
        SequentialWorker worker = (SequentialWorker) target;
        // Acts as a flag for whether this call has claimed the worker; it changes from 0 to 1 only
        // once, so the RUNNING check happens only on the first pass.
        int n = 0;
        boolean interrupted = false;
        try {
            while (true) {
                synchronized (worker.queue) {
                    if (n == 0) {
                        if (worker.state == 4) {
                            return;
                        }
                        worker.runCount += 1L;
                        worker.state = 4;
                        n = 1;
                    }
                    // The polled runnable is kept in payload so toString can show it while it
                    // runs.
                    payload = (Runnable) worker.queue.poll();
                    if (payload == null) {
                        worker.state = 1;
                        return;
                    }
                }
                // Thread.interrupted clears the flag before each runnable, so an interrupt left by
                // one runnable does not reach the next. The accumulated value is restored in the
                // outer finally so the caller still sees it.
                interrupted |= Thread.interrupted();
                try {
                    ((Runnable) payload).run();
                } catch (RuntimeException e) {
                    // Only RuntimeException is caught and logged, and the loop continues with the
                    // next runnable; an Error escapes to case 3 in run, which resets the state.
                    SequentialWorker.LOGGER.log(Level.SEVERE, "Exception while executing runnable " + (Runnable) payload, e);
                } finally {
                    // Clearing in finally makes toString report the worker state again between
                    // runnables.
                    payload = null;
                }
            }
        } finally {
            // Re-asserts any interrupt seen during the drain once the loop exits, whether it
            // returned normally or threw.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Dispatches on taskId. Each branch casts target and payload to the types its constructor
     * stored, so a mismatched combination fails with ClassCastException.
     */
    @Override
    public final void run() {
        switch (taskId) {
            // Waits for a request to finish. On success it completes the dispatcher and updates
            // the preferences manager's trigger state, and on failure it reports the cause to the
            // dispatcher. dispatcher.first holds the TriggerUri and dispatcher.second holds the
            // PreferencesManager.
            case 0: {
                MultiDispatcher dispatcher = (MultiDispatcher) target;
                UspsPlanetRequest request = (UspsPlanetRequest) payload;
                try {
                    if (false) {
                        throw (ExecutionException) null;
                    }
                    // Any failure returns early through onFailure, so the trigger state below
                    // changes only after a successful wait.
                    AppContext.awaitDone(request);
                } catch (ExecutionException e) {
                    // ExecutionException is unwrapped so onFailure receives the underlying cause;
                    // any other Throwable is passed as it is.
                    dispatcher.onFailure(e.getCause());
                    return;
                } catch (Throwable e) {
                    dispatcher.onFailure(e);
                    return;
                }
                PreferencesManager manager = (PreferencesManager) dispatcher.second;
                manager.checkOnWorkerThread();
                dispatcher.complete();
                // Clears the pending flag and sets the state to 1 before logging and fetching
                // again, so fetchTriggers sees the request as finished.
                manager.triggerFetchPending = false;
                manager.triggerState = 1;
                AnalyticsLogger logger = ((MeasurementAppContext) manager.appContext).logger;
                MeasurementAppContext.ensureInitialized(logger);
                TriggerUri triggerUri = (TriggerUri) dispatcher.first;
                logger.debug.logWithValue(triggerUri.uri, "Successfully registered trigger URI");
                // Starts the next trigger fetch, so one successful registration leads into
                // processing the next one.
                manager.fetchTriggers();
                return;
            }
            case 1: {
                // Runs payload and then keeps pulling tasks from the queue on this thread. Each
                // task's Throwable is reported and does not stop the loop. The loop ends when
                // nextTask returns null.
                int i = 0;
                TaskQueue queue;
                SerialExecutor serialExecutor;
                while (true) {
                    try {
                        ((Runnable) payload).run();
                    } catch (Throwable th) {
                        ErrorReporter.report(th, ErrorSeverity.EMPTY);
                    }
                    // The queue is re-read each pass because the value is also needed after the
                    // loop for the re-dispatch.
                    queue = (TaskQueue) target;
                    Runnable next = queue.nextTask();
                    if (next == null) {
                        return;
                    }
                    // The next task is stored in payload before any hand-off, so a re-dispatched
                    // run starts with that task.
                    payload = next;
                    // Trace: with 40 queued tasks, tasks 1 to 16 run before i reaches 16, then
                    // isDispatchNeeded is checked with task 17 in payload. Because i is never
                    // reset, from then on the check runs after every task.
                    if (++i < 16) {
                        continue;
                    }
                    // After 16 tasks, hand the rest back to the dispatcher if it wants to reschedule
                    serialExecutor = queue.dispatcher;
                    if (serialExecutor.isDispatchNeeded(queue)) {
                        break;
                    }
                }
                // Re-posts this same runnable through the dispatcher; the remaining tasks continue
                // when that dispatch runs.
                serialExecutor.dispatch(queue, this);
                return;
            }
            // Times out one IPC request. Under the client's lock it looks up the request by id and
            // acts only if it is still pending, so a request already answered and removed is left
            // alone.
            case 2: {
                TaskClient client = (TaskClient) payload;
                // Only the request id is used for the lookup; the object in target is not
                // necessarily the one found in the map.
                int requestId = ((TaskRequest) target).requestId;
                synchronized (client) {
                    TaskRequest request = (TaskRequest) client.pendingRequests.get(requestId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        client.pendingRequests.remove(requestId);
                        request.fail(new ErrorResult("Timed out waiting for response", null));
                        // After the timed-out request is removed, the client gets a chance to shut
                        // down if nothing else is pending.
                        client.stopIfIdle();
                    }
                }
                return;
            }
            case 3:
                // Runs the drain loop. An Error from a runnable propagates after the state is
                // reset to 1 under the queue lock; without the reset the state would stay 4 and
                // every later drain would return at once.
                try {
                    drainQueue();
                    return;
                } catch (Error e) {
                    SequentialWorker worker = (SequentialWorker) target;
                    synchronized (worker.queue) {
                        worker.state = 1;
                    }
                    throw e;
                }
            // Goes through a finished animation batch, clears the list and removes it from the
            // animator's pending batches. The only work done per item is getClass, which throws on
            // a null element before the list is cleared.
            case 4: {
                ArrayList arrayList = (ArrayList) payload;
                Iterator it = arrayList.iterator();
                PendingAnimationsAnimator animator;
                while (true) {
                    boolean hasNext = it.hasNext();
                    animator = (PendingAnimationsAnimator) target;
                    if (!hasNext) {
                        break;
                    }
                    AnimationItem animationItem = (AnimationItem) it.next();
                    animator.getClass();
                    animationItem.getClass();
                }
                // The list is cleared before removal, so anyone else still holding this list sees
                // it empty.
                arrayList.clear();
                animator.pendingBatches.remove(arrayList);
                return;
            }
            case 5: {
                // Opens the overflow popup that was posted earlier. The chain before the
                // window-token check walks from the menu through the toolbar.
                MenuPresenter menuPresenter = (MenuPresenter) target;
                MenuPopupWrapper menu = menuPresenter.menu;
                if (menu != null) {
                    MenuItemHolder menuItem = menu.callback;
                    if (menuItem != null) {
                        ServiceHolder menuCallback = ((ActionMenuView) menuItem.menuView).u0;
                        if (menuCallback != null) {
                            Toolbar toolbar = (Toolbar) menuCallback.toolbar;
                            MenuPresenter toolbarPresenter = toolbar.b0.t0;
                            MenuPopup overflowPopup;
                            if (toolbarPresenter == null || (overflowPopup = toolbarPresenter.overflowPopup) == null
                                    || !overflowPopup.isShowing()) {
                                Iterator iterator = toolbar.H0.providers.iterator();
                                if (iterator.hasNext()) {
                                    ((MenuContributor) iterator.next()).getClass();
                                    throw null;
                                }
                            }
                        }
                    }
                }
                // The popup is shown only while the overflow button is attached to a window, since
                // a null window token means there is nowhere to anchor it.
                if (menuPresenter.overflowButton != null && menuPresenter.overflowButton.getWindowToken() != null) {
                    PopupMenuHelper popupHelper = (PopupMenuHelper) payload;
                    // A popup that is already showing is just recorded; one that is not showing is
                    // shown only when it has an anchor view, otherwise it is neither shown nor
                    // recorded.
                    if (popupHelper.isShowing()) {
                        menuPresenter.overflowPopup = popupHelper;
                    } else if (popupHelper.anchorView != null) {
                        popupHelper.show(0, 0, false, false);
                        menuPresenter.overflowPopup = popupHelper;
                    }
                }
                // Cleared in every path, so this posted runnable counts as consumed even when no
                // popup was shown.
                menuPresenter.pendingOpenRunnable = null;
                return;
            }
            // Hands target to the consumer in payload.
            case 6: {
                ConsumerCallback consumerCallback = (ConsumerCallback) payload;
                consumerCallback.accept(target);
                return;
            }
            // Asks a bound install-referrer service for details about the package. It must run on
            // the scheduler's worker thread, and it sends a Bundle holding package_name in a
            // binder transaction with code 1.
            case 7: {
                InstallReferrerRequest referrerRequest = (InstallReferrerRequest) target;
                MeasurementAppContext context = referrerRequest.connection.appContext;
                TaskExecutor scheduler = context.scheduler;
                MeasurementAppContext.ensureInitialized(scheduler);
                scheduler.checkOnWorkerThread();
                Bundle bundle = new Bundle();
                bundle.putString("package_name", referrerRequest.packageName);
                KoreaPostBridge bridge = (KoreaPostBridge) payload;
                try {
                    ReferrerBinder binder = (InstallReferrerService) bridge;
                    Parcel request = binder.obtainData();
                    ParcelUtils.writeParcelable(request, bundle);
                    // The reply parcel is read into a Bundle and then recycled; a null Bundle is
                    // logged as an error.
                    Parcel reply = binder.transact(request, 1);
                    Bundle response = (Bundle) ParcelUtils.readParcelable(reply, Bundle.CREATOR);
                    reply.recycle();
                    if (response == null) {
                        AnalyticsLogger logger = context.logger;
                        MeasurementAppContext.ensureInitialized(logger);
                        logger.error.log("Install Referrer Service returned a null response");
                    }
                } catch (Exception e) {
                    // Any exception from the transaction or from parsing is logged with its
                    // message.
                    AnalyticsLogger logger = context.logger;
                    MeasurementAppContext.ensureInitialized(logger);
                    String message = e.getMessage();
                    logger.error.logWithValue(message, "Exception occurred while retrieving the Install Referrer");
                }
                TaskExecutor scheduler2 = context.scheduler;
                MeasurementAppContext.ensureInitialized(scheduler2);
                scheduler2.checkOnWorkerThread();
                throw new IllegalStateException("Unexpected call on client side");
            }
            case 8: {
                // Runs the measurement startup on the scheduler's worker thread. It builds the
                // components, initializes each one, logs identity and debug hints, applies consent
                // defaults, registers receivers, deals with a changed app id, and schedules
                // trigger fetching. Each component's initialized flag guards against a second
                // start, and each successful init increments initializedCount, which is later
                // compared with expectedComponentCount.
                MeasurementAppContext appContext = (MeasurementAppContext) target;
                TaskExecutor scheduler = appContext.scheduler;
                MeasurementAppContext.ensureInitialized(scheduler);
                scheduler.checkOnWorkerThread();
                AppConfig config = appContext.config;
                ((MeasurementAppContext) config.appContext).getClass();
                // Components are created and assigned to the context in this order; the steps
                // below read identity, configStore and storedConfig through the context.
                ReleasableHolder releasableHolder = new ReleasableHolder(appContext);
                releasableHolder.prepare();
                appContext.releasableHolder = releasableHolder;
                BatchRequest batch = (BatchRequest) payload;
                ReferrerDetails initDetails = (ReferrerDetails) batch.initParams;
                // A batch without init parameters passes 0 as the identity's init timestamp.
                long initTimestamp = initDetails == null ? 0L : initDetails.initTimestamp;
                RoyalMailBridge identity = new RoyalMailBridge(appContext, batch.source, initTimestamp);
                identity.initialize();
                appContext.identity = identity;
                TelepenBridge telepenBridge = new TelepenBridge(appContext);
                telepenBridge.initialize();
                appContext.telepenBridge = telepenBridge;
                MeasurementServiceConnector connector = new MeasurementServiceConnector(appContext);
                connector.initialize();
                appContext.serviceConnector = connector;
                ConfigStore configStore = appContext.configStore;
                // A repeated start throws here before any state in the config store changes.
                if (configStore.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                configStore.checkOnWorkerThread();
                // The seed comes from SecureRandom. A zero draws once more, and if the second draw
                // is also zero only a warning is logged: zero is still stored as the seed.
                Random random = new SecureRandom();
                long nextLong = random.nextLong();
                // A zero seed is retried once before it is accepted
                if (nextLong == 0L) {
                    nextLong = random.nextLong();
                    if (nextLong == 0L) {
                        AnalyticsLogger storeLogger = ((MeasurementAppContext) configStore.appContext).logger;
                        MeasurementAppContext.ensureInitialized(storeLogger);
                        storeLogger.warning.log("Utils falling back to Random for random id");
                    }
                }
                // initialized is set after the seed and count updates, so a failure earlier leaves
                // the store marked uninitialized.
                configStore.randomSeed.set(nextLong);
                MeasurementAppContext storeContext = (MeasurementAppContext) configStore.appContext;
                storeContext.initializedCount.incrementAndGet();
                configStore.initialized = true;
                ConfigHolder storedConfig = appContext.storedConfig;
                if (storedConfig.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                storedConfig.preferences = ((MeasurementAppContext) storedConfig.appContext).context
                        .getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
                // hasBeenOpened records the value from before this run: false on the first launch,
                // which also persists true for later launches.
                boolean hasBeenOpened = storedConfig.preferences.getBoolean("has_been_opened", false);
                storedConfig.hasBeenOpened = hasBeenOpened;
                if (!hasBeenOpened) {
                    final SharedPreferences.Editor edit = storedConfig.preferences.edit();
                    edit.putBoolean("has_been_opened", true);
                    edit.apply();
                }
                // A negative monitor interval from the flags is clamped to 0.
                storedConfig.sessionTimer = new SessionTimer(storedConfig,
                        Math.max(0L, ((Long) FeatureFlags.MONITOR_INTERVAL.get(null)).longValue()));
                ((MeasurementAppContext) storedConfig.appContext).initializedCount.incrementAndGet();
                storedConfig.initialized = true;
                // Fills the identity: package name, installer, version data, app name,
                // collection-state log, app id, safelisted events and the instant-app flag.
                RoyalMailBridge appMeasurementInstaller = appContext.identity;
                if (appMeasurementInstaller.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                MeasurementAppContext identityContext = (MeasurementAppContext) appMeasurementInstaller.appContext;
                AnalyticsLogger logger = identityContext.logger;
                MeasurementAppContext.ensureInitialized(logger);
                Long sdkVersion = appMeasurementInstaller.sdkVersion;
                Long dynamiteVersion = appMeasurementInstaller.dynamiteVersion;
                logger.verbose.logWithValues(sdkVersion, dynamiteVersion, "sdkVersion bundled with app, dynamiteVersion");
                Context context2 = identityContext.context;
                String packageName = context2.getPackageName();
                PackageManager packageManager = context2.getPackageManager();
                // Stays "unknown" only when no PackageManager exists; otherwise it is replaced by
                // the lookup result or by the mapping below.
                String installer = "unknown";
                String appName;
                int versionCode;
                String versionName;
                // The labeled blocks set the final values. Leaving packageInfoLookup keeps what
                // was found, while leaving noPackageInfo falls through to the defaults Unknown and
                // Integer.MIN_VALUE.
                packageInfoLookup:
                {
                    noPackageInfo:
                    {
                        if (packageManager != null) {
                            versionName = "Unknown";
                            try {
                                installer = packageManager.getInstallerPackageName(packageName);
                            } catch (IllegalArgumentException e) {
                                MeasurementAppContext.ensureInitialized(logger);
                                UspsIntelligentMailBridge appId = AnalyticsLogger.safeAppId(packageName);
                                logger.error.logWithValue(appId, "Error retrieving app installer package name. appId");
                            }
                            // A null installer becomes manual_install and one specific store
                            // installer becomes an empty string; any other name is kept as is.
                            if (installer == null) {
                                installer = "manual_install";
                            } else if ("com.android.vending".equals(installer)) {
                                installer = "";
                            }
                            appName = "Unknown";
                            try {
                                PackageInfo packageInfo = packageManager.getPackageInfo(context2.getPackageName(), 0);
                                // A null PackageInfo goes to the defaults without logging, unlike
                                // the missing-package case below.
                                if (packageInfo == null) {
                                    break noPackageInfo;
                                }
                                CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                                if (!TextUtils.isEmpty(applicationLabel)) {
                                    appName = applicationLabel.toString();
                                } else {
                                    appName = "Unknown";
                                }
                                versionName = packageInfo.versionName;
                                versionCode = packageInfo.versionCode;
                                // Reached only when PackageInfo was found; versionName may be null
                                // if the package declares none.
                                break packageInfoLookup;
                            } catch (PackageManager.NameNotFoundException e) {
                                MeasurementAppContext.ensureInitialized(logger);
                                UspsIntelligentMailBridge appId = AnalyticsLogger.safeAppId(packageName);
                                logger.error.logWithValues(appId, appName, "Error retrieving package info. appId, appName");
                                // On NameNotFoundException, versionName and appName keep the
                                // "Unknown" values set earlier, so the result matches the defaults
                                // apart from the installer.
                                versionCode = Integer.MIN_VALUE;
                                break packageInfoLookup;
                            }
                        }
                        // Reached only when packageManager is null; installer then stays
                        // "unknown".
                        MeasurementAppContext.ensureInitialized(logger);
                        UspsIntelligentMailBridge appId = AnalyticsLogger.safeAppId(packageName);
                        logger.error.logWithValue(appId, "PackageManager is null, app identity information might be inaccurate. appId");
                    }
                    versionCode = Integer.MIN_VALUE;
                    versionName = "Unknown";
                    appName = "Unknown";
                }
                appMeasurementInstaller.packageName = packageName;
                appMeasurementInstaller.installerPackage = installer;
                appMeasurementInstaller.versionName = versionName;
                appMeasurementInstaller.versionCode = versionCode;
                appMeasurementInstaller.appName = appName;
                appMeasurementInstaller.buildTimestamp = 0L;
                // The collection state only selects a log message here. For example, 0 logs
                // collection enabled, 3 logs disabled by the runtime setting, and any value
                // outside 0, 1, 3, 4, 6, 7 and 8 also logs an internal error.
                int state = identityContext.getCollectionState();
                if (state == 0) {
                    MeasurementAppContext.ensureInitialized(logger);
                    logger.verbose.log("App measurement collection enabled");
                } else if (state == 1) {
                    MeasurementAppContext.ensureInitialized(logger);
                    logger.info.log("App measurement deactivated via the manifest");
                } else if (state == 3) {
                    MeasurementAppContext.ensureInitialized(logger);
                    logger.info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                } else if (state == 4) {
                    MeasurementAppContext.ensureInitialized(logger);
                    logger.info.log("App measurement disabled via the manifest");
                } else if (state == 6) {
                    MeasurementAppContext.ensureInitialized(logger);
                    logger.notice.log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                } else if (state == 7) {
                    MeasurementAppContext.ensureInitialized(logger);
                    logger.info.log("App measurement disabled via the global data collection setting");
                } else if (state == 8) {
                    MeasurementAppContext.ensureInitialized(logger);
                    logger.info.log("App measurement disabled due to denied storage consent");
                } else {
                    // Any unlisted state value ends here, including 2 and 5.
                    MeasurementAppContext.ensureInitialized(logger);
                    logger.info.log("App measurement disabled");
                    MeasurementAppContext.ensureInitialized(logger);
                    logger.internalError.log("Invalid scion state in identity");
                }
                // Starts empty so a failed resolution leaves an empty id rather than null.
                appMeasurementInstaller.gmpAppId = "";
                try {
                    String resolvedAppId = GoogleAppIdResolver.resolve(context2, identityContext.appIdOverride);
                    // An empty resolved id is stored as an empty string, and the enabled-for-app
                    // log appears only for state 0 with a successful resolution.
                    appMeasurementInstaller.gmpAppId = !TextUtils.isEmpty(resolvedAppId) ? resolvedAppId : "";
                    if (state == 0) {
                        MeasurementAppContext.ensureInitialized(logger);
                        logger.verbose.logWithValues(appMeasurementInstaller.packageName, appMeasurementInstaller.gmpAppId, "App measurement enabled for app package, google app id");
                    }
                } catch (IllegalStateException e) {
                    MeasurementAppContext.ensureInitialized(logger);
                    UspsIntelligentMailBridge appId = AnalyticsLogger.safeAppId(packageName);
                    logger.error.logWithValues(appId, e, "Fetching Google App Id failed with exception. appId");
                }
                // The safelist comes from a string-array resource whose id is stored as an int
                // under analytics.safelisted_events in the metadata bundle.
                List list = null;
                appMeasurementInstaller.safelistedEvents = null;
                AppConfig identityConfig = identityContext.config;
                identityConfig.getClass();
                Validator.checkNotEmpty("analytics.safelisted_events");
                BaseBundle metadata = identityConfig.getMetadata();
                MeasurementAppContext configContext = (MeasurementAppContext) identityConfig.appContext;
                Integer num;
                // A null metadata bundle is logged as an error; a missing key yields no resource
                // id without logging.
                if (metadata == null) {
                    AnalyticsLogger configLogger = configContext.logger;
                    MeasurementAppContext.ensureInitialized(configLogger);
                    configLogger.error.log("Failed to load metadata: Metadata bundle is null");
                    num = null;
                } else if (metadata.containsKey("analytics.safelisted_events")) {
                    num = metadata.getInt("analytics.safelisted_events");
                } else {
                    num = null;
                }
                if (num != null) {
                    try {
                        // A missing resource is logged and leaves the list null.
                        String[] stringArray = configContext.context.getResources().getStringArray(num);
                        if (stringArray != null) {
                            list = Arrays.asList(stringArray);
                        }
                    } catch (Resources.NotFoundException e) {
                        AnalyticsLogger configLogger = configContext.logger;
                        MeasurementAppContext.ensureInitialized(configLogger);
                        configLogger.error.logWithValue(e, "Failed to load string array from metadata: resource not found");
                    }
                }
                // Decides what becomes safelistedEvents: a null list is stored as null, an empty
                // list is logged and left null, and one invalid event name rejects the whole list.
                safelist:
                {
                    if (list != null) {
                        if (list.isEmpty()) {
                            MeasurementAppContext.ensureInitialized(logger);
                            logger.notice.log("Safelisted event list is empty. Ignoring");
                            break safelist;
                        }
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            String eventName = (String) it.next();
                            ConfigStore eventStore = identityContext.configStore;
                            MeasurementAppContext.ensureNotNull(eventStore);
                            // The first name that fails validation exits the block, so for a list
                            // whose second name is invalid no events are kept.
                            if (!eventStore.isValidEventName("safelisted event", eventName)) {
                                break safelist;
                            }
                        }
                    }
                    // Reached only by a null list or by a list whose names all passed validation.
                    appMeasurementInstaller.safelistedEvents = list;
                }
                // Without a PackageManager the instant-app flag is 0 without checking.
                if (packageManager != null) {
                    appMeasurementInstaller.instantApp = DeviceUtils.isInstantApp(context2) ? 1 : 0;
                } else {
                    appMeasurementInstaller.instantApp = 0;
                }
                ((MeasurementAppContext) appMeasurementInstaller.appContext).initializedCount.incrementAndGet();
                appMeasurementInstaller.initialized = true;
                // The job controller is created, then guarded and initialized like the other
                // components; its JobScheduler comes from getSystemService.
                JobSchedulerController jobController = new JobSchedulerController(appContext);
                jobController.initialize();
                appContext.jobController = jobController;
                if (jobController.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                jobController.jobScheduler = (JobScheduler) ((MeasurementAppContext) jobController.appContext).context.getSystemService("jobscheduler");
                ((MeasurementAppContext) jobController.appContext).initializedCount.incrementAndGet();
                jobController.initialized = true;
                AnalyticsLogger logger2 = appContext.logger;
                MeasurementAppContext.ensureInitialized(logger2);
                config.getSdkVersion();
                Long version = 133005L;
                UpuTagBridge infoLog = logger2.info;
                infoLog.logWithValue(version, "App measurement initialized, version");
                MeasurementAppContext.ensureInitialized(logger2);
                infoLog.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String appPackage = identity.getPackageName();
                if (configStore.isDebugPackage(appPackage, config.debugPackage)) {
                    MeasurementAppContext.ensureInitialized(logger2);
                    infoLog.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                } else {
                    MeasurementAppContext.ensureInitialized(logger2);
                    infoLog.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                            .concat(String.valueOf(appPackage)));
                }
                MeasurementAppContext.ensureInitialized(logger2);
                UpuTagBridge debugLog = logger2.debug;
                debugLog.log("Debug-level message logging enabled");
                // A mismatch between the expected and initialized counts is only logged; startup
                // continues and the context is still marked initialized.
                int expectedCount = appContext.expectedComponentCount;
                AtomicInteger initializedCount = appContext.initializedCount;
                int currentCount = initializedCount.get();
                UpuTagBridge errorLog = logger2.error;
                if (expectedCount != currentCount) {
                    MeasurementAppContext.ensureInitialized(logger2);
                    errorLog.logWithValues(appContext.expectedComponentCount, initializedCount.get(), "Not all components initialized");
                }
                appContext.initialized = true;
                TaskExecutor scheduler2 = appContext.scheduler;
                MeasurementAppContext.ensureInitialized(scheduler2);
                scheduler2.checkOnWorkerThread();
                MeasurementAppContext.ensureCreated(appContext.jobController);
                // The job state from the controller and the trigger URI flag decide below whether
                // to register the app receiver and schedule a job.
                int jobState = appContext.jobController.getJobState();
                MeasurementFlags.ensureLoaded();
                boolean triggersEnabled = config.isFeatureEnabled(null, FeatureFlags.TRIGGER_URIS_ENABLED);
                // Only job state 2 schedules a job.
                boolean scheduleJob = jobState == 2;
                // The receiver is registered when trigger URIs are enabled at trigger API level 1,
                // or when the job state is 2. For example, triggers disabled with job state 0 skip
                // the block entirely.
                registerReceiver:
                {
                    receiverNeeded:
                    {
                        if (triggersEnabled) {
                            configStore.checkOnWorkerThread();
                            if (configStore.getTriggerApiLevel() == 1L) {
                                break receiverNeeded;
                            }
                        }
                        if (!scheduleJob) {
                            break registerReceiver;
                        }
                    }
                    configStore.checkOnWorkerThread();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                    filter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
                    ServiceContextHolder receiver = new ServiceContextHolder(storeContext);
                    ReceiverCompat.registerReceiver(storeContext.context, receiver, filter);
                    AnalyticsLogger receiverLogger = storeContext.logger;
                    MeasurementAppContext.ensureInitialized(receiverLogger);
                    receiverLogger.debug.log("Registered app receiver");
                    // With triggers alone the receiver is registered but no job is scheduled.
                    if (scheduleJob) {
                        MeasurementAppContext.ensureCreated(appContext.jobController);
                        appContext.jobController.scheduleJob((Long) FeatureFlags.JOB_DELAY.get(null));
                    }
                }
                // Consent starts from the stored settings. Manifest defaults for ad and analytics
                // storage replace them only if at least one is set and source -10 may override the
                // stored consent_source, which defaults to 100 when absent.
                ConsentSettings consentSettings = storedConfig.getConsentSettings();
                ConsentStatus adStorage = config.getConsentDefault("google_analytics_default_allow_ad_storage", false);
                ConsentStatus analyticsStorage = config.getConsentDefault("google_analytics_default_allow_analytics_storage", false);
                ConsentStatus uninitialized = ConsentStatus.UNINITIALIZED;
                ConsentType analyticsType = ConsentType.ANALYTICS_STORAGE;
                PreferencesManager prefsManager = appContext.preferencesManager;
                ConsentSettings manifestConsent;
                // Both defaults are read with false as their fallback; if both come back
                // uninitialized, the manifest map is not built.
                if ((adStorage != uninitialized || analyticsStorage != uninitialized)
                        && ConsentSettings.canOverride(-10, storedConfig.getPreferences().getInt("consent_source", 100))) {
                    EnumMap map = new EnumMap<>(ConsentType.class);
                    map.put(ConsentType.AD_STORAGE, adStorage);
                    map.put(analyticsType, analyticsStorage);
                    manifestConsent = new ConsentSettings(map, -10);
                } else if (!TextUtils.isEmpty(appContext.getIdentity().getGmpAppId())) {
                    // With an app id present and a stored source of 0, 30, 10 or 40, an empty
                    // settings object with source -10 is saved without replacing the settings
                    // applied below.
                    int source = consentSettings.source;
                    if (source != 0 && source != 30 && source != 10 && source != 40) {
                        manifestConsent = null;
                    } else {
                        MeasurementAppContext.ensureActive(prefsManager);
                        prefsManager.setConsent(new ConsentSettings(-10), false);
                        manifestConsent = null;
                    }
                } else {
                    manifestConsent = null;
                }
                // Persisted manifest defaults also become the settings passed to applyConsent.
                if (manifestConsent != null) {
                    MeasurementAppContext.ensureActive(prefsManager);
                    prefsManager.setConsent(manifestConsent, true);
                    consentSettings = manifestConsent;
                }
                MeasurementAppContext.ensureActive(prefsManager);
                prefsManager.applyConsent(consentSettings);
                storedConfig.checkOnWorkerThread();
                // The stored DMA source decides whether the defaults below may override it; an
                // absent value is parsed from null.
                int dmaSource = ConsentState.parse(storedConfig.getPreferences().getString("dma_consent_settings", null)).source;
                ConsentStatus adPersonalization = config.getConsentDefault("google_analytics_default_allow_ad_personalization_signals", true);
                UpuTagBridge verboseLog = logger2.verbose;
                // The ad personalization default is only logged here, never stored.
                if (adPersonalization != uninitialized) {
                    MeasurementAppContext.ensureInitialized(logger2);
                    verboseLog.logWithValue(adPersonalization, "Default ad personalization consent from Manifest");
                }
                ConsentStatus adUserData = config.getConsentDefault("google_analytics_default_allow_ad_user_data", true);
                // Picks at most one DMA default: the manifest ad-user-data value, an empty state
                // when an app id exists and the stored source is 0 or 30, or, with no app id,
                // consent extras from the batch's init parameters under source 30.
                dmaDefaults:
                {
                    if (adUserData != uninitialized && ConsentSettings.canOverride(-10, dmaSource)) {
                        MeasurementAppContext.ensureActive(prefsManager);
                        EnumMap map = new EnumMap<>(ConsentType.class);
                        map.put(ConsentType.AD_USER_DATA, adUserData);
                        prefsManager.setDmaConsent(new ConsentState(map, -10, null, null), true);
                    } else if (!TextUtils.isEmpty(appContext.getIdentity().getGmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                        MeasurementAppContext.ensureActive(prefsManager);
                        prefsManager.setDmaConsent(new ConsentState((Boolean) null, -10, (Boolean) null, (String) null), true);
                    } else if (TextUtils.isEmpty(appContext.getIdentity().getGmpAppId())) {
                        ReferrerDetails details = (ReferrerDetails) batch.initParams;
                        if (details != null) {
                            Bundle consentExtras = details.consentExtras;
                            // The extras are used only when present and when source 30 may
                            // override the stored DMA source.
                            if (consentExtras != null && ConsentSettings.canOverride(30, dmaSource)) {
                                ConsentState initConsent = ConsentState.fromBundle(30, consentExtras);
                                Iterator iterator = initConsent.statuses.values().iterator();
                                // Only apply the init data if at least one value is set
                                do {
                                    if (!iterator.hasNext()) {
                                        break dmaDefaults;
                                    }
                                } while ((ConsentStatus) iterator.next() == uninitialized);
                                MeasurementAppContext.ensureActive(prefsManager);
                                prefsManager.setDmaConsent(initConsent, true);
                            }
                        }
                    }
                }
                // TCF handling runs when the metadata flag is absent or true; only an explicit
                // false disables it.
                Boolean tcfEnabled = config.getMetadataBoolean("google_analytics_tcf_data_enabled");
                MeasurementAppContext managerContext = (MeasurementAppContext) prefsManager.appContext;
                if (tcfEnabled == null || tcfEnabled) {
                    MeasurementAppContext.ensureInitialized(logger2);
                    debugLog.log("TCF client enabled.");
                    MeasurementAppContext.ensureActive(prefsManager);
                    prefsManager.checkOnWorkerThread();
                    AnalyticsLogger managerLogger = managerContext.logger;
                    MeasurementAppContext.ensureInitialized(managerLogger);
                    managerLogger.debug.log("Register tcfPrefChangeListener.");
                    // The delayed task and the listener are created once per manager and reused on
                    // later starts.
                    if (prefsManager.tcfListener == null) {
                        prefsManager.tcfTask = new DelayedTask(prefsManager, managerContext, 2);
                        prefsManager.tcfListener = new ConsentChangeListener(prefsManager);
                    }
                    ConfigHolder managerConfig = managerContext.storedConfig;
                    MeasurementAppContext.ensureNotNull(managerConfig);
                    // The listener is registered on the consent preferences, and refreshTcfData
                    // then reads the current values right away.
                    managerConfig.getConsentPreferences().registerOnSharedPreferenceChangeListener(prefsManager.tcfListener);
                    MeasurementAppContext.ensureActive(prefsManager);
                    prefsManager.refreshTcfData();
                }
                LongTimestampStore firstOpenStore = storedConfig.firstOpenStore;
                long storedFirstOpen = firstOpenStore.get();
                long firstOpenTime = appContext.firstOpenTime;
                // A stored value of 0 means first open was never recorded, so it is written once
                // and kept on later starts.
                if (storedFirstOpen == 0L) {
                    MeasurementAppContext.ensureInitialized(logger2);
                    verboseLog.logWithValue(firstOpenTime, "Persisting first open");
                    firstOpenStore.set(firstOpenTime);
                }
                MeasurementAppContext.ensureActive(prefsManager);
                TrackingPolicy trackingPolicy = prefsManager.trackingPolicy;
                // When the tracking policy is both enabled and active, the stored TCF preference
                // is cleared.
                if (trackingPolicy.isEnabled() && trackingPolicy.isActive()) {
                    ConfigHolder policyConfig = trackingPolicy.appContext.storedConfig;
                    MeasurementAppContext.ensureNotNull(policyConfig);
                    policyConfig.tcfPref.set(null);
                }
                // When upload is impossible and measurement is enabled, each missing permission
                // and component is logged before a final disabled message. When measurement is
                // disabled, nothing is logged.
                if (!appContext.isUploadPossible()) {
                    if (appContext.isEnabled()) {
                        if (!configStore.hasPermission("android.permission.INTERNET")) {
                            MeasurementAppContext.ensureInitialized(logger2);
                            errorLog.log("App is missing INTERNET permission");
                        }
                        if (!configStore.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                            MeasurementAppContext.ensureInitialized(logger2);
                            errorLog.log("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        Context context3 = appContext.context;
                        // Receiver and service registration are checked only outside instant apps
                        // and test environments.
                        if (!Wrap.of(context3).isCallerInstantApp() && !config.isTestEnvironment()) {
                            if (!ConfigStore.isReceiverEnabled(context3)) {
                                MeasurementAppContext.ensureInitialized(logger2);
                                errorLog.log("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!ConfigStore.isServiceEnabled(context3)) {
                                MeasurementAppContext.ensureInitialized(logger2);
                                errorLog.log("AppMeasurementService not registered/enabled");
                            }
                        }
                        MeasurementAppContext.ensureInitialized(logger2);
                        errorLog.log("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    // The app-id reset runs only when both the current and the stored ids are
                    // non-empty and differ; an empty stored id simply gets the current id written.
                    boolean noGmpAppId = TextUtils.isEmpty(appContext.getIdentity().getGmpAppId());
                    StringPreference instanceIdPref = storedConfig.instanceIdPref;
                    if (!noGmpAppId) {
                        String currentAppId = appContext.getIdentity().getGmpAppId();
                        storedConfig.checkOnWorkerThread();
                        String storedAppId = storedConfig.getPreferences().getString("gmp_app_id", null);
                        boolean currentEmpty = TextUtils.isEmpty(currentAppId);
                        boolean storedEmpty = TextUtils.isEmpty(storedAppId);
                        if (!currentEmpty && !storedEmpty) {
                            Validator.checkNotNullOrEmpty(currentAppId);
                            if (!currentAppId.equals(storedAppId)) {
                                MeasurementAppContext.ensureInitialized(logger2);
                                infoLog.log("Rechecking which service to use due to a GMP App Id change");
                                storedConfig.checkOnWorkerThread();
                                storedConfig.checkOnWorkerThread();
                                Boolean measurementEnabled;
                                // measurement_enabled is read before the clear so it can be
                                // written back afterwards; an absent key stays absent.
                                if (storedConfig.getPreferences().contains("measurement_enabled")) {
                                    measurementEnabled = storedConfig.getPreferences().getBoolean("measurement_enabled", true);
                                } else {
                                    measurementEnabled = null;
                                }
                                // Clearing removes every key in these preferences, including
                                // gmp_app_id, which is written again further down.
                                SharedPreferences.Editor clearEditor = storedConfig.getPreferences().edit();
                                clearEditor.clear();
                                clearEditor.apply();
                                if (measurementEnabled != null) {
                                    storedConfig.checkOnWorkerThread();
                                    SharedPreferences.Editor enabledEditor = storedConfig.getPreferences().edit();
                                    enabledEditor.putBoolean("measurement_enabled", measurementEnabled);
                                    enabledEditor.apply();
                                }
                                // After the id change, local data is reset, the service is
                                // disconnected, first open is re-recorded with this run's time,
                                // and the instance id is cleared.
                                appContext.getLocalStore().resetData();
                                appContext.serviceConnector.disconnect();
                                appContext.serviceConnector.resetLocalState();
                                firstOpenStore.set(firstOpenTime);
                                instanceIdPref.set(null);
                            }
                        }
                        // Written on every start that has an app id, whether it changed or not.
                        String appIdToStore = appContext.getIdentity().getGmpAppId();
                        storedConfig.checkOnWorkerThread();
                        SharedPreferences.Editor appIdEditor = storedConfig.getPreferences().edit();
                        appIdEditor.putString("gmp_app_id", appIdToStore);
                        appIdEditor.apply();
                    }
                    // Without analytics storage consent the instance id is cleared before it is
                    // cached, so the cache gets null.
                    if (!storedConfig.getConsentSettings().isGranted(analyticsType)) {
                        instanceIdPref.set(null);
                    }
                    MeasurementAppContext.ensureActive(prefsManager);
                    String storedInstanceId = instanceIdPref.get();
                    prefsManager.cachedInstanceId.set(storedInstanceId);
                    // The class lookup only tests whether that class is present; if it is missing
                    // and the rollouts preference is non-empty, the preference is cleared with a
                    // warning.
                    try {
                        storeContext.context.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                    } catch (ClassNotFoundException e) {
                        StringPreference rolloutsPref = storedConfig.rolloutsPref;
                        if (!TextUtils.isEmpty(rolloutsPref.get())) {
                            MeasurementAppContext.ensureInitialized(logger2);
                            logger2.warning.log("Remote config removed with active feature rollouts");
                            rolloutsPref.set(null);
                        }
                    }
                    if (!TextUtils.isEmpty(appContext.getIdentity().getGmpAppId())) {
                        boolean measurementEnabled = appContext.isEnabled();
                        SharedPreferences preferences = storedConfig.preferences;
                        // The deferred flag is written only when it was never stored and no
                        // collection override is configured; it is true when measurement is
                        // disabled.
                        if ((preferences == null ? true : !preferences.contains("deferred_analytics_collection"))
                                && !config.hasCollectionOverride()) {
                            storedConfig.setDeferredCollection(!measurementEnabled);
                        }
                        if (measurementEnabled) {
                            MeasurementAppContext.ensureActive(prefsManager);
                            prefsManager.enableCollection();
                        }
                        AppSessionController sessionController = appContext.sessionController;
                        MeasurementAppContext.ensureActive(sessionController);
                        sessionController.tracker.reset();
                        // Requests the instance id into a fresh reference and pushes the stored
                        // default event parameters to the service.
                        appContext.getServiceConnector().fetchAppInstanceId(new AtomicReference<>());
                        appContext.getServiceConnector().setDefaultEventParams(storedConfig.defaultParamsPref.read());
                    }
                }
                MeasurementFlags.ensureLoaded();
                if (config.isFeatureEnabled(null, FeatureFlags.TRIGGER_URIS_ENABLED)) {
                    configStore.checkOnWorkerThread();
                    if (configStore.getTriggerApiLevel() == 1L) {
                        // Trace: if the boot delay flag were 30 seconds, fetchAt is 30000 plus a
                        // random 0 to 4999 ms. At 10000 ms since boot the delay is about 20000 to
                        // 24999 ms, and at 60000 ms the difference is negative, so the floor of
                        // 500 ms applies.
                        long fetchAt = ((Integer) FeatureFlags.BOOT_DELAY_SECONDS.get(null)).intValue() * 1000L + new Random().nextInt(5000);
                        appContext.clock.getClass();
                        long max = Math.max(500L, fetchAt - SystemClock.elapsedRealtime());
                        // The wait is logged only when it exceeds the 500 ms floor.
                        if (max > 500L) {
                            MeasurementAppContext.ensureInitialized(logger2);
                            verboseLog.logWithValue(max, "Waiting to fetch trigger URIs until some time after boot. Delay in millis");
                        }
                        MeasurementAppContext.ensureActive(prefsManager);
                        prefsManager.checkOnWorkerThread();
                        // The trigger task is created once and reused; each start reschedules it
                        // with the new delay.
                        if (prefsManager.triggerTask == null) {
                            prefsManager.triggerTask = new DelayedTask(prefsManager, managerContext, 0);
                        }
                        prefsManager.triggerTask.schedule(max);
                    }
                }
                // Set only when every earlier step finished without throwing, so it marks a
                // completed startup.
                storedConfig.startupFlag.set(true);
                return;
            }
            // Looks up the current session id and sends it to the callback in payload. It sends
            // null when analytics storage consent is denied, when the session has expired by
            // wall-clock time, or when the stored id is 0.
            case 9: {
                ComponentBase component = (PreferencesManager) target;
                AppSessionController sessionController = ((MeasurementAppContext) component.appContext).sessionController;
                MeasurementAppContext.ensureActive(sessionController);
                MeasurementAppContext sessionContext = (MeasurementAppContext) sessionController.appContext;
                ConfigHolder sessionConfig = sessionContext.storedConfig;
                MeasurementAppContext.ensureNotNull(sessionConfig);
                Long sessionId;
                if (!sessionConfig.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    AnalyticsLogger sessionLogger = sessionContext.logger;
                    MeasurementAppContext.ensureInitialized(sessionLogger);
                    sessionLogger.notice.log("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    ConfigHolder sessionConfig2 = sessionContext.storedConfig;
                    MeasurementAppContext.ensureNotNull(sessionConfig2);
                    sessionContext.clock.getClass();
                    if (!sessionConfig2.isSessionExpired(System.currentTimeMillis())) {
                        LongTimestampStore sessionIdStore = sessionConfig2.sessionIdStore;
                        // A stored 0 means no session id was recorded, so it maps to null instead
                        // of being sent as 0.
                        if (sessionIdStore.get() != 0L) {
                            sessionId = sessionIdStore.get();
                        } else {
                            sessionId = null;
                        }
                    } else {
                        sessionId = null;
                    }
                }
                MeasurementAppContext componentContext = (MeasurementAppContext) component.appContext;
                TriopticBridge callback = (TriopticBridge) payload;
                // A non-null id goes through the config store's sendLong; null goes directly to
                // the callback, and a RemoteException from that call is logged.
                if (sessionId != null) {
                    ConfigStore sessionStore = componentContext.configStore;
                    MeasurementAppContext.ensureNotNull(sessionStore);
                    sessionStore.sendLong(callback, sessionId);
                } else {
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        callback.deliver(null);
                    } catch (RemoteException e6) {
                        AnalyticsLogger componentLogger = componentContext.logger;
                        MeasurementAppContext.ensureInitialized(componentLogger);
                        componentLogger.error.logWithValue(e6, "getSessionId failed with exception");
                    }
                }
                return;
            }
            // Applies a proposed DMA consent state. It is written only if its source may override
            // the stored state's source, and the service is then told through one of two task
            // types. A rejected proposal is only logged with its source.
            case 10: {
                ComponentBase component = (PreferencesManager) target;
                MeasurementAppContext componentContext = (MeasurementAppContext) component.appContext;
                ConfigHolder holder = componentContext.storedConfig;
                MeasurementAppContext.ensureNotNull(holder);
                holder.checkOnWorkerThread();
                holder.checkOnWorkerThread();
                ConsentState storedState = ConsentState.parse(holder.getPreferences().getString("dma_consent_settings", null));
                ConsentState proposedState = (ConsentState) payload;
                int storedSource = storedState.source;
                int proposedSource = proposedState.source;
                // For example, a stored state parsed from an absent preference has the parse
                // result's source, and canOverride compares that with the proposal's source.
                boolean canOverride = ConsentSettings.canOverride(proposedSource, storedSource);
                AnalyticsLogger componentLogger = componentContext.logger;
                if (canOverride) {
                    SharedPreferences.Editor edit5 = holder.getPreferences().edit();
                    edit5.putString("dma_consent_settings", proposedState.serialized);
                    edit5.apply();
                    MeasurementAppContext.ensureInitialized(componentLogger);
                    componentLogger.verbose.logWithValue(proposedState, "Setting DMA consent(FE)");
                    MeasurementAppContext updatedContext = (MeasurementAppContext) component.appContext;
                    // With consent support the connector receives a ServiceTask of kind 1;
                    // otherwise a consent update carrying a fresh snapshot is queued only if
                    // canSend allows it.
                    if (updatedContext.getServiceConnector().hasConsentSupport()) {
                        MeasurementServiceConnector serviceConnector = updatedContext.getServiceConnector();
                        serviceConnector.checkOnWorkerThread();
                        serviceConnector.checkInitialized();
                        serviceConnector.enqueue(new ServiceTask(serviceConnector, 1));
                    } else {
                        MeasurementServiceConnector serviceConnector = updatedContext.getServiceConnector();
                        serviceConnector.checkOnWorkerThread();
                        serviceConnector.checkInitialized();
                        if (serviceConnector.canSend()) {
                            SessionSnapshot snapshot = serviceConnector.buildSnapshot(false);
                            serviceConnector.enqueue(new ConsentUpdateTask(serviceConnector, snapshot, 1));
                        }
                    }
                } else {
                    MeasurementAppContext.ensureInitialized(componentLogger);
                    Integer source = proposedSource;
                    componentLogger.info.logWithValue(source, "Lower precedence consent source ignored, proposed source");
                }
                return;
            }
            // Sends the current screen to the bound service. With no service it logs an error and
            // sends nothing.
            case 11: {
                MeasurementServiceConnector serviceConnector = (MeasurementServiceConnector) target;
                AnalyticsServiceProxy service = serviceConnector.service;
                MeasurementAppContext connectorContext = (MeasurementAppContext) serviceConnector.appContext;
                if (service == null) {
                    AnalyticsLogger connectorLogger = connectorContext.logger;
                    MeasurementAppContext.ensureInitialized(connectorLogger);
                    connectorLogger.error.log("Failed to send current screen to service");
                } else {
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        ScreenEvent screenEvent = (ScreenEvent) payload;
                        // A null screen event is sent as id 0 with null name and class, along with
                        // the package name.
                        if (screenEvent == null) {
                            service.setCurrentScreen(0L, null, null, connectorContext.context.getPackageName());
                        } else {
                            service.setCurrentScreen(screenEvent.screenId, screenEvent.screenName, screenEvent.screenClass,
                                    connectorContext.context.getPackageName());
                        }
                        // The idle timer restarts only after a successful call; a RemoteException
                        // is logged and leaves the timer unchanged.
                        serviceConnector.resetIdleTimer();
                    } catch (RemoteException e7) {
                        AnalyticsLogger connectorLogger = connectorContext.logger;
                        MeasurementAppContext.ensureInitialized(connectorLogger);
                        connectorLogger.error.logWithValue(e7, "Failed to send current screen to the service");
                    }
                }
                return;
            }
            // Forwards the disconnect callback with the component name to the connector.
            case 12:
                ((ServiceBinder) target).connector.onServiceDisconnected((ComponentName) payload);
                return;
            // Cases 13 to 17 delegate to the private helpers above, each using the target and
            // payload its constructor stored.
            case 13:
                onServiceConnected();
                return;
            case 14:
                addPendingRunnable();
                return;
            case 15:
                deliverResult();
                return;
            case 16:
                removeRequest();
                return;
            case 17:
                notifyCompletion();
                return;
            // Runs target as a Callable and completes the handle in payload with its return value
            // or failure.
            default: {
                TaskHandle taskCompletionSource = (TaskHandle) payload;
                try {
                    taskCompletionSource.setResult(((Callable) target).call());
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                } catch (Throwable th2) {
                    // A non-Exception Throwable such as an Error is wrapped in a RuntimeException,
                    // so the handle always receives an Exception.
                    RuntimeException runtimeException = new RuntimeException(th2);
                    taskCompletionSource.setException(runtimeException);
                }
                return;
            }
        }
    }

    /**
     * Describes the runnable for case 0 and case 3; every other case uses Object's default text.
     */
    @Override  // java.lang.Object
    public String toString() {
        switch (taskId) {
            // Appends a node holding the dispatcher to the builder's chain, and the builder's own
            // toString produces the text.
            case 0: {
                ToStringBuilder builder = new ToStringBuilder(MultiTaskRunnable.class.getSimpleName(), 13);
                MultiDispatcher node = new MultiDispatcher(25, false);
                ((MultiDispatcher) builder.tail).second = node;
                builder.tail = node;
                node.first = (MultiDispatcher) target;
                return builder.toString();
            }
            case 3: {
                Runnable running = (Runnable) payload;
                String str;
                // With no runnable executing, the worker state is printed by name: 1 IDLE, 2
                // QUEUING, 3 QUEUED, 4 RUNNING, and any other value the text null. For example,
                // state 4 gives SequentialExecutorWorker{state=RUNNING}.
                if (running == null) {
                    SequentialWorker worker = (SequentialWorker) target;
                    StringBuilder sb = new StringBuilder("SequentialExecutorWorker{state=");
                    int i = worker.state;
                    sb.append(i != 1 ? i != 2 ? i != 3 ? i != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING" : "IDLE");
                    sb.append("}");
                    str = sb.toString();
                } else {
                    str = "SequentialExecutorWorker{running=" + running + "}";
                }
                return str;
            }
            default:
                return super.toString();
        }
    }

    /**
     * Creates the startup task (case 8); the context must be non-null, while the batch is stored
     * unchecked.
     */
    public MultiTaskRunnable(BatchRequest batch, MeasurementAppContext appContext) {
        taskId = 8;
        payload = batch;
        Objects.requireNonNull(appContext);
        target = appContext;
    }

    /**
     * Creates the add-to-upload-list task (case 14); the scheduler is null-checked but not stored.
     */
    public MultiTaskRunnable(UploadScheduler scheduler, UploadController controller, Runnable runnable) {
        taskId = 14;
        payload = controller;
        target = runnable;
        Objects.requireNonNull(scheduler);
    }

    /**
     * Creates the install-referrer task (case 7); the bridge becomes payload and the first request
     * becomes target.
     */
    public MultiTaskRunnable(InstallReferrerRequest request, KoreaPostBridge bridge, InstallReferrerRequest other) {
        taskId = 7;
        payload = bridge;
        Objects.requireNonNull(request);
        target = request;
    }

    /**
     * Creates the session id task (case 9) with the callback as payload.
     */
    public MultiTaskRunnable(PreferencesManager manager, TriopticBridge callback) {
        taskId = 9;
        payload = callback;
        Objects.requireNonNull(manager);
        target = manager;
    }

    /**
     * Creates the DMA consent task (case 10) with the proposed state as payload.
     */
    public MultiTaskRunnable(PreferencesManager manager, ConsentState consentState) {
        taskId = 10;
        payload = consentState;
        Objects.requireNonNull(manager);
        target = manager;
    }

    /**
     * Creates the disconnect task (case 12) with the component name as payload.
     */
    public MultiTaskRunnable(ServiceBinder binder, ComponentName name) {
        taskId = 12;
        payload = name;
        Objects.requireNonNull(binder);
        target = binder;
    }

    /**
     * Creates the connected task (case 13) with the new service as payload.
     */
    public MultiTaskRunnable(ServiceBinder binder, AnalyticsServiceProxy service) {
        taskId = 13;
        payload = service;
        Objects.requireNonNull(binder);
        target = binder;
    }

    /**
     * Creates the current-screen task (case 11); a null screen event is allowed and is sent as an
     * empty screen.
     */
    public MultiTaskRunnable(MeasurementServiceConnector connector, ScreenEvent screenEvent) {
        taskId = 11;
        payload = screenEvent;
        Objects.requireNonNull(connector);
        target = connector;
    }
}
