package app.input

/** One byte of an IR key report. */
class InputKey(val value: Int)
