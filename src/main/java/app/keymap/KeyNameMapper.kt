/*
 * An identity mapping: every key name comes back unchanged.
 */
package app.keymap

/** The adapter's name of a remote key; the network adapters use the app's key names as they are. */
object KeyNameMapper {
    @JvmStatic
    fun map(name: String): String = name
}
