/*
 * Shows a list of avatar items in a RecyclerView. Each row is inflated from item_avatar, its image
 * is loaded with Glide, and the row whose index equals selectedPosition is highlighted. Every
 * row's root shares one click listener and carries its bound position as its tag, which is how a
 * click can be tied back to an item. Callers fill items and set selectedPosition. The adapter
 * itself never calls a notify method when either of them changes.
 */
package app.ui.devices

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import avatars.AvatarItem
import com.bumptech.glide.Glide
import com.bravovik.remoteforandroidtv.R
import databinding.ImageItemBinding
import java.util.LinkedList

class DeviceAdapter(val callback: AvatarClickListener?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null means no row is highlighted. Otherwise the value is compared with each bind position.
     */
    var selectedPosition : Int? = null
    /**
     * Because this is a LinkedList, items[position] in onBindViewHolder walks the list, so each
     * lookup takes linear time.
     */
    var items = LinkedList<AvatarItem>()
    /**
     * One instance is attached to every row. Rows are told apart only by the position tag set in
     * onBindViewHolder.
     */
    val clickListener = ClickListener(this, 0)
    override fun getItemCount()= items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_avatar, parent, false)
        // A missing avatarIv throws NullPointerException naming the resource, in the same form as
        // the message thrown by the dialogs' createBinding.
        val imageIv = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.avatarIv)
        if (imageIv == null) {
            val resourceName = view.resources.getResourceName(R.id.avatarIv)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // The layout root must be a ConstraintLayout. The same view is passed to the binding as
        // both root and container.
        val layout = view as ConstraintLayout
        val binding = ImageItemBinding(layout, imageIv, layout, 1)
        layout.setOnClickListener(clickListener)
        return AvatarViewHolder(binding)
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as AvatarViewHolder
        val item = items[position]
        // When image is null, no image is loaded and the recycled holder keeps its previous
        // image; the tag and background below are set for every row.
        item.image?.let { image ->
            Glide
                .with(holder.itemView)
                .load(image)
                .into(holder.binding.imageIv as AppCompatImageView)
        }

        // The tag is rewritten on every bind, so a recycled row always carries the position it was
        // last bound to.
        holder.binding.root.tag = position
        val container = holder.binding.container as ConstraintLayout
        // For example, with selectedPosition = 3 only row 3 gets the selected background. Every
        // other row has its background cleared, so a recycled holder does not keep an old
        // highlight.
        if (selectedPosition != null && selectedPosition == position) {
            container.setBackgroundResource(R.drawable.dark_background_stylized_selected)
        } else {
            container.background = null
        }

    }
}
