/*
 * Holds a byte buffer, its timestamp and a used length that starts at the full allocated size.
 */
package app.recognition.ringbuffer;

public final class AudioChunk {
    public byte[] data;
    public long timestamp;

    public AudioChunk(int dataSize) {
        data = new byte[dataSize];
        length = dataSize;
    }

    public int length;
}
