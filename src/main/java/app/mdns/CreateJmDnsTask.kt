package app.mdns

import android.content.Context
import javax.jmdns.JmDNS
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the device's local IP address and creates a JmDNS instance bound to it.
 *
 * @property appContext used to reach ConnectivityManager / WifiManager
 */
class CreateJmDnsTask(
    private val appContext: Context,
) {
    suspend fun run(): JmDNS? {
        val inetAddress = withContext(Dispatchers.IO) {
            LocalAddressLookup(appContext).run()
        }
        // With no local address there is no JmDNS. The caller treats null as failure. "osApps" is
        // the host name given to JmDNS.
        return if (inetAddress != null) JmDNS.create(inetAddress, "osApps") else null
    }
}
