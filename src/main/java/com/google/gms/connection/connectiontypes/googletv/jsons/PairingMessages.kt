/*
 * Message bytes come through JsonStore.toBytes; with no document loaded, count() gives 0 and
 * messageAt gives null, just as it does for a missing index.
 */
package com.google.gms.connection.connectiontypes.googletv.jsons

import app.remote.net.SettingsStore

/**
 * The messages sent to a Google TV once its connection is open: the "m" list of the connection
 * document, under the keys "0", "1"... in order, each an array of byte values.
 */
object PairingMessages {
    fun count(): Int = SettingsStore.mList?.length() ?: 0

    fun messageAt(index: Int): Any? = SettingsStore.mList?.optJSONArray(index.toString())?.let { JsonStore.toBytes(it) }
}
