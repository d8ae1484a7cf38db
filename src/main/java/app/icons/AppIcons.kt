/*
 * Turns app names into drawable names, and tags list rows with their position and icon name.
 */
package app.icons

import android.view.View
import java.util.Locale

/** The name of a bundled drawable for an app name: "Prime Video" gives "prime_video". */
fun String.toResourceName(): String = lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "_").trim('_')

/**
 * Tags a list row "<position>_<name>" (the name of the icon it shows, or null), which
 * ClickDispatcher reads back on a tap.
 */
fun View.setPositionNameTag(position: Int, name: String?) {
    // A null name is written as "null", so position 3 gives "3_null".
    tag = "${position}_$name"
}
