package com.bravovik.remoteforandroidtv.viewsused

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

/** The toolbar at the top of the app's screens; a screen sets it as its action bar. */
class AppToolbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Toolbar(context, attrs)
