package app.mdns

import android.content.Context
import javax.jmdns.JmDNS
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Instantiates jMDNS and registers all service-type listeners.
 *
 * @property jmdnsHolder holder of the underlying JmDNS handle and its listener
 * @property appContext  application context for [CreateJmDnsTask]
 * @property serviceTypes List of mDNS service-type strings to listen for
 */
class JmDnsStartTask(
    private val jmdnsHolder: RefreshController,
    private val appContext: Context,
    private val serviceTypes: List<String>,
) {
    /**
     * Returns null on success, or the failure as a value. Only IOException is caught; other
     * exceptions reach the caller.
     */
    suspend fun run(): Exception? {
        return try {
            jmdnsHolder.jmdns?.let {
                it.close()
                jmdnsHolder.jmdns = null
            }
            jmdnsHolder.jmdns = withContext(Dispatchers.IO) {
                CreateJmDnsTask(appContext).run()
            }
            // A null handle means no local IPv4 address was found.
            if (jmdnsHolder.jmdns == null) {
                return Exception("Error 5052: JMDNS Creation failed!")
            }
            // Every service type shares the single listener held in serviceListener.
            for (type in serviceTypes) {
                (jmdnsHolder.jmdns as JmDNS).addServiceListener(
                    type,
                    jmdnsHolder.serviceListener,
                )
            }
            null
        } catch (e: IOException) {
            e.printStackTrace()
            e
        }
    }
}
