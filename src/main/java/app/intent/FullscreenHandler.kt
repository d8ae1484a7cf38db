package app.intent

import android.view.KeyEvent
import android.view.View
import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import app.dispatch2.DispatchLambda

class FullscreenHandler(
    val target: KeyEvent.Callback,
    val mode: Int,
) {

    fun enterFullscreen(fullscreenView: View, exitFullscreen: DispatchLambda) {
        when (mode) {
            0 -> { // InstructionsActivityNew
                val act = target as InstructionsActivityNew
                // isLoaded makes the back press handler leave fullscreen instead of finishing the
                // screen.
                act.isLoaded = true
                act.binding.normalContainer.visibility = View.GONE
                act.binding.fullscreenContainer.visibility = View.VISIBLE
                act.binding.fullscreenContainer.addView(fullscreenView)
            }
            else -> { // YouTubePlayerView
                val ytView = target as YouTubePlayerView
                // At least one listener must be registered. Each listener receives the fullscreen
                // view in turn.
                if (ytView.a.isEmpty()) {
                    throw IllegalStateException("To enter fullscreen you need to first register a FullscreenListener.")
                }
                for (listener in ytView.a as ArrayList<FullscreenHandler>) {
                    listener.enterFullscreen(fullscreenView, exitFullscreen)
                }
            }
        }
    }

    fun exitFullscreen() {
        when (mode) {
            0 -> { // InstructionsActivityNew
                val act = target as InstructionsActivityNew
                act.isLoaded = false
                act.binding.normalContainer.visibility = View.VISIBLE
                act.binding.fullscreenContainer.visibility = View.GONE
                // Removes the view added on entry, so a later entry starts from an empty
                // container.
                act.binding.fullscreenContainer.removeAllViews()
            }
            else -> { // YouTubePlayerView
                val ytView = target as YouTubePlayerView
                // Same rule as on entry: this throws when no listener is registered.
                if (ytView.a.isEmpty()) {
                    throw IllegalStateException("To enter fullscreen you need to first register a FullscreenListener.")
                }
                for (listener in ytView.a as ArrayList<FullscreenHandler>) {
                    listener.exitFullscreen()
                }
            }
        }
    }
}
