/*
 * A process-wide holder with two untyped fields, both null until something sets them.
 */
package io.bytes

/** The TV's voice search, while one is bound: its service and its open connection. */
object VoiceSearchClient {
    @JvmField
    var service: Any? = null

    @JvmField
    var connection: Any? = null
}
