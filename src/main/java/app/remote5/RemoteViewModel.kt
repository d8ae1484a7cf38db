package app.remote5

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.cast2.CastHandler
import app.commands.CommandGroup
import app.commands.CommandHandler
import app.commands.ViewCommand
import app.commands.ViewState
import app.commands.CommandMessage
import app.handlers.DefaultCommandHandler
import app.handlers.VoiceCommandHandler
import app.remote.net.ConnectionCallbacks
import app.remote.net.ConnectionManager
import app.remote3.RemoteControlDelegate
import app.tasks.MultiPurposeWorker
import app.tv.pairing.VoiceTransport
import app.ui.InputHandler
import app.util.BaseViewModel
import app.input.KeyInput
import app.input.KeyInputHandler
import app.callbacks.StreamInput
import app.navigation.ControlHandler
import app.ui.RecyclerAdapterView
import app.model2.DeviceType
import kotlinx.coroutines.CoroutineScope

/**
 * A remote view model that communicates with the view by posting states to [uiState].
 */
class RemoteViewModel(
): BaseViewModel(), KeyInput,
    StreamInput,
    RecyclerAdapterView {
    var scope: CoroutineScope? = null
    @SuppressLint("StaticFieldLeak")
    var activityContext: Context? = null
    /**
     * Starts at ViewState and holds Any, so dialogs, status, error and platform messages share one
     * stream.
     */
    var uiState = MutableLiveData<Any>(ViewState)
    /**
     * 1000 ms times 90 = 90,000 ms, that is 90 seconds.
     */
    val timeoutMillis = 1000L * 90
    /**
     * Wires both ways: the callbacks hold this controller and own the manager built around them.
     */
    val session = RemoteController().apply {
        controller = ConnectionCallbacks().also { callbacks ->
            callbacks.holder = this
            callbacks.manager = ConnectionManager(callbacks)
        }
    }
    val keyHandler = InputHandler(this)
    val appHandler = MultiPurposeWorker(this)
    val streamHandler = CastHandler(this)
    val powerHandler = InputHandler(this)
    val remoteHandler = RemoteControlDelegate().apply { owner = this@RemoteViewModel }

    /**
     * Both start as null, so call this before anything uses activityContext or scope.
     */
    fun attachScope(activityContext: Context, scope: CoroutineScope) {
        println("Setting risky props: $activityContext")
        this.activityContext = activityContext
        this.scope = scope
    }

    override fun controlHandler(): ControlHandler {
        return remoteHandler
    }

    override fun keyInputHandler(): KeyInputHandler = keyHandler

    override fun supportedDeviceTypes(): ArrayList<DeviceType> {
        return arrayListOf(DeviceType.REMOTE,
            DeviceType.TOUCH_PAD,
            DeviceType.MEDIA,
            DeviceType.APPS,
            DeviceType.CAST)
    }

    override fun supportedCommands(): ArrayList<CommandGroup> {
        return arrayListOf(
            CommandGroup.POWER,
            CommandGroup.KEYBOARD,
            CommandGroup.SETTINGS)
    }

    /**
     * Lets the current connector check its connection, if a connector is set.
     */
    suspend fun checkConnection() {
        session.controller.manager.connector?.checkConnection()
    }

    /**
     * Creates the command handler that matches the current connector.
     */
    fun createInputHandler(): CommandHandler {
        // Read once, so the handler matches the connector at call time; call again after the
        // connector changes.
        val connector = session.controller.manager.connector
        return if (connector is VoiceTransport) {
            VoiceCommandHandler(this)
        } else {
            DefaultCommandHandler(this)
        }
    }

    override suspend fun sendKey(
        context: Context,
        text: String,
        callback: (Any?) -> Unit
    ) {
        session.sendKey(text, callback)
    }

    override fun getAdapter(): Any {
        return this
    }

    /**
     * Post a state to the activity
     * @param state the state to post
     */
    fun postUIState(state: ViewCommand) {
        uiState.postValue(CommandMessage(state))
    }

    /**
     * Stops the connection
     */
    suspend fun stopSession() {
        // Completes the deferred that InitializeSessionCoroutine awaits, so it returns this
        // exception as its error.
        session.session?.complete(Exception("User stopped"))
        val manager = session.controller.manager
        // Cleared before the pending result is completed, so anything it wakes sees the manager
        // stopped.
        manager.isRunning = false
        manager.pendingResult?.complete(Exception("User stopped"))
        // Stopped last, and skipped when no connector is set.
        manager.connector?.stop()
    }
}
