package com.bravovik.remoteforandroidtv

import android.app.Application
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import prefs.AppPreferences

/** The application: holds the one instance and the preferences that every screen reads. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        FirebaseRemoteConfig.getInstance().setDefaults(this, R.xml.remote_config_defaults)
    }

    companion object {
        @JvmStatic
        lateinit var instance: App

        /** The preferences, made on first use from the running application. */
        @JvmField
        val application: Lazy<AppPreferences> = lazy { AppPreferences(instance) }

        @JvmStatic
        fun getPreferences(): AppPreferences = application.value
    }
}
