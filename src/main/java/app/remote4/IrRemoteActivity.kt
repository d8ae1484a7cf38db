package app.remote4

import adconfig.InterstitialConfig
import ads.AdsManager
import config.AdConfig
import android.content.Context
import interstitial.InterstitialController
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.catalog.CommandCatalog
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import app.tasks.DispatchRunnable2
import app.xml.XmlUtils
import com.bravovik.remoteforandroidtv.R
import java.io.ByteArrayInputStream
import javax.xml.parsers.DocumentBuilderFactory
import app.analytics.AnalyticsEvent
import android.util.Log as Logger
import app.device.RemoteFeature
import app.dispatch2.DispatchLambda
import app.main.ContentModel
import app.reader.ActionLambda
import app.remote.command.ClickCallback
import app.remote.command.CommandRequest
import app.remote.command.VoiceCommand
import app.remote.command.CommandReceiver
import app.remote.command.KeyCommand
import app.remote.command.RemoteHost
import app.remote2.RemoteController
import app.session.SessionStateType
import app.timer.CountdownTimer
import touch.TouchHandler as TouchListener
import app.ui.dialogs.DialogFactory
import com.bumptech.glide.d
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bravovik.remoteforandroidtv.App

/**
 * Remote screen for IR devices. On a device that is not an external TV, a button from the external TV
 * list whose code in the last used remote map is empty shows a dialog instead of being sent.
 */
abstract class IrRemoteActivity : ContentModel(), CommandReceiver {

    val touchListener = TouchListener(ActionLambda(this, 15))

    /** The state the screen was recreated from; null on a fresh start. */
    var savedState: Bundle? = null

    /** The Remote Config keys of the wait before the screen's first interstitial. */
    abstract val adConfig: InterstitialConfig

    /** The screen's interstitial; null while the screen has none to show. */
    var interstitial: InterstitialController? = null

    final override fun getContext(): Context = this

    final override fun getCommandReceiverCountdownTimer(): CountdownTimer = countdownTimer

    /** Counts the seconds on the screen towards the first interstitial. */
    private val adTicker = object : Runnable {
        override fun run() {
            countdownTimer.advance(1.0)
            window.decorView.postDelayed(this, 1000L)
        }
    }

    /**
     * With ads on, the first interstitial is asked for after a wait between the config's shortest
     * and longest wait, counted while the screen shows.
     */
    override fun onResume() {
        super.onResume()
        val unitId = AdConfig.getString(d.p(), "ADS_inter_online_container") ?: return
        if (!AdsManager.instance().isEnabled()) return
        countdownTimer.withUnitId = unitId
        if (countdownTimer.threshold == 0) {
            val min = AdConfig.getInt(d.p(), adConfig.minDelayKey)
            countdownTimer.threshold = (min..maxOf(min, AdConfig.getInt(d.p(), adConfig.maxDelayKey))).random()
        }
        window.decorView.postDelayed(adTicker, 1000L)
    }

    override fun onPause() {
        window.decorView.removeCallbacks(adTicker)
        super.onPause()
    }

    override fun sendCommand(command: VoiceCommand, event: AnalyticsEvent, callback: ClickCallback?) {
        // Throws when the state key is missing, and valueOf throws for a name that is not a
        // SessionStateType.
        val state = d.p().getString("curr_session_state_name", null)!!
        Logger.e("aocira", "IR Asked to send from state: ${SessionStateType.valueOf(state)}")

        // Without a feature tab on screen nothing is sent and the callback is never invoked.
        val device = featureProvider ?: return
        var isExternalTv = false
        // External TV devices always send normally.
        if (device.deviceType != RemoteFeature.EXTERNAL_TV) {
            val keyCommand = command as? KeyCommand
            if (keyCommand != null) {
                val externalTvBtns = d.p().getStringList("external_tv_btns_list")!!
                val key = keyCommand.keyName
                if (externalTvBtns.contains(key)) {
                    // The map is loaded from preferences once and cached on RemoteController.
                    if (RemoteController.remoteMap == null) {
                        RemoteController.remoteMap = d.p().getHashMap("last_used_remote_map")
                    }
                    val remoteMap = RemoteController.remoteMap
                    if (remoteMap != null) {
                        // Only an empty code counts; a key absent from the map gives null and is
                        // sent normally.
                        isExternalTv = remoteMap[key] == ""
                    }
                }
            }
        }

        if (isExternalTv) {
            val stateName = d.p().getString("curr_session_state_name", null)!!
            Logger.e("aocira", "Seems like tv ${SessionStateType.valueOf(stateName)}")
            // The callback is invoked with null before the dialog, even when no anchor exists.
            callback?.invoke(null)
            // No dialog is shown without an anchor.
            val anchor = binding.container ?: return
            val onConfirm = DispatchLambda(this, 23)
            DialogFactory.createIconDialog(
                this,
                titleResId = R.string.ir_missing_key_title,
                messageText = R.string.ir_missing_key_message,
                onOkClicked = { dialog -> dialog.dismiss(); onConfirm() },
                checkboxText = R.string.ir_missing_key_open_external_tv,
                onNoMoreMsgClicked = { dialog -> dialog.dismiss() },
                cancelText = R.string.ir_missing_key_cancel,
                iconResId = R.drawable.ic_connect_error,
            ).show(anchor)
        } else {
            val stateName = d.p().getString("curr_session_state_name", null)!!
            Logger.e("aocira", "Seems like normal btn ${SessionStateType.valueOf(stateName)}")
            super.sendCommand(command, event, callback)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        FirebaseCrashlytics.getInstance().log("aocira: ir cleaning props")
        // Controller and config are reset before super.onCreate runs.
        App.remoteController = RemoteController()
        App.remoteConfig = null
        savedState = savedInstanceState
        super.onCreate(savedInstanceState)

        binding.topBar.getBackButton()?.apply {
            visibility = View.VISIBLE
            setOnTouchListener(touchListener)
        }
    }

    /**
     * The remote's picture is shown in the remote tab: the keys of the remote's layout
     * (last_used_remote_cg) become buttons over it, where the layout places them on the picture.
     */
    override fun remoteActivityDidLoaded(container: RelativeLayout) {
        val picture = (container.parent as ViewGroup).findViewById<ImageView>(R.id.remoteIV) ?: return
        picture.post(DispatchRunnable2(21, picture, { ratio: Double, layout: ByteArray ->
            container.removeAllViews()
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ByteArrayInputStream(layout))
            for (key in XmlUtils.getElements(document, "key")) {
                fun px(name: String) = (key.getAttribute(name).toInt() * ratio).toInt()
                // A plain shape with the key's word, over the remote's picture.
                val button = AppCompatTextView(this)
                button.tag = key.getAttribute("name")
                button.setBackgroundResource(R.drawable.remote_card)
                button.gravity = Gravity.CENTER
                button.setTextColor(getColor(R.color.text_light))
                button.textSize = 10f
                button.text = CommandCatalog.label(key.getAttribute("name"))
                button.setOnTouchListener(TouchListener({ sendCommand(KeyCommand(key.getAttribute("name")), AnalyticsEvent.NORMAL_BUTTON, null) }))
                container.addView(button, RelativeLayout.LayoutParams(px("w"), px("h")).apply {
                    leftMargin = px("x")
                    topMargin = px("y")
                })
            }
        }))
    }

    /** The tabs of the IR remote, as its adapter names them. */
    override fun features(): List<RemoteFeature> = App.remoteController!!.keyCategories

    /** The External TV tab's buttons name their keys too. */
    override suspend fun sendNormalKey(command: VoiceCommand): Boolean {
        if (command !is CommandRequest) return super.sendNormalKey(command)
        sendKey(command.value)
        return true
    }

    /** The key goes out as the last used remote's code for it. */
    override suspend fun sendKey(key: String) {
        App.remoteController?.sendCommand(this, key) {}
    }

    final override fun onDestroy() {
        super.onDestroy()
        FirebaseCrashlytics.getInstance().log("aocira: Nullyfying device")
        // Cleared only after super.onDestroy has run.
        App.remoteController = null
    }

    final override fun getCommandReceiver(): RemoteHost = this
}
