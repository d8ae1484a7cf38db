/*
 * Lets a feature hand its host a command, either to send or to launch an app, along with an
 * analytics event and an optional callback.
 */
package app.feature

import app.analytics.AnalyticsEvent
import app.remote.command.ClickCallback
import app.remote.command.VoiceCommand

/** The parent of a feature tab (the remote screen): sends the feature's commands to the TV. */
interface FeatureHost {
    fun sendCommand(command: VoiceCommand, event: AnalyticsEvent, callback: ClickCallback?)

    fun appLaunchRequested(command: VoiceCommand, event: AnalyticsEvent, callback: ClickCallback?)
}
