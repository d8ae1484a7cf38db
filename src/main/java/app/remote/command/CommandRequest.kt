package app.remote.command

/** A command that the current adapter sends by its id ([value]); [flags] as the caller gives. */
data class CommandRequest(val value: String, val flags: Int) : VoiceCommand()
