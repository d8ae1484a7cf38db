/*
 * Process-wide voice session state. @Volatile makes a write on one thread visible to later reads
 * on other threads.
 */
package voice

/** The TV's voice session: whether one is open and the session key it was opened with. */
object VoiceSession {
    @Volatile
    var active = false

    @Volatile
    var sessionKey: ByteArray? = null
}
