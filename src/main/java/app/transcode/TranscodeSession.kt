/*
 * Holds a volatile cancel flag, so a write from one thread is seen by another.
 */
package app.transcode

/** A running transcode; setting [loop]'s cancelled flag stops it. */
class TranscodeSession {
    val loop = Loop()

    class Loop {
        @Volatile
        var cancelled = false
    }
}
