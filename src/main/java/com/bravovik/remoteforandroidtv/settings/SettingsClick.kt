/*
 * Runs as a click function over the adapter's list: it turns the row's tag back into an item, then
 * acts according to the fixed kind.
 */
package com.bravovik.remoteforandroidtv.settings

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.bumptech.glide.d

/**
 * What a tapped row of [adapter]'s list does, chosen by [kind]; the row's tag is its position.
 * Kind 5: a switch row flips its switch and keeps it; kind 6: a link row opens its screen.
 */
class SettingsClick(private val adapter: SettingsAdapter, private val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        // A missing or non-Int tag, or a position outside the list, ends the call with no effect.
        val item = adapter.items.getOrNull(view.tag as? Int ?: return) ?: return
        when (kind) {
            5 -> {
                // The cast throws if kind 5 is attached to a link row, so the kind must match the
                // row type.
                val row = item as SettingsItem.Switch
                // The stored value is flipped first, then written back and mirrored onto the row's
                // switch; for example, a stored true becomes false on both.
                val checked = !d.p().getBoolean(row.prefKey, row.default)
                d.p().putBoolean(row.prefKey, checked)
                view.findViewById<SwitchCompat>(com.bravovik.remoteforandroidtv.R.id.settingsSwitch)?.isChecked = checked
            }
            6 -> {
                val row = item as SettingsItem.Link
                // Starts the row's screen from the view's context; kinds other than 5 and 6 do
                // nothing.
                view.context.startActivity(Intent(view.context, row.screen))
            }
        }
    }
}
