/*
 * Measures the strip's list after layout and hands the callback a slot count. For example, width
 * 500 with itemSize 120 gives 4, and width 0 still gives 1.
 */
package app.ui2

import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView

/**
 * Runs once the top strip is laid out: [showItems] gets how many slots of [itemSize] px fit across
 * the strip's list (at least one).
 */
class ItemsPostRunnable(
    private val topStripView: TopStripView,
    private val itemSize: Float,
    private val showItems: (Any?) -> Any?,
) : Runnable {
    override fun run() {
        val width = topStripView.binding.itemsRV.width
        showItems(maxOf(1, (width / itemSize).toInt()))
    }
}
