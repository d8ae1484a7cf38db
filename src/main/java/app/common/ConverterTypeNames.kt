/*
 * Turns a converter type number into its name; a number outside 1 to 4, such as 7, gives
 * UNKNOWN(7).
 */
package app.common

/**
 * How a pattern's pulses are handed to the transmitter: 1 carrier cycles, 2 microseconds, 3 one
 * text of frequency and cycles, 4 carrier cycles padded to an even count.
 */
object ConverterTypeNames {
    @JvmStatic
    fun nameOf(type: Int): String = when (type) {
        1 -> "CYCLES"
        2 -> "MICROSECONDS"
        3 -> "STRING"
        4 -> "CYCLES_EVEN"
        else -> "UNKNOWN($type)"
    }
}
