/*
 * A one-method contract for sending a named key.
 */
package app.keys

import android.content.Context

/** Sends a remote key by its name; [callback] gets null once it is sent. */
interface KeySender {
    suspend fun sendCommand(context: Context, key: String, callback: (Any?) -> Unit)
}
