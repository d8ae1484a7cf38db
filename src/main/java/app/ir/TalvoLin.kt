/*
 * Plain mutable state with everything empty at first: an untyped logger and channel, and the mode
 * and index at 0.
 */
package app.ir

/** The IR blaster of the app: its logger, its channel with the transmitter, the converter mode. */
class TalvoLin {
    var logger: Any? = null
    var channel: Any? = null
    var converterMode: Int = 0
    var nextPatternIndex: Int = 0
}
