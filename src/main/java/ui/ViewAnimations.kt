/*
 * Helpers for animated layout changes. slideView edits a cloned ConstraintSet and lets a
 * ChangeBounds transition animate the move. animateBackgroundColor tweens the colour of a
 * ColorDrawable background with a ValueAnimator. setInteractive toggles isEnabled. Both animations
 * take an optional Runnable that runs when they end.
 */
package ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager

/** View animations of the top bar and the top strip. */
object ViewAnimations {

    /**
     * Moves [view] inside [parent]: its [clearedSide] constraint is dropped and its [side] is tied
     * to the parent's [parentSide] with [margin], over [duration] ms; [endAction] runs at the end.
     * [flags] only says which arguments the caller left at their defaults.
     */
    @JvmStatic
    fun slideView(
        view: View, clearedSide: Int, side: Int, parent: ConstraintLayout, parentSide: Int, margin: Int,
        duration: Long, endAction: Runnable?, flags: Int,
    ) {
        // Cloning copies the current constraints of every child, so applying the set changes only
        // the two edits below.
        val set = ConstraintSet()
        set.clone(parent)
        // Example: clearing BOTTOM and connecting TOP to the parent's TOP with margin 0 moves the
        // view flush to the top.
        set.clear(view.id, clearedSide)
        set.connect(view.id, side, ConstraintSet.PARENT_ID, parentSide, margin)
        val transition = ChangeBounds().setDuration(duration)
        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                // endAction runs only on a normal end; a cancelled transition leaves it unrun.
                endAction?.run()
            }

            override fun onTransitionStart(transition: Transition) {}
            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionResume(transition: Transition) {}
        })
        // beginDelayedTransition must come before applyTo. It records the current bounds, and the
        // layout pass after applyTo is animated from them.
        TransitionManager.beginDelayedTransition(parent, transition)
        set.applyTo(parent)
    }

    /** Lets [view] take touches, or not. */
    @JvmStatic
    fun setInteractive(view: View, interactive: Boolean) {
        view.isEnabled = interactive
    }

    /** Fades [view]'s background to the colour [colorRes]; [endAction] runs at the end. */
    @JvmStatic
    fun animateBackgroundColor(colorRes: Int, view: View, endAction: Runnable?) {
        // Only a plain ColorDrawable background gives a start colour. Any other background, or
        // none, starts from 0, which is fully transparent.
        val from = (view.background as? ColorDrawable)?.color ?: 0
        val to = ContextCompat.getColor(view.context, colorRes)
        // ofArgb interpolates each ARGB channel, so the fade also blends alpha.
        val animator = ValueAnimator.ofArgb(from, to).setDuration(300L)
        // Each frame sets a new colour background, so after the animation the background is always
        // a ColorDrawable.
        animator.addUpdateListener { view.setBackgroundColor(it.animatedValue as Int) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                endAction?.run()
            }
        })
        animator.start()
    }
}
