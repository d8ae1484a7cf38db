/*
 * Turns connection-layer events into actions on the RemoteController in holder and its view model.
 * Keyboard and voice events become view commands, status text is posted to the UI state, and
 * pairing, reconnect and failure launch coroutines on the main dispatcher. Connection results
 * complete holder's connectResult. Each callback reads holder first and does nothing, or returns
 * null, while it is unset. startConnection loads configuration on the IO dispatcher and then runs
 * manager's attempts, so manager must be assigned before it is called.
 */
package app.remote.net

import android.content.Context
import app.remote.connector.Listener
import app.remote.ui.ConnectFailureAction
import status.StatusMessage
import status.ViewCommand
import app.remote5.ReconnectCoroutine
import app.remote5.RemoteController
import app.remote5.ShowPairingDialogCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConnectionCallbacks : Listener {

    var holder: RemoteController? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so
     * startConnection fails until it is set.
     */
    lateinit var manager: ConnectionManager

    //region Listener
    override fun onPairingRequested() {
        val v = holder ?: return
        val viewModel = v.viewModel ?: return
        // The dialog needs both an activity context and a scope; if either is null, the pairing
        // request is dropped without notice.
        val context = viewModel.activityContext ?: return
        val scope = viewModel.scope ?: return
        scope.launch(Dispatchers.Main, block = ShowPairingDialogCoroutine(context, viewModel))
    }

    override fun onOpenKeyboard() {
        val v = holder ?: return
        val viewModel = v.viewModel ?: return
        viewModel.sendViewCommand(ViewCommand.POP_OPEN_KEYBOARD)

    }

    override fun onConnected(connectorType: ConnectorType) {
        val v = holder ?: return
        // The winning type is recorded before completing, so code resumed by connectResult can
        // already read it.
        v.connectorType = connectorType
        // Null here, against an exception in onConnectionError, is what marks success for
        // connectResult.
        v.connectResult?.complete(null)
    }

    override fun onStopVoiceCommand() {
        val v = holder ?: return
        val viewModel = v.viewModel ?: return
        viewModel.sendViewCommand(ViewCommand.ON_STOP_VOICE_COMMAND_CLICK)
    }

    override fun getBluetoothAddresses(): List<String>? {
        val v = holder ?: return null
        return v.bluetoothAddresses
    }

    override fun onConnectionFailed(e: Exception?, tryNext: Boolean) {

    }

    override fun onStartVoiceCommand() {
        val v = holder ?: return
        val viewModel = v.viewModel ?: return
        viewModel.sendViewCommand(ViewCommand.ON_START_VOICE_COMMAND_CLICK)
    }

    override fun getDeviceName(): String? {
        // This is null while holder is unset; ConnectionManager.connectAll then cuts or pads
        // whatever is returned to 16 characters.
        return holder?.let { com.bumptech.glide.d.uniqueDeviceName() }
    }

    override fun onStatusChanged(newStatus: String) {
        val v = holder ?: return
        val viewModel = v.viewModel ?: return
        viewModel.uiState.postValue(StatusMessage(newStatus))
    }

    override fun onCloseKeyboard() {
        val v = holder ?: return
        val viewModel = v.viewModel ?: return
        viewModel.sendViewCommand(ViewCommand.CLOSE_KEYBOARD)
    }

    override fun onConnectionError(e: Exception?) {
        val v = holder ?: return
        // A null error is replaced by a generic exception, so a failure is never completed as
        // null.
        v.connectResult?.complete(e ?: Exception("Error: Connection failed"))
    }

    override fun onReconnectRequested() {
        val v = holder ?: return
        val viewModel = v.viewModel ?: return
        val scope = viewModel.scope ?: return
        scope.launch(Dispatchers.Main, block = ReconnectCoroutine(v))
    }

    override fun onFailure(e: Exception?) {
        val v = holder ?: return
        val errExc = e ?: Exception("Unknown")
        val r = v.viewModel ?: return
        val scope = r.scope ?: return
        scope.launch(Dispatchers.Main, block = ConnectFailureAction(r, errExc))
    }
    //endregion

    suspend fun startConnection(context: Context, id: String, name: String) {
        // SettingsStore.sp must be set before the store and connectAll read it.
        val sp = context.getSharedPreferences("feeder_sp_1.0", Context.MODE_PRIVATE)
        SettingsStore.sp = sp
        try {
            onStatusChanged("Gathering resources...")
            // ConfigLoadJob reports failure by returning an Exception instead of throwing, so the
            // result is type-checked below.
            val res = withContext(Dispatchers.IO, ConfigLoadJob(SettingsStore))
            if ((res) as? Exception != null) {
                return onConnectionError(res as Exception?)
            }
            onStatusChanged("Building first connection...")
            // Clearing bluetoothRetried lets connectAll run its single Bluetooth retry again for this start.
            manager.bluetoothRetried = false
            manager.connectAll(context, id, name)
        } catch (e: java.lang.Exception) {
            // Exceptions thrown by config loading or connectAll are reported the same way as a
            // returned config error.
            println(e)
            onConnectionError(e)
        }
    }
}
