/*
 * Reads byte arrays from the connection document in SettingsStore; toBytes keeps the low eight
 * bits of each JSON integer, so 200 becomes the byte -56.
 */
package com.google.gms.connection.connectiontypes.googletv.jsons

import app.remote.net.SettingsStore
import org.json.JSONArray

/**
 * The byte templates of the Google TV messages, by key: the "v" list of the connection document
 * (SettingsStore), each an array of byte values. Null for a key the document lacks or before the
 * document is loaded.
 */
object JsonStore {
    fun lookup(key: String): Any? {
        val array = SettingsStore.vList?.optJSONArray(key) ?: return null
        return toBytes(array)
    }

    fun toBytes(array: JSONArray): ByteArray = ByteArray(array.length()) { array.getInt(it).toByte() }
}
