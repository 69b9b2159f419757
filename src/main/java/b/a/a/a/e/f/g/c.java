package b.a.a.a.e.f.g;

/**
 * Handed to InMemoryCustomCatalog by ShazamKit.createCustomCatalog; no job uses it.
 */
public class c {
}
