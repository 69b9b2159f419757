/*
 * Fixed-size ring of preallocated items addressed by a sequence number that only grows: the slot
 * for sequence n is n % size, and writtenCount counts the sequences published so far. A reader of
 * a sequence blocks on the buffer's monitor until that sequence is written. It fails with
 * BufferUnderflowException once a newer write has reused the slot. Setting open to false and then
 * calling wakeWaiters makes blocked readers throw InterruptedException. RingBufferReader compares
 * generation to detect that its cursor is stale.
 */
package app.recognition.ringbuffer;

import android.util.Log;

import java.nio.BufferUnderflowException;
import java.util.concurrent.atomic.AtomicLong;

public class RingBuffer<T> {
    public long generation;
    public final AtomicLong writtenCount;
    public final int size;
    public boolean open;
    public final Object[] arr;

    public RingBuffer(ItemFactory<T> factory, int size) {
        writtenCount = new AtomicLong(0);
        open = true;
        generation = 0;
        this.size = size;
        this.arr = new Object[size];
        fill(factory);
    }

    public final void fill(ItemFactory<T> factory) {
        for (int i = 0; i < size; i++) {
            arr[i] = factory.newItem();
        }
    }

    public long getWritten() {
        return writtenCount.get();
    }

    public void wakeWaiters() {
        synchronized (this) {
            // Wakes every reader waiting in read so it can recheck writtenCount and open.
            notifyAll();
        }
    }

    // Blocks until the given sequence has been written; fails if it was already overwritten.
    @SuppressWarnings("unchecked")
    public T read(long readIndex) throws BufferUnderflowException, InterruptedException {
        synchronized(this) {
            checkOpen();
            // Sequence n becomes readable once writtenCount exceeds n, and wait releases the
            // monitor until a notify arrives.
            while (readIndex > writtenCount.get() - 1) {
                wait();
                checkOpen();
            }
            // Sequences older than written - size are already overwritten, also while this reader
            // waited. Example: size 4, written 10 leaves 6..9 readable.
            if (readIndex < writtenCount.get() - size) {
                Log.w("d", "Underflow " + this + " sequence:" + readIndex);
                throw new BufferUnderflowException();
            }
            checkOpen();
            // The slot is reused every size sequences, so the item stays valid only until the
            // writer laps it.
            return (T) arr[(int) (readIndex % size)];
        }
    }

    public final void checkOpen() throws InterruptedException {
        if (!open) throw new InterruptedException();
    }
}
