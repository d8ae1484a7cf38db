// Stand-in for Firebase Remote Config (not served by the registries here): it serves the defaults
// that the app ships as an XML resource (<defaultsMap><entry><key/><value/></entry></defaultsMap>)
// and fetches nothing.
package com.google.firebase.remoteconfig

import android.content.Context
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {

    private val values = HashMap<String, String>()

    fun setDefaults(context: Context, resourceId: Int) {
        val parser = context.resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> if (key != null) values[key] = parser.text.trim()
                }
                XmlPullParser.END_TAG -> tag = null
            }
        }
    }

    fun getString(key: String): String = values[key] ?: ""

    fun getLong(key: String): Long = values[key]?.toLongOrNull() ?: 0L

    fun getBoolean(key: String): Boolean = values[key]?.toBoolean() ?: false

    fun getValue(key: String): FirebaseRemoteConfigValue = FirebaseRemoteConfigValue(values[key] ?: "")

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

/** One value of the config, read as the type the caller asks for. */
class FirebaseRemoteConfigValue(private val value: String) {
    fun asString(): String = value

    fun asLong(): Long = value.toLongOrNull() ?: 0L

    fun asBoolean(): Boolean = value.toBoolean()
}
