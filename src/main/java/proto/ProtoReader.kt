/*
 * Helpers for messages that start with a length as a varint of one or two bytes, as read from a
 * TvSocketConnection. readFrame strips that prefix from the first chunk, decodes it with toInt,
 * and appends further chunks until the payload is long enough. skipVarint and readVarintBytes
 * remove the same prefix from a list that the caller holds, changing that list in place.
 * containsBytes tests whether a byte pattern appears anywhere in an array.
 */
package proto

import app.polling.TvSocketConnection

/** Reads the varint-framed messages of the Google TV protocol. */
object ProtoReader {

        /**
         * Drops a one- or two-byte varint length prefix from the front of [byteList].
         */
        @JvmStatic
        fun skipVarint(byteList: ArrayList<Byte>) {
            // For example, [0x0A, ...] loses one byte and [0xAC, 0x02, ...] loses two; the value
            // itself is not decoded.
            val byte = byteList.removeFirst()
            // A negative first byte has its top bit set, which marks a two-byte prefix. An empty
            // list, or a one-byte list whose only byte is negative, throws NoSuchElementException.
            if (byte < 0) byteList.removeFirst() // Skip the second byte of the varint encoding
        }
        /**
         * Reads a varint encoded length from the beginning of the input [byteList].
         *
         * @param byteList The input ArrayList of bytes to read from.
         * @return A ByteArray that contains the varint encoded length read from the input.
         * The returned ByteArray contains one or two bytes, depending on the length of the varint encoded value.
         */
        @JvmStatic
        fun readVarintBytes(byteList: ArrayList<Byte>): ByteArray {
            // For [0x0A, p...] this returns [0x0A] and leaves [p...] in the list.
            var lengthBytes = ByteArray(1) { byteList.removeFirst() }
            // A negative first byte means a second byte follows. Either way the prefix bytes are
            // removed from byteList, so the caller is left with the payload only.
            if (lengthBytes[0] < 0) lengthBytes = lengthBytes.copyOf(2).apply {
                // copyOf(2) keeps the first byte and pads with a zero, which this line then fills.
                this[1] = byteList.removeFirst()
            }
            return lengthBytes
        }
        /**
         * Searches for a subarray within a byte array using brute force algorithm.
         *
         * @param bytes the byte array to search in.
         * @param sub the subarray to search for.
         *
         * @return true if the subarray is found within the byte array, false otherwise.
         */
        // The time complexity of this function is O((n - m + 1) * m), where n is the length of the byte array and
        // m is the length of the subarray. This is because for each iteration of the outer loop, we perform a linear
        // search through the subarray to check if there is a match.
        @JvmStatic
        fun containsBytes(bytes: ByteArray, sub: ByteArray): Boolean {
            // This check also keeps the loop bound below from going negative.
            if (sub.size > bytes.size) return false
            var i = 0
            // The last start tried is bytes.size - sub.size; for 5 bytes and a 2-byte sub, that
            // means starts 0 to 3.
            while (i <= bytes.size - sub.size) {
                // An empty sub matches at index 0, so it returns true even for an empty bytes.
                if (sub.indices.all { bytes[i + it] == sub[it] }) return true
                i++
            }
            return false
        }
        /**
         * Decodes a variable-length integer from a byte array.
         *
         * @param bytes the byte array to decode the variable-length integer from, must contain either one or two bytes.
         * @return the decoded integer value.
         * @throws IllegalArgumentException if the byte array is empty or contains more than two bytes.
         */
        @JvmStatic
        fun toInt(bytes: ByteArray): Int {
            // Throws IllegalArgumentException with this message.
            require(bytes.isNotEmpty()) { "Byte array must not be empty" }
            return when (bytes.size) {
                // The mask reads the byte unsigned, so 0x0A gives 10; the readers pass a single
                // byte only when it is 0 to 127.
                1 -> bytes[0].toInt() and 0xFF
                // This undoes encodeVarint. For example, [0xAC, 0x02] gives 172 + 128 * (2 - 1) =
                // 300. The second byte is taken signed, so it must be 1..127 for the result to
                // match.
                2 -> (bytes[0].toInt() and 0xFF) + 128 * (bytes[1] - 1)
                else -> throw IllegalArgumentException("Byte array must contain either one or two bytes")
            }
        }
        /**
         * Reads the varint length prefix from [initialBuffer] and keeps fetching packets from [client] until the
         * returned list holds at least the declared number of bytes.
         */
        @JvmStatic
        fun readFrame(initialBuffer: ByteArray, client: TvSocketConnection): ArrayList<Byte> { // Read the length prefix.
            // A copy, so initialBuffer itself is not changed.
            val byteList = ArrayList<Byte>(initialBuffer.toList())
            var lengthBytes = ByteArray(1) {
                byteList.removeFirst()
            }
            if (lengthBytes[0] < 0) lengthBytes = lengthBytes.copyOf(2).apply {
                this[1] = byteList.removeFirst()
            }
            // This is the same prefix handling as readVarintBytes. initialBuffer must hold the
            // whole prefix, or removeFirst throws.
            val length = toInt(lengthBytes)

            // Keep reading packets until buffer size matches the declared size.
            while (byteList.size < length) {
                // Each chunk is added whole, so the list can end up holding more than length
                // bytes, and all of them are returned.
                val nextPacket = client.readChunk()
                byteList.addAll(nextPacket.toList())
            }
            // For a prefix [0xAC, 0x02], length is 300, and reading goes on until the list holds
            // at least 300 payload bytes.
            return byteList
        }
}
