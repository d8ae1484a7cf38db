/*
 * Forwards headset plug broadcasts to a single listener as a Boolean, through one shared instance.
 */
package headset

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Hears headsets (the IR dongle) plugged in and out and tells [listener]. */
class HeadsetReceiver : BroadcastReceiver() {
    var listener: ((Boolean) -> Unit)? = null

    override fun onReceive(context: Context, intent: Intent) {
        // Plugged in is state 1; a missing extra counts as 0, which means unplugged.
        if (intent.action == Intent.ACTION_HEADSET_PLUG) listener?.invoke(intent.getIntExtra("state", 0) == 1)
    }

    companion object {
        @JvmStatic
        val instance = HeadsetReceiver()
    }
}
