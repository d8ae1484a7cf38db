/*
 * Only kind 12 does anything: it casts target to ConnectViewModel and posts each step as a
 * StatusUpdate; any other kind ignores the step.
 */
package callbacks

import connect.ConnectViewModel
import status.StatusUpdate

/** Hears the steps of a wake-up: kind 12 shows each step on the connect screen of [target]. */
class WakeUpListener(private val target: Any?, private val kind: Int) : (String) -> Unit {
    override fun invoke(step: String) {
        when (kind) {
            12 -> (target as ConnectViewModel).postState(StatusUpdate(step, null))
        }
    }
}
