import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows the GameCanvas full screen and runs its game loop.
 */
public final class GameMIDlet extends MIDlet {

	GameCanvas canvas;

	protected void startApp() {
		// The canvas is built only once; resuming after a pause reuses it and starts a fresh loop
		// thread.
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
		}
		canvas.running = true;
		new Thread(canvas).start();
	}

	protected void pauseApp() {
		// Clearing the flag lets the loop end after its current frame.
		canvas.running = false;
	}

	protected void destroyApp(boolean unconditional) {
		canvas.running = false;
	}
}
