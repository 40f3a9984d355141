import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void theFieldLeadsToEachScreenAndBack() throws Exception {
		GameRunner game = new GameRunner();
		game.frames(2);
		assertEquals(GameCanvas.STATE_FIELD, GameCanvas.gameState);

		game.press(-6);
		assertEquals(GameCanvas.STATE_MENU, GameCanvas.gameState);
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
		game.frames(15);
	}
}
