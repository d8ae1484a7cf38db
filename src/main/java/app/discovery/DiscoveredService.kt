/*
 * The base for discovered services. Subclasses supply a display label and property rows, while the
 * four shared fields start null and are set from outside.
 */
package app.discovery

import app.properties.PropertyRow
import servicediscovery.DiscoveryMethod

/** A service found on the network: its name, the host it runs on, its id and its kind. */
abstract class DiscoveredService {
    var name: String? = null
    var host: String? = null
    var id: String? = null
    var type: DiscoveryMethod? = null

    abstract fun displayType(): String

    abstract fun properties(): List<PropertyRow>
}
