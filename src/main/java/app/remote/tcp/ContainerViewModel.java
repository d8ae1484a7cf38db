/*
 * Runs either a one-off packet send or a voice capture loop, picked by index. Index 0 builds a
 * short header-plus-payload packet in the shared PacketBuffers buffer under its lock, copies it
 * out, sends it through the responder's device and queues a HolderTask. Any other index reads the
 * channel's source into a chunk buffer over and over, posting each filled chunk to the channel
 * handler as a ReadTask until the channel goes inactive.
 */
package app.remote.tcp;

import app.dialog.presenter.VoiceInputChannel;

import packet.PacketBuffers;

import readers.ReadTask;

import tasks.ChannelTask;
import tasks.RemoteHolder;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

public final class ContainerViewModel implements Runnable
{
    public final int index;
    public final VoiceInputChannel channel;

    public ContainerViewModel(VoiceInputChannel channel, int index) {
        this.index = index;
        this.channel = channel;
    }

    @Override
    public void run() {
        switch(index) {
            case 0:
                RemoteHolder handler = (RemoteHolder) this.channel.holder;
                RemoteResponder responder = (RemoteResponder) handler.responder;
                Device device = responder.device;
                ReentrantLock container = PacketBuffers.lock;
                String error;
                // The lock is reentrant, so a nested build on the same thread would otherwise get
                // in and reuse the shared buffer mid-build; the hold is released once before
                // throwing.
                if(container.isHeldByCurrentThread()) {
                    container.unlock();
                    error = "Thread " + Thread.currentThread().toString() + " already building packet";
                    throw new RuntimeException(error);
                }

                container.lock();
                ByteBuffer buffer = PacketBuffers.buffer;
                buffer.clear();
                buffer.put((byte) 1);
                buffer.put((byte) 13);
                buffer.putShort((short) 0);
                buffer.putInt(8000);
                buffer.putInt(16);
                buffer.putInt(2);
                // Patch the payload length into the header
                buffer.putShort(2, (short) (buffer.position() - 4));
                // Bytes 0-1 hold the two type bytes and bytes 2-3 the length; after the three ints
                // the position is 16, so the stored length is 16 - 4 = 12.
                byte[] bytes = new byte[buffer.position()];
                System.arraycopy(buffer.array(), buffer.arrayOffset(), bytes, 0, buffer.position());
                // The lock is released before sending, so the shared buffer is not held during the
                // send.
                container.unlock();

                device.sendBytes(bytes);
                HolderTask task = new HolderTask(handler, 1, (byte) 0);
                responder.device.post(task);
                return;
            default:
                byte[] chunk = new byte[this.channel.bufferSize];
                // Only one chunk is handed over at a time; the reader task releases the permit.
                Semaphore semaphore = new Semaphore(1);
                while(true) {
                    // Checked on each pass; once inactive, the channel handler gets ChannelTask
                    // code 13 and the loop ends.
                    VoiceInputChannel current = this.channel;
                    if(!current.active) {
                        current.handler.post(new ChannelTask(this, 13));
                        return;
                    }

                    try {
                        semaphore.acquire();
                        Object lock = this.channel.lock;
                        synchronized (lock) {
                            VoiceInputChannel locked = this.channel;
                            // Checked again under the lock because the flag can change while
                            // waiting for the permit; a negative read count closes the channel.
                            if(locked.active) {
                                if(locked.source.read(chunk, 0, locked.bufferSize) < 0) {
                                    this.channel.close();
                                } else {
                                    this.channel.handler.post(new ReadTask(this, chunk, semaphore, 27, false));
                                }
                            }
                        }
                    } catch (InterruptedException ex) {
                        // Interruption only clears the active flag, so the next pass leaves
                        // through the inactive branch.
                        Object lock = this.channel.lock;
                        synchronized (lock) {
                            this.channel.active = false;
                        }
                    }
                }
        }
    }
}
