/*
 * After a seek, shows the player's position in seconds in the player view's time text and seek
 * bar, unless the completion is to be skipped.
 */
package app.player

import android.media.MediaPlayer

internal class SeekListener(
    private val playback: PlaybackController,
    private val mediaPlayer: AudioPlayer
) : MediaPlayer.OnSeekCompleteListener {

    override fun onSeekComplete(mp: MediaPlayer) {
        // A true flag is consumed here, so only the next completion is skipped.
        val pending = playback.pendingSeek as Boolean?
        if (pending == true) {
            playback.pendingSeek = false
            return
        }
        val i = mediaPlayer.currentPosition / 1000
        val playerView = playback.findPlayerView()
        if (playerView != null) {
            if (playerView.isFinished) return
            playerView.binding.timeText.text = ActiveSession.formatTime(i)
            playerView.binding.seekBar.progress = i
        }
    }
}
