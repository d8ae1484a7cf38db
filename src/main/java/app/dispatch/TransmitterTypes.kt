/*
 * Int constants for transmitter kinds, starting at 1. nameOf turns them into log text and formats
 * any other value as UNKNOWN with its number, for example UNKNOWN(7).
 */
package app.dispatch

/** The kinds of IR transmitter a phone can have. */
object TransmitterTypes {
    /** No transmitter was found. */
    const val UNDEFINED = 1

    /** The phone's own IR blaster (ConsumerIrManager). */
    const val ACTUAL = 2

    /** An IR dongle on the headset jack, driven by audio. */
    const val AUDIO = 3

    @JvmStatic
    fun nameOf(type: Int): String = when (type) {
        UNDEFINED -> "UNDEFINED"
        ACTUAL -> "ACTUAL"
        AUDIO -> "AUDIO"
        else -> "UNKNOWN($type)"
    }
}
