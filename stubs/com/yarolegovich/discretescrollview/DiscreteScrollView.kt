// Small replacement for DiscreteScrollView (not served by the registries here): a horizontal
// RecyclerView that snaps one item to the centre, transforms items by their distance from it and
// reports the centred item when scrolling stops. Only the members that the app calls.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class DiscreteScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

    interface ScrollStateChangeListener {
        fun onScrollEnd(currentItemHolder: ViewHolder?, adapterPosition: Int)
    }

    private val snapHelper = PagerSnapHelper()
    private val scrollStateListeners = ArrayList<ScrollStateChangeListener>()
    private var transformer: DiscreteScrollItemTransformer? = null
    private var offscreenItems = 0
    var itemTransitionTimeMillis = 150
        private set

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        snapHelper.attachToRecyclerView(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = applyTransformer()

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) notifyScrollEnd()
            }
        })
    }

    /** The adapter position of the centred item, or NO_POSITION when there is none. */
    val currentItem: Int
        get() {
            val centre = snapHelper.findSnapView(layoutManager) ?: return NO_POSITION
            return getChildAdapterPosition(centre)
        }

    fun setOffscreenItems(items: Int) {
        offscreenItems = items
        setItemViewCacheSize(items)
    }

    fun setItemTransitionTimeMillis(millis: Int) {
        itemTransitionTimeMillis = millis
    }

    fun setItemTransformer(transformer: DiscreteScrollItemTransformer) {
        this.transformer = transformer
        applyTransformer()
    }

    fun addScrollStateChangeListener(listener: ScrollStateChangeListener) {
        scrollStateListeners.add(listener)
    }

    private var pendingPosition = NO_POSITION

    override fun scrollToPosition(position: Int) {
        pendingPosition = position
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        requestLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Centres the item asked for once it is laid out with its width, then reports it.
        val view = if (pendingPosition == NO_POSITION) null else layoutManager?.findViewByPosition(pendingPosition)
        if (view != null && view.width > 0 && width > 0) {
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(pendingPosition, (width - view.width) / 2)
            pendingPosition = NO_POSITION
            post {
                applyTransformer()
                notifyScrollEnd()
            }
        }
        applyTransformer()
    }

    private fun notifyScrollEnd() {
        val position = currentItem
        if (position == NO_POSITION) return
        val holder = findViewHolderForAdapterPosition(position)
        for (listener in scrollStateListeners) listener.onScrollEnd(holder, position)
    }

    private fun applyTransformer() {
        val t = transformer ?: return
        val centre = width / 2f
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            val childCentre = (child.left + child.right) / 2f
            val position = if (child.width == 0) 0f else (childCentre - centre) / child.width
            t.transformItem(child, position.coerceIn(-1f, 1f))
        }
    }
}

/** Changes an item by its position: 0 is the centre, -1 and 1 one item to either side. */
interface DiscreteScrollItemTransformer {
    fun transformItem(item: View, position: Float)
}
