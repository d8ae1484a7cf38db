/*
 * Click handler for the search screen's buttons, bound to the activity it acts on.
 */
package search

import android.content.Intent
import android.view.View
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import com.bravovik.remoteforandroidtv.settings.SettingsActivity

/** A touched button of the search screen, chosen by [kind]: 0 searches again, 1 opens the settings. */
class TouchCallback(private val activity: SearchActivityNew, private val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        // Any kind other than 0 opens the settings, not only 1.
        when (kind) {
            0 -> activity.startDiscovery(true)
            else -> activity.startActivity(Intent(activity, SettingsActivity::class.java))
        }
    }
}
