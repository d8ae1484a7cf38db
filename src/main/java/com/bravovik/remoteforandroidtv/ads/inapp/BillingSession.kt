/*
 * One shared instance, reached through getInstance, tracks connectivity for every registered
 * listener. activate registers a default network callback the first time only. It then sets
 * offline from the active network and reports ready or no internet to each listener. Later, the
 * callback sends a retry only when a network appears while offline is recorded as true. The
 * offline flag is the state that activate and the callback share.
 */
package com.bravovik.remoteforandroidtv.ads.inapp

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * Tells the purchase screens when the store can be asked: [SessionListener.onBillingReady] while
 * the phone is online, [SessionListener.onNoInternet] while it is not, and
 * [SessionListener.onBillingRetry] when it comes back online.
 */
class BillingSession private constructor() {

    /**
     * Every access uses a safe call, so if this list is set to null, adding and notifying quietly
     * do nothing.
     */
    var listeners: MutableList<SessionListener>? = ArrayList()

    private var offline = false
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    fun addListener(listener: SessionListener) {
        // Duplicates are skipped, and on a null list contains yields null rather than false, so
        // nothing is added.
        if (listeners?.contains(listener) == false) listeners?.add(listener)
    }

    fun removeListener(listener: SessionListener) {
        listeners?.remove(listener)
    }

    /** Reports the store's state to the listeners now and whenever the phone comes back online. */
    fun activate(context: Context) {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only the first activate registers a callback; later calls just report the current state
        // again.
        if (networkCallback == null) {
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // Only a change from a recorded offline state produces onBillingRetry; further
                    // network arrivals while online are ignored.
                    if (offline) {
                        offline = false
                        // Notifying a copy lets a listener remove itself during the loop.
                        listeners?.toList()?.forEach { it.onBillingRetry() }
                    }
                }
            }
            connectivity.registerDefaultNetworkCallback(callback)
            networkCallback = callback
        }
        // No active network counts as offline.
        offline = connectivity.activeNetwork == null
        listeners?.toList()?.forEach { if (offline) it.onNoInternet() else it.onBillingReady() }
    }

    companion object {
        private val instance = BillingSession()

        @JvmStatic
        fun getInstance(): BillingSession = instance
    }
}

/** Hears a [BillingSession]. */
interface SessionListener {
    fun onBillingReady()
    fun onBillingRetry()
    fun onNoInternet()
    fun onEvent(sessionEvent: SessionEvent)
}

/** A change of the purchase session that ends a screen's interest in it. */
enum class SessionEvent {
    PURCHASE_DONE,
}
