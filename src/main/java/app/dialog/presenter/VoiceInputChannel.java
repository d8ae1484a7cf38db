/*
 * Holds one immutable read size, in frames, set at construction.
 */
package app.dialog.presenter;

/** A device's voice input channel (POLO); [bufferSize] is its read size in frames. */
public final class VoiceInputChannel {
    public final int bufferSize;

    public VoiceInputChannel(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
