package b.a.a.a.e;

/**
 * The failure that ShazamKit.createStreamingSession declares.
 */
public class StreamingSessionException extends Exception {
}
