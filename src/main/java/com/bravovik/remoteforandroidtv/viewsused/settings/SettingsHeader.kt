/*
 * The connection mode has a private setter, so it changes only through updateTvBrandIndicator,
 * together with the text.
 */
package com.bravovik.remoteforandroidtv.viewsused.settings

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import help.ConnectionMode

/** A section header of a settings-like screen; it can name the kind of TV being connected. */
class SettingsHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var connectionMode: ConnectionMode? = null
        private set

    /** Names the TV kind of [adapterName] (its adapter class name, without "Adapter"). */
    fun updateTvBrandIndicator(adapterName: String, mode: ConnectionMode) {
        connectionMode = mode
        // Only a trailing suffix is removed: "SonyAdapter" shows "Sony", and a name without the
        // suffix shows unchanged.
        text = adapterName.removeSuffix("Adapter")
    }
}
