/*
 * Packs many unrelated callbacks into one class, using an integer tag to choose the behaviour and
 * two untyped slots, payload and extra, to hold the objects each role needs. A constructor fixes
 * the tag and fills the slots. Later, the interface method the caller uses casts payload and extra
 * back to the types that constructor stored, and several of these methods switch on tag first. The
 * roles include flow collection, task chaining, key-event forwarding, window-inset padding,
 * transport backend lookup, review requests, trigger-URI retry handling, and share or keyboard
 * method calls. The casts are unchecked, so each instance must only receive the calls that match
 * its constructor.
 */
package app.dispatch2

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import android.util.LongSparseArray
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.measurement.G2_2
import com.google.android.gms.internal.measurement.j2_2
import com.google.android.material.bottomsheet.BottomSheetBehavior

import dev.fluttercommunity.plus.share.SharePlusPendingIntent

import io.flutter.view.FlutterCallbackInformation

import java.lang.reflect.InvocationTargetException
import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.PriorityQueue
import java.util.concurrent.CancellationException

import kotlin.coroutines.coroutineContext

/**
 * Implements nine interfaces so that one object can be registered with whichever API its tag
 * targets. Methods that do not branch on tag assume a single role. For example, onKeyEvent always
 * treats payload as a KeyEventChannel and extra as a CharacterCombiner, exactly as the
 * KeyEventChannel constructor sets them.
 */
class MultiDispatcher: 
    viewcompat.InsetsListener, 
    flows.FlowSource, core.ResultCallback, 
    inject.InstanceProvider, 
    callhandler.CallHandler,
    embedding.KeyResponder,
    sqlhelper.HelperFactory,
    tasks.CompletionListener, tasks.TaskContinuation
{
    // Selects the branch taken by collect, onSuccess, onError, get, toString and onMethodCall. The
    // (tag, payload, extra) constructor lets a caller pick any tag directly, as requestInAppReview
    // does with 22.
    @JvmField
    var tag = 0
    // Primary object of the current role. It is mutable: the keyboard branch of onMethodCall
    // replaces it, and clear sets it to null.
    @JvmField
    var payload: Any? = null
    // Secondary object of the role. getBackendFactory and getSnapshot use a null extra to mean
    // "not computed yet" and cache their result here. Any constructor that leaves it non-null
    // therefore skips that lazy step.
    @JvmField
    var extra: Any? = null

    companion object {
        @JvmField
        var instance: MultiDispatcher? = null
    }

    // General form used when the tag is chosen by the caller. The tag-22 completion listener built
    // in requestInAppReview comes from here, with the connector as payload and the completer as
    // extra.
    constructor(tag: Int, payload: Any?, extra: Any?) {
        this.tag = tag
        this.payload = payload
        this.extra = extra
    }
    // Only the tag is stored. Payload and extra remain null until something assigns them.
    constructor(tag: Int, flag: Boolean) {
        this.tag = tag
    }
    // Same slots as the three-argument constructor, in a different argument order. The flag is not
    // stored.
    constructor(extra: Any?, payload: Any?, tag: Int, flag: Boolean) {
        this.tag = tag
        this.extra = extra
        this.payload = payload
    }
    // Tag 19 keeps the review client in payload and a Handler bound to the main looper in extra.
    // requestInAppReview reads the client from payload.
    constructor(client: inappreview.ReviewClient) {
        tag = 19
        extra = Handler(Looper.getMainLooper())
        payload = client
    }
    // Keeps the binder in exactly one slot, chosen by its interface descriptor. The platform
    // IMessenger descriptor wraps it as a Messenger in payload. The compat descriptor wraps it as
    // a BinderMessenger in extra. Any other descriptor, including null, logs a warning and throws
    // RemoteException, so no instance is built with both slots null.
    @Throws(RemoteException::class)
    constructor(binder: IBinder) {
        tag = 27
        // Reading the descriptor is itself a remote call that can throw RemoteException, which is
        // why the constructor declares it. Objects.equals tolerates a null result, which then
        // falls through to the error branch.
        val interfaceDescriptor = binder.interfaceDescriptor
        if (Objects.equals(interfaceDescriptor, "android.os.IMessenger")) {
            payload = Messenger(binder)
            extra = null
        } else {
            if (!Objects.equals(interfaceDescriptor, "com.google.android.gms.iid.IMessengerCompat")) {
                Log.w("MessengerIpcClient", "Invalid interface descriptor: $interfaceDescriptor")
                throw RemoteException()
            }
            extra = cloudrpc.BinderMessenger(binder)
            payload = null
        }
    }
    // Tag 1 attaches a text watcher to the field and gives it a factory shared by every field set
    // up this way.
    constructor(text: EditText) {
        this.tag = 1
        payload = text
        val watcher = emoji.EditTextWatcher(text)
        this.extra = watcher
        text.addTextChangedListener(watcher)
        // Double-checked locking. The outer check skips the lock once the factory exists, and the
        // inner check stops two racing threads from each creating one.
        if (emoji.EditableFactory.instance == null) {
            synchronized(emoji.EditableFactory.LOCK) {
                if (emoji.EditableFactory.instance == null) {
                    val editableFactory = emoji.EditableFactory()
                    try {
                        // Passing false loads DynamicLayout$ChangeWatcher without running its
                        // static initializers. If the lookup throws, watcherClass is left
                        // untouched and the factory is still published.
                        emoji.EditableFactory.watcherClass = Class.forName("android.text.DynamicLayout\$ChangeWatcher",
                            false, emoji.EditableFactory::class.java.classLoader)
                    } catch (t: Throwable) {
                        // the watcher class is optional; failures are ignored
                    }
                    // Published only after the lookup has been attempted. A thread that sees a
                    // non-null instance in the outer check therefore never races with that lookup.
                    emoji.EditableFactory.instance = editableFactory
                }
            }
        }
        text.setEditableFactory(emoji.EditableFactory.instance)
    }
    // Tag 20 stores the application context rather than the given one. create() later combines it
    // with the caller's factory.
    constructor(context: Context, factory: helperfactory.DefaultFactory) {
        tag = 20
        payload = context.applicationContext
        extra = factory
    }
    // Kind 21 gets a HashMap for getSnapshot and leaves extra null so the snapshot can be built
    // lazily. Every other kind gets the id-to-event map and the id queue that pollMotionEvent
    // works on.
    constructor(kind: Int) {
        tag = kind
        when (kind) {
            21 -> payload = HashMap<Any?, Any?>()
            else -> {
                payload = LongSparseArray<Any?>()
                extra = PriorityQueue<Any?>()
            }
        }
    }
    // Kind 20 mirrors the other tag-20 constructor, using a DefaultFactory(1). Any other kind
    // keeps the context as given and a null extra, which is the state getBackendFactory needs
    // before its first metadata scan.
    constructor(context: Context, kind: Int) {
        tag = kind
        when (kind) {
            20 -> {
                payload = context.applicationContext
                extra = helperfactory.DefaultFactory(1)
            }
            26 -> {
                payload = context
            }
            else -> {
                extra = null
                payload = context
            }
        }
    }
    // Tag 23 keeps the crypto info in payload and a Pattern(0, 0) in extra.
    constructor(info: MediaCodec.CryptoInfo) {
        this.tag = 23
        payload = info
        extra = MediaCodec.CryptoInfo.Pattern(0, 0)
    }
    // Tag 17 feeds toString. The asset manager is not stored; only the bundle path and the
    // callback information are.
    constructor(manager: AssetManager, s: String, information: FlutterCallbackInformation) {
        this.tag = 17
        payload = s
        extra = information
    }
    // Tag 0 is the trigger-registration role read by the tag-0 branch of onError and by flushVars.
    constructor(registrar: TriggerRegistrar, trigger: TriggerUri) {
        tag = 0
        payload = trigger
        extra = registrar
    }
    // Tag 11 is the share role: the handler in payload does the sharing, and the manager in extra
    // tracks the pending result.
    constructor(sharer: dual.SharedHandler, manager: share.ShareManager) {
        tag = 11
        payload = sharer
        extra = manager
    }
    // Tag 13 creates one CharacterCombiner per instance. State it keeps between calls survives
    // from one key event to the next.
    constructor(keyController: core.KeyEventChannel) {
        this.tag = 13
        extra = embedding.CharacterCombiner()
        payload = keyController
    }
    // Tag 29 starts payload as an empty map. onMethodCall returns this map while the plugin has no
    // state.
    constructor(plugin: keyboard.KeyboardPlugin) {
        this.tag = 29
        extra = plugin
        payload = HashMap<Any?, Any?>()
    }

    // Tag 4 runs the stored action through a SafeSink and then collects the upstream flow into the
    // same collector, so the action's values arrive first. Tag 5 collects another MultiDispatcher
    // through a FlagCollector. Any other tag collects through a StopCollector that can end the
    // flow early.
    override suspend fun collect(collector: flows.FlowSink) {
        when (tag) {
            4 -> {
                // The sink is bound to the caller's coroutine context. The finally block releases
                // it even when the action throws, and on a throw the upstream flow is never
                // collected.
                val safeSink = flowinternal.SafeSink(collector, coroutineContext)
                try {
                    (payload as store.CollectAction).execute(safeSink)
                } finally {
                    safeSink.release()
                }
                (extra as flows.UpstreamFlow).collect(collector)
            }
            5 -> {
                // Fresh flag reference for each collection, shared only with this FlagCollector
                // and its ValueFilter.
                val found = refs.FlagRef()
                val sink = flows.FlagCollector(found, collector, extra as store.ValueFilter)
                (payload as MultiDispatcher).collect(sink)
            }
            else -> {
                val upstream = payload as MultiDispatcher
                val condition = extra as store.ValueHandler
                // The stop collector wraps the downstream collector and the condition stored in
                // extra, and can abort the upstream collection.
                val stopCollector = flowops.StopCollector(condition, collector)
                try {
                    upstream.collect(stopCollector)
                } catch (e: flowinternal.AbortException) {
                    // only the abort raised by this collector ends the flow quietly
                    if (e.owner !== stopCollector) {
                        // Rethrowing lets an abort owned by an enclosing stop collector travel up
                        // to the instance that raised it.
                        throw e
                    }
                }
            }
        }
    }

    // Requires a tag-20 instance. It builds the base helper from the factory in extra and wraps it
    // with the stored application context. Each call creates new helpers.
    override fun create(): sqlhelper.Helper {
        val baseHelper = (extra as helperfactory.DefaultFactory).create()
        val context = payload as Context
        return sqlhelper.ContextHelper(context, baseHelper)
    }

    // Continuation with an Rpc in payload and a request Bundle in extra. It re-sends that bundle
    // and returns the chained task only when the task succeeded with a Bundle containing
    // "google.messenger". A failed task, a null result or a missing key returns the original task
    // unchanged.
    override fun onResult(task: tasks.TaskHandle): Any? {
        val rpcClient = payload as cloudrpc.Rpc
        var result = task
        if (task.isSuccessful()) {
            val bundle = task.getResult() as Bundle?
            if (bundle != null && bundle.containsKey("google.messenger")) {
                result = rpcClient.send(extra as Bundle)
                    .continueWithTask(cloudrpc.RpcExecutors.DIRECT, cloudrpc.RpcContinuations.DEFAULT)
            }
        }
        return result
    }

    override fun onKeyEvent(keyEvent: KeyEvent, callback: handlers.EventCallback) {
        val keyAction = keyEvent.getAction()
        // Only down and up actions are forwarded. Anything else, such as ACTION_MULTIPLE, is
        // answered false at once and never reaches the channel.
        if (!(keyAction == KeyEvent.ACTION_DOWN || keyAction == KeyEvent.ACTION_UP)) {
            callback.onHandled(false)
            return
        }
        // Runs for both down and up events, so the combiner sees every code point in order before
        // the message is built.
        val pressedKeyChar = (extra as embedding.CharacterCombiner).combine(keyEvent.getUnicodeChar())
        val keyDown = keyAction == KeyEvent.ACTION_DOWN
        val pending = reply.ReplyAdapter(4, callback)
        val keyController = payload as core.KeyEventChannel
        val message = HashMap<String, Any?>()
        message.put("type", if (keyDown) "keydown" else "keyup")
        message.put("keymap", "android")
        message.put("flags", keyEvent.getFlags())
        // plainCodePoint ignores modifiers while codePoint applies the current meta state. For
        // shift+A, plainCodePoint is 97 and codePoint is 65.
        message.put("plainCodePoint", keyEvent.getUnicodeChar(0))
        message.put("codePoint", keyEvent.getUnicodeChar())
        message.put("keyCode", keyEvent.getKeyCode())
        message.put("scanCode", keyEvent.getScanCode())
        message.put("metaState", keyEvent.getMetaState())
        message.put("character", pressedKeyChar.toString())
        message.put("source", keyEvent.getSource())
        message.put("deviceId", keyEvent.getDeviceId())
        message.put("repeatCount", keyEvent.getRepeatCount())
        // The callback is wrapped twice, first in ReplyAdapter(4) and then in ReplyAdapter(27).
        // The channel's reply reaches the original callback only through both adapters.
        val wrapped = reply.ReplyAdapter(27, pending)
        (keyController.channel as messaging.BasicChannel).send(message, wrapped)
    }

    override fun onSuccess(result: Any?) {
        when (tag) {
            // Tag 7 handles a delivered output. If the processor is already released, the output
            // is closed at once instead of being handed on. Otherwise a TaskRunnable is executed,
            // with a CloseAction for the same output passed alongside it.
            7 -> {
                val output = result as processing.SurfaceOutput
                val processor = (extra as common.Box).content as processing.ProcessorImpl
                if (processor.released.get()) {
                    output.close()
                } else {
                    val task = app.dispatch.TaskRunnable(4, processor, output)
                    processor.execute(task, core.CloseAction(4, output))
                }
            }
            // Tag 8 is the same flow as tag 7, but the processor comes from a SharedHandler and is
            // a DualProcessorImpl.
            8 -> {
                val output = result as processing.SurfaceOutput
                val processor = (extra as dual.SharedHandler).value as dual.DualProcessorImpl
                if (processor.released.get()) {
                    output.close()
                } else {
                    val task = app.dispatch.TaskRunnable(8, processor, output)
                    processor.execute(task, core.CloseAction(4, output))
                }
            }
            // Tag 15 ignores the delivered result and completes with the CameraResult stored at
            // construction.
            15 -> {
                (payload as futures.Completer).complete(extra as camera.CameraResult)
            }
            else -> {
                // Fails the check when the result code is 3. After that, the texture in payload is
                // released and the owning holder's pending request is cleared.
                checks.Checks.checkState(
                    "Unexpected result from SurfaceRequest. Surface was provided twice.",
                    (result as camera.SurfaceResult).code != 3
                )
                logging.Logs.debug("TextureViewImpl", "SurfaceTexture about to manually be destroyed")
                (payload as SurfaceTexture).release()
                val owner = (extra as embedding.ViewHolderRef).owner as preview.TextureViewHolder
                // The null check only avoids a redundant write; pendingRequest ends up null either
                // way.
                if (owner.pendingRequest != null) {
                    owner.pendingRequest = null
                }
            }
        }
    }

    // Drops both references. A later call that casts payload or extra will then fail, so this must
    // be the last use of the instance.
    fun clear() {
        payload = null
        extra = null
    }

    // On the first call, reads the metadata of the TransportBackendDiscovery service, builds a
    // backend-name-to-class map and caches it in extra. Later calls reuse that map. The requested
    // name's class is then created through its no-argument constructor, and null is returned when
    // the name is unknown or creation fails.
    fun getBackendFactory(name: String?): CctBackendFactory? {
        if (extra == null) {
            val context = payload as Context
            var bundle: Bundle?
            try {
                val packageManager = context.getPackageManager()
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    bundle = null
                } else {
                    val serviceInfo = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java), 128)
                    if (serviceInfo != null) {
                        bundle = serviceInfo.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                        bundle = null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                bundle = null
            }
            val backends: Map<*, *>
            // An empty map is cached just like a real one, so a failed metadata read is not
            // retried on later calls.
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.")
                backends = Collections.emptyMap<Any?, Any?>()
            } else {
                val found = HashMap<String, String>()
                for (key in bundle.keySet()) {
                    val value = bundle.get(key)
                    // Only string values under keys starting with "backend:" count, and
                    // substring(8) removes that 8-character prefix. For example, key
                    // "backend:a.b.Factory" with value "x, y," maps x and y to "a.b.Factory" and
                    // skips the empty part. If two keys name the same backend, the one visited
                    // later wins.
                    if (value is String && key.startsWith("backend:")) {
                        for (part in value.split(",")) {
                            val backendName = part.trim()
                            if (!backendName.isEmpty()) {
                                found.put(backendName, key.substring(8))
                            }
                        }
                    }
                }
                backends = found
            }
            extra = backends
        }
        // A name absent from the map returns null before any reflection happens.
        val className = (extra as Map<*, *>)[name] as String? ?: return null
        try {
            // Each caught reflection failure is logged with its exception and then ends in the
            // null return below.
            return Class.forName(className).asSubclass(CctBackendFactory::class.java)
                .getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        }
        return null
    }

    // Requires a tag-21 instance. The first call copies the payload map into an unmodifiable map
    // and caches it in extra. Later calls return that same copy, so changes to payload made
    // afterwards are not visible. Synchronization keeps two threads from building separate copies.
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun getSnapshot(): Map<*, *> {
        if (extra == null) {
            extra = Collections.unmodifiableMap(HashMap(payload as HashMap<Any?, Any?>))
        }
        return extra as Map<*, *>
    }

    // Each call builds a new object. Tag 10 combines the provided context with a time source. Any
    // other tag builds an EventStore from fresh wall and uptime clocks, the default schedule, the
    // helper supplied by payload and the lazy value in extra.
    override fun get(): Any? {
        return when (tag) {
            10 -> {
                val context = (payload as inject.ContextProvider).value as Context
                val timeSource = (extra as backends.ValueProvider).get()
                backends.ContextFactory(context, timeSource as backends.TimeSource)
            }
            else -> {
                val wallClock = clock.WallClock()
                val uptimeClock = time.UptimeClock()
                val schedule = persistence.Schedule.DEFAULT
                val storeHelper = (payload as backends.ValueProvider).get()
                persistence.EventStore(wallClock, uptimeClock, schedule, storeHelper as persistence.StoreHelper,
                    extra as providers.LazyValue)
            }
        }
    }

    // The queue in extra holds pending event ids in ascending order, and the map in payload holds
    // the events. Every queued id smaller than the requested one is discarded along with its
    // event, the requested id is taken off the queue if it is at the head, and its event is
    // removed and returned. Example: queue [3, 5, 9] and a request for 5 drops event 3, returns
    // event 5 and leaves [9].
    @Suppress("UNCHECKED_CAST")
    fun pollMotionEvent(trackedEvent: embedding.TrackedEvent): MotionEvent? {
        val scheduledEvents = extra as PriorityQueue<Long>
        val motionEvents = payload as LongSparseArray<MotionEvent>
        val motionEventId = trackedEvent.id
        while (!scheduledEvents.isEmpty() && scheduledEvents.peek() < motionEventId) {
            motionEvents.remove(scheduledEvents.poll()) // drop entries queued before the requested one
        }
        // The equality test keeps a larger id queued when the requested id was never scheduled. In
        // that case, the map lookup below returns null.
        if (!scheduledEvents.isEmpty() && scheduledEvents.peek() == motionEventId) {
            scheduledEvents.poll()
        }
        val motionEvent = motionEvents[motionEventId]
        motionEvents.remove(motionEventId)
        return motionEvent
    }

    fun requestInAppReview(): tasks.TaskResult {
        val client = payload as inappreview.ReviewClient
        val reviewLogger = inappreview.ReviewClient.LOGGER
        reviewLogger.info("requestInAppReview (%s)", client.packageName)
        val result: tasks.TaskResult
        // Without a service connection, a failed task is returned immediately with status code -1.
        // Its message has the form "Review Error(-1): ..." and contains the description and anchor
        // only when the message table has an entry for -1; otherwise the description part is
        // empty.
        if (client.service == null) {
            if (Log.isLoggable("PlayCore", 6)) {
                Log.e("PlayCore", playlog.PlayLogger.format(reviewLogger.prefix,
                    "Play Store app is either not installed or not the official version"))
            }
            val errorMessages = reviewmodel.ReviewErrors.MESSAGES
            val message = String.format(
                Locale.getDefault(), "Review Error(%d): %s", -1,
                if (!errorMessages.containsKey(-1)) ""
                else (errorMessages[-1] as String?) +
                    " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#" +
                    (reviewmodel.ReviewErrors.ANCHORS[-1] as String?) + ")"
            )
            val status = Status(-1, message, null, null)
            result = j2_2.j(inappreview.ReviewFailure(status))
        } else {
            // The completer's task is returned at once and completes later, after the posted
            // runnable runs on the connector's handler.
            val completer = tasks.TaskCompleter()
            val connector = client.service!!
            val request = inappreview.ReviewRunnable(client, completer, completer, 0)
            synchronized(connector.lock) {
                connector.pendingSources.add(completer)
                // Adding the completer and registering the tag-22 listener happen under
                // connector.lock, the same lock onComplete takes to remove the completer again.
                completer.task.addOnCompleteListener(MultiDispatcher(22, connector, completer))
            }
            synchronized(connector.lock) {
                // getAndIncrement returns the previous count, so a value above zero means an
                // earlier request was already counted. The count rises on every call whether or
                // not this message is logged.
                if (connector.connectionCount.getAndIncrement() > 0) {
                    val connectorLogger = connector.logger
                    if (Log.isLoggable("PlayCore", 3)) {
                        Log.d("PlayCore", playlog.PlayLogger.format(connectorLogger.prefix,
                            "Already connected to the service."))
                    }
                }
            }
            connector.getHandler().post(inappreview.ReviewRunnable(connector, completer, request, 1))
            result = completer.task
        }
        return result
    }

    // Adds the trigger's source and timestamp to the stored sparse array and writes the whole
    // array back as two parallel arrays. Example: stored {1: 100} plus source 2 at 200 gives
    // uriSources [1, 2] and uriTimestamps [100, 200]. A repeated source replaces its old
    // timestamp. Sparse-array keys are kept sorted, so the arrays come out ordered by source.
    fun flushVars() {
        val service = (extra as TriggerRegistrar).measurement as MeasurementService
        val preferences = service.preferences
        MeasurementService.checkInitialized(preferences)
        val uriSparseArray = preferences.readUriSources()
        val scheduledResult = payload as TriggerUri
        uriSparseArray.put(scheduledResult.source, scheduledResult.timestamp)
        val tokenData = service.preferences
        MeasurementService.checkInitialized(tokenData)
        val uriSources = IntArray(uriSparseArray.size())
        val uriTimestamps = LongArray(uriSparseArray.size())
        for (i in 0 until uriSparseArray.size()) {
            uriSources[i] = uriSparseArray.keyAt(i)
            uriTimestamps[i] = uriSparseArray.valueAt(i) as Long
        }
        val bundle = Bundle()
        bundle.putIntArray("uriSources", uriSources)
        bundle.putLongArray("uriTimestamps", uriTimestamps)
        tokenData.uriSourcesSetting.set(bundle)
    }

    // Tag-22 listener: removes the completer from the pending set under the connector lock,
    // whatever the task's outcome.
    override fun onComplete(task: tasks.TaskHandle) {
        val connector = payload as playconnect.ServiceConnector
        val completer = extra as tasks.TaskCompleter
        synchronized(connector.lock) { connector.pendingSources.remove(completer) }
    }

    override fun onError(e1: Throwable) {
        when (tag) {
            0 -> {
                // 1: retriable, 2: retry after a growing delay, 3: drop the URI
                var errorKind = 2
                val registrar = extra as TriggerRegistrar
                registrar.checkOnWorkerThread()
                registrar.registering = false
                val service = registrar.measurement as MeasurementService
                // Errors are classified only when the flag is on. Otherwise, and whenever the
                // message is null, every error takes the growing-delay path.
                if (service.config.isEnabled(null, Flags.CLASSIFY_TRIGGER_ERRORS)) {
                    val message = e1.message
                    registrar.inBackground = false
                    if (message != null) {
                        // IllegalStateException, a "garbage collected" message or a
                        // ServiceUnavailableException is treated as retriable. A SecurityException
                        // is dropped unless its message ends with READ_DEVICE_CONFIG. Example:
                        // SecurityException "... READ_DEVICE_CONFIG" keeps the default kind 2.
                        if (e1 !is IllegalStateException && !message.contains("garbage collected")
                            && e1.javaClass.simpleName != "ServiceUnavailableException") {
                            if (e1 is SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
                                errorKind = 3
                            }
                        } else {
                            if (message.contains("Background")) {
                                registrar.inBackground = true
                            }
                            errorKind = 1
                        }
                    }
                }
                // Shifts kinds 1, 2 and 3 onto the when branches 0, 1 and else.
                errorKind--
                val scheduledResult = payload as TriggerUri
                val logger = service.logger
                when (errorKind) {
                    0 -> {
                        MeasurementService.checkLoggerReady(logger)
                        logger.warnLog.logPair(
                            EventLogger.wrap(service.getIdentity().getAppId()),
                            EventLogger.wrap(e1.toString()),
                            "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable",
                        )
                        // reset the retry delay time
                        registrar.retryDelaySeconds = 1
                        // The trigger is requeued without scheduling a timer here.
                        registrar.pendingTriggers().add(scheduledResult)
                    }
                    1 -> {
                        registrar.pendingTriggers().add(scheduledResult)
                        // The delay doubles after each scheduled retry: 1 s, then 2 s, then 4 s.
                        // Once it exceeds the configured maximum, it resets to 1 and this failure
                        // is only logged, with no timer set. The trigger is requeued in both
                        // cases.
                        if (registrar.retryDelaySeconds > Flags.MAX_TRIGGER_RETRY_DELAY.get(null) as Int) {
                            // We've reached max retry delay time.
                            registrar.retryDelaySeconds = 1
                            MeasurementService.checkLoggerReady(logger)
                            logger.warnLog.logPair(
                                EventLogger.wrap(service.getIdentity().getAppId()),
                                EventLogger.wrap(e1.toString()),
                                "registerTriggerAsync failed. May try later. App ID, throwable",
                            )
                        } else {
                            MeasurementService.checkLoggerReady(logger)
                            logger.warnLog.logTriple(
                                "registerTriggerAsync failed. App ID, delay in seconds, throwable",
                                EventLogger.wrap(service.getIdentity().getAppId()),
                                EventLogger.wrap(registrar.retryDelaySeconds.toString()),
                                EventLogger.wrap(e1.toString()),
                            )
                            val staticRetryDelay = registrar.retryDelaySeconds
                            // An existing retry task is reused, and one is created the first time
                            // it is needed. schedule takes milliseconds, and multiplying by 1000L
                            // does the arithmetic in Long.
                            val retryTimerTask = registrar.retryTask ?: RetryTask(registrar, service, 1)
                            registrar.retryTask = retryTimerTask
                            retryTimerTask.schedule(staticRetryDelay * 1000L)
                            registrar.retryDelaySeconds += registrar.retryDelaySeconds
                        }
                    }
                    else -> {
                        MeasurementService.checkLoggerReady(logger)
                        logger.errorLog.logPair(
                            EventLogger.wrap(service.getIdentity().getAppId()),
                            e1,
                            "registerTriggerAsync failed. Dropping URI. App ID, Throwable",
                        )
                        // Records this URI's source and timestamp before moving on, so the dropped
                        // trigger is still saved in the stored arrays.
                        flushVars()
                        // Reset the delay timer and move on to the next queued URI.
                        registrar.retryDelaySeconds = 1
                        registrar.registerNext()
                    }
                }
            }
            7 -> {
                val targets = (payload as processing.OutSurface).targets
                // A CancellationException with targets equal to 2 is logged quietly at debug
                // level. Any other combination is logged as a warning together with the throwable.
                val isDownstreamFailedToProvideSurface = targets == 2 && e1 is CancellationException
                if (isDownstreamFailedToProvideSurface) {
                    logging.Logs.debug("SurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.")
                } else {
                    logging.Logs.warn("SurfaceProcessorNode",
                        "Downstream node failed to provide Surface. Target: " + checks.Checks.targetName(targets), e1)
                }
            }
            8 -> {
                val targets = (payload as processing.OutSurface).targets
                val isDownstreamFailedToProvideSurface = targets == 2 && e1 is CancellationException
                if (isDownstreamFailedToProvideSurface) {
                    logging.Logs.debug("DualSurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.")
                } else {
                    logging.Logs.warn("DualSurfaceProcessorNode",
                        "Downstream node failed to provide Surface. Target: " + checks.Checks.targetName(targets), e1)
                }
            }
            // Passes the failure on to the completer stored at construction.
            15 -> {
                val targetNode = payload as futures.Completer
                targetNode.fail(e1)
            }
            else -> throw IllegalStateException("SurfaceReleaseFuture did not complete nicely.", e1)
        }
    }

    // Rebuilds the view's padding from its initial padding plus the current insets. Starting from
    // the initial padding rather than the view's current padding stops repeated inset dispatches
    // from adding up. Each adjustment is applied only when the matching flag on the bottom-sheet
    // behavior is set.
    override fun onApplyWindowInsets(view: View, insets: viewcompat.WindowInsetsWrapper): viewcompat.WindowInsetsWrapper {
        val initialPadding = extra as viewutil.InitialPadding
        val paddingStart = initialPadding.start
        val sheetInsetsResult = payload as handlers.EventCallback
        val windowInsets = insets.impl
        val systemBarInsets = windowInsets.getInsets(519)
        val systemGestureInsets = windowInsets.getInsets(32)
        val bottomSheetBehavior = sheetInsetsResult.owner as BottomSheetBehavior<*>
        // Stores the top system-bar inset on every call, regardless of the flags below.
        bottomSheetBehavior.w = systemBarInsets.top

        val isRtl: Boolean = viewutil.Layouts.isRtl(view)
        var bottomPadding = view.paddingBottom
        var leftPadding = view.paddingLeft
        var rightPadding = view.paddingRight

        val paddingBottomInsets = bottomSheetBehavior.o
        // When o is set, the bottom padding becomes the initial bottom padding plus the system
        // window inset. For example, 16 + 48 = 64, with the 48 also kept in v.
        if (paddingBottomInsets) {
            bottomSheetBehavior.v = windowInsets.getSystemWindowInsets().bottom
            bottomPadding = initialPadding.bottom + bottomSheetBehavior.v
        }

        val paddingEnd = initialPadding.end
        val leftInset = systemBarInsets.left
        if (bottomSheetBehavior.p) {
            // In right-to-left layouts, the left edge is the end side, so start and end padding
            // swap. Example in left-to-right: start 8 plus left inset 24 gives 32.
            leftPadding = (if (isRtl) paddingEnd else paddingStart) + leftInset
        }

        val rightInset = systemBarInsets.right
        if (bottomSheetBehavior.q) {
            rightPadding = (if (!isRtl) paddingEnd else paddingStart) + rightInset
        }

        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        var marginLayoutParamsChanged = false
        // Each margin is written only when it differs. setLayoutParams runs at most once, and only
        // if something changed, so an unchanged inset does not trigger a new layout request.
        if (bottomSheetBehavior.s && params.leftMargin != leftInset) {
            params.leftMargin = leftInset
            marginLayoutParamsChanged = true
        }
        if (bottomSheetBehavior.t && params.rightMargin != rightInset) {
            params.rightMargin = rightInset
            marginLayoutParamsChanged = true
        }
        if (bottomSheetBehavior.u && params.topMargin != systemBarInsets.top) {
            params.topMargin = systemBarInsets.top
            marginLayoutParamsChanged = true
        }
        if (marginLayoutParamsChanged) {
            view.setLayoutParams(params)
        }

        // Top padding is left as it is; the top inset only ever affects the margin.
        view.setPadding(
            leftPadding,
            view.getPaddingTop(),
            rightPadding,
            bottomPadding
        )

        val gestureInsets = sheetInsetsResult.enabled
        if (gestureInsets) {
            bottomSheetBehavior.m = systemGestureInsets.bottom
        }

        // G() runs only when the bottom padding or the gesture inset was updated in this call.
        if (paddingBottomInsets || gestureInsets) {
            bottomSheetBehavior.G()
        }

        // Returns the same insets object it received; nothing here consumes it.
        return insets
    }

    override fun toString(): String {
        return when (tag) {
            17 -> {
                // Tag 17 produces "DartCallback( bundle path: <path>, library path: <library>,
                // function: <name> )" from payload and the stored callback information. Every
                // other tag uses the default Object text.
                val builder = StringBuilder("DartCallback( bundle path: ").append(payload as String?)
                    .append(", library path: ")
                val information = extra as FlutterCallbackInformation
                G2_2.h(builder.append(information.callbackLibraryPath).append(", function: "),
                    information.callbackName, " )")
            }
            else -> super.toString()
        }
    }

    override fun onMethodCall(
        call: methodcall.CallInfo,
        result: bridge.MethodResult,
    ) {
        when (tag) {
            11 -> {
                val args = call.arguments
                // Non-map arguments throw before any share state is touched.
                if (args !is Map<*, *>) {
                    throw IllegalArgumentException("Map arguments expected")
                }
                val requestManager = extra as share.ShareManager
                val available = requestManager.available
                // If sharing is available, it is claimed and the result is stored. If not, the
                // previous pending result is answered with the unavailable marker and then
                // replaced. In both cases the new result becomes pending and availability ends up
                // false.
                if (available.compareAndSet(true, false)) {
                    SharePlusPendingIntent.a = ""
                    available.set(false)
                    requestManager.pendingResult = result
                } else {
                    val pendingResult = requestManager.pendingResult
                    pendingResult?.success("dev.fluttercommunity.plus/share/unavailable")
                    SharePlusPendingIntent.a = ""
                    available.set(false)
                    requestManager.pendingResult = result
                }
                try {
                    if (call.method == "share") {
                        val sharer = payload as dual.SharedHandler
                        sharer.share(args)
                    } else {
                        result.notImplemented()
                    }
                } catch (e: Throwable) {
                    // On failure, availability is restored and the pending result is cleared
                    // before the error is reported, so the next share call is not treated as busy.
                    requestManager.available.set(true)
                    requestManager.pendingResult = null
                    result.error("Share failed", e.message, e)
                }
            }
            else -> {
                val plugin = extra as keyboard.KeyboardPlugin
                // While the plugin has no state, the current payload map is returned; this is the
                // empty map from the constructor until a state read replaces it.
                if (plugin.state == null) {
                    result.success(payload)
                } else {
                    val method = call.method as String
                    if (method != "getKeyboardState") {
                        result.notImplemented()
                    } else {
                        try {
                            @Suppress("UNCHECKED_CAST")
                            val responders = (plugin.state as common.Box).content as Array<embedding.KeyResponder>
                            // Replaces payload with a read-only view of the first responder's
                            // pressed keys. The view follows later changes to that map, and later
                            // calls without state return it too.
                            payload = Collections.unmodifiableMap((responders[0] as embedding.KeyStateResponder).pressedKeys)
                        } catch (e: IllegalStateException) {
                            result.error("error", e.message, null)
                        }
                        result.success(payload)
                    }
                }
            }
        }
    }
}
