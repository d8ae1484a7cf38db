/*
 * Saves the clicked remote as the last used one and hands it to the screen, as a coroutine body
 * that its caller launches. The layout, and the picture when the carousel passed none, are read on
 * Dispatchers.IO. Everything else runs in the launching context.
 */
package app.remote.select

import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import app.remote.model.RemoteItem
import app.remote2.RemoteController
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs after a remote of the carousel is clicked. The remote becomes the last used one; with a set
 * of its own (its layout, com.bumptech.glide.d.loadRemoteLayout, and its picture, d.loadRemoteAsset, when the carousel gave none
 * in [bytes]) its key codes become the ones the IR screens send. Then the remote is handed to the
 * screen and the carousel takes clicks again.
 */
class RemoteClickCoroutine(
    private val screen: RemotesScreen,
    private val item: RemoteItem,
    private val bytes: ByteArray,
    private val activity: AppCompatActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val prefs = com.bumptech.glide.d.p()
        val layout = withContext(Dispatchers.IO) { com.bumptech.glide.d.loadRemoteLayout(activity, item) }
        // With no layout, the stored map, size and pictures keep their earlier values. The name
        // and category below still change, and the screen still gets the remote.
        if (layout != null) {
            // An empty array stands for no picture from the carousel, so the asset is read
            // instead.
            val picture = if (bytes.isNotEmpty()) bytes else withContext(Dispatchers.IO) { com.bumptech.glide.d.loadRemoteAsset(activity, item) }
            FirebaseCrashlytics.getInstance().log("RSI: remote ${item.name} loaded")
            prefs.putHashMap("last_used_remote_map", layout.values)
            prefs.putInt("last_used_remote_width", layout.width)
            prefs.putInt("last_used_remote_height", layout.height)
            // Flag 2 is Base64.NO_WRAP, as the readers decode them.
            prefs.putString("last_used_remote_cg", Base64.encodeToString(layout.bytes, Base64.NO_WRAP))
            prefs.putString("last_used_remote_iv", Base64.encodeToString(picture, Base64.NO_WRAP))
            // The IR remote reads the new map on its next key.
            RemoteController.remoteMap = null
        }
        prefs.putString("last_used_remote_name", item.name)
        // Null when the remote has no category.
        prefs.putString("last_used_remote_category", item.category?.name)
        screen.onRemoteSelected(item)
        // Done last, after the screen has the remote; ListPresenter drops every click while this
        // is false.
        screen.remoteSelectAdapter?.clicksEnabled = true
    }
}
