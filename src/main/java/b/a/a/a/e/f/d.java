package b.a.a.a.e.f;

/**
 * Handed to InMemoryCustomCatalog by ShazamKit.createCustomCatalog; no job uses it.
 */
public class d {
}
