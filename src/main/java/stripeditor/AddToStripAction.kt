/*
 * Handles a pick in the strip's editor by placing the button in the strip's first empty slot.
 */
package stripeditor

import app.tasks.MultiPurposeWorker
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView
import stripitems.EmptyTopStripItem
import stripitems.StripButtonItem

/**
 * A button picked in the strip's editor (kind 11): it goes into the first empty slot of the strip
 * that [controller] holds (its secondary), which shows its close icon like the other slots.
 */
class AddToStripAction(private val controller: MultiPurposeWorker, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        val strip = controller.secondary as TopStripView? ?: return
        val adapter = strip.listAdapter
        // The first empty slot wins: slots [button, empty, empty] put the pick at 1.
        val index = adapter.items.indexOfFirst { it is EmptyTopStripItem }
        // Without an empty slot nothing changes.
        if (index == -1) return
        // The cast happens only after an empty slot is found; a picked item that is not a
        // StripButtonItem throws.
        adapter.items[index] = item as StripButtonItem
        adapter.notifyItemChanged(index)
        strip.binding.itemsRV.post { strip.showEditIcon(index) }
    }
}
