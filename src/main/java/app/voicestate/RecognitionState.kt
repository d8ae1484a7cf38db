/*
 * Three states of the voice dialog; the enum itself defines no moves between them.
 */
package app.voicestate

/** Where the voice dialog is: waiting at the mic, listening, or running what was heard. */
enum class RecognitionState {
    IDLE,
    LISTENING,
    LOADING,
}
