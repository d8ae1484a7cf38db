/*
 * Handles messages for one session in one of two roles set by mode. Mode 0 turns connection events
 * into responder work: most codes post a RemoteTask or EventTask to the device, 5 decodes a
 * packet, and 7 calls the responder's handleEvent. Other modes do socket work: 1 opens the TLS
 * connection and starts the reader thread, 2 disconnects, 3 writes bytes, and 4 is a keep-alive
 * tick. The socket side reports to messageHandler with codes 2, 7 and 9, which mode 0 handles.
 */
package app.remote.tcp;

import text.Strings;

import events.EventTask;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class TcpMessageHandler implements Handler.Callback
{
    public final int mode;
    public final SessionHolder connection;

    public TcpMessageHandler(SessionHolder connection, int mode) {
        this.mode = mode;
        this.connection = connection;
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch(this.mode) {

            case 0:
                // Mode 0 forwards connection events to the responder; other modes drive the socket.
                switch(msg.what) {

                    // Code 1 matches what createConnection sends to messageHandler when
                    // notifyStart is set; it becomes RemoteTask code 10.
                    case 1: {
                        RemoteResponder responder = connection.responder;
                        RemoteTask task = new RemoteTask(responder, 10);
                        responder.device.post(task);
                        break;
                    }
                    case 2: {
                        RemoteResponder responder = connection.responder;
                        RemoteTask task = new RemoteTask(responder, 9);
                        responder.device.post(task);
                        break;
                    }
                    case 3: {
                        RemoteResponder responder = connection.responder;
                        RemoteTask task = new RemoteTask(responder, 12);
                        responder.device.post(task);
                        break;
                    }
                    // Code 4, sent by HandshakeListener, and code 6 are accepted but do nothing.
                    case 4:
                        break;
                    case 5: {
                        byte[] packet = (byte[]) msg.obj;
                        connection.decoder.decode(packet);
                        break;
                    }
                    case 6:
                        break;
                    case 7: {
                        RemoteResponder errorResponder = connection.responder;
                        // handleEvent takes no arguments; for a session made by createConnection
                        // the responder is a ResolvingClient, which starts pairing.
                        Exception error = (Exception) msg.obj;
                        errorResponder.handleEvent();
                        break;
                    }
                    case 8: {
                        Exception error = (Exception) msg.obj;
                        // Logged with its stack trace before the exception is handed to the device
                        // as EventTask code 3.
                        Log.e("AtvRemote.TcpClient", error.getMessage(), error);
                        RemoteResponder responder = connection.responder;
                        EventTask task = new EventTask(3, responder, error);
                        responder.device.post(task);
                        break;
                    }
                    case 9: {
                        RemoteResponder responder = connection.responder;
                        Exception error = (Exception) msg.obj;
                        // Write failures from the socket side's code 3 arrive here and are passed
                        // on with the exception as RemoteTask code 13.
                        RemoteTask task = new RemoteTask(responder, error, 13);
                        responder.device.post(task);
                        break;
                    }
                    default:
                        break;
                }

                return true;

            default:
                switch(msg.what) {

                    case 1:
                        Handler messageHandler = connection.messageHandler;
                        int port = connection.port;
                        InetAddress address = connection.address;

                        try {
                            ConnectionSettings settings = connection.settings;
                            KeyManager[] keyManagers = settings.keyManagers();
                            TrustManager[] trustManagers = settings.trustManagers();
                            SSLContext context = SSLContext.getInstance("TLS");
                            context.init(keyManagers, trustManagers, new SecureRandom());

                            // Reachability is tested before the socket is made; an unreachable
                            // host throws a TimeoutException, which only the general Exception
                            // clause catches. A null address fails here with a
                            // NullPointerException, caught as a RuntimeException.
                            if(Strings.isReachable(port, address.getHostAddress())) {
                                SSLSocketFactory factory = context.getSocketFactory();
                                SSLSocket socket = (SSLSocket) factory.createSocket(address, port);
                                socket.setNeedClientAuth(true);
                                socket.setUseClientMode(true);
                                socket.setKeepAlive(true);
                                socket.setTcpNoDelay(true);
                                socket.addHandshakeCompletedListener(new HandshakeListener(connection));
                                // startHandshake blocks until the handshake ends or throws; the
                                // socket is stored only after it succeeds.
                                socket.startHandshake();
                                connection.socket = socket;

                                try {
                                    connection.input = socket.getInputStream();
                                    connection.output = connection.socket.getOutputStream();
                                    // A new reader thread is started on each successful connect,
                                    // and retries goes back to 0 so keep-alive counting restarts.
                                    Thread reader = new Thread(connection.reader);
                                    reader.start();
                                    connection.retries = 0;
                                    messageHandler.sendEmptyMessage(2);
                                } catch (Exception ex) {
                                    connection.fail(ex);
                                }
                            } else {
                                throw new TimeoutException("Connection timeout");
                            }
                        } catch (SSLException ex) {
                            // SSLException is an IOException, so this clause must stay ahead of
                            // the IOException one. A handshake failure disconnects without retry
                            // and sends code 7 with the exception, which in mode 0 calls the
                            // responder's handleEvent.
                            String peerName = connection.peerName;

                            if(peerName == null) {
                                peerName = "NULL";
                            }

                            Log.e("AtvRemote.TcpClient", "SSL Handshake with " + peerName + " failed: " + ex.getMessage());
                            connection.disconnect(false);
                            messageHandler.sendMessage(messageHandler.obtainMessage(7, ex));
                        } catch (GeneralSecurityException ex) {
                            // All other failures, including GeneralSecurityException from the TLS
                            // setup, go to connection.fail.
                            connection.fail(ex);
                        } catch (IOException ex) {
                            connection.fail(ex);
                        } catch (RuntimeException ex) {
                            connection.fail(ex);
                        } catch (Exception ex) {
                            connection.fail(ex);
                        }
                        break;
                    case 2:
                        // arg1 of 1 asks disconnect to retry; any other value, including the 0 of
                        // an empty message, does not.
                        boolean shouldRetry = 1 == msg.arg1;
                        connection.disconnect(shouldRetry);
                        break;
                    case 3:
                        try {
                            byte[] bytes = (byte[]) msg.obj;
                            connection.output.write(bytes);
                            connection.output.flush();
                        } catch (IOException ex) {
                            Handler messageHandler1 = connection.messageHandler;
                            // Write errors are reported back as code 9 rather than handled here.
                            messageHandler1.sendMessage(messageHandler1.obtainMessage(9, ex));
                        }
                        break;
                    case 4:
                        // Each tick increments retries, which a successful connect resets; from
                        // the third tick after a connect, retries exceeds 2 and a note is printed,
                        // with nothing else changed.
                        ++connection.retries;

                        if (connection.retries > 2) {
                            System.out.println("Should disconnect and clean?");
                        }

                        // Removing pending code 4 first keeps a single tick queued, so ticks
                        // repeat every 15000 ms (15 s) however often code 4 arrives.
                        connection.socketHandler.removeMessages(4);
                        Handler keepAliveHandler = connection.socketHandler;
                        keepAliveHandler.sendEmptyMessageDelayed(4, 15000L);
                        break;
                }

                return true;
        }
    }
}
