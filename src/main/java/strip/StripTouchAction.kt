/*
 * Click handler for the top strip's edit button and for the close icons of its slots.
 */
package strip

import android.view.View
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView
import stripitems.EmptyTopStripItem

/**
 * The touches of the top strip: kind 0 is its edit button, which starts edit mode; kind 1 is the
 * close icon of a slot in edit mode, which empties that slot (its position is the tag of the
 * slot's view, the icon's parent).
 */
class StripTouchAction(private val view: TopStripView, private val kind: Int) : (View) -> Unit {
    override fun invoke(v: View) {
        when (kind) {
            0 -> view.enterEditMode()
            else -> {
                // The slot's tag must be an Int. That row becomes an empty slot and is rebound;
                // for example, position 2 turns into a placeholder.
                val position = (v.parent as View).tag as Int
                val adapter = view.listAdapter
                adapter.items[position] = EmptyTopStripItem()
                adapter.notifyItemChanged(position)
            }
        }
    }
}
