import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation read from a .sprite file and drawn from its .png sheet.
 * <p>
 * A .sprite file is plain text: the number of animations, then for each animation its number of
 * frames followed by nine numbers per frame: the source rectangle in the sheet (x, y, width,
 * height), the collision box relative to the frame's feet (x, y, width, height), and how many
 * ticks the frame stays. A '#' starts a comment that runs to the end of the line.
 * </p>
 */
public final class Actor {

	/**
	 * [animation][frame][9 values], shared by every copy of this actor.
	 */
	private int[][][] frames;
	private Image sheet;

	int animation;
	int frameIndex;
	int frameCounter;
	/**
	 * Set when the last frame of the animation has run out; the actor then stays on it.
	 */
	boolean finished;
	private int posX;
	private int posY;

	/**
	 * A missing or unreadable .sprite gives one animation of a single empty frame.
	 */
	Actor(String spritePath, String pngPath) {
		sheet = ImageLoader.load(pngPath);
		try {
			frames = readFrames(spritePath);
		} catch (Exception e) {
			System.out.println("missing sprite " + spritePath);
			// One 1x1 frame lasting one tick with a 1x1 box, so drawing and collision still have a
			// frame to read.
			frames = new int[][][] {{{0, 0, 1, 1, 0, 0, 1, 1, 1}}};
		}
	}

	/**
	 * Shares the frames and the sheet of a, with a frame position of its own.
	 */
	Actor(Actor a) {
		frames = a.frames;
		sheet = a.sheet;
		animation = a.animation;
	}

	/**
	 * Reads every number in the file into one flat list, then cuts that list into animations and
	 * frames. The list can never outgrow the text, because each number takes at least one
	 * character.
	 */
	private static int[][][] readFrames(String path) throws Exception {
		InputStream in = Actor.class.getResourceAsStream(path);
		StringBuffer text = new StringBuffer();
		int c;
		while ((c = in.read()) != -1) {
			text.append((char) c);
		}
		in.close();
		int[] numbers = new int[text.length()];
		int count = 0;
		int value = 0;
		boolean inNumber = false;
		boolean negative = false;
		boolean inComment = false;
		// The loop runs one step past the end with a made-up '\n', so a number at the very end of
		// the file is still stored.
		for (int i = 0; i <= text.length(); i++) {
			char ch = i < text.length() ? text.charAt(i) : '\n';
			if (ch == '#') {
				inComment = true;
			} else if (ch == '\n') {
				inComment = false;
			}
			// A '-' outside a comment marks the next number as negative.
			if (!inComment && ch == '-') {
				negative = true;
			} else if (!inComment && ch >= '0' && ch <= '9') {
				value = value * 10 + (ch - '0');
				inNumber = true;
			} else if (inNumber) {
				numbers[count++] = negative ? -value : value;
				value = 0;
				inNumber = false;
				negative = false;
			}
		}
		int next = 0;
		// The first number is the animation count. Each animation then gives its frame count and
		// nine numbers per frame, so one animation of two frames uses 1 + 1 + 18 = 20 numbers.
		int[][][] result = new int[numbers[next++]][][];
		for (int a = 0; a < result.length; a++) {
			result[a] = new int[numbers[next++]][9];
			for (int f = 0; f < result[a].length; f++) {
				for (int v = 0; v < 9; v++) {
					result[a][f][v] = numbers[next++];
				}
			}
		}
		return result;
	}

	/**
	 * Starts animation index from its first frame.
	 */
	public final void setAnimation(int index) {
		animation = index;
		setFrame(0);
	}

	public final void setFrame(int index) {
		frameIndex = index;
		frameCounter = 0;
		finished = false;
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Advances one tick.
	 */
	public final void nextFrame() {
		if (finished) {
			return;
		}
		frameCounter++;
		// Value 8 is the frame's tick count. With 3, the frame advances on its third call. A value
		// of 0 or 1 advances on every call.
		if (frameCounter >= frames[animation][frameIndex][8]) {
			frameCounter = 0;
			if (frameIndex + 1 < frames[animation].length) {
				frameIndex++;
			} else {
				finished = true;
			}
		}
	}

	/**
	 * Draws the current frame with the middle of its bottom edge (the feet) at (x, y).
	 */
	public final void draw(Graphics g, int x, int y) {
		int[] f = frames[animation][frameIndex];
		g.drawRegion(sheet, f[0], f[1], f[2], f[3], 0, x + posX, y + posY, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public final int getHeight() {
		return frames[animation][frameIndex][3];
	}

	/**
	 * A frame has one collision box, so box is 0.
	 */
	public final int getCollisionX(int box) {
		// Box 0 reads values 4 to 7 of the frame.
		return frames[animation][frameIndex][4 + box * 4];
	}

	public final int getCollisionY(int box) {
		return frames[animation][frameIndex][5 + box * 4];
	}

	public final int getCollisionWidth(int box) {
		return frames[animation][frameIndex][6 + box * 4];
	}

	public final int getCollisionHeight(int box) {
		return frames[animation][frameIndex][7 + box * 4];
	}
}
