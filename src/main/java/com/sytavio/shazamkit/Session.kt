/*
 * A session matches signatures, suspending, against its bound catalog.
 */
package com.sytavio.shazamkit

public interface Session {
    public suspend fun match(signature: Signature): MatchResult

    public val catalog: Catalog
}
