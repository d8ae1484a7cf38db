/*
 * Wraps the query, callback and loader in a query handler and hands it, with the context, to the
 * fetch action.
 */
package app.download

import android.content.Context
import app.remote.command.ClickCallback
import app.remote5.RemoteViewModel
import dialogflow.QueryHandler

internal suspend fun downloadCoroutine(
    holder: RemoteViewModel,
    fetchApps: DownloadAction,
    action: ClickCallback,
    query: String,
    callback: UrlLoader
) {
    // Without an activity context nothing is fetched.
    val context = holder.activityContext ?: return
    val queryHandler = QueryHandler(action, context, query, holder, callback)
    fetchApps(context, queryHandler)
}
