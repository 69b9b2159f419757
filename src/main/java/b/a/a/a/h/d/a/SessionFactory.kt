/*
 * Builds catalog sessions in two ways: createSession dates audio with the caller's clock and wraps
 * the session in a success result, while create dates it in wall-clock milliseconds and returns it
 * bare.
 */
package b.a.a.a.h.d.a

import app.recognition.Clock
import app.recognition.catalog.CatalogSession
import app.recognition.catalog.CatalogSessionFactory
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.Session
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitResult

/**
 * Builds the [CatalogSession] of a catalog.
 */
object SessionFactory : CatalogSessionFactory {
    fun createSession(catalog: Catalog, clock: Clock): ShazamKitResult<ShazamKitException, Session> =
        ShazamKitResult.Success(CatalogSession(catalog, clock))

    override fun create(catalog: Catalog): CatalogSession = CatalogSession(catalog, b.a.a.a.e.WallClock())
}
