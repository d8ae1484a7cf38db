package app.code

/** An IR code: its carrier [frequency] in Hz and its on/off [pulses] in carrier cycles. */
class IrCode(val frequency: Int, val pulses: IntArray) {
    /** The pulses in the unit of converter type [type]: 2 gives microseconds, others cycles. */
    fun pulsesFor(type: Int): IntArray =
        if (type == 2) IntArray(pulses.size) { (pulses[it] * 1000000L / frequency).toInt() } else pulses
}
