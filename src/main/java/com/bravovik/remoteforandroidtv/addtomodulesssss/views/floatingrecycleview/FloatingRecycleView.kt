package com.bravovik.remoteforandroidtv.addtomodulesssss.views.floatingrecycleview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** The list that floats over a screen under the top bar (its feature and action menus). */
class FloatingRecycleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs)
