/*
 * Lets command code reach a remote screen's Context, its CountdownTimer and the RemoteHost it
 * belongs to.
 */
package app.remote.command

import android.content.Context
import app.timer.CountdownTimer

/** A remote screen that takes commands: its context, its ad countdown and the screen itself. */
interface CommandReceiver : RemoteHost {
    fun getContext(): Context

    fun getCommandReceiverCountdownTimer(): CountdownTimer

    fun getCommandReceiver(): RemoteHost
}
