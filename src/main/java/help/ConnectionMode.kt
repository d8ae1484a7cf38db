/*
 * Two constants with no data; CONNECTION_INSTRUCTIONS has ordinal 0.
 */
package help

/** How the phone is being connected to the TV, as the help views tell it. */
enum class ConnectionMode {
    CONNECTION_INSTRUCTIONS,
    MANUAL_IP,
}
