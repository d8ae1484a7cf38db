package app.remote.select

import androidx.appcompat.app.AppCompatActivity
import app.remote.model.RemoteItem
import kotlinx.coroutines.CoroutineScope

/**
 * Runs after a remote of the carousel is clicked: hands the remote to the screen, then lets the
 * carousel take clicks again.
 */
class RemoteClickCoroutine(
    private val screen: RemotesScreen,
    private val item: RemoteItem,
    private val bytes: ByteArray,
    private val activity: AppCompatActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        screen.onRemoteSelected(item)
        screen.remoteSelectAdapter?.clicksEnabled = true
    }
}
