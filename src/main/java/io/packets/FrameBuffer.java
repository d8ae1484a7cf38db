/*
 * Holds a byte array and an int size on top of DataHolder.
 */
package io.packets;

import base.DataHolder;

public final class FrameBuffer extends DataHolder {
    public int size;
    public byte[] data;
}
