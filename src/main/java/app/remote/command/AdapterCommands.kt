/*
 * Wraps RemoteViewModel.sendKey. sendCommandById passes an Exception result to the ClickCallback,
 * and any other result as null, meaning success. PowerController.powerOn sends the power key that
 * way; without an activity context it sends nothing and never calls back.
 */
package app.remote.command

import android.content.Context
import app.remote5.RemoteViewModel
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice

/** Sends the remote key named [id] ("general_power", "navigation_left") through the adapter. */
suspend fun RemoteViewModel.sendCommandById(context: Context, id: String, callback: ClickCallback) =
    sendKey(context, id) { result -> callback(result as? Exception) }

/** Turns the saved TV on through its adapter; [callback], if any, gets the outcome. */
object PowerController {
    suspend fun powerOn(adapter: RemoteViewModel, device: SavedContactableDevice, callback: ClickCallback?) {
        adapter.activityContext?.let { context -> adapter.sendCommandById(context, "general_power") { callback?.invoke(it) } }
    }
}
