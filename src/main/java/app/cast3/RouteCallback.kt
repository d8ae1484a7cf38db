/*
 * Listens to MediaRouter route events. When an added or changed route has the helper's targetHost,
 * it stops further route updates and hands that route to CastSessionHelper.connectToRoute.
 */
package app.cast3

import androidx.mediarouter.media.MediaRouter
import app.remote5.RemoteViewModel
import app.ui.RecyclerAdapterView

class RouteCallback(val helper: CastSessionHelper) : MediaRouter.Callback() {

    fun handleRouteUpdate(route: MediaRouter.RouteInfo) {
        val target = helper.targetHost ?: return
        val candidate = CastSessionHelper.getRouteHostAddress(route) ?: return
        if (target.equals(candidate)) {
            // The context comes from the adapter behind listHolder's holder; without a view, the
            // update is dropped.
            val view = helper.listHolder?.holder as RecyclerAdapterView?
            val context = view?.let { (it.getAdapter() as RemoteViewModel).activityContext }
                ?: return
            // Unregistering first stops this callback from firing again while the connection
            // starts.
            helper.disconnect(context = context, endSession = false, stopRouteUpdates = true, resetState = false)
            helper.connectToRoute(context, route)
        }
    }

    override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
        super.onRouteAdded(router, route)
        handleRouteUpdate(route)
    }

    override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
        super.onRouteChanged(router, route)
        handleRouteUpdate(route)
    }

    override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
        super.onRouteRemoved(router, route)
        println("REmoved: $route")
    }
}
