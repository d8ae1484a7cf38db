/*
 * Keeps one process-wide watcher on the default network and passes its events on to registered
 * listeners. Listeners join through registerListener. attachListener starts the system callback on
 * first use and tells the given listener the status at once, but it does not add that listener, so
 * only registered listeners hear later changes. Each capability change or loss is posted to the
 * main thread, where the status is read afresh and sent to every listener. When unregisterListener
 * empties the list, the callback is removed, and the next attachListener registers a new one.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import com.bravovik.remoteforandroidtv.App

/**
 * Watches the phone's default network while it has listeners and tells each listener the
 * connection status, on the main thread.
 */
class NetworkMonitor private constructor() {

    var listeners: ArrayList<ConnectionListener>? = null

    private var callback: ConnectivityManager.NetworkCallback? = null
    private val main = Handler(Looper.getMainLooper())

    private val connectivity: ConnectivityManager
        get() = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun registerListener(listener: ConnectionListener) {
        // Creates the list on first registration.
        val current = listeners ?: ArrayList<ConnectionListener>().also { listeners = it }
        // A listener that is already in the list is not added twice.
        if (listener !in current) current.add(listener)
    }

    /** Stops watching the network once no listener is left. */
    fun unregisterListener(listener: ConnectionListener) {
        listeners?.remove(listener)
        if (listeners.isNullOrEmpty()) {
            callback?.let { connectivity.unregisterNetworkCallback(it) }
            callback = null
        }
    }

    /** Starts watching the network if it is not watched yet and tells [listener] the status now. */
    fun attachListener(listener: ConnectionListener) {
        if (callback == null) {
            val watcher = object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = tellListeners()
                override fun onLost(network: Network) = tellListeners()
            }
            connectivity.registerDefaultNetworkCallback(watcher)
            callback = watcher
        }
        listener.onConnectionStatusChanged(currentStatus())
    }

    fun currentStatus(): ConnectionStatus {
        val cm = connectivity
        // When no capabilities come back for the active network, the status is NONE.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return ConnectionStatus.NONE
        // A network with Wi-Fi among its transports counts as WIFI even if it has other transports
        // too.
        return if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) ConnectionStatus.WIFI else ConnectionStatus.OTHER
    }

    private fun tellListeners() {
        main.post {
            val status = currentStatus()
            // Iterates over a copy, so a listener may unregister inside its own callback.
            listeners?.toList()?.forEach { it.onConnectionStatusChanged(status) }
        }
    }

    companion object {
        /**
         * Built on first use; the private constructor leaves getManager as the only way to get an
         * instance.
         */
        private val shared by lazy { NetworkMonitor() }

        @JvmStatic
        fun getManager(): NetworkMonitor = shared
    }
}
