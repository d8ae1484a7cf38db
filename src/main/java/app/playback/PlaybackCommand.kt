package app.playback

/** The playback keys of the cast screen's controls, named as the TV's media keys. */
enum class PlaybackCommand {
    PLAY,
    PAUSE,
    FASTFORWARD,
    REWIND,
}
