// startVoiceInput of RemoteResponder: POLO voice input from the microphone (ContainerViewModel,
// ReadTask, ChannelTask). Only ConfigTask calls it, and nothing constructs ConfigTask, so it is
// moved here, out of the build (excluded in pom.xml).
package app.remote.tcp;

import android.media.AudioRecord;
import android.util.Log;

import app.dialog.presenter.VoiceInputChannel;

import tasks.RemoteHolder;

public abstract class RemoteResponderVoice {
    /**
     * Does nothing when already recording. The slot is stored before AudioRecord is made, so it
     * stays set even if recording fails to start.
     */
    public final void startVoiceInput() {
        VoiceInputChannel channel = this.voiceInput;
        // The slot is built before the lock is taken, so a call that returns because recording is
        // already on still makes one and drops it.
        RemoteHolder slot = new RemoteHolder(this);
        // The check of recording and its setting happen under one lock, so two calls cannot both
        // start recording.
        synchronized (channel.lock) {
            if (channel.recording) {
                return;
            }
            channel.holder = slot;
            try {
                // Microphone source, 8000 Hz, mono, 16-bit PCM, with a buffer of twice
                // channel.bufferSize.
                channel.audioRecord = new AudioRecord(1, 8000, 16, 2, channel.bufferSize * 2);
                if (channel.audioRecord.getState() == 0) {
                    Log.e("AtvRemote.VoiceInput", "Voice input failed because AudioRecord is uninitialized");
                    return;
                }
                // recording turns true only after startRecording returns, so every failure path
                // leaves it false and a later call can retry.
                channel.audioRecord.startRecording();
                channel.recording = true;
                // Once recording, one ContainerViewModel runs on the channel's handler and another
                // on a new thread, both with the same channel.
                channel.handler.post(new ContainerViewModel(channel, 0));
                new Thread(new ContainerViewModel(channel, 1)).start();
            } catch (IllegalArgumentException unused) {
                // Only IllegalArgumentException, which the AudioRecord constructor throws for
                // rejected parameters, is caught. Anything else thrown here, such as by
                // startRecording, leaves the method.
                Log.e("AtvRemote.VoiceInput", "Initializing AudioRecord with illegal arguments.");
            }
        }
    }

}
