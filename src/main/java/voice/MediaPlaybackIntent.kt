package voice

/** A media key by the last part of its key name: "play", "pause", "stop", "ff", "rew". */
data class MediaPlaybackIntent(val name: String)
