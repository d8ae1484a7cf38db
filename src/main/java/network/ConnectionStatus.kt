/*
 * Result of NetworkMonitor.currentStatus, chosen from the active network's transports.
 */
package network

/** How the phone is connected: by Wi-Fi, by another network, or not at all. */
enum class ConnectionStatus {
    WIFI,
    OTHER,
    NONE,
}
