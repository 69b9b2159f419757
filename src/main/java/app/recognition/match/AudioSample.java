package app.recognition.match;

/**
 * Audio read from the ring buffer: 16-bit mono PCM and the timestamp of its first chunk.
 */
public final class AudioSample {
    public final byte[] data;
    public final long timestamp;

    public AudioSample(byte[] data, long timestamp) {
        this.data = data;
        this.timestamp = timestamp;
    }
}
