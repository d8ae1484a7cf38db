/*
 * Device backed by a TLS session, with pairing as the fallback. createConnection builds a
 * SessionHolder whose responder is a ResolvingClient and asks its socket handler to connect;
 * TcpMessageHandler reports a handshake failure as code 7, whose mode 0 case calls that responder
 * to store a PairingClient in connector. isReady gates sendBytes, sendText hands a secret to the
 * pairing thread, and stopSession tears down the settings task, session and pairing client.
 */
package app.remote.tcp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import app.dialog.presenter.VoiceInputChannel;
import app.remote.net.TvAddress;

import app.core.LoadSettingsTask;

import atv.remote.AdapterHolder;

import pairing.PairingClient;

import packets.PacketBuffers;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public final class TcpDevice extends Device
{
    /**
     * Manufacturer and model of the phone, joined by a space.
     */
    public static final String DEVICE_INFO = Build.MANUFACTURER + " " + Build.MODEL;
    public PairingClient connector;
    public SessionHolder connection;
    public LoadSettingsTask task;
    public String secret;
    public ConnectionSettings settings;

    public TcpDevice(Context context, TvAddress clientInfo, AdapterHolder handler, Handler handler2) {
        super(context, clientInfo, handler, handler2);
    }

    /**
     * Replaces device.connection with a new session on the device's URI port. An unresolvable host
     * leaves the address null. notifyStart sends message 1 (connect) to messageHandler. The
     * socket handler always receives message 1 (connect).
     */
    public static void createConnection(TcpDevice device, AdapterHolder handler, boolean notifyStart) {
        TvAddress clientInfo = device.clientInfo;
        // Stays null when resolution fails; TcpMessageHandler's connect step then throws a
        // NullPointerException when it asks the address for its host string.
        InetAddress address = null;

        try {
            address = InetAddress.getByName(clientInfo.buildUri().getHost());
        } catch (UnknownHostException ex) {
        }

        int port = clientInfo.buildUri().getPort();
        VoiceInputChannel voiceInput = device.voiceInput;
        PacketBuffers packetBuffers = device.packetBuffers;
        RemoteResponder responder = new ResolvingClient(device, device, handler, voiceInput, packetBuffers);
        ConnectionSettings settings = device.settings;
        Handler deviceHandler = device.handler;
        Context context = device.context;
        SessionHolder connection = new SessionHolder(context, address, port, responder, settings, deviceHandler);
        device.connection = connection;

        if(notifyStart) {
            connection.messageHandler.sendEmptyMessage(1);
        }

        connection.socketHandler.sendEmptyMessage(1);
    }

    @Override
    public void startSession() {
        PairingClient connector = this.connector;
        if(connector != null) {
            connector.close();
        }
    }

    @Override
    public void stopSession() {
        // Cancelled with interruption so a running settings load stops; the reference is not
        // cleared, so isReady keeps returning false while it is set.
        AsyncTask task = this.task;
        if(task != null) {
            task.cancel(true);
        }

        SessionHolder connection = this.connection;
        if (connection != null) {
            connection.cancel();
            this.connection = null;
        }

        PairingClient connector = this.connector;
        if(connector != null) {
            connector.close();
            this.connector = null;
        }
    }

    @Override
    public boolean isReady() {
        AsyncTask task = this.task;
        // Ready means no settings task, a session present, and either a pairing client set or a
        // connected socket; e.g. a session whose socket is still null with no connector gives
        // false.
        boolean ready = false;
        if (task == null) {
            SessionHolder connection = this.connection;
            if (connection == null) {
                return ready;
            }

            if (connector == null) {
                Socket socket = connection.socket;
                if(socket == null || !socket.isConnected()) {
                    return ready;
                }
            }
        }

        // A pending task means the session connection is not made yet.
        return task == null;
    }

    @Override
    public void sendBytes(byte[] bytes) {
        // Bytes are dropped without notice when not ready.
        if(isReady()) {
            connection.send(bytes);
        }
    }

    @Override
    public void sendText(String secret) {
        PairingClient client = connector;
        if (client != null) {
            PairingThread pairingThread = (PairingThread) client.worker;
            if (pairingThread != null) {
                // The secret is set and notify called under the PairingThread's monitor to wake
                // whatever waits on it; only the first secret per pairing thread is kept, and with
                // no client or thread the text is dropped.
                synchronized (pairingThread) {
                    if (pairingThread.secret == null) {
                        pairingThread.secret = secret;
                        pairingThread.notify();
                    } else {
                        System.out.println("Secret already set");
                    }
                }
            }
        }
    }
}
