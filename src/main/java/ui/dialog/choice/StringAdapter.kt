/*
 * Shows a list of strings in a RecyclerView, with one text view per row. onCreateViewHolder
 * inflates the row layout and throws a NullPointerException naming the text view if it is absent.
 * onBindViewHolder fills the row from items by position, then lets the listener, cast to
 * ChoiceSheetView, adjust it through userOnBindViewHolder.
 */
package ui.dialog.choice

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import databinding.StringItemBinding

class StringAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: ArrayList<String> = ArrayList()

    var listener: StringListListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131558532, parent, false)
        val textTv = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362824)
        if (textTv == null) {
            val resourceName = view.resources.getResourceName(2131362824)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        val c = StringItemBinding(view as ConstraintLayout, textTv, 1)
        return StringViewHolder(c)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder: StringViewHolder = viewHolder as StringViewHolder
        val item = items[position]
        val binding: StringItemBinding = holder.binding
        (binding.rootView as ConstraintLayout).tag = position
        val textTv = binding.textTv as AppCompatTextView
        textTv.text = item
        // Direction and gravity are reset on every bind, so a change userOnBindViewHolder makes on
        // one row does not carry over to a recycled holder bound to another row.
        textTv.textDirection = View.TEXT_DIRECTION_LTR
        textTv.gravity = Gravity.LEFT
        (listener as ChoiceSheetView?)?.userOnBindViewHolder?.invoke(binding, item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
