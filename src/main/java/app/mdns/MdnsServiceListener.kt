/*
 * Turns jmDNS events into scanner results. An added service triggers a resolve request. Each
 * resolved service that has an IPv4 address gets an id, is checked against the session's
 * reportedIds, is wrapped as an MdnsServiceItem, and is handed to the scanner on its own context
 * if it is still scanning.
 */
package app.mdns

import app.scanner.DeviceScanner
import servicediscovery.DiscoveryMethod
import java.net.Inet4Address
import java.util.Locale
import javax.jmdns.JmDNS
import javax.jmdns.ServiceEvent
import javax.jmdns.ServiceListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * mDNS service listener that forwards each newly resolved service to the active scanner.
 */
class MdnsServiceListener(
    private val session: RefreshController,
) : ServiceListener {
    override fun serviceAdded(event: ServiceEvent) {
        val jmdns = session.jmdns as JmDNS
        // Asks jmDNS to resolve the service, so the full info with addresses and TXT properties
        // later arrives in serviceResolved.
        jmdns.requestServiceInfo(
            event.type,
            event.name,
            1,
        )
    }

    override fun serviceRemoved(ev: ServiceEvent) {
        println("Service removed!: ${ev.info.name}")
    }

    override fun serviceResolved(ev: ServiceEvent) {
        // A service with no IPv4 address is dropped and never reported.
        val host = ev.info.inetAddresses
            .firstOrNull { it is Inet4Address }
            ?.hostAddress
            ?: return

        val extras = run {
            val info = ev.info
            // Collects the values of any "bt" TXT keys, matched case-insensitively.
            val bluetoothKeys = arrayOf("bt").map { it.lowercase(Locale.US) }.toSet()
            val values = ArrayList<String>()
            for (key in info.propertyNames.asSequence()) {
                if (key.lowercase(Locale.US) in bluetoothKeys) {
                    info.getPropertyString(key)?.let { values.add(it) }
                }
            }
            values
        }

        // First identifier-like TXT property; otherwise the joined extras or the service name
        val id: String = run {
            val info = ev.info
            val keys = mutableListOf("uuid", "id", "serialnumber")
            keys.addAll(arrayOf("bt", "u"))
            val uuidKeys = keys.map { it.lowercase(Locale.US) }.toSet()

            val names = info.propertyNames
            while (names.hasMoreElements()) {
                val key = names.nextElement()
                if (key.lowercase(Locale.US) in uuidKeys) {
                    // The first matching key in property enumeration order wins, whichever of
                    // "uuid", "id" and so on that is.
                    return@run info.getPropertyString(key)
                }
            }
            if (extras.isNotEmpty()) extras.joinToString("_") else info.name
        }

        // An id already reported this session is skipped, so repeated resolves of one device reach
        // the scanner only once.
        if (id in session.reportedIds) {
            return
        }

        // ServiceKeys can name a per-type TXT property whose value becomes the shown name;
        // otherwise the mDNS service name is used.
        val typeKey = ServiceKeys.serviceKeys[ev.type.lowercase(Locale.US)]
        val name = typeKey
            ?.let { ev.info?.getPropertyString(it) }
            ?: ev.name

        // The id is recorded even when the status is null, so later resolves of that device are
        // ignored as well.
        session.reportedIds.add(id)
        val status = session.status ?: return
        ev.info.port
        val serviceDevice = MdnsServiceItem().apply {
            val item = this
            item.name = name
            item.host = host
            item.id = id
            item.type = DiscoveryMethod.MDNS
            item.attributes = extras
            serviceInfo = ev.info
        }
        synchronized(status) {
            val listener = status.scanListener
            if (listener != null) {
                val scanner = listener as DeviceScanner
                if (scanner.isScanning) {
                    CoroutineScope(scanner.scanContext).launch {
                        scanner.onDeviceFound(serviceDevice)
                    }
                }
            }
        }
    }
}
