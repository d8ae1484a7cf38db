/*
 * Static helpers that join strings and test whether a TCP port answers.
 */
package text;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** String and address helpers. */
public final class Strings {
    private Strings() {
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) sb.append(part);
        return sb.toString();
    }

    /** Whether a TCP connection to [host]:[port] opens within 3 s (it is closed at once). */
    public static boolean isReachable(int port, String host) {
        // try-with-resources closes the socket on both outcomes.
        try (Socket socket = new Socket()) {
            // The host name is resolved when the address is built, before the 3 s connect timeout
            // applies.
            socket.connect(new InetSocketAddress(host, port), 3000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
