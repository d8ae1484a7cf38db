/*
 * getLong casts config to FirebaseRemoteConfig, so config must hold one, such as obtainConfig's
 * result, before getLong is first called.
 */
package configloader

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The app's Remote Config, made on first use and kept in config.ConfigHolder. */
class ConfigLoader {
    var config: Any? = null

    fun getLong(key: String): Long = (config as FirebaseRemoteConfig).getLong(key)

    companion object {
        @JvmStatic
        fun obtainConfig(): FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    }
}
