package app.pattern

/** What a transmitter sends: the carrier [frequency] in Hz and the [pattern] in its unit. */
class TransmitPattern(val frequency: Int, val pattern: Any)
