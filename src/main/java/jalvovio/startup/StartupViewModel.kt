/*
 * Keeps the remote screen's session state in LiveData and reconnects through the current adapter
 * when the TV drops the connection. connectionObserver is built with this model and kind 1.
 */
package jalvovio.startup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.remote5.RemoteViewModel
import com.bravovik.remoteforandroidtv.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import status.DisconnectedStatus
import status.SessionConnecting

/**
 * The smart remote screen's view model: [connectionObserver] turns the connected adapter's status
 * (its uiState) into the screen's session events in [state] (StatusObserver kinds 1 and 0).
 */
class StartupViewModel : ViewModel() {

    /** The screen's session events (SessionEvent). */
    val state = MutableLiveData<Any?>()

    /** The reconnect started by [disconnect], cancelled once the adapter reports it connected. */
    var job: Job? = null

    /** The adapter status last acted on; a repeat of it is ignored. */
    var lastReportedConnectionStatus: Any? = null

    /** Set while reconnecting after the TV dropped the connection. */
    var reconnecting = false

    val connectionObserver = StatusObserver(this, 1)

    /** The TV dropped the connection: the screen shows it connecting while the adapter reconnects. */
    fun disconnect(reason: Any?) {
        // Recording this status first lets a repeat report of the same drop be recognised as
        // already handled.
        lastReportedConnectionStatus = DisconnectedStatus(reason)
        reconnecting = true
        // postValue lets disconnect be called off the main thread; observers see SessionConnecting
        // on a later main-loop pass.
        state.postValue(SessionConnecting)
        // With no adapter, the screen still shows connecting, but nothing reconnects.
        val adapter = currentAdapter() ?: return
        // Any earlier reconnect job is cancelled, so at most one is kept in job.
        job?.cancel()
        job = viewModelScope.launch(Dispatchers.IO) { adapter.connect() }
    }

    companion object {
        /** The adapter of the connected TV, if any. */
        @JvmStatic
        fun currentAdapter(): RemoteViewModel? = App.currentAdapter as? RemoteViewModel
    }
}
