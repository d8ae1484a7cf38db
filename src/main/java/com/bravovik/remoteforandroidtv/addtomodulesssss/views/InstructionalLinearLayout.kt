/*
 * Holds a style (colours, typefaces, text size) that its setters only store. The static
 * addInstruction reads that style when it is called, so changes affect only lines added
 * afterwards. Each line becomes a new text view appended at the bottom, numbered by its position.
 */
package com.bravovik.remoteforandroidtv.addtomodulesssss.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView

/**
 * A numbered list of instruction lines: each line shows its number in the bold colour and
 * typeface, then its text in the regular ones. Settings apply to the lines added after them.
 */
class InstructionalLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var boldColor = Color.WHITE
    private var regularColor = Color.WHITE
    private var boldTypeface: Typeface? = null
    private var regularTypeface: Typeface? = null
    /**
     * Zero means no size is set, so each line keeps the text view's default size.
     */
    private var textSizePx = 0f

    init {
        orientation = VERTICAL
    }

    fun setBoldColor(color: Int) {
        boldColor = color
    }

    fun setRegularColor(color: Int) {
        regularColor = color
    }

    fun setBoldTypeface(typeface: Typeface) {
        boldTypeface = typeface
    }

    fun setRegularTypeface(typeface: Typeface) {
        regularTypeface = typeface
    }

    fun setTextSize(px: Float) {
        textSizePx = px
    }

    companion object {
        /** Adds [text] as the next numbered line of [layout]. */
        @JvmStatic
        fun addInstruction(layout: InstructionalLinearLayout, text: String) {
            // The number comes from the child count, so any other child view shifts it; for
            // example, two existing children make the next line "3. ".
            val number = "${layout.childCount + 1}. "
            val line = SpannableStringBuilder(number).append(text)
            // The exclusive-exclusive span covers only the number and its trailing space, and does
            // not grow if text is inserted at its edges.
            line.setSpan(ForegroundColorSpan(layout.boldColor), 0, number.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            line.setSpan(StyleSpan(Typeface.BOLD), 0, number.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The regular colour runs from the end of the number to the end of the line.
            line.setSpan(ForegroundColorSpan(layout.regularColor), number.length, line.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val view = AppCompatTextView(layout.context)
            view.text = line
            // The typeface applies to the whole view; only the StyleSpan makes the number bold.
            layout.regularTypeface?.let { view.typeface = it }
            if (layout.textSizePx > 0f) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, layout.textSizePx)
            layout.addView(view)
        }
    }
}
