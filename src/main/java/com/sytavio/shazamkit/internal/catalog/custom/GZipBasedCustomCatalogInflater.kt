package com.sytavio.shazamkit.internal.catalog.custom

import b.a.a.a.e.f.f.c

/**
 * Handed to [InMemoryCustomCatalog] by ShazamKit.createCustomCatalog; no job uses it.
 */
internal class GZipBasedCustomCatalogInflater(val mode: c)
