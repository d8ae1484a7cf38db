/*
 * Holds the power action chosen for a phrase together with an optional error text.
 */
package voice

/** "power on", "power off", or "power" alone (NONE); [errorText] is set when the phrase is unclear. */
data class SendPowerIntent(val action: PowerAction, val errorText: String?)

enum class PowerAction {
    ON,
    OFF,
    NONE,
}
