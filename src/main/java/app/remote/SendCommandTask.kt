/*
 * Runs as a coroutine body that finds the fragment's host only when it runs, then sends that host
 * the command's key name, marked as a normal button press, together with the optional click
 * callback. The scope parameter is not used.
 */
package app.remote

import app.analytics.AnalyticsEvent
import app.dispatch.RemoteUiHelpers
import app.remote.command.ClickCallback
import app.remote.command.KeyCommand
import control.RemoteCommand
import kotlinx.coroutines.CoroutineScope

/** Sends a key of the media remote tab through the screen that holds the tab. */
class SendCommandTask(
    private val fragment: RemoteControlFragment,
    private val command: RemoteCommand,
    private val callback: ClickCallback?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without a host screen the key is dropped.
        val sink = RemoteUiHelpers.getParentListener(fragment) ?: return
        sink.sendCommand(KeyCommand(command.keyName), AnalyticsEvent.NORMAL_BUTTON, callback)
    }
}
