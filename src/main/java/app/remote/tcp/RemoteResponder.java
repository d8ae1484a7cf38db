/*
 * Abstract base that bundles a Device with its transport, voice input channel and packet buffers
 * for subclasses that implement handleEvent; the task classes reach the device and transport
 * through it.
 */
package app.remote.tcp;

import android.util.Log;

import app.dialog.presenter.VoiceInputChannel;

import atv.remote.AdapterHolder;

import packets.PacketBuffers;


public abstract class RemoteResponder {

    public abstract void handleEvent();

    public float gain = 0.75f;
    public final AdapterHolder transport;
    public final Device device;
    public final VoiceInputChannel voiceInput;
    public final PacketBuffers packetBuffers;

    public RemoteResponder(
            Device device,
            AdapterHolder transport,
            VoiceInputChannel voiceInput,
            PacketBuffers packetBuffers) {

        this.device = device;
        this.transport = transport;
        this.voiceInput = voiceInput;
        this.packetBuffers = packetBuffers;
    }

    public final void cancelSequence(long s) {
        // SimpleArrayMap.remove returns null both when the key is absent and when it mapped to
        // null, so either case logs the warning.
        if (this.device.pendingCallers.remove(Long.valueOf(s)) == null) {
            Log.w("ATVRemote.Responder", "Could not find caller for sequence " + s);
        }
    }
}
