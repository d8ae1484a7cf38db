/*
 * Runs a device search screen: it discovers services on the local network, lists found devices and
 * saved devices in two RecyclerViews, and opens ConnectionActivity for a chosen device. Discovery
 * goes through the instance returned by SearchTask.getInstance(), which reports back through the
 * SearchReporter callbacks here, and the heavier follow-up work is launched on Dispatchers.Default
 * in lifecycleScope. Network changes arrive through ConnectionListener: each change may clear the
 * found list, then checkNetwork either restarts discovery or shows a no-Wi-Fi dialog. The
 * companion flags isPaused and discoveryPending are shared with those callbacks, so onPause sets
 * isPaused and stops the search. onCreate must run before anything else because binding and both
 * adapters are lateinit.
 */
package com.bravovik.remoteforandroidtv.search

import app.bridge.ComponentWrapper
import app.remote.clicks.ClickDispatcher
import app.util.Helpers
import network.ConnectionListener
import network.ConnectionStatus
import app.intent.DialogsAndIntents
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.search.SearchTask
import anim.fadeIn
import anim.fadeOut
import network.NetworkMonitor
import search.DialogCallback
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import search.BackCallback
import search.TouchCallback
import search.ButtonAction
import search.ServiceFoundTask
import search.SavedDeviceTask
import search.SearchEndedTask
import search.SearchReporter
import app.session.SessionStateType
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView
import connection.ConnectionReferer
import search.AvailableDevicesAdapter
import search.MyDevicesAdapter
import search.SpacingDecoration
import kotlinx.coroutines.Dispatchers
import config.AdConfig
import text.TextHelper
import ui.adapter.ScreenKindProvider
import ui.adapter.ScreenKind
import app.remote.model.RemoteItem
import app.mdns.MdnsServiceItem as MdnsItem
import touch.TouchHandler
import databinding.SearchBinding
import popup.BaseView
import base.BaseActivity
import ads.BannerAd
import app.dialog.AppDialog
import app.ui.dialogs.DialogFactory
import ui.buttondialog.ButtonDialogView
import app.discovery.DiscoveredService

class SearchActivityNew : BaseActivity(), ConnectionListener, ScreenKindProvider, SearchReporter {

    /**
     * Passed to the device dialog as its callback and, wrapped in a DialogCallback, as its
     * dismissal handler.
     */
    val discoveryCallback = ComponentWrapper(this, 22)
    val holderType = ScreenKind.SEARCH
    /**
     * Holds the string ipv4Address returned on the previous status change, with null stored as
     * empty, so onConnectionStatusChanged can tell when it differs.
     */
    var lastWifiName: String = ""

    /**
     * Added to the back dispatcher without an owner after navigateUpCallback. Since
     * OnBackPressedDispatcher tries the most recently added enabled callback first, this one
     * handles system back ahead of navigateUpCallback.
     */
    val backCallback = BackCallback(this, 1)
    val clickListener = ClickDispatcher(this, 13)
    val navigateUpCallback = BackCallback(this, 0)
    /**
     * Touch handler for the power button; the channel button gets its own TouchHandler, built in
     * onCreate with a different TouchCallback argument.
     */
    val touchListener = TouchHandler(TouchCallback(this, 0), 0.0f, 6)

    companion object {
        // Companion-level, so every instance shares it: onCreate and onResume clear it, onPause
        // sets it, and onSearchEnded checks it.
        var isPaused: Boolean = false
        // Set to true by startDiscovery when it stops a running search instead of starting one;
        // onCreate resets it to false.
        var discoveryPending: Boolean = false

        // Merges a newly seen service into a device that is already listed. MACs are read from the
        // mDNS attributes only when addService reports a change, and the row is redrawn only when
        // that changes the device's name. The `as` cast throws ClassCastException for any
        // DiscoveredService that is not an MdnsItem. Example: if a device with the same ip sits at
        // index 3, devices[3] is replaced and only row 3 is rebound.
        fun updateDevice(san: SearchActivityNew, device: ContactableDevice, info: DiscoveredService) {
            // Captured before addService and addMacs run, so a rename caused by either can be
            // detected afterwards.
            val previousName = device.name

            if (device.addService(info)) {
                val attributes = (info as MdnsItem).attributes
                if (attributes != null) {
                    device.addMacs(attributes, false)
                }

                if (device.name != previousName) {
                    with(san.availableDevicesListAdapter) {
                        val index = devices.indexOfFirst { it.ip == device.ip }
                        devices[index] = device
                        notifyItemChanged(index)
                    }
                }
            }
        }
    }

    /**
     * Holds the SearchEndedTask coroutine so that showDeviceDialog and onPause can cancel it.
     */
    var job: Job? = null
    lateinit var availableDevicesListAdapter: AvailableDevicesAdapter
    lateinit var myDevicesListAdapter: MyDevicesAdapter
    lateinit var binding: SearchBinding
    /**
     * Checked in onCreate, so the banner task is posted only while this is null.
     */
    var bannerAd: BannerAd? = null


    /**
     * Registers this screen as the listener and turns on autoRestart on every call. If a search is
     * already running, it does not start a second one: it marks discoveryPending and stops the
     * current run. Otherwise it fades in the indicator and runs with the given restart flag;
     * checkNetwork always passes true.
     */
    fun startDiscovery(restart: Boolean) {
        SearchTask.getInstance().listener = this
        SearchTask.getInstance().autoRestart = true

        if (SearchTask.getInstance().isRunning) {
            discoveryPending = true
            SearchTask.getInstance().stop(true)
        } else {
            println("Service discovery starting!")
            val progressBar = binding.loadingIndicator
            progressBar.fadeIn()
            SearchTask.getInstance().run(this, 1, true, restart)
        }
    }

    /**
     * Finds the no-Wi-Fi dialog by the tag that checkNetwork gives it. The as? cast yields null
     * when nothing carries the tag or when the tagged view is not a ButtonDialogView.
     */
    fun findDialogView(): ButtonDialogView? {
        return binding.root.findViewWithTag<View>(9192) as? ButtonDialogView
    }

    /**
     * Treats the network as usable only when the active network has Wi-Fi transport. A null active
     * network or null capabilities counts as not Wi-Fi. On Wi-Fi it removes any no-Wi-Fi dialog
     * and restarts discovery; otherwise it adds the dialog only if none carries the tag yet, so
     * repeated status changes do not stack dialogs.
     */
    fun checkNetwork() {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        val isWifi = caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false

        val existingDialog = findDialogView()

        if (isWifi) {
            if (existingDialog != null) {
                existingDialog.dismiss()
            }
            startDiscovery(true)
        } else {
            // Only show if no dialog exists
            if (existingDialog == null && findDialogView() == null) {
                val dialog = DialogFactory.createButtonDialogWithDefaults(this, R.string.no_wifi_connection, R.drawable.ic_no_wifi, R.string.open_wifi_settings, ButtonAction.OPEN_WIFI_SETTINGS)
                // The tag set next is what findDialogView matches later, both to dismiss this
                // dialog once Wi-Fi is back and to avoid adding it twice.
                dialog.dismissOnTap = false
                dialog.setTag(9192)
                val container = binding.root
                AppDialog.show(dialog, container, false, false, null, 14)
            }
        }
    }

    /**
     * The device travels through the static Helpers.contactableDevice field, not the intent, and a
     * later call overwrites it. The extras carry only the referer and whether the device came from
     * discovery.
     */
    fun openConnection(device: ContactableDevice, deviceDiscovered: Boolean, referer: ConnectionReferer) {
        Helpers.contactableDevice = device
        val intent = Intent(this, ConnectionActivity::class.java)
        intent.putExtra("connection_referer", referer)
        intent.putExtra("is_device_discovered", deviceDiscovered)
        startActivity(intent)
    }

    /**
     * Each found service is handed to ServiceFoundTask on Dispatchers.Default, keeping that work
     * off the main thread; a null info is passed through unchanged.
     */
    override fun onServiceFound(info: DiscoveredService?) {
        lifecycleScope.launch(Dispatchers.Default, block = ServiceFoundTask(this, info))
    }

    override fun provideScreenKind(): ScreenKind {
        return holderType
    }

    /**
     * Reset, cancel and progress reports are ignored: this screen shows no percentage and only
     * fades the loading indicator in and out.
     */
    override fun onSearchReset() {
    }

    override fun onSearchCancelled() {
    }

    override fun onSearchProgress(percent: Int) {
    }

    /**
     * The service is attached on the calling thread. The background SavedDeviceTask is launched
     * only when addMac is true.
     */
    override fun onSavedDeviceFound(info: DiscoveredService?, savedDevice: SavedContactableDevice, addMac: Boolean) {
        savedDevice.addService(info)
        if (addMac) {
            lifecycleScope.launch(Dispatchers.Default, block = SavedDeviceTask(this, savedDevice))
        }
    }

    override fun onSearchFailed() {
        val msg = getString(R.string.search_failed)
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * The indicator is hidden at once by setting alpha to 0 rather than by fading. While paused,
     * no follow-up task starts; otherwise the Job is kept so that a device dialog or onPause can
     * cancel it.
     */
    override fun onSearchEnded() {
        println("Service discovery ended!")
        binding.loadingIndicator.alpha = 0.0f

        if (isPaused) {
            return
        }

        job = lifecycleScope.launch(Dispatchers.Default, block = SearchEndedTask(this))
    }


    /**
     * Clearing the SearchTask listener first stops further search reports from reaching this
     * screen while the dialog is open; the pending end-of-search job is cancelled too.
     */
    fun showDeviceDialog(device: ContactableDevice) {
        SearchTask.getInstance().listener = null
        binding.loadingIndicator.fadeOut()
        job?.cancel(null)

        val root = binding.root
        val dialog = DialogsAndIntents.createDeviceDialog(root.context, device, false, 2, discoveryCallback)
        dialog.setDialogDidDismissed(DialogCallback(discoveryCallback, 4))
        BaseView.show(dialog, root, true, false, null, 12)
    }

    /**
     * Reloads the saved-device store and redraws that list. The saved-list views are shown only
     * when store.savedDevices is non-empty, while the label depends on the adapter's itemCount.
     * Example: with 0 saved devices both views are hidden and the label reads available_devices;
     * with 2 saved devices they are shown and it reads other_devices.
     */
    fun updateDeviceList() {
        myDevicesListAdapter.store.reload()
        myDevicesListAdapter.notifyDataSetChanged()

        val adapter = myDevicesListAdapter
        val hasItems = !adapter.store.savedDevices.isNullOrEmpty()
        binding.myDevicesRV.isVisible = hasItems
        binding.myDevicesTv.isVisible = hasItems
        binding.emptyStateText.setText(
            if (myDevicesListAdapter.itemCount != 0) {
                R.string.other_devices
            } else {
                R.string.available_devices
            }
        )
    }

    /**
     * Builds SearchBinding by hand from individually located child views, then sets up the
     * toolbar, the last-used remote label, both lists, the touch and click listeners, and an
     * optional banner.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_search, null, false)

        // Puts the resource name into the exception message, so the crash shows which required
        // view is absent.
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val frameLayout = ViewBindings.findChildViewById<FrameLayout>(view, 2131361911)
            ?: throw missingView(2131361911)
        val availableDevicesRV = ViewBindings.findChildViewById<RecyclerView>(view, 2131361940)
            ?: throw missingView(2131361940)
        val emptyStateText = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131361941)
            ?: throw missingView(2131361941)
        val helpBtn = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362295)
            ?: throw missingView(2131362295)
        // The result is discarded, but the lookup still makes this view required: if it is absent,
        // onCreate throws.
        ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362365)
            ?: throw missingView(2131362365)
        val loadingIndicator = ViewBindings.findChildViewById<ProgressBar>(view, 2131362380)
            ?: throw missingView(2131362380)
        val manualDeviceContainerView = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362390)
            ?: throw missingView(2131362390)
        val myDevicesRV = ViewBindings.findChildViewById<RecyclerView>(view, 2131362518)
            ?: throw missingView(2131362518)
        val myDevicesTv = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362519)
            ?: throw missingView(2131362519)
        val noDevicesContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362542)
            ?: throw missingView(2131362542)
        ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362539)
            ?: throw missingView(2131362539)
        ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362543)
            ?: throw missingView(2131362543)
        val powerButton = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362544)
            ?: throw missingView(2131362544)
        val scrollView = ViewBindings.findChildViewById<ScrollView>(view, 2131362669)
            ?: throw missingView(2131362669)
        val channelBtn = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362702)
            ?: throw missingView(2131362702)
        ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362821)
            ?: throw missingView(2131362821)
        val toolbar = ViewBindings.findChildViewById<AppToolbarView>(view, 2131362830)
            ?: throw missingView(2131362830)
        val remoteTypeText = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362831)
            ?: throw missingView(2131362831)
        val topTitleTV = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362841)
            ?: throw missingView(2131362841)

        // The inflated root must be a ConstraintLayout, or this cast throws.
        val rootLayout = view as ConstraintLayout
        binding = SearchBinding(
            rootLayout, frameLayout, availableDevicesRV, emptyStateText, helpBtn, loadingIndicator,
            manualDeviceContainerView, myDevicesRV, myDevicesTv, noDevicesContainer, powerButton, scrollView,
            channelBtn, toolbar, remoteTypeText, topTitleTV
        )
        setContentView(rootLayout)

        AdConfig.refreshAds(this)

        // Tied to this activity's lifecycle, so the dispatcher drops this callback when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, navigateUpCallback)
        // Both flags live in the companion and survive across instances, so each new screen starts
        // them cleared.
        isPaused = false
        discoveryPending = false

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val lastRemoteKey = "last_used_remote_name"
        var activeRemote: RemoteItem? = null

        // The last remote is restored only when both the name and the category strings exist and
        // the category equals a SessionStateType name exactly. Otherwise activeRemote stays null
        // and remoteTypeText keeps its layout text.
        val lastName = com.bumptech.glide.d.p().getString(lastRemoteKey, null)
        if (lastName != null) {
            val lastCategory = com.bumptech.glide.d.p().getString("last_used_remote_category", null)
            if (lastCategory != null) {
                val category = SessionStateType.values().firstOrNull { it.name == lastCategory }
                if (category != null) {
                    val item = RemoteItem()
                    item.name = lastName
                    item.category = category
                    activeRemote = item
                }
            }
        }

        if (activeRemote != null) {
            val category = activeRemote.category
            if (category != null) {
                // Maps by ordinal: ordinals 0, 1 and 2 select the IR, input and smart labels, and
                // any other ordinal leaves the text unchanged. Reordering the enum would change
                // which label is shown.
                when (category.ordinal) {
                    0 -> binding.remoteTypeText.setText(R.string.remote_type_ir)
                    1 -> binding.remoteTypeText.setText(R.string.remote_type_input)
                    2 -> binding.remoteTypeText.setText(R.string.remote_type_smart)
                }
            }
        }
        availableDevicesListAdapter = AvailableDevicesAdapter(this)
        binding.availableDevicesRV.setAdapter(availableDevicesListAdapter)
        binding.availableDevicesRV.layoutManager = LinearLayoutManager(this)

        myDevicesListAdapter = MyDevicesAdapter(this)
        binding.myDevicesRV.setAdapter(myDevicesListAdapter)
        binding.myDevicesRV.layoutManager = LinearLayoutManager(this)

        // Both lists get the same side, top and bottom pixel spacing, so their rows line up.
        val leftPadding = resources.getDimensionPixelSize(R.dimen.device_row_side)
        val topPadding = resources.getDimensionPixelSize(R.dimen.device_row_top)
        val bottomPadding = resources.getDimensionPixelSize(R.dimen.device_row_bottom)
        binding.myDevicesRV.addItemDecoration(SpacingDecoration(topPadding, bottomPadding, leftPadding))
        binding.availableDevicesRV.addItemDecoration(SpacingDecoration(topPadding, bottomPadding, leftPadding))


        // Runs only after myDevicesListAdapter is assigned, because updateDeviceList reads that
        // lateinit field.
        updateDeviceList()
        // Keeps the indicator invisible until startDiscovery fades it in.
        binding.loadingIndicator.alpha = 0.0f

        val resolvedTitle = getString(R.string.search_title)
        TextHelper.applyStyle(binding.topTitleTV, null, resolvedTitle, null, 0, 0, 2, 61)

        val supportedBrands = ArrayList<Int>()
        supportedBrands.add(2131886565)
        supportedBrands.add(2131886566)
        supportedBrands.add(2131886567)
        supportedBrands.add(2131886568)

        binding.manualDeviceContainerView.isVisible = true
        binding.manualDeviceContainerView.setOnClickListener(clickListener)

        val touchHandler = TouchHandler(TouchCallback(this, 1), 0.0f, 6)
        binding.channelBtn.setOnTouchListener(touchHandler)
        binding.powerButton.setOnTouchListener(touchListener)
        binding.scrollView.smoothScrollTo(0, 0)

        onBackPressedDispatcher.addCallback(backCallback)
        binding.noDevicesContainer.isVisible = true
        binding.helpBtn.isVisible = false

        // The banner task is queued with binding.root.post, so it runs later on the UI thread
        // rather than inside onCreate. The !! throws if the config holds no banner code.
        val adsEnabled = Helpers.adsManager().isEnabled()
        if (adsEnabled && bannerAd == null) {
            val adCode = AdConfig.getString(com.bumptech.glide.d.p(), "ADS_"+"banner_search")!!
            binding.root.post(androidx.media3.common.util.PostedTask(12, this, adCode))
        }
    }

    /**
     * Stops the shared search so it does not keep running after this screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        SearchTask.getInstance().stop(true)
    }

    /**
     * isPaused is set before the search stops, so any onSearchEnded that arrives afterwards
     * returns without launching SearchEndedTask. The listener is removed both from the manager's
     * list directly and through unregisterListener.
     */
    override fun onPause() {
        super.onPause()
        isPaused = true

        val manager = NetworkMonitor.getManager()
        val listeners = manager.listeners
        if (listeners != null && listeners.contains(this)) {
            listeners.remove(this)
        }

        NetworkMonitor.getManager().unregisterListener(this)

        job?.cancel(null)
        SearchTask.getInstance().stop(true)
    }

    /**
     * Discovery is not started here; in the code shown, it starts from checkNetwork, which runs on
     * each connection status change.
     */
    override fun onResume() {
        super.onResume()
        isPaused = false

        NetworkMonitor.getManager().registerListener(this)
        NetworkMonitor.getManager().attachListener(this)
    }

    /**
     * Makes the toolbar's up arrow run the same handler as navigateUpCallback, then returns false.
     */
    override fun onSupportNavigateUp(): Boolean {
        navigateUpCallback.handleOnBackPressed()
        return false
    }

    /**
     * Clears the found-device list whenever the status is not WIFI or the address string differs
     * from the last one. Example: WIFI with the same string keeps the list, a switch away from
     * WIFI clears it, and WIFI with a new string clears it. checkNetwork then runs on every call.
     */
    override fun onConnectionStatusChanged(status: ConnectionStatus) {
        val currentWifiName = com.bumptech.glide.d.ipv4Address()
        if (status != ConnectionStatus.WIFI || currentWifiName != lastWifiName) {
            availableDevicesListAdapter.devices.clear()
            availableDevicesListAdapter.notifyDataSetChanged()
        }

        lastWifiName = currentWifiName ?: ""
        checkNetwork()
    }
}
