/*
 * Singleton that runs at most one mDNS search at a time on an IO coroutine scope and reports every
 * event by posting to the main thread. run builds or reuses a RefreshController and launches a
 * DiscoveryLoop as a child job. For a bounded search it waits one monitor timeout per pass, then
 * stops the loop and closes the controller's jmdns. stop cancels that job in its own coroutine,
 * chained after any stop still running; onDiscoveryFailed tears down at once. onDeviceFound can
 * report a matching saved device instead of the plain service.
 */
package app.search

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.mdns.ConnectionStatus
import app.mdns.DiscoveryLoop
import app.mdns.MdnsServiceItem
import app.mdns.RefreshController
import app.remote.devices.SavedDevicesStore
import app.scanner.DeviceScanner
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import search.SearchReporter
import kotlin.coroutines.CoroutineContext

/**
 * The app's one device search: browses the network by mDNS for the TV services and reports what
 * it finds to [listener]. A search runs for a number of browse passes; one stopped early by [stop]
 * ends only once its network handle is closed.
 */
class SearchTask private constructor() : ConnectionStatus, DeviceScanner {

    var listener: SearchReporter? = null

    /** Whether a search that ran to its end starts again by itself. */
    var autoRestart = false

    /**
     * Volatile so that readers such as isScanning see the updates made by the coroutines that
     * clear it.
     */
    @Volatile
    var isRunning = false
        private set

    private val main = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so later searches and
     * stops can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null
    /**
     * The latest stop coroutine. A new stop waits on it, and it clears this field only if no newer
     * stop has replaced it.
     */
    private var stopping: Job? = null
    private var controller: RefreshController? = null
    /**
     * Kept from run so that onDeviceFound, called later, knows whether to match saved devices.
     */
    private var matchSaved = false

    override val scanListener: Any? get() = this
    override val isScanning: Boolean get() = isRunning
    override val scanContext: CoroutineContext get() = Dispatchers.Main

    /**
     * Searches for [cycles] browse passes (0 or less: until stopped). With [matchSaved], a service of
     * a saved device is reported as that device. With [restart], services reported by earlier
     * searches are reported again.
     */
    @Synchronized
    fun run(context: Context, cycles: Int, matchSaved: Boolean, restart: Boolean) {
        // A run while one is active is ignored, along with its arguments.
        if (isRunning) return
        isRunning = true
        this.matchSaved = matchSaved
        // Without restart, an existing controller is reused; with restart, or when none exists, a
        // new one is made. stop nulls the controller, so a stopped search's controller is never
        // reused.
        val ctrl = controller?.takeUnless { restart } ?: RefreshController(SERVICE_TYPES, 10000L, this)
        controller = ctrl
        // Posted before the search starts, so the listener hears the reset before any new result.
        if (restart) report { it.onSearchReset() }
        val appContext = context.applicationContext
        job = scope.launch {
            val loop = launch { DiscoveryLoop(ctrl, appContext, ctrl.serviceTypes).run(this) }
            // The body returns here, but the job stays active through its child loop until stop
            // cancels it. No progress and no end are reported.
            if (cycles <= 0) return@launch
            for (cycle in 1..cycles) {
                delay(ctrl.monitorTimeoutMillis)
                // Percent by integer division: with 3 cycles the reports are 33, 66 and 100.
                report { it.onSearchProgress(cycle * 100 / cycles) }
            }
            loop.cancelAndJoin()
            close(ctrl)
            job = null
            isRunning = false
            report { it.onSearchEnded() }
            // Passes restart as false, so the same controller is reused and earlier reports are
            // not reset.
            if (autoRestart) main.post { run(appContext, cycles, matchSaved, false) }
        }
    }

    /**
     * Stops the search and forgets what it reported; with [notify] the listener hears that it ended
     * once it has. A stop asked for while another is under way ends after it.
     */
    @Synchronized
    fun stop(notify: Boolean) {
        val running = job
        val previous = stopping
        // With nothing running and no stop pending, nothing is reported, even with notify.
        if (running == null && previous == null) return
        job = null
        val ctrl = controller
        controller = null
        stopping = scope.launch {
            // Waiting for the previous stop keeps the reports of overlapping stops in order.
            previous?.join()
            running?.cancelAndJoin()
            ctrl?.let { close(it) }
            synchronized(this@SearchTask) {
                // Compared with this coroutine's own Job, so the handle of a newer stop is not
                // cleared.
                if (stopping === coroutineContext[Job]) stopping = null
                // isRunning stays true if a run has started since this stop began and set job
                // again.
                if (job == null) isRunning = false
            }
            report { it.onSearchCancelled() }
            if (notify) report { it.onSearchEnded() }
        }
    }

    /**
     * Unlike stop, this cancels without waiting and closes the controller at once, keeping it for
     * the next run. The listener hears failed, then ended.
     */
    override fun onDiscoveryFailed() {
        job?.cancel()
        job = null
        controller?.let { close(it) }
        isRunning = false
        report { it.onSearchFailed() }
        report { it.onSearchEnded() }
    }

    /** Runs on [scanContext]: a service of a saved device is reported as that device. */
    override fun onDeviceFound(item: MdnsServiceItem) {
        val reporter = listener ?: return
        if (matchSaved) {
            val store = SavedDevicesStore.instance
            // Reloaded for every found service, so devices saved since the last one are matched
            // too.
            store.loadSavedDevices()
            val saved = store.savedDevices?.firstOrNull { (it as SavedContactableDevice).id == item.id }
            if (saved is SavedContactableDevice) {
                // A new host is written onto the saved object. A null host keeps the old ip but
                // still counts as changed when the old ip was set.
                val changed = saved.ip != item.host
                if (changed) saved.ip = item.host ?: saved.ip
                reporter.onSavedDeviceFound(item, saved, changed)
                return
            }
        }
        reporter.onServiceFound(item)
    }

    private fun close(ctrl: RefreshController) {
        try {
            // Errors from closing are printed and ignored. jmdns is cleared either way, so a
            // second close does nothing.
            ctrl.jmdns?.close()
        } catch (e: Exception) {
            println(e)
        }
        ctrl.jmdns = null
    }

    private fun report(call: (SearchReporter) -> Unit) {
        // The listener is read when the post runs on the main thread, not when the report is made,
        // so a listener set in between gets it.
        main.post { listener?.let(call) }
    }

    companion object {
        /** The service type that the TVs' remote service announces (see TvAddress). */
        val SERVICE_TYPES = listOf("_androidtvremote._tcp.local.")

        private val shared by lazy { SearchTask() }

        @JvmStatic
        fun getInstance(): SearchTask = shared
    }
}
