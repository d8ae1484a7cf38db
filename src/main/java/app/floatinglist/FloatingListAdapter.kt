/*
 * Backs a RecyclerView with a list of rows that only grows; each row keeps the item with its
 * selected and badge flags, and all binding and tap handling is handed to callback.
 */
package app.floatinglist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.lists.ItemHandler
import app.lists.ItemHolder

/**
 * The rows of a floating list: each item is inflated by [style], bound and tapped through
 * [callback], with whether it is the selected one and whether it shows its badge.
 */
class FloatingListAdapter(
    private val style: (LayoutInflater, ViewGroup?, Boolean) -> ViewBinding,
    private val recyclerView: RecyclerView,
) : RecyclerView.Adapter<ItemHolder<*>>() {

    private class Row(val item: Any, val selected: Boolean, val showBadge: Boolean)

    private val rows = ArrayList<Row>()
    var callback: ItemHandler? = null

    /**
     * Appends only, and sends no change notification of its own.
     */
    fun addItem(item: Any, selected: Boolean, showBadge: Boolean) {
        rows.add(Row(item, selected, showBadge))
    }

    override fun getItemCount(): Int = rows.size

    /**
     * Every row uses the same style binding whatever viewType is; it is inflated without
     * attaching, since RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder<*> =
        ItemHolder(style(LayoutInflater.from(recyclerView.context), parent, false))

    override fun onBindViewHolder(holder: ItemHolder<*>, position: Int) {
        val row = rows[position]
        callback?.bind(holder, row.item, row.selected, row.showBadge)
        // The listener captures the row rather than the position and is replaced on each rebind;
        // with callback null, rows stay unbound and taps do nothing.
        holder.itemView.setOnClickListener { callback?.onItemClick(row.item) }
    }
}
