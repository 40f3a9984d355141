/*
 * Opens each tab of the hero menu from the field and checks what the keys do there. Most checks
 * read the message a fire press brings up, taken from HeroMenu's private fields by reflection.
 * openTab presses -6, runs 12 frames, then steps right with -4 to the tab and confirms.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * Each tab of the hero menu, opened from the field with the left soft key.
 */
public class HeroMenuTest {

	private GameRunner game;
	private CharacterStats world;

	@Before
	public void start() throws Exception {
		game = new GameRunner();
		world = game.canvas.world;
	}

	private void openTab(int tab) {
		game.press(-6);
		game.frames(12);
		for (int i = 0; i < tab; i++) {
			game.press(-4);
		}
		game.press(-5);
	}

	private Object menuField(String name) throws Exception {
		Field field = HeroMenu.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(game.canvas.heroMenu);
	}

	/**
	 * Presses fire and returns the message it brought up, closing it.
	 */
	private String fireMessage() throws Exception {
		game.press(-5);
		String message = (String) menuField("messageText");
		game.press(-5);
		return message;
	}

	@Test
	public void statusSwitchesHeroesAndTheMenuGoesBackToTheField() throws Exception {
		openTab(0);
		game.press(-4);
		// Right on the status tab moves to hero 1; two presses of -7 close the menu back to the
		// field.
		assertEquals(Integer.valueOf(1), menuField("heroIndex"));
		game.press(-7);
		game.press(-7);
		assertEquals(GameCanvas.STATE_FIELD, GameCanvas.gameState);
	}

	@Test
	public void equipmentIsPutOnAndTakenOff() throws Exception {
		int attack = world.calcAttack(0);
		openTab(1);
		game.press(-4);
		// The first choice puts item 36 into slot 0 and adds 8 attack. The next one to the right
		// asks for a higher hero level. -3 then takes the gear off, and a second try finds nothing
		// to remove.
		assertEquals("装备成功", fireMessage());
		assertEquals(36, world.slotItems[0][0].id);
		assertEquals(attack + 8, world.calcAttack(0));
		game.press(-4);
		assertEquals("主角等级未达到", fireMessage());
		game.press(-3);
		assertEquals("卸下装备成功", fireMessage());
		assertEquals(attack, world.calcAttack(0));
		assertEquals("无装备可以卸下", fireMessage());
	}

	@Test
	public void skillsAreLearnedWithSkillPoints() throws Exception {
		openTab(2);
		// Learning the first skill costs one skill point. With none it is refused; with one it
		// reaches level 1 and the point is spent.
		assertEquals("潜能点不够", fireMessage());
		world.setSkillPoints(0, 1);
		game.press(-5);
		assertEquals(1, world.talents[0][0].level);
		assertEquals(0, world.getSkillPoints(0));
		world.setSkillPoints(0, 1);
		game.press(-2);
		assertEquals("未达到可学习等级", fireMessage());
		// Level 7 in column 0 is that skill's maximum, so learning is refused.
		world.skillLevels[0][0] = 7;
		world.refreshEffects(0);
		game.press(-1);
		assertEquals("已达到最大等级", fireMessage());
	}

	@Test
	public void theBagSellsEquipmentAndUsesDrugs() throws Exception {
		int money = world.money;
		openTab(3);
		game.press(-5);
		game.press(-5);
		game.press(-7);
		game.frames(1);
		assertEquals(Boolean.FALSE, menuField("dialogOpen"));
		game.press(-5);
		game.press(-2);
		game.press(-5);
		game.press(-5);
		// Selling pays half the ChestReward price of record 1, and the item with id 9 moves into
		// the first bag place.
		assertEquals(money + new ChestReward(1, 1).price / 2, world.money);
		assertEquals(9, world.bag.equipItems[0].id);

		game.press(-7);
		game.press(-4);
		game.press(-5);
		world.setHp(0, 10);
		game.press(-5);
		game.press(-5);
		game.press(-5);
		assertEquals(10 + world.calcMaxHp(0) * 30 / 100, world.getHp(0));
		// Hero 0 heals 30% of max HP from 10, and one drug is used, leaving 4.
		assertEquals(4, world.bag.consumables[0].count);
		world.setHp(0, 0);
		game.press(-5);
		game.press(-5);
		// A hero at 0 HP is refused the drug and stays at 0.
		assertEquals("不能使用", fireMessage());
		assertEquals(0, world.getHp(0));
	}

	@Test
	public void theTextPageShowsTheChapter() throws Exception {
		openTab(4);
		String[] lines = (String[]) menuField("sayLines");
		assertTrue(lines[0].startsWith("第一章"));
	}

	@Test
	public void theTeamKeepsItsLeaderAndALivingMember() throws Exception {
		openTab(5);
		assertEquals("主角不能离开队伍", fireMessage());
		game.press(-2);
		game.press(-2);
		game.press(-2);
		// Three presses of -2 reach a hero the party has no room for.
		assertEquals("超过最大人数", fireMessage());
		game.press(-1);
		world.setHp(0, 0);
		world.setHp(1, 0);
		assertEquals("要战斗必有一人活", fireMessage());
		world.setHp(0, 100);
		world.setHp(2, 0);
		game.press(-5);
		// With hero 0 still living, removing the member in slot 2 shows no message and sets the
		// slot to -1.
		assertNull(menuField("messageText"));
		assertEquals(-1, world.slotOwners[2]);
	}
}
