/*
 * Mutable holder for a response's character encoding, headers, body bytes and status code.
 */
package app.remote.tcp;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public final class ResponseState {

    public String encoding;
    public Map headers;
    public ByteArrayOutputStream body;
    public int status;
}
