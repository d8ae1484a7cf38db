/*
 * Presents a wrapped adapter as an endless list. The reported count is Int.MAX_VALUE whenever the
 * wrapped adapter has items, and every position-based call is mapped through realPosition before
 * it reaches that adapter. View holders come from the wrapped adapter unchanged.
 */
package app.remote.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Makes the [wrapped] adapter endless: positions run over the whole int range and each maps to
 * the wrapped item at that position modulo the item count.
 */
class AdapterWrapper : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Suppress("UNCHECKED_CAST")
    var wrapped: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
        set(value) {
            field = value
            // Stable ids follow the wrapped adapter. setHasStableIds throws once observers are
            // registered, so set wrapped before attaching.
            setHasStableIds(value?.hasStableIds() ?: false)
        }

    fun realPosition(position: Int): Int {
        val count = wrapped?.itemCount ?: 0
        // With 5 items, position 12 maps to 12 % 5 = 2.
        return if (count == 0) 0 else position % count
    }

    override fun getItemCount(): Int = if ((wrapped?.itemCount ?: 0) == 0) 0 else Int.MAX_VALUE

    override fun getItemViewType(position: Int): Int = wrapped!!.getItemViewType(realPosition(position))

    override fun getItemId(position: Int): Long = wrapped!!.getItemId(realPosition(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        wrapped!!.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        wrapped!!.onBindViewHolder(holder, realPosition(position))
}
