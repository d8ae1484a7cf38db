/*
 * Turns an open-app request into work on the adapter's session. With no adapter provider it
 * returns without calling the callback, and with no name it reports an error. The name "apps", in
 * any case, fetches the app list through a LaunchAction on the activity context. Any other name
 * goes to downloadCoroutine on the IO dispatcher. Both branches hand over the same session
 * function reference and a loader that sends an app by id.
 */
package app.apps.launch

import android.content.Context
import app.apps.actions.LaunchAction
import voice.OpenAppIntent
import app.download.UrlLoader
import app.download.downloadCoroutine
import app.remote5.RemoteViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AppLaunchLoader.startAppLaunch(request: OpenAppIntent, callback: (Exception?) -> Unit, context: Context) {
        val recycler = adapterProvider ?: return
        val viewModel = recycler.adapter as RemoteViewModel
        val name = request.name
        when {
            name == null ->  {
                callback(Exception(context.getString(2131886984)))
            }

            name.lowercase() == "apps" ->  {
                val fetchApps = viewModel.session::fetchAppListOrOpenApps
                val sendAppById: UrlLoader = { _, appId, done -> viewModel.session.sendAppById(appId, done) }

                val appContext = viewModel.activityContext
                // With no activity context, the "apps" case ends without calling the callback.
                if (appContext != null) {
                    fetchApps.invoke(appContext, LaunchAction(
                        callback,
                        appContext,
                        viewModel,
                        sendAppById
                    ))
                }
            }

            else -> {
                val fetchApps = viewModel.session::fetchAppListOrOpenApps
                val sendAppById: UrlLoader = { _, appId, done -> viewModel.session.sendAppById(appId, done) }
                withContext(Dispatchers.IO) {
                    downloadCoroutine(viewModel, fetchApps, callback, name, sendAppById)
                }
            }
        }
}
