package app.mdns

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Restarts jMDNS discovery every 10 seconds while the scope is active.
 *
 * @property holder       holder of all mDNS state
 * @property appContext   application context passed to [JmDnsStartTask]
 * @property serviceTypes List of mDNS service-type strings to listen for
 */
class DiscoveryLoop(
    private val holder: RefreshController,
    private val appContext: Context,
    private val serviceTypes: List<String>,
) {
    /**
     * Each pass rebuilds JmDNS and re-registers listeners, then waits 10 s (10000 ms). The first
     * failure reports onDiscoveryFailed and ends the loop.
     */
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            try {
                val error = withContext(Dispatchers.IO) {
                    JmDnsStartTask(holder, appContext, serviceTypes).run()
                }
                if (error != null) {
                    holder.status?.onDiscoveryFailed()
                    return
                }
                // If the scope is cancelled during the wait, delay throws. The catch below then
                // returns to the loop condition, which is now false.
                delay(10000L)
            } catch (e: CancellationException) {
                // The loop condition ends the loop once the scope is cancelled
                continue
            } catch (e: Exception) {
                // Any other exception is reported the same way as a returned error.
                println(e)
                holder.status?.onDiscoveryFailed()
                return
            }
        }
    }
}
