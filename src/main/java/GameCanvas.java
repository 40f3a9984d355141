import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas: a 240x320 game area with the touch keypad strip below it. A thread runs the
 * game loop: each frame the current screen moves on (tick), then it is drawn.
 */
public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * The clip reset, the black clear and centred layouts all use these sizes.
	 */
	static int screenWidth = 240;
	static int screenHeight = 320;

	/**
	 * Screens, the values of gameState. The smith's screen leaves by setting gameState to 1.
	 */
	static final int STATE_FIELD = 11;
	static final int STATE_MENU = 2;
	static final int STATE_SHOP = 3;
	static final int STATE_BATTLE = 4;
	static int gameState;
	/**
	 * A battle sets 47 when it is over and the field comes back.
	 */
	static int scene;
	/**
	 * Picks the stat formula of EnemyData: 0, 1 or 2.
	 */
	static int coins;
	/**
	 * How dark (0 to 255) the next drawGradient band is.
	 */
	static int shade;
	static Font font;
	static int charWidth;

	/**
	 * Key flags: set by keyPressed, cleared by clearKeys once a screen has acted on them.
	 * keySelect is either confirm key (fire or 5); keyNum1 and keyNum3 switch heroes.
	 */
	static boolean keyUp, keyDown, keyLeft, keyRight, keyFire, keyConfirm, keyBack;
	static boolean keySoftLeft, keySelect, keyNum1, keyNum3, keyNum0;

	CharacterStats world;
	/**
	 * Hero actors by hero id.
	 */
	Actor[] actors;
	int chapter;
	/**
	 * Enemies killed.
	 */
	int enemiesKilled;
	int animStartFrame;
	/**
	 * The stage is active: 破 may be used in battle.
	 */
	boolean active;
	/**
	 * Set by the menus on each cursor move.
	 */
	boolean cursorMoved;
	String[] viewEntries;

	Image[] backgrounds, frameImages, titleFrameImages, armorImages, heroHeads, statImages, equipIcons;
	Image[] slotTabs, tabImages, skillIcons, bagImageSel, bagImageUnsel, drugIcons, edgeImages, heroFrames;
	Image[] teamImages, itemIcons;
	Image pageImage, bannerImage, okImage, levelImage, backImage, cornerImage, digits0, digits1;
	Image digits2, digits3, keyIcons, gaugeIcon, heroPortraits, moneyImage, slotImage, emptyImage;
	Image pointsIcon, recipeImage, labelImage, selectorImage, icon, bloodStoneImage;

	private TouchKeypad keypad;
	HeroMenu heroMenu;
	private WeaponEnhanceScreen shop;
	BattleScene battle;
	/**
	 * Frames drawn so far; scrolls the selected row's text.
	 */
	private int frame;
	boolean running;

	GameCanvas() {
		setFullScreenMode(true);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		charWidth = font.charWidth('\u98ce');
		// The keypad strip is 50 pixels high, laid out across the full screen width.
		keypad = new TouchKeypad(screenWidth, 50, this);
		loadImages();
		newGame();
		setState(STATE_FIELD);
	}

	private static Image[] loadAll(String path, int count) {
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++) {
			// Paths run from path + "0.png" up to path + (count - 1) + ".png". A missing file
			// gives a 1x1 image.
			images[i] = ImageLoader.load(path + i + ".png");
		}
		return images;
	}

	private void loadImages() {
		backgrounds = loadAll("/ui/bg", 3);
		frameImages = loadAll("/ui/frame", 3);
		titleFrameImages = loadAll("/ui/title", 3);
		armorImages = loadAll("/ui/armor", 2);
		heroHeads = loadAll("/ui/head", 4);
		statImages = loadAll("/ui/stat", 7);
		equipIcons = loadAll("/ui/equip", 24);
		// itemIcons and equipIcons are the same array, so both names show the same images.
		itemIcons = equipIcons;
		slotTabs = loadAll("/ui/slottab", 2);
		tabImages = loadAll("/ui/itemtab", 2);
		skillIcons = loadAll("/ui/skill", 20);
		bagImageSel = loadAll("/ui/bagon", 2);
		bagImageUnsel = loadAll("/ui/bagoff", 2);
		drugIcons = loadAll("/ui/drug", 7);
		edgeImages = loadAll("/ui/edge", 2);
		heroFrames = loadAll("/ui/texthead", 1);
		teamImages = loadAll("/ui/team", 2);
		pageImage = ImageLoader.load("/ui/page.png");
		bannerImage = ImageLoader.load("/ui/tabs.png");
		okImage = ImageLoader.load("/ui/ok.png");
		levelImage = ImageLoader.load("/ui/level.png");
		backImage = ImageLoader.load("/ui/back.png");
		cornerImage = ImageLoader.load("/ui/corner.png");
		digits0 = ImageLoader.load("/ui/num0.png");
		digits1 = ImageLoader.load("/ui/num1.png");
		digits2 = ImageLoader.load("/ui/num2.png");
		digits3 = ImageLoader.load("/ui/num3.png");
		keyIcons = ImageLoader.load("/ui/keys.png");
		gaugeIcon = ImageLoader.load("/ui/links.png");
		heroPortraits = ImageLoader.load("/ui/portraits.png");
		moneyImage = ImageLoader.load("/ui/money.png");
		slotImage = ImageLoader.load("/ui/slot.png");
		emptyImage = ImageLoader.load("/ui/empty.png");
		pointsIcon = ImageLoader.load("/ui/points.png");
		recipeImage = ImageLoader.load("/ui/recipe.png");
		labelImage = ImageLoader.load("/ui/moneylabel.png");
		selectorImage = ImageLoader.load("/ui/selector.png");
		icon = ImageLoader.load("/ui/updown.png");
		bloodStoneImage = ImageLoader.load("/ui/bloodstone.png");
	}

	/**
	 * A new game: hero 0 with the other three heroes on the roster, a starter stock of money,
	 * drugs, equipment and blood stones, chapter 1.
	 */
	private void newGame() {
		world = new CharacterStats();
		// Only ids 1 to 3 are added here; hero 0 is not added by this loop.
		for (int id = 1; id < 4; id++) {
			world.addCharacter(id);
		}
		world.money = 5000;
		world.bloodStones = 5;
		world.bag.skillsUnlocked = true;
		world.bag.addDrug(0, 5);
		world.bag.addDrug(2, 2);
		world.bag.addDrug(5, 5);
		world.bag.addDrug(7, 1);
		world.bag.addDrug(10, 2);
		world.bag.addItem(1, 0, 1);
		world.bag.addItem(9, 0, 1);
		world.bag.addItem(36, 0, 1);
		world.bag.addItem(45, 0, 1);
		world.bag.addItem(44, 0, 1);
		// One actor per hero id 0 to 3, so slotOwners values index straight into this array.
		actors = new Actor[4];
		for (int id = 0; id < actors.length; id++) {
			String[] paths = BattleScene.getSpritePaths(id);
			actors[id] = new Actor(paths[0], paths[1]);
		}
		chapter = 1;
		coins = 0;
		active = true;
	}

	/**
	 * The .sprite and .png paths of an enemy kind.
	 */
	static String[] getSpritePaths(int enemyKind) {
		return new String[] {"/spr/m" + enemyKind + ".sprite", "/spr/m" + enemyKind + ".png"};
	}

	void setState(int state) {
		gameState = state;
		clearKeys();
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			// Each frame gets 66 ms, about 15 frames a second. If tick and paint take 20 ms, the
			// thread sleeps 46 ms. A late frame still sleeps 1 ms so other threads get to run.
			long left = 66 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(left > 0 ? left : 1);
			} catch (InterruptedException e) {
				// An interrupt ends the loop thread for good.
				return;
			}
		}
	}

	/**
	 * Moves the current screen on by one frame.
	 */
	synchronized void tick() {
		// Reset every frame, so a menu sets it only for a move made in this frame.
		cursorMoved = false;
		switch (gameState) {
		case STATE_FIELD:
			if (keySoftLeft) {
				heroMenu = new HeroMenu(this);
				setState(STATE_MENU);
			} else if (keyFire || keyConfirm) {
				shop = new WeaponEnhanceScreen(this, frameImages, bloodStoneImage);
				setState(STATE_SHOP);
			} else if (keyNum0) {
				startBattle();
			}
			// Keys are cleared on every field frame, so a press that does nothing here does not
			// carry over into a later frame.
			clearKeys();
			break;
		case STATE_MENU:
			heroMenu.update();
			break;
		case STATE_SHOP:
			shop.update();
			// update() may have left the shop state. The shop is then released and the field comes
			// back; setState also clears the keys.
			if (gameState != STATE_SHOP) {
				shop.release();
				shop = null;
				setState(STATE_FIELD);
			}
			break;
		case STATE_BATTLE:
			battle.tick();
			if (scene == 47) {
				// Cleared, so the next battle does not end on its first tick.
				scene = 0;
				battle.releaseSprites();
				battle.releaseImages();
				battle = null;
				setState(STATE_FIELD);
			}
			break;
		}
	}

	/**
	 * A plain encounter of two or three enemies at about the level of hero 0, fought by the
	 * heroes in the party slots.
	 */
	private void startBattle() {
		// Counts the filled party slots (-1 is empty) so that order has no gaps.
		int members = 0;
		for (int i = 0; i < world.slotOwners.length; i++) {
			if (world.slotOwners[i] != -1) {
				members++;
			}
		}
		int[] order = new int[members];
		for (int i = 0, k = 0; i < world.slotOwners.length; i++) {
			if (world.slotOwners[i] != -1) {
				order[k++] = world.slotOwners[i];
			}
		}
		// Two or three enemies, each {kind 0 to 2, hero 0's level}.
		int[][] kinds = new int[2 + GraphicsUtil.random(2)][];
		for (int i = 0; i < kinds.length; i++) {
			kinds[i] = new int[] {GraphicsUtil.random(3), world.getLevel(0)};
		}
		battle = new BattleScene(this, order, kinds, true, false, false);
		battle.init(world, order.length, kinds.length);
		battle.loadSprites();
		battle.loadImages();
		setState(STATE_BATTLE);
	}

	protected synchronized void paint(Graphics g) {
		// The paint count drives the text scrolling in drawScrollingText.
		frame++;
		GraphicsUtil.resetClip(g);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		switch (gameState) {
		case STATE_FIELD:
			drawField(g);
			break;
		case STATE_MENU:
			fillTiled(g, backgrounds[1], 0, 0, screenWidth, screenHeight);
			heroMenu.paint(g);
			break;
		case STATE_SHOP:
			drawField(g);
			shop.paint(g);
			break;
		case STATE_BATTLE:
			battle.drawScene(g);
			break;
		}
		// The keypad is drawn last, so it stays on top of every screen.
		keypad.paint(g);
	}

	/**
	 * The field: where the party stands, with the keys that lead to each screen.
	 */
	private void drawField(Graphics g) {
		fillTiled(g, backgrounds[1], 0, 0, screenWidth, screenHeight);
		for (int i = 0; i < world.slotOwners.length; i++) {
			if (world.slotOwners[i] != -1) {
				// Each party actor advances one tick per paint. Slot i stands with its feet at (70
				// + 50i, 180), so the slots sit at x 70, 120 and 170.
				actors[world.slotOwners[i]].nextFrame();
				actors[world.slotOwners[i]].draw(g, 70 + i * 50, 180);
			}
		}
		g.setColor(0xFFFFFF);
		g.drawString("\u7b2c" + chapter + "\u7ae0  \u91d1\u94b1\uff1a" + world.money, screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
		g.drawString("\u5de6\u8f6f\u952e\uff1a\u4eba\u7269\u83dc\u5355", screenWidth / 2, 220, Graphics.TOP | Graphics.HCENTER);
		g.drawString("5\uff1a\u94c1\u5320\u94fa  0\uff1a\u6218\u6597", screenWidth / 2, 245, Graphics.TOP | Graphics.HCENTER);
	}

	public void keyPressed(int key) {
		// Negative codes are device keys: -1 to -4 are the arrows, -5 is fire, -6 and -7 are the
		// soft keys. Number keys 2, 4, 6 and 8 set the same flags as the arrows.
		switch (key) {
		case -1:
		case KEY_NUM2:
			keyUp = true;
			break;
		case -2:
		case KEY_NUM8:
			keyDown = true;
			break;
		case -3:
		case KEY_NUM4:
			keyLeft = true;
			break;
		case -4:
		case KEY_NUM6:
			keyRight = true;
			break;
		case -5:
			keyFire = keySelect = true;
			break;
		case KEY_NUM5:
			keyConfirm = keySelect = true;
			break;
		case -6:
			keySoftLeft = true;
			break;
		case -7:
			keyBack = true;
			break;
		case KEY_NUM1:
			keyNum1 = true;
			break;
		case KEY_NUM3:
			keyNum3 = true;
			break;
		case KEY_NUM0:
			keyNum0 = true;
			break;
		}
	}

	protected void pointerPressed(int x, int y) {
		keypad.handlePointerPressed(x, y);
	}

	static void clearKeys() {
		keyUp = keyDown = keyLeft = keyRight = keyFire = keyConfirm = keyBack = false;
		keySoftLeft = keySelect = keyNum1 = keyNum3 = keyNum0 = false;
	}

	/**
	 * A border from image pieces: [0] the corners, [1] the top and bottom edges, [2] the sides.
	 */
	static void drawFrame(Graphics g, Image[] pieces, int x, int y, int w, int h) {
		int edge = pieces[0].getWidth();
		// Edges are tiled first and the corners drawn over them, so each corner covers the ends of
		// its edges. Anchor 20 is TOP | LEFT.
		tile(g, pieces[1], x, y, w, pieces[1].getHeight(), pieces[1].getWidth(), pieces[1].getHeight());
		tile(g, pieces[1], x, y + h - pieces[1].getHeight(), w, pieces[1].getHeight(), pieces[1].getWidth(), pieces[1].getHeight());
		tile(g, pieces[2], x, y, pieces[2].getWidth(), h, pieces[2].getWidth(), pieces[2].getHeight());
		tile(g, pieces[2], x + w - pieces[2].getWidth(), y, pieces[2].getWidth(), h, pieces[2].getWidth(), pieces[2].getHeight());
		g.drawImage(pieces[0], x, y, 20);
		g.drawImage(pieces[0], x + w - edge, y, 20);
		g.drawImage(pieces[0], x, y + h - pieces[0].getHeight(), 20);
		g.drawImage(pieces[0], x + w - edge, y + h - pieces[0].getHeight(), 20);
	}

	/**
	 * Covers the box with copies of img.
	 */
	static void fillTiled(Graphics g, Image img, int x, int y, int w, int h) {
		tile(g, img, x, y, w, h, img.getWidth(), img.getHeight());
	}

	/**
	 * Covers the box with copies of img placed every 48 pixels.
	 */
	static void drawTiledImage48(Graphics g, Image img, int x, int y, int w, int h) {
		tile(g, img, x, y, w, h, 48, 48);
	}

	/**
	 * The step must be positive, or the loop never ends. The clip trims the last partial tile to
	 * the box, and the caller's clip comes back afterwards.
	 */
	private static void tile(Graphics g, Image img, int x, int y, int w, int h, int stepX, int stepY) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int ty = y; ty < y + h; ty += stepY) {
			for (int tx = x; tx < x + w; tx += stepX) {
				g.drawImage(img, tx, ty, 20);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * A see-through dark band of height h from y: shade / 255 of its lines are black.
	 */
	static void drawGradient(Graphics g, int x, int unused, int y, int w, int h) {
		g.setColor(0);
		for (int i = 0; i < h; i++) {
			if ((i + 1) * shade / 255 != i * shade / 255) {
				g.drawLine(x, y + i, x + w - 1, y + i);
			}
		}
	}

	/**
	 * A vertical scroll bar for entry index of total.
	 */
	static void drawProgressBar(Graphics g, int index, int total, int x, int y, int w, int h) {
		// The thumb is h / total high, never less than 4. For h 100 and total 5 the thumb is 20,
		// and index 2 puts it at y + (100 - 20) * 2 / 4 = y + 40.
		int thumb = total > 1 ? h / total : h;
		if (thumb < 4) {
			thumb = 4;
		}
		g.setColor(0x404040);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFFFFF);
		g.fillRect(x, y + (total > 1 ? (h - thumb) * index / (total - 1) : 0), w, thumb);
	}

	/**
	 * A message box in the middle of the screen.
	 */
	void drawTitleBox(Graphics g, Image tile, Image[] frame, String text) {
		// The box is the text width plus 30 of padding, 40 high, with its top at 140 on a 320-high
		// screen.
		int w = font.stringWidth(text) + 30;
		int x = (screenWidth - w) / 2;
		int y = screenHeight / 2 - 20;
		fillTiled(g, tile, x, y, w, 40);
		drawFrame(g, frame, x, y, w, 40);
		g.setColor(0xFFFFFF);
		g.drawString(text, screenWidth / 2, y + 10, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * A box of lineCount lines with line selected highlighted; a null frame uses frameImages.
	 */
	void drawChoiceBox(Graphics g, Image tile, int lineCount, int selected, Image[] frame, String[] lines) {
		int w = 0;
		for (int i = 0; i < lineCount; i++) {
			w = Math.max(w, font.stringWidth(lines[i]) + 30);
		}
		// Each line is 24 high, plus 10 for the border; the highlight is inset 5 pixels.
		int h = lineCount * 24 + 10;
		int x = (screenWidth - w) / 2;
		int y = (screenHeight - h) / 2;
		fillTiled(g, tile, x, y, w, h);
		drawFrame(g, frame != null ? frame : frameImages, x, y, w, h);
		for (int i = 0; i < lineCount; i++) {
			if (i == selected) {
				g.setColor(0x395162);
				g.fillRect(x + 5, y + 5 + i * 24, w - 10, 24);
			}
			g.setColor(0xFFFFFF);
			g.drawString(lines[i], screenWidth / 2, y + 8 + i * 24, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * A list row: icon, then the text in width pixels; a selected row scrolls a text too wide.
	 */
	void drawScrollingText(Graphics g, Image rowIcon, String text, int x, int y, int width, boolean selected) {
		g.drawImage(rowIcon, x, y, 20);
		int textX = x + rowIcon.getWidth() + 4;
		int over = font.stringWidth(text) - width;
		// The shift cycles from 0 to over + 19. Above over it stays at over, so the end of the
		// text rests for about 20 frames before the text jumps back. A row that fits never moves.
		int shift = selected && over > 0 ? frame % (over + 20) : 0;
		g.clipRect(textX, y, width, font.getHeight());
		g.setColor(selected ? 0xFFE25C : 0xFFFFFF);
		g.drawString(text, textX - (shift > over ? over : shift), y, 20);
		// The clip goes back to the full screen, not to the caller's clip.
		GraphicsUtil.resetClip(g);
	}

	/**
	 * Wrapped text in a box; what does not fit in h is left out.
	 */
	void drawBottomText(Graphics g, int mode, String text, int x, int y, int w, int h) {
		String[] lines = GraphicsUtil.wrapText(text, w);
		g.clipRect(x, y, w, h);
		g.setColor(0xFFFFFF);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, y + i * font.getHeight(), 20);
		}
		GraphicsUtil.resetClip(g);
	}

	/**
	 * The corner image at the four corners of a size by size square.
	 */
	void drawCorners(Graphics g, Image corner, int x, int y, int size) {
		g.drawImage(corner, x, y, 20);
		// Anchors 24, 36 and 40 are TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT, so all four images
		// sit inside the square.
		g.drawImage(corner, x + size, y, 24);
		g.drawImage(corner, x, y + size, 36);
		g.drawImage(corner, x + size, y + size, 40);
	}

	/**
	 * An icon with two lines of text beside it.
	 */
	void drawTwoLineLabel(Graphics g, Image labelIcon, String line1, String line2, int x, int y, int width, boolean selected) {
		g.drawImage(labelIcon, x, y, 20);
		g.setColor(selected ? 0xFFE25C : 0xFFFFFF);
		g.drawString(line1, x + labelIcon.getWidth() + 4, y, 20);
		g.drawString(line2, x + labelIcon.getWidth() + 4, y + font.getHeight(), 20);
	}

	/**
	 * The list cursor: its image at the left and an outline width pixels long.
	 */
	void drawSelector(Graphics g, Image img, int x, int y, int width) {
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, width, img.getHeight());
		g.drawImage(img, x, y, 20);
	}
}
