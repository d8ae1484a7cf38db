package textutil

import android.text.Html
import android.view.View
import android.widget.TextView

/** Shows the text (or the string [textResId]) in [color]; with neither, the view is hidden. */
fun TextView.setTextOrHide(textResId: Int? = null, text: CharSequence? = null, color: Int? = null) {
    val value = text ?: textResId?.let { context.getString(it) }
    if (value == null) {
        visibility = View.GONE
        return
    }
    this.text = value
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
            override fun getOutline(v: View, outline: android.graphics.Outline) = outline.setRoundRect(0, 0, v.width, v.height, radius)
        }
        view.clipToOutline = true
    }

    /** Ties [view]'s top to its ConstraintLayout parent's top, [margin] px below it. */
    @JvmStatic
    fun pinToTop(view: View, margin: Int) = pinToSide(margin, view, 3)

    /** Ties [view]'s end to its ConstraintLayout parent's end. */
    @JvmStatic
    fun pinToEnd(view: View) = pinToSide(0, view, 7)

    /** Ties all four sides of [view] to its ConstraintLayout parent, so it sits in the middle. */
    @JvmStatic
    fun centerInParent(view: View) {
        for (side in intArrayOf(3, 4, 6, 7)) pinToSide(0, view, side)
    }

    /** Ties [view]'s [side] (a ConstraintSet side: 3 top, 4 bottom, 6 start, 7 end) to its parent's. */
    @JvmStatic
    fun pinToSide(margin: Int, view: View, side: Int) {
        val params = view.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
        val parent = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
        when (side) {
            3 -> { params.topToTop = parent; params.topMargin = margin }
            4 -> { params.bottomToBottom = parent; params.bottomMargin = margin }
            6 -> { params.startToStart = parent; params.marginStart = margin }
            7 -> { params.endToEnd = parent; params.marginEnd = margin }
        }
        view.layoutParams = params
    }

    /** A disabled view is dimmed and gets no touches. */
    @JvmStatic
    fun setDisabled(view: View, disabled: Boolean) {
        view.isEnabled = !disabled
        view.alpha = if (disabled) 0.5f else 1f
    }
}
