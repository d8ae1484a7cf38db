/*
 * An adapter answers these three queries so the remote screen learns which handler to drive and
 * which features and command groups to offer.
 */
package app.callbacks

import app.commands.CommandGroup
import app.device.RemoteFeature
import app.model.RemoteControlHandler

/** What an adapter offers the remote screen: its features, its actions and its control handler. */
interface RemoteCapabilities {
    fun controlHandler(): RemoteControlHandler

    fun supportedDeviceTypes(): ArrayList<RemoteFeature>

    fun supportedCommands(): ArrayList<CommandGroup>
}
