/*
 * Holds a slot's view binding, whose type tells a button slot from an empty one, and resets the
 * root's scale when a tap animation ends.
 */
package stripitems

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** A slot of the top strip on screen: a button (StripItemBinding) or an empty slot (PlaceholderBinding). */
class StripItemViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {

    /** The tap animation has ended: the slot is back at its full size. */
    fun onClickAnimationEnd() {
        binding.root.scaleX = 1f
        binding.root.scaleY = 1f
    }
}
