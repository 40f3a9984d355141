import java.awt.Graphics2D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts GameMIDlet in MicroEmulator's headless mode once per test run, stops its game loop and
 * waits for the loop's thread to end, then drives a fresh GameCanvas frame by frame: keys through
 * keyPressed, then tick and paint.
 */
final class GameRunner {

	private static GameMIDlet midlet;
	final GameCanvas canvas;
	final Image screen;
	final Graphics g;
	/**
	 * The strings the last frame drew, one a line.
	 */
	final StringBuffer shown = new StringBuffer();

	GameRunner() throws Exception {
		// The MIDlet is static, so the headless start happens once per JVM.
		if (midlet == null) {
			Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
			// Waits up to 10 seconds (500 × 20 ms) for the loop to start.
			for (int i = 0; i < 500 && (midlet.canvas == null || !midlet.canvas.running); i++) {
				Thread.sleep(20);
			}
			// Stopping the loop leaves tick and paint to the test alone.
			midlet.canvas.running = false;
			// the loop thread ends at its next check of running: wait for it
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement frame : thread.getStackTrace()) {
					if (frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run")) {
						thread.join();
					}
				}
			}
		}
		// scene is static and shared between tests, so each runner resets it.
		GameCanvas.scene = 0;
		canvas = new GameCanvas();
		// The 50 extra rows hold the touch strip below the game area.
		screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight + 50);
		J2SEMutableImage image = (J2SEMutableImage) screen;
		Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
		awt.setClip(0, 0, image.getWidth(), image.getHeight());
		g = new J2SEDisplayGraphics(awt, image) {
			public void drawString(String s, int x, int y, int anchor) {
				shown.append(s).append('\n');
				super.drawString(s, x, y, anchor);
			}
		};
	}

	/**
	 * Runs n frames.
	 */
	void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.tick();
			// Cleared before paint, so shown holds only this frame.
			shown.setLength(0);
			canvas.paint(g);
		}
	}

	/**
	 * The colour shown at (x, y) by the last frame, as 0xRRGGBB.
	 */
	int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha byte is masked off.
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * Presses a key, then runs one frame.
	 */
	void press(int key) {
		canvas.keyPressed(key);
		frames(1);
	}
}
