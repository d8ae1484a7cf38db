/*
 * Seven controller states, running from idle through the two limits reached.
 */
package app.interstitial

/** The states of an interstitial controller; the last four block showing. */
enum class AdState {
    IDLE,
    LOADING,
    POPPING,
    PENDING,
    CANCELED,
    MAX_POP_REACHED,
    MAX_FAILED_REACHED,
}
