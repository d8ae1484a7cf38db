/*
 * Groups of pickable strip buttons, each with the string resource of its title.
 */
package stripitems

import com.bravovik.remoteforandroidtv.R

/** The groups of buttons that the strip's picker offers, by the key names' first part. */
@Suppress("EnumEntryName")
enum class StripCategory(val titleRes: Int) {
    /**
     * Entry order sets the order of the groups in the picker.
     */
    navigation(R.string.category_navigation),
    media(R.string.category_playback),
    volume(R.string.category_volume),
    channel(R.string.category_channel),
    color(R.string.category_color),
    general(R.string.category_general),
    app(R.string.category_applications),
    system(R.string.category_system),
}
