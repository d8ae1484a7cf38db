/*
 * Maps each cast-screen playback control to the short key name sent to the TV.
 */
package app.playback

/** The playback keys of the cast screen's controls; [key] names the TV's media key (KeyCode media_<key>). */
enum class PlaybackCommand(val key: String) {
    PLAY("play"),
    PAUSE("pause"),
    FASTFORWARD("ff"),
    REWIND("rew"),
}
