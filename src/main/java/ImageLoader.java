import javax.microedition.lcdui.Image;

/**
 * Loads the game's images. A missing resource gives a 1x1 image instead of null, so a screen never
 * draws a null image.
 */
public final class ImageLoader {

	public static Image load(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("missing image " + path);
			// The path is logged and a blank 1x1 image comes back, so callers always get an image
			// with a size.
			return Image.createImage(1, 1);
		}
	}
}
