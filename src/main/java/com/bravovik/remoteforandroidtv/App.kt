/*
 * Sets up process-wide state when the app starts: the application instance, preferences built
 * lazily, and Firebase Remote Config defaults. isTrialMode and changeScreenMode reach the
 * preferences through getPreferences, which builds them on first read. The companion also holds
 * static slots for the current IR remote adapter, the connected TV's adapter and saved device, the
 * remote config and the touchpad provider, all starting null.
 */
package com.bravovik.remoteforandroidtv

import android.app.Application
import android.os.Build
import app.remote2.RemoteController
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bravovik.remoteforandroidtv.removeads.ScreenMode
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import prefs.AppPreferences

/** The application: holds the one instance and the preferences that every screen reads. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // instance must be set first, because the default preferences lazy reads it when
        // evaluated.
        instance = this
        // Replaces the companion's default lazy with one bound to this application, so the
        // preferences are still built only on first read.
        preferences = lazy { AppPreferences(this) }
        // Loads the app's default Remote Config values from res/xml.
        FirebaseRemoteConfig.getInstance().setDefaults(this, R.xml.remote_config_defaults)
    }

    /** Whether the phone has a system theme (light or dark) that the screens can follow. */
    val isScreenModeSupported: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** Whether the app runs as a trial ("is_trial_mode"). */
    val isTrialMode: Boolean
        get() = getPreferences().getBoolean("is_trial_mode", false)

    /** Makes [mode] the screens' theme ("current_ui_mode"). */
    fun changeScreenMode(mode: ScreenMode) {
        // Only the preference is written; nothing here reapplies the theme to screens already
        // open.
        getPreferences().putInt("current_ui_mode", mode.value)
    }

    companion object {
        @JvmStatic
        lateinit var instance: App

        /** The preferences of the running application, made on first use. */
        @JvmField
        var preferences: Lazy<AppPreferences> = lazy { AppPreferences(instance) }

        @JvmStatic
        fun getPreferences(): AppPreferences = preferences.value

        /** The adapter of the IR remote screen on top, if any. */
        @JvmField
        var remoteController: RemoteController? = null

        /** The config of the IR remote screen's remote; a new IR screen starts without one. */
        @JvmField
        var remoteConfig: Any? = null

        /** The adapter (RemoteViewModel) of the TV the phone is connected to, set by the connect screen. */
        @JvmField
        var currentAdapter: Any? = null

        /** The saved device of that TV. */
        @JvmField
        var connectedDevice: SavedContactableDevice? = null

        /** Where the touchpad's stored presentation comes from; none is set by default. */
        @JvmStatic
        var provider: Any? = null
    }
}
