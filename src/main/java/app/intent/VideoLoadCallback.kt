package app.intent

import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import youtube.listener.AbstractYouTubePlayerListener
import youtube.player.YouTubePlayer
import youtube.bridge.YouTubePlayerBridge

class VideoLoadCallback(
    val activity: InstructionsActivityNew,
    val videoId: String,
) : AbstractYouTubePlayerListener() {

    override fun onReady(youTubePlayer: YouTubePlayer) {
        // Stored so that a back press can toggle fullscreen through this player.
        activity.pendingRequest = youTubePlayer
        val bridge = youTubePlayer as YouTubePlayerBridge
        // Starts the video at 0 seconds once the player is ready.
        bridge.invoke(bridge.webView, "loadVideo", videoId, 0f)
    }
}
