/*
 * Runs one pairing exchange over TLS on a worker thread and hands the outcome to the device's
 * thread. run drives pair, which does the handshake, sends the request, waits for the code through
 * AdapterHolder and exchanges the secret. write and read frame each JSON message. close may come
 * from another thread: the volatile socket and the closed flag let it break a blocked read, and it
 * also marks and notifies the PairingThread. After a close, run neither reconnects nor reports an
 * error.
 */
package pairing;

import android.util.Log;

import app.remote.tcp.PairingThread;
import app.remote.tcp.ConnectionSettings;
import app.remote.tcp.ResolvingClient;
import app.remote.tcp.TcpDevice;

import atv.remote.AdapterHolder;

import com.google.polo.exception.PoloBadSecretException;
import com.google.polo.exception.PoloException;

import org.json.JSONObject;

import polo.transport.Connection;

import tasks.RemoteHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Pairs the phone's certificate with a TV on its pairing port. Each message is a 4-byte length
 * and UTF-8 JSON: the phone asks ("pairing_request" with its service name and its name), the TV
 * shows a code ("pairing_request_ack"), the phone sends the secret of the typed code ("secret":
 * SHA-256 of its public key, the TV's public key and the code's hex-decoded bytes), the TV answers
 * "secret_ack" with status OK or BAD_SECRET.
 */
public final class PairingClient {
    public final InetAddress address;
    public final int port;
    public final ConnectionSettings settings;
    public final RemoteHolder handler;
    public final String serviceName;
    public Thread worker;
    private volatile SSLSocket socket;
    private volatile boolean closed;

    public PairingClient(InetAddress address, int port, ConnectionSettings settings, RemoteHolder handler, String serviceName) {
        this.address = address;
        this.port = port;
        this.settings = settings;
        this.handler = handler;
        this.serviceName = serviceName;
    }

    /** Ends the pairing: the socket is closed and a wait for the code ends. */
    public void close() {
        // closed is set before the socket closes, so when the blocked read in pair then fails, run
        // sees closed and reports no error.
        closed = true;
        closeSocket();
        Thread thread = worker;
        // Only a PairingThread worker is marked and notified; the flag is set while holding the
        // thread's monitor, which notifyAll requires.
        if (thread instanceof PairingThread) {
            synchronized (thread) {
                ((PairingThread) thread).isConnected = true;
                thread.notifyAll();
            }
        }
    }

    /** The pairing, on its thread [state]: on success the device connects again, else it fails. */
    public void run(PairingThread state) {
        // The holder's responder must be a ResolvingClient; this cast sits outside the try, so a
        // ClassCastException is not turned into a pairing error.
        ResolvingClient responder = (ResolvingClient) handler.responder;
        TcpDevice device = responder.tcpDevice;
        try {
            // TcpDevice.DEVICE_INFO goes out as the client_name field.
            boolean paired = pair(state, TcpDevice.DEVICE_INFO);
            if (paired) {
                // Reconnecting runs on the device's thread, and closed is checked again there
                // because close may come between pairing and that run.
                device.post(() -> {
                    if (!closed) TcpDevice.createConnection(device, responder.transport, true);
                });
            }
        } catch (Exception e) {
            Log.e("AtvRemote.PairingClient", "Pairing failed", e);
            // Any failure, including a wrong code, goes to the transport's onPairingError on the
            // device's thread, unless the pairing was closed.
            if (!closed) device.post(() -> responder.transport.onPairingError(device, e));
        } finally {
            // Runs on every path, also after success, since the socket is only used inside pair.
            closeSocket();
        }
    }

    private void closeSocket() {
        SSLSocket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
            }
        }
    }

    private boolean pair(PairingThread state, String clientName) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        // The key managers present the phone's certificate in the handshake, and the trust
        // managers judge the TV's certificate.
        context.init(settings.keyManagers(), settings.trustManagers(), new SecureRandom());
        SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(address, port);
        // Stored before the handshake, so that close can break a handshake or read that blocks.
        socket = ssl;
        ssl.setUseClientMode(true);
        ssl.startHandshake();
        DataInputStream in = new DataInputStream(ssl.getInputStream());
        DataOutputStream out = new DataOutputStream(ssl.getOutputStream());

        write(out, new JSONObject().put("type", "pairing_request").put("service", serviceName).put("client_name", clientName));
        JSONObject ack = read(in);
        // Both the type and the status must match; in the error text, a message field is preferred
        // over the status when it is present.
        if (!"pairing_request_ack".equals(ack.optString("type")) || !"OK".equals(ack.optString("status"))) {
            throw new PoloException("Pairing refused: " + ack.optString("message", ack.optString("status")));
        }

        Connection connection = new Connection();
        // connection is filled through AdapterHolder with either the typed code's bytes or a
        // cancel; pair goes on only after awaitSecret returns.
        new AdapterHolder(state).awaitSecret(connection);
        if (connection.cancelled || connection.secret == null) {
            // A cancel that comes from close ends quietly with false, so run neither reconnects
            // nor reports an error.
            if (closed) return false;
            throw new PoloException("Pairing cancelled");
        }
        // Index 0 of the peer chain is the TV's own certificate.
        X509Certificate tv = (X509Certificate) ssl.getSession().getPeerCertificates()[0];
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The hash covers the phone's key, then the TV's key, then the code bytes; changing this
        // order changes the digest.
        digest.update(settings.certificate().getPublicKey().getEncoded());
        digest.update(tv.getPublicKey().getEncoded());
        digest.update(connection.secret);
        StringBuilder hex = new StringBuilder();
        // Lowercase hex with two digits per byte, so the 32-byte digest becomes 64 characters; for
        // example, a byte 0x0a becomes "0a".
        for (byte b : digest.digest()) hex.append(String.format("%02x", b));
        write(out, new JSONObject().put("type", "secret").put("secret", hex.toString()));
        JSONObject result = read(in);
        // BAD_SECRET is checked before the type, so it throws PoloBadSecretException whatever the
        // type is.
        if ("BAD_SECRET".equals(result.optString("status"))) {
            throw new PoloBadSecretException("Wrong code");
        }
        if (!"secret_ack".equals(result.optString("type")) || !"OK".equals(result.optString("status"))) {
            throw new PoloException("Pairing failed: " + result.optString("message", result.optString("status")));
        }
        return true;
    }

    private static void write(DataOutputStream out, JSONObject message) throws IOException {
        byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
        // The length goes out as 4 big-endian bytes and counts UTF-8 bytes, not characters, so "é"
        // counts as 2.
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    private static JSONObject read(DataInputStream in) throws Exception {
        int length = in.readInt();
        // A zero, negative or over-65536 length is refused before any allocation, so a corrupt
        // prefix cannot ask for a huge array.
        if (length <= 0 || length > 65536) throw new PoloException("Bad pairing message");
        byte[] bytes = new byte[length];
        // Blocks until all of the bytes arrive, or throws EOFException if the stream ends first.
        in.readFully(bytes);
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }
}
