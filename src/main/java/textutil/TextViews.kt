/*
 * Small view helpers. setTextOrHide shows or hides a TextView depending on whether any text is
 * given, and HtmlText parses HTML, rounds view corners, dims disabled views and edits
 * ConstraintLayout parameters. The pin helpers all go through pinToSide, which sets one parent
 * constraint and its margin on the view's existing layout params and assigns them back.
 */
package textutil

import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet

/** Shows the text (or the string [textResId]) in [color]; with neither, the view is hidden. */
fun TextView.setTextOrHide(textResId: Int? = null, text: CharSequence? = null, color: Int? = null) {
    // An explicit text wins over textResId, and the resource is looked up only when text is null.
    val value = text ?: textResId?.let { context.getString(it) }
    // An empty string is not null, so it still makes the view visible, with no text.
    if (value == null) {
        visibility = View.GONE
        return
    }
    this.text = value
    // A null color keeps the colour the view already has.
    if (color != null) setTextColor(color)
    visibility = View.VISIBLE
}

/** Text helpers. */
object HtmlText {
    @JvmStatic
    fun fromHtml(html: String): CharSequence = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

    /** Clips [view] to its bounds with corners of [radius] px. */
    @JvmStatic
    fun roundCorners(view: View, radius: Float) {
        view.outlineProvider = object : android.view.ViewOutlineProvider() {
            // The size is read each time the outline is requested, not when the provider is
            // installed.
            override fun getOutline(v: View, outline: android.graphics.Outline) = outline.setRoundRect(0, 0, v.width, v.height, radius)
        }
        view.clipToOutline = true
    }

    /** Ties [view]'s top to its ConstraintLayout parent's top, [margin] px below it. */
    @JvmStatic
    fun pinToTop(view: View, margin: Int) = pinToSide(margin, view, ConstraintSet.TOP)

    /** Ties [view]'s end to its ConstraintLayout parent's end. */
    @JvmStatic
    fun pinToEnd(view: View) = pinToSide(0, view, ConstraintSet.END)

    /** Ties all four sides of [view] to its ConstraintLayout parent, so it sits in the middle. */
    @JvmStatic
    fun centerInParent(view: View) {
        // Every side gets margin 0, so any margins set earlier on these sides are cleared.
        for (side in intArrayOf(ConstraintSet.TOP, ConstraintSet.BOTTOM, ConstraintSet.START, ConstraintSet.END)) pinToSide(0, view, side)
    }

    /** Ties [view]'s [side] (ConstraintSet.TOP, BOTTOM, START or END) to its parent's. */
    @JvmStatic
    fun pinToSide(margin: Int, view: View, side: Int) {
        // The cast throws if the view's params are not ConstraintLayout.LayoutParams, which
        // happens when its parent is not a ConstraintLayout.
        val params = view.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
        val parent = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
        // A side value other than these four matches no branch, and the params are assigned back
        // unchanged.
        when (side) {
            ConstraintSet.TOP -> { params.topToTop = parent; params.topMargin = margin }
            ConstraintSet.BOTTOM -> { params.bottomToBottom = parent; params.bottomMargin = margin }
            ConstraintSet.START -> { params.startToStart = parent; params.marginStart = margin }
            ConstraintSet.END -> { params.endToEnd = parent; params.marginEnd = margin }
        }
        // Assigning the params back requests a new layout, so the changed constraint takes effect.
        view.layoutParams = params
    }

    /** A disabled view is dimmed and gets no touches. */
    @JvmStatic
    fun setDisabled(view: View, disabled: Boolean) {
        view.isEnabled = !disabled
        // A disabled view is drawn at half opacity.
        view.alpha = if (disabled) 0.5f else 1f
    }
}
