/*
 * Connects the Google Cast session to a chosen MediaRouter route and tracks progress in
 * connectionState. Routes and sessions are matched by their CastDevice host address, read through
 * getRouteHostAddress and findConnectedSession. connectToRoute ends any session on another host,
 * registers sessionListener once, sets CONNECTING and selects the route. RouteCallback calls back
 * into it when a route with targetHost appears.
 */
package app.cast3

import android.content.Context
import androidx.mediarouter.media.MediaRouter
import app.dispatch.TvRemoteCallback
import app.tasks.MultiPurposeWorker
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient

class CastSessionHelper(val listHolder: MultiPurposeWorker?) {

    /**
     * Host address that RouteCallback waits for; while it is null, every route update is ignored.
     */
    var targetHost: String? = null
    var connectionState: ConnectionState = ConnectionState.IDLE_OR_CONNECTED
    val routeCallback = RouteCallback(this)
    val sessionListener = TvRemoteCallback(this, method = 7)

    companion object {

        // Returns the current session's media client only when the session is connected and its
        // device host address equals host; a null host never matches.
        @JvmStatic
        fun findConnectedSession(context: Context, host: String?): RemoteMediaClient? {
            val session = CastContext.getSharedInstance(context).sessionManager.currentCastSession
            if (session != null) {
                val client = session.remoteMediaClient
                if (client != null) {
                    val device = session.castDevice ?: return null
                    val ip = device.inetAddress.hostAddress ?: return null
                    if (session.isConnected && ip.equals(host)) return client
                }
            }
            return null
        }

        @JvmStatic
        fun getRouteHostAddress(route: MediaRouter.RouteInfo): String? {
            // Any exception while reading the route extras yields null, the same result as a route
            // without a cast device.
            return try {
                val device = CastDevice.getFromBundle(route.extras)
                device?.inetAddress?.hostAddress
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * The flags act independently. stopRouteUpdates also unregisters routeCallback, and both
     * stopRouteUpdates and resetState reset the state to IDLE_OR_CONNECTED.
     */
    fun disconnect(
        context: Context,
        endSession: Boolean,
        stopRouteUpdates: Boolean,
        resetState: Boolean,
    ) {
        if (endSession)
            CastContext.getSharedInstance(context).sessionManager.endCurrentSession(true)
        if (stopRouteUpdates) {
            val mediaRouterInst = MediaRouter.getInstance(context)
            mediaRouterInst.removeCallback(routeCallback)
            connectionState = ConnectionState.IDLE_OR_CONNECTED
        }
        if (resetState)
            connectionState = ConnectionState.IDLE_OR_CONNECTED
    }

    fun connectToRoute(context: Context, route: MediaRouter.RouteInfo) {
        val session = CastContext.getSharedInstance(context).sessionManager.currentCastSession
        val routeHost = if (session != null) {
            val device = session.castDevice
            device?.inetAddress?.hostAddress
        } else
            null

        // If the session is already on this route's host, there is nothing to do. With no session
        // and an unreadable route host, both sides are null, so this also returns.
        if (routeHost == getRouteHostAddress(route)) return

        // The session on the other host is ended first; connectionState and route updates are left
        // as they are.
        disconnect(context, endSession = true, stopRouteUpdates = false, resetState = false)

        // the session listener is added only once
        val listener = sessionListener
        if (!listener.isRegistered) {
            listener.isRegistered = true
            CastContext.getSharedInstance(context).sessionManager.addSessionManagerListener(listener, CastSession::class.java)
        }

        connectionState = ConnectionState.CONNECTING
        route.select()
    }
}
