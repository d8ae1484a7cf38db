package touch

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

/**
 * A pressed view shrinks to [pressedScale] (0 leaves it as it is); releasing the finger inside
 * the view runs [action] with the view.
 */
class TouchHandler(
    private val action: ((View) -> Any?)?,
    private val pressedScale: Float = 0.9f,
    private val mode: Int = 0,
) : View.OnTouchListener {

    constructor(action: (View) -> Any?) : this(action, 0.9f, 0)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (pressedScale > 0f) {
                view.animate().scaleX(pressedScale).scaleY(pressedScale).setDuration(100).start()
            }
            MotionEvent.ACTION_UP -> {
                release(view)
                val bounds = Rect(0, 0, view.width, view.height)
                if (bounds.contains(event.x.toInt(), event.y.toInt())) action?.invoke(view)
            }
            MotionEvent.ACTION_CANCEL -> release(view)
        }
        return true
    }

    private fun release(view: View) {
        if (pressedScale > 0f) view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
    }
}
