/*
 * Attaches its click listener at construction, so every instance responds to taps even before
 * setup runs. setup records the connection mode and may replace the displayed text.
 */
package com.bravovik.remoteforandroidtv.viewsused

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.ui.devices.ClickListener
import help.ConnectionMode

/** The "need help?" line under a screen's instructions; a tap opens the help videos' channel. */
class IfYouNeedHelpView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        setOnClickListener(ClickListener(this, 2))
    }

    /** The way of connecting that the screen it is on explains. */
    var connectionMode: ConnectionMode? = null

    /** Shows [helpContent] when a screen gives one, for the screen's [mode]. */
    fun setup(helpContent: String?, mode: ConnectionMode) {
        connectionMode = mode
        // A null helpContent leaves the text from the layout unchanged.
        if (helpContent != null) text = helpContent
    }
}
