/*
 * Wraps a resolved jmDNS ServiceInfo, deriving a type label and property rows from it.
 */
package app.mdns

import app.discovery.DiscoveredService
import app.properties.PropertyRow
import javax.jmdns.ServiceInfo

class MdnsServiceItem : DiscoveredService() {
    lateinit var serviceInfo: ServiceInfo
    lateinit var attributes: List<String>
    override fun displayType(): String {
        // For "_http._tcp.local." the suffix and underscores are stripped, giving "http service".
        var s = serviceInfo.type.replace(
            "._tcp.local.",
            "",
        )
        s = s.replace("_", "")
        return "$s service"
    }

    override fun properties(): List<PropertyRow> {
        val info = serviceInfo
        val propertyMap = HashMap<String, String>()
        val keys = info.propertyNames
        while (keys.hasMoreElements()) {
            val key = keys.nextElement() as String
            val value = info.getPropertyString(key)
            // Keys with no string value are skipped, and rows come out in HashMap order rather
            // than TXT order.
            if (value != null) {
                propertyMap[key] = value
            }
        }
        return propertyMap.entries.map { (key, value) -> PropertyRow(key, value) }
    }
}
