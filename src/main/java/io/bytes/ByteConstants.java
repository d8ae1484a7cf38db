package io.bytes;

public abstract class ByteConstants {
    /**
     * A single zero byte; headerBytes and trailerBytes stay null until assigned.
     */
    public static byte[] zeroBytes = {0};
    public static byte[] headerBytes;
    public static byte[] trailerBytes;
    /** Keys of the TV's keyboard session, read from its IME messages (VoiceTransport). */
    public static byte[] keyA;
    public static byte[] keyB;
    public static byte[] keyC;
}
