package unnamed;

/**
 * Constructed with the battle screen; the battle needs nothing of it.
 */
final class Bootstrap {
}
