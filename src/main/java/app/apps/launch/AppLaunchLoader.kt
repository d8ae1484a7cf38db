/*
 * Presses the remote key whose enum name matches a volume request, request.count times and 350 ms
 * apart, through the adapter. If no key matched, or the count is zero, it reports an error through
 * the callback.
 */
package app.apps.launch

import android.content.Context
import app.remote.command.sendCommandById
import app.keys.KeyCode
import app.remote5.RemoteViewModel
import app.ui.RecyclerAdapterView
import kotlinx.coroutines.delay
import voice.ChangeVolumeIntent
import voice.command.CommandHandler

class AppLaunchLoader(val adapterProvider: RecyclerAdapterView?) : CommandHandler {
    override suspend fun changeVolume(context: Context, request: ChangeVolumeIntent, callback: (Exception?) -> Unit) {
        val recycler = adapterProvider ?: return
        val adapter = recycler.adapter as RemoteViewModel
        var actualItem: KeyCode?
        var isValid = false
        // The key lookup repeats on every pass. A name with no underscore gives indexOf -1, so the
        // whole name is compared.
        repeat(request.count) {
            // Match the part of the enum name after the first underscore
            actualItem = KeyCode.values().firstOrNull { key ->
                key.name.substring(key.name.indexOf('_') + 1) == request.name
            }
            actualItem?.let {
                adapter.sendCommandById(context, it.name, callback)
                delay(350L)
                isValid = true
            }
        }
        if (!isValid) {
            callback(Exception(context.getString(2131886341)))
        }
    }
}
