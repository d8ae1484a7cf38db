/*
 * Shows a list of ChoiceItem rows in a RecyclerView, each with a title and a check image.
 * onCreateViewHolder inflates the row layout, confirms both child views exist and wraps them in a
 * ChoiceItemBinding held by a ConnectionStatus holder, which onBindViewHolder casts back to, so
 * the two must stay in step. onBindViewHolder reads the row from items by position and fills it.
 * The listener, cast to ChoiceListView, then gets the last word on each bound row through its
 * userOnBindViewHolder.
 */
package ui.dialog.choice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import app.remote.clicks.ClickDispatcher
import databinding.ChoiceItemBinding
import model.ChoiceItem

class ChoiceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: ArrayList<ChoiceItem> = ArrayList()

    var listener: ChoiceAdapterListener? = null

    val itemClickListener = ClickDispatcher(this, 28)

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(2131558481, viewGroup, false)
        // the id of the first required view that is missing
        var id = 2131362048
        val checkedIV = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362048)
        if (checkedIV != null) {
            id = 2131362821
            val titleTv = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362821)
            if (titleTv != null) {
                val c = ChoiceItemBinding(view as ConstraintLayout, checkedIV, titleTv, 2)
                return ConnectionStatus(c)
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder: ConnectionStatus = viewHolder as ConnectionStatus
        val binding: ChoiceItemBinding = holder.binding
        val item: ChoiceItem = items[position]
        // The position is written to the root's tag on every bind because recycled holders move
        // between positions. One itemClickListener instance is shared by every row.
        binding.rootView.tag = position
        binding.titleTv.text = item.text
        binding.rootView.setOnClickListener(itemClickListener)
        binding.checkedIV.visibility = when (null == item) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        (listener as ChoiceListView?)?.userOnBindViewHolder?.invoke(binding, item)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
