// Roles of app.bridge.ComponentWrapper that no caller constructs: every kind but 22 (the search
// screen's saved-device dialog listener), that is the Firebase, Glide, gRPC, Kotlin-reflect, FIDO,
// Cast, Ads and UEI internals, and kind 18 of getScope/onPositive/onNegative. Moved out of
// ComponentWrapper.kt; out of the build.
package app.bridge

import adresults.AdLoadResult
import analyticsevents.AnalyticsEventListener
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import basefragments.BaseFragment
import baseui.BaseBindingActivity
import breadcrumbs.BreadcrumbOrigin
import castapi.CastApiClient
import castapi.CastServiceProxy
import castimages.BitmapCallback
import castimages.ImageLoadTarget
import castmessages.CastRequest
import checks.StateChecks
import com.google.android.gms.common.api.internal.v_2
import com.google.android.gms.common.internal.K_2
import com.google.android.gms.common.internal.e
import com.google.android.gms.common.internal.f
import com.google.android.gms.internal.ads.zzari
import com.google.android.gms.internal.ads.zzarn
import com.google.android.gms.internal.ads.zzccn
import com.google.android.gms.internal.ads.zzdhx
import com.google.android.gms.internal.ads.zzgfp
import com.google.android.gms.internal.cast.zza
import com.google.android.gms.internal.cast.zzc
import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzs
import com.google.android.gms.internal.measurement.zzv
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import crashlyticsio.AnalyticsBreadcrumbSink
import crashlyticsio.StreamUtils
import databinding.VoiceRecognizerBinding
import descriptorimpl.GetterDecl
import descriptorimpl.ReceiverParameterDecl
import descriptorimpl.SetterDecl
import descriptorimpl.ValueParameterDecl
import descriptors.ClassDecl
import descriptors.ConstructorDecl
import descriptors.DescriptorVisitor
import descriptors.FunctionDecl
import descriptors.ModuleDecl
import descriptors.PackageFragmentDecl
import descriptors.PackageViewDecl
import descriptors.PropertyDecl
import descriptors.TypeAliasDecl
import descriptors.TypeParameterDecl
import devicedialogs.ConnectDialogFactory
import dialogcallbacks.DialogActionCallback
import dialogs.DeviceDialogListener
import dialogs.DeviceDialogView
import eventtasks.QueuedEventTask
import fidoclient.FidoClient
import fidoclient.ResultCallback
import fidorequest.FidoRequestOptions
import grpcapi.CallStatus
import grpcinternal.ChannelCore
import grpcinternal.GzipBuffer
import grpcinternal.TransportListener
import handlers.AvailabilityHandler
import holders.Holder
import keypool.PooledKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import loaders.AssetFetcherFactory
import loaders.Loader
import loaders.LoaderFactory
import loaders.LocalUriLoader
import loaders.MultiLoaderFactory
import loaders.PathLoader
import loaders.ResourceUriTranslator
import loaders.UriFetcherFactory
import measurement.ConsentSource
import measurement.ConsentType
import measurement.EventLogger
import measurement.LogChannel
import measurement.MeasurementComponent
import measurement.MeasurementHub
import measurement.MeasurementService
import onlineui.OnlineContainerHost
import org.json.JSONException
import org.json.JSONObject
import providers.DeferredProvider
import recaptcha.RecaptchaFlow
import references.Reference
import reflection.DeclarationContainer
import reflection.FunctionRef
import reflection.MutablePropertyRef0
import reflection.MutablePropertyRef1
import reflection.MutablePropertyRef2
import reflection.PropertyRef0
import reflection.PropertyRef1
import reflection.PropertyRef2
import reflectionerrors.ReflectionError
import requests.ManagerFragment
import requests.ManagerTreeNode
import searchui.DeviceDialogAction
import searchui.SearchHost
import security.CryptoProvider
import sessionsettings.LocalSettingsProvider
import signal.SignalMonitor
import signalcontrol.SignalController
import signalfragments.SignalFragment
import storage.StorageRoots
import textanim.TextChangeAnimator
import java.io.File
import java.io.FileInputStream
import java.security.Security
import java.util.ArrayDeque
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

    /**
     * The type of payload follows kind, and each method below casts payload to the type its kind
     * needs, so calling a method on an instance built for another kind fails the cast. Example:
     * new ComponentWrapper(11) holds a deque, so release works on it, while getDevices on the same
     * instance throws at its IBinder cast.
     */
    constructor(kind: Int) {
        this.kind = kind
        // Kinds 8, 11 and 17 get empty collections; every other kind number gets the crypto
        // provider as payload.
        payload = when (kind) {
            8 -> EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            // The pool starts empty and grows as keys are released.
            11 -> ArrayDeque<PooledKey>(0)
            17 -> HashSet<Any?>()
            // Prefer an installed "BC" provider, otherwise share one lazily created instance.
            else -> synchronized(ComponentWrapper::class.java) {
                // The lookup runs under the class lock, so wrappers built on two threads at once
                // still create at most one CryptoProvider. An installed provider is returned
                // without touching sBcProvider.
                Security.getProvider("BC") ?: sBcProvider ?: CryptoProvider().also { sBcProvider = it }
            }
        }
    }

    /**
     * The flag only selects this constructor. payload stays null, which the binder calls treat as
     * no service, answering with their failure values: null from getDevices, 1 from the int calls,
     * nothing from registerCallback.
     */
    constructor(kind: Int, @Suppress("UNUSED_PARAMETER") flag: Boolean) {
        this.kind = kind
        payload = null
    }

    /**
     * Kind 1 is the FIDO branch of accept, which sends this stored request; the client argument is
     * not kept.
     */
    constructor(@Suppress("UNUSED_PARAMETER") client: FidoClient, request: FidoRequestOptions) {
        kind = 1
        payload = request
    }

    /**
     * Kind 14 is the declaration visitor: visitFunctionDecl and visitPropertyDecl build references
     * over this container.
     */
    constructor(container: DeclarationContainer) {
        kind = 14
        payload = container
    }

    constructor(map: EnumMap<ConsentType, ConsentSource>) {
        kind = 8
        // Copies into a fresh map, so later changes to the caller's map do not reach this
        // instance.
        payload = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java).apply { putAll(map) }
    }

    /**
     * Kind 16 backs sessionEnabled, sessionRestartTimeout and samplingRate, which read keys from
     * this application metadata bundle.
     */
    constructor(context: Context) {
        kind = 16
        // GET_META_DATA is needed for metaData to be filled in; without the flag the field would
        // be null.
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        // Apps without metadata get an empty bundle, so the session getters return null instead of
        // failing.
        payload = metaData ?: Bundle.EMPTY
    }

    /**
     * Kind 27 keeps an AtomicReference that starts out holding null, and registers an
     * AvailabilityHandler built from this instance before the constructor returns.
     */
    constructor(provider: DeferredProvider) {
        kind = 27
        // payload is set before this is handed to the handler, so the handler never sees this
        // instance without its reference.
        payload = AtomicReference<Any?>()
        provider.whenAvailable(AvailabilityHandler(this, 29))
    }

    /**
     * Kind 24 points at a settings file under filesDir that readCachedSettings parses; only the
     * path is built here, so the file need not exist yet.
     */
    constructor(roots: StorageRoots) {
        kind = 24
        payload = File(roots.filesDir as File, "com.crashlytics.settings.json")
    }

    companion object {
        @JvmField
        @Volatile
        var sBcProvider: CryptoProvider? = null

        /** Consumes [bytesAdvanced] bytes, feeding them into the CRC. */
        @JvmStatic
        fun updateChecksum(wrapper: ComponentWrapper, bytesAdvanced: Int) {
            // Consumes bytesAdvanced bytes, first from the unread part of inflaterInput and then
            // straight from gzipInput, so the CRC covers bytes that never sit in the buffer.
            // Example: 100 buffered bytes and bytesAdvanced 700 take 100 from the buffer, then 600
            // from the stream as chunks of 512 and 88.
            val state = wrapper.payload as GzipBuffer
            // A count of zero reads nothing and leaves every counter unchanged. Buffered bytes are
            // always used before any are pulled from the stream.
            val bufferLen = state.inflaterInputEnd - state.inflaterInputStart
            var remaining = bytesAdvanced
            if (bufferLen > 0) {
                val chunk = minOf(bufferLen, bytesAdvanced)
                state.crc.update(state.inflaterInput, state.inflaterInputStart, chunk)
                state.inflaterInputStart += chunk
                remaining = bytesAdvanced - chunk
            }
            if (remaining > 0) {
                // One scratch buffer is reused for every chunk, and only the toRead bytes filled
                // in each pass go into the CRC, so stale bytes left from a longer earlier chunk
                // never count.
                val buf = ByteArray(512)
                var left = remaining
                while (left > 0) {
                    val toRead = minOf(left, 512)
                    state.gzipInput.readBytes(buf, 0, toRead)
                    state.crc.update(buf, 0, toRead)
                    left -= toRead
                }
            }
            // bytesConsumed always grows by the full count, whichever source the bytes came from.
            state.bytesConsumed += bytesAdvanced
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun buildEventJson(name: String, bundle: Bundle): String {
            val json = JSONObject()
            val params = JSONObject()
            // Values are put as they are. org.json drops a key whose value is null, so null bundle
            // entries do not appear. Example: name "open" with {a=1} gives
            // {"name":"open","parameters":{"a":1}}, and key order is not guaranteed.
            for (key in bundle.keySet()) {
                params.put(key, bundle[key])
            }
            // Bundle keys live in their own params object, so a bundle key called "name" cannot
            // overwrite the top-level name.
            json.put("name", name)
            json.put("parameters", params)
            return json.toString()
        }

        /** Parses a string of the form "1" followed by one source code per consent type. */
        @JvmStatic
        fun parseConsentString(consent: String): ComponentWrapper {
            val map = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            // Input that does not start with '1' or is shorter than the number of consent types
            // gives an instance with an empty map. Unknown codes map to UNSET.
            if (consent.length >= ConsentType.entries.size && consent[0] == '1') {
                // pos walks the string from index 1, one character per type in entries order, and
                // characters after the last type are ignored. Example: with three types, "1xyzq"
                // reads x, y and z and skips q.
                var pos = 1
                for (type in ConsentType.entries) {
                    val code = consent[pos++]
                    map[type] = ConsentSource.entries.firstOrNull { it.code == code }
                        ?: ConsentSource.UNSET
                }
                return ComponentWrapper(map)
            }
            // The fallback goes through the kind constructor, whose kind 8 branch supplies the
            // empty EnumMap, so toString on it still prints "1" followed by UNSET codes.
            return ComponentWrapper(8)
        }
    }

    /**
     * Only functions, accessors, constructors and properties yield references in this visitor;
     * class, module, package fragment, package view, type alias, type parameter, value parameter
     * and receiver parameter visits all return null.
     */
    override fun visitClassDecl(descriptor: ClassDecl, data: Unit): Any? = null

    // Calls to the UEI IControl binder service.

    fun getDevices(): Array<ueicontrol.Device>? {
        // Every IControl call below follows the same sequence: write the interface token and any
        // arguments, transact with a code, call readException, then read the reply.
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        // A null payload means no service is bound; the method then returns null without any
        // transaction.
        val binder = payload as IBinder?
        if (binder != null) {
            try {
                // The interface token must match the one the service checks, or the call is
                // rejected. The transaction code picks the remote method and must follow the
                // service's numbering.
                data.writeInterfaceToken("com.uei.control.IControl")
                binder.transact(8, data, reply, 0)
                // Rethrows an exception reported by the service, so it reaches the catch below
                // instead of the reply being read as data.
                reply.readException()
                return reply.createTypedArray(ueicontrol.Device.CREATOR)
            } catch (ex: Exception) {
                // Transport failures and exceptions rethrown by readException are both logged here
                // and swallowed; the caller only sees the null below.
                ex.printStackTrace()
                Log.e("UEI.SmartControl", "IControl.getDevices error: $ex")
            } finally {
                // Both parcels go back to the pool on every path, including the early return.
                reply.recycle()
                data.recycle()
            }
        }
        // Null means either no binder or a failed call. Callers cannot tell the two apart.
        return null
    }

    /**
     * Kind 4 loads from assets and kind 5 from resources. All other kinds load local URIs.
     */
    override fun build(factory: MultiLoaderFactory): Loader = when (kind) {
        // Kind 4 needs an AssetManager payload and kind 5 a Resources payload. Kind 4 and the
        // default branch pass this instance to their loader, and this class also provides
        // buildAssetFetcher and buildUriFetcher below; kind 5 passes
        // ResourceUriTranslator.INSTANCE in its place.
        4 -> PathLoader(payload as AssetManager, this)
        5 -> PathLoader(payload as Resources, ResourceUriTranslator.INSTANCE)
        else -> LocalUriLoader(this)
    }

    /**
     * Unlike getDevices, this falls back to 1 rather than null, so a service that itself replies 1
     * cannot be told apart from a failed call.
     */
    fun getLastResultCode(): Int {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        val binder = payload as IBinder?
        if (binder != null) {
            try {
                data.writeInterfaceToken("com.uei.control.IControl")
                binder.transact(13, data, reply, 0)
                reply.readException()
                return reply.readInt()
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e("UEI.SmartControl", "IControl.getLastResultcode error: $ex")
            } finally {
                reply.recycle()
                data.recycle()
            }
        }
        // 1 is returned when there is no binder or the call fails.
        return 1
    }

    /**
     * Walks from payload to the fragment's indicator: the SignalController's listener, its owner
     * Reference, the Reference that one targets, then the SignalMonitor and its view. Only
     * listener, the inner reference, monitor, view and indicator may be null; a null or mistyped
     * payload, value or owner throws instead.
     */
    fun updateSignalStrength(strength: Double) {
        val listener = ((payload as Holder).value as SignalController).listener
        if (listener != null) {
            val reference = (listener.owner as Reference).target as Reference?
            if (reference != null) {
                // The level is narrowed to Float before banding, and each band's upper bound is
                // exclusive: exactly 0.1 picks the second resource and exactly 0.85 the last.
                // Values below 0 land in the first band, while values above 1 and NaN land in the
                // last.
                val level = strength.toFloat()
                val monitor = reference.target as SignalMonitor?
                if (monitor != null) {
                    val view = monitor.view
                    if (view != null) {
                        val indicator = (view as SignalFragment).getIndicator()
                        if (indicator != null) {
                            // Five bands over the level. Example: 0.5 falls in [0.31, 0.65) and
                            // picks the third resource. Any missing link in the chain above skips
                            // the update silently.
                            val textRes = if (level < 0.1f) 2131886221
                            else if (level < 0.31f) 2131886222
                            else if (level < 0.65f) 2131886223
                            else if (level < 0.85f) 2131886224
                            else 2131886225
                            (view as BaseFragment).lifecycleScope.launch(Dispatchers.Main) {
                                // The coroutine runs on the main thread under the fragment's
                                // lifecycleScope, so the indicator is touched on the UI thread,
                                // and the update is dropped if that scope is cancelled before it
                                // starts. The resource and level are computed on the calling
                                // thread.
                                indicator.showSignal(textRes, level)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * payload is the VoiceSearchListener whose screen hosts the recognizer popup; with no screen,
     * or when findPopup gives null, the text change is skipped.
     */
    fun updateVoiceText(oldText: String?, newText: String) {
        val screen = (payload as voice.VoiceSearchListener).screen
        if (screen != null) {
            val popup = screen.findPopup()
            if (popup != null) {
                val textView = (popup.getBinding() as VoiceRecognizerBinding).voiceRecognizerTv
                TextChangeAnimator.animate(textView, oldText, newText)
            }
        }
    }

    /**
     * Returns null when the file is missing, unreadable or not valid JSON; callers cannot tell
     * these cases apart from the result.
     */
    fun readCachedSettings(): JSONObject? {
        // 3 and 2 are Android's DEBUG and VERBOSE levels. Each message is built only when that
        // level is enabled for the tag.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        var settings: JSONObject? = null
        var stream: FileInputStream? = null
        try {
            // The cast sits inside try, so a payload of the wrong type is logged as a fetch
            // failure and null is returned, the same as for a parse error.
            val file = payload as File
            // A missing file is not an error. The method returns null.
            if (!file.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                }
            } else {
                stream = FileInputStream(file)
                // Unreadable or malformed JSON throws into the catch below and leaves settings
                // null; a file that parses is returned whole, with no check of its keys.
                settings = JSONObject(StreamUtils.streamToString(stream))
            }
        } catch (ex: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", ex)
        } finally {
            // stream is still null here when the file was missing, the cast failed or opening the
            // file threw.
            StreamUtils.closeOrLog(stream, "Error while closing settings cache file.")
        }
        return settings
    }

    fun readU8(): Int {
        val state = payload as GzipBuffer
        val end = state.inflaterInputEnd
        // start is a local copy, written back only when a buffered byte is used; the stream branch
        // leaves the buffer indices alone.
        var start = state.inflaterInputStart
        val result: Int
        if (end - start > 0) {
            // Bytes are signed in Kotlin, so the mask keeps the result in 0..255. Example: byte -1
            // gives 255.
            result = state.inflaterInput[start].toInt() and 0xff
            start++
            state.inflaterInputStart = start
        } else {
            // With the buffer empty, one byte comes straight from gzipInput, as in the second
            // phase of updateChecksum.
            result = state.gzipInput.readUnsignedByte()
        }
        // Every byte read goes into the CRC and the consumed count, whether it came from the
        // buffer or the stream.
        state.crc.update(result)
        state.bytesConsumed++
        return result
    }

    /**
     * Little-endian: the first byte read is the low byte. Kotlin evaluates the left operand first,
     * so the read order is fixed. Example: bytes 0x34 then 0x12 give 0x1234.
     */
    fun readU16le(): Int =
        readU8() or (readU8() shl 8)

    /**
     * Read-only: it moves no index and updates neither the CRC nor bytesConsumed.
     */
    fun availableBytes(): Int {
        val state = payload as GzipBuffer
        // Counts the unread buffered bytes plus the bytes still readable from gzipInput.
        return state.inflaterInputEnd - state.inflaterInputStart + state.gzipInput.readableBytes
    }

    /**
     * Failures are only logged; callers get no result or exception that tells them whether
     * registration happened.
     */
    fun registerCallback() {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        val binder = payload as IBinder?
        if (binder != null) {
            try {
                data.writeInterfaceToken("com.uei.control.IControl")
                // A null binder is written here, so no callback object is passed to the service.
                data.writeStrongBinder(null)
                binder.transact(11, data, reply, 0)
                reply.readException()
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e("UEI.SmartControl", "IControl.registerCallback error: $ex")
            } finally {
                reply.recycle()
                data.recycle()
            }
        }
    }

    /** Clears the key and returns it to the pool. */
    @Synchronized
    fun release(key: PooledKey) {
        // Clearing first and second stops a pooled key from holding its last values while it waits
        // for reuse. @Synchronized locks this instance because ArrayDeque is not thread-safe.
        // Releasing the same key twice puts it in the pool twice.
        key.first = null
        key.second = null
        @Suppress("UNCHECKED_CAST")
        (payload as ArrayDeque<PooledKey>).offer(key)
    }

    fun sendIR(command: ueicontrol.IrCommand?): Int {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        // result starts as the failure value 1 and is replaced only after transact and
        // readException both succeed, so any exception leaves 1.
        var result = 1
        val binder = payload as IBinder?
        if (binder != null) {
            try {
                data.writeInterfaceToken("com.uei.control.IControl")
                if (command != null) {
                    // The leading int marks whether a command follows: 1 then the command's
                    // fields, or 0 for null. The service reads the same flag.
                    data.writeInt(1)
                    // writeToParcel writes the command's fields right after the flag; an exception
                    // thrown from it is caught like a remote failure.
                    command.writeToParcel(data, 0)
                } else {
                    data.writeInt(0)
                }
                binder.transact(1, data, reply, 0)
                reply.readException()
                result = reply.readInt()
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e("UEI.SmartControl", "IControl.sendIR error: $ex")
            } finally {
                reply.recycle()
                data.recycle()
            }
        }
        return result
    }

    /**
     * Returns the service's int, or 1 with no binder or on any failure, like the other int calls.
     */
    fun sendIRPattern(frequency: Int, pattern: IntArray?): Int {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        val binder = payload as IBinder?
        if (binder != null) {
            try {
                data.writeInterfaceToken("com.uei.control.IControl")
                // frequency is written before pattern, and the service reads the arguments in that
                // order. A null pattern is still written, as a null array.
                data.writeInt(frequency)
                data.writeIntArray(pattern)
                binder.transact(16, data, reply, 0)
                reply.readException()
                return reply.readInt()
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e("UEI.SmartControl", "IControl.sendIR error: $ex")
            } finally {
                reply.recycle()
                data.recycle()
            }
        }
        return 1
    }

    /**
     * Same fallback as getLastResultCode: 1 with no service or on any failure, otherwise the int
     * the service replies with.
     */
    fun stopIR(): Int {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        val binder = payload as IBinder?
        if (binder != null) {
            try {
                data.writeInterfaceToken("com.uei.control.IControl")
                binder.transact(4, data, reply, 0)
                reply.readException()
                return reply.readInt()
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e("UEI.SmartControl", "IControl.stopIR error: $ex")
            } finally {
                reply.recycle()
                data.recycle()
            }
        }
        return 1
    }

    /**
     * Example: code 30 stores INITIALIZATION and code 10 stores UNSET. The new source replaces any
     * earlier one for that type.
     */
    fun setConsentSource(type: ConsentType, code: Int) {
        // Codes -20 and 0 both map to API. Every code not listed here, including other positive
        // values, maps to UNSET.
        val source = when (code) {
            -30 -> ConsentSource.TCF
            -20 -> ConsentSource.API
            -10 -> ConsentSource.MANIFEST
            0 -> ConsentSource.API
            30 -> ConsentSource.INITIALIZATION
            else -> ConsentSource.UNSET
        }
        @Suppress("UNCHECKED_CAST")
        (payload as EnumMap<ConsentType, ConsentSource>)[type] = source
    }

    /**
     * Stores source as given, with no code mapping; like setConsentSource it needs the kind 8
     * EnumMap payload.
     */
    fun putConsentSource(type: ConsentType, source: ConsentSource) {
        @Suppress("UNCHECKED_CAST")
        (payload as EnumMap<ConsentType, ConsentSource>)[type] = source
    }

    override fun logEvent(appId: String?, name: String?, params: Bundle?) {
        // isEmpty treats null and "" alike, so both take the error branch.
        val empty = TextUtils.isEmpty(appId)
        val service = payload as MeasurementService
        // With no app id the event is only logged as an error, and only when the hub exists.
        // Otherwise it is dropped without a trace. Events with an app id are queued to the worker
        // instead of being logged on the caller's thread.
        if (empty) {
            val hub = service.hub
            if (hub != null) {
                val logger = hub.logger
                MeasurementHub.checkInitialized(logger)
                logger.error.logWithArg("AppId not known when logging event", name)
                return
            }
        } else {
            // appId is non-empty here; the task carries this instance along with the event's name
            // and params.
            service.zzl().runOnWorker(QueuedEventTask(this, appId, name, params, 6))
        }
    }

    /**
     * Kind 1 passes its stored FIDO request, with a callback, to the client's service. Every other
     * kind treats client as a Cast client and payload as a CastRequest.
     */
    override fun accept(client: Any?, source: Any?) {
        when (kind) {
            1 -> {
                val fidoClient: f = client as zzp
                val completionSource = source as TaskCompletionSource<*>
                // The completion source is wrapped in ResultCallback and handed to the service
                // call, so this branch never completes the task itself, unlike the Cast branch
                // below.
                val callback = ResultCallback(completionSource)
                (fidoClient.service as zzs).zzc(callback, payload as FidoRequestOptions)
            }

            else -> {
                // For this branch client must be a CastApiClient and payload a CastRequest, or the
                // casts fail before anything is sent.
                val castClient: f = client as CastApiClient
                @Suppress("UNCHECKED_CAST")
                val completionSource = source as TaskCompletionSource<Any?>
                val service: zza = castClient.service as CastServiceProxy
                val message = (payload as CastRequest).message
                // The request message is sent under code 18 and then a second call with code 17
                // follows. The task is completed right after both calls, with a null result and no
                // reply from the service.
                val parcel = service.zza()
                zzc.zze(parcel, message)
                service.zzd(18, parcel)
                val service1: zza = castClient.service as CastServiceProxy
                service1.zzd(17, service1.zza())
                completionSource.setResult(null)
            }
        }
    }

    /**
     * Replaces any earlier handler. onEvent reads payload on every call, so passing null stops
     * breadcrumbs from then on.
     */
    override fun registerBreadcrumbHandler(handler: AnalyticsBreadcrumbSink?) {
        payload = handler
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    override val sessionEnabled: Boolean?
        get() {
            val bundle = payload as Bundle
            // A missing key gives null rather than false.
            return if (bundle.containsKey("firebase_sessions_enabled"))
                bundle.getBoolean("firebase_sessions_enabled") else null
        }

    override fun visitModuleDecl(descriptor: ModuleDecl, data: Unit): Any? = null

    /**
     * Example: a descriptor with neither receiver and isVar false becomes PropertyRef0; one with
     * both receivers and isVar true becomes MutablePropertyRef2.
     */
    override fun visitPropertyDecl(descriptor: PropertyDecl, data: Unit): Any? {
        // The number of receivers, 0, 1 or 2, picks the reference arity. A var picks the mutable
        // variant.
        val receiverCount = (if (descriptor.dispatchReceiver() != null) 1 else 0) +
            (if (descriptor.extensionReceiver() != null) 1 else 0)
        val isVar = descriptor.isVar()
        // The same container goes into every reference this instance creates.
        val container = payload as DeclarationContainer
        if (isVar) {
            if (receiverCount == 0) {
                return MutablePropertyRef0(container, descriptor)
            }
            if (receiverCount == 1) {
                return MutablePropertyRef1(container, descriptor)
            }
            if (receiverCount == 2) {
                return MutablePropertyRef2(container, descriptor)
            }
        } else {
            if (receiverCount == 0) {
                return PropertyRef0(container, descriptor)
            }
            if (receiverCount == 1) {
                return PropertyRef1(container, descriptor)
            }
            if (receiverCount == 2) {
                return PropertyRef2(container, descriptor)
            }
        }
        throw ReflectionError("Unsupported property: $descriptor")
    }

    override fun visitConstructorDecl(descriptor: ConstructorDecl, data: Unit): Any? =
        visitFunctionDecl(descriptor, data)

    override val sessionRestartTimeout: Duration?
        get() {
            val bundle = payload as Bundle
            return if (bundle.containsKey("firebase_sessions_sessions_restart_timeout")) {
                // The bundle value is read as whole seconds. Example: 1800 gives 30 minutes.
                bundle.getInt("firebase_sessions_sessions_restart_timeout").toDuration(DurationUnit.SECONDS)
            } else {
                null
            }
        }

    /**
     * Constructors, getters and setters all delegate here, so each is wrapped as a FunctionRef
     * over the same container.
     */
    override fun visitFunctionDecl(descriptor: FunctionDecl, data: Unit): Any? =
        FunctionRef(payload as DeclarationContainer, descriptor)

    override fun visitTypeParameterDecl(descriptor: TypeParameterDecl, data: Unit): Any? = null

    override fun visitGetterDecl(descriptor: GetterDecl, data: Unit): Any? =
        visitFunctionDecl(descriptor, data)

    override fun visitValueParameterDecl(descriptor: ValueParameterDecl, data: Unit): Any? = null

    override fun onReady() {}

    override fun visitPackageFragmentDecl(descriptor: PackageFragmentDecl, data: Unit): Any? = null

    override val samplingRate: Double?
        get() {
            val bundle = payload as Bundle
            return if (bundle.containsKey("firebase_sessions_sampling_rate"))
                bundle.getDouble("firebase_sessions_sampling_rate") else null
        }

    /**
     * Does nothing; the session getters keep reading the bundle captured at construction.
     */
    override suspend fun updateSettings() {}

    override fun onEvent(name: String, params: Bundle) {
        // While payload is null the event is ignored. The check runs on every event, so a handler
        // registered later takes effect at once.
        val handler = payload as AnalyticsBreadcrumbSink?
        if (handler != null) {
            try {
                // The breadcrumb is the "$A$:" prefix followed by the event JSON. An event that
                // cannot be serialized is dropped with a warning.
                val breadcrumb = "\$A\$:" + buildEventJson(name, params)
                handler.logger.writeBreadcrumb(breadcrumb)
            } catch (ex: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    override fun visitReceiverParameterDecl(descriptor: ReceiverParameterDecl, data: Unit): Any? = null

    override fun visitPackageViewDecl(descriptor: PackageViewDecl, data: Unit): Any? = null

    override fun onTerminated() {
        val channel = payload as ChannelCore
        // Termination is valid only after shutdown. Checking here makes an out-of-order callback
        // fail at once.
        StateChecks.checkState(channel.shutdown.get(), "Channel must have been shut down")
        // terminating is set before the resolver and subchannels are shut down. maybeTerminate
        // runs last, so it sees the state the earlier steps set.
        channel.terminating = true
        channel.shutdownResolver(false)
        ChannelCore.shutdownSubchannels(channel)
        ChannelCore.maybeTerminate(channel)
    }

    /**
     * Needs a ContentResolver payload; uri and the resolver are handed to the fetcher unchanged.
     */
    override fun buildUriFetcher(uri: Uri): com.bumptech.glide.load.data.e =
        com.bumptech.glide.load.data.n_2(1, uri, payload as ContentResolver)

    /**
     * A successful task must hold a String token; a null or non-String result fails the cast at
     * the return below.
     */
    override fun then(task: Task<Any?>): Any? {
        val successful = task.isSuccessful
        val flow = payload as RecaptchaFlow
        // A failed token fetch does not stop the flow. It is logged and the flow continues with
        // the "NO_RECAPTCHA" token.
        if (!successful) {
            val exception = task.exception
            K_2.j(exception)
            Log.e(
                "RecaptchaCallWrapper",
                "Failed to get Recaptcha token, error - " + exception!!.message +
                    "\n\n Failing open with a fake token."
            )
            return flow.withToken("NO_RECAPTCHA")
        }
        return flow.withToken(task.result as String)
    }

    /**
     * Only kinds 8 and 12 change the text; every other kind uses the default object string.
     */
    override fun toString(): String = when (kind) {
        // This is the format parseConsentString reads: "1" then one code per consent type in entry
        // order, with UNSET for missing entries. The two round-trip.
        8 -> buildString {
            // Example: with three types and a map holding only the first, the string is "1", that
            // source's code, then two UNSET codes.
            append("1")
            for (type in ConsentType.entries) {
                @Suppress("UNCHECKED_CAST")
                val source = (payload as EnumMap<ConsentType, ConsentSource>)[type] ?: ConsentSource.UNSET
                append(source.code)
            }
        }

        // Kind 12 adds its fragment to the default string.
        12 -> super.toString() + "{fragment=" + (payload as ManagerFragment) + "}"
        else -> super.toString()
    }

    /**
     * Opens path from the AssetManager it is given rather than from payload, so it does not depend
     * on kind.
     */
    override fun buildAssetFetcher(manager: AssetManager, path: String): com.bumptech.glide.load.data.e =
        com.bumptech.glide.load.data.j_2(manager, path, 1)

    /**
     * Reports each change to the channel's inUseAggregator together with its delayedTransport.
     */
    override fun onInUse(inUse: Boolean) {
        val channel = payload as ChannelCore
        channel.inUseAggregator.updateInUse(channel.delayedTransport, inUse)
    }

    override fun visitSetterDecl(descriptor: SetterDecl, data: Unit): Any? =
        visitFunctionDecl(descriptor, data)

    override fun visitTypeAliasDecl(descriptor: TypeAliasDecl, data: Unit): Any? = null


    /**
     * Only checks the shutdown flag; the teardown of the resolver and subchannels happens in
     * onTerminated.
     */
    override fun onShutdown(status: CallStatus) {
        StateChecks.checkState((payload as ChannelCore).shutdown.get(), "Channel must have been shut down")
    }

    /** Letterboxes the bitmap into a 16:9 frame before handing it on. */
    override fun zza(bitmap: Bitmap?) {
        // A null bitmap is still passed on, as null.
        var framed: Bitmap? = null
        if (bitmap != null) {
            val width = bitmap.width
            val widthF = width.toFloat()
            val height = bitmap.height
            // The frame height is 9/16 of the width, rounded to the nearest pixel. Example: width
            // 1600 and height 800 give frameHeight 900 and top 50, so the image is centred with
            // 50-pixel bands above and below.
            val frameHeight = (9.0f * widthF / 16.0f + 0.5f).toInt()
            // If the bitmap is taller than the frame, top is negative and the image is cut evenly
            // at the top and bottom.
            val top = (frameHeight - height) / 2.0f
            // The target has the bitmap's own width and height, so drawBitmap only shifts the
            // image by top and never scales it. Example: a 900 by 900 bitmap gives frameHeight 506
            // and top -197, so source rows 197 to 702 stay visible.
            val target = RectF(0.0f, top, widthF, height + top)
            val config = bitmap.config
            // A bitmap with no known config falls back to ARGB_8888.
            framed = Bitmap.createBitmap(width, frameHeight, config ?: Bitmap.Config.ARGB_8888)
            // The source bitmap is drawn into the new bitmap and is not modified.
            Canvas(framed).drawBitmap(bitmap, null, target, null)
        }
        (payload as ImageLoadTarget).onBitmapReady(framed, 0)
    }

    /**
     * The result must be an AdLoadResult; anything else fails the cast.
     */
    override fun zzb(result: Any?) {
        (payload as zzdhx).zza(result as AdLoadResult)
    }

    override fun zza(event: zzarn) {
        (payload as zzccn).zzd(event)
    }

    /**
     * Only the throwable's message is passed on, and it may be null.
     */
    override fun zza(throwable: Throwable) {
        (payload as zzdhx).zzb(throwable.message)
    }

    override fun zza(
        level: com.google.android.gms.internal.measurement.zzs,
        format: String,
        args: List<Any?>,
        fromService: Boolean,
        fromRemote: Boolean
    ) {
        val ordinal = level.ordinal
        val component = payload as MeasurementComponent
        // Ordinal 0 is debug, 1 error, 3 verbose, 4 warning, and anything else info. For errors
        // and warnings, fromService takes precedence over fromRemote.
        val channel: LogChannel = when (ordinal) {
            0 -> component.zzj().debug
            // Example: an error with fromService false and fromRemote true goes to error; with
            // fromRemote false it goes to localError instead.
            1 -> if (fromService) {
                component.zzj().serviceError
            } else if (!fromRemote) {
                component.zzj().localError
            } else {
                component.zzj().error
            }

            4 -> if (fromService) {
                component.zzj().serviceWarning
            } else if (!fromRemote) {
                component.zzj().localWarning
            } else {
                component.zzj().warning
            }

            3 -> component.zzj().verbose
            else -> component.zzj().info
        }
        // Formats with up to three arguments are filled in. With none or more than three, only the
        // format string is logged.
        when (args.size) {
            // Example: four arguments fall through to log(format), so the format's placeholders
            // stay unfilled.
            1 -> channel.logWithArg(format, args[0])
            2 -> channel.logWithTwoArgs(format, args[0], args[1])
            3 -> channel.logWithThreeArgs(format, args[0], args[1], args[2])
            else -> channel.log(format)
        }
    }


// Kind 18 of getScope:
        18 -> {
            // The scope is the host activity's lifecycleScope, or null when there is no host; a
            // host of any other activity type fails the cast.
            val host = payload as OnlineContainerHost?
            if (host != null) (host as SmartOnlineContainerActivity).lifecycleScope else null
        }

// Kind 18 of onPositive (opened a positive connect dialog over the container's root layout):
            18 -> {
                // The device's nickname is read before the host check. With no host, or a null
                // root layout, no dialog appears.
                val nickname = device.nickname
                val host = payload as OnlineContainerHost?
                if (host != null) {
                    val root = (host as BaseBindingActivity).getViewBinding().rootLayout
                    if (root != null) {
                        val context = root.context
                        // The callback is built from this instance, so the dialog's actions come
                        // back to this wrapper.
                        ConnectDialogFactory.create(context, true, nickname, DialogActionCallback(this, 17))
                            .show(root, cancelable = false)
                    }
                }
            }

// Kind 18 of onNegative:
            18 -> println("Should not be triggered from here!")
