/*
 * A suspend block that dismisses the connection dialog, if one is found, after a 1500 ms delay.
 * Cancelling the coroutine during the delay leaves the dialog shown.
 */
package jalvovio.startup

import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import status.SessionConnected

/** The remote screen's TV has connected: the status banner shows it a moment, then goes. */
class ConnectionCallback(
    private val activity: SmartOnlineContainerActivity,
    private val event: SessionConnected,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(1500)
        activity.findConnectionDialog()?.dismiss()
    }
}
