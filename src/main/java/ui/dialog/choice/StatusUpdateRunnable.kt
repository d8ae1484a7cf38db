/*
 * Applies a new status to a CustomChoiceListView, setting the status text, its size and color and
 * the progress bar state, then animating the text in.
 */
package ui.dialog.choice

import android.widget.TextView

import androidx.core.content.ContextCompat

import anim.ViewAnimations
import databinding.CustomChoiceBinding

class StatusUpdateRunnable(val view: CustomChoiceListView, val status: String, val textSizeRes: Int, val textColorRes: Int, val animate: Boolean) : Runnable {

    override fun run() {
        (view.binding as CustomChoiceBinding).statusTv.text = status
        val statusTv: TextView = (view.binding as CustomChoiceBinding).statusTv
        val resources = view.resources
        // getDimension returns pixels while textSize takes scaled pixels, so dividing by
        // scaledDensity keeps the intended size. Example: a 14sp dimension at scaledDensity 2.0
        // gives 28 / 2.0 = 14.
        statusTv.textSize =
            (resources.getDimension(textSizeRes) / resources.displayMetrics.scaledDensity)
        (view.binding as CustomChoiceBinding).statusTv.setTextColor(ContextCompat.getColor(view.context, textColorRes))
        // The progress bar is animated only when its state must change. It is shown when animate
        // is true and it is fully transparent, and hidden when animate is false and it is at all
        // visible.
        if (animate && (view.binding as CustomChoiceBinding).statusPb.alpha == 0f)
            ViewAnimations.animateIn(15, 0L, (view.binding as CustomChoiceBinding).statusPb, null)
        else if (!animate && (view.binding as CustomChoiceBinding).statusPb.alpha != 0f)
            ViewAnimations.animateOut((view.binding as CustomChoiceBinding).statusPb, 0L, null, 0, 7)
        ViewAnimations.animateIn(14, 200L, (view.binding as CustomChoiceBinding).statusTv, null)
    }

}
