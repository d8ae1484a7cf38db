/*
 * Sorts ascending by order number alone, so lower numbers come first.
 */
package com.bravovik.remoteforandroidtv.settings

/** The order of the rows of [adapter]'s list. */
class SettingsRow(private val adapter: SettingsAdapter) : Comparator<SettingsItem> {
    override fun compare(a: SettingsItem, b: SettingsItem): Int = a.order.compareTo(b.order)
}
