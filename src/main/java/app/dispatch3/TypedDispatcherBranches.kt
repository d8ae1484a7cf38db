// Out of the build (excluded in pom.xml): the roles of TypedDispatcher that no caller in the app
// constructs. They are library internals that obfuscation merged into this class (Glide model
// loaders and image-header reader, Crashlytics settings parser, Ads overlay events and signals,
// Cast media request results, Firebase Auth App Check, kotlin-reflect descriptor copier, ASN.1
// vector, buffer pool, lock) and the IR-input connection snackbars (InputConnectionListener),
// whose listener nothing creates. The kept roles stand in TypedDispatcher.kt.
package app.dispatch3

import adevents.AdEventTask
import adflags.AdFlagRegistry
import adsignals.SignalCollector
import android.content.ContentResolver
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import annotations.AnnotationSet
import appcheck.TokenResult
import async.PendingValue
import cache.LookupCache
import cast.CastSessionHolder
import cast.ImageCaster
import castscreen.CastScreenPresenter
import cleanup.Cleanable
import com.bumptech.glide.d
import com.bumptech.glide.load.data.a_2
import com.bumptech.glide.load.data.e
import com.bumptech.glide.load.data.k_2
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser.Reader.EndOfFileException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.B_2
import com.google.android.gms.internal.ads.zzbep
import com.google.android.gms.internal.ads.zzcci
import com.google.android.gms.internal.ads.zzfwr
import com.google.android.gms.internal.ads.zzfws
import com.google.android.gms.internal.ads.zzgez
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.internal.GenericIdpActivity
import com.bravovik.remoteforandroidtv.onlinecontainer.types.ir.input.OnlineContainerIRInputActivity
import commands.CastCommand
import common.ResponseCallback
import common.ResponseHandler
import common.TimeProvider
import descriptors.CallableDescription
import descriptors.DeclarationOwner
import descriptors.DescriptorCopier
import descriptors.ReceiverParameter
import descriptors.VisibilityKind
import app.reader.FileNames
import fragments.AppFragment
import fragments.FragmentOwner
import gallery.CastPresenter
import gallery.ImageAsset
import gallery.MediaAsset
import hooks.LifecycleHook
import imagecache.ServedImage
import imageheader.ByteReader
import encoding.EncodableItem
import functions.BuiltFunction
import inputevents.InputConnectionListener
import irinput.InputConnectionState
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Vector
import java.util.concurrent.Callable
import java.util.concurrent.locks.Lock
import link.DeviceLink
import loader.DataLoader
import loader.LoaderFactory
import loader.MultiLoaderFactory
import loader.ResourceDataLoader
import loader.UriDataLoader
import loader.UriFetcherFactory
import locking.Lockable
import media.ImageCastRequest
import names.DeclarationName
import org.json.JSONObject
import overlay.OverlayState
import pool.PooledBuffer
import remote.MediaClient
import remote.RequestOutcome
import remote.RequestResult
import settings.SettingsData
import settings.SettingsParser
import support.SupportCheck
import tracking.RequestListener
import tracking.RequestPayload
import types.TypeRef
import typesystem.TypeReplacement
import ui.Snackbars
import urlloader.CachedUrlLoader

/**
 * One class serves many unrelated roles, chosen by which constructor built it and what target and
 * kind hold. Each method casts target to the type its role needs, so calling a method meant for
 * another role throws ClassCastException. For example, calling obtainBuffer on an instance built
 * with a Lock fails at the first cast.
 */
class TypedDispatcher : zzgez, RequestListener, LifecycleHook, FragmentOwner, Continuation<Any?, Any?>,
    zzfws, DescriptorCopier, Cleanable, ResponseCallback, UriFetcherFactory, InputConnectionListener, Lockable,
    ByteReader, LoaderFactory {
    /**
     * Picks the backing container for kind: TYPE_VECTOR gets a Vector, TYPE_ARRAY a LookupCache of
     * size 4, and any kind not listed gets the ArrayDeque used by the buffer pool.
     */
    constructor(kind: Int) {
        // kind is recorded so that createFetcher, then and toString can branch on it later. The
        // container picked below follows from the same value.
        this.kind = kind
        // Any kind not in this list, such as TYPE_PRO (5), falls to the else branch, so
        // constructor(5) yields an ArrayDeque target with kind 5.
        target = when (kind) {
            TYPE_LINKED_LIST -> ArrayList<Any?>()
            TYPE_VECTOR -> Vector<Any?>()
            // This LookupCache is what the else branch of createFetcher casts target to, so an
            // instance built with TYPE_ARRAY can serve that branch.
            TYPE_ARRAY -> LookupCache(4)
            TYPE_MAP -> HashMap<Any?, Any?>()
            else -> ArrayDeque<Any?>()
        }
    }

    /**
     * Unlike constructor(kind), this one takes its target from the caller, and lock and unlock are
     * the methods that use it.
     */
    constructor(lock: Lock) {
        target = lock
        kind = TYPE_LOCK
    }

    /**
     * Only valid for TYPE_VECTOR instances. getItem throws ArrayIndexOutOfBoundsException for an
     * index outside the vector.
     */
    fun addItem(newItem: EncodableItem){
        (target as java.util.Vector<Any?>).addElement(newItem)
    }
    /**
     * Indexes start at 0 in insertion order, since addItem appends with addElement.
     */
    fun getItem(index: Int): EncodableItem {
        return (target as Vector<Any?>).elementAt(index) as EncodableItem
    }

    /**
     * TYPE_FPD needs a Resources target. Every kind not matched here needs a LookupCache target,
     * as TYPE_ARRAY builds in constructor(kind).
     */
    override fun createFetcher(factory: MultiLoaderFactory): DataLoader {
        // The branch depends only on kind, not on the factory. Only the TYPE_FPD branch uses
        // factory at all: it asks for a Uri to ParcelFileDescriptor loader, which the returned
        // ResourceDataLoader wraps together with the Resources target.
        return when(kind){
            // This instance itself is handed to UriDataLoader. Its own openContentFetcher casts
            // target to ContentResolver, so that call needs a ContentResolver target.
            TYPE_PRO -> UriDataLoader(
                this
            )

            TYPE_FPD -> {
                val loader = factory.create(Uri::class.java, ParcelFileDescriptor::class.java)
            	ResourceDataLoader(
                    target as Resources,
                    loader
                )
            }
            else -> CachedUrlLoader(target as LookupCache)
        }
    }

    /**
     * An empty pool is not an error; a new buffer is allocated instead.
     */
    fun obtainBuffer(): PooledBuffer {
        val buffer: PooledBuffer?
        synchronized(target as ArrayDeque<Any?>) {
            // Only the poll runs under the deque's monitor. poll returns null on an empty deque
            // instead of throwing, and the fresh buffer is allocated after the lock is released.
            buffer = (target as ArrayDeque<PooledBuffer?>).poll()
        }
        return buffer ?: PooledBuffer()
    }

    /**
     * Only 10 buffers are kept, so the 11th returned buffer is dropped and left for garbage
     * collection. The deque is not thread-safe, so every access holds its monitor.
     */
    fun recycleBuffer(b: PooledBuffer) {
        // The size check and the offer sit in one synchronized block, so two threads returning
        // buffers while 9 are pooled cannot both pass the check and push the pool to 11.
        synchronized(
            target as ArrayDeque<Any?>?
        ) { if ((target as ArrayDeque<Any?>?)!!.size < 10) (target as ArrayDeque<PooledBuffer>?)!!.offer(b) }
    }

    /**
     * Parses a settings JSON object with the parser matching its `settings_version` field.
     */
    fun parseSettings(json: JSONObject): SettingsData {
        // getInt throws JSONException when settings_version is missing or not numeric, so no
        // fallback parser runs in that case.
        return when (val settingsVersion = json.getInt("settings_version")) {
            // Only version 3 gets this parser, and versions 1, 2, 4 and every other number take
            // the default branch that logs first. Both branches pass target as the TimeProvider,
            // so an instance that parses settings needs a TimeProvider target.
            3 ->
                (B_2(2) as SettingsParser).parse(
                    target as TimeProvider,
                    json
                )
            // unknown versions fall back to the default settings values
            else -> {
                // The error is logged with a null throwable, so no stack trace is written, and
                // parsing goes on instead of failing.
                Log.e(
                    "FirebaseCrashlytics",
                    "Could not determine SettingsJsonTransform for settings version " +
                            settingsVersion +
                            ". Using default settings values.",
                    null
                )
                (k_2(2) as SettingsParser).parse(
                    target as TimeProvider,
                    json
                )
            }
        }
    }

    /**
     * Skips bytes from the stream until either `byteCount` bytes have been skipped or the
     * end of file is reached.
     *
     * @return number of bytes successfully skipped
     */
    @Throws(IOException::class)
    override fun skip(byteCount: Long): Long {
        // InputStream.skip may return 0 before the end of the stream, so reading one byte tells a
        // stall apart from end of file. For example, asking for 100 bytes from a stream with 40
        // left returns 40, and a count of zero or less returns 0 without touching the stream.
        var remaining = byteCount
        if (byteCount <= 0) {
            return 0
        }
        // Each pass asks for everything still wanted, so a short skip just loops again with the
        // smaller remainder.
        while (remaining > 0) {
            val `is` = target as InputStream
            val result = `is`.skip(remaining)
            // We skipped no bytes, so try reading a byte directly to see if we're done skipping
            if (result <= 0) {
                // read() consumes the byte it returns, which is why a successful read counts as
                // one skipped byte below.
                if (`is`.read() == -1) {
                    break
                } else {
                    remaining--
                }
            } else {
                remaining -= result
            }
        }
        // Trace: asking for 100, skip returns 30, then 0, then read() gives -1, so remaining is 70
        // and 30 is returned.
        return byteCount - remaining
    }

    @Throws(IOException::class)
    override fun readFully(length: Int, buffer: ByteArray): Int {
        // Short reads are retried until length bytes arrive. EndOfFileException is thrown only
        // when the stream was already at its end and nothing was read; a partial read returns its
        // count, so 8 requested with 3 left returns 3. A length of 0 returns 0.
        var bytesRead = 0
        // result lives outside the loop so the check after it can tell whether the last read hit
        // the end of the stream.
        var result = 0
        while (bytesRead < length) {
            // Reading at offset bytesRead appends after earlier chunks instead of overwriting
            // them. InputStream.read throws IndexOutOfBoundsException if buffer is shorter than
            // length.
            result = (target as InputStream).read(buffer, bytesRead, length - bytesRead)
            if (result == -1) {
                break
            }
            bytesRead += result
        }
        if (bytesRead == 0 && result == -1) {
            throw EndOfFileException()
        }
        return bytesRead
    }

    @Throws(IOException::class)
    override fun readByte(): Short {
        // read() gives 0..255 or -1, so the returned Short is never negative.
        val bite = (target as InputStream).read()
        if (bite == -1) {
            throw EndOfFileException()
        }
        return bite.toShort()
    }

    @Throws(IOException::class)
    override fun readUnsignedShort(): Int {
        // The high byte is read first, making this big-endian: bytes 0x12 then 0x34 give 0x1234
        // (4660).
        val high = readByte()
        // Each readByte throws EndOfFileException at the end of the stream, so with one byte left
        // the high byte is consumed before the exception on the low one.
        val low = readByte()
        // Both halves are 0 to 255, so the result always lies in 0 to 65535. For example, bytes
        // 0xFF then 0x00 give 65280.
        return (high.toInt() shl 8) or low.toInt()
    }

    /**
     * These are the kind codes compared in the constructor and in createFetcher, then and
     * toString. The private ones cannot be named outside the class, though constructor(kind)
     * accepts any Int.
     */
    companion object {
         val TYPE_VECTOR: Int = 2
         val TYPE_LINKED_LIST: Int = 15
         val TYPE_ARRAY: Int = 6
         /**
          * This kind is set together with a Lock target only by constructor(lock). Passing 10 to
          * constructor(kind) gives kind 10 with an ArrayDeque target.
          */
         val TYPE_LOCK: Int = 10
         val TYPE_MAP: Int = 23
        private val TYPE_PRO: Int = 5
         val TYPE_FPD: Int = 4
        private val TYPE_FRAGMENT: Int = 13
        private val TYPE_APP_CHECK: Int = 16

    }

    /**
     * target must be an OverlayState. The id update runs for every event, before the code is
     * looked at, so even an ignored code can change eventId.
     */
    override fun zza(event: zzfwr) {
        val dispatch = target as OverlayState
        // eventId changes only for a non-empty id, and only while the flag reads false. Otherwise
        // the previous id stays.
        if (!TextUtils.isEmpty(event.zzb())) {
            // The flag value is cast to Boolean, so a flag holding any other type throws
            // ClassCastException here.
            if (!(AdFlagRegistry.instance.flags.zza(zzbep.zzlx) as Boolean)) {
                dispatch.eventId = event.zzb()
            }
        }
        when (event.zza()) {
            // Each of the three notification codes sends an AdEventTask built from the overlay
            // state, its event name, an empty map and 0 through zzcci.zze.execute.
            8152 ->
                zzcci.zze.execute(
                    AdEventTask(
                        dispatch,
                        "onLMDOverlayOpened",
                        HashMap<String, String>(),
                        0
                    )
                )

            8153 ->
                zzcci.zze.execute(
                    AdEventTask(
                        dispatch,
                        "onLMDOverlayClicked",
                        HashMap<String, String>(),
                        0
                    )
                )

            8155 ->
                zzcci.zze.execute(
                    AdEventTask(
                        dispatch,
                        "onLMDOverlayClose",
                        HashMap<String, String>(),
                        0
                    )
                )

            // This code resets the overlay state and dispatches no event.
            8157 -> {
                // For code 8157 with a non-empty id, eventId is first set above and then cleared
                // here, so it always ends up null.
                dispatch.eventId=null
                dispatch.eventData=null
                dispatch.active=false
            }

            // These three codes share one event, and the code itself goes along as "error". Codes
            // not listed are ignored.
            8160,
            8161,
            8162 -> {
                val extraInfo = HashMap<String, String>()
                // For example, code 8161 yields the map {error=8161}. The string comes from the
                // event's own code, not from a fixed value.
                extraInfo.put("error", event.zza().toString())
                zzcci.zze.execute(
                    AdEventTask(
                        dispatch,
                        "onLMDOverlayFailedToOpen",
                        extraInfo,
                        0
                    )
                )
            }

            else -> {
            }
        }
    }

    /**
     * target must be a SignalCollector. Its own context goes back into collect along with the
     * "BANNER" string, three nulls and a new empty Bundle on each call, and zzb() of the result is
     * returned.
     */
    override fun zza(): PendingValue = (target as SignalCollector)
            .collect(
                (target as SignalCollector).context,
                null,
                "BANNER",
                null,
                null,
                Bundle())
            .zzb()

    /**
     * Every DescriptorCopier setter here ignores its argument and returns this, so a chain of them
     * leaves build() returning target unchanged.
     */
    override fun asNullable(): DescriptorCopier {
        return this
    }

    override fun asOriginal(): DescriptorCopier {
        return this
    }


    /**
     * All five arguments go unchanged, nulls included, to the ResponseHandler target, with no
     * check or logging here.
     */
    override fun reportFailure(
        url: String?,
        statusCode: Int,
        error: IOException?,
        data: ByteArray?,
        headers: MutableMap<String?, MutableList<String?>?>?
    ) {
        (target as ResponseHandler).handle(
            url,
            statusCode,
            error,
            data,
            headers
        )
        return
    }

    /**
     * Since every setter returns this, build() is where the copier role needs its target to be a
     * BuiltFunction. Any other target throws ClassCastException.
     */
    override fun build(): CallableDescription {
        return target as BuiltFunction
    }

    override fun withAnnotations( additionalAnnotations: AnnotationSet): DescriptorCopier { return this
    }

    override fun withKind( kind: Int): DescriptorCopier { return this
    }

    /**
     * Only TYPE_APP_CHECK reads the task. Every other kind ignores it and returns what the
     * Callable target's call() gives, and any exception from call() propagates out of then.
     */
    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            // The result is always the URI, never the token. On failure it comes back without a
            // fragment. On success the token is put in the fragment, even when an error was logged
            // for it. Setting the fragment replaces any fragment the URI already had.
            TYPE_APP_CHECK -> {

                val logger = GenericIdpActivity.c

                // buildUpon starts a builder from the target Uri, so the stored Uri is left as it
                // is and a new one is built.
                val builder = (target as Uri).buildUpon()

                if (task.isSuccessful) {
                    val result = task.result as TokenResult

                    // A non-null error only adds a warning, and the token from the same result is
                    // still used below.
                    result.error?.let {
                        Log.w("GenericIdpActivity", "Error getting App Check token; using placeholder token instead. Error: " + it.toString())
                    }

                    // Pass the token in the URI fragment
                    builder.fragment("fac=" + result.token)

                } else {
                    // On a failed task the log carries only the exception's message, and the
                    // builder is still built from the unmodified target.
                    Log.e("GenericIdpActivity", "Unexpected error getting App Check token: " + task.exception!!.message)
                }

                builder.build()

            }

            else -> (target as Callable<*>).call()
        }
    }

    /**
     * Setting an already-set result throws IllegalStateException. It is logged and swallowed, so a
     * repeated callback for the same request never propagates.
     */
    override fun onRequestReplaced(requestId: Long) {
        // This method and onRequestCompleted write into the same RequestResult target. Whichever
        // runs first sets the outcome, and the later one ends up in the catch below.
        try {
            (target as RequestResult).setResult(RequestOutcome(
                Status(2103, null, null, null), 1))
        } catch (e: IllegalStateException) {
            val log = MediaClient.logger
            Log.e(
                log.tag,
                log.format(
                    "Result already set when calling onRequestReplaced"
                ), e
            )
        }
    }

    /**
     * Same as onRequestReplaced, but the status code comes from the caller.
     */
    override fun onRequestCompleted(requestId: Long, statusCode: Int, payload: RequestPayload?) {
        try {
            (target as RequestResult).setResult(RequestOutcome(
                Status(statusCode, null, null, null), 2))
        } catch (e: IllegalStateException) {
            val log = MediaClient.logger
            Log.e(
                log.tag,
                log.format(
                    "Result already set when calling onRequestCompleted"
                ), e
            )
        }
    }

    override fun withOwner(owner: DeclarationOwner): DescriptorCopier {
        return this
    }

    override fun withParameters(map: MutableList<Any?>?): DescriptorCopier {
        return this
    }

    override fun withReceiver(arrayList: ReceiverParameter?): DescriptorCopier {
        return this
    }

    /**
     * The connected state and the persisted flag are written before the listener check, so they
     * are recorded even when no activity is attached. Existing snackbars are cleared before the
     * new one is shown.
     */
    override fun onConnected() {
        val state = target as InputConnectionState
        state.connected = true
        d.p().g("input_connected_at_least_once", true)
        val view = state.listener ?: return
        // The listener is cast to OnlineContainerIRInputActivity, so a listener of any other type
        // throws ClassCastException after the state and the flag are already written.
        val onlineContainerIRInputActivity = (view as OnlineContainerIRInputActivity)
        (onlineContainerIRInputActivity.viewBinding().snackbarContainer as CoordinatorLayout).removeAllViews()
        val container = (onlineContainerIRInputActivity.viewBinding().snackbarContainer as CoordinatorLayout)
        // Connect and disconnect pass different resource ids to Snackbars.show.
        Snackbars.show(
            container, 2131886474
        )
    }

    /**
     * Unlike onConnected, this neither writes the persisted flag nor calls removeAllViews, so
     * views already in the container stay when the new snackbar is shown.
     */
    override fun onDisconnected() {
        val state = target as InputConnectionState
        state.connected = false

        // Nothing is shown when no listener is attached.
        val view = state.listener ?: return
        val onlineContainerIRInputActivity = (view as OnlineContainerIRInputActivity)
        val container = (onlineContainerIRInputActivity.viewBinding().snackbarContainer as CoordinatorLayout)
        Snackbars.show(
            container, 2131886475
        )
    }

    override fun withModifiers(position: TypeRef): DescriptorCopier {
        return this
    }


    override fun asAnnotated(): DescriptorCopier {
        return this
    }

    override fun withName(name: DeclarationName): DescriptorCopier {
        return this
    }

    override fun withSource(x: TypeReplacement?): DescriptorCopier { return this
    }

    override fun withVisibility(visibility: VisibilityKind): DescriptorCopier { return this
    }

    override fun asRaw(): DescriptorCopier {
        return this
    }

    /**
     * Only the fragment role adds its target to the text.
     */
    override fun toString(): String {
        return when (kind) {
            // With kind TYPE_FRAGMENT the target must be an AppFragment, whose own toString goes
            // inside the braces. A target of any other type throws ClassCastException.
            TYPE_FRAGMENT -> super.toString() +
                    "{fragment=" +
                    (target as AppFragment) +
                    "}"

            else -> super.toString()
        }
    }


    /**
     * The uri is passed through as given, null included, together with the ContentResolver target
     * and 0.
     */
    override fun openContentFetcher(uri: Uri?): e {
        return a_2(
            target as ContentResolver,
        uri,
        0
    )
    }

    override fun asDefault(): DescriptorCopier {
        return this
    }

    override fun asLocal(): DescriptorCopier { return this
    }

    override fun asBare(): DescriptorCopier {
        return this
    }

    /**
     * Delegates to the Lock given to constructor(lock). Each lock() needs a matching unlock().
     */
    override fun lock() {
        (target as Lock).lock()
    }

    /**
     * Delegates straight to the Lock, with no ownership tracking in this class, so unlock behaves
     * however the Lock itself does when it is not held.
     */
    override fun unlock() {
        (target as Lock).unlock()
    }

}
