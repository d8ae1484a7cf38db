/*
 * Carries a TLS session's data through one set of untyped fields that hold different objects on
 * two paths. wrap fills them from an SSLSocket: the first local and peer certificates, the
 * socket's input stream as payload and its output stream. close and cancel test whether
 * outputStream is an OutputStream to choose a path. On that path they clear the fields and close
 * both socket streams. On the other path the same fields hold a stub, an encoder, a listener
 * holder and a byte array that b fills from a buffer.
 */
package polo.transport;

import Va.p_2;

import com.google.polo.exception.PoloException;

import g9.d0_2;
import g9.i_2;
import g9.j_2;

import tasks.b;
import tasks.c0_2;
import tasks.f2_2;

import j9.l_2;

import n9.a_2;

import video.slideshow.SlideshowEncoder;

import z2.f;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Holds the certificates and streams of an {@link SSLSocket}.
 */
public final class TlsStream implements c0_2 {
    /**
     * Set by close and cancel, reset by wrap; isClosed only reports it.
     */
    public boolean closed;
    /**
     * After wrap, the first local certificate; on the other path it is cast to d0_2 and passed
     * with the payload in close.
     */
    public Object localCertificate;
    /**
     * After wrap, the first peer certificate; in b it is cast to f2_2 and its array a is walked.
     */
    public Object peerCertificate;
    /**
     * Its type decides the path in close and cancel: an OutputStream after wrap, otherwise a stub
     * in close or a SlideshowEncoder in cancel.
     */
    public Object outputStream;
    /**
     * After wrap, the socket's InputStream; otherwise the byte array set by b and cleared by
     * close.
     */
    public Object payload;

    @Override
    public void close() {
        this.closed = true;
        // A stream made by wrap holds the socket's streams: they are closed and all fields cleared.
        if (outputStream instanceof OutputStream) {
            OutputStream socketOutput = (OutputStream) outputStream;
            // The cast holds because wrap stores both socket streams together.
            InputStream socketInput = (InputStream) payload;
            // Fields are cleared before closing, so no reference to the socket or certificates
            // remains even if a close throws.
            outputStream = null;
            payload = null;
            localCertificate = null;
            peerCertificate = null;
            try {
                // If closing the output stream throws, the input stream is not closed.
                socketOutput.close();
                socketInput.close();
            } catch (IOException e) {
                // Rethrown unchecked because close() declares no checked exceptions.
                throw new RuntimeException(e);
            }
            return;
        }
        p_2.t(payload != null, "Lack of request message. GET request is only supported for unary requests");
        // The stub's o.p gets the stored certificate field and the payload bytes; both fields are
        // then cleared, so payload is null again for a later b.
        b stub = (b) outputStream;
        ((l_2) stub).o.p((d0_2) localCertificate, (byte[]) payload);
        payload = null;
        localCertificate = null;
    }

    public void cancel() {
        this.closed = true;
        // A stream made by wrap has no encoder: cancelling closes its socket streams as close() does.
        if (this.outputStream instanceof OutputStream) {
            close();
            return;
        }
        // Each step rereads and null-checks the field; with no encoder, cancel only sets closed.
        SlideshowEncoder outputStream = (SlideshowEncoder) this.outputStream;
        if (outputStream != null) {
            outputStream.outputFinished = true;
        }

        SlideshowEncoder outputStream2 = (SlideshowEncoder) this.outputStream;
        if (outputStream2 != null) {
            outputStream2.stopMuxer();
        }

        SlideshowEncoder outputStream3 = (SlideshowEncoder) this.outputStream;
        if (outputStream3 != null) {
            outputStream3.release();
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void c(int i) {
    }

    @Override
    public c0_2 a(j_2 callOptions) {
        return this;
    }

    /**
     * Both certificate chains must have at least one entry, and the streams are read only after
     * both are found, so any failure throws PoloException before an object exists.
     */
    public static TlsStream wrap(SSLSocket socket) throws PoloException, IOException {
        Certificate[] localCertificates = socket.getSession().getLocalCertificates();
        if (localCertificates == null || localCertificates.length < 1) {
            throw new PoloException("No local certificate.");
        }
        // Get leaf certificate.
        Certificate localCertificate = localCertificates[0];
        SSLSession session = socket.getSession();
        Certificate peerCertificate;
        try {
            Certificate[] peerCertificates = session.getPeerCertificates();
            if (peerCertificates == null || peerCertificates.length < 1) {
                throw new PoloException("No peer certificate.");
            }
            // Get leaf certificate.
            peerCertificate = peerCertificates[0];
        } catch (SSLPeerUnverifiedException e) {
            throw new PoloException(e);
        }
        InputStream inputStream = socket.getInputStream();
        OutputStream outputStream = socket.getOutputStream();
        TlsStream tlsStream = new TlsStream();
        tlsStream.localCertificate = localCertificate;
        tlsStream.peerCertificate = peerCertificate;
        tlsStream.payload = inputStream;
        tlsStream.outputStream = outputStream;
        tlsStream.closed = false;
        return tlsStream;
    }

    @Override
    public void b(a_2 buffer) {
        p_2.t(payload == null, "writePayload should not be called multiple times");
        try {
            // The buffer's bytes become the payload; an IOException is rethrown unchecked, as in
            // close.
            payload = f.b(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Four passes over the array, each finishing before the next starts; for a 12-byte payload
        // every element gets i(0), then j(0, 12, 12), then k(12), then l(12).
        f2_2 state = (f2_2) this.peerCertificate;
        for (i_2 start : state.a) {
            start.i(0);
        }
        long length = (long) ((byte[]) payload).length;
        for (i_2 update : state.a) {
            update.j(0, length, length);
        }
        long length2 = (long) ((byte[]) payload).length;
        i_2[] flowControlArr = state.a;
        for (i_2 acknowledge : flowControlArr) {
            acknowledge.k(length2);
        }
        long length3 = (long) ((byte[]) payload).length;
        for (i_2 finish : flowControlArr) {
            finish.l(length3);
        }
    }
}
