/*
 * Copies each orientation reading into the handler's secondary field: degrees, or
 * ORIENTATION_UNKNOWN (-1) when the phone lies flat.
 */
package ads

import android.content.Context
import android.view.OrientationEventListener
import app.transport.ChannelHandler

/** Follows how the phone is turned while it is enabled, and keeps it in [handler]. */
class OrientationListener(context: Context, private val handler: ChannelHandler) : OrientationEventListener(context) {
    override fun onOrientationChanged(orientation: Int) {
        handler.secondary = orientation
    }
}
