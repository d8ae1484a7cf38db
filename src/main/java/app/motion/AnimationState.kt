/*
 * Scales and pivots each carousel item while it scrolls; the implementing object must also be a
 * TransitionState, or the cast throws ClassCastException.
 */
package app.motion

import android.view.View
import app.remote.ui.TransitionState
import com.yarolegovich.discretescrollview.DiscreteScrollItemTransformer
import kotlin.math.abs

/**
 * Scales an item from its [TransitionState]: velocity is the scale at one item from the centre,
 * friction what is added at the centre.
 */
interface AnimationState : DiscreteScrollItemTransformer {
    override fun transformItem(item: View, position: Float) {
        val state = this as TransitionState
        val closeness = 1f - abs(position)
        // With velocity 0.8, friction 0.2 and position 0.5, closeness is 0.5 and the scale is 0.9;
        // past one item from the centre the scale drops below velocity.
        val scale = state.velocity + state.friction * closeness
        item.pivotX = pivot(state.startPoint, item.width)
        item.pivotY = pivot(state.endPoint, item.height)
        item.scaleX = scale
        item.scaleY = scale
    }

    private fun pivot(offset: ItemOffset?, size: Int): Float =
        if (offset == null || offset.point == -1) size / 2f else offset.point.toFloat()
}
