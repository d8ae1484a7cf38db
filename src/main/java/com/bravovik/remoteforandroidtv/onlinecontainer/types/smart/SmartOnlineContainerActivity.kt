/*
 * Runs the smart-remote screen: each time it comes back from a stop, it attaches the current
 * adapter to this lifecycle, resets the view model state to idle, marks the adapter ready and
 * connects it on the IO dispatcher. If there is no adapter, it rebuilds the task stack toward
 * remote selection instead. The needsReload flag ties onCreate, onStop and onResume together, so
 * this setup runs once per start. onStop undoes the observers, job and adapter references that
 * onResume set up. Keyboard text flows through a search dialog, and a back press disconnects the
 * adapter and returns to remote selection.
 */
package com.bravovik.remoteforandroidtv.onlinecontainer.types.smart

import app.dispatch.RemoteUiHelpers
import app.util.Helpers
import app.timer.CountdownTimer
import app.main.ContentModel
import status.ConnectedStatus as ConnectedState
import status.SessionIdle as IdleState
import status.StartingStatus as ReadyState
import app.remote5.RemoteViewModel
import app.remote5.TvAppState
import io.bytes.VoiceSearchClient
import jalvovio.startup.KeyboardEditHandler
import jalvovio.startup.KeyboardKeyHandler
import jalvovio.startup.StartupViewModel
import jalvovio.startup.StatusObserver
import app.intent.DialogsAndIntents
import app.search.SearchSession
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.commands.CommandGroup as CommandType
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.remoteselect.RemoteSelectActivity
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import config.AdConfig
import ui.adapter.ScreenKind
import keyboard.hideKeyboard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import databinding.QuickInputBinding as SmartBinding
import app.dialogs.ConnectingView
import app.ui.devices.DialogBinder
import app.ui.dialogs.BaseDialog as ProgressOverlay

class SmartOnlineContainerActivity : ContentModel() {

    /**
     * Set true in onCreate and in every onStop, and cleared at the start of onResume, so a resume
     * with no stop before it skips reconnecting.
     */
    private var needsReload = false
    /**
     * Filled by confirmSearchText from the dialog input, and reset to null by showSearchDialog
     * once the input has been seeded.
     */
    private var searchText: String? = null

    override fun provideScreenKind(): ScreenKind = ScreenKind.ONLINE_CONTAINER_SMART

    val viewModel: StartupViewModel by viewModels()

    /**
     * Attached to viewModel.state in onResume and removed in onStop, so it is registered at most
     * once per start.
     */
    private val statusObserver = StatusObserver(this, 0)

    val context: Context
        get() = this

    /**
     * Returns null when the container is absent or holds no child tagged 5053.
     */
    fun getConnectingView(): ConnectingView? =
        binding.container?.findViewWithTag<ConnectingView>(5053)

    val timer: CountdownTimer
        get() = countdownTimer


    /**
     * Besides hiding the top bar's back button, arms needsReload so the first onResume runs the
     * connect path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val topBar = binding.topBar as TopBarView
        topBar.getBackButton()?.visibility = View.GONE
        needsReload = true

        // an adapter offering a keyboard has to be a keyboard adapter
        val adapter = App.currentAdapter as? RemoteViewModel
        if (adapter != null && adapter.supportedCommands().contains(CommandType.KEYBOARD)
            && adapter !is RemoteViewModel
        ) {
            throw RuntimeException("The adapter must conform to keyboard adapter!")
        }

        val callback = sessionCallback
        // The shared SearchSession instance is reset to a zero count, and this screen's session callback
        // is attached before the threshold is applied.
        SearchSession.getInstance().count = 0
        SearchSession.getInstance().listener = callback
        val task = SearchSession.getInstance()
        task.threshold = 2
        if (task.enabled && task.count >= 2) {
            task.trigger(true)
        }
    }

    /**
     * Cancels the view model job and drops the connection observer, then clears the global adapter
     * and device before the superclass teardown, so later screens see no current adapter.
     */
    override fun onDestroy() {
        val vm = viewModel
        vm.job?.cancel(null)
        StartupViewModel.currentAdapter()?.uiState?.removeObserver(vm.connectionObserver)
        App.currentAdapter = null
        App.connectedDevice = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (!needsReload) return
        needsReload = false

        val adapter = App.currentAdapter as? RemoteViewModel
        if (adapter != null) {
            val adapterScope = lifecycleScope
            adapter.attachScope(this, adapterScope)
        }

        // When a dialog is already shown, only the scope is re-attached; state and observers are
        // left alone, and needsReload stays false until the next stop.
        if (ContentModel.findShownDialog(this) != null) return

        // Idle is set before observing, so the observer's first delivery is idle rather than a
        // value left over from an earlier session.
        viewModel.state.value = IdleState
        viewModel.state.observe(this, statusObserver)
        val vm = viewModel
        val currentAdapter = StartupViewModel.currentAdapter()
        if (currentAdapter != null) {
            val status = currentAdapter.uiState
            // The adapter status and lastReportedConnectionStatus are both set to ready before the
            // observer attaches, so isConnected reports false until a connected status arrives.
            status.value = ReadyState
            vm.lastReportedConnectionStatus = ReadyState
            status.observe(this, vm.connectionObserver)
            val connectingAdapter = StartupViewModel.currentAdapter()
            if (connectingAdapter != null) {
                // The safe call means no connect happens when the adapter has no scope at this
                // point.
                connectingAdapter.scope?.launch(Dispatchers.IO) {
                    connectingAdapter.connect()
                }
            }
            return
        }
        // Reached only when there is no current adapter.
        launchRemoteSelect()
    }

    /**
     * Re-arms needsReload, then releases what onResume attached. Clearing activityContext and
     * scope leaves the adapter holding no reference to this stopped activity.
     */
    override fun onStop() {
        needsReload = true
        super.onStop()
        val vm = viewModel
        StartupViewModel.currentAdapter()?.uiState?.removeObserver(vm.connectionObserver)
        vm.job?.cancel(null)
        viewModel.state.removeObserver(statusObserver)
        val adapter = App.currentAdapter as? RemoteViewModel
        if (adapter != null) {
            adapter.activityContext = null
            adapter.scope = null
        }
    }

    /**
     * Builds a fresh task: RemoteSelectActivity's parent stack, then RemoteSelectActivity, then
     * SearchActivityNew on top, so going back from search lands on remote selection. The
     * connected_at_least_once flag is set first.
     */
    fun launchRemoteSelect() {
        val intent = Intent(this, RemoteSelectActivity::class.java)
        AdConfig.setFlag(com.bumptech.glide.d.p(), "connected_at_least_once")
        val sb = TaskStackBuilder.create(this)
        sb.addParentStack(RemoteSelectActivity::class.java)
        val secondIntent = Intent(this, SearchActivityNew::class.java)
        sb.addNextIntent(intent)
        sb.addNextIntent(secondIntent)
        sb.startActivities()
    }

    /**
     * The observer is removed before disconnecting, so status changes caused by the disconnect no
     * longer reach connectionObserver. Remote selection opens only through the disconnect
     * callback, so with no adapter nothing navigates.
     */
    fun disconnectDevice() {
        val vm = viewModel
        val onDisconnected = { launchRemoteSelect() }
        StartupViewModel.currentAdapter()?.uiState?.removeObserver(vm.connectionObserver)
        val adapter = App.currentAdapter as? RemoteViewModel
        if (adapter != null) {
            lifecycleScope.launch(Dispatchers.IO) {
                adapter.disconnect(onDisconnected)
            }
        }
    }

    /**
     * While the overlay tagged 606055 is in the container, the press is consumed by returning
     * true. Otherwise the disconnect is started on the main dispatcher and false is returned.
     */
    override fun handleBackPress(): Boolean {
        if (binding.container?.findViewWithTag<ProgressOverlay>(606055) != null) {
            return true
        }
        lifecycleScope.launch(Dispatchers.Main) {
            disconnectDevice()
        }
        return false
    }

    /**
     * Only a ConnectedState counts; ready and idle both give false.
     */
    override fun isConnected(): Boolean {
        val status = viewModel.lastReportedConnectionStatus
        return status is ConnectedState
    }


    /**
     * Acts only when the shown dialog is a DialogBinder. It copies the input text, hides the
     * keyboard, then dismisses.
     */
    override fun confirmSearchText() {
        val dialog = ContentModel.findShownDialog(this) ?: return
        if (dialog !is DialogBinder) return
        val smartBinding = dialog.binding as SmartBinding
        searchText = smartBinding.inputET.text.toString()
        hideKeyboard(smartBinding.inputET)
        dialog.dismiss()
    }

    /**
     * Does nothing unless connected. An already-shown DialogBinder is reused: its input gets
     * focus, and the cursor moves to the start on a posted call, after pending layout.
     */
    override fun showSearchDialog(searchText: String?) {
        if (!isConnected()) return

        var dialog: DialogBinder? = null
        dialog = ContentModel.findShownDialog(this) as? DialogBinder
        if (dialog != null) {
            (dialog.binding as SmartBinding).inputET.requestFocus()
            (dialog.binding as SmartBinding).inputET.post {
                (dialog!!.binding as SmartBinding).inputET.setSelection(0)
            }
            return
        }
        // The edit handler's second argument tells its two uses apart: 0 for the IME action and 1
        // for delete.
        dialog = DialogBinder(this)
        dialog.userOnTextChange = KeyboardKeyHandler(this)
        dialog.userOnImeActionClick = KeyboardEditHandler(this, 0)
        dialog.userOnDeleteClick = KeyboardEditHandler(this, 1)
        val adapter = App.currentAdapter as? RemoteViewModel
        if (adapter != null) {
            val textController = adapter.keyHandler
            if (textController != null) {
                val descriptionView = (dialog.binding as SmartBinding).tvTitle
                val listView = textController.adapter
                if (listView != null) {
                    listView.adapter as RemoteViewModel
                }
                // the voice search app gets its own description and IME action
                val description = if (VoiceSearchClient.service != null &&
                    VoiceSearchClient.connection != null &&
                    TvAppState.foregroundPackage == "com.google.android.katniss"
                ) {
                    getString(R.string.keyboard_search_description)
                } else {
                    getString(R.string.keyboard_description)
                }
                descriptionView.text = description
                val input = (dialog.binding as SmartBinding).inputET
                if (listView != null) {
                    listView.adapter as RemoteViewModel
                }
                // Uses the same three-part test as the description above, so the search action
                // only ever appears with the search description.
                input.imeOptions =
                    if (VoiceSearchClient.service != null &&
                        VoiceSearchClient.connection != null &&
                        TvAppState.foregroundPackage == "com.google.android.katniss"
                    ) {
                        EditorInfo.IME_ACTION_SEARCH
                    } else {
                        EditorInfo.IME_ACTION_DONE
                    }
                // Lets the key handler react when this dialog goes away.
                dialog.setDialogDidDismissed {
                    textController.onSearchDialogDismissed()
                }
            }
        }

        (dialog.binding as SmartBinding).inputET.setText(searchText)
        this.searchText = null
        RemoteUiHelpers.showDialogInHost(this, dialog)
    }

    /**
     * Returns silently without a container or a connected device. The listener is passed to the
     * dialog, and the dismiss block opens remote selection only when the input result is 2.
     */
    override fun showDeviceDialog() {
        val view = binding.container ?: return
        val selectedDevice = App.connectedDevice ?: return

        val cdl = deviceDialogListener
        val dialog = DialogsAndIntents.showContDeviceDialog(view.context, selectedDevice, true, 4, cdl)
        dialog.setDialogDidDismissed {
            cdl.run {
                val result = dialog.getInputResult()
                if (result == 2) {
                    launchRemoteSelect()
                }
            }
        }
        dialog.show(view, true, true)
    }

    override fun hideDialogIfShown() {
        (ContentModel.findShownDialog(this) as? DialogBinder)?.dismiss()
    }

    /**
     * Re-renders the screen, then shows the connecting dialog in the container's context; it skips
     * the dialog when the container is missing.
     */
    private val deviceDialogListener = Runnable {
        render()
        val view = binding.container ?: return@Runnable
        showConnectingDialog(view.context, true)
    }

    /**
     * When the search session fires, it reveals the question-mark view and wires both click and
     * long click to the session explanation. The long click returns true so the event is consumed.
     */
    private val sessionCallback =
        SearchSession.Callback { session ->
            binding.questionMark?.let { questionMark ->
                questionMark.visibility = View.VISIBLE
                questionMark.setOnClickListener {
                    Helpers.showSearchTaskSessionExplanation(session, context)
                }
                questionMark.setOnLongClickListener {
                    Helpers.showSearchTaskSessionExplanation(session, context)
                    true
                }
            }
        }

}
