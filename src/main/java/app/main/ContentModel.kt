/*
 * Runs the remote screens. onCreate inflates MainBinding, points commandDispatcher back at
 * sendNormalKey, installs the back handler and opens the last used tab, or else the first.
 * openFeature and showFeature swap the tab fragment in screenContainer. They keep featureProvider,
 * the top bar title and the feature's open and close notices in step. Commands from tabs, the menu
 * and voice go through sendCommand to the dispatcher, which calls back into sendNormalKey and
 * sendKey. Subclasses override those hooks and the dialog methods, and dialogs and the connection
 * banner are added to binding.container.
 */
package app.main

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsEvent
import app.commands.CommandGroup
import app.dialog.state.RecognizingState
import app.dispatch2.VoiceCommandHost
import app.device.RemoteFeature
import app.dialogs.ConnectingView
import app.feature.FeatureHost
import app.feature.FeatureProvider
import app.intent.BackPressHandler
import app.media.CastEntryFragment
import app.remote.RemoteControlFragment
import app.remote.command.ClickCallback
import app.remote.command.KeyCommand
import app.remote.command.LaunchAppCommand
import app.remote.net.AgtvListItem
import app.remote.command.MovementCommand
import app.remote.command.RemoteCommandDispatcher
import app.remote.command.TapCommand
import app.remote.command.VoiceCommand
import app.remote.ui3.VoiceCommandView
import app.remote5.RemoteViewModel
import app.tasks.MultiPurposeWorker
import app.topbar.TopBarCallback
import app.topbar.titleRes
import app.voicestate.RecognitionState
import app.ui.AllAppsFragment
import app.ui.dialogs.BaseDialog
import app.ui2.TouchPadFragment
import base.BaseActivity
import ads.AdsManager
import app.interstitial.InterAdCoordinatorCallback
import app.timer.CountdownTimer
import com.bravovik.remoteforandroidtv.App
import databinding.MainBinding
import features.VoiceCommandType
import status.ViewCommand
import kotlinx.coroutines.launch
import ui.adapter.ScreenKindProvider
import ui.remote.RemoteFragment

/**
 * The remote screens (smart TV and the IR remotes): the top bar over one feature tab at a time,
 * the layer dialogs are shown in, and the sending of the tabs' commands through
 * [commandDispatcher]. A subclass names its screen ([provideScreenKind]) and may give other features.
 */
abstract class ContentModel : BaseActivity(), ScreenKindProvider, FeatureHost, TopBarCallback, VoiceCommandHost,
    InterAdCoordinatorCallback {

    /**
     * Set in onCreate before anything else reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: MainBinding

    /** The banner ad under the tabs, once the screen places one. */
    var bannerAdView: View? = null

    /** The feature tab on screen. */
    var featureProvider: FeatureProvider? = null

    /**
     * Made with the activity but unusable until onCreate sets its target view and hooks.
     */
    val commandDispatcher = RemoteCommandDispatcher()

    /** The interstitial of the screen, shown at most once and only while ads are on. */
    val countdownTimer: CountdownTimer by lazy {
        // Lazy, so the timer is built and registered as a lifecycle observer only on first access,
        // not in onCreate.
        CountdownTimer(this, 1, { AdsManager.instance().isEnabled() }, 0L).also { lifecycle.addObserver(it) }
    }

    /** Asks for the microphone when the voice dialog's mic is tapped without it. */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must come first; the binding is inflated only after it.
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Every hook is set before any tab exists, so the first command already finds them.
        commandDispatcher.targetView = binding.root
        // Commands pass through unchanged.
        commandDispatcher.convertKeyTypeIfRequired = { command -> command }
        // sendNormalKey runs first; the lambda yields true only when it returned false, i.e. for
        // commands outside its when branches.
        commandDispatcher.treatAsNormalKey = { command -> !sendNormalKey(command) }
        commandDispatcher.canSend = true

        // Enabled from the start and removed with this activity's lifecycle, so every back press
        // reaches it.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val feature = featureProvider
                // A feature that takes back presses closes its own things first.
                if (feature != null && feature.isBackEnabled() && !feature.onBackPressed()) return
                // A false result from onBackPressed ends the press above; a true result, a feature
                // without back handling, or no feature at all reaches handleBackPress.
                handleBackPress()
            }
        })

        val features = features()
        // The top bar gets its own copy of the list.
        binding.topBar.features = ArrayList(features)
        // Null when the current adapter is not a RemoteViewModel.
        binding.topBar.capabilities = (App.currentAdapter as? RemoteViewModel)?.supportedCommands()
        binding.topBar.callback = this
        if (savedInstanceState == null) {
            // Restored instances skip this block; a fresh start opens the feature whose name was
            // stored under last_opened_feature.
            val last = com.bumptech.glide.d.p().getString("last_opened_feature", null)
            // With no stored match it opens the first feature, and with an empty list it returns
            // without opening a tab.
            openFeature(features.firstOrNull { it.name == last } ?: features.firstOrNull() ?: return)
        }
    }

    /** The features of the connected adapter, in the order the top bar lists them. */
    open fun features(): List<RemoteFeature> =
        (App.currentAdapter as? RemoteViewModel)?.supportedDeviceTypes() ?: listOf(RemoteFeature.REMOTE)

    /** Shows the tab of [type] in place of the one on screen. */
    open fun openFeature(type: RemoteFeature) {
        // The apps tab opens with the TV's apps, once the adapter has listed them.
        val adapter = App.currentAdapter as? RemoteViewModel
        // Without a RemoteViewModel adapter, APPS falls through to createFeature and gets an
        // AllAppsFragment without arguments.
        if (type == RemoteFeature.APPS && adapter != null) {
            lifecycleScope.launch {
                adapter.session.fetchAppListOrOpenApps(this@ContentModel) { apps ->
                    val items = ArrayList((apps as? List<*>).orEmpty().filterIsInstance<AgtvListItem>())
                    // Non-list results and non-AgtvListItem entries were filtered to an empty or
                    // partial list above. The fragment work is posted to the UI thread because the
                    // callback's thread is not fixed here.
                    runOnUiThread {
                        showFeature(type, AllAppsFragment().apply {
                            arguments = Bundle().apply { putSerializable("all_apps_items", items) }
                        })
                    }
                }
            }
            // Returns so no empty apps tab is shown while the list is loading.
            return
        }
        showFeature(type, createFeature(type))
    }

    private fun showFeature(type: RemoteFeature, fragment: Fragment) {
        // The apps callback can arrive after the screen has closed; the swap is then skipped.
        if (isFinishing || isDestroyed) return
        // The old tab is told it is closing before it is replaced.
        featureProvider?.onFeatureClosed()
        supportFragmentManager.beginTransaction()
            .replace(binding.screenContainer.id, fragment)
            .commitNow()
        // A fragment that is not a FeatureProvider leaves this null: back then goes straight to
        // handleBackPress, and render does nothing.
        featureProvider = fragment as? FeatureProvider
        binding.topBar.setFeature(type.titleRes)
        featureProvider?.onFeatureOpened()
    }

    /** The fragment that shows the feature [type]. */
    open fun createFeature(type: RemoteFeature): Fragment = when (type) {
        RemoteFeature.REMOTE -> RemoteFragment()
        RemoteFeature.TOUCH_PAD -> TouchPadFragment()
        RemoteFeature.MEDIA -> RemoteControlFragment()
        RemoteFeature.APPS -> AllAppsFragment()
        RemoteFeature.CAST -> CastEntryFragment()
        // Written out in full because RemoteFragment above names the imported ui.remote class.
        RemoteFeature.EXTERNAL_TV -> app.remote.ui2.RemoteFragment()
    }

    /** Re-shows the open feature, e.g. after a reconnect. */
    fun render() {
        val feature = featureProvider ?: return
        // Tabs that are not refreshable are left as they are.
        if (feature.isRefreshable()) feature.onRefresh()
    }

    /** The remote tab's picture is shown: the IR screens lay its buttons into [container]. */
    open fun remoteActivityDidLoaded(container: RelativeLayout) {}

    /** Back on the screen; the IR screens go back to remote selection (BackPressHandler mode 2). */
    open fun handleBackPress(): Boolean {
        // Always reports the press as handled.
        BackPressHandler(this, 2).handleOnBackPressed()
        return true
    }

    /** The session of the screen: whether its TV has connected. */
    class Session {
        /**
         * Exposed to Java as a plain field.
         */
        @JvmField
        var connected = false
    }

    /**
     * One per activity, starting disconnected.
     */
    val sessionState = Session()

    /** What to run once the TV has connected (StatusObserver runs it then). */
    var pendingAction: Runnable? = null

    fun runAction(action: Runnable?) {
        // Cleared before running, so an action that stores a new pendingAction keeps it.
        pendingAction = null
        action?.run()
    }

    /** The connection status banner, if shown. */
    fun findConnectionDialog(): ConnectingView? = binding.container?.findViewWithTag(5053)

    /** The feature tab on screen, which a new connection refreshes. */
    fun findControlPanel(): FeatureProvider? = featureProvider

    /** A panel a voice command asks for: this screen has the keyboard. */
    open fun openFeature(type: VoiceCommandType) {
        // Every type other than KEYBOARD is ignored.
        if (type == VoiceCommandType.KEYBOARD) showSearchDialog(null)
    }

    /** Passes a view command (voice start or stop) to the connected adapter. */
    fun sendViewCommand(command: ViewCommand) {
        (App.currentAdapter as? RemoteViewModel)?.sendViewCommand(command)
    }

    /** The keyboard dialog of a screen with a keyboard: [searchText] fills its field. */
    open fun showSearchDialog(searchText: String?) {}

    /** Takes the keyboard dialog's text and closes it. */
    open fun confirmSearchText() {}

    /** The connected device's sheet, on a screen with a device. */
    open fun showDeviceDialog() {}

    /** Closes the keyboard dialog if it is open. */
    open fun hideDialogIfShown() {}

    /** Whether the remote is connected; remote screens without a connection count as connected. */
    open fun isConnected(): Boolean = true

    /** Shows the connection status banner over the tabs. */
    fun showConnectingDialog(context: Context, show: Boolean) {
        // Without a container no banner is shown.
        val container = binding.container ?: return
        // Only ever adds. With show false, or a banner already tagged 5053 (the tag
        // findConnectionDialog looks up), nothing changes, so at most one banner is added.
        if (!show || container.findViewWithTag<ConnectingView>(5053) != null) return
        ConnectingView(context).show(container)
    }

    override fun sendCommand(command: VoiceCommand, event: AnalyticsEvent, callback: ClickCallback?) {
        // Run in lifecycleScope, so a send still in flight is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { commandDispatcher.sendKeyEvent(command, event, callback) }
    }

    /**
     * App launches take the same path; sendNormalKey sends LaunchAppCommand by app id.
     */
    override fun appLaunchRequested(command: VoiceCommand, event: AnalyticsEvent, callback: ClickCallback?) =
        sendCommand(command, event, callback)

    /**
     * Sends a plain key (a button, a touchpad move or tap) through the connected adapter. Returns
     * false for the commands the dispatcher routes itself.
     */
    open suspend fun sendNormalKey(command: VoiceCommand): Boolean {
        // For example, KeyCommand("general_power") sends "general_power" and TapCommand sends
        // "navigation_select". A MovementCommand without a direction returns true with nothing
        // sent, and any other command type returns false.
        val key = when (command) {
            is KeyCommand -> command.keyName
            is MovementCommand -> command.direction?.keyName ?: return true
            is TapCommand -> "navigation_select"
            is LaunchAppCommand -> {
                (App.currentAdapter as? RemoteViewModel)?.session?.sendAppById(command.app.id) {}
                // Returns before sendKey, because the app is launched by id, not by key.
                return true
            }
            else -> return false
        }
        sendKey(key)
        // True tells the dispatcher the command was sent here.
        return true
    }

    /** Sends the remote key named [key]; the IR screens send it as their remote's code. */
    open suspend fun sendKey(key: String) {
        (App.currentAdapter as? RemoteViewModel)?.sendKey(this, key) {}
    }

    /**
     * Both accessors return the same binding.
     */
    override fun getScreenBinding(): MainBinding = binding

    override fun getSharedViews(): MainBinding = binding

    /**
     * A device picked in the top bar opens its feature tab.
     */
    override fun selectDevice(type: RemoteFeature) = openFeature(type)

    /** The power and settings keys of the actions menu; a screen with a keyboard adds it. */
    override fun selectCommand(command: CommandGroup) {
        when (command) {
            // Power and settings go through sendCommand as normal-button key commands with no
            // callback.
            CommandGroup.POWER -> sendCommand(KeyCommand("general_power"), AnalyticsEvent.NORMAL_BUTTON, null)
            CommandGroup.SETTINGS -> sendCommand(KeyCommand("general_settings"), AnalyticsEvent.NORMAL_BUTTON, null)
            CommandGroup.KEYBOARD -> showSearchDialog(null)
        }
    }

    /** The top bar's Info: the connected TV's details, as the connection banner's button shows them. */
    override fun onActionClicked() = showDeviceDialog()

    /** The mic of the top bar: the voice command dialog, listening with the phone's recogniser. */
    override fun openScreen(screen: Any?) {
        val container = binding.container ?: return
        // The controller starts IDLE with a RecognizingState bound to it. Both are set before it
        // becomes the dialog's callback, so the dialog never sees it unset.
        val controller = MultiPurposeWorker(this, 0)
        controller.primary = RecognitionState.IDLE
        controller.secondary = RecognizingState(controller)
        val dialog = VoiceCommandView(this)
        dialog.callback = controller
        dialog.show(container, true, false, null)
    }

    companion object {
        /** The dialog shown over the screen's tabs, if any. */
        @JvmStatic
        fun findShownDialog(activity: ContentModel): BaseDialog? {
            val container: ViewGroup = activity.binding.container ?: return null
            // Walks from the last-added child, which is drawn on top, so the most recent dialog is
            // returned.
            for (i in container.childCount - 1 downTo 0) {
                val child = container.getChildAt(i)
                if (child is BaseDialog) return child
            }
            // Null when there is no container or no child is a BaseDialog.
            return null
        }
    }
}
