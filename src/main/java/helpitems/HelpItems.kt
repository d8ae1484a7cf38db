/*
 * Loads help topics from a bundled JSON asset with Gson and fills the help screen's list.
 * fetchHelpItems reads the asset and passes the result on, and storeHelpItems shows the topics.
 */
package helpitems

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.remote.clicks.HelpItemsAdapter
import com.bravovik.remoteforandroidtv.help.HelpSelectionActivity
import com.bravovik.remoteforandroidtv.help.objs.DBHelpItem
import com.bravovik.remoteforandroidtv.help.objs.DBHelpItemsWrapper
import com.google.gson.Gson

/** The help topics that the app ships (assets), as JSON of [DBHelpItemsWrapper]. */
const val HELP_ITEMS_ASSET = "help/help_items.json"

/**
 * Reads the help topics and hands them to the screen; unreadable data gives it null. Runs off the
 * main thread.
 */
fun fetchHelpItems(activity: HelpSelectionActivity) {
    val wrapper = try {
        // use closes the reader even when parsing throws. Any failure, from a missing asset to bad
        // JSON, becomes null.
        activity.assets.open(HELP_ITEMS_ASSET).bufferedReader().use {
            Gson().fromJson(it, DBHelpItemsWrapper::class.java)
        }
    } catch (e: Exception) {
        null
    }
    activity.displayHelpItems(wrapper)
}

/** Lists [items] on the help screen and ends its loading state. */
fun storeHelpItems(activity: HelpSelectionActivity, items: List<DBHelpItem>) {
    val list = activity.binding.contentParentView
    // Each call sets a new layout manager and adapter, replacing any earlier list.
    list.layoutManager = LinearLayoutManager(activity)
    list.adapter = HelpItemsAdapter(DBHelpItemsWrapper(items), activity)
    activity.setLoading(false)
}
