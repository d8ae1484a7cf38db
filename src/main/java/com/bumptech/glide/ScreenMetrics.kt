package com.bumptech.glide

import android.content.res.Resources

/** Screen measures that the sheets and panels size themselves by. */
object ScreenMetrics {
    /** The height of the screen in pixels. */
    @JvmStatic
    fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
