package app.topbar

import app.commands.CommandGroup
import app.device.RemoteFeature
import databinding.MainBinding

/** The screen under the top bar: it opens what the bar's buttons and menus choose. */
interface TopBarCallback {
    /** The info button. */
    fun onActionClicked()

    /** The mic button opens the voice command dialog ([screen] is null for a new one). */
    fun openScreen(screen: Any?)

    /** The screen's views that the bar's menus use (the floating list, topBarRV). */
    fun getSharedViews(): MainBinding

    /** An action chosen in the actions menu. */
    fun selectCommand(command: CommandGroup)

    /** A feature chosen in the features menu. */
    fun selectDevice(type: RemoteFeature)
}
