/*
 * Lists discovery methods; mDNS is the only one defined.
 */
package servicediscovery

/** How a service was discovered. */
enum class DiscoveryMethod {
    MDNS,
}
