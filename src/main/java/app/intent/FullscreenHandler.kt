/*
 * Shows the video player's fullscreen view in place of the normal layout on the instructions
 * screen, and swaps back when the player leaves fullscreen. Only mode 0 is handled; other modes
 * ignore both events. The isFullscreen flag set here is what BackPressHandler mode 0 reads to
 * decide between leaving fullscreen and finishing.
 */
package app.intent

import android.view.KeyEvent
import android.view.View
import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener

class FullscreenHandler(
    val target: KeyEvent.Callback,
    val mode: Int,
) : FullscreenListener {

    override fun onEnterFullscreen(fullscreenView: View, exitFullscreen: () -> Unit) {
        when (mode) {
            0 -> { // InstructionsActivityNew
                // target is typed as KeyEvent.Callback and must actually be this activity.
                val act = target as InstructionsActivityNew
                // isFullscreen makes the back press handler leave fullscreen instead of finishing the
                // screen.
                act.isFullscreen = true
                act.binding.normalContainer.visibility = View.GONE
                act.binding.fullscreenContainer.visibility = View.VISIBLE
                // The player provides the view to show; on exit, removeAllViews detaches it, so
                // repeated entries do not pile up views in the container.
                act.binding.fullscreenContainer.addView(fullscreenView)
            }
        }
    }

    override fun onExitFullscreen() {
        when (mode) {
            0 -> { // InstructionsActivityNew
                val act = target as InstructionsActivityNew
                act.isFullscreen = false
                act.binding.normalContainer.visibility = View.VISIBLE
                act.binding.fullscreenContainer.visibility = View.GONE
                act.binding.fullscreenContainer.removeAllViews()
            }
        }
    }
}
