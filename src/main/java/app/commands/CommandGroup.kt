/*
 * Pairs each extra adapter action with its menu title resource and the key string that identifies
 * it when chosen.
 */
package app.commands

import com.bravovik.remoteforandroidtv.R

/**
 * The actions an adapter offers besides its keys (RemoteViewModel.supportedCommands); the top
 * bar's actions menu lists them by [titleRes] and hands back the chosen one by [key].
 */
enum class CommandGroup(val titleRes: Int, val key: String) {
    POWER(R.string.command_power, "power"),
    KEYBOARD(R.string.command_keyboard, "keyboard"),
    SETTINGS(R.string.command_settings, "settings"),
}
