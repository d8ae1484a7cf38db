/*
 * Abstract base for a remote device connection: subclasses supply readiness, byte and text sending
 * and session start and stop, while this class tracks configuration state and frames numbered
 * command packets. The configured flag gates sendCommand; onConfigureSuccess sets it, and other
 * tasks clear it. Frames are built in the static PacketBuffers buffer under its static lock, and
 * Runnables passed to post run on the supplied Handler.
 */
package app.remote.tcp;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import androidx.collection.SimpleArrayMap;

import app.dialog.presenter.VoiceInputChannel;

import app.remote.net.TvAddress;

import atv.remote.AdapterHolder;

import app.remote.tcp.Device$UnconfiguredException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

import packets.PacketBuffers;

import text.Strings;

public abstract class Device {
    public final Handler handler;
    public final TvAddress clientInfo;
    public final Context context;
    public final PacketBuffers packetBuffers;
    public final AdapterHolder transport;
    public final VoiceInputChannel voiceInput;
    /**
     * Keyed by Long sequence numbers; RemoteResponder.cancelSequence removes entries from it.
     */
    public final SimpleArrayMap pendingCallers;

    public Object configResult;
    public String deviceModel;
    public int protocolVersion;
    public Pair version;
    public boolean configured;

    public Device(Context context, TvAddress clientInfo, AdapterHolder transport, Handler handler) {

        this.context = context;
        this.clientInfo = clientInfo;
        this.configured = false;
        this.pendingCallers = new SimpleArrayMap();
        this.transport = transport;

        PacketBuffers buffers = new PacketBuffers();
        // Sequence numbers start at 0 for each device and go up by one per command.
        buffers.sequence = 0L;
        this.packetBuffers = buffers;

        this.voiceInput = new VoiceInputChannel(1);
        this.handler = handler;
    }

    public abstract boolean isReady();

    public abstract void sendBytes(byte[] frame);

    public abstract void sendText(String data);

    public abstract void startSession();

    public abstract void stopSession();


    public final void onConfigureSuccess(int protocolVersion, String deviceModel, Object configResult) {
        this.configured = true;
        this.protocolVersion = protocolVersion;
        this.deviceModel = deviceModel;
        this.configResult = configResult;
        Log.v("AtvRemote.Device", "onConfigureSuccess: " + this.protocolVersion + " " + this.deviceModel + " " + this.configResult);
    }

    public final void post(Runnable task) {
        this.handler.post(task);
    }

    /**
     * When not configured, a DeviceTask of kind 1 is queued on the Handler before the exception is
     * thrown, so the caller gets the exception and the queued task runs afterwards.
     */
    public final void sendCommand(int command, int param) {
        if (!configured) {
            Device$UnconfiguredException error = new Device$UnconfiguredException();
            DeviceTask notifyTask = new DeviceTask(this, error);
            post(notifyTask);
            throw new Device$UnconfiguredException();
        }

        long seq = this.packetBuffers.sequence;
        this.packetBuffers.sequence = seq + 1;

        ReentrantLock lock = PacketBuffers.lock;
        // A thread that already holds the lock is in the middle of building a packet in the shared
        // buffer, so it releases one hold and fails rather than overwriting that packet.
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
            throw new RuntimeException(Strings.concat("Thread ", Thread.currentThread().toString(), " already building packet"));
        }
        lock.lock();
        ByteBuffer buffer = PacketBuffers.buffer;
        ((Buffer) buffer).clear();
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        buffer.putShort((short) 0);
        buffer.putLong(seq);
        buffer.putInt(param);
        buffer.putInt(command);
        // Fill in the length field after the 4-byte header
        buffer.putShort(2, (short) (buffer.position() - 4));
        // Example: 4 header bytes plus 8 sequence, 4 param and 4 command bytes give position 20,
        // so the length field holds 16; the frame is copied out before unlocking because the
        // buffer is shared.
        byte[] packet = new byte[buffer.position()];
        System.arraycopy(buffer.array(), buffer.arrayOffset(), packet, 0, buffer.position());
        lock.unlock();
        sendBytes(packet);
    }

    @Override
    public final String toString() {
        return this.clientInfo.toString();
    }
}
