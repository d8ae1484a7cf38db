package app.download

import android.content.Context
import app.remote.command.ClickCallback
import app.remote.net.AgtvListItem as DownloadItem

internal suspend fun loadItem(callback: ClickCallback,
                              loader: UrlLoader,
                              context: Context,
                              item: DownloadItem) {
    // The item's id is the link or package that the TV opens.
    loader(context, item.id, callback)
}
