package com.bravovik.remoteforandroidtv.onlinecontainer.types.smart

import B.RemoteUiHelpers
import C2.Helpers
import H6.CountdownTimer
import O7.ContentModel
import Q7.CommandScreen
import Q7.RemoteCommandHost
import T5.ConnectedState
import T5.IdleState
import T5.ReadyState
import U5.RemoteViewModel
import U7.ConnectionDialogHost
import U7.KeyboardEditHandler
import U7.KeyboardKeyHandler
import U7.StartupHost
import U7.StartupListener
import U7.StartupViewModel
import U7.StatusObserver
import X8.TvAppState
import Y3.EmailIntents
import Z2.Strings
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import voice.command.CommandType
import c8.SearchTask
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.remoteselect.RemoteSelectActivity
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import e9.AdConfig
import io.bytes.VoiceSearchClient
import ui.adapter.ItemHolder
import k6.KeyboardUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import o7.SmartBinding
import app.dialogs.ConnectingView
import v6.DialogBinder
import z6.ProgressOverlay

class SmartOnlineContainerActivity : ContentModel(), RemoteCommandHost, StartupHost,
    ConnectionDialogHost, StartupListener {

    private var needsReload = false
    private var searchText: String? = null

    override fun provideHolder(): ItemHolder = ItemHolder.ONLINE_CONTAINER_SMART

    val viewModel: StartupViewModel by viewModels()

    private val statusObserver = StatusObserver(this, 0)

    override val getCommandScreen: CommandScreen
        get() = this

    override val context: Context
        get() = this

    fun getConnectingView(): ConnectingView? =
        binding.container?.findViewWithTag<ConnectingView>(5053)

    override val timer: CountdownTimer
        get() = countdownTimer


    /**
     * Hides the top-bar back button because back is handled by handleBackPress, which disconnects
     * the device before leaving.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val topBar = binding.topBar as TopBarView
        topBar.getBackButton()?.visibility = View.GONE
        // Set here and in onStop so that onResume rebuilds the connection only after a fresh
        // create or a return from stopped. A resume after a plain pause skips it.
        needsReload = true

        // an adapter offering a keyboard has to be a keyboard adapter
        val adapter = App.currentAdapter as? RemoteViewModel
        if (adapter != null && adapter.capabilities().contains(CommandType.KEYBOARD)
            && adapter !is RemoteViewModel
        ) {
            throw RuntimeException("The adapter must conform to keyboard adapter!")
        }

        val callback = sessionCallback
        // The shared Strings instance is reset to a zero count, and this screen's session callback
        // is attached before the threshold is applied.
        Strings.getInstance().count = 0
        Strings.getInstance().listener = callback
        val task = Strings.getInstance()
        task.threshold = 2
        if (task.enabled && task.count >= 2) {
            task.trigger(true)
        }
    }

    /**
     * Clears the global adapter and device, so later screens find no current adapter once this
     * activity is destroyed.
     */
    override fun onDestroy() {
        val vm = viewModel
        vm.job?.cancel(null)
        StartupViewModel.currentAdapter()?.connectionStatus?.removeObserver(vm.connectionObserver)
        App.currentAdapter = null
        App.connectedDevice = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (!needsReload) return
        // Cleared before any work, so an early return below still skips setup until the next
        // onStop.
        needsReload = false

        val adapter = App.currentAdapter as? RemoteViewModel
        if (adapter != null) {
            val adapterScope = lifecycleScope
            adapter.attach(this, adapterScope)
        }

        // While a popup is active, no observers are registered and no connect is started on this
        // resume.
        if (getActivePopup() != null) return

        // State is reset to Idle before observing, so the observer's first callback never sees a
        // state left from an earlier run.
        viewModel.state.value = IdleState
        viewModel.state.observe(this, statusObserver)
        val vm = viewModel
        val currentAdapter = StartupViewModel.currentAdapter()
        if (currentAdapter != null) {
            val status = currentAdapter.connectionStatus
            // Status and lastReportedConnectionStatus both start at Ready, so isConnected stays
            // false until the observer reports ConnectedState.
            status.value = ReadyState
            vm.lastReportedConnectionStatus = ReadyState
            status.observe(this, vm.connectionObserver)
            val connectingAdapter = StartupViewModel.currentAdapter()
            if (connectingAdapter != null) {
                // connect runs on IO in the adapter's own scope. If that scope is null, no connect
                // is started.
                connectingAdapter.scope?.launch(Dispatchers.IO) {
                    connectingAdapter.connect()
                }
            }
            return
        }
        // With no current adapter there is nothing to connect, so the user is sent to remote
        // selection.
        launchRemoteSelect()
    }

    override fun onStop() {
        needsReload = true
        super.onStop()
        val vm = viewModel
        StartupViewModel.currentAdapter()?.connectionStatus?.removeObserver(vm.connectionObserver)
        vm.job?.cancel(null)
        viewModel.state.removeObserver(statusObserver)
        // Detaching host and scope undoes attach from onResume, so the adapter keeps no reference
        // to a stopped activity.
        val adapter = App.currentAdapter as? RemoteViewModel
        if (adapter != null) {
            adapter.host = null
            adapter.scope = null
        }
    }

    fun launchRemoteSelect() {
        val intent = Intent(this, RemoteSelectActivity::class.java)
        // Builds the stack as RemoteSelect's parents, then RemoteSelect, then SearchActivityNew on
        // top. Back from search lands on remote selection.
        AdConfig.setFlag(com.bumptech.glide.d.p(), "connected_at_least_once")
        val sb = TaskStackBuilder.create(this)
        sb.addParentStack(RemoteSelectActivity::class.java)
        val secondIntent = Intent(this, SearchActivityNew::class.java)
        sb.addNextIntent(intent)
        sb.addNextIntent(secondIntent)
        sb.startActivities()
    }

    fun disconnectDevice() {
        val vm = viewModel
        val onDisconnected = { launchRemoteSelect() }
        // The observer is removed first so status changes during the disconnect do not reach it.
        // onDisconnected then opens remote selection.
        StartupViewModel.currentAdapter()?.connectionStatus?.removeObserver(vm.connectionObserver)
        val adapter = App.currentAdapter as? RemoteViewModel
        if (adapter != null) {
            lifecycleScope.launch(Dispatchers.IO) {
                adapter.disconnect(onDisconnected)
            }
        }
    }

    override fun handleBackPress(): Boolean {
        // While the progress overlay is shown, back is consumed and nothing disconnects.
        if (binding.container?.findViewWithTag<ProgressOverlay>(606055) != null) {
            return true
        }
        lifecycleScope.launch(Dispatchers.Main) {
            disconnectDevice()
        }
        return false
    }

    override fun isConnected(): Boolean {
        val status = viewModel.lastReportedConnectionStatus
        return status is ConnectedState
    }


    override fun confirmSearchText() {
        val dialog = ContentModel.findShownDialog(this) ?: return
        if (dialog !is DialogBinder) return
        val smartBinding = dialog.binding as SmartBinding
        searchText = smartBinding.searchInput.text.toString()
        KeyboardUtils.hideKeyboard(this)
        dialog.dismiss()
    }

    override fun showSearchDialog(searchText: String?) {
        if (!isConnected()) return

        // An open dialog is reused. The caret move is posted so it runs after the focus request is
        // handled.
        var dialog: DialogBinder? = null
        dialog = ContentModel.findShownDialog(this) as? DialogBinder
        if (dialog != null) {
            (dialog.binding as SmartBinding).searchInput.requestFocus()
            (dialog.binding as SmartBinding).searchInput.post {
                (dialog!!.binding as SmartBinding).searchInput.setSelection(0)
            }
            return
        }
        dialog = DialogBinder(this)
        dialog.setUserOnTextChange(KeyboardKeyHandler(this))
        dialog.setUserOnImeActionClick(KeyboardEditHandler(this, 0))
        dialog.setUserOnDeleteClick(KeyboardEditHandler(this, 1))
        val adapter = App.currentAdapter as? RemoteViewModel
        if (adapter != null) {
            val textController = adapter.textController
            if (textController != null) {
                val descriptionView = (dialog.binding as SmartBinding).descriptionText
                val listView = textController.listView
                if (listView != null) {
                    listView.adapter as RemoteViewModel
                }
                // the voice search app gets its own description and IME action
                val description = if (VoiceSearchClient.service != null &&
                    VoiceSearchClient.connection != null &&
                    TvAppState.foregroundPackage == "com.google.android.katniss"
                ) {
                    getString(2131886836)
                } else {
                    getString(2131886955)
                }
                descriptionView.text = description
                val input = (dialog.binding as SmartBinding).searchInput
                if (listView != null) {
                    listView.adapter as RemoteViewModel
                }
                // Uses the same condition as the description above, so text and IME action always
                // match.
                input.imeOptions =
                    if (VoiceSearchClient.service != null &&
                        VoiceSearchClient.connection != null &&
                        TvAppState.foregroundPackage == "com.google.android.katniss"
                    ) {
                        EditorInfo.IME_ACTION_SEARCH
                    } else {
                        EditorInfo.IME_ACTION_DONE
                    }
                dialog.setDialogDidDismissed {
                    textController.onSearchDialogDismissed()
                }
            }
        }

        (dialog.binding as SmartBinding).searchInput.setText(searchText)
        // The argument, not this field, fills the input. The field is cleared so a stale value is
        // not reused.
        this.searchText = null
        RemoteUiHelpers.showDialog(this, dialog)
    }

    override fun showDeviceDialog() {
        val view = binding.container ?: return
        val selectedDevice = App.connectedDevice ?: return

        val cdl = deviceDialogListener
        val dialog = EmailIntents.showContDeviceDialog(view.context, selectedDevice, true, 4, cdl)
        dialog.setDialogDidDismissed {
            cdl.run {
                val result = dialog.getInputResult()
                // Only an input result of 2 leaves for remote selection. Other results keep this
                // screen.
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

    private val deviceDialogListener = Runnable {
        // Re-renders first, then shows the connecting dialog. Nothing is shown when the container
        // is gone.
        render()
        val view = binding.container ?: return@Runnable
        showConnectingDialog(view.context, true)
    }

    private val sessionCallback =
        SearchTask.Callback { session ->
            binding.questionMark?.let { tv_question_mark ->
                tv_question_mark.visibility = View.VISIBLE
                tv_question_mark.setOnClickListener {
                    Helpers.showSearchTaskSessionExplanation(session, context)
                }
                // Long press shows the same explanation as a tap, and returns true so the press is
                // consumed.
                tv_question_mark.setOnLongClickListener {
                    Helpers.showSearchTaskSessionExplanation(session, context)
                    true
                }
            }
        }

}
