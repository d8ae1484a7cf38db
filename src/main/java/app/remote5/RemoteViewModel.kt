/*
 * Holds one RemoteController whose ConnectionCallbacks and ConnectionManager point at each other.
 * It hands out the key, control and presentation handlers through its interface overrides, and
 * drives connecting and stopping, reporting each step as a state posted to uiState. attachScope
 * must run before connect, since connect needs the activity context. connect either reports an
 * existing connection's platform type or starts SetupDeviceCoroutine for App.connectedDevice;
 * stopSession completes the pending connect result and job with an exception and stops the
 * connector.
 */
package app.remote5

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.cast2.CastHandler
import app.commands.CommandGroup
import voice.command.CommandHandler
import status.ViewCommand
import status.StartingStatus as ViewState
import status.CommandStatus as CommandMessage
import app.apps.launch.AppLaunchLoader
import app.remote.net.ConnectionCallbacks
import app.remote.net.ConnectionManager
import app.remote3.RemoteControlDelegate
import app.tasks.MultiPurposeWorker
import app.tv.pairing.VoiceTransport
import app.ui.InputHandler
import app.util.BaseViewModel
import app.input.KeyInput
import app.input.KeyInputHandler
import app.callbacks.RemoteCapabilities
import app.model.RemoteControlHandler as ControlHandler
import app.ui.RecyclerAdapterView
import app.device.RemoteFeature
import app.ui2.PresentationSourceProvider
import kotlinx.coroutines.CoroutineScope
import com.bravovik.remoteforandroidtv.App
import platform.PlatformType
import status.ConnectedStatus
import status.DisconnectedStatus

/**
 * A remote view model that communicates with the view by posting states to [uiState].
 */
class RemoteViewModel(
): BaseViewModel(), KeyInput,
    RemoteCapabilities,
    RecyclerAdapterView, PresentationSourceProvider {
    /**
     * Null until attachScope sets it.
     */
    var scope: CoroutineScope? = null
    @SuppressLint("StaticFieldLeak")
    var activityContext: Context? = null
    /**
     * Starts at ViewState. postValue may be called from IO threads, and when several values are
     * posted before the main thread runs, observers see only the last.
     */
    var uiState = MutableLiveData<Any>(ViewState)
    /**
     * 1000 × 90 = 90 000 milliseconds, that is ninety seconds.
     */
    val timeoutMillis = 1000L * 90
    val session = RemoteController().apply {
        // Inside also, this is the RemoteController from apply, so the callbacks hold the session
        // and the manager holds the callbacks, linking all three before any connect.
        controller = ConnectionCallbacks().also { callbacks ->
            callbacks.holder = this
            callbacks.manager = ConnectionManager(callbacks)
        }
    }
    val keyHandler = InputHandler(this)
    val appHandler = MultiPurposeWorker(this)
    val streamHandler = CastHandler(this)
    val powerHandler = InputHandler(this)
    val remoteHandler = RemoteControlDelegate().apply { adapterHolder = this@RemoteViewModel }

    /**
     * Must be called before connect; without activityContext, connect returns without posting
     * anything.
     */
    fun attachScope(activityContext: Context, scope: CoroutineScope) {
        println("Setting risky props: $activityContext")
        this.activityContext = activityContext
        this.scope = scope
    }

    /** The top strip's buttons come from the remote handler. */
    override fun presentationSource(): ControlHandler = controlHandler()

    override fun controlHandler(): ControlHandler {
        return remoteHandler
    }

    override fun keyInputHandler(): KeyInputHandler = keyHandler

    override fun supportedDeviceTypes(): ArrayList<RemoteFeature> {
        return arrayListOf(RemoteFeature.REMOTE,
            RemoteFeature.TOUCH_PAD,
            RemoteFeature.MEDIA,
            RemoteFeature.APPS,
            RemoteFeature.CAST)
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
        val connector = session.controller.manager.connector
        return if (connector is VoiceTransport) {
            AppLaunchLoader(this)
        } else {
            AppLaunchLoader(this)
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
    fun sendViewCommand(state: ViewCommand) {
        uiState.postValue(CommandMessage(state))
    }

    /**
     * Connects to the current device (App.connectedDevice), or reports the connection that is
     * already up, through [uiState].
     */
    suspend fun connect() {
        val context = activityContext ?: return
        val connector = session.controller.manager.connector
        // When already connected, only a successful platform-type result is posted as
        // ConnectedStatus; a failed Result posts nothing.
        if (connector != null && connector.isConnected()) {
            session.getPlatformType { result ->
                (result as Result<*>).getOrNull()?.let { uiState.postValue(ConnectedStatus(it as PlatformType)) }
            }
        } else {
            // With no current device, returns without posting a state.
            val device = App.connectedDevice ?: return
            SetupDeviceCoroutine(this, context, device).invoke()
        }
    }

    /** Stops the connection, then runs [callback]. */
    suspend fun disconnect(callback: () -> Unit) {
        // Stops first, so DisconnectedStatus is posted only after the connector has been told to
        // stop, and callback runs last.
        stopSession()
        uiState.postValue(DisconnectedStatus(null))
        callback()
    }

    /**
     * Stops the connection
     */
    suspend fun stopSession() {
        // A waiting InitializeSessionCoroutine resumes with this exception, so
        // LoadDeviceInfoCoroutine posts an ErrorStatus; if the deferred is already completed,
        // complete has no effect.
        session.connectResult?.complete(Exception("User stopped"))
        val manager = session.controller.manager
        manager.keepTrying = false
        manager.job?.complete(Exception("User stopped"))
        manager.connector?.stop()
    }
}
