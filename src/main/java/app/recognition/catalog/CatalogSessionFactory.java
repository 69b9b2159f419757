/*
 * Builds a CatalogSession for a given Catalog, so that session creation can be replaced.
 */
package app.recognition.catalog;

import com.sytavio.shazamkit.Catalog;

public interface CatalogSessionFactory {
    CatalogSession create(Catalog catalog);
}
