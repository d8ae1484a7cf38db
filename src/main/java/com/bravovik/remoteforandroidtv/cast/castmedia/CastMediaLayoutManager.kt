/*
 * A four-column grid layout manager that sizes every child as a square, one quarter of the
 * recycler's current width, whenever layout params are checked.
 */
package com.bravovik.remoteforandroidtv.cast.castmedia

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import databinding.CastMediaBinding

class CastMediaLayoutManager(context: Context, private val binding: CastMediaBinding) : GridLayoutManager(context, 4) {
    private val spanCount = 4
    private val spacing = 0 // You can adjust the space between items here

    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
        // With spacing 0 a 1001-pixel recycler gives 1001 / 4 = 250 by integer division.
        val totalSpace = binding.recyclerView.width - spacing * (spanCount - 1)
        val childWidth = totalSpace / spanCount
        lp?.width = childWidth
        lp?.height = childWidth
        return true
    }
}
