/*
 * Feeds the strip of assets under the cast preview. Each row shows a Glide thumbnail, a camera
 * icon and an mm:ss duration for videos, and a border when it is the selected row. Items change
 * only through updateItems, which merges the incoming list with the current one and drops
 * duplicates. Every row's container stores its bound position as a tag and shares one
 * ClickDispatcher.
 */
package app.media

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.remote.clicks.ClickDispatcher
import com.bumptech.glide.Glide
import app.contract.CastContract
import databinding.CastMediaItemBinding
import media.picker.Asset
import media.picker.PhotoAsset
import media.picker.VideoAsset
import java.util.concurrent.TimeUnit

class MediaAdapter(
    val castMediaInterface: CastContract.View,
) : RecyclerView.Adapter<MediaViewHolder>() {
    /**
     * Set by the fragment, starting at 0; while it is null, no row shows the border.
     */
    var selectedPosition: Int? = null
    var lastPosition: Int? = null
    var items = ArrayList<Asset>()
        private set

    /**
     * One listener serves all rows; onBindViewHolder puts each row's position in its container
     * tag.
     */
    private val clickListener = ClickDispatcher(this, 10)

    fun updateItems(list: ArrayList<Asset>) {
        // New entries come first and distinctBy keeps the first of each fullNameWithExtension, so
        // items [a, b] merged with [b, c] become [b, c, a].
        val newList = list + items
        items = ArrayList(newList.distinctBy { it.fullNameWithExtension }.toList())
        // The new items push every old row down, so the whole list is announced as changed.
        notifyDataSetChanged()
    }

    fun setSelectedBorder(view: View, position: Int) {
        val selected = selectedPosition
        if (selected != null && selected == position) {
            view.visibility = View.VISIBLE
            return
        }
        view.visibility = View.GONE
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        val asset = items[position]
        with(holder) {
            // The tag is rewritten on every bind so that a recycled row carries its current
            // position.
            binding.container.tag = position
            binding.container.setOnClickListener(clickListener)

            // show image
            Glide.with(holder.itemView).load(Uri.parse(asset.uriString)).into(binding.thumbnail)
            val isPhoto = asset is PhotoAsset
            val camIcon = binding.camIcon
            val durationText = binding.durationText
            if (isPhoto) {
                durationText.visibility = View.GONE
                camIcon.visibility = View.GONE
            } else if (asset is VideoAsset) {
                durationText.visibility = View.VISIBLE
                // The duration is in milliseconds: 125000 ms gives 2 minutes and 5 seconds, shown
                // as 02:05. Minutes do not wrap at an hour, so 3725000 ms shows 62:05.
                val d = (asset.duration)
                val minutes = TimeUnit.MILLISECONDS.toMinutes(d)
                val seconds = (TimeUnit.MILLISECONDS.toSeconds(d) -
                        TimeUnit.MINUTES.toSeconds(minutes))
                durationText.text = String.format("%02d:%02d", minutes, seconds)
                camIcon.visibility = View.VISIBLE
            }

            // show the container border selection color (if selected)
            val selectedBorder = binding.selectedBorderView
            setSelectedBorder(selectedBorder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(2131558564, parent, false)

        // looks up a required child view, failing on the first one that is missing
        fun <T : View> findRequired(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )

        val camIcon = findRequired<AppCompatImageView>(2131362001)
        val durationText = findRequired<AppCompatTextView>(2131362154)
        val thumbnail = findRequired<AppCompatImageView>(2131362597)
        val selectedBorderView = findRequired<View>(2131362698)
        return MediaViewHolder(
            CastMediaItemBinding(
                view as ConstraintLayout, camIcon, durationText, thumbnail, selectedBorderView
            )
        )
    }
}
