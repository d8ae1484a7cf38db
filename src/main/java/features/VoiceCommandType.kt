/*
 * Names the panels by constant only; no data or behaviour is attached.
 */
package features

/** The panels a voice command can ask the remote screen to open. */
enum class VoiceCommandType {
    INPUT,
    KEYBOARD,
    TIMER,
}
