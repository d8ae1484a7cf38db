/*
 * Holds one mDNS browse. The listener shared by all types reports each service once, using
 * reportedIds to skip ids already reported, and refresh clears that set so the next pass reports
 * every service again.
 */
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
    var status: ConnectionStatus? = status

    /** The JmDNS handle of the current pass. */
    var jmdns: JmDNS? = null

    /** The service listener, shared by every service type. */
    var serviceListener: MdnsServiceListener? = MdnsServiceListener(this)

    /** Ids of the services already reported. */
    val reportedIds: HashSet<String> = HashSet()

    /** Forgets the reported services, so each is reported again when it is next resolved. */
    fun refresh() {
        // Locks the set itself, so adds made under the same lock cannot interleave with the clear.
        synchronized(reportedIds) { reportedIds.clear() }
    }
}
