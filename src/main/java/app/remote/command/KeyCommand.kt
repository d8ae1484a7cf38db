package app.remote.command

/** A named remote key ("navigation_up", "volume_mute", "app_..."), sent as it is named. */
open class CommandKey(val keyName: String) : VoiceCommand()

/** A key of a remote button or strip item. */
open class KeyCommand(keyName: String) : CommandKey(keyName)
