package app.download

import android.content.Context

internal suspend fun loadItem(callback: ClickCallback,
                              loader: UrlLoader,
                              context: Context,
                              item: DownloadItem) {
    // Throws NullPointerException when the item has no URL, so callers must supply one.
    loader(context, item.url!!, callback)
}
