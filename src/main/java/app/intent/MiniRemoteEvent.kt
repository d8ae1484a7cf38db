/*
 * Seven events, of which SwipeListener kind 0 produces the four directions.
 */
package app.intent

/**
 * The events of the small remote on the instructions screen: swipes give the four directions, its
 * buttons (tags "4" to "6") the last three; [Close] closes the screen.
 */
enum class MiniRemoteEvent {
    Up,
    Down,
    Left,
    Right,
    Ok,
    Back,
    Close,
}
