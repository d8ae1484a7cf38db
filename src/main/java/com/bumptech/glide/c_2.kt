package com.bumptech.glide

import android.content.res.Resources

/** Screen measures that the sheets and panels size themselves by. */
object c_2 {
    /** The height of the screen in pixels. */
    @JvmStatic
    fun z(): Int = Resources.getSystem().displayMetrics.heightPixels
}
