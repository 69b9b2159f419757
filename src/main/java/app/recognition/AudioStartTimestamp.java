package app.recognition;

/**
 * When a query's audio began, on a clock. {@link #offsetFromNow()} is that start less the current time, so
 * subtracting it from a match offset extrapolates the offset to now.
 */
public class AudioStartTimestamp {
    private final long timestamp;
    private final Clock clock;

    public AudioStartTimestamp(long timestamp, Clock clock) {
        this.timestamp = timestamp;
        this.clock = clock;
    }

    public long offsetFromNow() {
        return timestamp - clock.currentTime();
    }
}
