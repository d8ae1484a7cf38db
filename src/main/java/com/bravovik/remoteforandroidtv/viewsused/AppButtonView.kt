/*
 * Centres its text in both directions once, at construction; the rest of its look comes from the
 * declaring layout.
 */
package com.bravovik.remoteforandroidtv.viewsused

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** The app's button: a centred label on the button background of its layout. */
class AppButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
    }
}
