/*
 * Feeds pointer presses to the canvas. Presses on the strip below y 320 act as keys that open
 * menus, close them and start a battle; a press in the game area changes nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Presses on the touch strip below the 240x320 game area.
 */
public class KeypadTest {

	private static void touch(GameRunner game, int x, int y) {
		game.canvas.pointerPressed(x, y);
		game.frames(1);
	}

	@Test
	public void theStripOpensTheMenuLeavesItAndStartsABattle() throws Exception {
		GameRunner game = new GameRunner();
		touch(game, 30, 330);
		assertEquals(GameCanvas.STATE_MENU, GameCanvas.gameState);
		game.frames(15);
		touch(game, 200, 360);
		touch(game, 200, 330);
		touch(game, 200, 330);
		assertEquals(GameCanvas.STATE_FIELD, GameCanvas.gameState);
		touch(game, 150, 330);
		touch(game, 135, 360);
		assertEquals(GameCanvas.STATE_BATTLE, GameCanvas.gameState);
	}

	@Test
	public void aPressOutsideTheCellsChangesNothing() throws Exception {
		GameRunner game = new GameRunner();
		// pointerPressed alone, before any frame runs, leaves keySoftLeft false for a press at y
		// 100.
		game.canvas.pointerPressed(30, 100);
		assertFalse(GameCanvas.keySoftLeft);
		game.frames(1);
		assertEquals(GameCanvas.STATE_FIELD, GameCanvas.gameState);
	}
}
