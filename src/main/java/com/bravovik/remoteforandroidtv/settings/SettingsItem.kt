package com.bravovik.remoteforandroidtv.settings

import android.app.Activity

/** A row of the settings list: [titleRes] names it and [order] places it. */
sealed class SettingsItem(val titleRes: Int, val order: Int) {
    /** A switch kept in the preferences under [prefKey]. */
    class Switch(titleRes: Int, order: Int, val prefKey: String, val default: Boolean) : SettingsItem(titleRes, order)

    /** A row that opens the screen [screen]. */
    class Link(titleRes: Int, order: Int, val screen: Class<out Activity>) : SettingsItem(titleRes, order)
}
