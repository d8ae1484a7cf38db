/*
 * Builds an oval GradientDrawable that is filled and stroked with one fixed color, for use as a
 * lazy initializer such as the adapter's placeholder icon. Both kinds produce identical drawables,
 * and each invocation returns a new instance.
 */
package app.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import kotlin.jvm.internal.Lambda

class CornerShapeFactory(arity: Int, @JvmField val kind: Int) : Lambda<Any>(arity), Function0<Any> {

    override fun invoke(): Any = when (kind) {
        0 -> GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
            val strokeColor = Color.parseColor("#C8C9D6")
            setColor(strokeColor)
            // The stroke is 1 pixel wide, in the same color as the fill.
            setStroke(1, strokeColor)
        }
        else -> GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
            val strokeColor = Color.parseColor("#C8C9D6")
            setColor(strokeColor)
            setStroke(1, strokeColor)
        }
    }

    companion object {
        @JvmField
        val plainFactory = CornerShapeFactory(0, 0)

        @JvmField
        val strokedFactory = CornerShapeFactory(0, 1)
    }
}
