/*
 * Creates new items of type T, which RingBuffer uses to prefill every slot once.
 */
package app.recognition.ringbuffer;

public interface ItemFactory<T> {
    T newItem();
}
