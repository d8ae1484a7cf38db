package app.remote.command

/** A command that a remote screen sends; RemoteCommandDispatcher routes it by its type. */
abstract class VoiceCommand
