/*
 * Two fixed values, so code that reads the extra has only these two cases to tell apart.
 */
package connection

/** The screen that opened the connection screen, handed over as the "connection_referer" extra. */
enum class ConnectionReferer {
    SEARCH,
    MANUAL_CONNECTION,
}
