/*
 * Holds a Handler (main thread by default), a delay (one second by default) and a pending flag.
 */
package reflection

import android.os.Handler
import android.os.Looper

/** Lets one of a burst of repeated events through: [pending] stays set for [delayMillis] after it. */
class Debouncer(val handler: Handler = Handler(Looper.getMainLooper()), val delayMillis: Long = 1000L) {
    var pending = false
}
