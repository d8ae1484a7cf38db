/*
 * Waits until the player is ready, stores it on the activity so back presses can toggle its
 * fullscreen, then loads videoId from 0 seconds.
 */
package app.intent

import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

class VideoLoadCallback(
    val activity: InstructionsActivityNew,
    val videoId: String,
) : AbstractYouTubePlayerListener() {

    override fun onReady(youTubePlayer: YouTubePlayer) {
        activity.playerController = youTubePlayer
        youTubePlayer.loadVideo(videoId, 0f)
    }
}
