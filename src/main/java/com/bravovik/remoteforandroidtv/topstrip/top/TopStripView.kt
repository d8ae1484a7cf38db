/*
 * Shows a strip of buttons in a RecyclerView and lets the user edit it. initRecycleView must run
 * before anything reads listAdapter, since it is lateinit and set only there. Entering edit mode
 * needs a callback whose holder is a connected TouchPadFragment; it switches the top bar into edit
 * mode, may launch a loader on the IO dispatcher, records the current items, shows an edit icon on
 * each non-placeholder slot and animates the background. Leaving edit mode reverses these steps
 * and can save the button slots as a position-to-name map.
 */
package com.bravovik.remoteforandroidtv.topstrip.top

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.PostedTask
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import config.AppConfig
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.addtomodulesssss.LockedGridLayoutManager
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import app.dispatch.RemoteUiHelpers
import app.main.ContentModel
import app.remote.command.CommandCallbackRef
import app.tasks.MultiPurposeWorker
import app.topstrip.StripActionListener
import app.topstrip.StripListener
import app.ui2.PresentationSourceProvider
import app.ui2.StartupLoader
import databinding.PlaceholderBinding
import databinding.TopStripBinding
import app.lambda.dispatch.SwitchLambda
import strip.StripAdapter
import strip.StripTouchAction
import strip.StripViewContract
import tasks.DispatchRunnable
import touch.TouchHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import stripitems.StripButtonItem
import stripitems.StripItemViewHolder
import stripitems.TopStripItem
import app.ui2.TouchPadFragment
import ui.ViewAnimations

import java.util.ArrayList
import java.util.HashMap

class TopStripView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), StripViewContract {

    /**
     * enterEditMode, setExpanded and saveStripItems cast this to MultiPurposeWorker, so any other
     * type makes those casts throw.
     */
    var callback: StripListener? = null

    /**
     * Reading this before initRecycleView throws UninitializedPropertyAccessException.
     */
    lateinit var listAdapter: StripAdapter
    var recycleViewCallback: StripActionListener? = null
    /**
     * Set from listAdapter.items when edit mode opens.
     */
    var preEditDataSource: ArrayList<TopStripItem>? = null
    var inEditMode = false
    /**
     * Zero blocks edit mode; otherwise it is the number of slots, from 0 to maxStripItems - 1,
     * whose edit icons are shown or hidden.
     */
    var maxStripItems = 0

    /**
     * Tied to the main looper, so anything posted here runs on the UI thread.
     */
    val addItemsHandler = Handler(Looper.getMainLooper())
    val binding: TopStripBinding
    val editTouchListener: TouchHandler

    init {
        val view = View.inflate(context, R.layout.top_strip_view, this)

        // Reports the first view that the inflated layout lacks
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val editBtn = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.editBtn)
            ?: missingView(R.id.editBtn)
        val itemsRV = ViewBindings.findChildViewById<RecyclerView>(view, R.id.itemsRV)
            ?: missingView(R.id.itemsRV)
        val itemsRVContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.itemsRVContainer)
            ?: missingView(R.id.itemsRVContainer)
        binding = TopStripBinding(view, editBtn, itemsRV, itemsRVContainer)
        // Only the edit button's handler (code 0) is attached here; the code 1 handler is kept in
        // a field and not attached in init.
        val editBtnTouchListener = TouchHandler(StripTouchAction(this, 0))
        editTouchListener = TouchHandler(StripTouchAction(this, 1))
        editBtn.setOnTouchListener(editBtnTouchListener)
    }

    private fun setRecycleView(maxItems: Int) {
        val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // If the drawable is missing, !! throws, the catch swallows it, and the decoration keeps
        // its default divider.
        try {
            decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.top_strip_divider)!!)
        } catch (ignored: Exception) {
        }
        binding.itemsRV.addItemDecoration(decoration)
        // The adapter's item callback is a reference naming this view's onItemClick(StripItem,
        // Int).
        listAdapter = StripAdapter(
            CommandCallbackRef(
                2,
                this,
                TopStripView::class.java,
                "onItemClick",
                "onItemClick(Lcom/bravovik/remoteforandroidtv/topstrip/shared/StripItem;I)V",
                0,
                5
            )
        )
        val itemsRV = binding.itemsRV
        itemsRV.adapter = listAdapter
        // With maxItems of 0 or less, no layout manager is set here.
        if (maxItems > 0) {
            itemsRV.layoutManager = LockedGridLayoutManager(itemsRV.context, maxItems)
        }
    }

    fun enterEditMode() {
        // Returns without change if already editing or the strip has no slots.
        if (inEditMode || maxStripItems == 0) return
        // A null callback or holder returns quietly, but a non-null value of another type throws
        // ClassCastException.
        val owner = (callback ?: return) as MultiPurposeWorker
        val fragment = (owner.holder ?: return) as TouchPadFragment
        val parentListener = RemoteUiHelpers.getParentListener(fragment)
        // Edit mode opens only while the parent ContentModel reports a connection.
        if (parentListener == null || !(parentListener as ContentModel).isConnected()) return
        // The parent is fetched again, and the fragment becomes the top bar's listener.
        RemoteUiHelpers.getParentListener(fragment)?.let { host ->
            ((host as ContentModel).binding.topBar as TopBarView?)?.setEditMode(true, fragment)
        }
        val currentHolder = owner.holder
        if (currentHolder != null) {
            // The loader starts only when the current adapter provides a presentation source and
            // the fragment still has a context; onSourceLoaded is handed to it.
            val onSourceLoaded = SwitchLambda(13, currentHolder, owner)
            val touchPad = currentHolder as TouchPadFragment
            val stripSource = (App.currentAdapter as? PresentationSourceProvider)?.presentationSource()
            if (stripSource != null) {
                val fragmentContext = touchPad.context
                if (fragmentContext != null) {
                    // Runs on the IO dispatcher within the fragment's lifecycleScope, which
                    // cancels it when that lifecycle is destroyed.
                    touchPad.lifecycleScope.launch(
                        Dispatchers.IO,
                        block = StartupLoader(touchPad, fragmentContext, stripSource, onSourceLoaded)
                    )
                }
            }
        }
        // Recorded after the loader is launched, so it reflects the adapter's items at this point.
        preEditDataSource = listAdapter.items
        AppConfig.fadeOut(binding.editBtn, 0L, null, 0, 7)
        inEditMode = true
        // Every slot index must have a bound view holder here, or the cast in showEditIcon throws.
        repeat(maxStripItems) { showEditIcon(it) }
        // Fades the container to the edit color and then runs the dispatch task with code 13.
        ViewAnimations.animateBackgroundColor(R.color.top_strip_edit_background, binding.itemsRVContainer, DispatchRunnable(this, 13))
        // Rebinding every item lets them redraw with inEditMode now true.
        listAdapter.notifyDataSetChanged()
    }

    /**
     * Opens (true) or closes the strip's edit mode; closing saves the strip and gives the top bar
     * its content back.
     */
    fun setExpanded(expanded: Boolean) {
        if (expanded) {
            enterEditMode()
            return
        }
        // Even when the strip was not editing and exitEditMode returns early, the top bar below is
        // still taken out of edit mode.
        exitEditMode(true)
        val fragment = (callback as MultiPurposeWorker?)?.holder as TouchPadFragment? ?: return
        ((RemoteUiHelpers.getParentListener(fragment) as ContentModel?)?.binding?.topBar as TopBarView?)?.setEditMode(false, fragment)
    }

    /** The picker of buttons for an empty slot: the strip's edit mode, with its editor. */
    fun showItemPicker() = enterEditMode()

    /**
     * Does nothing unless editing. Passing false hides the icons and restores the colors but skips
     * saving.
     */
    fun exitEditMode(saveAndUpdateTable: Boolean) {
        if (!inEditMode) return
        AppConfig.fadeIn(15, 0L, binding.editBtn, null)
        inEditMode = false
        repeat(maxStripItems) { hideEditIcon(it) }
        if (saveAndUpdateTable) saveStripItems()
        val bgColor = ContextCompat.getColor(context, R.color.top_strip_edit_background)
        val itemsRVContainer = binding.itemsRVContainer
        // Setting the edit color first makes the fade to the normal background always start from
        // it, whatever state an earlier animation left.
        itemsRVContainer.setBackgroundColor(bgColor)
        ViewAnimations.animateBackgroundColor(R.color.top_strip_background, itemsRVContainer, null)
    }

    /**
     * Saves only StripButtonItem entries, mapping the position as a string to the item's name. For
     * example, items [value "A", placeholder, value "B"] save {"0": "A", "2": "B"}. Nothing is
     * written without a callback and a holder.
     */
    fun saveStripItems() {
        // Keyed by adapter position, so each slot is saved once.
        val saveMap = hashMapOf<Int, StripButtonItem>()
        callback?.let { tp ->
            var preference: String? = null
            (tp as MultiPurposeWorker).holder?.let {
                // The key is set only when the holder is non-null; without it nothing is written.
                preference = "touch_pad_top_strip_items"
            }
            preference?.let { key ->
                listAdapter.items.forEachIndexed { index, item ->
                    if (item is StripButtonItem) saveMap[index] = item
                }
                val itemsMap = HashMap<String, String>()
                for ((index, item) in saveMap) {
                    // Keys are positions as strings, so the map's iteration order does not matter.
                    itemsMap[index.toString()] = item.name
                }
                com.bumptech.glide.d.p().putHashMap(key, itemsMap)
            }
        }
    }

    override val adapter: StripAdapter get() = listAdapter
    val recycleView: RecyclerView get() = binding.itemsRV

    fun showEditIcon(forIndex: Int) {
        // The cast throws if no view holder is bound at this position.
        val holder = binding.itemsRV.findViewHolderForAdapterPosition(forIndex) as StripItemViewHolder
        val vb = holder.binding
        if (vb is PlaceholderBinding) return
        val root = vb.root as ViewGroup
        // The item's root view records its own slot index.
        root.tag = forIndex
        // 55 tags the edit icon inside an item
        if (root.findViewWithTag<View>(55) == null) {
            // Adding the icon is posted only when no tagged icon is present yet.
            root.post(PostedTask(26, root, this))
        }
    }

    fun hideEditIcon(forIndex: Int) {
        val holder = binding.itemsRV.findViewHolderForAdapterPosition(forIndex) as StripItemViewHolder
        val vb = holder.binding
        if (vb is PlaceholderBinding) return
        val root = vb.root as ViewGroup
        val editIcon = root.findViewWithTag<View>(55)
        if (editIcon != null) {
            // The icon fades out and the posted task with code 27 receives the root and the icon.
            AppConfig.fadeOut(editIcon, 0L, PostedTask(27, root, editIcon), 0, 5)
        }
        // Runs for every non-placeholder item, even one without an edit icon.
        vb.root.clearAnimation()
    }

    companion object {
        /**
         * Static entry to the private setup; it must run before adapter or edit calls touch
         * listAdapter.
         */
        @JvmStatic fun initRecycleView(top: TopStripView, maxItems: Int) = top.setRecycleView(maxItems)
        const val DEFAULT_INDEX = 0
    }
}
