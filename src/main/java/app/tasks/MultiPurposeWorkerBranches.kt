// The members of MultiPurposeWorker that nothing calls: those of the kinds that no caller
// constructs (library roles: Cast internals 13, 14, 17; Firebase Storage 9; Crashlytics fetch 12;
// gRPC streams 18; Kotlin-reflect boxing 8; Owner 22; Glide image reader 6; Lottie masks 21;
// registry maps 16; Firestore AsyncQueue and its child tasks 1; SQLite queries 27; Firebase
// encoders; the device details sheet 24, 25) and kind 10's photo sender. They need classes that
// no job uses.
// This file stays out of the build (pom.xml excludes it); a member goes back with its caller.
package app.tasks

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioTrack
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.remote5.RemoteViewModel
import app.animation.ShapeAnimation
import app.bridge.CastBridgeHolder
import app.bridge.ScanState
import app.buffers.ByteArrayBuilder
import app.dispatch.TvRemoteCallback
import app.cast.CastUtils
import app.cast.ServiceClient
import app.cast.ServiceStub
import app.cast3.CastSessionHelper
import app.castapi.CastListener
import app.castbridge.CastBridge
import app.castbridge.MessageCallback
import app.checks.Assertions
import app.core.BytePool
import app.core.Transmitter
import app.databinding.VoiceDialogBinding
import app.detection.TransmitterDetector
import app.detectors.FeatureDetector
import app.detectors.ManufacturerDetector
import app.devices.DeviceEntry
import app.discovery.DiscoveredService
import app.discovery.ServiceDeliveryTask
import app.discovery.ServiceEmitTask
import app.discovery.ServiceGroup
import app.discovery.ServiceListener
import app.dispatch.PhoneIrFeatures
import app.dispatch.TransmitterTypes
import app.dispatch.TransportState
import app.dispatch.WavePattern
import app.dispatch2.RecognitionResultSuspend
import app.dispatch2.RecognizingStateSuspend
import app.dispatch2.VoiceCommandHost
import app.encoding.MessageEncoder
import app.encoding.ValueEncoder
import app.imaging.BufferedImageStream
import app.imaging.ImageStreamReader
import app.irlog.IrLogger
import app.listitems.HeaderItem
import app.listitems.ListItem
import app.loaders.DeviceListLoader
import app.masks.Mask
import app.metrics.MetricsPayload
import app.model2.ConnectionState
import app.observers.DeviceObserver
import app.parsing.ImageHeaderParsers
import app.protobuf.ProtoWriterContext
import app.recycler.RecyclerAdapterView
import app.remote.audio.AudioFocusHandler
import app.remote.audio.PcmPlaybackHandler
import app.remote.command.CommandStub
import app.remote.ui3.VoiceCommandView
import app.remote.ui3.VoiceDialogListener
import app.remotes.RemoteDevice
import app.settings.AppSettings
import app.shared.CastChannel
import app.shared.PathUtils
import app.signals.LogWriter
import app.signals.PulsePair
import app.storage.StorageEndpoints
import app.strip.StripController
import app.synth.SineSynth
import app.tasklist.TaskListener
import app.topstrip.StripActionListener
import app.topstrip.StripListener
import app.transmit.TransmitTask
import app.transport.DeframerListener
import app.transport.ListenerTask
import app.transport.MessageProducer
import app.transport.StreamListener
import app.util.Checks
import app.util.Owner
import app.util.SourceStream
import app.voicecallback.DialogCallback
import app.voicestate.RecognitionState
import app.work.FlagTask
import com.bumptech.glide.load.ImageHeaderParser
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.encoders.EncodingException
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView
import firestore.remote.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.picker.PhotoAsset
import tasks.PatternQueue
import ui.shadow.ShadowCallback
import ui.shadow.ShadowListener
import ui.shadow.ShadowView
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.lang.reflect.Method
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayDeque
import java.util.Arrays
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.HttpsURLConnection

// class MultiPurposeWorker {
    // Kinds 24 and 25: the device details bottom sheet, which stays out of the build
    // (app/bottomdialog).
    suspend fun processServices() {
        // obtainChannel reuses an open channel or installs a new unlimited one; the for loop then
        // suspends while it is empty and ends once it is closed and drained.
        try {
            val discovered = obtainChannel()

            // The channel is kept in secondary so stopService can close it. Closing lets the loop
            // drain the buffered services and then end.
            secondary = discovered
            // Each service is handed to ServiceDeliveryTask on the main dispatcher, and the next
            // one is received only after that delivery has finished.
            for (service in discovered) {
                println("Moving on to the next service")
                withContext(Dispatchers.Main, ServiceDeliveryTask(this, service, null))
            }
        } catch (e: Exception) {
            println("Error processing service: ${e.localizedMessage}")
            val listener = holder as ServiceListener?
            if (listener != null) {
                // holder must also be a CastSessionHelper here, since it is cast after the
                // ServiceListener check.
                val sessionHelper = listener as CastSessionHelper
                // After a failure, a pending setting is finished and the connection is
                // reconnected. Otherwise the error is only printed.
                if (AppSettings.getInstance().isPending) {
                    AppSettings.getInstance().finish(true)
                    sessionHelper.connection.reconnect()
                }
            }
        }
    }

    /**
     * close(null) closes without a cause, so the receiving loop in processServices ends normally
     * instead of throwing; with no channel stored nothing happens.
     */
    fun stopService() {
        try {
            val service = secondary as Channel<*>?
            service?.close(null)
        } catch (e: Exception) {
            println("Error processing service: ${e.localizedMessage}")
        }
    }

    /**
     * ServiceEmitTask runs on the IO dispatcher, and the caller suspends until it finishes.
     */
    suspend fun emitService(service: DiscoveredService) {
        withContext(Dispatchers.IO, ServiceEmitTask(this, service, null))
    }

    fun obtainChannel(): Channel<DiscoveredService> {
        // A channel still open for send is kept, so every emit before stopService goes to the same
        // channel; with none, or a closed one, a new UNLIMITED channel is stored so sends never
        // wait for buffer space.
        val current = secondary as Channel<DiscoveredService>?
        if (current != null && !current.isClosedForSend) {
            val existing = secondary as Channel<DiscoveredService>
            if (existing.isClosedForReceive) {
                secondary = Channel<DiscoveredService>(Channel.UNLIMITED)
            }
        } else {
            secondary = Channel<DiscoveredService>(Channel.UNLIMITED)
        }
        // The returned channel is the one now held in secondary, the same one stopService closes.
        return secondary as Channel<DiscoveredService>
    }

    suspend fun processItems(audioList: List<*>?) {
        // A null list emits nothing; otherwise each element, cast to DeviceEntry, is emitted in
        // order, each emit finishing before the next starts.
        if (audioList == null) return
        audioList.forEach {
            this.emitService(it as DeviceEntry)
        }
    }

    suspend fun sendDeviceMessage(refreshLayout: Context, device: ContactableDevice) {
        // The start_searching text and the device's ip form the header item that opens the list.
        val tempMsg = refreshLayout.getString(R.string.start_searching)
        val reason = device.ip

        // The header comes first, followed by whatever the loader returns. A null result adds
        // nothing.
        val discoveryTasks = arrayListOf<ListItem>(HeaderItem(tempMsg, reason))
        // The loader runs as the block of withContext on the IO dispatcher, and its result is cast
        // to a nullable list of items.
        val slots = withContext(Dispatchers.IO, DeviceListLoader(2, null)) as List<ListItem>?
        if (slots != null) {
            discoveryTasks.addAll(slots)
        }

        val finalMsg = refreshLayout.getString(R.string.not_found_try_again)
        // primary keeps the not-found text as the last message sent.
        primary = finalMsg
        // The group carries the not-found text and the full list, header first, and goes out
        // through emitService.
        emitService(ServiceGroup(finalMsg, discoveryTasks))
    }

    // invokeAdapter: kind 10's photo sender; only the dispatcher's photo branch called it, and
    // nothing builds that command (RemoteCommandDispatcherBranches.kt).
    suspend fun invokeAdapter(
        ctx: Context,
        wrapper: CastBridgeHolder,
        command: TvRemoteCallback
    ) {
        // Without a RecyclerAdapterView in holder the command is invoked with null at once and no
        // connection is tried.
        val recyclerView = holder as RecyclerAdapterView?
        if (recyclerView == null) {
            command.invoke(null)
            return
        }
        // The adapter must be a RemoteViewModel; it connects to the wrapper's address and is given
        // the same command.
        val remoteControl = recyclerView.adapter as RemoteViewModel
        remoteControl.connect(ctx, wrapper.address(), command)
    }

    /**
     * Kind 13 keeps the device in holder and the listener in secondary; the null check runs before
     * either is stored.
     */
    constructor(device: CastDevice, listener: CastListener) {
        this.kind = 13
        // A null device throws NullPointerException with this message.
        Preconditions.checkNotNull(device, "CastDevice parameter cannot be null")
        this.holder = device
        this.secondary = listener
    }

    constructor(channel: CastChannel) {
        this.kind = 17
        // Kind 17 keeps the channel in primary and the counter in secondary.
        this.primary = channel
        // The counter starts at the low 16 random bits times 10000, a multiple of 10000 from 0 to
        // 655,350,000. For example, 0x1234 (4660) gives 46,600,000.
        this.secondary = AtomicLong((CastUtils.random.nextLong() and 0xFFFFL) * 10000L)
    }

    /**
     * The two lists are parallel: index i in each holds the path and opacity animations of
     * masks[i].
     */
    constructor(masks: List<*>) {
        this.kind = 21
        this.holder = masks
        this.secondary = ArrayList<Any?>(masks.size)
        this.primary = ArrayList<Any?>(masks.size)
        // For example, two masks give two ShapeAnimations in secondary and two opacity animations
        // in primary, in mask order.
        for (i in 0 until masks.size) {
            val animations = secondary as ArrayList<Any?>
            val path = (masks[i] as Mask).path
            animations.add(ShapeAnimation(path.keyframes as List<*>))
            val opacity = (masks[i] as Mask).opacity
            (primary as ArrayList<Any?>).add(opacity.createAnimation())
        }
    }

    /**
     * Kind 9 keeps the given Uri in primary, the base URI in holder and the built object URI in
     * secondary.
     */
    constructor(param1: Uri) {
        this.kind = 9
        this.primary = param1
        val target = StorageEndpoints.baseUri
        holder = target
        val authority = param1.authority
        // For example, authority "bkt" and a normalized path of "x/y" give the base URI followed
        // by /b/bkt/o/x%2Fy.
        val builder = target.buildUpon().appendPath("b").appendEncodedPath(authority)
        val s = PathUtils.normalize(param1.path)
        // An empty or root path yields just the bucket URI. appendPath percent-encodes the object
        // path, so "/" becomes %2F, while the authority is appended already encoded.
        secondary = (if (s.length > 0 && "/" != s) builder.appendPath("o").appendPath(s) else builder).build()
    }

    /**
     * Kind 12 keeps the URL in holder and the query parameters in secondary for fetchUrl; primary
     * starts as an empty header map whose entries fetchUrl adds to the request.
     */
    constructor(param1: String, param3: HashMap<*, *>) {
        this.kind = 12
        holder = param1
        secondary = param3
        primary = HashMap<String, String>()
    }

    /**
     * Kind 18 starts with an empty queue in primary that drainStreams fills; the transport and
     * listener are kept in secondary and holder.
     */
    constructor(transport: TransportState, listener: StreamListener) {
        this.kind = 18
        primary = ArrayDeque<InputStream>()
        secondary = transport
        this.holder = listener
    }

    /**
     * Kind 8 only stores the range, the unbox lists and the box method; a null box is allowed.
     */
    constructor(argumentRange: IntRange, unbox: Array<List<*>?>, box: Method?) {
        this.kind = 8
        holder = argumentRange
        secondary = unbox
        this.primary = box
    }

    constructor(candidate: Owner) {
        this.kind = 22
        secondary = null
        primary = null
        holder = candidate
    }

    /**
     * This is a child task: primary is the queue worker that owns it, and holder is the work to
     * run.
     */
    constructor(outer: MultiPurposeWorker, r: Runnable) {
        this.kind = 1
        primary = outer
        holder = r
    }

    /**
     * Kind 6 checks the pool and the parser list before storing them; holder is built from the
     * stream and pool, and its field b is the BufferedImageStream that the readers below rewind.
     */
    constructor(stream: SourceStream, parsers: ArrayList<*>, pool: BytePool) {
        this.kind = 6
        Checks.checkNotNull(pool, "Argument must not be null")
        this.secondary = pool
        Checks.checkNotNull(parsers, "Argument must not be null")
        this.primary = parsers
        this.holder = com.bumptech.glide.load.data.h(stream, pool)
    }

    /**
     * Kind 16 holds the three registry maps. Every other kind builds an async queue: primary lists
     * keys that skip delays, and secondary lists pending delayed tasks.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            16 -> {
                this.holder = HashMap<String, Any?>()
                this.secondary = HashMap<String, Any?>()
                this.primary = HashMap<String, Any?>()
            }
            else -> {
                // The queue starts with both lists empty, so no key skips its delay until one is
                // added to primary.
                this.primary = ArrayList<Any?>()
                this.secondary = ArrayList<Any?>()
                this.holder = AsyncQueueExecutor(this)
            }
        }
    }

    /**
     * Kind 27 leaves primary null until setQuery, which decides whether queryCursor binds
     * arguments.
     */
    constructor(sqLiteDatabase: SQLiteDatabase, query: String) {
        this.kind = 27
        this.holder = sqLiteDatabase
        this.secondary = query
    }

    fun cancelScheduled() {
        // Precondition: a future is still attached. It is cleared before the task is removed from
        // its parent's delayed list, and the task must be in that list.
        Assertions.hardAssert(secondary as ScheduledFuture<*>? != null, "Caller should have verified scheduledFuture is non-null.")
        secondary = null

        val delayedTasks = (primary as MultiPurposeWorker).secondary as ArrayList<Any?>
        Assertions.hardAssert(delayedTasks.remove(this), "Delayed task not found.")
    }

    override fun reset() {
        val rewinder = holder as com.bumptech.glide.load.data.h
        // The stream under holder's field b is the one whose mark limit is raised to the full
        // buffer size.
        val originalStream = rewinder.b as BufferedImageStream
        synchronized(originalStream) {
            // This runs under the stream's own lock so the mark limit isn't changed mid-read.
            originalStream.markLimit = originalStream.buffer.size
        }
    }

    /**
     * The scheduler is shut down before the error is posted; the post runs DispatchRunnable kind 0
     * on the main thread, where the error is rethrown wrapped.
     */
    fun panic(error: Throwable) {
        (holder as AsyncQueueExecutor).scheduler.shutdownNow()
        Handler(Looper.getMainLooper()).post(DispatchRunnable(error, 0))
    }

    /**
     * queryCursor is used by queryFirst and queryAll, which close the returned cursor.
     */
    fun queryCursor(): Cursor {
        val stateViewModel = primary as androidx.sqlite.db.framework.a_2?

        val query = secondary as String

        return if (stateViewModel != null) {
            val databaseHelper = (holder as SQLiteDatabase)
            // When setQuery has supplied a cursor factory, it binds the arguments. Otherwise the
            // raw query runs with no arguments.
            databaseHelper.rawQueryWithFactory(stateViewModel, query, null, null)
        } else {
            val res = (holder as SQLiteDatabase).rawQuery(query, null)
            res
        }
    }

    @Throws(IOException::class)
    override fun readImageType(): ImageHeaderParser.ImageType {
        // getType receives the parser list, the rewound stream and the pool, and its result is
        // returned as is.
        val loadedDispatchers = (holder as com.bumptech.glide.load.data.h).b as BufferedImageStream
        // The shared stream is rewound before each read, so every parser starts at the first byte.
        loadedDispatchers.reset()
        val compressionQuality = secondary as BytePool
        val orientation = ImageHeaderParsers.getType(
            primary as List<*>, loadedDispatchers,
            compressionQuality
        )
        return orientation
    }

    fun checkOnThread() {
        val currentThread = Thread.currentThread()

        val executor = holder as AsyncQueueExecutor
        val asyncQueueThread = executor.thread

        // The check compares Thread objects by identity, so another thread with the same name
        // still fails.
        if (asyncQueueThread !== currentThread) {
            Assertions.fail(
                "We are running on the wrong thread. Expected to be on the AsyncQueue thread %s/%d but was %s/%d",
                asyncQueueThread.name, executor.thread.id,
                currentThread.name, currentThread.id
            )
            // fail() does not return normally
            throw NullPointerException()
        }
    }

    /**
     * For example, updateRegistry(5, "a", "i1") stores "a" to "i1" in holder, "i1" to "a" in
     * secondary and "a" to 5 in primary; calling again for "a" overwrites its holder and primary
     * entries.
     */
    fun updateRegistry(code: Int, id: String, instanceId: String) {
        // The three maps are kept in step: id to instance, instance to id, and id to code.
        val idToInstance = (holder as HashMap<String?, Any?>)
        idToInstance[id] = instanceId

        val instanceToId = (secondary as HashMap<String?, Any?>)
        instanceToId[instanceId] = id

        val idToCode = (primary as HashMap<String?, Any?>)
        idToCode[id] = code
    }

    override fun drainStreams(producer: MessageProducer) {
        // Streams are appended in the order next() returns them, and nothing is read from them
        // here.
        while (true) {
            // Streams are queued until the producer returns null.
            val stream = producer.next() ?: return
            (primary as ArrayDeque<InputStream>).add(stream)
        }
    }

    override fun accept(client: Any?, rc: Any?) {
        when (kind) {
            14 -> {
                // Kind 14 sends devId, appId and the sequence number, in that order, through the
                // service stub with code 9.
                val devId = secondary as String
                val appId = primary as String
                val serviceClient = client as ServiceClient

                val tcs = rc as TaskCompletionSource<Any?>
                val callback = holder as CastBridge
                val listeners = callback.pendingRequests
                // Sequence numbers come from a shared atomic counter, so they stay unique per
                // bridge across threads.
                val seqNumber = callback.requestCounter.incrementAndGet()

                // The request is only sent while the bridge reports state 2. Otherwise checkState
                // throws IllegalStateException.
                Preconditions.checkState(callback.connectionState == 2, "Not connected to device")
                // Because the state check comes first, a not-connected call throws before any
                // entry is put in pendingRequests or the task is touched.
                try {
                    // The completion source is registered under its sequence number before
                    // sending, so the reply can find it. It is removed again if the call fails.
                    listeners.put(seqNumber, tcs)

                    val service = serviceClient.getService() as ServiceStub
                    val req = service.zza()
                    req.writeString(devId)
                    req.writeString(appId)
                    req.writeLong(seqNumber)
                    service.zzd(9, req)
                } catch (e: RemoteException) {
                    // On a RemoteException the task fails with it, and pendingRequests no longer
                    // holds this sequence number.
                    listeners.remove(seqNumber)
                    tcs.setException(e)
                }
            }

            else -> {
                // The other branch writes the string in primary through the service stub; the
                // bridge in holder supplies only the state checked below.
                val serviceClient = client as ServiceClient
                val tcs = rc as TaskCompletionSource<Any?>
                val queue = holder as CastBridge
                // Any state other than 1 is accepted. The result completes with null whether or
                // not a message is sent.
                Preconditions.checkState(queue.connectionState != 1, "Not active connection")

                // The message is sent only when a callback is present.
                if (secondary as MessageCallback? != null) {
                    val service = serviceClient.getService() as ServiceStub
                    val req = service.zza()
                    req.writeString(primary as String)
                    service.zzd(12, req)
                }
                tcs.setResult(null)
            }
        }
    }

    /**
     * The flag change is posted as FlagTask kind 5 carrying this worker and the new state.
     */
    override fun setEnabled(state: Boolean) {
        val runnable = FlagTask(5, this, state)
        val looper = holder as ConnectionState
        // The flag change runs on the connection state's handler, not on the caller's thread.
        looper.post(runnable)
    }

    /**
     * The error code is posted to the same handler as setEnabled, wrapped with this worker.
     */
    override fun onStateChanged(errorCode: Int) {
        val r = com.google.android.gms.common.api.internal.G_2(this, errorCode, 2)
        (holder as ConnectionState).post(r)
    }

    /**
     * The throwable goes to the handler in a ListenerTask of kind 1 together with this worker.
     */
    override fun onError(error: Throwable) {
        (holder as ConnectionState).post(ListenerTask(1, this, error))
    }

    /**
     * A later call replaces the earlier arguments; queryCursor uses whichever set is stored.
     */
    fun setQuery(vararg args: Any?) {
        // This must be called before a query for its arguments to be bound.
        primary = androidx.sqlite.db.framework.a_2(args, 2)
    }

    /**
     * checkOnThread fails first when called off the queue thread, before the future is read; with
     * no future attached nothing else happens.
     */
    fun cancelTask() {
        (primary as MultiPurposeWorker).checkOnThread()

        val scheduledFuture = secondary as ScheduledFuture<*>?

        scheduledFuture?.also {
            // cancel(false) does not interrupt a task that is already running. The task is still
            // removed from the delayed list.
            it.cancel(false)
            cancelScheduled()
        }
    }

    @Throws(IOException::class)
    override fun getImageOrientation(): Int {
        // Same steps as readImageType, with getOrientation in place of getType.
        val bufferedStream = (holder as com.bumptech.glide.load.data.h).b as BufferedImageStream
        bufferedStream.reset()

        return ImageHeaderParsers.getOrientation(
            (primary as ArrayList<*>),
            bufferedStream,
            secondary as BytePool
        )
    }

    @Throws(IOException::class)
    fun encodeValue(payload: MetricsPayload, bStream: ByteArrayOutputStream) {
        val input = holder as Map<*, *>
        // The same holder map is given to ProtoWriterContext and searched for the MetricsPayload
        // encoder.
        val docRefData = ProtoWriterContext(bStream, input, secondary as Map<*, *>, primary as MessageEncoder)
        val sourceClass = MetricsPayload::class.java
        // Encoding fails with EncodingException unless the encoder map has an entry for
        // MetricsPayload.
        val docRefEncoder: ValueEncoder = input[sourceClass] as MessageEncoder?
            ?: throw EncodingException(
                "No encoder for " + sourceClass.toString()
            )
        docRefEncoder.encode(payload, docRefData)
    }

    /**
     * For example, a key listed in primary and a requested delay of 500 ms schedule the task with
     * a delay of 0.
     */
    fun scheduleTask(key: TimerId, delay: Long, r: Runnable): MultiPurposeWorker {
        var delay = delay
        // Keys listed in primary run without delay, whatever delay was requested.
        if ((primary as ArrayList<*>).contains(key)) {
            delay = 0L
        }
        System.currentTimeMillis()
        val element = MultiPurposeWorker(this, r)

        val asyncQueueThread = (holder as AsyncQueueExecutor)
        // The scheduler runs DispatchRunnable kind 1 around the child task, not r directly.
        val future =
            DispatchRunnable(element, 1)

        val executor =
            TimeUnit.MILLISECONDS

        // The executor is locked while scheduling, so the call doesn't interleave with other use
        // of the scheduler under the same lock.
        val scheduledFuture = synchronized(asyncQueueThread) {
            asyncQueueThread.scheduler.schedule(
                future, delay, executor
            )
        }

        // The future is attached after scheduling, and the element stays in the delayed list until
        // cancelScheduled removes it.
        element.secondary = scheduledFuture
        val delayedTasks = secondary as ArrayList<Any?>

        delayedTasks.add(element)
        // The returned child keeps this worker in primary, which its cancelTask uses to check the
        // thread and find the delayed list.
        return element
    }

    fun executeTask(runnable: Runnable) {
        // The runnable is wrapped and passed to DispatchRunnable2 kind 0, which records its
        // outcome on the new TaskCompletionSource.
        val productSpecificRunnable = WrappedRunnable(runnable, 0)

        val blockingExecutor = (holder as AsyncQueueExecutor)

        val task = TaskCompletionSource<Any?>()
        // A rejected submission is only logged; the task then never completes.
        try {
            blockingExecutor.execute(DispatchRunnable2(0, task, productSpecificRunnable))
        } catch (e: RejectedExecutionException) {
            val tagId = MultiPurposeWorker::class.java.simpleName
            val message = "Refused to enqueue task after panic"
            LogWriter.write(
                2, tagId,
                message
            )
        }
        task.task
    }

    @Throws(IOException::class)
    fun fetchUrl(): HttpResponse {
        // responseBody stays null when the connection gives no stream; responseCode is set once
        // the connection answers.
        var responseBody: String? = null
        var unsafeSSLSocketFactory: InputStream? = null
        var urlConnection: HttpsURLConnection? = null
        var responseCode = 0
        try {
            // buildUrlWithParams needs at least one parameter in secondary, otherwise it throws
            // before any connection opens.
            val fullUrl = buildUrlWithParams(
                holder as String,
                secondary as Map<*, *>
            )
            val message = "GET Request URL: $fullUrl"
            // Level 2 is Log.VERBOSE, so the URL is logged only when verbose logging is enabled
            // for the tag.
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", message, null)
            }
            // The connection is cast to HttpsURLConnection, so an http URL fails with
            // ClassCastException here.
            urlConnection = URL(fullUrl).openConnection() as HttpsURLConnection
            // Both the connect and read timeouts are 10 seconds.
            urlConnection.readTimeout = 10 * 1000
            urlConnection.connectTimeout = 10 * 1000
            urlConnection.requestMethod = "GET"
            // Every header in primary is added before connect(), since request properties cannot
            // be set after connecting.
            val map = (primary as HashMap<String?, String?>)
            for (key in map.keys) {
                // addRequestProperty appends rather than replaces, so any header already set keeps
                // its earlier values.
                urlConnection.addRequestProperty(key, map[key])
            }

            urlConnection.connect()
            // responseCode is read before the stream, so it is set even if getting the stream then
            // throws; the thrown exception still ends the call.
            responseCode = urlConnection.responseCode
            // For error statuses, HttpsURLConnection throws here instead of returning a stream, so
            // the IOException propagates and no HttpResponse is built.
            unsafeSSLSocketFactory = urlConnection.inputStream
            if (unsafeSSLSocketFactory != null) {
                val reader =
                    BufferedReader(InputStreamReader(unsafeSSLSocketFactory, "UTF-8"))

                val bufferSize = 1024 * 8
                val buffer = CharArray(bufferSize)
                val out = StringBuilder()
                var numRead = 0
                // For example, a 20,000-character body is read as 8192, 8192 and 3616 characters
                // before read returns -1.
                while ((reader.read(buffer).also { numRead = it }) != -1) {
                    out.appendRange(buffer, 0, numRead)
                }
                responseBody = out.toString()
            }
        } finally {
            // The stream and connection are released even when the request throws.
            unsafeSSLSocketFactory?.close()
            urlConnection?.disconnect()
        }

        // The response is built only after the request completes without an exception, with the
        // status code and the body text.
        val httpResponse = HttpResponse()
        httpResponse.code = responseCode
        httpResponse.body = responseBody
        return httpResponse
    }

    fun queryFirst(consumer: SearchTask): Int {
        // use closes the cursor on both returns; only the first row reaches consumer, and the
        // result is 1 for a row, 0 for an empty result.
        queryCursor().use { cur ->
            if (cur.moveToFirst()) {
                consumer.accept(cur)
                return 1
            }
            return 0
        }
    }

    override fun decodeBitmap(options: BitmapFactory.Options): Bitmap? {
        val bufferedStream = (holder as com.bumptech.glide.load.data.h).b as BufferedImageStream
        // The stream is rewound first, because earlier header parsing has already consumed bytes.
        bufferedStream.reset()

        return BitmapFactory.decodeStream(
            bufferedStream,
            null, options)
    }

    fun queryAll(consumer: SearchTask): Int {
        var count = 0
        // A new cursor sits before the first row, so moveToNext visits every row; three rows give
        // three accept calls and a result of 3.
        queryCursor().use { cur ->
            while (cur.moveToNext()) {
                count++
                consumer.accept(cur)
            }
        }
        return count
    }

        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun buildUrlWithParams(url: String, params: Map<*, *>): String {
            // For example, {"a": "x y", "b": null} gives "a=x+y&b=", since URLEncoder turns a
            // space into + and a null value gives an empty value.
            val builder = StringBuilder()
            val iterator = params.entries.iterator()
            // params must hold at least one entry, because next() throws NoSuchElementException on
            // an empty map.
            val first = iterator.next()
            // The first pair is written without a separator and each later pair after "&", in the
            // map's iteration order.
            builder.append(first.key as String)
            builder.append("=")
            builder.append(if (first.value != null) URLEncoder.encode(first.value as String, "UTF-8") else "")
            while (iterator.hasNext()) {
                val entry = iterator.next()
                builder.append("&")
                builder.append(entry.key as String)
                builder.append("=")
                builder.append(if (entry.value != null) URLEncoder.encode(entry.value as String, "UTF-8") else "")
            }
            val query = builder.toString()
            if (query.isEmpty()) {
                return url
            }
            if (url.contains("?")) {
                // A URL that already has a query is extended with "&". For example, "a?x=1"
                // becomes "a?x=1&k=v", and "a?x=1&" also becomes "a?x=1&k=v", with no doubled
                // separator.
                return url + (if (!url.endsWith("&")) "&" + query else query)
            }
            // A URL with no "?" gets one, so "u" with that query becomes "u?a=x+y&b=".
            return url + "?" + query
        }
// }
