/*
 * Owns one socket connection to a TV and splits its work over two handlers: a dedicated
 * HandlerThread for socket operations and the device's looper for results. Writes are queued to
 * the socket thread. readPackets, wrapped as reader, reads packets and posts each one to the
 * message handler. Decoder reads a packet's configure answer. Failure and loss are reported
 * through fail and disconnect unless cancel has run. cancel also ends the socket thread, so the
 * holder cannot be used again after it.
 */
package app.remote.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * One TLS session with a POLO TV. The socket work runs on its own thread ({@link #socketHandler},
 * TcpMessageHandler in socket mode); what the session hears goes to {@link #messageHandler}
 * (TcpMessageHandler mode 0, on the device's thread). Messages: 1 connect, 2 disconnect, 3 write,
 * 4 keep-alive on the socket side; 1 connecting, 2 connected, 3 lost, 5 packet, 7 TLS refused
 * (pairing), 8 failed, 9 write failed on the responder side.
 */
public final class SessionHolder {
    public final RemoteResponder responder;
    public final InetAddress address;
    public final int port;
    public final ConnectionSettings settings;
    public final Handler messageHandler;
    public final Handler socketHandler;
    public final Decoder decoder = new Decoder();
    public final Runnable reader = this::readPackets;
    private final HandlerThread socketThread;

    /**
     * Cleared by closeSocket, which fail, disconnect and cancel call from whatever thread they run
     * on; volatile makes the cleared value visible to the others.
     */
    public volatile Socket socket;
    public InputStream input;
    public OutputStream output;
    public int retries;
    public String peerName;
    /**
     * Set by cancel and read on other threads, hence volatile. No shown code sets it back to
     * false.
     */
    private volatile boolean cancelled;

    public SessionHolder(Context context, InetAddress address, int port, RemoteResponder responder,
                         ConnectionSettings settings, Handler deviceHandler) {
        this.responder = responder;
        this.address = address;
        this.port = port;
        this.settings = settings;
        // A null address gives a null name.
        this.peerName = address != null ? address.getHostAddress() : null;
        this.messageHandler = new Handler(deviceHandler.getLooper(), new TcpMessageHandler(this, 0));
        this.socketThread = new HandlerThread("AtvRemote.TcpClient");
        // The thread must be started first: getLooper returns null for a thread that is not alive.
        socketThread.start();
        this.socketHandler = new Handler(socketThread.getLooper(), new TcpMessageHandler(this, 1));
    }

    /** Queues [bytes] for writing on the socket thread. */
    public void send(byte[] bytes) {
        socketHandler.obtainMessage(3, bytes).sendToTarget();
    }

    /** The connection could not be made or broke: it is closed and the failure reported. */
    public void fail(Exception e) {
        // The socket is closed even after cancel; only the report is suppressed.
        closeSocket();
        if (!cancelled) messageHandler.obtainMessage(8, e).sendToTarget();
    }

    /** Closes the connection; [notifyLost] reports it as lost (message 3). */
    public void disconnect(boolean notifyLost) {
        closeSocket();
        if (notifyLost && !cancelled) messageHandler.sendEmptyMessage(3);
    }

    /** Ends the session for good: nothing more is reported and the socket thread stops. */
    public void cancel() {
        cancelled = true;
        closeSocket();
        // quitSafely lets messages already due run, then stops the looper; later sends to
        // socketHandler are not delivered.
        socketThread.quitSafely();
    }

    private void closeSocket() {
        Socket current = socket;
        // Cleared before closing, so a second call finds null and does not close the socket twice.
        socket = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads packets ([version, type, 2-byte length, body]) until the socket ends. */
    private void readPackets() {
        try {
            DataInputStream in = new DataInputStream(input);
            while (!cancelled) {
                byte[] header = new byte[4];
                // readFully blocks until all four bytes arrive and throws EOFException if the
                // stream ends first, which ends the loop.
                in.readFully(header);
                // Bytes 2 and 3 give the body length, high byte first: a header of 01 05 00 0A
                // means a 10-byte body and a 14-byte packet.
                int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
                // The packet keeps its 4-byte header, so Decoder can read the type at index 1 and
                // the body from offset 4.
                byte[] packet = new byte[4 + length];
                System.arraycopy(header, 0, packet, 0, 4);
                in.readFully(packet, 4, length);
                messageHandler.obtainMessage(5, packet).sendToTarget();
            }
        } catch (IOException e) {
            // A read error or end of stream after cancel stays silent. Otherwise message 2 goes to
            // the socket side with arg1 set to 1.
            if (!cancelled) {
                Message lost = socketHandler.obtainMessage(2);
                lost.arg1 = 1;
                lost.sendToTarget();
            }
        }
    }

    /**
     * Reads the TV's packets. The answer to the configure handshake (type 1: int protocol version,
     * string model) configures the device, and the device counts as connected.
     */
    public final class Decoder {
        public void decode(byte[] packet) {
            // The wrapped buffer's position starts at 4, so the reads below take the body, not the
            // header.
            ByteBuffer body = ByteBuffer.wrap(packet, 4, packet.length - 4);
            // Every other packet type is ignored.
            if (packet[1] != 1) return;
            // A body too short for these reads throws BufferUnderflowException before the device
            // is configured.
            int protocolVersion = body.getInt();
            String model = null;
            // A flag byte of 0 is followed by a 4-byte length and that many bytes of model name.
            // Any other flag leaves model null.
            if (body.get() == 0) {
                byte[] bytes = new byte[body.getInt()];
                body.get(bytes);
                // Decoded with the platform default charset.
                model = new String(bytes);
            }
            Device device = responder.device;
            device.onConfigureSuccess(protocolVersion, model, null);
            device.post(new RemoteTask(responder, 2));
        }
    }
}
