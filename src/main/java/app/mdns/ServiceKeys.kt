/*
 * Holds an empty map, so every service-type lookup finds no TXT key.
 */
package app.mdns

/**
 * Service types whose display name is read from a TXT property instead of the instance name,
 * keyed by the lower-case service type. The browsed types use the instance name.
 */
object ServiceKeys {
    val serviceKeys: Map<String, String> = emptyMap()
}
