/*
 * Appends byte arrays end to end into one buffer that grows on demand.
 */
package app.buffers

/** Bytes appended one array after another; [bytes] holds [size] of them and grows as needed. */
class ByteArrayBuilder {
    var bytes = ByteArray(16)
    var size = 0

    fun append(more: ByteArray) {
        // Grows to the larger of double or exact need: 16 bytes full plus 40 more gives 56.
        if (size + more.size > bytes.size) bytes = bytes.copyOf(Math.max(bytes.size * 2, size + more.size))
        System.arraycopy(more, 0, bytes, size, more.size)
        size += more.size
    }
}
