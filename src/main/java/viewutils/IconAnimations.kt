/*
 * Chains two ViewPropertyAnimator runs. First a 150 ms shrink to zero, whose end action swaps the
 * image. Then a 300 ms grow back, whose end action runs the rest. With no actions, both animations
 * still play.
 */
package viewutils

import android.view.View

/**
 * Pops this icon: it shrinks away, [actions]' first one runs (it sets the new image), the icon
 * grows back and the other actions run in turn.
 */
fun View.playIconAnimation(vararg actions: Runnable) {
    animate().scaleX(0f).scaleY(0f).setDuration(150L).withEndAction {
        actions.firstOrNull()?.run()
        animate().scaleX(1f).scaleY(1f).setDuration(300L).withEndAction {
            actions.drop(1).forEach { it.run() }
        }.start()
    }.start()
}
