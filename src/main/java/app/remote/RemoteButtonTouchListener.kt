/*
 * Turns touches on the remote's control areas into remote commands, with one listener per area
 * chosen by mode. Mode 0 splits the d-pad into four triangular zones. ACTION_DOWN highlights the
 * zone's arrow through fragment.showButton, and ACTION_UP sends the command for the arrow held in
 * fragment.currentView, then fades it out. Mode 1 toggles play and pause on each press. Any other
 * mode splits the volume area into halves that follow the layout direction.
 */
package app.remote

import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import com.bravovik.remoteforandroidtv.R
import control.RemoteCommand
import config.AppConfig
import java.util.Locale

class RemoteButtonTouchListener(
    val fragment: RemoteControlFragment,
    val mode: Int
) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return when (mode) {
            0 -> {
                val binding = fragment.binding
                // Returning false leaves the event unconsumed when the fragment's view binding has
                // been cleared.
                if (binding == null) return false
                
                if (event.action == MotionEvent.ACTION_UP) {
                    fragment.currentView?.let { v ->
                        val tag = v.tag
                        // Undoes the entry that showButton added on press.
                        fragment.pressedTags.remove(tag)
                        // The tag must parse as an integer, or NumberFormatException is thrown.
                        // Tags 1 to 4 map to left, up, right and down, and any other number sends
                        // nothing but still fades the view.
                        when (tag.toString().toInt()) {
                            1 -> fragment.sendCommand(RemoteCommand.LEFT)
                            2 -> fragment.sendCommand(RemoteCommand.UP)
                            3 -> fragment.sendCommand(RemoteCommand.RIGHT)
                            4 -> fragment.sendCommand(RemoteCommand.DOWN)
                        }
                        AppConfig.fadeOut(v, 300, null, 0, 6)
                    }
                } else if (event.action == MotionEvent.ACTION_DOWN) {
                    val touchX = event.x
                    val touchY = event.y
                    val centerX = fragment.centerX
                    val downBtn = binding.downIV
                    val upBtn = binding.upIV

                    // Each quadrant picks whichever of its two edges is nearer. Example: with
                    // edgeSize 200, a touch at x 40, y 100 gives 40 < 100 and picks left, while x
                    // 150, y 60 picks up.
                    if (touchX < centerX) {
                        if (touchY < fragment.edgeSize) {
                            if (touchX < touchY) {
                                fragment.showButton(binding.leftIV)
                            } else {
                                fragment.showButton(upBtn)
                            }
                        } else {
                            // Lower left compares the distance to the left edge, x, with the
                            // distance to the bottom edge, measuredHeight minus y.
                            if (touchX < view.measuredHeight - touchY) {
                                fragment.showButton(binding.leftIV)
                            } else {
                                fragment.showButton(downBtn)
                            }
                        }
                    } else {
                        if (touchY < fragment.edgeSize) {
                            // On the right half, measuredWidth minus x is the distance to the
                            // right edge.
                            if (view.measuredWidth - touchX < touchY) {
                                fragment.showButton(binding.rightIV)
                            } else {
                                fragment.showButton(upBtn)
                            }
                        } else {
                            if (view.measuredWidth - touchX < view.measuredHeight - touchY) {
                                fragment.showButton(binding.rightIV)
                            } else {
                                fragment.showButton(downBtn)
                            }
                        }
                    }
                }
                // Consuming ACTION_DOWN is what lets the later ACTION_UP reach this listener.
                true
            }
            1 -> {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // With no context the press does nothing, but it is still consumed.
                    fragment.context?.let { ctx ->
                        val playIcon: Int
                        // The command and icon follow isPlaying as it was before this press. The
                        // flag flips afterwards, so the next press takes the other branch.
                        if (fragment.isPlaying) {
                            fragment.sendCommand(RemoteCommand.PLAY)
                            playIcon = R.drawable.ic_play
                        } else {
                            fragment.sendCommand(RemoteCommand.PAUSE)
                            playIcon = R.drawable.ic_pause
                        }
                        fragment.isPlaying = !fragment.isPlaying

                        // The icon swap is passed to AppConfig.fadeOut as a lambda rather than
                        // applied here.
                        fragment.binding?.let { binding ->
                            AppConfig.fadeOut(
                                binding.vcrPlayContainer as AppCompatImageView,
                                300,
                                {
                                    (binding.vcrPlayContainer as AppCompatImageView)
                                        .setImageDrawable(ContextCompat.getDrawable(ctx, playIcon))
                                },
                                0,
                                4
                            )
                        }
                    }
                }
                true
            }
            else -> {
                val binding = fragment.binding
                if (binding == null) return false

                val touchX = event.x.toDouble()
                val screenWidth = view.measuredWidth
                // The split sits at half of measuredWidth, for example 540 for a 1080-pixel-wide
                // area, with x relative to this view.
                val centerScreen = screenWidth * 0.5

                if (touchX < centerScreen) {
                    // In right-to-left locales the halves swap, so the left half raises volume.
                    // The direction is read from Locale.getDefault on every touch.
                    if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                        // Every action is forwarded; handleVolumeTouch itself picks out down and
                        // up.
                        fragment.handleVolumeTouch(event, binding.volUpIV, RemoteCommand.VOLUP)
                    } else {
                        fragment.handleVolumeTouch(event, binding.volDownIV, RemoteCommand.VOLDOWN)
                    }
                } else {
                    if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                        fragment.handleVolumeTouch(event, binding.volDownIV, RemoteCommand.VOLDOWN)
                    } else {
                        fragment.handleVolumeTouch(event, binding.volUpIV, RemoteCommand.VOLUP)
                    }
                }
                true
            }
        }
    }
}
