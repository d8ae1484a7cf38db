/*
 * Reads typed settings by trying the app preferences first and falling back to Firebase Remote
 * Config. For strings, a null preference falls through and an empty remote value becomes null. For
 * booleans and ints, only whether the key exists in the preferences decides, so a saved false or 0
 * still wins. Remote longs are narrowed to Int.
 */
package config

import android.app.Activity
import ads.AdsManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import prefs.AppPreferences

/**
 * Config values of the ads and of the screens: a value saved in the preferences wins over the
 * remote config's.
 */
object AdConfig {

    @JvmStatic
    fun getString(prefs: AppPreferences, key: String): String? =
        prefs.getString(key, null) ?: FirebaseRemoteConfig.getInstance().getString(key).ifEmpty { null }

    @JvmStatic
    fun getBoolean(prefs: AppPreferences, key: String): Boolean =
        if (prefs.prefs.contains(key)) prefs.getBoolean(key, false)
        else FirebaseRemoteConfig.getInstance().getBoolean(key)

    @JvmStatic
    fun getInt(prefs: AppPreferences, key: String): Int =
        if (prefs.prefs.contains(key)) prefs.getInt(key, 0)
        else FirebaseRemoteConfig.getInstance().getLong(key).toInt()

    /** Marks [key] as set in the preferences (a flag a screen raises once). */
    @JvmStatic
    fun setFlag(prefs: AppPreferences, key: String) = prefs.putBoolean(key, true)

    /** Reads the purchase state again, so a purchase made on another screen turns ads off. */
    @JvmStatic
    fun refreshAds(activity: Activity) {
        AdsManager.instance().refresh()
    }
}
