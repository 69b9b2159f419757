package b.a.a.a.e.f.f;

/**
 * Handed to GZipBasedCustomCatalogInflater by ShazamKit.createCustomCatalog; no job uses it.
 */
public class c {
    public c(a mode) {
    }
}
