/*
 * LinearLayoutManager whose canScrollVertically is always false, so the RecyclerView never scrolls
 * vertically.
 */
package com.bravovik.remoteforandroidtv.appselection

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NonScrollingLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
