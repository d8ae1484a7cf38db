/*
 * Runnable that runs one of the branches for kinds 0 to 12, or a default branch, against a
 * RemoteResponder; other tasks usually post it to the device's Handler. Some constructors take the
 * kind as an argument, while others fix it at 4, 5, 6 or 11. Kind 9 carries out the configuration
 * handshake, kind 2 reports a POLO connection, kind 12 reports a disconnect, and the rest only
 * read the transport and device.
 */
package app.remote.tcp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import app.remote.connector.Listener;

import app.remote.net.ConnectorType;

import atv.remote.AdapterHolder;
import atv.remote.RemoteSession;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import packets.PacketBuffers;

import text.Strings;

public final class RemoteTask implements Runnable {

    public final int kind;
    public final RemoteResponder device;

    public RemoteTask(RemoteResponder device, int kind) {
        this.kind = kind;
        this.device = device;
    }

    /**
     * An int second argument resolves to the (RemoteResponder, int, int) constructor instead,
     * because an exact int match beats boxing to Object; both store the last argument as kind.
     */
    public RemoteTask(RemoteResponder device, Object unused, int kind) {
        this.kind = kind;
        this.device = device;
    }

    public RemoteTask(RemoteResponder device, EditorInfo info, boolean composing, ExtractedText text) {
        this.kind = 4;
        this.device = device;
    }

    public RemoteTask(RemoteResponder device, int size, Bundle status) {
        this.kind = 5;
        this.device = device;
    }

    public RemoteTask(RemoteResponder device, String request, Map headers, byte[] body) {
        this.kind = 6;
        this.device = device;
    }

    public RemoteTask(RemoteResponder device, int id, int kind) {
        this.kind = kind;
        this.device = device;
    }

    public RemoteTask(RemoteResponder device, boolean ended) {
        this.kind = 11;
        this.device = device;
    }

    @Override
    public final void run() {
        RemoteResponder thiz = device;
        switch (kind) {
            case 0: {
                AdapterHolder transport = thiz.transport;
                Device owner = thiz.device;
                transport.getClass();
                return;
            }
            case 1: {
                AdapterHolder transport = thiz.transport;
                Device owner = thiz.device;
                transport.getClass();
                return;
            }
            case 2: {
                // Same steps as DeviceTask kind 0: the session behind the transport is marked not
                // started before its listener, if any, receives onConnected with POLO.
                RemoteSession session = (RemoteSession) thiz.transport.getTarget();
                if (session != null) {
                    session.started = false;
                    Listener listener = session.listener;
                    if (listener != null) {
                        listener.onConnected(ConnectorType.POLO);
                    }
                }
                return;
            }
            case 3: {
                AdapterHolder transport = thiz.transport;
                Device owner = thiz.device;
                transport.getClass();
                return;
            }
            case 4: {
                AdapterHolder transport = thiz.transport;
                Device owner = thiz.device;
                transport.getClass();
                return;
            }
            case 5: {
                AdapterHolder transport = thiz.transport;
                Device owner = thiz.device;
                transport.getClass();
                return;
            }
            case 6: {
                AdapterHolder transport = thiz.transport;
                Device owner = thiz.device;
                transport.getClass();
                return;
            }
            case 7: {
                AdapterHolder transport = thiz.transport;
                Device owner = thiz.device;
                transport.getClass();
                return;
            }
            case 8: {
                AdapterHolder transport = thiz.transport;
                Device owner = thiz.device;
                transport.getClass();
                return;
            }
            case 9: {
                AdapterHolder transport = thiz.transport;
                Device owner = thiz.device;
                transport.getClass();

                Device config = thiz.device;
                // When the device is not ready, nothing is sent and configured is left unchanged.
                if (config.isReady()) {
                    final Pair newVersion = new Pair(Integer.valueOf(1), Integer.valueOf(1));
                    // The && checks configured first, so version is compared only after a
                    // configuration has succeeded. With the same version (1, 1), the stored
                    // results are replayed and the connection is reported without sending a
                    // packet.
                    if (config.configured && config.version.equals(newVersion)) {
                        config.onConfigureSuccess(config.protocolVersion, config.deviceModel, config.configResult);
                        config.post(new DeviceTask(config));
                        return;
                    }
                    // Clearing configured here makes sendCommand throw until onConfigureSuccess
                    // runs again for this handshake.
                    config.configured = false;
                    config.version = newVersion;
                    SharedPreferences preferences = config.context.getSharedPreferences("ATVRemoteSDK", Context.MODE_PRIVATE);
                    // The identifier is read from the private ATVRemoteSDK preferences, so the
                    // same value is sent on every handshake after the first.
                    String id = preferences.getString("identifier", null);
                    if (id == null) {
                        // Random MAC-style identifier, locally administered and unicast
                        byte[] addr = new byte[6];
                        new SecureRandom().nextBytes(addr);
                        // OR with 2 sets bit 1 and AND with -2 clears bit 0; for example, 0x41
                        // becomes 0x43 and then 0x42.
                        addr[0] = (byte) ((addr[0] | 2) & -2);
                        StringBuilder sb = new StringBuilder(18);
                        for (byte b : addr) {
                            if (sb.length() > 0) {
                                sb.append(":");
                            }
                            // %02x prints each Byte as two hex digits even when it is negative, so
                            // the result is six pairs and five colons, 17 characters, such as
                            // 42:0a:ff:10:03:9c.
                            sb.append(String.format("%02x", b));
                        }
                        id = sb.toString();
                        Log.v("AtvRemote.Device", "Generating a unique identifier " + id);
                        // apply writes in the background; the id already in hand is used for this
                        // packet either way.
                        preferences.edit().putString("identifier", id).apply();
                    }
                    config.packetBuffers.getClass();
                    ReentrantLock lock = PacketBuffers.lock;
                    // Same guard as in Device.sendCommand: the static buffer is shared by every
                    // packet builder, so a thread that already holds the lock fails instead of
                    // overwriting its own packet.
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                        throw new RuntimeException(Strings.concat("Thread ", Thread.currentThread().toString(),
                                " already building packet"));
                    }
                    lock.lock();
                    ByteBuffer buffer = PacketBuffers.buffer;
                    ((Buffer) buffer).clear();
                    buffer.put((byte) 1);
                    buffer.put((byte) 0);
                    buffer.putShort((short) 0);
                    buffer.putInt(1);
                    buffer.putInt(1);
                    buffer.put((byte) 32);
                    buffer.put((byte) 3);
                    buffer.put((byte) 0);
                    buffer.put((byte) 0);
                    // A present id is encoded as a 0 marker byte, a 4-byte length and its bytes in
                    // the platform default charset; otherwise a single 1 byte is written.
                    if (id != null) {
                        byte[] bytes = id.getBytes();
                        buffer.put((byte) 0);
                        buffer.putInt(bytes.length);
                        buffer.put(bytes);
                    } else {
                        buffer.put((byte) 1);
                    }
                    // Fill in the length field after the 4-byte header
                    buffer.putShort(2, (short) (buffer.position() - 4));
                    // Example with a 17-character id: 4 header bytes, 12 bytes of fixed fields, 1
                    // marker, 4 length and 17 id bytes give position 38, so the length field holds
                    // 34.
                    byte[] out = new byte[buffer.position()];
                    System.arraycopy(buffer.array(), buffer.arrayOffset(), out, 0, buffer.position());
                    lock.unlock();
                    config.sendBytes(out);
                    return;
                }
                return;
            }
            case 10: {
                AdapterHolder transport = thiz.transport;
                Device owner = thiz.device;
                transport.getClass();
                return;
            }
            case 11: {
                AdapterHolder transport = thiz.transport;
                Device owner = thiz.device;
                transport.getClass();
                return;
            }
            case 12: {
                AdapterHolder transport = thiz.transport;
                Device owner = thiz.device;
                RemoteSession session = (RemoteSession) transport.getTarget();
                if (session != null) {
                    System.out.println("Disconnected!");
                    // A started session goes through notifyFailure with a true flag; one that
                    // never started is marked not started, and its listener, if set, gets
                    // onFailure with a null argument.
                    if (session.started) {
                        session.notifyFailure(null, true);
                    } else {
                        session.started = false;
                        Listener listener = session.listener;
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                    }
                }
                return;
            }
            default: {
                AdapterHolder transport = thiz.transport;
                Device owner = thiz.device;
                transport.getClass();
                return;
            }
        }
    }
}
