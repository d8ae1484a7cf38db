/*
 * Responder that moves a TcpDevice from its session to pairing. handleEvent wipes the device's
 * session and configuration fields, resolves the device host, and opens a PairingClient on the
 * next port with the device's settings and secret, starting its worker thread.
 * TcpDevice.createConnection installs this class as the session responder, and TcpMessageHandler's
 * code 7, sent after a failed TLS handshake, calls it.
 */
package app.remote.tcp;

import app.dialog.presenter.VoiceInputChannel;
import app.remote.net.TvAddress;

import atv.remote.AdapterHolder;

import pairing.PairingClient;

import packets.PacketBuffers;

import tasks.RemoteHolder;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class ResolvingClient extends RemoteResponder
{
    public final TcpDevice tcpDevice;

    public ResolvingClient(TcpDevice tcpDevice, Device device, AdapterHolder transport, VoiceInputChannel voiceInput, PacketBuffers packetBuffers) {
        super(device, transport, voiceInput, packetBuffers);
        this.tcpDevice = tcpDevice;
    }

    @Override
    public void handleEvent() {
        TcpDevice tcpDevice = this.tcpDevice;
        InetAddress resolved = null;
        tcpDevice.connection = null;
        TvAddress clientInfo = tcpDevice.clientInfo;
        tcpDevice.version = null;
        tcpDevice.configured = false;
        tcpDevice.protocolVersion = 0;
        tcpDevice.deviceModel = null;

        try {
            resolved = InetAddress.getByName(clientInfo.buildUri().getHost());
        } catch (UnknownHostException ex) {
        }

        // The pairing service listens on the port right after the remote port.
        int resolverPort = clientInfo.buildUri().getPort() + 1;
        RemoteHolder handler = new RemoteHolder(this);
        PairingClient resolver = new PairingClient(resolved, resolverPort, tcpDevice.settings, handler, tcpDevice.secret);
        tcpDevice.connector = resolver;

        Thread worker = resolver.worker;
        if(worker == null) {
            worker = new PairingThread(resolver);
            resolver.worker = worker;
            worker.start();
        }
    }
}
