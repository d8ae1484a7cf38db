/*
 * Wraps one private SharedPreferences file with typed getters, and setters that write with apply.
 * A map is stored as a JSON object string under one key. A list is read as comma-separated text,
 * from the preferences first and otherwise from Firebase Remote Config, where an empty value
 * counts as absent. For example, "a,b" gives ["a", "b"], and "a,,b" gives three items, one of them
 * empty.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject

/** The app's shared preferences, under the names that the screens call. */
class AppPreferences(context: Context) {

    val prefs: SharedPreferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    /**
     * apply writes to disk in the background, while a read made right afterwards already sees the
     * new value in memory.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun isFlagSet(key: String): Boolean = prefs.getBoolean(key, false)

    /** A key-to-text map saved as a JSON object; null when nothing is saved. */
    fun getHashMap(key: String): HashMap<String, String>? = prefs.getString(key, null)?.let { json ->
        val obj = JSONObject(json)
        // Saved JSON that is malformed throws JSONException; getString turns any non-string value
        // into text, but entries saved by putHashMap are strings already.
        HashMap<String, String>().apply { obj.keys().forEach { put(it, obj.getString(it)) } }
    }

    fun putHashMap(key: String, map: Map<String, String>) = putString(key, JSONObject(map).toString())

    /** A comma-separated list: a value saved in the preferences wins over the remote config's. */
    fun getStringList(key: String): ArrayList<String>? =
        (prefs.getString(key, null) ?: FirebaseRemoteConfig.getInstance().getString(key).ifEmpty { null })
            ?.let { ArrayList(it.split(",")) }
}
