/*
 * Adds fixed pixel offsets around each row of a list.
 */
package search

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the rows of a device list: [top] and [bottom] around each row, [side] on both sides. */
class SpacingDecoration(private val top: Int, private val bottom: Int, private val side: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every row gets the same offsets, so neighbouring rows sit bottom plus top apart: 8 and 8
        // give 16.
        outRect.set(side, top, side, bottom)
    }
}
