/*
 * Each class is one step of the connect flow, a suspend function over a CoroutineScope that works
 * on a ConnectViewModel. The steps pass control on through viewModel.setStatus: a finished wake-up
 * moves to CONNECT, a saved device to DISCOVERED, a failure to TRY_TO_RECONNECT and a changed
 * address back to PREPARE_TO_CONNECT. They share state through the view model's deviceListener,
 * deviceDiscovered, adapter and connectionTryCount, and through the shared SearchTask and App
 * fields. WakeUpTask, ToggleTask and ConnectionStoppedTask switch to Dispatchers.Main for their
 * status changes.
 */
package connect

import app.remote.devices.SavedDevicesStore
import app.remote5.SetupDeviceCoroutine
import app.search.SearchTask
import android.content.Context
import app.remote5.RemoteViewModel
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import platform.PlatformType
import states.StopReason
import status.FinishEvent
import status.ShowErrorEvent
import status.StartingStatus
import status.StatusUpdate

/** Starts the device search (reporting to [viewModel]) unless one is running. */
class ScanTask(private val viewModel: ConnectViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val search = SearchTask.getInstance()
        // A search that is already running is left alone and keeps whatever listener it has, which
        // may not be this view model.
        if (!search.isRunning) {
            search.listener = viewModel
            search.run(viewModel.appContext, -1, false, false)
        }
    }
}

/** Wakes the TV, then goes on to connect unless the step changed meanwhile. */
class WakeUpTask(private val viewModel: ConnectViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.wakeUp()
        withContext(Dispatchers.Main) {
            // If another step was set while wakeUp ran, CONNECT is not forced over it.
            if (viewModel.currentStatus == ConnectStatus.WAKE_UP) viewModel.setStatus(ConnectStatus.CONNECT)
        }
    }
}

/**
 * Connects the remote [adapter] (attached to [host]) to [device]: the adapter's status
 * goes to the view model's deviceListener (StatusObserver kind 3) while [owner] is alive.
 */
class ConnectTask(
    private val viewModel: ConnectViewModel,
    private val context: Context,
    private val adapter: RemoteViewModel,
    private val owner: ConnectionActivity,
    private val device: ContactableDevice,
    private val host: ConnectionActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The listener is detached while the state is reset to StartingStatus and attached again
        // under owner, so it starts from the new attempt's state.
        adapter.uiState.removeObserver(viewModel.deviceListener)
        adapter.uiState.value = StartingStatus
        adapter.uiState.observe(owner, viewModel.deviceListener)
        // The cast step finds the TV's cast route by the address of the latest attempt.
        com.bumptech.glide.d.p().putString("last_connection_attempt_device_ip", device.ip)
        // The task suspends until the setup on the IO dispatcher returns.
        withContext(Dispatchers.IO) { SetupDeviceCoroutine(adapter, context, device).invoke() }
    }
}

/** Connected: the device is saved and made the current one, then shown as discovered. */
class ToggleTask(private val viewModel: ConnectViewModel, private val platformType: PlatformType) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no discovered device nothing is saved; the initial state is posted and the task
        // ends.
        val device = viewModel.deviceDiscovered ?: return viewModel.postInitialState()
        val saved = device as? SavedContactableDevice
            ?: SavedContactableDevice(device.name ?: device.ip, device.ip, device.name).also { it.addMacs(device.macs, false) }
        SavedDevicesStore.instance.updateDevice(saved)
        App.currentAdapter = viewModel.adapter
        App.connectedDevice = saved
        // The saved copy replaces deviceDiscovered, so later steps see the stored device.
        viewModel.deviceDiscovered = saved
        withContext(Dispatchers.Main) { viewModel.setStatus(ConnectStatus.DISCOVERED) }
    }
}

/** After a failure: says why and tries again while it may help (3 tries), else shows the failed state. */
class ReconnectTask(
    private val viewModel: ConnectViewModel,
    private val tryAgain: Boolean,
    private val exception: Exception,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With tryAgain false, or once connectionTryCount reaches 3, the error event is posted at
        // once; a count of 2 still retries.
        if (tryAgain && viewModel.connectionTryCount < 3) {
            // Shown for a moment before the next try replaces it.
            viewModel.state.value = StatusUpdate(exception.localizedMessage ?: exception.toString(), null)
            delay(1500)
            viewModel.setStatus(ConnectStatus.TRY_TO_RECONNECT)
        } else {
            viewModel.postState(ShowErrorEvent(exception))
        }
    }
}

/** Stops the adapter's session; a changed address connects again, the user's stop closes the screen. */
class ConnectionStoppedTask(private val viewModel: ConnectViewModel, private val reason: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The stopped session's last words (its "User stopped" error) are not heard.
        withContext(Dispatchers.Main) { viewModel.adapter?.uiState?.removeObserver(viewModel.deviceListener) }
        viewModel.adapter?.stopSession()
        // Every other reason, null included, ends the screen with FinishEvent.
        if (reason == StopReason.DEVICE_ADDRESS_CHANGED) {
            withContext(Dispatchers.Main) { viewModel.setStatus(ConnectStatus.PREPARE_TO_CONNECT) }
        } else {
            viewModel.postState(FinishEvent)
        }
    }
}

/** The device is connected and shown: the search the connect flow started is stopped. */
class DeviceDiscoveredTask(private val viewModel: ConnectViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val search = SearchTask.getInstance()
        // The identity check stops the search only while this view model is its listener, as
        // ScanTask sets it; a search reporting elsewhere keeps running.
        if (search.listener === viewModel) {
            search.listener = null
            search.stop(false)
        }
    }
}

/** Stops the connecting animations of the connect screen: no connection is under way. */
class ResetUiCoroutine(private val activity: ConnectionActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.binding.statusTv.clearAnimation()
        activity.binding.ringIV.clearAnimation()
        // The ring animates back to 0 rather than jumping there.
        activity.binding.progressRing.setProgressWithAnimation(0f)
    }
}
