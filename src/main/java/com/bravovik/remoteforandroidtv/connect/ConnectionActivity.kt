/*
 * Screen shown while connecting to a chosen TV device. onCreate builds the visuals: a pulsing
 * status label, a progress ring reset to zero, touch handlers for the controller keys and the
 * device card. onResume takes the device from the view model, or else from the shared Helpers
 * slot, and the referer from the intent. It finishes if either is missing; otherwise it resets and
 * observes the state and fills the view model. The connect call starts on the IO dispatcher only
 * while connectEnabled is set. onStop sets connectEnabled again and detaches the adapter, so each
 * start cycle can run connect again.
 */
package com.bravovik.remoteforandroidtv.connect

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import base.BaseActivity
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import connect.ConnectClickHandler
import connect.ConnectFactoryProvider
import connect.ConnectViewModel
import connect.ConnectionDoneState
import connect.ConnectionFailedState
import connect.ConnectionStoppedState
import connect.DisabledClickHandler
import connection.ConnectionReferer
import connect.ConnectScreen
import databinding.ConnectionBinding
import app.intent.BackPressHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import jalvovio.startup.StatusObserver
import app.ui.dialogs.BaseDialog as OverlayView
import app.remote5.RemoteViewModel
import states.StopReason
import status.ConnectIdle
import touch.TouchHandler
import app.util.Helpers

class ConnectionActivity : BaseActivity(), ConnectScreen {

    /**
     * The factory builds the view model, which outlives recreation, so deviceDiscovered and
     * adapter carry over between instances.
     */
    val viewModel: ConnectViewModel by viewModels(ConnectFactoryProvider(this))
    lateinit var binding: ConnectionBinding

    // Initialize the back pressed callback
    private val backPressedCallback = BackPressHandler(this, 7)
    val statusObserver = StatusObserver(this, 4)

    /*** controller keys animations handlers *************/
    private val powerTouchListener = TouchHandler(ConnectClickHandler(this, 0))
    /**
     * Each controller key wraps its own ConnectClickHandler with a distinct index, while the home
     * key gets DisabledClickHandler.
     */
    private val volumeTouchListener = TouchHandler(ConnectClickHandler(this, 1))
    private val channelTouchListener = TouchHandler(ConnectClickHandler(this, 2))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ConnectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val color = ContextCompat.getColor(this, R.color.colorAppTpm)
        window.statusBarColor = color
        window.navigationBarColor = color

        // Create the AlphaAnimation
        val fadeAnimation = AlphaAnimation(binding.statusTv.alpha, 0.3f)

        // Set interpolator and duration
        fadeAnimation.interpolator = LinearInterpolator()
        // Each fade lasts 650 ms, so with REVERSE one dim-and-back cycle takes 1300 ms.
        fadeAnimation.duration = 650

        // Set animation to repeat indefinitely, reversing on each repeat
        fadeAnimation.repeatCount = Animation.INFINITE
        fadeAnimation.repeatMode = Animation.REVERSE

        // Start the animation
        binding.statusTv.startAnimation(fadeAnimation)

        // The ring animates back to 0 over 500 ms.
        binding.progressRing.setProgressWithAnimation(0f, 500)

        // Add the callback to handle back press events while this screen or fragment is running
        onBackPressedDispatcher.addCallback(backPressedCallback)

        binding.powerButton.setOnTouchListener(powerTouchListener)
        binding.channelButton.setOnTouchListener(channelTouchListener)
        binding.volumeButton.setOnTouchListener(volumeTouchListener)
        binding.homeButton.setOnTouchListener(TouchHandler(DisabledClickHandler))

        // show device
        val device = viewModel.deviceDiscovered ?: Helpers.contactableDevice
        // If neither source has a device, the card keeps its layout defaults.
        device?.let { showDevice(it) } // If not null, show it
    }

    override fun onResume() {
        super.onResume()
        var selectedDevice: ContactableDevice? = viewModel.deviceDiscovered
        // The reset after the semicolon is outside the if, so the shared Helpers slot is cleared
        // on every resume.
        if(selectedDevice == null) selectedDevice = Helpers.contactableDevice; Helpers.contactableDevice = null

        // API 33 and later take the typed overload; older levels cast with as?, so an extra of
        // another type becomes null.
        val operator: ConnectionReferer? = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra("connection_referer", ConnectionReferer::class.java)
        } else {
            intent.getSerializableExtra("connection_referer") as? ConnectionReferer
        }
        if(selectedDevice == null || operator == null) { finish() }
        else {
            val isDiscovered = intent.getBooleanExtra("is_device_discovered", false)
            with(viewModel){
                state.value = ConnectIdle
                state.observe(this@ConnectionActivity, statusObserver)
                System.out.println("onResume")
                this.deviceDiscovered = selectedDevice
                // The adapter is created once and then reused from the view model on later
                // resumes.
                if(adapter == null) adapter = RemoteViewModel()
                this.deviceDiscoveredFlag = isDiscovered
                this.referer = operator
                adapter!!.attachScope(this@ConnectionActivity, viewModelScope)
                // Clearing the flag before launching means a second resume before onStop shows
                // ConnectionDoneState instead of connecting twice.
                if(connectEnabled) {
                    connectEnabled = false
                    viewModelScope.launch(Dispatchers.IO) {
                        connect()
                    }
                }
                else setStatus(ConnectionDoneState)
            }
            return
        }
    }

    override fun onStop() {
        super<BaseActivity>.onStop()
        viewModel.connectEnabled = true
        viewModel.adapter?.also { rvm ->
            if(this.equals(rvm.activityContext)) {
                rvm.activityContext = null
                rvm.scope = null
            }
        }
    }

    /**
     * While connecting, the first press only sets a user-initiated stop; once the status is
     * stopped or failed, a press removes the observer and finishes.
     */
    fun handleBack() {
        if (viewModel.currentStatus is ConnectionStoppedState || viewModel.currentStatus is ConnectionFailedState) {

            // Perform the back action
            viewModel.state.removeObserver(statusObserver)
            finish()
        }
        else {
            viewModel.setStatus(ConnectionStoppedState(StopReason.USER_INITIATED))
        }
    }

    fun showDevice(device: ContactableDevice) {
        binding.titleTv.setText(R.string.title_connect)
        (device as? SavedContactableDevice)?.nickname?.let { n -> binding.nameTv.text = n } ?: run { binding.nameTv.text = device.name }
        binding.ipTv.text = device.ip
        binding.statusTv.setText(R.string.connecting_status)
        val color = Color.parseColor("#456E76FF") // Semi-transparent light blue color
        binding.statusTv.setTextColor(color) // Sets text color to light blue
        binding.flipper.displayedChild = 0
    }

    /**
     * A null argument leaves the matching view unchanged.
     */
    fun showStatus(status: String?, progress: Float?) {
        status?.let { text -> binding.statusTv.text = text }
        progress?.let { value -> binding.progressRing.setProgressWithAnimation(value) }
    }

    fun findOverlayView(): OverlayView? {
        // The Int tag is boxed and matched by equals; the result is null if no view matches or it
        // is not an OverlayView.
        val view = binding.root.findViewWithTag<View>(3035)
        return view as? OverlayView
    }

    companion object{ private const val DEFAULT_FLAG = 0 }

}
