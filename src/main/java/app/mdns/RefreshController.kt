package app.mdns

import java.util.HashSet
import javax.jmdns.JmDNS

/**
 * The state of one mDNS browse of [serviceTypes]: the JmDNS handle, the listener registered for
 * every type, the ids of the services already reported and the status that receives the results.
 * A new browse pass starts every [monitorTimeoutMillis].
 */
class RefreshController(
    val serviceTypes: List<String>,
    val monitorTimeoutMillis: Long,
    status: ConnectionStatus?,
) {
    /** The status that receives results and failures. */
    var dialogHolder: ConnectionStatus? = status

    /** The JmDNS handle of the current pass. */
    var listenerHolder: JmDNS? = null

    /** The service listener, shared by every service type. */
    var runnable: MdnsServiceListener? = MdnsServiceListener(this)

    /** Ids of the services already reported. */
    val handler: HashSet<String> = HashSet()

    /** Forgets the reported services, so each is reported again when it is next resolved. */
    fun refresh() {
        synchronized(handler) { handler.clear() }
    }
}
