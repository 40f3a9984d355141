import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing, text and random helpers shared by every screen.
 */
public final class GraphicsUtil {

	private static final Random rand = new Random();

	/**
	 * Text tables already read, by resource name; each holds one entry per line.
	 */
	private static String[] tableNames = new String[0];
	private static String[][] tables = new String[0][];

	/**
	 * Cell order of the bitmap digit strips: ten digits, then one sign cell ('/', '+' or '-',
	 * whichever the strip holds). A strip is 11 equal cells wide.
	 */
	private static final String digitCells = "0123456789";

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Draws the source rectangle (sx, sy, w, h) of img at (x, y) with the given anchor.
	 */
	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
		g.drawRegion(img, sx, sy, w, h, 0, x, y, anchor);
	}

	/**
	 * Draws cell frame of a horizontal strip of square cells (side = the strip's height) with its
	 * top-left corner at (x, y).
	 */
	public static void drawIconFrame(Graphics g, Image strip, byte frame, int x, int y) {
		int side = strip.getHeight();
		// Only one cell is visible. Shifting the strip left by frame * side puts that cell at x.
		g.setClip(x, y, side, side);
		g.drawImage(strip, x - frame * side, y, 20);
		resetClip(g);
	}

	/**
	 * Draws a number with a bitmap digit strip, left-aligned with its top at y.
	 */
	public static void drawText(Graphics g, String s, Image font, int x, int y) {
		// A 110-pixel strip has 10-pixel cells, so '7' is drawn with the strip shifted 70 pixels
		// left.
		int cell = font.getWidth() / 11;
		for (int i = 0; i < s.length(); i++) {
			int index = digitCells.indexOf(s.charAt(i));
			if (index < 0) {
				index = 10;
			}
			g.setClip(x + i * cell, y, cell, font.getHeight());
			g.drawImage(font, x + i * cell - index * cell, y, 20);
		}
		resetClip(g);
	}

	public static void drawTextCentered(Graphics g, String s, Image font, int x, int y) {
		drawText(g, s, font, x - s.length() * (font.getWidth() / 11) / 2, y);
	}

	/**
	 * drawText with an anchor: RIGHT (8) ends the number at x, HCENTER (1) centres it on x.
	 */
	public static void drawDigits(Graphics g, String s, Image font, int x, int y, int anchor) {
		int width = s.length() * (font.getWidth() / 11);
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= width / 2;
		}
		drawText(g, s, font, x, y);
	}

	/**
	 * c1 is the text colour, c2 the outline drawn one pixel around it.
	 */
	public static void drawOutlinedString(Graphics g, String s, int x, int y, int c1, int c2, int anchor) {
		g.setColor(c2);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(c1);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * A filled box of colour rgb with the border of drawBorder.
	 */
	public static void drawPanel(Graphics g, Image[] parts, int rgb, int x, int y, int w, int h) {
		g.setColor(rgb);
		g.fillRect(x, y, w, h);
		drawBorder(g, parts, x, y, w, h);
	}

	public static void drawBorder(Graphics g, Image[] parts, int x, int y, int w, int h) {
		GameCanvas.drawFrame(g, parts, x, y, w, h);
	}

	/**
	 * A highlight button: fill, border, a light line along the top and a dark one along the
	 * bottom.
	 */
	public static void drawButton(Graphics g, int x, int y, int w, int h, int fill, int border, int light, int shadow) {
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(light);
		g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
		g.setColor(shadow);
		g.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
	}

	/**
	 * 0 to n - 1.
	 */
	public static int random(int n) {
		// The unsigned shift makes the value non-negative, so the remainder lies in 0 to n - 1. n
		// must be above 0.
		return (rand.nextInt() >>> 1) % n;
	}

	/**
	 * lo to hi, both included.
	 */
	public static int randomRange(int lo, int hi) {
		// hi must not be below lo.
		return lo + random(hi - lo + 1);
	}

	/**
	 * True with probability chance / outOf; never for a chance of 0 or less.
	 */
	public static boolean randomChance(int chance, int outOf) {
		return random(outOf) < chance;
	}

	/**
	 * Splits text into lines no wider than width pixels in the current font.
	 */
	public static String[] wrapText(String text, int width) {
		String[] lines = new String[0];
		StringBuffer line = new StringBuffer();
		for (int i = 0; i <= text.length(); i++) {
			// The made-up final '\n' pushes the last line, so empty text gives one empty line.
			char c = i < text.length() ? text.charAt(i) : '\n';
			// A character always goes onto an empty line, so one wider than width still gets a
			// line of its own. A '\n' in the text forces a break.
			if (c != '\n' && (line.length() == 0 || GameCanvas.font.stringWidth(line.toString() + c) <= width)) {
				line.append(c);
				continue;
			}
			String[] grown = new String[lines.length + 1];
			System.arraycopy(lines, 0, grown, 0, lines.length);
			grown[lines.length] = line.toString();
			lines = grown;
			line.setLength(0);
			if (c != '\n') {
				line.append(c);
			}
		}
		return lines;
	}

	/**
	 * Entry index of a UTF-8 text resource that holds one entry per line.
	 */
	public static String readLines(String path, int index) {
		// index must lie inside the table; there is no range check here, unlike getText.
		return readTable(path)[index];
	}

	/**
	 * Name id of a text table such as "drug_name"; "" for an id the table lacks.
	 */
	public static String getText(String table, int id) {
		String[] lines = readTable("/" + table);
		return (id >= 0 && id < lines.length) ? lines[id] : "";
	}

	private static String[] readTable(String path) {
		for (int i = 0; i < tableNames.length; i++) {
			if (tableNames[i].equals(path)) {
				return tables[i];
			}
		}
		String[] lines = new String[0];
		try {
			InputStream in = GraphicsUtil.class.getResourceAsStream(path);
			byte[] buffer = new byte[1024];
			byte[] data = new byte[0];
			int n;
			while ((n = in.read(buffer)) > 0) {
				byte[] grown = new byte[data.length + n];
				System.arraycopy(data, 0, grown, 0, data.length);
				System.arraycopy(buffer, 0, grown, data.length, n);
				data = grown;
			}
			in.close();
			// Decoding waits until every byte is in, so a multi-byte character split across two
			// reads stays whole.
			String text = new String(data, "UTF-8");
			int start = 0;
			// The loop stops once start reaches the end, so a final '\n' adds no empty entry.
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				String line = text.substring(start, end);
				// Dropping '\r' makes files with CRLF line ends give the same entries.
				if (line.endsWith("\r")) {
					line = line.substring(0, line.length() - 1);
				}
				String[] grown = new String[lines.length + 1];
				System.arraycopy(lines, 0, grown, 0, lines.length);
				grown[lines.length] = line;
				lines = grown;
				start = end + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] names = new String[tableNames.length + 1];
		String[][] loaded = new String[tables.length + 1][];
		System.arraycopy(tableNames, 0, names, 0, tableNames.length);
		System.arraycopy(tables, 0, loaded, 0, tables.length);
		names[tableNames.length] = path;
		loaded[tables.length] = lines;
		tableNames = names;
		tables = loaded;
		return lines;
	}
}
