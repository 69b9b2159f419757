/*
 * Supplies the current time as a long, so callers can swap the time source.
 */
package app.recognition;

public interface Clock {
    long currentTime();
}
