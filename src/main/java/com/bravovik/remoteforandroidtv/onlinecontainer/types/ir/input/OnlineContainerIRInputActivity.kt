/*
 * Runs the IR remote input screen and holds back commands while adHelper.commandsEnabled is false.
 * In that state each held-back command raises adHelper.attemptCount, and certain counts show a
 * dongle prompt or an interstitial. onResume loads config and registers the headset receiver. It
 * also enables the orientation listener that onCreate created. onPause undoes these steps. The ad
 * callbacks set the count back to 3 and store that the input ad was seen.
 */
package com.bravovik.remoteforandroidtv.onlinecontainer.types.ir.input

import ui.adapter.ScreenKind
import adconfig.InterstitialConfig
import ads.AdHelper
import ads.AdHost
import ads.OrientationListener
import app.analytics.AnalyticsEvent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.remote.command.ClickCallback
import com.bumptech.glide.d
import app.remote.command.VoiceCommand
import config.ConfigHolder
import headset.HeadsetReceiver
import interstitial.InterstitialController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.main.ContentModel
import app.remote4.IrRemoteActivity
import configloader.ConfigLoader
import app.transport.ChannelHandler
import app.ui.dialogs.DialogFactory
import com.bravovik.remoteforandroidtv.R

class OnlineContainerIRInputActivity: IrRemoteActivity(), AdHost {

    override val adConfig: InterstitialConfig get() = InterstitialConfig(
        minDelayKey = "inter_online_container_first_ad_force_min_secs_input_state",
        maxDelayKey = "inter_online_container_first_ad_force_max_secs_input_state"
    )

    override fun provideScreenKind(): ScreenKind = ScreenKind.ONLINE_CONTAINER_INPUT

    private val channelHandler: ChannelHandler = ChannelHandler(2, false)
    private val adHelper = AdHelper(activity = this)

    override fun sendCommand(command: VoiceCommand, event: AnalyticsEvent, callback: ClickCallback?) {
        if (adHelper.commandsEnabled) {
            super.sendCommand(command, event, callback)
        } else {
            // Commands are held back; every fourth attempt shows the search animation,
            // the input ad or the input hint
            adHelper.attemptCount++
            val inputAdSeen = d.p().getBoolean("input_inter_ad_seen", false)
            // attempts is the count after this call's increment, so the first held-back command is
            // 1.
            val attempts = adHelper.attemptCount
            val host = adHelper.host
            // Attempts 4, 8 and 12 take this branch. The search prompt shows until its flag is
            // stored, then the interstitial shows until input_inter_ad_seen is set, and after that
            // the input hint shows.
            if (attempts % 4 == 0) {
                if (!d.p().getBoolean("ir_input_search_animation_seen", false)) {
                    // Every branch acts only when adHelper.host is set, and casts it to this
                    // activity type.
                    if (host != null) {
                        val activity = host as OnlineContainerIRInputActivity
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            activity.showSearchAnimation()
                        }
                    }
                } else if (!inputAdSeen) {
                    if (host != null) {
                        val activity = host as OnlineContainerIRInputActivity
                        val interstitial = activity.interstitial
                        // With no interstitial, the dismissal handler runs directly, so the ad
                        // counts as seen and the flow moves on to the hint.
                        if (interstitial == null) {
                            activity.onAdDismissed()
                        } else {
                            interstitial.show(interstitial.lastShownAt - InterstitialController.MIN_INTERVAL)
                        }
                    }
                } else if (host != null) {
                    val activity = host as OnlineContainerIRInputActivity
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        activity.showInputHint()
                    }
                }
            } else if (inputAdSeen && attempts % adHelper.maxPowerWithoutInput == 0 && host != null) {
                val activity = host as OnlineContainerIRInputActivity
                val interstitial = activity.interstitial
                if (interstitial == null) {
                    activity.onAdDismissed()
                } else {
                    interstitial.show(interstitial.lastShownAt - InterstitialController.MIN_INTERVAL)
                }
            }
            // The callback gets null for every held-back command, whether or not a prompt or ad
            // was shown.
            callback?.invoke(null)
        }
    }

    override fun onResume() {
        super.onResume()
        if (savedState != null) return

        // Builds and stores a ConfigLoader on first use, so the non-null assertion below holds.
        if (ConfigHolder.instance == null) {
            val manager = ConfigLoader()
            manager.config = ConfigLoader.obtainConfig()
            ConfigHolder.instance = manager
            ConfigLoader.obtainConfig()
        }
        val configManager = ConfigHolder.instance!!
        // This is read on every resume, so the modulo check in sendCommand uses the current config
        // value.
        adHelper.maxPowerWithoutInput = configManager.getLong("ads_max_power_without_input").toInt()

        // The flag stops a second registration across resumes, and onPause clears it.
        if (!adHelper.receiverRegistered) {
            adHelper.receiverRegistered = true
            val receiver = HeadsetReceiver.instance
            registerReceiver(receiver, IntentFilter("android.intent.action.HEADSET_PLUG"))
            HeadsetReceiver.instance.listener = adHelper.headsetListener
        }

        (channelHandler.listener as OrientationListener?)?.enable()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is created once here. onResume and onPause then enable and disable it.
        channelHandler.listener = OrientationListener(this, channelHandler)
        // Volume keys adjust the media stream while this screen is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    override fun onPause() {
        super.onPause()
        val receiver = HeadsetReceiver.instance
        // A resume with savedState registers no receiver, so only a registered one is unregistered.
        if (adHelper.receiverRegistered) unregisterReceiver(receiver)
        adHelper.receiverRegistered = false
        receiver.listener = null
        HeadsetReceiver.instance.listener = null
        (channelHandler.listener as OrientationListener?)?.disable()
    }

    /** Tells the user once that the IR dongle is looked for in the headset jack. */
    fun showSearchAnimation() {
        // The flag is stored before the prompt shows, so the next fourth attempt moves on to the
        // ad branch.
        d.p().putBoolean("ir_input_search_animation_seen", true)
        showPrompt(R.string.ir_input_searching_dongle)
    }

    /** Reminds the user to plug the IR dongle into the headset jack. */
    fun showInputHint() = showPrompt(R.string.ir_input_plug_dongle)

    private fun showPrompt(titleResId: Int) {
        // No prompt is shown when the binding has no container.
        val container = binding.container ?: return
        DialogFactory.createButtonDialogWithDefaults(this, titleResId, R.drawable.ic_ir_dongle, null, null).show(container)
    }

    override fun canShowAd(): Boolean {
        // Ads are allowed only while no dialog is shown over this activity.
        return ContentModel.findShownDialog(this) == null
    }

    override fun onAdDismissed() {
        // Setting the count to 3 makes the next held-back command count 4. That command takes the
        // every-fourth branch, which now shows the hint.
        adHelper.attemptCount = 3
        d.p().putBoolean("input_inter_ad_seen", true)
    }

    override fun onAdFailed() {
        // A failed ad is handled like a dismissed one, so the input ad is not tried again on a
        // fourth attempt.
        adHelper.attemptCount = 3
        d.p().putBoolean("input_inter_ad_seen", true)
    }
}
