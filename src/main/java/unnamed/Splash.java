package unnamed;

/**
 * The splash picture that the loading bar of the menu is drawn over.
 */
final class Splash {
	Splash() {
		GameImages.splashImage = ImageLoader.load("/splash.png");
	}
}
