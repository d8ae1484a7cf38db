/*
 * Runs the connect flow as a state machine keyed on currentStatus and publishes UI states through
 * the state LiveData. setStatus does the transitions. PREPARE_TO_CONNECT checks for Wi-Fi and
 * starts the device search, then moves to CONNECT if the device has already been seen, or to
 * WAKE_UP if not. The other statuses launch task blocks in viewModelScope that call back into this
 * model. SearchTask reports here as SearchReporter, and a matching sighting sets
 * deviceDiscoveredFlag, which turns a pending wake-up into a connect. adapter and deviceDiscovered
 * must both be set, or the flow posts the reset state.
 */
package connect

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import callbacks.WakeUpListener
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity
import connection.ConnectionReferer
import app.discovery.DiscoveredService as DeviceEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.mdns.MdnsServiceItem
import jalvovio.startup.StatusObserver
import app.remote5.RemoteViewModel
import app.search.SearchTask
import search.SearchReporter
import status.ShowIpEvent as Connected
import status.ConnectUiState
import status.DeviceReady as Discovered
import status.ConnectIdle
import status.ConnectReset as Reset
import status.SetStatusText as Retry
import states.StopReason
import wakeup.WakeUpManager

class ConnectViewModel(application: Application, val callback: ConnectScreen) :
    AndroidViewModel(application), SearchReporter {

    val appContext: Context get() = getApplication<Application>().applicationContext

    /**
     * Starts as ConnectIdle. postState writes it with postValue, so it can be set from any thread,
     * but of several posts made before the main thread runs, only the last is delivered.
     */
    val state = MutableLiveData<ConnectUiState>(ConnectIdle)
    /**
     * Set when the saved device reports a new address. While it is true, PREPARE_TO_CONNECT does
     * not start a new search.
     */
    var addressChanged: Boolean = false
    var currentStatus: ConnectStatus = ConnectStatus.IDLE
    var adapter: RemoteViewModel? = null
    var connectEnabled: Boolean = true
    var deviceDiscovered: ContactableDevice? = null
    /**
     * True once the device has been seen, either by a search hit or by DISCOVERED. It makes
     * PREPARE_TO_CONNECT choose CONNECT over WAKE_UP, and it makes wakeUp return early.
     */
    var deviceDiscoveredFlag: Boolean = false

    var connectJob: Job? = null
    var currentJob: Job? = null
    var referer: ConnectionReferer? = null

    /**
     * PREPARE_TO_CONNECT resets this to 0 and TRY_TO_RECONNECT raises it before posting it, so the
     * first retry after a prepare shows 1 and the second shows 2.
     */
    var connectionTryCount = 1

    suspend fun awaitDeviceScan() {
        // Suspends the caller until ScanTask's block finishes on the main dispatcher.
        withContext(Dispatchers.Main, ScanTask(this))
    }

    fun cancelCurrentJob() {
        // Only the job held in currentJob is cancelled; connectJob is not touched here.
        currentJob?.cancel(null)
    }

    val deviceListener = StatusObserver(this, 3)

    override fun onSearchCancelled() {
        // no-op in connect flow
    }

    override fun onSavedDeviceFound(event: DeviceEvent?, savedDevice: SavedContactableDevice, changed: Boolean) {
        // is it the same device?
        val device = deviceDiscovered as? SavedContactableDevice ?: return
        // Only sightings of the same saved device, matched by id, are handled. Anything else
        // returns, and so does any deviceDiscovered that is not a SavedContactableDevice.
        if (device.id != savedDevice.id) return
        // A changed address stops the search, keeps the updated device and stops the flow with
        // DEVICE_ADDRESS_CHANGED.
        if (changed) {
            SearchTask.getInstance().stop(false)
            addressChanged = true
            // set the current address to the updated one
            deviceDiscovered = savedDevice
            setStatus(ConnectionStoppedState(StopReason.DEVICE_ADDRESS_CHANGED))
        } else if (!deviceDiscoveredFlag) {
            deviceDiscoveredFlag = true
            println("Device discovered!")
            // Only the first sighting counts. If the model is waiting in WAKE_UP, it re-enters
            // PREPARE_TO_CONNECT, which now picks CONNECT because the flag is set.
            if (currentStatus == ConnectStatus.WAKE_UP) {
                println("-- Status is wake up! Changing to connect!")
                setStatus(ConnectStatus.PREPARE_TO_CONNECT)
            }
        }
    }

    override fun onServiceFound(event: DeviceEvent?) {
        deviceDiscovered?.let {
            // A service counts only when the event's host equals the device IP and addService
            // returns true. The mDNS attributes then go to addMacs.
            if (it.ip == event?.host && it.addService(event)) {
                val attrs = (event as MdnsServiceItem).attributes
                if (attrs != null) {
                    it.addMacs(attrs, false)
                }
            }
        }
    }

    override fun onSearchProgress(step: Int) { /* no-op */ }

    /** Starts the connect flow: Wi-Fi check, scan, wake-up, connect. */
    fun connect() = setStatus(ConnectStatus.PREPARE_TO_CONNECT)

    fun postInitialState() = postState(Reset)

    fun postState(s: ConnectUiState) = state.postValue(s)

    fun setStatus(value: ConnectStatus) {
        // A repeated status is ignored. The state classes are data classes, so a second
        // ConnectionFailedState with the same exception and flag is dropped as well.
        if (currentStatus == value) return
        currentStatus = value

        if (value == ConnectStatus.IDLE) {
            println("Idle. Doin' nothin'")
            return
        }

        if (value == ConnectStatus.PREPARE_TO_CONNECT) {
            println("--- _prepareToConnect: Prepare to connect...")
            connectionTryCount = 0
            val params = adapter
            val device = deviceDiscovered
            if (params == null || device == null) {
                postInitialState()
            } else {
                // Wi-Fi is required before scanning or connecting
                val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // A null active network gives null capabilities, so it counts as no Wi-Fi and
                // fails the flow with tryAgain false.
                val active = cm.activeNetwork
                val caps = cm.getNetworkCapabilities(active)
                val hasWifi = caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
                if (!hasWifi) {
                    setStatus(ConnectionFailedState(Exception(appContext.getString(2131886735)), false))
                    return
                }
                postState(Connected(device))
                if (!addressChanged) {
                    println("_prepareToConnect: Starting scan...")
                    // A search that is already running is left alone rather than restarted.
                    if (!SearchTask.getInstance().isRunning) {
                        SearchTask.getInstance().listener = this
                        SearchTask.getInstance().run(appContext, -1, false, false)
                    }
                }
                // These nested setStatus calls change currentStatus again before the outer call
                // returns.
                if (deviceDiscoveredFlag) {
                    println("_prepareToConnect: toggling connect")
                    setStatus(ConnectStatus.CONNECT)
                } else {
                    println("_prepareToConnect: toggling WakeUp")
                    setStatus(ConnectStatus.WAKE_UP)
                }
            }
            return
        }

        if (value == ConnectStatus.WAKE_UP) {
            println("--- _wakeUp: Trying to wake up and connect!")
            viewModelScope.launch(Dispatchers.IO, block = WakeUpTask(this))
            return
        }

        if (value == ConnectStatus.CONNECT) {
            println("--- _connect: Starting connect procedure!")
            val appCtx = appContext
            val params = adapter
            val device = deviceDiscovered
            val connectCb = callback as ConnectionActivity?
            if (device == null || params == null || connectCb == null) {
                postInitialState()
            } else {
                connectJob = viewModelScope.launch(
                    Dispatchers.Main,
                    block = ConnectTask(this, appCtx, params, connectCb, device, connectCb)
                )
            }
            return
        }

        if (value is ConnectedState) {
            // ToggleTask runs on the IO dispatcher with the platform type that was detected.
            viewModelScope.launch(Dispatchers.IO, block = ToggleTask(this, value.platformType))
            return
        }

        when (value) {
            is ConnectionFailedState -> {
                val e = value.exception
                val tryAgain = value.tryAgain
                println("---_connectionFailed: called with ${e.localizedMessage}. Try again? $tryAgain")
                postState(ConnectIdle)
                // ConnectIdle is posted and the current job cancelled before ReconnectTask decides what
                // follows.
                cancelCurrentJob()
                viewModelScope.launch(Dispatchers.Main, block = ReconnectTask(this, tryAgain, e))
            }
            ConnectStatus.TRY_TO_RECONNECT -> {
                println("---_tryToReconnect called")
                val params = adapter
                val device = deviceDiscovered
                if (params == null || device == null) {
                    postInitialState()
                } else {
                    // For example, after one failed attempt that began with PREPARE_TO_CONNECT,
                    // the count goes from 0 to 1 and Retry(1) is posted before the device is woken
                    // again.
                    connectionTryCount += 1
                    postState(Retry(connectionTryCount))
                    println("---_tryToReconnect connection try: $connectionTryCount. Toggle wakeUp")
                    setStatus(ConnectStatus.WAKE_UP)
                }
            }
            is ConnectionStoppedState -> {
                val reason = value.reason
                println("-------------------------------------------------------------------------")
                println("----------------- Connection stopped. Reason $reason! -----------------")
                println("-------------------------------------------------------------------------")
                // The current job is cancelled before the stop task runs on the IO dispatcher.
                cancelCurrentJob()
                viewModelScope.launch(Dispatchers.IO, block = ConnectionStoppedTask(this, reason))
            }
            ConnectStatus.DISCOVERED -> {
                val device = deviceDiscovered
                if (device == null) {
                    postInitialState()
                } else {
                    postState(Discovered(device))
                    // With the flag set here, a later PREPARE_TO_CONNECT goes straight to CONNECT.
                    deviceDiscoveredFlag = true
                    viewModelScope.launch(Dispatchers.IO, block = DeviceDiscoveredTask(this))
                }
            }
        }
    }

    suspend fun wakeUp() {
        val params = adapter
        val device = deviceDiscovered
        // Nothing is sent if the adapter or device is missing or the device has already been seen.
        if (params == null || device == null || deviceDiscoveredFlag) {
            println("_wakeUp: Device already discovered. Exiting!")
            return
        }
        WakeUpManager.wakeUp(params, device, WakeUpListener(this, 12))
        println("_wakeUp: wake up sequence ended!")
    }
}
