/*
 * Cursor over a RingBuffer that returns consecutive sequences and starts at the current write
 * count, so it only sees items written later. next fails when the ring's generation differs from
 * the one captured at construction or at the last seek.
 */
package app.recognition.ringbuffer;

public class RingBufferReader<T> {

    public final RingBuffer<T> ring;
    public long position;
    public long generation;

    public RingBufferReader(RingBuffer<T> ring) {
        this.ring = ring;
        this.position = ring.getWritten();
        this.generation = ring.generation;
    }

    public void seek(long offset) {
        // Steps back offset items from the newest write. Example: written 10 with offset 3 gives
        // position 7, and the result is clamped at 0.
        position = Math.max(0, ring.writtenCount.get() - offset);
        generation = ring.generation;
    }

    public T next() throws InterruptedException {
        if (ring.generation != generation) throw new InterruptedException();
        T result = ring.read(position);
        // Advances only after a successful read, so a thrown underflow or interrupt leaves the
        // position unchanged.
        position += 1;
        return result;
    }
}
