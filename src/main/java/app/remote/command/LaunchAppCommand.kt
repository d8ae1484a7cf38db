package app.remote.command

import app.remote.net.AgtvListItem

/** Launches [app] of the apps tab on the TV (by its link or package, the item's id). */
data class LaunchAppCommand(val app: AgtvListItem) : VoiceCommand()
