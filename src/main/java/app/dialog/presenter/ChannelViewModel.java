package app.dialog.presenter;

/** A device's voice input channel (POLO); [bufferSize] is its read size in frames. */
public final class ChannelViewModel {
    public final int bufferSize;

    public ChannelViewModel(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
