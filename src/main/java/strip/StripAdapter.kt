/*
 * RecyclerView adapter of the top strip's slots. Empty slots use the placeholder layout and button
 * slots the item layout, and taps report the item and its current position.
 */
package strip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.PlaceholderBinding
import databinding.StripItemBinding
import stripitems.EmptyTopStripItem
import stripitems.StripButtonItem
import stripitems.StripItemViewHolder
import stripitems.TopStripItem

/**
 * The slots of the top strip, in order. A tap on a slot goes to [onItemClick] with the item and
 * its position; [editing] shows the "+" of the empty slots.
 */
class StripAdapter(private val onItemClick: (Any?, Any?) -> Any?) : RecyclerView.Adapter<StripItemViewHolder>() {

    var items = ArrayList<TopStripItem>()
    var editing = false

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = if (items[position] is EmptyTopStripItem) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StripItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return StripItemViewHolder(
            if (viewType == 1) PlaceholderBinding.inflate(inflater, parent, false) else StripItemBinding.inflate(inflater, parent, false)
        )
    }

    override fun onBindViewHolder(holder: StripItemViewHolder, position: Int) {
        val item = items[position]
        val binding = holder.binding
        // The item layout is used only for non-empty slots, so every non-empty slot must be a
        // StripButtonItem or this cast throws.
        if (binding is StripItemBinding) binding.nameTV.text = (item as StripButtonItem).name
        // editing is read only here, so after changing it the slots must be rebound to show or
        // hide the plus.
        if (binding is PlaceholderBinding) binding.addTV.visibility = if (editing) View.VISIBLE else View.INVISIBLE
        // The position is read at tap time, so it follows moves.
        holder.itemView.setOnClickListener { onItemClick(item, holder.adapterPosition) }
    }
}
