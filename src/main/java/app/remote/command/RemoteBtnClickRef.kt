/*
 * Sends a tapped button's key as a KeyCommand marked NORMAL_BUTTON through the fragment's parent
 * listener; with no parent listener the tap is dropped.
 */
package app.remote.command

import app.analytics.AnalyticsEvent
import app.dispatch.RemoteUiHelpers
import ui.remote.RemoteFragment

/** A button of the remote tab's picture: sends the key it names through the tab's screen. */
class RemoteBtnClickRef(private val fragment: RemoteFragment) : (String) -> Unit {
    override fun invoke(key: String) {
        RemoteUiHelpers.getParentListener(fragment)?.sendCommand(KeyCommand(key), AnalyticsEvent.NORMAL_BUTTON, null)
    }
}
