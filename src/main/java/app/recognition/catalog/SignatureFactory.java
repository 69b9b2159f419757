package app.recognition.catalog;

import com.sytavio.shazamkit.Catalog;

public interface SignatureFactory {
    /**
     * Builds a CatalogSession bound to the given ShazamKit catalog.
     */
    CatalogSession create(Catalog catalog);
}
