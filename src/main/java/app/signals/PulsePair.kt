package app.signals

/** One mark ([high]) and the space after it ([low]), in carrier cycles. */
class PulsePair(val high: Int, val low: Int)
