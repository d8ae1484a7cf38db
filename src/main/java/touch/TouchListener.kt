/*
 * Handles the raw touch events of one view. ACTION_DOWN starts the shrink and the repeat loop.
 * ACTION_UP and ACTION_CANCEL both go through release, which stops the loop and restores the
 * scale. Only an UP inside the view's bounds fires the click. The repeat Runnable is kept in a
 * field so that release can remove it from the main-thread handler.
 */
package touch

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

/**
 * A touched button: it shrinks while pressed. [onClick] runs when the finger is released inside
 * the view; [onEachTouch] gets every touch event; [onPressRepeat] runs when the finger goes down
 * and again every [REPEAT_MS] while it is held, until it is lifted. [flags] are the caller's
 * (which arguments it left at their defaults). A pressed view shrinks to [pressedScale] (0 leaves
 * it as it is).
 */
open class TouchListener @JvmOverloads constructor(
    private val onClick: ((View) -> Any?)? = null,
    private val onEachTouch: View.OnTouchListener? = null,
    private val flags: Int = 0,
    private val onPressRepeat: ((View) -> Unit)? = null,
    private val pressedScale: Float = 0.9f,
) : View.OnTouchListener {

    private val handler = Handler(Looper.getMainLooper())
    private var repeat: Runnable? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The extra listener sees every event first, and its return value is ignored.
        onEachTouch?.onTouch(view, event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (pressedScale > 0f) view.animate().scaleX(pressedScale).scaleY(pressedScale).setDuration(100).start()
                // The action runs once at the press, then after 500 ms, then every 200 ms. If the
                // finger is held for 1 s, it runs at 0, 500, 700 and 900 ms.
                onPressRepeat?.let { action ->
                    action(view)
                    val again = object : Runnable {
                        override fun run() {
                            action(view)
                            // The runnable posts itself again, so it stops only when release
                            // removes it.
                            handler.postDelayed(this, REPEAT_MS)
                        }
                    }
                    repeat = again
                    handler.postDelayed(again, FIRST_REPEAT_MS)
                }
            }
            MotionEvent.ACTION_UP -> {
                release(view)
                // Event coordinates are relative to the view, so its own rectangle at 0,0 is the
                // hit area. Rect.contains leaves out the right and bottom edges.
                val bounds = Rect(0, 0, view.width, view.height)
                if (bounds.contains(event.x.toInt(), event.y.toInt())) onClick?.invoke(view)
            }
            MotionEvent.ACTION_CANCEL -> release(view)
        }
        // Every event is consumed. Returning true from ACTION_DOWN is what lets this listener
        // receive the later UP and CANCEL.
        return true
    }

    private fun release(view: View) {
        repeat?.let { handler.removeCallbacks(it) }
        repeat = null
        if (pressedScale > 0f) view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
    }

    companion object {
        const val FIRST_REPEAT_MS = 500L
        const val REPEAT_MS = 200L
    }
}
