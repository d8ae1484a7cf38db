/*
 * When the player is prepared, hands its duration in whole seconds to the completion callback, so
 * 125400 ms becomes 125.
 */
package app.player

import android.media.MediaPlayer
import app.lambda.dispatch.SwitchLambda

internal class PreparedListener(
    completion: SwitchLambda
) : MediaPlayer.OnPreparedListener {

    private val completion: ClickCallback = completion

    override fun onPrepared(player: MediaPlayer) {
        // reports the duration in seconds
        completion.invoke(player.duration / 1000)
    }
}
