package callbacks

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import app.media.CastMediaFragment
import app.remote.command.Direction
import kotlin.math.abs

/**
 * Turns swipes on a view into moves for [owner], as chosen by [kind].
 * Kind 2: the round pad of the cast photos and videos screen; a swipe sends the remote key of its
 * direction through CastMediaFragment.onControlTouch.
 */
class SwipeTouchListener(private val owner: Any, private val kind: Int) : View.OnTouchListener {
    private var downX = 0f
    private var downY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (kind) {
            2 -> {
                val fragment = owner as CastMediaFragment
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.x
                        downY = event.y
                        fragment.onControlTouch(event, view, Direction.UP)
                    }
                    MotionEvent.ACTION_UP -> {
                        val dx = event.x - downX
                        val dy = event.y - downY
                        val direction = if (abs(dx) > abs(dy)) {
                            if (dx > 0) Direction.RIGHT else Direction.LEFT
                        } else {
                            if (dy > 0) Direction.DOWN else Direction.UP
                        }
                        fragment.onControlTouch(event, view, direction)
                    }
                }
            }
        }
        return true
    }
}
