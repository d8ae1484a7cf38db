package com.bravovik.remoteforandroidtv.viewsused

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The text field of the quick-input dialog, whose typing goes to the TV as it happens. */
class QuickInputEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs)
