/*
 * Touchpad gestures as commands, whose fields are set after construction: one finger by default
 * and no direction until one is given. Direction maps each swipe to its navigation key.
 */
package app.remote.command

/** A touchpad swipe of [pointerCount] fingers toward [direction]. */
class MovementCommand : VoiceCommand() {
    var direction: Direction? = null
    var pointerCount: Int = 1
}

/** A touchpad tap of [pointerCount] fingers. */
class TapCommand : VoiceCommand() {
    var pointerCount: Int = 1
}

/** Where a touchpad swipe goes, with the remote key it stands for. */
enum class Direction(val keyName: String) {
    LEFT("navigation_left"),
    RIGHT("navigation_right"),
    UP("navigation_up"),
    DOWN("navigation_down"),
}
