package b.a.a.a.e;

import app.recognition.Clock;

/**
 * The library's clock: wall time in milliseconds.
 */
public class WallClock implements Clock {
    @Override
    public long currentTime() {
        return System.currentTimeMillis();
    }
}
