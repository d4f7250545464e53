package unnamed;

/**
 * Constructed at start; the options are part of the menu.
 */
final class OptionsScreen {
}
