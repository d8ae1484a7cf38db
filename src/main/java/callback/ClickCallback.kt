package callback

/** Completion of a command sent to the TV: null on success, else the error. */
typealias ClickCallback = (Exception?) -> Unit
