/*
 * Lifecycle contract with start, stop and a boolean switch for whether it is active.
 */
package app.recognition.ringbuffer;

public interface Controller {
    void start();
    void setActive(boolean active);
    void stop();
}
