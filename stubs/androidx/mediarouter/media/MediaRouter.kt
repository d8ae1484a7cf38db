// Stand-in for androidx.mediarouter (not served by the registries here): one router per process
// holding the cast routes that a run or a test publishes (publishRoute); selecting a route starts a
// session with its cast device in the stand-in cast framework. Only the members that the app calls.
package androidx.mediarouter.media

import android.content.Context
import android.os.Bundle
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastContext
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

class MediaRouter private constructor() {
    private val routeList = CopyOnWriteArrayList<RouteInfo>()
    private val callbacks = CopyOnWriteArrayList<Callback>()

    val routes: List<RouteInfo>
        get() = ArrayList(routeList)

    /**
     * Selector and flags are ignored, so every callback hears of every route; MediaRouter filters
     * routes by the selector's categories.
     */
    fun addCallback(selector: MediaRouteSelector, callback: Callback, flags: Int) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun removeCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    /** Publishes a cast device at [host] as a route, as discovery would; registered callbacks hear of it. */
    fun publishRoute(name: String, host: String): RouteInfo {
        val extras = Bundle()
        CastDevice(name, InetAddress.getByName(host)).putInBundle(extras)
        val route = RouteInfo(this, "cast:$host", name, extras)
        routeList.add(route)
        callbacks.forEach { it.onRouteAdded(this, route) }
        return route
    }

    /** Withdraws every published route. */
    fun clearRoutes() {
        val removed = ArrayList(routeList)
        routeList.clear()
        removed.forEach { route -> callbacks.forEach { it.onRouteRemoved(this, route) } }
    }

    class RouteInfo internal constructor(
        private val router: MediaRouter,
        val id: String,
        val name: String,
        val extras: Bundle?,
    ) {
        /**
         * Routes without a cast device in their extras do nothing here; the others start the cast
         * session at once, with no route provider involved.
         */
        fun select() {
            val device = CastDevice.getFromBundle(extras) ?: return
            CastContext.sharedInstance().sessionManager.startSession(device)
            router.callbacks.forEach { it.onRouteSelected(router, this) }
        }

        override fun toString() = "RouteInfo{ id=$id, name=$name }"
    }

    abstract class Callback {
        open fun onRouteAdded(router: MediaRouter, route: RouteInfo) {}
        open fun onRouteChanged(router: MediaRouter, route: RouteInfo) {}
        open fun onRouteRemoved(router: MediaRouter, route: RouteInfo) {}
        open fun onRouteSelected(router: MediaRouter, route: RouteInfo) {}
    }

    companion object {
        const val CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1

        private val instance = MediaRouter()

        @JvmStatic
        fun getInstance(context: Context): MediaRouter = instance
    }
}
