/*
 * Handles the app-list fetch result: an Exception goes to callback, and any other result opens the
 * apps tab and reports null.
 */
package app.apps.actions

import android.content.Context
import app.device.RemoteFeature
import app.download.UrlLoader
import app.main.ContentModel
import app.remote.command.ClickCallback
import app.remote5.RemoteViewModel

/**
 * The TV's apps were fetched for a voice "apps": the remote screen of [context] opens its apps tab
 * (where a tap opens an app through [loader]); a failed fetch goes to [callback].
 */
class LaunchAction(
    private val callback: ClickCallback,
    private val context: Context,
    private val holder: RemoteViewModel,
    private val loader: UrlLoader,
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        if (result is Exception) {
            callback(result)
            return
        }
        // If context is not a ContentModel, callback is never called. When this runs off the UI
        // thread, callback(null) can run before the tab opens.
        val screen = context as? ContentModel ?: return
        screen.runOnUiThread { screen.openFeature(RemoteFeature.APPS) }
        callback(null)
    }
}
