package app.lists

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** A list row and the binding of its views. */
class ItemHolder<T : ViewBinding>(val binding: T) : RecyclerView.ViewHolder(binding.root)
