/*
 * A suspend block run in a coroutine scope. It shows the connecting dialog, then sets the dialog's
 * status; the status call is skipped when no dialog is found.
 */
package jalvovio.startup

import app.dialogs.ConnectionStatus
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import kotlinx.coroutines.CoroutineScope

/** The remote screen's TV is connecting and no status banner shows: one is shown, connecting. */
class ConnectingCoroutine(private val activity: SmartOnlineContainerActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.showConnectingDialog(activity, true)
        activity.findConnectionDialog()?.setStatus(ConnectionStatus.CONNECTING)
    }
}
