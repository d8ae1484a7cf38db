package com.bravovik.remoteforandroidtv.onlinecontainer.features.touchpad

import app.analytics.AnalyticsEvent
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import app.remote.command.MovementCommand
import app.remote.command.TapCommand
import app.dispatch.RemoteUiHelpers
import app.remote.command.Direction
import input.TouchPadListener
import app.tasks.DispatchRunnable
import app.ui2.TouchPadFragment
import kotlin.math.abs

/**
 * Turns raw touches into remote commands. One finger sends a direction each time it travels more
 * than 180 px along an axis from the last anchor. Two or more fingers send only vertical movement,
 * and they go through the parent listener.
 */
class TouchPadSurfaceView : ConstraintLayout {

    /**
     * The no-argument Handler posts to the looper of the thread that constructs this view.
     */
    private val handler: Handler = Handler()
    var callback: TouchPadListener? = null
    /** Set when a press has been held for half a second. */
    var tapped = false

    private var downX: Float = 0.0f
    private var downY: Float = 0.0f
    private var lastX: Float = 0.0f
    private var lastY: Float = 0.0f
    private var tapPending: Boolean = false
    private var downTime: Long = 0
    private val dispatchRunnable = DispatchRunnable(this, 6)
    // Tracks whether this gesture has already been resolved so a
    // follow-up event (e.g. ACTION_UP after POINTER_UP) doesn't dispatch a duplicate TapCommand.
    private var gestureEnded: Boolean = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val actionMasked = event.actionMasked
        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // New gesture starting — reset the dedup guard
                gestureEnded = false
                downX = event.x
                downY = event.y
                lastX = downX
                lastY = downY
                tapPending = true
                downTime = System.currentTimeMillis()
                // Start the delayed runnable
                handler.postDelayed(dispatchRunnable, 500L)
            }

            MotionEvent.ACTION_MOVE -> {
                // Ignore moves once the gesture has been resolved
                if (gestureEnded) return true

                val x = event.x
                val y = event.y
                // Offsets are anchor minus current, so a positive value means the finger moved
                // left or up. For example, lastX 400 and x 200 give offsetX 200, which passes 180
                // and sends LEFT.
                val offsetX = lastX - x
                val offsetY = lastY - y
                val absoluteOffsetX = abs(offsetX)
                val absoluteOffsetY = abs(offsetY)

                // Cancel tap if moved too much
                if (absoluteOffsetX > 30f ||
                    absoluteOffsetY > 30f
                ) {
                    // This is measured from the last anchor, not the down point. Once cleared,
                    // tapPending stays false until the next ACTION_DOWN.
                    tapPending = false
                    // Cancel the pending runnable once movement is detected
                    handler.removeCallbacksAndMessages(null)
                }

                if (event.pointerCount == 1) {
                    // Single-finger swipe — directional movement
                    if (absoluteOffsetX > 180f) {
                        if (offsetX > 0) {
                            callback?.let { (it as TouchPadFragment).sendMovement(Direction.LEFT) }
                            // The anchor moves only when a step fires, so slow drags accumulate
                            // and every further step needs another 180 px.
                            lastX = x
                        } else if (offsetX < 0) {
                            callback?.let { (it as TouchPadFragment).sendMovement(Direction.RIGHT) }
                            lastX = x
                        }
                    }

                    if (absoluteOffsetY > 180f) {
                        if (offsetY > 0) {
                            callback?.let { (it as TouchPadFragment).sendMovement(Direction.UP) }
                            lastY = y
                        } else if (offsetY < 0) {
                            callback?.let { (it as TouchPadFragment).sendMovement(Direction.DOWN) }
                            lastY = y
                        }
                    }
                } else {
                    // Multi-finger swipe — vertical movement sent through the parent listener
                    if (absoluteOffsetY > 180f) {
                        // Unlike the single-finger branch, upward travel here sends Direction.DOWN
                        // and downward travel sends Direction.UP.
                        if (offsetY > 0) {
                            callback?.let { cb ->
                                RemoteUiHelpers.getParentListener(cb as TouchPadFragment)?.sendCommand(
                                    MovementCommand().apply {
                                        pointerCount = event.pointerCount
                                        direction = Direction.DOWN
                                    },
                                    AnalyticsEvent.TOUCH_PAD_MOVEMENT,
                                    null
                                )
                            }
                            lastY = y
                        } else if (offsetY < 0) {
                            callback?.let { cb ->
                                RemoteUiHelpers.getParentListener(cb as TouchPadFragment)?.sendCommand(
                                    MovementCommand().apply {
                                        pointerCount = event.pointerCount
                                        direction = Direction.UP
                                    },
                                    AnalyticsEvent.TOUCH_PAD_MOVEMENT,
                                    null
                                )
                            }
                            lastY = y
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Skip if already resolved by a prior event
                if (gestureEnded) return true
                // This is set before dispatching, so the ACTION_UP that follows an
                // ACTION_POINTER_UP returns early and sends nothing.
                gestureEnded = true

                // Cancel the delayed runnable and evaluate the tap now
                handler.removeCallbacksAndMessages(null)

                // Index 0 is read even on ACTION_POINTER_UP, so the check uses whichever pointer
                // currently holds index 0.
                val upX = event.getX(0)
                val upY = event.getY(0)
                val xMoved = abs(downX - upX)
                val yMoved = abs(downY - upY)
                val upTime = System.currentTimeMillis()

                // A tap needs tapPending still set, under 30 px of net travel from the down
                // point and under 400 ms of press. For example, a 10 px drift sends a TapCommand,
                // while a 40 px drift or a long press sends nothing.
                if (tapPending && xMoved < 30f &&
                    yMoved < 30f && (upTime - downTime).toFloat()
                    < 400f
                ) {
                    callback?.let { cb ->
                        RemoteUiHelpers.getParentListener(cb as TouchPadFragment)?.sendCommand(
                            TapCommand().apply {
                                // On ACTION_POINTER_UP the count still includes the lifting
                                // finger, so a two-finger tap reports 2.
                                pointerCount = event.pointerCount
                            },
                            AnalyticsEvent.TOUCH_PAD_TAP,
                            null
                        )
                    }
                }
            }

            else -> {
                return true
            }
        }
        // Returning true for every event, including ACTION_DOWN, keeps the rest of each gesture
        // coming to this view.
        return true
    }
}
