// Dispatcher as it stood: library internals (Glide loaders, Kotlin reflection, an ASN.1 writer,
// measurement, crash handling, cast queue items, player options, sign-in storage, ads signals)
// that no job calls. Only its kind 8 (a queue, the voice command's audio buffer) is built, by
// DialogPresenter; that part stands in Dispatcher.kt. This file stays out of the build (README).
package app.core

import ads.AdsSettings
import annotations.AnnotationIds
import app.dispatch3.TypedDispatcher
import appcheck.TokenResult
import asn1.Encodable
import asn1.EncoderStream
import asn1.EncodingStream
import asn1.Primitive
import binary.AnnotationArgumentVisitor
import binary.AnnotationVisitor
import builtins.ClassMapper
import crash.CrashController
import crash.HandleExceptionTask
import crash.TaskUtils
import deferred.Deferred
import descriptors.ClassDescriptor
import descriptors.ModuleDescriptor
import descriptors.PackageFragmentDescriptor
import encoding.BaseEncoder
import fragments.DeserializedFragment
import graph.NeighborProvider
import grpc.MethodDescriptor
import handlers.KindedCallback
import helpers.Utils
import loader.AssetFetcherFactory
import loader.AssetLoader
import loader.ContextLoader
import loader.Loader
import loader.LoaderCache
import loader.LoaderFactory
import loader.MultiLoaderFactory
import loader.ResourceUriLoader
import loader.UriFetcherFactory
import logging.Logger2
import measurement.ConfigFetcher
import measurement.EventListener
import measurement.EventLogger
import measurement.MeasurementContext
import measurement.NetworkCallback
import media.MediaQueueEntry
import metadata.ClassData
import metadata.ClassDataLookup
import metadata.SettingsProvider
import perf.PerfTrace
import platform.ContextResources
import playback.ButtonDialogBinding
import playback.RemoteMediaClient
import runtime.AdsRuntime
import signals.SignalGenerator
import sources.SourceElement
import tasks.DefaultValue
import tasks.ValueCell
import tasks.ValueCells
import transport.Transport
import transport.TransportState
import types.KotlinType
import names.ClassId
import util.TypeCasts

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.ViewGroup

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.ads.zzbep
import com.google.android.gms.internal.ads.zzgfp
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.internal.RecaptchaActivity

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.internal.Ref

import org.json.JSONException
import org.json.JSONObject

/**
 * One class plays many unrelated roles: kind, fixed by the constructor, names the role, and object
 * holds the state for it. Each method casts object to the type its role needs without looking at
 * kind, so calling a method meant for another role throws ClassCastException.
 */
open class Dispatcher : LoaderFactory, AssetFetcherFactory, UriFetcherFactory, ClassDataLookup, EventListener,
    NetworkCallback, zzgfp<Any?>, Continuation<Any?, Any?>, AnnotationVisitor, NeighborProvider<ClassDescriptor> {
    /**
     * Stores any object under any kind without checks, so the caller must pair them with the
     * methods it will use, for example kind 3 with an AssetManager for createLoader.
     */
    constructor(`object`: Any?, kind: Int) {
        this.kind = kind
        this.`object` = `object`
    }

    /**
     * This constructor leaves object null.
     */
    constructor(value: Int, kind: Boolean) {
        this.kind = value
    }

    /**
     * Assigned once in every constructor; createLoader, getValue and setValue branch on it, as do
     * the Int and Context constructors when choosing what to put in object.
     */
    val kind: Int
    /**
     * Untyped and mutable; most methods cast it to a non-null type, so a null object makes those
     * casts fail with an exception.
     */
    var `object`: Any? = null
    private fun consume(obj: Any?) {}
    override fun createLoader(factory: MultiLoaderFactory): Loader {
        // Kind 3 needs an AssetManager in object and any other kind except 5 needs a Context; the
        // wrong type throws ClassCastException.
        return when (kind) {
            3 -> {
                // This instance is the loader's second argument; as an AssetFetcherFactory it
                // supplies openAsset, defined further down.
                AssetLoader(`object` as AssetManager, this)
            }

            5 -> {
                // Does not read object, so kind 5 needs nothing stored there.
                ResourceUriLoader(this)
            }

            else -> {
                ContextLoader((`object` as Context), 1)
            }
        }
    }

    /**
     * object must be the EventLogger; the bundle goes on as given and the timestamp is the
     * wall-clock time of this call.
     */
    override fun onEventLogged(str: String?, str2: String?, bundle: Bundle?) {
        // Only calls with a null or empty first argument are accepted. The event is logged as
        // "_err" under the "auto" origin.
        if (!TextUtils.isEmpty(str)) {
            throw IllegalStateException("Unexpected call on client side")
        }
        (`object` as EventLogger).logEvent("auto", "_err", bundle, true, true, System.currentTimeMillis())
    }

    override fun onFinished() {}
    /**
     * Supertypes whose declaration is not a class are skipped. A mapped class replaces the
     * original, and the original is kept when there is no mapping.
     */
    override fun collectSuperclasses(current: ClassDescriptor): Iterable<ClassDescriptor> {
        // object must be the ClassMapper that maps each found superclass.
        val mapper = `object` as ClassMapper
        val superTypes: Collection<KotlinType> = current.getTypeConstructor().getSupertypes()
        val result = ArrayList<ClassDescriptor>()
        for (superType in superTypes) {
            // The safe cast yields null for a supertype whose declaration is missing or is not a
            // class, and such a supertype adds nothing.
            val classDescriptor = superType.getConstructor().getDeclarationDescriptor()?.getOriginal() as? ClassDescriptor
            val superDescriptor = if (classDescriptor != null) mapper.map(classDescriptor) ?: classDescriptor else null
            if (superDescriptor != null) result.add(superDescriptor)
        }
        // Order follows the supertype collection, and no duplicates are removed, so two supertypes
        // mapped to one class appear twice.
        return result
    }

    /**
     * This records that the marker annotation is present. Returning null skips visiting its
     * arguments.
     */
    override fun findClassOrNull(classId: ClassId, source: SourceElement): AnnotationArgumentVisitor? {
        // Any other annotation leaves the flag unchanged, so the flag ends true once the marker
        // was seen.
        if (classId == AnnotationIds.MARKER_ANNOTATION)
            (`object` as Ref.BooleanRef).element = true
        return null
    }

    /**
     * Turns the checked JSONException into an unchecked one.
     */
    fun putInt(j: Int, name: String) {
        try {
            (`object` as JSONObject).put(name, j)
        } catch (e: JSONException) {
            // The message shows name and value; a failed put of autoplay 0 reads Illegal JSON
            // value autoplay: 0.
            throw RuntimeException("Illegal JSON value $name: $j")
        }
    }

    override fun resolveClass(classId: ClassId): ClassData? {
        // object must be the ModuleDescriptor; the helper's result is cast to an ArrayList of
        // PackageFragmentDescriptor and throws if it is another type.
        val fragments = com.bumptech.glide.e.q((`object` as ModuleDescriptor),
            classId.getPackageFqName()) as ArrayList<PackageFragmentDescriptor>

        // The first deserialized fragment that knows the class wins; this returns null if none
        // does.
        for (fragment in fragments) {
            // Fragments of any other type are passed over without being asked for the class.
            if (fragment is DeserializedFragment) {
                val classData = fragment.classDataFinder.resolveClass(classId)
                if (classData != null) return classData
            }
        }

        return null
    }

    /**
     * Hands stateCode, exception and the response bytes on to the ConfigFetcher in object, with
     * true as the first argument; the kind-11 constructor stores that fetcher.
     */
    override fun onResponseFailed(
        key: String?,
        stateCode: Int,
        exception: IOException?,
        byteArray: ByteArray?,
        headers: Map<String?, String?>?
    ) {
        (`object` as ConfigFetcher).onFetchComplete(true, stateCode, exception, byteArray)
    }

    /**
     * Casts object to the MediaQueueEntry stored by the kind-23 constructors, checks its fields in
     * turn and throws IllegalArgumentException at the first broken rule; a passing entry is
     * returned as is.
     */
    fun validatedMedia(): MediaQueueEntry {
        val item = `object` as MediaQueueEntry
        if (item.media == null) {
            throw IllegalArgumentException("media cannot be null.")
        }
        // A NaN startTime is accepted as unset, but any other value must be zero or more.
        if (!item.startTime.isNaN() && item.startTime < 0.0) {
            throw IllegalArgumentException("startTime cannot be negative or NaN.")
        }
        // Only NaN is rejected here, so an infinite playbackDuration passes.
        if (item.playbackDuration.isNaN()) {
            throw IllegalArgumentException("playbackDuration cannot be NaN.")
        }
        // Unlike startTime, NaN is refused here; 0.0 passes and -0.5 fails.
        if (item.preloadTime.isNaN() || item.preloadTime < 0.0) {
            throw IllegalArgumentException("preloadTime cannot be negative or Nan.")
        }
        return item
    }

    /**
     * Each call wraps the ByteArrayOutputStream in object in a new EncoderStream with 0 as second
     * argument; copyOutput does the same with 1.
     */
    fun newCodedOutput(): EncoderStream {
        return EncoderStream(
            (`object` as ByteArrayOutputStream), 0)
    }

    fun copyOutput(): Dispatcher {
        return EncoderStream((`object` as ByteArrayOutputStream), 1)
    }

    /**
     * For kind 26 the wrapped value is returned directly; every other kind reads through a
     * ValueCell.
     */
    fun getValue(): Any? {
        // Kind 26 is set only by the single-argument constructor, which passes object through
        // Utils.requireNonNull first.
        return when (kind) {
            26 -> `object`
            else -> ValueCells.get((`object` as ValueCell))
        }
    }

    fun handleUncaughtException(settingsProvider: SettingsProvider?, thread: Thread, ex: Throwable?) {
        val crashController = `object` as CrashController
        // Locking on the controller handles concurrent crashes one at a time.
        synchronized(crashController) {
            // ex goes in through its toString, so an IllegalStateException "x" on thread main
            // reads Handling uncaught exception "java.lang.IllegalStateException: x" from thread
            // main; a null ex prints null.
            val exceptionMessage = ("Handling uncaught exception \"" + ex + "\" from thread "
                    + thread.name)
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", exceptionMessage, null)
            }
            // Taken before the task is submitted, so it marks the moment of the crash rather than
            // when the worker gets to it.
            val timestampMillis: Long = System.currentTimeMillis()
            // The task runs on the controller's background worker while this thread holds the lock
            // and waits.
            val handleUncaughtExceptionTask = crashController.backgroundWorker.submitTask(
                HandleExceptionTask(crashController, timestampMillis, ex, thread, settingsProvider)
            )
            // This blocks until the report task finishes. Failures are only logged, so this method
            // never rethrows them.
            try {
                TaskUtils.await(handleUncaughtExceptionTask)
            } catch (ignore: TimeoutException) {
                Log.e(
                    "FirebaseCrashlytics",
                    "Cannot send reports. Timed out while fetching settings.",
                    null
                )
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    /**
     * For kind 26 the value is fixed at construction and setValue ignores it.
     */
    fun setValue(value: Any?) {
        when (kind) {
            26 -> {}
            else -> ValueCells.set(`object` as ValueCell, value)
        }
    }

    /**
     * OutputStream.write keeps only the low eight bits, so 255 and -1 write the same byte 0xFF.
     */
    @Throws(IOException::class)
    fun writeByte(value: Int) {
        (`object` as OutputStream).write(value)
    }

    /**
     * object must be an OutputStream; for tag 4 and three content bytes this writes 0x04, 0x03 and
     * then the three bytes.
     */
    @Throws(IOException::class)
    fun writeField(fieldType: Int, value: ByteArray) {
        // The tag byte, then the length, then the content; readers depend on this order.
        writeByte(fieldType)
        writeLength(value.size)
        (`object` as OutputStream).write(value)
    }

    fun sendRequest(method: MethodDescriptor, requestBody: ByteArray?) {
        PerfTrace.startTask()
        // The path is a slash then the full method name, so Svc/Call gives /Svc/Call.
        var path: String =
            "/" + (`object` as Transport).methodInfo.fullMethodName
        // With a body, the call becomes a GET and the body goes Base64-encoded into the query
        // string.
        if (requestBody != null) {
            (`object` as Transport).useGet = true
            // The body rides only in the query string: with standard Base64, bytes 1, 2 and 3 give
            // the path suffix ?AQID.
            path += "?" + BaseEncoder.BASE64
                .encode(requestBody)
        }
        // Stream state changes only under the transport's lock.
        synchronized((`object` as Transport).state.lock) {
            // The method and the final path, query included, go to the transport's state together.
            TransportState.streamReady(
                (`object` as Transport).state, method,
                path
            )
        }
    }

    @Throws(IOException::class)
    fun writeMessage(value: Primitive) {
        // A fresh EncodingStream with 2 as second argument writes into the ByteArrayOutputStream
        // in object on each call.
        val out =
            EncodingStream((`object` as ByteArrayOutputStream),
                2
            )
        // The stream is marked active before encoding starts.
        out.active = true
        value.encode(out)
    }

    /**
     * Lengths up to 127 take one byte. Longer ones take a count byte with the high bit set, then
     * the length big-endian. For 300 this gives 0x82 0x01 0x2C.
     */
    @Throws(IOException::class)
    fun writeLength(length: Int) {
        if (length > 127) {
            // Long form: the count of length bytes, then the length big-endian.
            var size = 1
            var `val` = length
            // Counts how many bytes the length needs; 300 needs 2, 65536 needs 3.
            while (`val` ushr 8 != 0) {
                `val` = `val` ushr 8
                size++
            }
            writeByte((size or 0x80).toByte().toInt())
            // Starts at the shift of the most significant byte and steps down 8 bits at a time.
            var i = (size - 1) * 8
            while (i >= 0) {
                // toByte keeps the low eight bits of each shifted value: for 300, shift 8 gives
                // 0x01 and shift 0 gives 0x2C.
                writeByte((((length shr i).toByte()).toInt()))
                i -= 8
            }
        } else {
            // Short form: the length is its own single byte, so 5 writes 0x05.
            writeByte(length.toByte().toInt())
        }
    }

    fun writeObject(object_: Encodable?) {
        // A null is rejected as an IOException rather than encoded.
        if (object_ == null) {
            throw IOException("null object detected")
        }
        // The encodable turns itself into a Primitive, which then encodes into this instance.
        object_.toPrimitive().encode(this)
    }

    /**
     * Builds the fetcher for uri over the ContentResolver in object, with 1 as the last argument.
     */
    override fun openUri(uri: Uri): com.bumptech.glide.load.data.e {
        return com.bumptech.glide.load.data.a_2(
            (`object` as ContentResolver), uri, 1)
    }

    override fun then(task: Task<Any?>): Any? {
        RecaptchaActivity.c
        // object must be the Uri to extend; buildUpon starts a builder from it and leaves the Uri
        // itself unchanged.
        val builder: Uri.Builder = (`object` as Uri).buildUpon()
        // On success the token goes into the URI fragment as "fac=", even when a placeholder came
        // with an error. On failure the URI is returned without a token.
        if (task.isSuccessful) {
            val result = task.result as TokenResult
            val error = result.error
            if (error != null) {
                Log.w(
                    "RecaptchaActivity",
                    "Error getting App Check token; using placeholder token instead. Error: ".plus(error)
                )
            }
            // fragment replaces any fragment the Uri already had, so only the token remains after
            // the hash.
            builder.fragment("fac=" + result.token)
        } else {
            Log.e(
                "RecaptchaActivity",
                "Unexpected error getting App Check token: " + task.exception!!.message
            )
        }
        return builder.build()
    }

    /**
     * Uses only its arguments and not object, so any kind of instance can open an asset.
     */
    override fun openAsset(assetManager: AssetManager, path: String): com.bumptech.glide.load.data.e {
        return com.bumptech.glide.load.data.j_2(
            assetManager, path, 0)
    }

    /**
     * fieldNumber is ORed into the first byte and wireType is the tag number: fieldNumber 0xA0
     * with wireType 3 gives the single byte 0xA3.
     */
    @Throws(IOException::class)
    fun writeTag(fieldNumber: Int, wireType: Int) {
        // Tag numbers below 31 fit in the low five bits of the first byte. 31 in those bits marks
        // a tag number in the bytes that follow.
        if (wireType < 31) {
            writeByte(fieldNumber or wireType)
        } else {
            writeByte(fieldNumber or 31)

            // Tag numbers 31 to 127 take one extra byte with the high bit clear.
            if (wireType < 128) {
                // For wireType 40 the bytes are fieldNumber or 31, then 0x28.
                writeByte(wireType)
            } else {
                // High tag numbers are written base-128, most significant group first.
                val result = ByteArray(5)
                var index = 4

                // The last group keeps its high bit clear to end the number. For 200 this writes
                // 0x81 0x48.
                result[index] = (wireType and 0x7f).toByte()

                var n = wireType
                // Each pass drops the low seven bits and stores the next higher group with its
                // high bit set, filling the buffer from right to left.
                while (n > 127) {
                    n = n shr 7
                    result[--index] = (n and 0x7f or 0x80).toByte()
                }
                (`object` as OutputStream).write(result, index, 5 - index)
            }
        }
    }

    @Synchronized
    fun clear2() {
        // object must be the SignInStore; this instance's monitor is held as well, through
        // @Synchronized.
        val storage = `object` as SignInStore
        // The store's lock keeps the clear from interleaving with other store access; apply()
        // writes to disk asynchronously.
        val lock = storage.lock
        lock.lock()
        // finally releases the store's lock even when edit, clear or apply throws.
        try {
            storage.preferences.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }

    fun notifyListeners() {
        val client = `object` as RemoteMediaClient
        val iterator = client.listeners.iterator()
        if (iterator.hasNext()) {
            TypeCasts.cast(iterator.next())
            throw NullPointerException()
        }
        // Each ButtonDialogBinding in client.callbacks is told through onUpdated, in the
        // collection's iteration order.
        for (callback: ButtonDialogBinding in client.callbacks) {
            callback.onUpdated()
        }
    }

    /**
     * Reports the failure, then retries only while the flag is on and initialization hasn't
     * succeeded. With a limit of 3 this allows three retries, counted 0, 1 and 2.
     */
    override fun zza(th: Throwable) {
        // The failure is handed first to the runtime's exception reporter, named after the step
        // that failed.
        AdsRuntime.instance.exceptionReporter.zzw(th, "SignalGeneratorImpl.initializeWebViewForSignalCollection")
        val generator = `object` as SignalGenerator
        val retryCount = generator.retryCount
        // The event carries the failure's message and the retry count as it stood before this
        // failure's own retry is counted.
        Utils.reportEvent(
                generator.reporter,
                "sgf",
                Pair("sgf_reason", th.message),
                Pair("se", "query_g"),
                Pair("ad_format", "BANNER"),
                Pair("rtype", Integer.toString(6)),
                Pair("scar", "true"),
                Pair(
                    "sgi_rn",
                    Integer.toString(retryCount.get())
                )
            )
        Logger2.error(
                "Failed to initialize webview for loading SDKCore. ",
                th
            )
        val settings = AdsSettings.instance
        // The first flag decides whether retries happen at all; both flag values are cast, to
        // Boolean and Int, and throw if stored as other types.
        if (settings.flagStore
                .zza(zzbep.zzjI) as Boolean && !generator.initialized.get()
        ) {
            // getAndIncrement compares the old count and bumps it, so each attempt is counted
            // once.
            if (retryCount.getAndIncrement() < settings.flagStore.zza(zzbep.zzjJ) as Int) {
                // Failures that arrive after initialized was set do not retry.
                generator.initializeWebView()
            }
        }
    }

    /**
     * The success event and the initialized mark both depend on the same flag as the retries.
     */
    override fun zzb(result: Any?) {
        Logger2.info("Initialized webview successfully for SDKCore.")
        if (AdsSettings.instance.flagStore
                .zza(zzbep.zzjI) as Boolean
        ) {
            val generator = `object` as SignalGenerator
            // The success event reports the retries used so far, so sgi_rn is 2 when two earlier
            // failures each retried.
            Utils.reportEvent(
                generator.reporter,
                "sgs",
                Pair("se", "query_g"),
                Pair("ad_format", "BANNER"),
                Pair("rtype", Integer.toString(6)),
                Pair("scar", "true"),
                Pair(
                    "sgi_rn",
                    Integer.toString(generator.retryCount.get())
                )
            )
            // Once set, later failures in zza no longer trigger a retry.
            generator.initialized
                .set(true)
        }
    }

    companion object {
        /**
         * The shared instance; a public field, so code elsewhere may also read or replace it
         * directly.
         */
        @JvmField
        var instance: Dispatcher? = null

        @JvmStatic
        @Synchronized
        fun getInstanceForApp(context: Context): Dispatcher {
            // Using the application context keeps the singleton from holding a shorter-lived
            // context.
            return getInstance(context.applicationContext)
        }

        /**
         * Created lazily under the class lock, so concurrent callers get one instance. The new
         * instance takes the SignInStore branch of the Context constructor.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): Dispatcher {
            // Later calls return the first instance even when given a different Context.
            val current = instance
            if (current != null) {
                return current
            }
            val created = Dispatcher(context, 0)
            instance = created
            return created
        }
    }

    constructor(context: MeasurementContext?) {
        kind = 9
        // A null context is rejected.
        Preconditions.checkNotNull(context)
        `object` = context
    }

    constructor(fetcher: ConfigFetcher, name: String) {
        // Kind 11 holds the ConfigFetcher that onResponseFailed casts object to.
        kind = 11
        `object` = fetcher
    }

    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            // Kind 1 wraps the context in ContextResources; every other kind, 0 from getInstance
            // included, takes the store from SignInStore.getInstance.
            1 -> {
                `object` = ContextResources(context)
            }

            else -> {
                val storage = SignInStore.getInstance(context)
                `object` = storage
                // The store is prepared before its saved state is restored.
                storage.prepare()
                storage.restore()
            }
        }
    }

    constructor(info: MediaInfo?) {
        // Kind 23 holds a MediaQueueEntry, the type validatedMedia casts object to.
        kind = 23
        // The defaults are startTime NaN, playbackDuration infinite and preloadTime 0. They all
        // pass validatedMedia.
        val item = MediaQueueEntry(info, 0, true, Double.NaN, Double.POSITIVE_INFINITY, 0.0, null, null)
        if (info == null) {
            throw IllegalArgumentException("media cannot be null.")
        }
        `object` = item
    }

    /**
     * Any JSONException raised while the entry reads the block passes straight to the caller.
     */
    @Throws(JSONException::class)
    constructor(block: JSONObject) {
        kind = 23
        `object` = MediaQueueEntry(block)
    }

    /**
     * type.entries must be a HashMap, or the cast throws ClassCastException.
     */
    constructor(type: TypedDispatcher) {
        kind = 22
        // The entries are copied before wrapping, so later changes to the source map don't show
        // here.
        `object` = Collections.unmodifiableMap(HashMap(type.entries as HashMap<Any?, Any?>))
    }

    /**
     * Stores a fixed value for kind 26; object goes through Utils.requireNonNull under the label
     * object before it is kept.
     */
    constructor(`object`: Any?) {
        kind = 26
        Utils.requireNonNull(`object`, "object")
        this.`object` = `object`
    }

    /**
     * Kind 8 holds a queue, kind 14 player parameters, kind 27 the default value, and any other
     * kind a LoaderCache of 500.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // ConcurrentLinkedQueue lets several threads add and take entries without extra
            // locking.
            8 -> `object` = ConcurrentLinkedQueue<Any?>()
            14 -> {
                // YouTube player parameters
                val json = JSONObject()
                // object is assigned before the putInt calls, since each of them writes into it.
                `object` = json
                putInt(0, "autoplay")
                putInt(0, "mute")
                putInt(0, "controls")
                putInt(1, "enablejsapi")
                putInt(0, "fs")
                try {
                    // origin is a string value, so it is put directly, with the same error
                    // handling putInt uses.
                    json.put("origin", "https://www.youtube.com")
                } catch (e: JSONException) {
                    throw RuntimeException("Illegal JSON value origin: https://www.youtube.com")
                }
                putInt(0, "rel")
                putInt(0, "showinfo")
                putInt(3, "iv_load_policy")
                putInt(1, "modestbranding")
                putInt(0, "cc_load_policy")
            }

            27 -> `object` = DefaultValue.INSTANCE
            else -> `object` = LoaderCache(500L)
        }
    }

    constructor(
        context: ViewGroup
    ) {
        kind = 21
        // Keeps the group's ViewGroupOverlay, not the group itself.
        `object` = context.overlay
    }

    constructor(source: Deferred) {
        kind = 25
        // Stays empty until the deferred source becomes available and the callback runs.
        `object` = AtomicReference<Any?>()
        // whenAvailable receives a KindedCallback built from this instance and the number 28.
        source.whenAvailable(KindedCallback(this, 28))
    }

}
