/*
 * Steps the host's progress dialog through ten status strings. Each step waits a random delay
 * first and stops early once the scope is no longer active.
 */
package app.cast.image

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PageProgressAnimator(private val hostActivity: CastActivity) {
    suspend fun animate(scope: CoroutineScope) {
        val messages = arrayListOf(2131886177, 2131886179, 2131886180, 2131886181, 2131886182, 2131886183, 2131886184, 2131886185, 2131886186, 2131886178)
        // Ten messages give 0.1, so progress goes 0.1, 0.2 and so on up to 1.0 at the last
        // message.
        val increment = messages.size / 100.0f
        for ((index, stringRes) in messages.withIndex()) {
            // Random pause before the next status message
            delay(I9.e.e())
            // Checked after each delay, so cancellation skips every remaining status update.
            if (!scope.isActive) return
            hostActivity.progressDialog()?.let { dialog ->
                dialog.updateStatus(stringRes, increment * (index + 1))
            }
        }
    }
}
