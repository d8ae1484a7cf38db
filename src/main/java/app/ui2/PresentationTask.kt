/*
 * Runnable with two modes for taking the presentation off screen. Mode 0 hands the presentation
 * view to AppConfig.hide, with a mode-1 task as the follow-up. Any other mode detaches the view
 * from its parent. Both modes do nothing when the state has no host or the host's layout holds no
 * presentation view.
 */
package app.ui2

import android.view.ViewGroup
import config.AppConfig

class PresentationTask(
    private val owner: PresentationState,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                    val host = owner.host
                    run {
                            if (host == null) return@run
                            val presentationView = (host as TouchPadFragment).getPresentationView()
                            if (presentationView == null) return@run
                            // The view is removed only when AppConfig.hide runs the mode-1 task
                            // given here.
                            AppConfig.hide(presentationView, 0L,
                                PresentationTask(owner, 1))
                        }
                }
            else -> {
                    val host = owner.host
                    run {
                            if (host == null) return@run
                            // The view is found again by its tag, so if it has already been
                            // detached the lookup returns null and nothing happens.
                            val presentationView = (host as TouchPadFragment).getPresentationView()
                            if (presentationView == null) return@run
                            (presentationView.parent as? ViewGroup)?.removeView(presentationView)
                        }
                }
        }
    }
}
