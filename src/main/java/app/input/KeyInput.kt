/*
 * sendKey suspends while a named key is sent, and keyInputHandler gives the adapter's handler.
 */
package app.input

import android.content.Context

/** An adapter that takes remote keys by name ("navigation_up", "volume_mute"...). */
interface KeyInput {
    suspend fun sendKey(context: Context, text: String, callback: (Any?) -> Unit)

    fun keyInputHandler(): KeyInputHandler
}
