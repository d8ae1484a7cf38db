// Stand-in for an Android TV set, for tests and runs: the pairing exchange on the pairing port.
//
// The app's first commit holds only the ends of pairing (AdapterHolder.awaitSecret hands the typed
// code, hex-decoded by MessageHelpers.decodeSecret, to the pairing connection; a
// PoloBadSecretException means "wrong code, do not retry"). The messages are those of the app's
// pairing clients (pairing/PairingClient.java for POLO, app/tls/pairing/TlsPairingThread.kt for
// GTV), written to this exchange:
//
//   TLS 1.2, the client presents its certificate. Every message is a 4-byte big-endian length
//   followed by that many bytes of UTF-8 JSON.
//   client -> TV  {"type":"pairing_request","service":"<service name>","client_name":"<name>"}
//   TV -> client  {"type":"pairing_request_ack","status":"OK","server_name":"<TV name>","code_length":6}
//                 (the TV now shows a new code: 6 hex digits, e.g. "4F0A9C")
//   client -> TV  {"type":"secret","secret":"<64 hex digits>"}
//                 secret = SHA-256( client certificate's public key, X.509 SubjectPublicKeyInfo DER
//                                   ++ TV certificate's public key, same encoding
//                                   ++ the code's bytes, hex-decoded: "4F0A9C" -> 4F 0A 9C )
//   TV -> client  {"type":"secret_ack","status":"OK"}          the right code: the client's
//                                                              certificate is paired
//                 {"type":"secret_ack","status":"BAD_SECRET"}  a wrong code (the app's
//                                                              PoloBadSecretException)
//   Any other message gets {"type":"error","status":"ERROR","message":...}. The TV then closes.
//   So does a pairing_request for the other kind of TV: the app's POLO connector (PairingClient)
//   asks for service "com.google.android.tv.support.remote.core", its GTV connector
//   (TlsPairingThread) for the app's package name.
package stubs.tv

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate

object TvPairing {
    const val CODE_LENGTH = 6
    private const val MAX_MESSAGE = 64 * 1024
    private val random = SecureRandom()

    /** A new code: [CODE_LENGTH] upper-case hex digits. */
    fun newCode(): String {
        val bytes = ByteArray(CODE_LENGTH / 2)
        random.nextBytes(bytes)
        return hex(bytes).uppercase()
    }

    /** The secret a client must send for [code], as described at the top of this file. */
    fun secret(clientCertificate: X509Certificate, tvCertificate: X509Certificate, code: String): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(clientCertificate.publicKey.encoded)
        digest.update(tvCertificate.publicKey.encoded)
        digest.update(unhex(code))
        return digest.digest()
    }

    fun readMessage(input: DataInputStream): JsonObject {
        val length = input.readInt()
        if (length <= 0 || length > MAX_MESSAGE) throw IOException("Bad pairing message length $length")
        val bytes = ByteArray(length)
        input.readFully(bytes)
        return JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
    }

    fun writeMessage(output: DataOutputStream, message: JsonObject) {
        val bytes = message.toString().toByteArray(Charsets.UTF_8)
        output.writeInt(bytes.size)
        output.write(bytes)
        output.flush()
    }

    fun message(type: String, vararg fields: Pair<String, Any>): JsonObject = JsonObject().apply {
        addProperty("type", type)
        for ((key, value) in fields) {
            when (value) {
                is Number -> addProperty(key, value)
                is Boolean -> addProperty(key, value)
                else -> addProperty(key, value.toString())
            }
        }
    }

    fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it.toInt() and 0xFF) }

    /** Hex digits to bytes; an odd count or a non-hex digit throws IllegalArgumentException. */
    fun unhex(text: String): ByteArray {
        val clean = text.trim()
        require(clean.length % 2 == 0) { "Odd number of hex digits" }
        return ByteArray(clean.length / 2) { i ->
            val hi = Character.digit(clean[2 * i], 16)
            val lo = Character.digit(clean[2 * i + 1], 16)
            require(hi >= 0 && lo >= 0) { "Not a hex digit in \"$text\"" }
            ((hi shl 4) or lo).toByte()
        }
    }
}
