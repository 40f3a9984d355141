/*
 * Drives a GameRunner with frames and key presses, asserting after each step that the static
 * GameCanvas.gameState goes from the field to the menu, shop and battle screens and back to the
 * field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {

	@Test
	public void theFieldLeadsToEachScreenAndBack() throws Exception {
		GameRunner game = new GameRunner();
		game.frames(2);
		assertEquals(GameCanvas.STATE_FIELD, GameCanvas.gameState);

		game.press(-6);
		assertEquals(GameCanvas.STATE_MENU, GameCanvas.gameState);
		// Fifteen frames run in the menu before the next press.
		game.frames(15);
		game.press(-7);
		assertEquals(GameCanvas.STATE_FIELD, GameCanvas.gameState);

		game.press(GameCanvas.KEY_NUM5);
		assertEquals(GameCanvas.STATE_SHOP, GameCanvas.gameState);
		game.press(-2);
		game.press(-5);
		assertEquals(GameCanvas.STATE_FIELD, GameCanvas.gameState);

		game.press(GameCanvas.KEY_NUM0);
		assertEquals(GameCanvas.STATE_BATTLE, GameCanvas.gameState);
		// the command menu shows its button (placeholder colour) at (104, 110)
		assertFalse(game.pixel(110, 115) == 0x7F8C8D);
		// The pixel must differ from the placeholder colour before these fifteen frames and equal
		// it after them.
		game.frames(15);
		assertEquals(0x7F8C8D, game.pixel(110, 115));
	}
}
