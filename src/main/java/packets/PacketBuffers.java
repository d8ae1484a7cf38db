/*
 * Holds one buffer and one lock shared by the whole process, and a command counter for each
 * instance.
 */
package packets;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The shared buffer that POLO packets are built in (under {@link #lock}), and a device's command
 * sequence number.
 */
public final class PacketBuffers {
    public static final ReentrantLock lock = new ReentrantLock();
    /**
     * All users share these 65536 bytes, so the lock must be held while a packet is built in it.
     */
    public static final ByteBuffer buffer = ByteBuffer.allocate(65536);

    public long sequence;
}
