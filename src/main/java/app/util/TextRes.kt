package app.util

import android.widget.TextView

/** Shows the string resource [resId] in this view. */
fun TextView.setTextRes(resId: Int) = setText(resId)
