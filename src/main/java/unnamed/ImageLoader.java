package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's images from its resources.
 */
public final class ImageLoader {
	/** Returns the image at path, or null when it cannot be read. */
	public static Image load(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			System.out.println("Cannot load " + path);
			return null;
		}
	}
}
