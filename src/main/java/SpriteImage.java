/*
 * Empty class whose constructor ignores both ints and the image.
 */
import javax.microedition.lcdui.Image;

public final class SpriteImage {

	public SpriteImage(int i, int j, Image image) {
	}

}
