package app.task;

/* Importe der Fälle anderer Programme, nicht übersetzbar:
import validation.Validator;

import engine.CallbackHolder;
*/

import android.app.Service;
import android.app.job.JobParameters;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

/* Importe der Fälle anderer Programme:
import com.google.android.gms.internal.measurement.E_2;
import com.google.android.gms.internal.measurement.N_2;
import com.google.android.gms.internal.measurement.S_2;
import com.google.android.gms.internal.measurement.b_2;
import com.google.android.gms.internal.measurement.j2_2;
*/

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/* Importe der Fälle anderer Programme:
import analytics.ConsentType;
import analytics.StringUtils;
import analytics.AppInstanceIdProvider;
import analytics.BackoffState;
import app.dispatch2.UploadController;
import analytics.QueuedBatch;
import analytics.PendingUpload;
import app.dispatch2.ConfigStore;
import app.dispatch2.SessionSnapshot;
import app.dispatch2.PreferencesManager;
import app.dispatch2.AnalyticsLogger;
import app.dispatch2.ServiceFactory;
import app.dispatch2.ConfigHolder;
import app.dispatch2.AppIdentity;
import app.dispatch2.MeasurementServiceConnector;
import app.dispatch2.UploadDatabase;
import app.dispatch2.MeasurementAppContext;
import analytics.JobServiceHelper;
import analytics.BundleHolder;
import analytics.EventData;
import analytics.UploadTaskHolder;
import analytics.EventRecord;
import analytics.BatchRecord;
import analytics.JobHolder;

import callback.CountDownCallback;
*/
import app.camera.scan.CameraPreviewController;
/* Importe der Fälle anderer Programme:
import completion.CompletionHandler;
import app.analytics.tasks.MultiTaskRunnable;
import provider.ResultProvider;
import registry.Entry;
import registry.SharedRegistry;
import reply.ResultHolder;
import tasks.Task;
*/

import org.json.JSONObject;

/**
 * A Runnable that carries a kind and three untyped argument slots; run() chooses its work from
 * kind. For kind 11 the slots hold a result array, a camera preview controller and a latch. For
 * kind 12 they hold a URL string, an API key and a JSON body.
 */
public final class CodablockBridge implements Runnable {
    // selects which of the bundled tasks run() performs
    public final int kind;
    /**
     * The type expected in each slot depends on kind, and run() casts without checking. A mismatch
     * for kind 11 throws ClassCastException out of run, while for kind 12 it is caught and printed
     * inside postJson.
     */
    public Object second;
    public Object third;
    public Object first;

    /**
     * Leaves all three slots null with kind 1, so run() on such an instance does nothing.
     */
    public CodablockBridge() {
        this.kind = 1;
    }

    /**
     * Arguments are stored out of positional order: the first goes to third, the second to first
     * and the third to second. For example, new CodablockBridge(json, url, key, 12, false) leaves
     * url in first, key in second and json in third, which is the layout postJson expects.
     */
    public CodablockBridge(Object third, Object first, Object second, int kind, boolean z) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    private final void postJson() {
        HttpURLConnection conn = null;
        try {
            // first must be a non-null URL string. A malformed value throws MalformedURLException
            // before any connection exists.
            URL urlToRequest = new URL((String) this.first);
            // The cast holds only for http and https URLs. Other schemes, such as file, yield a
            // different connection type and throw ClassCastException, which the catch below
            // handles while conn is still null.
            conn = (HttpURLConnection) urlToRequest.openConnection();
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            // The key is taken from second and sent on every request in the x-api-key header.
            conn.setRequestProperty("x-api-key", (String) this.second);
            // The method must be set before the connection is opened, and the connection opens in
            // getOutputStream below.
            conn.setRequestMethod("POST");
            // Both timeouts are 10000 ms, that is 10 seconds. The read timeout applies to each
            // blocking read rather than to the whole response, so a server that keeps trickling
            // data can hold the call longer.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            // Output must be enabled before getOutputStream is called, otherwise HttpURLConnection
            // throws a ProtocolException.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            OutputStream os = conn.getOutputStream();

            DataOutputStream wr = new DataOutputStream(os);

            // third must be a JSONObject. Its compact text is encoded as UTF-8 to match the
            // charset declared in the Content-Type header.
            wr.write(((JSONObject) this.third).toString().getBytes("UTF-8"));

            wr.flush();
            wr.close();
            os.close();

            // getInputStream sends the request and waits for the status line. For status codes 400
            // and above HttpURLConnection throws an IOException here, so an error response ends in
            // the catch below and its body is never read.
            InputStream is = conn.getInputStream();
            // Reads with the platform default charset, which does not matter because the lines are
            // discarded.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

            // drain the response; its content is not used
            while (rd.readLine() != null) {
            }

            rd.close();
        } catch (Exception e) {
            // Every failure lands here and is only printed: a malformed URL, a non-HTTP scheme, a
            // timeout, an error status, or a field of the wrong type. postJson returns nothing, so
            // the caller cannot tell whether the POST succeeded.
            e.printStackTrace();
        } finally {
            // conn is still null when URL parsing, openConnection or the cast throws, so there is
            // nothing to disconnect.
            if(conn != null) {
                // Runs on success and on failure alike, so the connection is released even when an
                // exception interrupted the request.
                conn.disconnect();
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only kinds 11 and 12 match a case. Any other kind, including the 1 set by the
        // no-argument constructor, returns from run without doing anything and without an error.
        switch (this.kind) {
            /* Fälle anderer Programme (Firebase Messaging/Analytics, Registry), nicht übersetzbar, außerhalb des Builds:
            case 0:
                IntentHolder intentHolder = (IntentHolder) this.second;
                Intent intent = intentHolder.intent;
                String stringExtra = intent.getStringExtra("google.message_id");
                if (stringExtra == null) {
                    stringExtra = intent.getStringExtra("message_id");
                }
                Task messageTask;
                if (TextUtils.isEmpty(stringExtra)) {
                    messageTask = j2_2.k(null);
                } else {
                    Bundle bundle = new Bundle();
                    intent = intentHolder.intent;
                    String stringExtra2 = intent.getStringExtra("google.message_id");
                    if (stringExtra2 == null) {
                        stringExtra2 = intent.getStringExtra("message_id");
                    }
                    bundle.putString("google.message_id", stringExtra2);
                    Integer productId;
                    if (intent.hasExtra("google.product_id")) {
                        productId = Integer.valueOf(intent.getIntExtra("google.product_id", 0));
                    } else {
                        productId = null;
                    }
                    if (productId != null) {
                        bundle.putInt("google.product_id", productId.intValue());
                    }
                    bundle.putBoolean("supports_message_handled", true);
                    Code49Bridge bridge = Code49Bridge.getInstance((Context) this.first);
                    int requestId;
                    synchronized (bridge) {
                        requestId = bridge.nextRequestId;
                        bridge.nextRequestId = requestId + 1;
                    }
                    messageTask = bridge.send(new MessageRequest(requestId, 2, bundle, 0));
                }
                messageTask.addListener(DirectExecutor.INSTANCE, new CountDownCallback(20, (CountDownLatch) this.third));
                return;
            case 1:
                Object obj = null;
                try {
                    obj = ((ResultProvider) this.first).call();
                } catch (Exception ignored) {
                }
                ResultHolder callback = (ResultHolder) this.second;
                Handler handler = (Handler) this.third;
                Runnable runnable = new MultiTaskRunnable(6, callback, obj);
                handler.post(runnable);
                return;
            case 2:
                UploadTaskHolder task = (UploadTaskHolder) this.third;
                task.controller.prepare();
                EventRecord record = (EventRecord) this.first;
                Object value = record.attribute.getValue();
                SessionSnapshot session = (SessionSnapshot) this.second;
                UploadController controller = task.controller;
                if (value == null) {
                    controller.removeEventRecord(record, session);
                } else {
                    controller.storeEventRecord(record, session);
                }
                return;
            case 3:
                UploadTaskHolder task2 = (UploadTaskHolder) this.third;
                task2.getClass();
                EventData event = (EventData) this.first;
                boolean isCampaignEvent = "_cmp".equals(event.name);
                UploadController controller2 = task2.controller;
                if (isCampaignEvent) {
                    BundleHolder bundleHolder = event.params;
                    if (bundleHolder != null) {
                        BaseBundle baseBundle = bundleHolder.bundle;
                        if (baseBundle.size() != 0) {
                            String campaignSource = baseBundle.getString("_cis");
                            if ("referrer broadcast".equals(campaignSource) || "referrer API".equals(campaignSource)) {
                                AnalyticsLogger logger = controller2.logger();
                                String eventText = event.toString();
                                logger.debug.logWithArg(eventText, "Event has been filtered ");
                                String origin = event.origin;
                                long timestamp = event.timestamp;
                                event = new EventData("_cmpx", bundleHolder, origin, timestamp);
                            }
                        }
                    }
                }
                String eventName = event.name;
                AppIdentity appIdentity = controller2.appIdentity;
                ServiceFactory eventManager = controller2.serviceFactory;
                UploadController.ensureInitialized(appIdentity);
                SessionSnapshot session2 = (SessionSnapshot) this.second;
                String packageName = session2.packageName;
                E_2 rulesEngine = TextUtils.isEmpty(packageName) ? null : (E_2) appIdentity.engineCache.lookup(packageName);
                if (rulesEngine != null) {
                    CallbackHolder callbackHolder = rulesEngine.c;
                    boolean applied = false;
                    try {
                        UploadController.ensureInitialized(eventManager);
                        HashMap parameters = ServiceFactory.toParameterMap(event.params.copyBundle(), true);
                        String mappedName = StringUtils.translate(eventName, StringUtils.sourceNames, StringUtils.targetNames);
                        String engineEventName = mappedName == null ? eventName : mappedName;
                        b_2 engineEvent = new b_2(engineEventName, event.timestamp, parameters);
                        applied = rulesEngine.a(engineEvent);
                    } catch (S_2 ignored) {
                        AnalyticsLogger logger3 = controller2.logger();
                        String appId2 = session2.appId;
                        logger3.error.logWithTwoArgs(appId2, eventName, "EES error. appId, eventName");
                    }
                    if (!applied) {
                        controller2.logger().verbose.logWithArg(eventName, "EES was not applied to event");
                        controller2.prepare();
                        controller2.handleEvent(event, session2);
                        return;
                    }
                    if (!((b_2) callbackHolder.current).equals((b_2) callbackHolder.original)) {
                        controller2.logger().verbose.logWithArg(eventName, "EES edited event");
                        UploadController.ensureInitialized(eventManager);
                        EventData editedEvent = ServiceFactory.toEventData((b_2) callbackHolder.current);
                        controller2.prepare();
                        controller2.handleEvent(editedEvent, session2);
                    } else {
                        controller2.prepare();
                        controller2.handleEvent(event, session2);
                    }
                    ArrayList createdEvents = (ArrayList) callbackHolder.createdEvents;
                    if (!createdEvents.isEmpty()) {
                        Iterator it = createdEvents.iterator();
                        while (it.hasNext()) {
                            b_2 createdEvent = (b_2) it.next();
                            AnalyticsLogger logger2 = controller2.logger();
                            String createdName = createdEvent.a;
                            logger2.verbose.logWithArg(createdName, "EES logging created event");
                            UploadController.ensureInitialized(eventManager);
                            EventData createdEventData = ServiceFactory.toEventData(createdEvent);
                            controller2.prepare();
                            controller2.handleEvent(createdEventData, session2);
                        }
                    }
                    return;
                } else {
                    controller2.logger().verbose.logWithArg(session2.packageName, "EES not loaded for");
                }
                controller2.prepare();
                controller2.handleEvent(event, session2);
                return;
            case 4:
                UploadTaskHolder task3 = (UploadTaskHolder) this.third;
                task3.controller.prepare();
                task3.controller.handleEventForApp((String) this.second, (EventData) this.first);
                return;
            case 5:
                UploadTaskHolder task4 = (UploadTaskHolder) this.third;
                task4.controller.prepare();
                PendingUpload pendingUpload = (PendingUpload) this.first;
                Object value2 = pendingUpload.getValue();
                SessionSnapshot session3 = (SessionSnapshot) this.second;
                UploadController controller3 = task4.controller;
                if (value2 == null) {
                    controller3.removePendingUpload(pendingUpload.name, session3);
                } else {
                    controller3.storePendingUpload(pendingUpload, session3);
                }
                return;
            case 6:
                UploadController controller4 = ((UploadTaskHolder) this.first).controller;
                controller4.prepare();
                String appId = ((SessionSnapshot) this.second).packageName;
                Validator.checkNotEmpty(appId);
                controller4.scheduler().verifyThread();
                controller4.prepareUpload();
                UploadDatabase uploadDatabase = controller4.database;
                UploadController.ensureInitialized(uploadDatabase);
                BatchRecord batchRecord = (BatchRecord) this.third;
                long rowId = batchRecord.rowId;
                uploadDatabase.checkOnWorkerThread();
                uploadDatabase.checkInitialized();
                QueuedBatch queuedBatch = null;
                Cursor cursor = null;
                try {
                    cursor = uploadDatabase.getDatabase().query("upload_queue", new String[]{"rowId", "app_id", "measurement_batch", "upload_uri", "upload_headers", "upload_type", "retry_count", "creation_timestamp", "associated_row_id", "last_upload_timestamp"}, "rowId=?", new String[]{String.valueOf(rowId)}, null, null, null, "1");
                    if (cursor.moveToFirst()) {
                        String batchAppId = cursor.getString(1);
                        Validator.checkNotEmpty(batchAppId);
                        byte[] blob = cursor.getBlob(2);
                        String uploadUri = cursor.getString(3);
                        String uploadHeaders = cursor.getString(4);
                        int uploadType = cursor.getInt(5);
                        int retryCount = cursor.getInt(6);
                        long creationTimestamp = cursor.getLong(7);
                        long associatedRowId = cursor.getLong(8);
                        long lastUploadTimestamp = cursor.getLong(9);
                        queuedBatch = uploadDatabase.createQueuedBatch(batchAppId, rowId, blob, uploadUri, uploadHeaders, uploadType, retryCount, creationTimestamp, associatedRowId, lastUploadTimestamp);
                    }
                } catch (SQLiteException e) {
                    AnalyticsLogger dbLogger = ((MeasurementAppContext) uploadDatabase.appContext).logger;
                    MeasurementAppContext.ensureLoggerReady(dbLogger);
                    dbLogger.error.logWithTwoArgs(rowId, e, "Error to querying MeasurementBatch from upload_queue. rowId");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (queuedBatch == null) {
                    AnalyticsLogger logger4 = controller4.logger();
                    Long missingRowId = Long.valueOf(rowId);
                    logger4.warning.logWithTwoArgs(appId, missingRowId, "[sgtm] Queued batch doesn't exist. appId, rowId");
                    return;
                }
                HashMap sgtmServerInBackoffMap = controller4.sgtmBackoffMap;
                String destination = queuedBatch.destination;
                int uploadStatus = batchRecord.status;
                if (uploadStatus == 1) {
                    if (sgtmServerInBackoffMap.containsKey(destination)) {
                        sgtmServerInBackoffMap.remove(destination);
                    }
                    UploadDatabase uploadDatabase2 = controller4.database;
                    UploadController.ensureInitialized(uploadDatabase2);
                    uploadDatabase2.deleteBatch(Long.valueOf(rowId));
                    controller4.logger().verbose.logWithTwoArgs(appId, Long.valueOf(rowId), "[sgtm] queued batch deleted after successful client upload. appId, rowId");
                    long signalRowId = batchRecord.signalRowId;
                    if (signalRowId > 0) {
                        UploadDatabase uploadDatabase3 = controller4.database;
                        UploadController.ensureInitialized(uploadDatabase3);
                        uploadDatabase3.checkOnWorkerThread();
                        uploadDatabase3.checkInitialized();
                        Long signalRowIdValue = Long.valueOf(signalRowId);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("upload_type", (Integer) 1);
                        MeasurementAppContext signalContext = (MeasurementAppContext) uploadDatabase3.appContext;
                        AnalyticsLogger signalLogger = signalContext.logger;
                        contentValues.put("creation_timestamp", Long.valueOf(System.currentTimeMillis()));
                        try {
                            if (uploadDatabase3.getDatabase().update("upload_queue", contentValues, "rowid=? AND app_id=? AND upload_type=?", new String[]{String.valueOf(signalRowId), appId, String.valueOf(4)}) != 1) {
                                MeasurementAppContext.ensureLoggerReady(signalLogger);
                                signalLogger.warning.logWithTwoArgs(appId, signalRowIdValue, "Google Signal pending batch not updated. appId, rowId");
                            }
                        } catch (SQLiteException e) {
                            MeasurementAppContext.ensureLoggerReady(signalLogger);
                            signalLogger.error.logWithThreeArgs("Failed to update google Signal pending batch. appid, rowId", appId, signalRowIdValue, e);
                            throw e;
                        }
                        AnalyticsLogger logger5 = controller4.logger();
                        Long updatedRowId = Long.valueOf(signalRowId);
                        logger5.verbose.logWithTwoArgs(appId, updatedRowId, "[sgtm] queued Google Signal batch updated. appId, signalRowId");
                        controller4.scheduleUpload(appId);
                    }
                    return;
                }
                if (uploadStatus == 3) {
                    BackoffState sgtmServerInBackoff = (BackoffState) sgtmServerInBackoffMap.get(destination);
                    if (sgtmServerInBackoff == null) {
                        BackoffState sgtmServerInBackoff2 = new BackoffState(controller4);
                        sgtmServerInBackoffMap.put(destination, sgtmServerInBackoff2);
                        sgtmServerInBackoff = sgtmServerInBackoff2;
                    } else {
                        sgtmServerInBackoff.retryCount++;
                        sgtmServerInBackoff.nextRetryTime = sgtmServerInBackoff.computeNextRetryTime();
                    }
                    controller4.clock().getClass();
                    long now = System.currentTimeMillis();
                    AnalyticsLogger backoffLogger = controller4.logger();
                    Long nextRetryInSeconds = Long.valueOf((sgtmServerInBackoff.nextRetryTime - now) / 1000L);
                    backoffLogger.verbose.logWithThreeArgs("[sgtm] Putting sGTM server in backoff mode. appId, destination, nextRetryInSeconds", appId, destination, nextRetryInSeconds);
                }
                UploadDatabase uploadDatabase4 = controller4.database;
                UploadController.ensureInitialized(uploadDatabase4);
                Long retryRowId = Long.valueOf(batchRecord.rowId);
                uploadDatabase4.incrementRetryCount(retryRowId);
                controller4.logger().verbose.logWithTwoArgs(appId, retryRowId, "[sgtm] increased batch retry count after failed client upload. appId, rowId");
                return;
            case 7:
                AtomicReference atomicReference = (AtomicReference) this.first;
                synchronized (atomicReference) {
                    try {
                        try {
                            MeasurementServiceConnector measurementServiceConnector = (MeasurementServiceConnector) this.third;
                            MeasurementAppContext measurementAppContext = (MeasurementAppContext) measurementServiceConnector.appContext;
                            ConfigHolder configHolder = measurementAppContext.config;
                            MeasurementAppContext.ensureComponentReady(configHolder);
                            if (!configHolder.consentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                                AnalyticsLogger consentLogger = measurementAppContext.logger;
                                MeasurementAppContext.ensureLoggerReady(consentLogger);
                                consentLogger.info.log("Analytics storage consent denied; will not get app instance id");
                                PreferencesManager preferencesManager = ((MeasurementAppContext) measurementServiceConnector.appContext).preferences;
                                MeasurementAppContext.ensurePreferencesReady(preferencesManager);
                                preferencesManager.cachedAppInstanceId.set(null);
                                ConfigHolder configHolder2 = measurementAppContext.config;
                                MeasurementAppContext.ensureComponentReady(configHolder2);
                                configHolder2.appInstanceIdPref.write(null);
                                atomicReference.set(null);
                                atomicReference.notify();
                                return;
                            }
                            AppInstanceIdProvider service = measurementServiceConnector.service;
                            if (service == null) {
                                AnalyticsLogger missingServiceLogger = measurementAppContext.logger;
                                MeasurementAppContext.ensureLoggerReady(missingServiceLogger);
                                missingServiceLogger.error.log("Failed to get app instance id");
                                atomicReference.notify();
                                return;
                            }
                            atomicReference.set(service.getAppInstanceId((SessionSnapshot) this.second));
                            String appInstanceId = (String) atomicReference.get();
                            if (appInstanceId != null) {
                                PreferencesManager preferencesManager2 = ((MeasurementAppContext) measurementServiceConnector.appContext).preferences;
                                MeasurementAppContext.ensurePreferencesReady(preferencesManager2);
                                preferencesManager2.cachedAppInstanceId.set(appInstanceId);
                                ConfigHolder configHolder3 = measurementAppContext.config;
                                MeasurementAppContext.ensureComponentReady(configHolder3);
                                configHolder3.appInstanceIdPref.write(appInstanceId);
                            }
                            measurementServiceConnector.markServiceActive();
                            atomicReference.notify();
                            return;
                        } catch (RemoteException e6) {
                            MeasurementAppContext measurementAppContext2 = (MeasurementAppContext) ((MeasurementServiceConnector) this.third).appContext;
                            AnalyticsLogger analyticsLogger2 = measurementAppContext2.logger;
                            MeasurementAppContext.ensureLoggerReady(analyticsLogger2);
                            analyticsLogger2.error.logWithArg(e6, "Failed to get app instance id");
                            ((AtomicReference) this.first).notify();
                        }
                    } catch (Throwable th) {
                        ((AtomicReference) this.first).notify();
                        throw th;
                    }
                }
                return;
            case 8:
                N_2 resultReceiver = (N_2) this.second;
                MeasurementServiceConnector connector2 = (MeasurementServiceConnector) this.third;
                String appInstanceId2 = null;
                try {
                    MeasurementAppContext appContext3 = (MeasurementAppContext) connector2.appContext;
                    ConfigHolder config4 = appContext3.config;
                    MeasurementAppContext.ensureComponentReady(config4);
                    boolean storageGranted = config4.consentSettings().isGranted(ConsentType.ANALYTICS_STORAGE);
                    MeasurementAppContext appContext4 = (MeasurementAppContext) connector2.appContext;
                    AnalyticsLogger logger6 = appContext3.logger;
                    if (!storageGranted) {
                        MeasurementAppContext.ensureLoggerReady(logger6);
                        logger6.info.log("Analytics storage consent denied; will not get app instance id");
                        PreferencesManager preferencesManager4 = appContext4.preferences;
                        MeasurementAppContext.ensurePreferencesReady(preferencesManager4);
                        preferencesManager4.cachedAppInstanceId.set(null);
                        MeasurementAppContext.ensureComponentReady(config4);
                        config4.appInstanceIdPref.write(null);
                    } else {
                        AppInstanceIdProvider service2 = connector2.service;
                        if (service2 != null) {
                            appInstanceId2 = service2.getAppInstanceId((SessionSnapshot) this.first);
                            if (appInstanceId2 != null) {
                                PreferencesManager preferencesManager3 = appContext4.preferences;
                                MeasurementAppContext.ensurePreferencesReady(preferencesManager3);
                                preferencesManager3.cachedAppInstanceId.set(appInstanceId2);
                                MeasurementAppContext.ensureComponentReady(config4);
                                config4.appInstanceIdPref.write(appInstanceId2);
                            }
                            connector2.markServiceActive();
                        } else {
                            MeasurementAppContext.ensureLoggerReady(logger6);
                            logger6.error.log("Failed to get app instance id");
                        }
                    }
                } catch (RemoteException e7) {
                    AnalyticsLogger errorLogger = ((MeasurementAppContext) connector2.appContext).logger;
                    MeasurementAppContext.ensureLoggerReady(errorLogger);
                    errorLogger.error.logWithArg(e7, "Failed to get app instance id");
                } finally {
                    // the receiver always gets an answer, null when no id was obtained
                    ConfigStore configStore = ((MeasurementAppContext) connector2.appContext).configStore;
                    MeasurementAppContext.ensureComponentReady(configStore);
                    configStore.deliverAppInstanceId(appInstanceId2, resultReceiver);
                }
                return;
            case 9:
                SessionSnapshot session4 = (SessionSnapshot) this.second;
                BatchRecord batchRecord2 = (BatchRecord) this.third;
                MeasurementServiceConnector connector = (MeasurementServiceConnector) this.first;
                AppInstanceIdProvider service3 = connector.service;
                MeasurementAppContext appContext5 = (MeasurementAppContext) connector.appContext;
                if (service3 == null) {
                    AnalyticsLogger logger7 = appContext5.logger;
                    MeasurementAppContext.ensureLoggerReady(logger7);
                    logger7.error.log("[sgtm] Discarding data. Failed to update batch upload status.");
                    return;
                }
                try {
                    service3.updateBatchStatus(session4, batchRecord2);
                    connector.markServiceActive();
                    return;
                } catch (RemoteException e8) {
                    AnalyticsLogger logger8 = appContext5.logger;
                    MeasurementAppContext.ensureLoggerReady(logger8);
                    Long failedRowId = batchRecord2.rowId;
                    logger8.error.logWithTwoArgs(failedRowId, e8, "[sgtm] Failed to update batch upload status, rowId, exception");
                    return;
                }
            case 10:
                JobHolder jobHolder = (JobHolder) this.first;
                AnalyticsLogger logger9 = (AnalyticsLogger) this.second;
                JobParameters jobParameters = (JobParameters) this.third;
                logger9.verbose.log("AppMeasurementJobService processed last upload request.");
                ((JobServiceHelper) (Service) jobHolder.service).onJobProcessed(jobParameters);
                return;
            */
            case 11:
                // The slots are read as the kind-11 constructor fills them: controller in second,
                // result array in first, latch in third.
                CameraPreviewController previewController = (CameraPreviewController) this.second;
                boolean[] isSuccess = (boolean[]) this.first;
                CountDownLatch countDownLatch = (CountDownLatch) this.third;
                // The result is written before countDown so that a thread returning from await on
                // this latch is guaranteed to see it, because actions before countDown
                // happen-before await returns. The array must have at least one element, and only
                // index 0 is written. If openFirstCamera throws, countDown is never reached, and a
                // waiter using an untimed await keeps waiting.
                isSuccess[0] = previewController.openFirstCamera();
                countDownLatch.countDown();
                return;
            case 12:
                // postJson does blocking network I/O on the calling thread and can take up to
                // about ten seconds to connect plus ten seconds per stalled read. On the Android
                // main thread the connection attempt throws NetworkOnMainThreadException, which
                // postJson catches and prints, so no request is made.
                postJson();
                return;
            /* Fälle anderer Programme (Firebase Messaging/Analytics, Registry), nicht übersetzbar, außerhalb des Builds:
            default:
                Entry entry = (Entry) this.first;
                CompletionHandler completionHandler = (CompletionHandler) this.second;
                SharedRegistry sharedRegistry = (SharedRegistry) this.third;
                synchronized (SharedRegistry.lock) {
                    SharedRegistry.register(sharedRegistry, entry);
                }
                completionHandler.complete(null);
                return;
            */
        }
    }

    /**
     * Arguments go to the slots in the order given, unlike the five-argument constructor, which
     * rotates them.
     */
    public CodablockBridge(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /* Konstruktoren der Fälle anderer Programme, nicht übersetzbar:
    public CodablockBridge(UploadTaskHolder taskHolder, EventRecord record, SessionSnapshot session) {
        this.kind = 2;
        this.first = record;
        this.second = session;
        this.third = taskHolder;
    }

    public CodablockBridge(UploadTaskHolder taskHolder, EventData event, String appId) {
        this.kind = 4;
        this.first = event;
        this.second = appId;
        this.third = taskHolder;
    }

    public CodablockBridge(UploadTaskHolder taskHolder, EventData event, SessionSnapshot session) {
        this.kind = 3;
        this.first = event;
        this.second = session;
        this.third = taskHolder;
    }

    public CodablockBridge(UploadTaskHolder taskHolder, PendingUpload pendingUpload, SessionSnapshot session) {
        this.kind = 5;
        this.first = pendingUpload;
        this.second = session;
        this.third = taskHolder;
    }

    public CodablockBridge(MeasurementServiceConnector connector, AtomicReference reference, SessionSnapshot session) {
        this.kind = 7;
        this.first = reference;
        this.second = session;
        this.third = connector;
    }
    */

    public CodablockBridge(CameraPreviewController previewController, boolean[] results, CountDownLatch latch) {
        // Fixes kind 11 and places the arguments where run() reads them. results needs at least
        // one element because run() writes results[0].
        this.kind = 11;
        this.second = previewController;
        this.first = results;
        this.third = latch;
    }
}
