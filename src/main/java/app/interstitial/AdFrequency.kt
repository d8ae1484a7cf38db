/*
 * Sets whether an interstitial count outlives one controller (SESSION_LIFE) or ends with it.
 */
package app.interstitial

/** How shown interstitials are counted: for the whole app session, or per controller. */
enum class AdFrequency {
    SESSION_LIFE,
    CONTROLLER_LIFE,
}
