/*
 * Binds the rows of the top bar's dropdown list and turns a tap on a row into a device or command
 * selection. Device and command rows share one row layout but differ in icon, tint and selection
 * marker. A handshake runs through the fields: onConstraintsSet fades the list in with a type-0
 * FlagRunnable that sets clickEnabled and pendingSelection. onItemClick acts only while
 * pendingSelection is true and clears it first, so one fade-in allows one selection. Both
 * selectTopBarItem and onItemClick flip the header arrows and hide the list, and the companion
 * holds the shared arrow helpers.
 */
package app.topbar

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.viewbinding.ViewBinding
import config.AppConfig
import app.device.RemoteFeature
import app.extensions.setTextColorRes
import app.lists.ItemHandler
import app.lists.ItemHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import databinding.ListItemFeaturesActionsNormalBinding
import databinding.TopBarBinding
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import app.commands.CommandGroup

class TopBarFeatures : ItemHandler {
    /**
     * Cleared when selectTopBarItem starts hiding the list, and set back to true by either type of
     * FlagRunnable.
     */
    var clickEnabled = false
    /**
     * Armed by a type-0 FlagRunnable and consumed by the next onItemClick.
     */
    var pendingSelection = false
    /**
     * Supplies the binding and the bar view to onItemClick; when it is null, the tap is dropped
     * after pendingSelection has been cleared.
     */
    var host: TopBarHost? = null

    fun selectTopBarItem(
        topBarView: TopBarView,
        binding: TopBarBinding,
    ): TopBarItemType? {
        val cb = topBarView.callback ?: return null
        val rv: View = cb.getSharedViews().topBarRV
        // Only a fully shown list counts, meaning visible, alpha exactly 1 and a tag set. A list
        // mid-fade returns null and is not hidden.
        if (rv.visibility != View.VISIBLE || rv.alpha != 1f || rv.tag == null) return null
        // The tag must be an Int; a value matching no TopBarItemType id returns null.
        val tagId = rv.tag as Int
        val act = TopBarItemType.values().firstOrNull { it.id == tagId } ?: return null

        when (act) {
            TopBarItemType.COMMANDS -> updateExpandIcon(binding, show = false, rotate = true)
            TopBarItemType.DEVICES -> rotateArrow(binding.headerIcon)
        }
        clickEnabled = false
        // Uses a type-1 FlagRunnable as the end action, which re-enables clicks without arming a
        // selection.
        AppConfig.animateHide(rv, endAction = FlagRunnable(this, 1))
        return act
    }

    override fun bind(
        holder: ItemHolder<*>,
        item: Any,
        bindSelection: Boolean,
        extraOptionsVisibility: Boolean
    ) {
        val obj = (item as TopBarListItemObj)
        with(obj) {
            // holder.binding is treated as the normal row binding; any other binding type throws
            // ClassCastException.
            with<ViewBinding, Unit>(holder.binding) {
                when (itemType) {
                    TopBarItemType.DEVICES -> {
                        with (this as ListItemFeaturesActionsNormalBinding){
                            // Device rows show no left icon; only the selected row gets the
                            // highlight colour and the indicator.
                            optionalIV.isGone = true
                            if (bindSelection) {
                                titleTV.setTextColorRes(com.bravovik.remoteforandroidtv.R.color.border_100)
                                selectedItemIndicatorIV.isVisible = true
                            } else {
                                // title colour of an unselected device
                                titleTV.setTextColorRes(2131099734)
                                selectedItemIndicatorIV.isGone = true
                            }
                        }
                    }
                    TopBarItemType.COMMANDS -> {
                        with (this as ListItemFeaturesActionsNormalBinding) {
                            titleTV.setTextColorRes(com.bravovik.remoteforandroidtv.R.color.border_100)
                            val color = ContextCompat.getColor(
                                optionalIV.context,
                                com.bravovik.remoteforandroidtv.R.color.border_80
                            )
                            ImageViewCompat
                                .setImageTintList(optionalIV, ColorStateList.valueOf(color))
                            // imageRes must be non-null for command rows, or the !! throws. The
                            // drawable is loaded without disk caching.
                            Glide.with(holder.itemView.context)
                                .load(ContextCompat.getDrawable(root.context, imageRes!!))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(optionalIV)
                            optionalIV.isVisible = true
                            selectedItemIndicatorIV.isGone = true
                        }
                    }
                }
                // Shared by both row types: the red dot follows extraOptionsVisibility, and the
                // title is the item's name.
                with (this as ListItemFeaturesActionsNormalBinding) {
                    newFeatureRedDot.isVisible = extraOptionsVisibility
                    titleTV.text = name
                }
            }
        }
    }

    /** The list has its place under the bar: it fades in, and taps on its rows are taken again. */
    fun onConstraintsSet(rv: View) {
        AppConfig.fadeIn(15, 0L, rv, FlagRunnable(this, 0))
    }

    override fun onItemClick(item: Any) {
        val obj = (item as TopBarListItemObj)
        // Taps before the fade-in finishes, or any tap after a selection has already been made,
        // are ignored here.
        if (pendingSelection) {
            pendingSelection = false
            val local = host ?: return
            val binding = local.binding
            val topBarView = local.topBarView
            val itemClicked = obj.itemType
            val payLoad = obj.id
            when(itemClicked){
                TopBarItemType.COMMANDS -> {
                    updateExpandIcon(binding, show = false, rotate = true)
                    // A COMMANDS payload must be a String equal to some CommandGroup.key. Otherwise
                    // first throws NoSuchElementException.
                    topBarView.callback?.selectCommand(CommandGroup.values().first{ it.key == (payLoad as String) })
                }
                TopBarItemType.DEVICES -> {
                    // A DEVICES payload must be an Int matching a RemoteFeature id, with the same
                    // exception otherwise.
                    val id = payLoad as Int
                    val dType = RemoteFeature.values().first { it.id == id }
                    rotateArrow(binding.headerIcon)
                    val selectDeviceRun = Runnable {
                        topBarView.callback?.selectDevice(dType)
                    }
                    // selectDevice runs now and again 100 ms later through the bar's message
                    // queue.
                    topBarView.binding.root.postDelayed(selectDeviceRun, 100L)
                    topBarView.callback?.selectDevice(dType)
                }
            }

            // hide the bar
            topBarView.callback?.getSharedViews()?.let { views ->
                views.topBarRV.run {
                    // Hides the list without an end action, so clickEnabled and pendingSelection
                    // stay unchanged until another FlagRunnable runs.
                    AppConfig.animateHide(this)
                }
            }
        }
    }



    companion object{

        /**
         * Shows the up arrow drawable when show is true and the down arrow otherwise, each in a
         * dark or light variant.
         */
        fun updateExpandIcon(
            binding: TopBarBinding,
            show: Boolean,
            rotate: Boolean
        ) {
            val img = binding.actionsIndicator
            if (rotate) rotateArrow(binding.actionsIndicator)
            binding.root.resources.let { res ->
                val mode = com.bumptech.glide.d.p().getInt("current_ui_mode", -1)
                // A stored mode of -1 follows the system night flag; 2 means dark, and any other
                // value means light.
                val isDark = when (mode) {
                    -1 -> {
                        res.configuration.uiMode and
                                Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

                    }
                    else -> mode == 2
                }
                val resId = if (show) {
                    if (isDark) com.bravovik.remoteforandroidtv.R.drawable.expand_arrow_up_drawable_dark
                    else com.bravovik.remoteforandroidtv.R.drawable.expand_arrow_up_drawable
                } else {
                    if (isDark) com.bravovik.remoteforandroidtv.R.drawable.expand_arrow_down_drawable_dark
                    else com.bravovik.remoteforandroidtv.R.drawable.expand_arrow_down_drawable
                }
                // A failed Glide load is printed to stdout and not rethrown.
                try {
                    Glide.with(img.context).load(resId).into(img)
                } catch (e: Exception) {
                    System.out.println(e)
                }
            }
        }
        fun rotateArrow(arrowIv: View) {
            // Toggles between 0 and 180 degrees; any rotation other than exactly 180, such as one
            // caught mid-animation, goes to 180.
            val targetRotation = if (arrowIv.rotation == 180f) 0f else 180f
            arrowIv.animate().rotation(targetRotation).setDuration(200).start()
        }

    }
}
