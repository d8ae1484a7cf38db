package keymaps

/** Checks on the key maps of the remote sets. */
object KeyMaps {
    /** A map needs its key names resolved when one names a string resource ("@string/power"). */
    fun qualifies(values: Map<String, String>): Boolean = values.keys.any { it.startsWith("@string/") }
}
