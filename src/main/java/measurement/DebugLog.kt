/*
 * Writes a debug-level line to Android's log under the given tag.
 */
package measurement

import android.util.Log

/** Debug lines of the app, under a tag each. */
object DebugLog {
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
