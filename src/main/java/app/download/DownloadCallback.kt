/*
 * Turns a choice-list pick into a load: it launches on the main dispatcher in the view model's
 * scope and hands the item's id to the URL loader.
 */
package app.download

import android.content.Context
import app.remote.command.ClickCallback
import app.remote.net.AgtvListItem as DownloadItem
import kotlinx.coroutines.Dispatchers
import app.remote5.RemoteViewModel
import kotlinx.coroutines.launch
import ui.dialog.choice.ChoiceListView

internal class DownloadCallback(
    private val holder: RemoteViewModel,
    private val callback: UrlLoader,
    private val context: Context,
    private val action: ClickCallback
) : Function2<ChoiceListView, DownloadItem, Unit> {

    override fun invoke(listView: ChoiceListView, item: DownloadItem) {
        // With a null scope nothing is launched and the pick is ignored.
        holder.scope?.launch(Dispatchers.Main) {
            val url = item.id
            if (url != null) {
                callback.invoke(context, url, action)
            }
        }
    }
}
