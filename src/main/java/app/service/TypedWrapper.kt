/*
 * Acts as one of many different adapters, picked by the constructor through the kind tag and the
 * object held in his, and implements a long list of callback, loader, writer and continuation
 * interfaces. Each method casts his to the one type it needs, so it works only on an instance
 * built with that target; any other target throws ClassCastException. The work spans binder calls
 * to a setup service, block encryption, JSON request bodies, stream-to-file copying, analytics
 * session bookkeeping and a settings fetch that caches its result. Some methods also replace his:
 * encrypt stores its key words there, and next() clears it.
 */
package app.service

import actions.PreferenceAction
import adtiming.AdLoadTimer
import adviews.AdWebViewHolder
import analytics.AnalyticsLogger
import analytics.ConnectorEventLogger
import android.app.ActivityManager
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.JsonWriter
import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.context.CoroutineLauncher
import async.Dispatch
import buffers.BufferPool
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.ads.zzcit
import com.google.android.gms.internal.ads.zzfsl
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaTasksClient
import com.google.firebase.auth.internal.zzbr
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import config.ClientConfig
import counters.Counter
import descriptors.ClassEntry
import discovery.DiscoveredService
import encoders.DataWriter
import encoders.WriteOptions
import eventhooks.BundleListener
import filestore.CachedFile
import images.BitmapCallback
import images.BitmapRequest
import inject.LazyProvider
import ioutils.IoUtils
import ircodes.IrSequence
import javapackages.JavaPackagePart
import listeners.DiscoveryListener
import loaders.CachedLoader
import loaders.Loader
import loaders.LoaderFactory
import loaders.LoaderRegistry
import loaders.ResourceUriLoader
import loaders.ResultCache
import lookup.LookupSource
import measurement.AnalyticsRuntime
import measurement.ConsentCodes
import measurement.ConsentStatus
import measurement.SessionController
import messages.NoticePresenter
import app.tasks.MultiPurposeWorker
import org.json.JSONObject
import origins.ClassOrigin
import packages.PackageProvider
import prefs.PreferenceStore
import reflection.JvmClassHandle
import remote.RemoteNoticeCallbacks
import remote.StreamSupplier
import requests.Digests
import requests.JsonWritable
import requests.RequestJson
import search.SearchReporter
import sessions.SessionEvent
import settings.SettingsFetcher
import settingsapi.SettingsApiCall
import settingsmodel.SettingsRequest
import settingsparse.SettingsParser
import setup.SetupReadyCallback
import smartdevices.DeviceSyncTask
import smartdevices.SmartContainerHost
import transformers.EventTransformer
import transport.EventPriority
import transport.OutgoingEvent
import transport.PayloadEncoding
import transport.SenderFactory
import transportimpl.ScheduleCallback
import transportimpl.SenderFactoryImpl
import utils.ByteListUtils
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class TypedWrapper(target: Any?, @JvmField val kind: Int) :
    zzfsl, LoaderFactory, DataWriter, DiscoveryListener, zzcit, JsonWritable,
    Continuation<RecaptchaTasksClient, Task<String>>, BundleListener, SearchReporter, Counter,
    SuccessContinuation<Void?, Void?>, BitmapCallback, RemoteNoticeCallbacks, StreamSupplier {

    /**
     * Target of every cast in this class. It starts as the constructor's argument; the IR-pattern
     * constructor sets it to a two-element sequence array, encrypt overwrites it with four key
     * words, and next() sets it to null.
     */
    @JvmField
    var his: Any? = target

    /**
     * The flag is ignored and his starts as null.
     */
    constructor(kind: Int, flag: Boolean) : this(null, kind)

    /**
     * Wraps the store in a PreferenceAction built with code 11 and tags the instance as kind 21.
     */
    constructor(store: PreferenceStore) : this(PreferenceAction(store, 11), 21)

    /**
     * The kind picks the initial target: 3 gives the ResultCache that build() reads, 8 gives a
     * concurrent map, 28 gives the AtomicLong that increment() adds to, and every other kind gives
     * the HashSet that snapshot() reads.
     */
    constructor(kind: Int) : this(
        when (kind) {
            3 -> ResultCache(7)
            8 -> {
                val map = ConcurrentHashMap<Any, Any>()
                AtomicInteger(0)
                map
            }
            28 -> AtomicLong()
            else -> HashSet<Any?>()
        },
        kind
    )

    /**
     * The executor becomes his with kind 13; config is only checked for null, which throws, and
     * scheduler is not kept.
     */
    constructor(config: ClientConfig?, executor: Executor, scheduler: ScheduledExecutorService) : this(executor, 13) {
        Preconditions.checkNotNull(config)
    }

    // Splits an IR pattern into its first and repeated sequences; the pattern's second value is the frequency code.
    constructor(pattern: IntArray) : this(null, 22) {
        if (pattern.size > 0) {
            pattern[0]
        }
        // Divides the constant by pattern[1] and truncates the result; for example 100 gives
        // 41451. A missing or non-positive value gives 0, which also avoids dividing by zero.
        val frequency = if (pattern.size > 1 && pattern[1] > 0) (4.14514645E06 / pattern[1]).toInt() else 0
        // Lengths are stored as pair counts, so they are doubled: pattern[2] = 3 means six values.
        val firstLength = (if (pattern.size > 2) pattern[2] else 0) * 2
        val repeatLength = (if (pattern.size > 3) pattern[3] else 0) * 2
        // The first sequence starts after the four header values and the repeat sequence follows
        // it. With 20 values, 3 first pairs and 4 repeat pairs, the offset is 10 and 10 + 8 = 18
        // fits within 20.
        val repeatOffset = firstLength + 4
        if (repeatOffset + repeatLength <= pattern.size) {
            his = arrayOf(
                IrSequence.fromPattern(frequency, 4, firstLength, pattern),
                IrSequence.fromPattern(frequency, repeatOffset, repeatLength, pattern)
            )
        } else {
            // When the counts point past the end of the array, two IrSequence(3) placeholders are
            // kept and the lengths are logged.
            his = arrayOf(IrSequence(3), IrSequence(3))
            Log.e("Key", "Invalid key ($firstLength, $repeatLength, ${pattern.size})")
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: TypedWrapper? = null

        /**
         * Only a string of exactly one character is looked up through ConsentCodes. Null, empty or
         * longer input gives UNINITIALIZED, and the result is wrapped with kind 10.
         */
        @JvmStatic
        fun fromChar(c: String?): TypedWrapper {
            val t = if (!TextUtils.isEmpty(c) && c!!.length <= 1) {
                ConsentCodes.fromCode(c[0])
            } else {
                ConsentStatus.UNINITIALIZED
            }
            return TypedWrapper(t, 10)
        }
    }

    /**
     * Kind 3 wraps the ResultCache in a CachedLoader. Every other kind expects his to be Resources
     * and pairs it with the registry's Uri-to-AssetFileDescriptor loader.
     */
    override fun build(registry: LoaderRegistry): Loader {
        when (kind) {
            3 -> {
                val cache = his as ResultCache
                return CachedLoader(cache, 1)
            }
            else -> {
                val uriLoader = registry.loaderFor(Uri::class.java, AssetFileDescriptor::class.java)
                val resources = his as Resources
                return ResourceUriLoader(resources, uriLoader)
            }
        }
    }

    /**
     * Valid only for kind 28, whose target is the AtomicLong.
     */
    override fun increment() {
        (his as AtomicLong).getAndAdd(1L)
    }

    /**
     * Sends the interface token and service name as transaction 1 and reads back an int, where
     * nonzero means success. A null binder returns false without a call. Any remote or local
     * exception, including one rethrown by readException, is logged and also gives false, and both
     * parcels are recycled in every case.
     */
    fun activateQuicksetService(serviceName: String?): Boolean {
        val obtain = Parcel.obtain()
        val obtain2 = Parcel.obtain()
        var z = false
        val binder = his as IBinder?
        if (binder != null) {
            try {
                obtain.writeInterfaceToken("com.uei.control.ISetup")
                obtain.writeString(serviceName)
                binder.transact(1, obtain, obtain2, 0)
                obtain2.readException()
                if (obtain2.readInt() != 0) {
                    z = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("UEI.SmartControl", "ISetup.activateQuicksetService error: $e")
            } finally {
                obtain2.recycle()
                obtain.recycle()
            }
        }
        return z
    }

    @Throws(IOException::class)
    override fun writeJson(writer: JsonWriter) {
        // Request-side state is read, but only his feeds the output.
        val state = RequestJson.state
        writer.name("params").beginObject()
        val body = his as ByteArray
        val bodyLength = body.size
        // Flag 0 is Base64.DEFAULT, so the encoded text carries line breaks.
        val encodeToString = Base64.encodeToString(body, 0)
        // A body under 10000 raw bytes goes inline. A larger one is replaced by the MD5 of its
        // Base64 text, and that field is left out when the hash comes back null.
        if (bodyLength < 10000) {
            writer.name("body").value(encodeToString)
        } else {
            val digest = Digests.hash(encodeToString, "MD5")
            if (digest != null) {
                writer.name("bodydigest").value(digest)
            }
        }
        // Always reports the raw byte count, not the encoded length.
        writer.name("bodylength").value(bodyLength.toLong())
        writer.endObject()
    }

    /**
     * Acts only when a device is connected, the service's host equals that device's IP and the
     * device accepts the new service identifier. A sync task then runs in the background on the
     * host activity's lifecycle scope, so the host must be a SmartOnlineContainerActivity.
     */
    override fun onServiceFound(service: DiscoveredService) {
        val device = App.connectedDevice ?: return
        val ip = device.getIp()
        if (service.host == ip && device.addServiceIdentifier(service)) {
            val host = his as SmartContainerHost?
            if (host != null) {
                val lifecycleScope = (host as SmartOnlineContainerActivity).lifecycleScope
                CoroutineLauncher.launch(lifecycleScope, Dispatch.background, DeviceSyncTask(device, null), 2)
            }
        }
    }

    /**
     * Forwards the bundle unchanged as event "_ae" with origin "clx".
     */
    override fun onEvent(bundle: Bundle) {
        ((his as AnalyticsLogger) as ConnectorEventLogger).logEvent("clx", "_ae", bundle)
    }

    // TEA block encryption of the length-prefixed data with a 128-bit key.
    fun encrypt(data: ByteArray, key: ByteArray?): ByteArray {
        if (key == null) {
            throw RuntimeException("Invalid key: Key was null")
        }
        if (key.size < 16) {
            throw RuntimeException("Invalid key: Length was less than 16 bytes")
        }
        // Replaces whatever his held, so the instance loses its earlier target after the first
        // call.
        his = IntArray(4)
        var offset = 0
        for (index in 0 until 4) {
            val keyWords = his as IntArray
            // Reads each key word little-endian: bytes 01 02 03 04 become 0x04030201. Only the
            // first 16 key bytes are used.
            keyWords[index] = ((key[offset + 3].toInt() and 0xff) shl 24) or
                ((key[offset + 2].toInt() and 0xff) shl 16) or
                ((key[offset + 1].toInt() and 0xff) shl 8) or
                (key[offset].toInt() and 0xff)
            offset += 4
        }
        // One length word plus two words per 8-byte block, rounded up. Ten bytes give 2 blocks and
        // 5 words, eight bytes give 3 words, and empty data gives a single word. The count is
        // always odd, so every block has a partner word.
        val wordCount = (data.size / 8 + (if (data.size % 8 == 0) 0 else 1)) * 2 + 1
        val words = IntArray(wordCount)
        // Word 0 holds the plain data length and is never encrypted, because block processing
        // starts at index 1.
        words[0] = data.size
        words[1] = 0
        // Packs the data big-endian from word 1 onward, first byte in the top eight bits. A
        // partial final block stays zero-padded because a new IntArray starts zeroed.
        var shift = 24
        var wordIndex = 1
        for (byteIndex in data.indices) {
            words[wordIndex] = words[wordIndex] or ((data[byteIndex].toInt() and 0xff) shl shift)
            if (shift == 0) {
                // When the data exactly fills the last word, this guard stops a write past the
                // end.
                if (++wordIndex < wordCount) {
                    words[wordIndex] = 0
                }
                shift = 24
            } else {
                shift -= 8
            }
        }
        // Encrypts the words in pairs (1,2), (3,4) and so on, each over 32 rounds, with every
        // round updating left from right and then right from the new left.
        var block = 1
        while (block < wordCount) {
            var left = words[block]
            var right = words[block + 1]
            var sum = 0
            for (round in 0 until 32) {
                // The round sum decreases by this constant each round, and Int arithmetic wraps
                // silently on overflow.
                sum -= 1640531527
                val keyWords = his as IntArray
                left += (((right shl 4) + keyWords[0]) xor right) + (sum xor (right ushr 5)) + keyWords[1]
                right += (((left shl 4) + keyWords[2]) xor left) + (sum xor (left ushr 5)) + keyWords[3]
            }
            words[block] = left
            words[block + 1] = right
            block += 2
        }
        // Writes every word big-endian, including the plain length word, so 10 input bytes produce
        // 20 output bytes.
        val outputSize = wordCount * 4
        val output = ByteArray(outputSize)
        var outWord = 0
        var outByte = 0
        for (index in 0 until outputSize) {
            output[index] = ((words[outWord] shr (24 - outByte * 8)) and 0xff).toByte()
            if (++outByte == 4) {
                outWord++
                outByte = 0
            }
        }
        return output
    }

    /**
     * Sends transaction 22 and returns the remote int. A null binder or any exception returns 1
     * instead.
     */
    fun getLastResultCode(): Int {
        val obtain = Parcel.obtain()
        val obtain2 = Parcel.obtain()
        val binder = his as IBinder?
        if (binder != null) {
            try {
                obtain.writeInterfaceToken("com.uei.control.ISetup")
                binder.transact(22, obtain, obtain2, 0)
                obtain2.readException()
                return obtain2.readInt()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("UEI.SmartControl", "ISetup.getLastResultcode error: $e")
            } finally {
                obtain2.recycle()
                obtain.recycle()
            }
        }
        return 1
    }

    /**
     * Progress and the saved-device and finished callbacks are accepted without any action.
     */
    override fun onProgress(value: Int) {}

    override fun onSavedDeviceFound(service: DiscoveredService, savedDevice: SavedContactableDevice, flag: Boolean) {}

    /**
     * Passes three fixed resource identifiers to the presenter, which must be what his holds.
     */
    override fun showPrimaryNotice() {
        (his as NoticePresenter).show(2131231326, 2131886474, 2131099777)
    }

    /**
     * Copies the stream into the file in 64 KiB chunks, using a buffer taken from the pool. The
     * result is true only when both the copy and the close succeed. An IOException is logged at
     * debug level when that level is enabled and gives false. The buffer is always returned to the
     * pool, and the input stream is left open for the caller.
     */
    override fun write(data: Any, file: File, options: WriteOptions): Boolean {
        val stream = data as InputStream
        val pool = his as BufferPool
        val buffer = pool.get(65536, ByteArray::class.java) as ByteArray
        var z = false
        var fileOutputStream: OutputStream? = null
        try {
            fileOutputStream = FileOutputStream(file)
            while (true) {
                val read = stream.read(buffer)
                if (read == -1) {
                    break
                }
                fileOutputStream.write(buffer, 0, read)
            }
            fileOutputStream.close()
            z = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close()
                } catch (ignored: IOException) {
                }
            }
            pool.put(buffer)
        }
        return z
    }

    override fun onFinished() {}

    /**
     * Returns a read-only view of the same set, not a copy, so later additions show through it.
     */
    fun snapshot(): Set<Any?> {
        val items = his as HashSet<Any?>
        synchronized(items) {
            return Collections.unmodifiableSet(items)
        }
    }

    /**
     * Hands the stream out once: his is cleared, so a second call returns null.
     */
    override fun next(): InputStream? {
        val inputStream = his as InputStream?
        his = null
        return inputStream
    }

    /**
     * Sends transaction 4 and returns the remote long. A null binder or any exception returns -1.
     */
    fun getSession(): Long {
        val obtain = Parcel.obtain()
        val obtain2 = Parcel.obtain()
        val binder = his as IBinder?
        if (binder != null) {
            try {
                obtain.writeInterfaceToken("com.uei.control.ISetup")
                binder.transact(4, obtain, obtain2, 0)
                obtain2.readException()
                return obtain2.readLong()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("UEI.SmartControl", "ISetup.getSession error: $e")
            } finally {
                obtain2.recycle()
                obtain.recycle()
            }
        }
        return -1L
    }

    /**
     * Gets the sender factory lazily, then schedules the event as JSON with default priority on
     * the session channel. The transformer is built around this instance with kind 3.
     */
    fun sendSession(event: SessionEvent) {
        val factory = (his as LazyProvider).get() as SenderFactory
        val encoding = PayloadEncoding("json")
        val transformer = EventTransformer(this, 3)
        (factory as SenderFactoryImpl).getSender("FIREBASE_APPQUALITY_SESSION", encoding, transformer)
            .schedule(OutgoingEvent(null, event, EventPriority.DEFAULT), ScheduleCallback(0))
    }

    /**
     * Passes the callback as a strong binder in transaction 26. Failures are only logged, so the
     * caller cannot tell whether registration took effect.
     */
    fun registerSetupReadyCallback(callback: SetupReadyCallback?) {
        val obtain = Parcel.obtain()
        val obtain2 = Parcel.obtain()
        val binder = his as IBinder?
        if (binder != null) {
            try {
                obtain.writeInterfaceToken("com.uei.control.ISetup")
                obtain.writeStrongBinder(callback)
                binder.transact(26, obtain, obtain2, 0)
                obtain2.readException()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("UEI.SmartControl", "ISetup.registerSetupReadyCallback error: $e")
            } finally {
                obtain2.recycle()
                obtain.recycle()
            }
        }
    }

    /**
     * A nested class is resolved by first resolving its declaring class recursively, then looking
     * up its simple name in that class's member scope. It returns null when the outer class cannot
     * be resolved or the result is not a ClassEntry. A top-level class is searched in the first
     * package part found for its parent package, and the result is null when no part exists.
     */
    fun resolveClass(javaClass: JvmClassHandle): ClassEntry? {
        val fqName = javaClass.qualifiedName()
        ClassOrigin.values()
        val declaringClass = javaClass.klass.declaringClass
        var result: ClassEntry? = null
        val outer = if (declaringClass != null) JvmClassHandle(declaringClass) else null
        if (outer != null) {
            val outerEntry = resolveClass(outer)
            val scope = outerEntry?.memberScope()
            val classifier = scope?.findClassifier(javaClass.simpleName(), LookupSource.FROM_JAVA_LOADER)
            return classifier as? ClassEntry
        }
        val parent = fqName.parent()
        val packagePart = ByteListUtils.firstOrNull((his as PackageProvider).packagesOf(parent)) as JavaPackagePart?
        if (packagePart != null) {
            result = packagePart.contents.javaScope.findClass(javaClass.simpleName(), javaClass)
        }
        return result
    }

    /**
     * The mirror of registration, sent as transaction 27 with the same log-only error handling.
     */
    fun unregisterSetupReadyCallback(callback: SetupReadyCallback?) {
        val obtain3 = Parcel.obtain()
        val obtain4 = Parcel.obtain()
        val binder2 = his as IBinder?
        if (binder2 != null) {
            try {
                obtain3.writeInterfaceToken("com.uei.control.ISetup")
                obtain3.writeStrongBinder(callback)
                binder2.transact(27, obtain3, obtain4, 0)
                obtain4.readException()
            } catch (e2: Exception) {
                e2.printStackTrace()
                Log.e("UEI.SmartControl", "ISetup.unregisterSetupReadyCallback error: $e2")
            } finally {
                obtain4.recycle()
                obtain3.recycle()
            }
        }
    }

    /**
     * On success, runs the action held in his through the obtained client. A zzbr failure is
     * logged at info level and turned into an empty-string result so the chain continues. Any
     * other exception is returned as a failed task.
     */
    override fun then(task: Task<RecaptchaTasksClient>): Task<String> {
        if (task.isSuccessful) {
            return task.result.executeTask(his as RecaptchaAction)
        }
        val exception = Preconditions.checkNotNull(task.exception)
        if (exception is zzbr) {
            if (Log.isLoggable("RecaptchaHandler", 4)) {
                Log.i(
                    "RecaptchaHandler",
                    "Ignoring error related to fetching recaptcha config - " + exception.message
                )
            }
            return Tasks.forResult("")
        }
        return Tasks.forException(exception)
    }

    /**
     * Acts only when the stored session has expired by the current time. It then marks a session
     * as required, but starts one immediately only if the process importance is 100, which is
     * ActivityManager's foreground level.
     */
    fun checkForegroundSession() {
        val controller = his as SessionController
        controller.checkOnWorkerThread()
        val state = controller.preferences()
        if (state.isSessionExpired(System.currentTimeMillis())) {
            controller.preferences().sessionRequired.set(true)
            val info = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(info)
            if (info.importance == 100) {
                controller.zzj().verbose.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    /**
     * The expiry check runs before lastActivityTime is updated, so it compares against the
     * previous activity time. A session starts whenever the required flag is set, whether that
     * happened now or on an earlier call.
     */
    fun recordActivity(timestamp: Long, flag: Boolean) {
        val controller = his as SessionController
        controller.checkOnWorkerThread()
        controller.ensureInitialized()
        if (controller.preferences().isSessionExpired(timestamp)) {
            controller.preferences().sessionRequired.set(true)
            (controller.runtime as AnalyticsRuntime).identity().resetSession()
        }
        controller.preferences().lastActivityTime.set(timestamp)
        if (controller.preferences().sessionRequired.get()) {
            startSession(timestamp)
        }
    }

    /**
     * When the runtime is disabled, this returns before the required flag is cleared, so the next
     * recorded activity tries again.
     */
    fun startSession(timestamp: Long) {
        val controller = his as SessionController
        controller.checkOnWorkerThread()
        val runtime = controller.runtime as AnalyticsRuntime
        if (!runtime.isEnabled()) {
            return
        }
        controller.preferences().lastActivityTime.set(timestamp)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        controller.zzj().verbose.log("Session started, time", elapsedRealtime)
        // The session id is the timestamp in whole seconds: 12_345_678 ms gives 12_345. It is
        // stored both as the _sid user property and in preferences.
        val sessionId = timestamp / 1000L
        controller.eventLogger().setUserProperty(timestamp, sessionId, "auto", "_sid")
        controller.preferences().sessionId.set(sessionId)
        controller.preferences().sessionRequired.set(false)
        val bundle = Bundle()
        bundle.putLong("_sid", sessionId)
        controller.eventLogger().logEvent(timestamp, "auto", "_s", bundle)
        // The "_ssr" event is logged only when a first referrer has been saved, and it follows the
        // "_s" session-start event.
        val referrer = controller.preferences().firstReferrer.get()
        if (!TextUtils.isEmpty(referrer)) {
            val referrerBundle = Bundle()
            referrerBundle.putString("_ffr", referrer)
            controller.eventLogger().logEvent(timestamp, "auto", "_ssr", referrerBundle)
        }
    }

    override fun showSecondaryNotice() {
        (his as NoticePresenter).show(2131231327, 2131886475, 2131099778)
    }

    /**
     * Records the time elapsed since l against slot i; the three-argument form also passes the
     * string along.
     */
    override fun zza(i: Int, l: Long) {
        (his as AdLoadTimer).timings.zzd(i, System.currentTimeMillis() - l)
    }

    override fun zzb(i: Int, l: Long, s: String?) {
        (his as AdLoadTimer).timings.zze(i, System.currentTimeMillis() - l, s)
    }

    /**
     * Hands the bitmap to the request with code 3.
     */
    override fun zza(bitmap: Bitmap) {
        (his as BitmapRequest).deliver(bitmap, 3)
    }

    /**
     * All arguments are ignored; the only effect is zzaa on the web view when one exists.
     */
    override fun zza(z: Boolean, i: Int, s: String?, s1: String?) {
        val webView = (his as AdWebViewHolder).webView
        webView?.zzaa()
    }

    /**
     * Requests settings, and on success caches them with an expiry, saves the instance id,
     * publishes the settings and completes the pending task. An IOException leaves json null,
     * which skips everything after the request. The returned task always succeeds with null, so a
     * failed fetch never fails the chain.
     */
    override fun then(result: Void?): Task<Void?> {
        val fetcher = his as SettingsFetcher
        val apiCall = fetcher.apiCall as SettingsApiCall
        val request = fetcher.request as SettingsRequest
        val url = apiCall.url as String
        var writer: FileWriter? = null
        var json: JSONObject?
        try {
            val params = SettingsApiCall.queryParams(request)
            val httpRequest = MultiPurposeWorker(url, params)
            val headers = httpRequest.headers as HashMap<String, String>
            headers["User-Agent"] = "Crashlytics Android SDK/19.0.3"
            headers["X-CRASHLYTICS-DEVELOPER-TOKEN"] = "YOUR_CRASHLYTICS_DEVELOPER_TOKEN"
            SettingsApiCall.applyHeaders(httpRequest, request)
            val requestMessage = "Requesting settings from $url"
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", requestMessage, null)
            }
            val paramsMessage = "Settings query params were: $params"
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", paramsMessage, null)
            }
            json = apiCall.parseResponse(httpRequest.execute())
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", "Settings request failed.", e)
            json = null
        }
        if (json != null) {
            val settings = (fetcher.parser as SettingsParser).parse(json)
            val expiresAt = settings.expiresAt
            val cache = fetcher.cacheFile as CachedFile
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null)
            }
            try {
                // The expiry is added before writing so that the cached copy carries it.
                json.put("expires_at", expiresAt)
                writer = FileWriter(cache.file as File)
                writer.write(json.toString())
                writer.flush()
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Failed to cache settings", e)
            } finally {
                // Runs even when writing failed, so the file writer is always closed.
                IoUtils.closeQuietly(writer, "Failed to close settings writer.")
            }
            SettingsFetcher.logSettings(json, "Loaded settings: ")
            val instanceId = request.instanceId
            val editor = (fetcher.context as Context)
                .getSharedPreferences("com.google.firebase.crashlytics", 0).edit()
            editor.putString("existing_instance_identifier", instanceId)
            editor.apply()
            (fetcher.currentSettings as AtomicReference<Any?>).set(settings)
            ((fetcher.pendingResult as AtomicReference<*>).get() as TaskCompletionSource<Any?>).trySetResult(settings)
        }
        return Tasks.forResult(null)
    }
}
