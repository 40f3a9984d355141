/*
 * Drives the smith's enhancement from the field. Each test sets money and blood stones and starts
 * from an empty bag. enhance then picks the first weapon, adds bonus points with -2, saves the
 * panel text, confirms, waits 20 frames, and backs out to the field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The smith's weapon enhancement, reached from the field with 5.
 */
public class ShopTest {

	private GameRunner game;
	private CharacterStats world;
	/**
	 * The strings the bonus panel showed before the last attempt.
	 */
	private String panel;

	@Before
	public void openTheWeaponList() throws Exception {
		game = new GameRunner();
		world = game.canvas.world;
		world.bag.equipItems = null;
		world.money = 100000;
		world.bloodStones = 100;
	}

	/**
	 * Chooses the first weapon, adds bonus points, confirms and closes the result.
	 */
	private void enhance(int bonus) {
		game.press(GameCanvas.KEY_NUM5);
		game.press(-5);
		game.press(-5);
		for (int i = 0; i < bonus; i++) {
			game.press(-2);
		}
		panel = game.shown.toString();
		game.press(-5);
		game.frames(20);
		game.press(-5);
		game.press(-7);
		game.press(-7);
		assertEquals(GameCanvas.STATE_FIELD, GameCanvas.gameState);
	}

	@Test
	public void aSureEnhancementChargesAndRaisesTheWeapon() {
		world.bag.addItem(36, 0, 1);
		enhance(60);
		// the panel shows the price charged
		assertTrue(panel.indexOf("\n" + (150 * 20 / 100 + 6000) + "\n") >= 0);
		assertEquals(100000 - 150 * 20 / 100 - 6000, world.money);
		assertEquals(99, world.bloodStones);
		assertEquals(37, world.bag.equipItems[0].id);
	}

	@Test
	public void aFailedEnhancementStillChargesTheBonusChosen() {
		world.bag.addItem(36, 0, 1);
		int tries = 0;
		// Repeats until an attempt leaves the weapon at 36. Each try costs 30 plus 100 for the one
		// bonus point, and one stone.
		while (world.bag.equipItems[0].id != 36 || tries == 0) {
			world.bag.equipItems = null;
			world.bag.addItem(36, 0, 1);
			int money = world.money;
			enhance(1);
			assertEquals(money - 30 - 100, world.money);
			tries++;
		}
		assertEquals(100 - tries, world.bloodStones);
	}

	@Test
	public void refusalsChargeNothing() {
		world.bag.addItem(36, 0, 1);
		world.money = 29;
		// 29 money, then 0 stones: both attempts are refused with nothing charged.
		enhance(0);
		world.money += 1000;
		world.bloodStones = 0;
		enhance(0);
		assertEquals(1029, world.money);
		assertEquals(36, world.bag.equipItems[0].id);
		world.bloodStones = 1;
		world.bag.equipItems = null;
		world.bag.addItem(44, 0, 1);
		// Item 44 with 60 bonus points is refused too, with money and stones unchanged.
		enhance(60);
		assertEquals(1029, world.money);
		assertEquals(1, world.bloodStones);
	}
}
