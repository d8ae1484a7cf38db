/*
 * Runs the built-in IR remote screen for the online container, with interstitial timing read from
 * the two delay keys in adConfig. Each resume that has no savedState logs the stored session state
 * to Crashlytics and locks the screen to portrait.
 */
package com.bravovik.remoteforandroidtv.onlinecontainer.types.ir.builtin

import ui.adapter.ScreenKind
import adconfig.InterstitialConfig
import android.content.pm.ActivityInfo
import com.bumptech.glide.d
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.remote4.IrRemoteActivity
import app.session.SessionStateType

class OnlineContainerIRActivity: IrRemoteActivity(){

    override fun provideScreenKind(): ScreenKind = ScreenKind.ONLINE_CONTAINER_IR

    override val adConfig: InterstitialConfig get() = InterstitialConfig(
        minDelayKey = "inter_online_container_first_ad_force_min_secs",
        maxDelayKey = "inter_online_container_first_ad_force_max_secs"
    )

    override fun onResume() {
        super.onResume()
        // Returning early here skips both the log and the portrait lock on a resume that has
        // savedState.
        if (savedState != null) return

        // This throws if the stored session name is absent or matches no SessionStateType constant.
        val errorMessage = "In internal ir. Session: ${
            enumValueOf<SessionStateType>(d.p().getString("curr_session_state_name", null)!!)
        }"

        FirebaseCrashlytics.getInstance().log("ocira: $errorMessage")

        // force portrait
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
