/*
 * The row list is built lazily on first access from fixed entries, and sorted by onSort if that is
 * set at that moment. Every row view gets the same touchHandler when it is created. Binding stores
 * the row's position in its tag, shows its title, and shows and sets the switch only for switch
 * rows. onRowTouched and SettingsClick use that tag to find the item again. onSort must therefore
 * be assigned before anything reads items, getItemCount included.
 */
package com.bravovik.remoteforandroidtv.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.form.FormActivity
import com.bravovik.remoteforandroidtv.help.HelpSelectionActivity
import com.bravovik.remoteforandroidtv.learnmore.LearnMoreActivityNew
import com.bravovik.remoteforandroidtv.removeads.RemoveAdsActivity
import com.bumptech.glide.d

/**
 * The settings list. A touched row goes to [touchHandler] (its tag is its position), which hands
 * it to the callback of the row's kind: [onSwitch] for a switch, [onOpen] for a link.
 */
class SettingsAdapter : RecyclerView.Adapter<SettingsAdapter.Holder>() {

    var owner: SettingsCallbacks? = null
    var spanCount = 0
    var touchHandler: View.OnTouchListener? = null
    var onItemClick: ((View) -> Unit)? = null
    var onToggle: ((View) -> Unit)? = null
    var onSelect: ((View) -> Unit)? = null
    var onRefresh: ((View) -> Unit)? = null
    var onReset: ((View) -> Unit)? = null
    var onSwitch: ((View) -> Unit)? = null
    var onAction: ActivityResultCallback<ActivityResult>? = null
    var onOpen: ((View) -> Unit)? = null
    /**
     * Read only when items is first evaluated; assigning it later has no effect on the list.
     */
    var onSort: Comparator<SettingsItem>? = null

    val items: List<SettingsItem> by lazy {
        val rows = listOf(
            SettingsItem.Switch(R.string.settings_vibrate, 0, "vibrate_on", true),
            SettingsItem.Link(R.string.help_title, 1, HelpSelectionActivity::class.java),
            SettingsItem.Link(R.string.learn_more_title, 2, LearnMoreActivityNew::class.java),
            SettingsItem.Link(R.string.form_title, 3, FormActivity::class.java),
            SettingsItem.Link(R.string.remove_ads_title, 4, RemoveAdsActivity::class.java),
        )
        // sortedWith is stable, so rows with equal order keep their listed sequence; without a
        // comparator, the list order stands.
        onSort?.let { rows.sortedWith(it) } ?: rows
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The not-null assertions throw if settings_item lacks either id.
         */
        val title: TextView = view.findViewById<TextView>(R.id.settingsTitle)!!
        val switch: SwitchCompat = view.findViewById<SwitchCompat>(R.id.settingsSwitch)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_item, parent, false)
        // One listener serves every row, so it has to tell rows apart by their tags.
        view.setOnTouchListener(touchHandler)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // The tag is rewritten on every bind, so a recycled view always carries its current
        // position.
        holder.itemView.tag = position
        holder.title.setText(item.titleRes)
        // Link rows hide the switch as GONE, so a view recycled from a switch row does not keep
        // showing it.
        holder.switch.visibility = if (item is SettingsItem.Switch) View.VISIBLE else View.GONE
        // The switch shows getBoolean's result for the row's key, with the row's default passed as
        // the fallback.
        if (item is SettingsItem.Switch) holder.switch.isChecked = d.p().getBoolean(item.prefKey, item.default)
    }

    override fun getItemCount(): Int = items.size

    /** Hands the touched row [view] to the callback of its kind. */
    fun onRowTouched(view: View) {
        // A non-Int tag returns early; an out-of-range position gives null and does nothing.
        when (items.getOrNull(view.tag as? Int ?: return)) {
            is SettingsItem.Switch -> onSwitch?.invoke(view)
            is SettingsItem.Link -> onOpen?.invoke(view)
            null -> {}
        }
    }
}
