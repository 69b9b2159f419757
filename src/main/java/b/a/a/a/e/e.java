package b.a.a.a.e;

/**
 * The failure that ShazamKit.createStreamingSession declares.
 */
public class e extends Exception {
}
