// Stand-in for FlycoTabLayout's SegmentTabLayout (not served by the registries here): a row of
// text segments, one per title; tapping a segment selects it and tells the listener.
package com.flyco.tablayout

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.tablayout.listener.OnTabSelectListener

class SegmentTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: OnTabSelectListener? = null

    var currentTab: Int = 0
        set(value) {
            field = value
            for (i in 0 until childCount) {
                val tab = getChildAt(i) as TextView
                tab.isSelected = i == value
                tab.setTypeface(null, if (i == value) Typeface.BOLD else Typeface.NORMAL)
            }
        }

    val tabCount: Int
        get() = childCount

    init {
        orientation = HORIZONTAL
    }

    /**
     * Empty titles are accepted here, leaving no tabs; FlycoTabLayout's setTabData throws on them.
     */
    fun setTabData(titles: Array<String>) {
        removeAllViews()
        titles.forEachIndexed { index, title ->
            addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setOnClickListener {
                    if (index == currentTab) {
                        listener?.onTabReselect(index)
                    } else {
                        currentTab = index
                        listener?.onTabSelect(index)
                    }
                }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        currentTab = currentTab.coerceAtMost((titles.size - 1).coerceAtLeast(0))
    }

    fun getTitleView(tab: Int): TextView = getChildAt(tab) as TextView

    fun setOnTabSelectListener(listener: OnTabSelectListener?) {
        this.listener = listener
    }
}
