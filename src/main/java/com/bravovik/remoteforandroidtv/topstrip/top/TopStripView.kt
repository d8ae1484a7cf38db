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
import androidx.media3.common.util.e
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import anim.FadeAnimations
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.addtomodulesssss.LockedGridLayoutManager
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import app.context.AppDispatchers
import app.context.CoroutineLauncher
import databinding.PlaceholderBinding
import databinding.TopStripBinding
import helpers.FragmentUtils
import app.lambda.dispatch.SwitchLambda
import main.MainScreen
import owners.StripOwner
import providers.StripSourceProvider
import references.ItemClickReference
import shared.StripItem
import shared.StripItemViewHolder
import shared.StripValueItem
import strip.StripAdapter
import strip.StripCallback
import strip.StripRecycleCallback
import strip.StripTouchAction
import strip.StripViewContract
import tasks.DispatchRunnable
import touch.TouchHandler
import touchpad.StripItemsLoader
import app.ui2.TouchPadFragment
import ui.ViewAnimations

import java.util.ArrayList
import java.util.HashMap

/**
 * Item strip with an edit mode. initRecycleView must run before editing or saving, because
 * listAdapter is lateinit and reading it earlier throws.
 */
class TopStripView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), StripViewContract {

    var callback: StripCallback? = null

    lateinit var listAdapter: StripAdapter
    var recycleViewCallback: StripRecycleCallback? = null
    var preEditDataSource: ArrayList<StripItem>? = null
    var inEditMode = false
    var maxStripItems = 0

    val addItemsHandler = Handler(Looper.getMainLooper())
    private val binding: TopStripBinding
    private val editTouchListener: TouchHandler

    init {
        val view = View.inflate(context, 2131558655, this)

        // Reports the first view that the inflated layout lacks
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val editBtn = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362164)
            ?: missingView(2131362164)
        val itemsRV = ViewBindings.findChildViewById<RecyclerView>(view, 2131362344)
            ?: missingView(2131362344)
        val itemsRVContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362345)
            ?: missingView(2131362345)
        binding = TopStripBinding(view, editBtn, itemsRV, itemsRVContainer)
        val editBtnTouchListener = TouchHandler(StripTouchAction(this, 0))
        editTouchListener = TouchHandler(StripTouchAction(this, 1))
        editBtn.setOnTouchListener(editBtnTouchListener)
    }

    private fun setRecycleView(maxItems: Int) {
        val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // A null drawable trips the !! and the exception is swallowed, so the decoration keeps its
        // default divider instead of failing setup.
        try {
            decoration.setDrawable(ContextCompat.getDrawable(context, 2131231770)!!)
        } catch (ignored: Exception) {
        }
        binding.itemsRV.addItemDecoration(decoration)
        listAdapter = StripAdapter(
            ItemClickReference(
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
        // With maxItems of 0 or less, the RecyclerView keeps whatever layout manager it already
        // has.
        if (maxItems > 0) {
            itemsRV.layoutManager = LockedGridLayoutManager(itemsRV.context, maxItems)
        }
    }

    fun enterEditMode() {
        // Editing is a no-op when the strip is already in edit mode or holds no item slots.
        if (inEditMode || maxStripItems == 0) return
        val owner = (callback ?: return) as StripOwner
        val fragment = (owner.holder ?: return) as TouchPadFragment
        val parentListener = FragmentUtils.getParentListener(fragment)
        // Edit mode is only entered when the parent listener exists and reports itself enabled.
        if (parentListener == null || !parentListener.isEnabled()) return
        FragmentUtils.getParentListener(fragment)?.let { host ->
            ((host as MainScreen).getMainBinding().topBar as TopBarView?)?.setEditMode(true, fragment)
        }
        val currentHolder = owner.holder
        if (currentHolder != null) {
            val onSourceLoaded = SwitchLambda(13, currentHolder, owner)
            val touchPad = currentHolder as TouchPadFragment
            val stripSource = (App.config as? StripSourceProvider)?.getStripSource()
            if (stripSource != null) {
                val fragmentContext = touchPad.context
                if (fragmentContext != null) {
                    // Runs in the fragment's lifecycleScope, so the load ends with the fragment.
                    // It is skipped when no strip source is configured or the fragment has no
                    // context.
                    CoroutineLauncher.launch(
                        touchPad.lifecycleScope,
                        AppDispatchers.background,
                        StripItemsLoader(touchPad, fragmentContext, stripSource, onSourceLoaded, null),
                        2
                    )
                }
            }
        }
        // Holds the adapter's item list as it was on entering edit mode.
        preEditDataSource = listAdapter.items
        FadeAnimations.fadeOut(binding.editBtn, 0L, null, 0, 7)
        inEditMode = true
        // Positions 0 to maxStripItems-1 must all have bound view holders. Otherwise the cast
        // inside showEditIcon throws.
        repeat(maxStripItems) { showEditIcon(it) }
        ViewAnimations.animateBackgroundColor(2131099767, binding.itemsRVContainer, DispatchRunnable(this, 13))
        listAdapter.notifyDataSetChanged()
    }

    fun exitEditMode(saveAndUpdateTable: Boolean) {
        if (!inEditMode) return
        FadeAnimations.fadeIn(15, 0L, binding.editBtn, null)
        inEditMode = false
        repeat(maxStripItems) { hideEditIcon(it) }
        if (saveAndUpdateTable) saveStripItems()
        // The container is reset to the edit color first, so the animation to the normal color
        // always starts from it.
        val bgColor = ContextCompat.getColor(context, 2131099767)
        val itemsRVContainer = binding.itemsRVContainer
        itemsRVContainer.setBackgroundColor(bgColor)
        ViewAnimations.animateBackgroundColor(2131099825, itemsRVContainer, null)
    }

    /**
     * Saves only StripValueItem entries, mapping the position as a string to the item's text. For
     * example, items [value "A", placeholder, value "B"] save {"0": "A", "2": "B"}. Nothing is
     * written without a callback and a holder.
     */
    fun saveStripItems() {
        val saveMap = hashMapOf<Int, StripValueItem>()
        callback?.let { tp ->
            var preference: String? = null
            (tp as StripOwner).holder?.let {
                preference = "touch_pad_top_strip_items"
            }
            preference?.let { key ->
                listAdapter.items.forEachIndexed { index, item ->
                    if (item is StripValueItem) saveMap[index] = item
                }
                val itemsMap = HashMap<String, Any?>()
                for ((index, item) in saveMap) {
                    itemsMap[index.toString()] = item.text
                }
                com.bumptech.glide.d.p().j(key, itemsMap)
            }
        }
    }

    override val adapter: StripAdapter get() = listAdapter
    val recycleView: RecyclerView get() = binding.itemsRV

    fun showEditIcon(forIndex: Int) {
        val holder = binding.itemsRV.findViewHolderForAdapterPosition(forIndex) as StripItemViewHolder
        val vb = holder.binding
        // Placeholders never receive an edit icon.
        if (vb is PlaceholderBinding) return
        val root = vb.root as ViewGroup
        // The position is stored on the root for the posted icon work.
        root.tag = forIndex
        // 55 tags the edit icon inside an item
        if (root.findViewWithTag<View>(55) == null) {
            // The tag check keeps repeated calls from adding a second icon.
            root.post(e(26, root, this))
        }
    }

    fun hideEditIcon(forIndex: Int) {
        val holder = binding.itemsRV.findViewHolderForAdapterPosition(forIndex) as StripItemViewHolder
        val vb = holder.binding
        if (vb is PlaceholderBinding) return
        val root = vb.root as ViewGroup
        val editIcon = root.findViewWithTag<View>(55)
        if (editIcon != null) {
            FadeAnimations.fadeOut(editIcon, 0L, e(27, root, editIcon), 0, 5)
        }
        // Stops any animation still running on the item root.
        vb.root.clearAnimation()
    }

    companion object {
        @JvmStatic fun initRecycleView(top: TopStripView, maxItems: Int) = top.setRecycleView(maxItems)
        const val DEFAULT_INDEX = 0
    }
}
