/*
 * Handles one discovered service as a coroutine block. On the main thread it finds or adds the
 * matching row of the available-devices list, then passes that row and the service to
 * SearchActivityNew.updateDevice.
 */
package search

import app.discovery.DiscoveredService
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A found service joins the available device listed with its address and name, or becomes a new
 * row, named after it, when there is none.
 */
class ServiceFoundTask(
    private val activity: SearchActivityNew,
    private val info: DiscoveredService?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val ip = info?.host ?: return
        withContext(Dispatchers.Main) {
            val adapter = activity.availableDevicesListAdapter
            // A row matches only on both address and name, so the same address under a new name
            // gets its own row.
            val device = adapter.devices.firstOrNull { it.ip == ip && it.name == info.name } ?: ContactableDevice(ip, info.name).also {
                adapter.devices.add(it)
                adapter.notifyItemInserted(adapter.devices.lastIndex)
            }
            SearchActivityNew.updateDevice(activity, device, info)
        }
    }
}
