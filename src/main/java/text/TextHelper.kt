/*
 * Sets text on TextViews with bracketed parts recoloured. The text or a string resource is chosen
 * and the colour applied, then highlight strips the brackets and spans what they enclosed.
 */
package text

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

/**
 * Sets texts on text views: a text in [brackets] shows its bracketed parts, without the brackets,
 * in the highlighted colour. The trailing Int arguments of the calls only say which arguments the
 * caller left at their defaults.
 */
object TextHelper {

    @JvmStatic
    fun applyText(
        appTextView: TextView,
        textResId: Int? = null,
        text: CharSequence? = null,
        textColor: Int? = null,
        highlightedTextColor: Int = 0,
        unused: Int = 0,
        style: Int = 0,
        flags: Int = 0,
    ) {
        // Direct text wins over the resource; with neither, the call returns before setting any
        // colour.
        val value = text ?: textResId?.let { appTextView.context.getString(it) } ?: return
        if (textColor != null) appTextView.setTextColor(textColor)
        appTextView.text = highlight(value, highlightedTextColor)
    }

    /**
     * setText and applyStyle both forward every argument to applyText unchanged.
     */
    @JvmStatic
    fun setText(view: TextView, textResId: Int?, text: CharSequence?, textColor: Int?, highlightedTextColor: Int, unused: Int, style: Int, flags: Int) =
        applyText(view, textResId, text, textColor, highlightedTextColor, unused, style, flags)

    @JvmStatic
    fun applyStyle(view: TextView, textResId: Int?, text: CharSequence?, textColor: Int?, highlightedTextColor: Int, unused: Int, style: Int, flags: Int) =
        applyText(view, textResId, text, textColor, highlightedTextColor, unused, style, flags)

    /** Whether [view] is in the activity's window. */
    @JvmStatic
    fun containsView(activity: Activity, view: View): Boolean = view.rootView === activity.window.decorView.rootView

    private fun highlight(text: CharSequence, color: Int): CharSequence {
        val out = SpannableStringBuilder()
        var i = 0
        while (i < text.length) {
            // For example, "Press [OK] now" gives "Press OK now" with OK coloured from 6 to 8.
            val open = text.indexOf('[', i)
            val close = if (open < 0) -1 else text.indexOf(']', open)
            // An unmatched '[' ends the scan, and the rest is copied with the bracket kept.
            if (open < 0 || close < 0) {
                out.append(text, i, text.length)
                break
            }
            out.append(text, i, open)
            val start = out.length
            // Everything between a '[' and the first ']' is copied, so "[[x]]" shows "[x]" with
            // "[x" coloured.
            out.append(text, open + 1, close)
            // Colour 0 means no span, but the brackets are still removed.
            if (color != 0) out.setSpan(ForegroundColorSpan(color), start, out.length, 0)
            i = close + 1
        }
        return out
    }
}
