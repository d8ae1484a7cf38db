/*
 * Shows AgtvListItem rows with a title and an icon in a RecyclerView. Rows come from items, and
 * pendingItems holds the list that FieldTextWatcher filters by name into items. Each icon comes
 * from the item's optionalValue through Glide when that value is present. Otherwise it is a
 * bundled drawable named after the item, or a shared placeholder with a random alpha. Every row is
 * tagged with its position and resolved name, and all rows share one click listener.
 */
package app.ui

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.icons.setPositionNameTag
import app.icons.toResourceName
import app.remote.clicks.ClickDispatcher
import app.remote.net.AgtvListItem
import com.bumptech.glide.Glide
import databinding.AppItemBinding
import kotlin.random.Random
import textutil.HtmlText

/**
 * When host is null or has no context, no icon is set and the row is tagged with a null name.
 */
class AppListAdapter(@JvmField var host: LanguageListView?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField
    var items = ArrayList<AgtvListItem>()

    @JvmField
    var pendingItems: List<AgtvListItem> = ArrayList()

    @JvmField
    val clickListener = ClickDispatcher(this, 5)

    /**
     * Built once on first use, so every row without an icon shows the same drawable instance.
     */
    @JvmField
    val placeholderIcon: Lazy<Any> = lazy(CornerShapeFactory.plainFactory)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as AppViewHolder
        val appItem = items[position]
        val binding = holder.binding
        // Underscores become spaces before HTML parsing, so "My_App" shows as "My App".
        binding.title.text = (HtmlText.fromHtml(appItem.name.replace("_", " ")))
        val iconView = binding.icon
        val hostFragment = host
        // Stays null unless an icon load was started, so setPositionNameTag sees null for
        // placeholder rows.
        var resolvedName: String? = null
        if (hostFragment != null) {
            val ctx = hostFragment.getContext()
            if (ctx != null) {
                val safeName = appItem.name.toResourceName()
                val iconSource = appItem.optionalValue
                if (iconSource != null) {
                    Glide.with(ctx).load(iconSource).into(iconView)
                    // Reset to full opacity because a recycled holder may still carry a
                    // placeholder's reduced alpha.
                    iconView.alpha = 1.0f
                    resolvedName = safeName
                } else {
                    // getIdentifier returns 0 when no drawable with this name exists.
                    val resId = ctx.resources.getIdentifier(safeName, "drawable", ctx.packageName)
                    if (resId == 0) {
                        // No bundled icon: show a placeholder with a random alpha between 0.5 and 1,
                        // after cancelling a load still pending from the holder's previous item
                        Glide.with(ctx).clear(iconView)
                        iconView.setImageDrawable(placeholderIcon.value as GradientDrawable)
                        iconView.alpha = Random.nextFloat() * 0.5f + 0.5f
                    } else {
                        Glide.with(ctx).load(resId).into(iconView)
                        iconView.alpha = 1.0f
                        resolvedName = safeName
                    }
                }
            }
        }
        // The tag and listener are set on every bind because holders are reused for other
        // positions.
        holder.itemView.setPositionNameTag(position, resolvedName)
        holder.itemView.setOnClickListener(clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131558443, parent, false)
        val layout = view as ConstraintLayout
        // Tracks the ID being looked up, so the exception names the first required view that is
        // missing.
        var missingId = 2131362347
        val icon = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362347)
        if (icon != null) {
            missingId = 2131362821
            val title = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362821)
            if (title != null) {
                val root = AppItemBinding(layout, icon, title, 0)
                return AppViewHolder(root)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
