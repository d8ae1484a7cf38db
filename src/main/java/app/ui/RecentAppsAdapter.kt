/*
 * Binds the recently launched apps into the horizontal row. Each cell shows the app's name, with
 * underscores turned into spaces, and an icon, and a click passes the item to the host fragment to
 * launch. The fragment fills and reorders items and calls notifyDataSetChanged after each change.
 * While host is null, cells get a label but no icon, and clicks launch nothing.
 */
package app.ui

import app.icons.setPositionNameTag
import app.icons.toResourceName
import app.remote.net.AgtvListItem
import textutil.HtmlText
import com.bumptech.glide.Glide
import com.bravovik.remoteforandroidtv.R
import databinding.RecentAppItemBinding
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.random.Random

class RecentAppsAdapter(var host: LanguageListView?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: ArrayList<AgtvListItem> = arrayListOf()
    /**
     * One listener serves every cell. It looks up the item by the cell's adapter position at click
     * time, so it follows reordering. It ignores views outside a RecyclerView and positions out of
     * range, including the -1 given for a detached view.
     */
    private val itemClickListener = View.OnClickListener { view ->
        val position = (view.parent as? RecyclerView)?.getChildAdapterPosition(view) ?: return@OnClickListener
        val item = items.getOrNull(position) ?: return@OnClickListener
        (host as? AllAppsFragment)?.launchApp(item, view.tag as? String)
    }
    /**
     * Created on first use and shared by every cell that has no icon.
     */
    private val placeholderDrawable by lazy {
        GradientDrawable().apply { setColor(Color.LTGRAY) }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_recent_app, parent, false)
        val itemBinding = RecentAppItemBinding.bind(view)
        return RecentAppViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as RecentAppViewHolder).apply {

            // Items with a null name get no label, icon, tag or click listener bound.
            item.name?.let { name ->
                var resourceText: String? = null
                val icon = binding.iv
                binding.label.text = HtmlText.fromHtml(name.replace("_", " "))

                // With no host context, no icon is loaded and the tag gets a null resource name.
                val context = host?.getContext()
                if (context != null) {
                    val resourceName = name.toResourceName()
                    val payload = item.optionalValue

                    // When optionalValue is present, Glide loads it instead of a bundled drawable.
                    if (payload != null) {
                        Glide.with(context).load(payload).centerCrop().into(icon)
                        icon.alpha = 1f
                        resourceText = resourceName
                    } else {
                        // Use app icon
                        val identifier = context.resources.getIdentifier(resourceName, "drawable", context.packageName)
                        // getIdentifier returns 0 when no drawable has that name. The cell then
                        // shows the grey placeholder at a random alpha between 0.5 and 1.
                        if (identifier == 0) {
                            // A load still pending from the holder's previous item would replace
                            // the placeholder, so it is cancelled first.
                            Glide.with(context).clear(icon)
                            icon.setImageDrawable(placeholderDrawable)
                            icon.alpha = Random.nextFloat() * 0.5f + 0.5f
                        } else {
                            Glide.with(context).load(identifier).into(icon)
                            icon.alpha = 1f
                            resourceText = resourceName
                        }
                    }
                }

                // resourceText stays null when the placeholder is shown or no context was
                // available.
                itemView.setPositionNameTag(position, resourceText)
                itemView.setOnClickListener(itemClickListener)
            }

        }
    }

}
