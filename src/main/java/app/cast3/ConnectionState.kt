/*
 * Three states of the cast connection, with idle and connected sharing one value.
 */
package app.cast3

/** Where the cast connection of [CastSessionHelper] stands. */
enum class ConnectionState {
    IDLE_OR_CONNECTED,
    DISCOVERING,
    CONNECTING,
}
