/*
 * Drives whole battles through GameRunner. Each test first sets up the shared CharacterStats, then
 * presses 0 on the field to start a fight, then feeds keys and frames while reading and writing
 * BattleScene's private fields by reflection. The helpers keep the usual order: set the party,
 * start the battle, wait for state 1, then pick a command button. Once the scene exists, tests
 * overwrite enemy fields such as hp, attack and dodge. Results are checked on the world
 * afterwards: money, experience, bag counts, HP and MP.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * Battles started from the field with 0, fought through the keys.
 */
public class BattleTest {

	/**
	 * A new runner per test; get and set always reach the battle its canvas holds at that moment.
	 */
	private GameRunner game;
	private CharacterStats world;

	@Before
	public void start() throws Exception {
		game = new GameRunner();
		world = game.canvas.world;
	}

	/**
	 * Starts a battle with these heroes in the party and runs it to the first command menu.
	 */
	private void fight(int[] party) {
		// One hero id per party slot, with -1 for an empty slot as in {0, -1, -1}. It is written
		// before 0 is pressed so the battle is built from it.
		world.slotOwners = party;
		game.press(GameCanvas.KEY_NUM0);
		untilCommandMenu();
	}

	private void untilCommandMenu() {
		// Gives up after 500 frames without failing, leaving callers with whatever state was
		// reached. Comparing through Integer.valueOf(1).equals stays false for a null or
		// non-Integer value.
		for (int i = 0; i < 500 && !Integer.valueOf(1).equals(get("state")); i++) {
			game.frames(1);
		}
	}

	private Object get(String name) {
		try {
			// getDeclaredField sees only fields declared on BattleScene itself. Reading
			// game.canvas.battle each time means a scene swapped in by a test is seen.
			Field field = BattleScene.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(game.canvas.battle);
		} catch (Exception e) {
			// Reflection failures, such as a misspelt field name, become unchecked so the test
			// stops at once.
			throw new RuntimeException(e);
		}
	}

	private void set(String name, Object value) {
		try {
			Field field = BattleScene.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(game.canvas.battle, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Chooses command button step (攻击, 技能, 商店, 物品, 破) in the command menu.
	 */
	private void command(int step) {
		// Each press of -4 moves one button along. For example, step 2 presses it twice to reach
		// 商店, and -5 then confirms.
		for (int i = 0; i < step; i++) {
			game.press(-4);
		}
		game.press(-5);
	}

	private int drugs() {
		int count = 0;
		// A null consumables array counts as an empty bag and gives 0.
		for (int i = 0; world.bag.consumables != null && i < world.bag.consumables.length; i++) {
			count += world.bag.consumables[i].count;
		}
		return count;
	}

	@Test
	public void attackingWinsAndPaysExperienceMoneyAndDrops() {
		fight(new int[] {0, 1, 2});
		Sprite[] allies = (Sprite[]) get("allies");
		// By the first command menu, hero 0's sprite has moved onto the screen.
		assertTrue(allies[0].x < GameCanvas.screenWidth);
		int money = world.money;
		int bag = drugs();
		int[] level = new int[3], exp = new int[3], rank = new int[3], mp = new int[3];
		for (int h = 0; h < 3; h++) {
			level[h] = world.getLevel(h);
			exp[h] = world.getExp(h);
			rank[h] = world.getSkillPoints(h);
			mp[h] = world.calcMaxMp(h);
		}
		EnemyData[] enemies = (EnemyData[]) get("enemies");
		int gold = 0, gain = 0;
		for (int k = 0; k < enemies.length; k++) {
			// At 1 HP each enemy falls to any hit. gain adds a tenth of each max HP with integer
			// division per enemy, so max HP 210 and 165 give 21 + 16 = 37.
			enemies[k].hp = 1;
			gold += enemies[k].gold;
			gain += enemies[k].maxHp / 10;
		}
		// fire every 13 frames, so each result panel has slid in and is drawn before it closes
		StringBuffer panels = new StringBuffer();
		// The 6000-frame bound stops a battle that never ends; the assertion after the loop then
		// fails.
		for (int i = 0; i < 6000 && GameCanvas.gameState == GameCanvas.STATE_BATTLE; i++) {
			if (i % 13 == 0) {
				game.press(-5);
			} else {
				game.frames(1);
			}
			// shown holds only the last frame's strings, so every frame drawing a level-up line is
			// kept.
			if (game.shown.indexOf("真气+") >= 0) {
				panels.append(game.shown);
			}
		}
		assertEquals(GameCanvas.STATE_FIELD, GameCanvas.gameState);
		assertEquals(money + gold, world.money);
		// The win is expected to add exactly one consumable per enemy to the bag.
		assertEquals(bag + enemies.length, drugs());
		// each living hero gains a tenth of each enemy's max HP, and a skill point per level
		CharacterStats table = new CharacterStats();
		for (int h = 0; h < 3; h++) {
			if (world.getHp(h) > 0) {
				int total = world.getExp(h) - exp[h];
				// Experience spent on level-ups is added back to the change in exp. A rise from
				// level 1 to 3 adds the needs at levels 1 and 2, 2 + 10 = 12 by the table
				// ModelTest checks.
				for (int l = level[h]; l < world.getLevel(h); l++) {
					table.setLevel(0, l);
					total += table.getExpNeeded(0);
				}
				assertEquals(gain, total);
				assertEquals(rank[h] + world.getLevel(h) - level[h], world.getSkillPoints(h));
				// the level-up panel shows the rise of max MP
				assertTrue(world.getLevel(h) == level[h] || panels.indexOf("真气+" + (world.calcMaxMp(h) - mp[h]) + "\n") >= 0);
			}
		}
	}

	@Test
	public void aPartyThatFallsLosesAndGoesBackToTheField() {
		// Every hero enters the fight at 1 HP.
		for (int id = 0; id < 3; id++) {
			world.setHp(id, 1);
		}
		fight(new int[] {0, 1, 2});
		// Fire is pressed every frame, attacking at each menu, until state 11, which the next
		// assertion ties to every hero at 0 HP.
		for (int i = 0; i < 3000 && !Integer.valueOf(11).equals(get("state")); i++) {
			game.press(-5);
		}
		assertEquals(0, world.getHp(1) + world.getHp(2) + world.getHp(0));
		// One more fire leaves state 11 for the field.
		game.press(-5);
		assertEquals(GameCanvas.STATE_FIELD, GameCanvas.gameState);
	}

	@Test
	public void enemiesHitOtherHeroesThanTheFirst() {
		fight(new int[] {0, 1, 2});
		EnemyData[] enemies = (EnemyData[]) get("enemies");
		for (int k = 0; k < enemies.length; k++) {
			// At 100000 HP the enemies outlast the loop, so the fight goes on through their turns.
			enemies[k].hp = enemies[k].maxHp = 100000;
		}
		// Stops as soon as hero 1 or hero 2 has lost any HP, with 600 presses as the bound.
		for (int i = 0; i < 600 && world.getHp(1) == world.calcMaxHp(1) && world.getHp(2) == world.calcMaxHp(2); i++) {
			game.press(-5);
		}
		assertTrue(world.getHp(1) < world.calcMaxHp(1) || world.getHp(2) < world.calcMaxHp(2));
	}

	@Test
	public void fleeingEndsTheBattleOrSpendsTheTurn() {
		fight(new int[] {0, -1, -1});
		EnemyData[] enemies = (EnemyData[]) get("enemies");
		for (int k = 0; k < enemies.length; k++) {
			// With attack 0, failed flee attempts leave hero 0 alive, which the final assertion
			// needs.
			enemies[k].attack = 0;
		}
		int exp = world.getExp(0);
		for (int i = 0; i < 300 && GameCanvas.gameState == GameCanvas.STATE_BATTLE; i++) {
			// After each -7 the inner loop runs frames until the command menu is back or the
			// battle is over.
			game.press(-7);
			// a failed flee spends the hero's turn: the enemies act before the next command menu
			boolean enemiesActed = false;
			for (int j = 0; j < 500 && GameCanvas.gameState == GameCanvas.STATE_BATTLE && !Integer.valueOf(1).equals(get("state")); j++) {
				enemiesActed |= Integer.valueOf(9).equals(get("state"));
				game.frames(1);
			}
			assertTrue(GameCanvas.gameState != GameCanvas.STATE_BATTLE || enemiesActed);
		}
		assertEquals(GameCanvas.STATE_FIELD, GameCanvas.gameState);
		// Fleeing pays no experience.
		assertEquals(exp, world.getExp(0));
		assertTrue(world.getHp(0) > 0);
	}

	@Test
	public void aHeavyEnemyHitFlashesTheScreen() {
		fight(new int[] {0, -1, -1});
		// what an enemy skill's heavy hit sets: a black flash, no shake
		set("flashBlack", Boolean.TRUE);
		set("flashing", Boolean.TRUE);
		// One frame is drawn with the flags set; pixel (120, 40) must then read 0x000000.
		game.frames(1);
		assertEquals(0, game.pixel(120, 40));
	}

	@Test
	public void aBattleThatForbidsFleeingSaysSo() {
		fight(new int[] {0, -1, -1});
		// Replaces the scene the fight built with one made with all three boolean arguments false.
		// It is initialised with the world and given sprites and images before the canvas uses it.
		BattleScene scene = new BattleScene(game.canvas, new int[] {0}, new int[][] {{0, 0}}, false, false, false);
		scene.init(world, 1, 1);
		scene.loadSprites();
		scene.loadImages();
		game.canvas.battle = scene;
		untilCommandMenu();
		game.press(-7);
		// State 14 follows -7 in this scene, and after 20 frames the command menu, state 1, is
		// reached again.
		assertEquals(14, get("state"));
		game.frames(20);
		untilCommandMenu();
		assertEquals(1, get("state"));
	}

	@Test
	public void aSkillSpendsMpAndHurtsTheEnemy() {
		fight(new int[] {0, -1, -1});
		EnemyData enemy = ((EnemyData[]) get("enemies"))[0];
		// Dodge 0 so that the enemy is expected to take the skill's hit.
		enemy.dodge = 0;
		command(1);
		game.press(-5);
		game.press(-5);
		untilCommandMenu();
		// The expected MP assumes hero 0 entered with full MP and paid the cost of its first
		// talent once.
		assertEquals(world.calcMaxMp(0) - world.talents[0][0].cost, world.getMp(0));
		assertTrue(enemy.hp < enemy.maxHp);
	}

	@Test
	public void skillRefusals() {
		// Level 20, with talent columns 2 and 4 raised from -1 (not learned) to level 0;
		// refreshEffects rebuilds the talents from skillLevels.
		world.changeLevel(0, 20, 0);
		world.skillLevels[0][2] = 0;
		world.skillLevels[0][4] = 0;
		world.refreshEffects(0);
		// Hero 1 is in the party but has 0 HP.
		world.setHp(1, 0);
		fight(new int[] {0, 1, -1});
		world.setMp(0, 0);
		command(1);
		game.press(-5);
		// With MP 0, choosing the first skill ends in phase 3. The later choices, after refilling
		// MP and moving with -2 and -1, end in phases 4, 2 and 5.
		assertEquals(3, get("phase"));
		game.press(-5);
		world.setMp(0, world.calcMaxMp(0));
		game.press(-2);
		game.press(-2);
		game.press(-5);
		assertEquals(4, get("phase"));
		game.press(-5);
		game.press(-1);
		game.press(-5);
		assertEquals(2, get("phase"));
		game.press(-2);
		game.press(-5);
		assertEquals(5, get("phase"));
	}

	@Test
	public void theShopSellsForMoneyUpToWhatCanBeCarried() {
		fight(new int[] {0, -1, -1});
		// This record only supplies the potion price, which ModelTest reads as 50.
		DrugData potion = new DrugData(0, 0);
		int money = world.money;
		int bag = drugs();
		command(2);
		game.press(-5);
		// the amount: right and up raise it, left lowers it
		game.press(-4);
		// The amount is raised twice and lowered once and two are bought, so it starts at 1. At
		// price 50, money falls by 100.
		game.press(-1);
		game.press(-3);
		game.press(-5);
		// buyResult is 0 for a completed purchase, 1 with no money, and 2 with 99 already in the
		// first bag place.
		assertEquals((byte) 0, get("buyResult"));
		assertEquals(money - 2 * potion.price, world.money);
		assertEquals(bag + 2, drugs());
		game.press(-5);
		world.money = 0;
		game.press(-5);
		game.press(-5);
		assertEquals((byte) 1, get("buyResult"));
		game.press(-5);
		world.money = 100000;
		world.bag.consumables[0].count = 99;
		game.press(-5);
		game.press(-5);
		assertEquals((byte) 2, get("buyResult"));
	}

	@Test
	public void aDrugHealsAHeroAndAKeyItemCannotBeUsed() {
		// The bag is emptied, then drug 0 and drug 13 are added. Using up the single drug 0 leaves
		// 13 at index 0.
		world.bag.consumables = null;
		world.bag.addDrug(0, 1);
		world.bag.addDrug(13, 1);
		world.setHp(0, 10);
		fight(new int[] {0, -1, -1});
		EnemyData[] enemies = (EnemyData[]) get("enemies");
		for (int k = 0; k < enemies.length; k++) {
			enemies[k].attack = 0;
		}
		command(3);
		// Down selects drug 13, and choosing it gives phase 5 instead of a use.
		game.press(-2);
		game.press(-5);
		assertEquals(5, get("phase"));
		game.press(-5);
		game.press(-1);
		game.press(-5);
		game.press(-5);
		untilCommandMenu();
		// Drug 0 heals 30% of max HP, so at max HP 200 the hero goes from 10 to 70.
		assertEquals(10 + world.calcMaxHp(0) * 30 / 100, world.getHp(0));
		assertEquals(13, world.bag.consumables[0].drugId);
	}

	@Test
	public void poStrikesEveryEnemyOnceTheStageIsActive() {
		// With the stage inactive, 破 only shows lockedNotice and the battle stays in state 1, even
		// after 25 frames and another fire.
		game.canvas.active = false;
		fight(new int[] {0, -1, -1});
		command(4);
		assertEquals(Boolean.TRUE, get("lockedNotice"));
		assertEquals(1, get("state"));
		game.frames(25);
		game.press(-5);
		assertEquals(Boolean.TRUE, get("lockedNotice"));

		game.canvas.active = true;
		// With the stage active and hero 0 at level 10, the next fire uses 破.
		world.setLevel(0, 10);
		game.press(-5);
		EnemyData[] enemies = (EnemyData[]) get("enemies");
		for (int i = 0; i < 300 && !Integer.valueOf(1).equals(get("state")) && GameCanvas.gameState == GameCanvas.STATE_BATTLE; i++) {
			game.frames(1);
		}
		for (int k = 0; k < enemies.length; k++) {
			assertTrue(enemies[k].hp < enemies[k].maxHp);
		}
		// Once 破 has struck, blackScreen is false again.
		assertFalse(((Boolean) get("blackScreen")).booleanValue());
	}

	@Test
	public void poHitsWithTheActingHerosAttackAndOnlyThisHit() {
		// Hero 0 is dead, so hero 1 acts.
		world.setHp(0, 0);
		world.setLevel(1, 10);
		fight(new int[] {0, 1, -1});
		Sprite[] allies = (Sprite[]) get("allies");
		Sprite[] units = (Sprite[]) get("enemyUnits");
		EnemyData[] enemies = (EnemyData[]) get("enemies");
		allies[1].attackBoost = 20;
		for (int k = 0; k < enemies.length; k++) {
			enemies[k].hp = enemies[k].maxHp = 100000;
			// damage a sprite still holds from an earlier hit
			units[k].damage = 500;
		}
		command(4);
		for (int i = 0; i < 300 && enemies[0].hp == 100000; i++) {
			game.frames(1);
		}
		// Attack × (100 + boost 20)% × gem power% × (70 + 10 per level at level 10)%, divided in
		// this order. Attack 100 and power 100 give 100·120·100·170/100/100/100 = 204; armor is
		// then taken off, never below 0.
		int hit = world.calcAttack(1) * 120 * world.gems[world.gemIndex].power * (70 + 10 * 10) / 100 / 100 / 100;
		for (int k = 0; k < enemies.length; k++) {
			assertEquals(100000 - Math.max(0, hit - enemies[k].armor), enemies[k].hp);
		}
	}

	@Test
	public void anAttackBoostEndsWithItsTimer() {
		fight(new int[] {0, -1, -1});
		EnemyData[] enemies = (EnemyData[]) get("enemies");
		for (int k = 0; k < enemies.length; k++) {
			enemies[k].hp = enemies[k].maxHp = 100000;
			enemies[k].attack = 0;
		}
		Sprite hero = ((Sprite[]) get("allies"))[0];
		hero.attackBoost = 50;
		// shieldTimer at 1 is the timer the test expects to run out after one attack turn, taking
		// the boost of 50 back to 0.
		hero.shieldTimer = 1;
		command(0);
		game.press(-5);
		untilCommandMenu();
		assertEquals(0, hero.attackBoost);
	}
}
