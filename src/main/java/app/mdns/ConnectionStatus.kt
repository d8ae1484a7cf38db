package app.mdns

/** Receives the results of an mDNS browse: found services go to [scanListener]. */
interface ConnectionStatus {
    /** The scanner that found services are handed to, or null to drop them. */
    val scanListener: Any?

    fun onDiscoveryFailed()
}
