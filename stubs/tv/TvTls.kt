// Stand-in for an Android TV set, for tests and runs: the TV's TLS side (its self-signed
// certificate, the server sockets, and which client certificates each port accepts).
package stubs.tv

import org.bouncycastle.asn1.x500.X500NameBuilder
import org.bouncycastle.asn1.x500.style.BCStyle
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.math.BigInteger
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Date
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

/** A key pair and the self-signed certificate over its public key. */
class TvIdentity(val keyPair: KeyPair, val certificate: X509Certificate)

object TvTls {
    /**
     * TLS 1.2 only. With 1.2 a client certificate that the TV refuses fails the client's own
     * startHandshake() (the app's TcpMessageHandler catches that SSLException and starts pairing);
     * with 1.3 the client would only see the refusal on its first read.
     */
    val PROTOCOLS = arrayOf("TLSv1.2")

    private val random = SecureRandom()
    private val storePassword = "stand-in".toCharArray()

    /** RSA 2048 key and a ten-year self-signed SHA256withRSA certificate with CN=[commonName]. */
    fun selfSigned(commonName: String): TvIdentity {
        val generator = KeyPairGenerator.getInstance("RSA")
        generator.initialize(2048, random)
        val keyPair = generator.generateKeyPair()
        val subject = X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, commonName).build()
        val now = System.currentTimeMillis()
        val builder = JcaX509v3CertificateBuilder(
            subject,
            BigInteger(63, random).add(BigInteger.ONE),
            Date(now - 24L * 3600 * 1000),
            Date(now + 10L * 365 * 24 * 3600 * 1000),
            subject,
            keyPair.public,
        )
        val signer = JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private)
        val certificate = JcaX509CertificateConverter().getCertificate(builder.build(signer))
        return TvIdentity(keyPair, certificate)
    }

    /** An SSLContext that presents [identity] and judges peers with [trust]. */
    fun context(identity: TvIdentity, trust: X509TrustManager): SSLContext {
        val store = KeyStore.getInstance("PKCS12")
        store.load(null, null)
        store.setKeyEntry("tv", identity.keyPair.private, storePassword, arrayOf(identity.certificate))
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(store, storePassword)
        val context = SSLContext.getInstance("TLSv1.2")
        context.init(kmf.keyManagers, arrayOf(trust), random)
        return context
    }

    /** A plain listening socket; each accepted connection is turned into TLS by [serverSide]. */
    fun listen(host: String, port: Int): ServerSocket = ServerSocket(port, 50, InetAddress.getByName(host))

    /**
     * TLS over an accepted [plain] socket, as the server, demanding a client certificate (the app
     * always sends one). Closing the TLS socket leaves [plain] open: after a refused handshake the
     * TV keeps reading [plain] for a moment, so that the client gets to read the TLS alert (an
     * SSLException in its startHandshake) instead of a broken pipe while still writing.
     */
    fun serverSide(context: SSLContext, plain: Socket): SSLSocket {
        val socket = context.socketFactory.createSocket(plain, null, plain.port, false) as SSLSocket
        socket.useClientMode = false
        socket.enabledProtocols = PROTOCOLS
        socket.needClientAuth = true
        return socket
    }
}

/**
 * Trust for the pairing port: any client certificate is let in, since the pairing code is what
 * proves the client. The TV never acts as a TLS client, so server checks always fail.
 */
class AnyClientTrust : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        if (chain.isNullOrEmpty()) throw CertificateException("No client certificate")
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        throw CertificateException("The stand-in TV is no TLS client")
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
}

/**
 * Trust for the remote port: only a client whose certificate's public key was paired gets in.
 * Any other is refused during the handshake, after [onRefused] is told its subject.
 */
class PairedClientTrust(
    private val isPaired: (X509Certificate) -> Boolean,
    private val onRefused: (X509Certificate) -> Unit,
) : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        if (chain.isNullOrEmpty()) throw CertificateException("No client certificate")
        val leaf = chain[0]
        if (!isPaired(leaf)) {
            onRefused(leaf)
            throw CertificateException("Client certificate is not paired")
        }
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        throw CertificateException("The stand-in TV is no TLS client")
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
}
