/*
 * Copies size bytes from one array to another, starting at the given offset in each.
 */
package app.recognition.ringbuffer;

public interface ByteCopier {
    void copy(byte[] src, int srcStart, byte[] dst, int dstStart, int size);
}
