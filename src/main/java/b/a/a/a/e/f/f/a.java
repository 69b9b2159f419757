package b.a.a.a.e.f.f;

/**
 * The mode that ShazamKit.createCustomCatalog gives {@link c}.
 */
public enum a {
    a
}
