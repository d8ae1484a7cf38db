/*
 * Turns raw touches into swipe or press events for three screens. The press point is kept between
 * events, so each later event's offset is measured from it. Only ACTION_DOWN updates that point,
 * and every event is consumed.
 */
package app.intent

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import app.media.CastMediaFragment
import app.remote.command.Direction
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import kotlin.math.abs

/**
 * Swipes on a screen's touch area, chosen by [kind]; [target] is the screen it acts on. Kind 0:
 * the small remote of the instructions screen, where a move past the screen's thresholds is a
 * swipe in its main direction. Kind 2: the round pad of the cast photos and videos screen; a swipe
 * sends the remote key of its direction. Kind 6: the External TV tab's volume control.
 */
class SwipeListener(val target: Any, val kind: Int) : View.OnTouchListener {

    private var downX = 0f
    private var downY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = event.x
            downY = event.y
        }
        // On ACTION_DOWN both offsets are zero.
        val dx = event.x - downX
        val dy = event.y - downY
        // In kind 6, view.width / 2 is integer division: with width 301, x = 150.5 turns the
        // volume up and x = 150 turns it down. Other kinds ignore the event.
        when (kind) {
            0 -> if (event.actionMasked == MotionEvent.ACTION_UP) {
                val activity = target as InstructionsActivityNew
                val swipe = when {
                    // Ties go horizontal. With both thresholds at 100, dx = 120 and dy = -40 gives
                    // Right, while dx = 60 gives no event.
                    abs(dx) >= abs(dy) && abs(dx) > activity.scrollThresholdX ->
                        if (dx > 0) MiniRemoteEvent.Right else MiniRemoteEvent.Left
                    abs(dy) > abs(dx) && abs(dy) > activity.scrollThresholdY ->
                        if (dy > 0) MiniRemoteEvent.Down else MiniRemoteEvent.Up
                    else -> null
                }
                if (swipe != null) activity.handleEvent(swipe)
            }
            2 -> {
                val fragment = target as CastMediaFragment
                when (event.actionMasked) {
                    // A press calls onControlTouch with Direction.UP before any movement is known.
                    MotionEvent.ACTION_DOWN -> fragment.onControlTouch(event, view, Direction.UP)
                    MotionEvent.ACTION_UP -> {
                        // Ties go vertical here, so a release with no movement (dx = dy = 0) gives
                        // UP; dx = -50 with dy = 20 gives LEFT.
                        val direction = if (abs(dx) > abs(dy)) {
                            if (dx > 0) Direction.RIGHT else Direction.LEFT
                        } else {
                            if (dy > 0) Direction.DOWN else Direction.UP
                        }
                        fragment.onControlTouch(event, view, direction)
                    }
                }
            }
            // The External TV tab's volume control: its right half turns the volume up, its left
            // half down.
            6 -> (target as app.remote.ui2.RemoteFragment).handleButtonTouch(event, view,
                if (event.x > view.width / 2) R.string.ir_key_volume_up else R.string.ir_key_volume_down)
        }
        // Returning true for every event keeps later moves and the release coming to this
        // listener, and the view performs no click of its own.
        return true
    }
}
