/*
 * Gathers many unrelated callback bodies behind one class: the constructor's kind integer picks
 * which branch a method runs, and target supplies the object that branch acts on. Every method
 * casts target to the type its branch expects, so a kind paired with the wrong target fails with
 * ClassCastException at call time. The branches include Flutter webview message handlers and
 * replies, image-reader and camera-frame handling, unwrapping a finished task into a registration
 * id, and relaying task outcomes to reply lists. Others handle view-type matching, time-to-index
 * conversion, building per-index entries and committing IME content.
 */
package app.callbacks

import I0.V_2
import L0.z_2
import Q3.F_2
import Q3.I_2
import android.content.ClipData
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.webkit.WebStorage
import androidx.lifecycle.x_2
import app.camera.scan.CameraXCamera
import app.camera.scan.ScanTask
import com.quasavex.ScanSession
import com.google.android.gms.internal.measurement.G1_2
import com.google.android.gms.internal.measurement.N1_2
import f1.E_2
import g5.S_2
import g5.q_2
import i1.n_2
import io.flutter.plugins.webviewflutter.SslErrorType
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ScheduledFuture
import n1.t
import o.j0_2
import o.w_2
import s4.D_2
import v.b0_2
import x.T_2
import x.U_2

/**
 * Several callback implementations in one class: [kind] selects the behaviour and
 * [target] holds the object the selected callback acts on.
 */
class CallbackHost(@JvmField val kind: Int, @JvmField val target: Any?) :
    q3.c_2<Any?>,
    S4.c_2<Any?>,
    S4.b_2<Any?>,
    h5.c_2,
    n_2<i1.g_2>,
    R.j_2<Any?>,
    x_2<Any?>,
    T_2,
    n1.g_2,
    q3.a_2<Any?, Any?> {

    /**
     * Handles the reply to a Dart-side call. A reply that is not a List means the channel could
     * not be reached, and a List with more than one element is read as an error triple of code,
     * message and stack trace. A List of zero or one element counts as success, and nothing is
     * done.
     */
    override fun C(response: Any?) {
        val replyList = response is List<*>
        // Read before branching because both failure paths put it in their log line.
        val identifier = (target as g5.f_2).Y
        if (replyList) {
            val error = response as List<*>
            if (error.size > 1) {
                val code = error[0] as String
                val message = error[1] as String
                val stacktraceOrNull = error[2] as String?
                val exception = g5.a_2(code, message, stacktraceOrNull)
                y.d.h(exception)

                Log.e("PigeonProxyApiRegistrar",
                    "Failed to remove Dart strong reference with identifier: $identifier")
            }
        } else {
            // This synthetic error uses the empty string as its details, because no stack trace
            // exists when the channel was never reached.
            val exception = g5.a_2(
                "channel-error",
                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                ""
            )
            y.d.h(exception)

            Log.e("PigeonProxyApiRegistrar",
                "Failed to remove Dart strong reference with identifier: $identifier")
        }
    }

    /**
     * Each branch drains the reader in its own way. Kind 17 hands the newest image to the host,
     * kind 26 counts the frame and delegates, and any other kind discards whatever image it
     * acquires.
     */
    override fun a(reader: U_2) {
        when (kind) {
            17 -> {
                val host = target as j0_2
                try {
                    reader.acquireLatestImage()?.let { imageProxy -> host.b.u(imageProxy) }
                } catch (e: IllegalStateException) {
                    // A failed acquisition is only logged, so this frame is skipped and later
                    // callbacks keep working.
                    y.d.k("ZslControlImpl", "Failed to acquire latest image IllegalStateException = ${e.message}")
                }
            }
            26 -> {
                val host = target as v.T_2
                // The counter is raised under host.X before host.e runs, so code reading Z under
                // the same lock already includes this frame.
                synchronized(host.X) {
                    host.Z++
                }
                host.e(reader)
            }
            else -> {
                try {
                    reader.acquireLatestImage()?.let { inputImage ->
                        v.c_2.g()
                        y.d.A("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $inputImage")
                        // The image is closed at once, so an image acquired by accident does not
                        // stay held by this callback.
                        inputImage.close()
                    }
                } catch (e: IllegalStateException) {
                    // No image could be acquired; nothing to discard.
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun b(task: q3.h_2<Any?>): Any? {
        val nTask = task as q3.n_2<*>
        var result: Any?
        val lock = nTask.a
        synchronized(lock) {
            V2.v_2.i("Task is not yet complete", nTask.c)
            if (nTask.d) {
                throw CancellationException("Task is already canceled.")
            }
            if (IOException::class.java.isInstance(nTask.f)) {
                throw IOException::class.java.cast(nTask.f)
            }
            nTask.f?.let { throw q3.f_2(it) }
            result = nTask.e
        }
        // A missing Bundle is reported the same way as an unexpected one: as
        // SERVICE_NOT_AVAILABLE.
        val bundle = result as Bundle?
            ?: throw IOException("SERVICE_NOT_AVAILABLE")
        var registrationId = bundle.getString("registration_id")
        if (registrationId == null) {
            registrationId = bundle.getString("unregistered")
            if (registrationId == null) {
                val error = bundle.getString("error")
                // The error value "RST" gets its own INSTANCE_ID_RESET message. Any other non-null
                // error text becomes the exception message unchanged.
                if ("RST" == error) {
                    throw IOException("INSTANCE_ID_RESET")
                }
                if (error != null) {
                    throw IOException(error)
                }
                // Reached only when the bundle has no registration_id, unregistered or error key.
                // The Throwable records the call stack in the log.
                Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
                throw IOException("SERVICE_NOT_AVAILABLE")
            }
        }
        return registrationId
    }

    /**
     * Returns true once view is an instance of any class in the target array. An empty array
     * returns false. A null view also returns false, because Class.isInstance(null) is false.
     */
    override fun c(view: View?): Boolean {
        val list = target as Array<Class<*>>
        val size = list.size
        var index = 0
        while (index < size) {
            if (list[index].isInstance(view)) {
                return true
            }
            index++
        }
        return false
    }

    override fun d(time0: Long): Long {
        val timeline = target as t
        val durationUs = timeline.e
        // Multiplying before dividing keeps the sub-million part of time0. For example, 2_500_000
        // × 30 / 1_000_000 gives 75, whereas dividing first would give 2 × 30 = 60. The result is
        // passed to z_2.j with the bounds 0 and timeline.j − 1.
        return z_2.j(
            time0 * durationUs / 1000000L,
            0L,
            timeline.j - 1L
        )
    }

    /**
     * Kind 25 forwards the frame to another CallbackHost, and every other kind analyses it with
     * the CameraXCamera in target. The image is closed on both the normal and the exception paths,
     * and exceptions are swallowed, so a failed frame never reaches the caller.
     */
    fun processImage(image: b0_2) {
        when (kind) {
            25 -> (target as CallbackHost).processImage(image)
            else -> {
                val scanner = target as CameraXCamera
                try {
                    val pv = scanner.previewView
                    // The transforms are recomputed only when the preview is laid out, a camera
                    // provider exists and outputTransform is non-null. Otherwise the previous
                    // mappings stay in place.
                    if (pv != null && pv.isLaidOut && scanner.cameraProvider != null) {
                        val src = G1_2.d(image)
                        val dst = scanner.previewView.outputTransform
                        if (dst != null) {
                            scanner.scanState.imageToPreview = u4.c_2(src, dst)
                            // Both directions are stored, image-to-preview and preview-to-image,
                            // computed from the same pair of transforms.
                            scanner.scanState.previewToImage = u4.c_2(dst, src)
                            val session = ScanSession.INSTANCE
                            if (session.transformTrackingEnabled) {
                                session.transformUpdated = true
                            }
                        }
                    }
                    scanner.lastFrame = CameraXCamera.frameBytes(image)
                    if (scanner.scanState.scanMode == 3) {
                        // Mean of every 50th byte; a mean below 60 counts as a dark frame.
                        val bytes = CameraXCamera.frameBytes(image)
                        var x = 0
                        var s = 0
                        var i = 0
                        // Sampling is sparse: a 1,000-byte frame gives 20 samples, at indices 0,
                        // 50, …, 950. With no bytes, s stays 0 and avg is 0, which counts as dark.
                        while (i < bytes.size) {
                            x += (bytes[i].toInt() and 0xFF)
                            s++
                            i += 50
                        }
                        val avg = if (s > 0) x.toFloat() / s else 0f
                        if (avg < 60f) {
                            scanner.camera.c.q.j(true)
                        }
                    }
                    // processFrame and the check of its results share frameLock, so the results
                    // read here belong to this frame.
                    synchronized(scanner.frameLock) {
                        scanner.processFrame(image)
                        val results = scanner.scanState.results
                        if (results != null && results.size > 0) {
                            try {
                                val handler = Handler(Looper.getMainLooper())
                                // A ScanTask is posted to the main looper 300 ms later only when
                                // this frame produced at least one result. A failure to post is
                                // logged and does not stop the image from being closed.
                                handler.postDelayed(
                                    ScanTask(scanner, 0),
                                    300L
                                )
                            } catch (ex: Exception) {
                                Log.e("CDCameraX", ex.message)
                            }
                        }
                    }
                    image.close()
                    return
                } catch (e: Exception) {
                    image.close()
                    return
                }
            }
        }
    }

    /**
     * Builds one i1.g_2 per index from 0 to group.a − 1, pairing each index with
     * configurationValues[i] and the shared target parameters. configurationValues needs at least
     * group.a entries, and a group.a of 0 yields an empty list.
     */
    override fun f(intRepresentation: Int, group: V_2, configurationValues: IntArray): Q3.b0_2<i1.g_2> {
        val builder: F_2<i1.g_2> = I_2.j()
        for (i in 0 until group.a) {
            val configurationValue = configurationValues[i]
            val parameters = target as i1.j_2
            builder.a(i1.g_2(intRepresentation, group, i, parameters, configurationValue))
        }
        return builder.h()
    }

    /**
     * Every branch decodes its arguments from a List and wraps success with G1_2.h and any
     * Throwable with N1_2.x. Each branch then calls result.C exactly once, so the caller always
     * gets a reply.
     */
    override fun g(arguments: Any?, result: R4.b_2<Any?>) {
        when (kind) {
            7 -> {
                val host = target as g5.g_2
                val identifier = (arguments as List<Any?>)[0] as Long
                val outcome = try {
                    (host.a.Y as g5.b_2).a(identifier, g5.n_2(host))
                    G1_2.h(null)
                } catch (thrown: Throwable) {
                    N1_2.x(thrown)
                }
                result.C(outcome)
            }
            8 -> {
                val host = target as g5.k_2
                val arg = arguments as List<Any?>
                val identifier = arg[0] as Long
                val text = arg[1] as String
                val outcome = try {
                    (host.a.Y as g5.b_2).a(identifier, q_2(text, host))
                    G1_2.h(null)
                } catch (thrown: Throwable) {
                    N1_2.x(thrown)
                }
                result.C(outcome)
            }
            9 -> {
                val host = target as g5.g_2
                var sslErrorValue = 0
                val arg = arguments as List<Any?>
                val sslError = arg[0] as SslError
                val errorType = arg[1] as SslErrorType
                val outcome = try {
                    // Maps the enum position to the platform SslError constant. Ordinal 4 leaves
                    // the initial 0, which equals SslError.SSL_NOTYETVALID. Ordinal 6 throws, and
                    // the catch turns that into an error reply. Any other ordinal passes −1 to
                    // hasError.
                    when (errorType.ordinal) {
                        0 -> sslErrorValue = SslError.SSL_DATE_INVALID
                        1 -> sslErrorValue = SslError.SSL_EXPIRED
                        2 -> sslErrorValue = SslError.SSL_IDMISMATCH
                        3 -> sslErrorValue = SslError.SSL_INVALID
                        4 -> {}
                        5 -> sslErrorValue = SslError.SSL_UNTRUSTED
                        6 -> throw IllegalArgumentException("$errorType doesn't represent a native value.")
                        else -> sslErrorValue = -1
                    }
                    G1_2.h(sslError.hasError(sslErrorValue))
                } catch (thrown: Throwable) {
                    N1_2.x(thrown)
                }
                result.C(outcome)
            }
            10 -> {
                val host = target as g5.g_2
                val identifier = (arguments as List<Any?>)[0] as Long
                val outcome = try {
                    (host.a.Y as g5.b_2).a(identifier, WebStorage.getInstance())
                    G1_2.h(null)
                } catch (thrown: Throwable) {
                    N1_2.x(thrown)
                }
                result.C(outcome)
            }
            else -> {
                val host = target as g5.k_2
                val identifier = (arguments as List<Any?>)[0] as Long
                val outcome = try {
                    (host.a.Y as g5.b_2).a(identifier, S_2(host))
                    G1_2.h(null)
                } catch (thrown: Throwable) {
                    N1_2.x(thrown)
                }
                result.C(outcome)
            }
        }
    }

    /**
     * Hands each observed value straight to the w_2 target, with no filtering.
     */
    override fun h(value: Any?) {
        val destination = target as w_2
        destination.i(value)
    }

    /**
     * Commits IME content to the target. When the API level is 25 or higher and the read-grant
     * flag is set, permission is requested first, and if that request fails, false is returned.
     * The method returns true only when m0.F_2.g returns null.
     */
    fun commitContent(
        inputContentInfo: m3.i_2,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        var requestPermission = false
        var receiverExtras = opts
        if (Build.VERSION.SDK_INT >= 25 && (flags and
            android.view.inputmethod.InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0
        ) {
            try {
                (inputContentInfo.Y as o0.g_2).l()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return requestPermission
            }

            // Copy the extras so the bundle passed in is left unchanged.
            val inputContentInfoRef = (inputContentInfo.Y as o0.g_2).i() as Parcelable
            // The caller's Bundle is copied rather than changed, and a missing one is replaced by
            // an empty Bundle before the content info is added.
            receiverExtras = if (receiverExtras == null) Bundle() else Bundle(receiverExtras)
            receiverExtras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfoRef)
        }

        val inputContentInfoPlatformObj = inputContentInfo.Y as o0.g_2
        // The ClipData holds a single item, built from the content info's j() value.
        val clip = ClipData(
            inputContentInfoPlatformObj.description,
            ClipData.Item(inputContentInfoPlatformObj.j())
        )
        val contentInfoCompatBuilder: m0.c_2
        if (Build.VERSION.SDK_INT >= 31) {
            // Both builder paths receive the same ClipData and the same value 2, so the payload
            // matches on every API level.
            contentInfoCompatBuilder = R4.n_2(clip, 2)
        } else {
            val compatBuilder = m0.d()
            contentInfoCompatBuilder = compatBuilder
            compatBuilder.Y = clip
            compatBuilder.Z = 2
        }
        contentInfoCompatBuilder.q(inputContentInfoPlatformObj.q())
        contentInfoCompatBuilder.h(receiverExtras)
        val payload = contentInfoCompatBuilder.d()
        return m0.F_2.g(target as h.q_2, payload) == null
    }

    /**
     * Kinds 0 and 1 answer a pending reply: on success the reply list is sent with a value at
     * index 0, and on failure onError receives task.c(). Kinds 22 and 23 pass the target on. Any
     * other kind cancels the target ScheduledFuture.
     */
    override fun n(task: q3.h_2<Any?>) {
        when (kind) {
            0 -> {
                val plugins = PluginRegistry.plugins
                val succeeded = task.f()
                val queueSet = target as ReplyResult
                if (succeeded) {
                    when (queueSet.variant) {
                        0 -> {
                            val wrapped = queueSet.wrapped
                            // Kind 0 prepends null in every variant, because the three branches
                            // behave the same.
                            wrapped.add(0, null)
                            queueSet.reply.C(wrapped)
                        }
                        1 -> {
                            val wrapped = queueSet.wrapped
                            wrapped.add(0, null)
                            queueSet.reply.C(wrapped)
                        }
                        else -> {
                            val wrapped = queueSet.wrapped
                            wrapped.add(0, null)
                            queueSet.reply.C(wrapped)
                        }
                    }
                } else {
                    queueSet.onError(task.c())
                }
            }
            1 -> {
                val plugins = PluginRegistry.plugins
                val queueSet = target as ReplyResult
                if (task.f()) {
                    val replySet = task.d()
                    val queueIndex = queueSet.variant
                    // Variant 3 expects a ResultPayload, variant 4 a List, and any other variant a
                    // ResponsePayload. The wrong type for the variant throws ClassCastException
                    // inside this callback.
                    if (queueIndex == 3) {
                        val stringKeyObjHolder = replySet as ResultPayload
                        queueSet.wrapped.add(0, stringKeyObjHolder)
                        queueSet.reply.C(queueSet.wrapped)
                    } else if (queueIndex != 4) {
                        val replyNumberObjHolder = replySet as ResponsePayload
                        queueSet.wrapped.add(0, replyNumberObjHolder)
                        queueSet.reply.C(queueSet.wrapped)
                    } else {
                        val replyArray = replySet as List<*>
                        queueSet.wrapped.add(0, replyArray)
                        queueSet.reply.C(queueSet.wrapped)
                    }
                } else {
                    queueSet.onError(task.c())
                }
            }
            22 -> {
                D_2.b(target as Intent)
            }
            23 -> {
                (target as s4.F_2).b.d(null)
            }
            else -> {
                val scheduledFuture = target as ScheduledFuture<*>
                // Passing false lets an already running task finish instead of interrupting it.
                scheduledFuture.cancel(false)
            }
        }
    }

    /**
     * Kind 14 sends the work to host.c's executor and returns at once with a label. Any other kind
     * keeps the request in listener.c. Both return a descriptive string rather than a result.
     */
    override fun o(request: R.i_2<Any?>): Any? {
        return when (kind) {
            14 -> {
                val host = target as o.i_2
                host.c.execute(E_2(6, host, request))
                "updateSessionConfigAsync"
            }
            else -> {
                val listener = target as o.g_2
                listener.c = request
                "RequestCompleteListener[$listener]"
            }
        }
    }
}
