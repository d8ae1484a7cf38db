/*
 * Each constant carries a fixed keyName string, and the Kotlin name and that string differ, so
 * code that needs the name sent must read keyName rather than the constant's name.
 */
package control

/** The keys of the media remote tab, each with the name of the remote key it sends. */
enum class RemoteCommand(val keyName: String) {
    LEFT("navigation_left"),
    UP("navigation_up"),
    RIGHT("navigation_right"),
    DOWN("navigation_down"),
    OK("navigation_select"),
    BACK("general_back"),
    HOME("general_home"),
    PLAY("media_play"),
    PAUSE("media_pause"),
    REWIND("media_rew"),
    FORWARD("media_ff"),
    PREVIOUS("media_start"),
    NEXT("media_end"),
    VOLUP("volume_vol_up"),
    VOLDOWN("volume_vol_down"),
}
