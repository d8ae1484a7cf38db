/*
 * A thin wrapper over android.util.Log. Any level but 0 silences info, while errors always log
 * with their throwable.
 */
package app.irlog

import android.util.Log

/** Logs the steps of the IR transmitter under [tag]; with [level] 0 the info lines are logged too. */
class IrLogger(val tag: String, private val level: Int) {
    fun info(message: String) {
        if (level == 0) Log.i(tag, message)
    }

    fun error(message: String, e: Throwable?) {
        Log.e(tag, message, e)
    }
}
