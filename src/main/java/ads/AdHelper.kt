/*
 * Keeps the state of the headset-jack remote's gate; the headset listener is the only code here
 * that changes commandsEnabled.
 */
package ads

/**
 * The headset-jack remote's gate: keys go out only while the IR dongle is plugged in; the keys held
 * back are counted for the prompts that [host] shows (the search animation, an ad, a hint).
 */
class AdHelper(activity: AdHost) {
    var host: AdHost? = activity
    /**
     * Stays false until a plug-in is reported, so no keys go out at start.
     */
    var commandsEnabled = false
    var attemptCount = 0
    var maxPowerWithoutInput = 0
    var receiverRegistered = false

    /** Told by HeadsetReceiver whether a headset (the dongle) is plugged in. */
    val headsetListener: (Boolean) -> Unit = { plugged -> commandsEnabled = plugged }
}
