/*
 * Routes a callback to a music action view by kind: 0 animates the progress ring to the given
 * number, 1 sets the action from a result, and any other value runs the action click.
 */
package app.player

import slideshow2.ActionType
import slideshow2.MusicActionView

internal class UiCallback(private val owner: MusicActionView, private val kind: Int) : ClickCallback {

    override fun invoke(o: Any?) {
        when (kind) {
            0 -> {
                val floatValue = (o as Number).toFloat()
                val progressRing = owner.binding.progressRing
                progressRing.setProgressWithAnimation(floatValue)
            }

            1 -> {
                // An exception falls back to download after its message is printed, while null
                // switches to play.
                val e = o as Exception?
                if (e != null) {
                    val localizedMessage = e.localizedMessage
                    println(localizedMessage)
                    owner.setAction(ActionType.DOWNLOAD)
                } else {
                    owner.setAction(ActionType.PLAY)
                }
            }

            2 -> owner.handleActionClick()
            else -> owner.handleActionClick()
        }
    }
}
