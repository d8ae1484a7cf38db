package app.apps.launch

import android.content.Context
import app.apps.actions.LaunchAction
import voice.OpenAppIntent
import app.download.UrlLoader
import app.download.downloadCoroutine
import app.remote5.RemoteViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Without an adapter provider the launch is dropped and the callback is never called.
 */
suspend fun AppLaunchLoader.startAppLaunch(request: OpenAppIntent, callback: (Exception?) -> Unit, context: Context) {
        val recycler = adapterProvider ?: return
        val ad = recycler.adapter as RemoteViewModel
        val name = request.name
        when {
            // A request without a name is reported as a failure through the callback rather than
            // thrown.
            name == null ->  {
                callback(Exception(context.getString(2131886984)))
            }

            // "apps" is matched case-insensitively and opens the app list directly; nothing
            // happens when activityContext is null.
            name.lowercase() == "apps" ->  {
                val function2 = ad.session::fetchAppListOrOpenApps
                val sendAppById: UrlLoader = { _, appId, done -> ad.session.sendAppById(appId, done) }

                val appContext = ad.activityContext
                if (appContext != null) {
                    function2.invoke(appContext, LaunchAction(
                        callback,
                        appContext,
                        ad,
                        sendAppById
                    ))
                }
            }

            else -> {
                val function2 = ad.session::fetchAppListOrOpenApps
                val sendAppById: UrlLoader = { _, appId, done -> ad.session.sendAppById(appId, done) }
                // Other names are resolved on the IO dispatcher; this call resumes on the caller's
                // context afterwards.
                withContext(Dispatchers.IO) {
                    downloadCoroutine(ad, function2, callback, name, sendAppById)
                }
            }
        }
}
