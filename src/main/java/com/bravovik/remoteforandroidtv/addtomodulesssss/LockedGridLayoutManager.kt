/*
 * Switches off both scroll directions of a GridLayoutManager, so its RecyclerView keeps every item
 * where the grid first places it.
 */
package com.bravovik.remoteforandroidtv.addtomodulesssss

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** A grid of [spanCount] columns that does not scroll (the top strip's one row of slots). */
class LockedGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun canScrollVertically(): Boolean = false

    override fun canScrollHorizontally(): Boolean = false
}
