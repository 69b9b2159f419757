package app.recognition;

/**
 * When a query's audio began, on a clock. {@link #a()} is that start less the current time, so
 * subtracting it from a match offset extrapolates the offset to now.
 */
public class a {
    private final long timestamp;
    private final Clock clock;

    public a(long timestamp, Clock clock) {
        this.timestamp = timestamp;
        this.clock = clock;
    }

    public long a() {
        return timestamp - clock.currentTime();
    }
}
