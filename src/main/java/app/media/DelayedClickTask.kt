/*
 * Waits 500 ms, then clicks the root layout of the row at position, but only if that row is bound
 * to a MediaViewHolder. Otherwise it does nothing.
 */
package app.media

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.delay

class DelayedClickTask(private val owner: CastMediaFragment, private val recyclerView: RecyclerView, private val position: Int) {

    suspend fun run() {
        delay(500L)
        val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
        (viewHolder as? MediaViewHolder)?.let {
            (it.binding.root as ConstraintLayout).performClick() } }
}
