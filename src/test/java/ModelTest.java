/*
 * Checks the data classes without a running game. Covers the records DrugData and EnemyData read,
 * and CharacterStats rules for equipment, talents, gems, party slots, experience and the gear
 * preview. Each test builds its own CharacterStats. EnemyData depends on the static
 * GameCanvas.coins, which the enemy test sets and puts back to 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The data model through the real records and CharacterStats.
 */
public class ModelTest {

	@Test
	public void drugRecordsLoadFromTheShippedFile() {
		DrugData potion = new DrugData(0, 0);
		assertEquals("金创药", potion.displayName);
		assertEquals(30, potion.hpPercent);
		assertEquals(50, potion.price);
		assertEquals(1, new DrugData(2, 0).scope);
		DrugData bracelet = new DrugData(50, 0);
		assertEquals("\u7389\u956f", bracelet.displayName);
		// The bracelet record costs the same as record 13.
		assertEquals(new DrugData(13, 0).price, bracelet.price);
		// Record 60 is past the data, so the name is empty and the price is 0.
		DrugData unknown = new DrugData(60, 0);
		assertEquals("", unknown.displayName);
		assertEquals(0, unknown.price);
	}

	@Test
	public void enemyRecordsGrowWithTheirLevelOnlyForKnownCoins() {
		GameCanvas.coins = 0;
		EnemyData wolf = new EnemyData(1, 2);
		assertEquals("野狼", wolf.label);
		// With coins 0, a level-2 wolf adds two steps: 160 + 50 = 210 HP and 35 + 10 = 45 attack.
		// With coins 3 its max HP is 0.
		assertEquals(160 + 2 * 25, wolf.maxHp);
		assertEquals(35 + 2 * 5, wolf.attack);
		assertArrayEquals(new int[] {5, 10, 15}, wolf.items);
		GameCanvas.coins = 3;
		assertEquals(0, new EnemyData(1, 2).maxHp);
		// coins is static, so it is reset for later tests.
		GameCanvas.coins = 0;
	}

	@Test
	public void equipChoicesListWeaponsOfTheHeroAndGearOfTheSlot() {
		CharacterStats stats = new CharacterStats();
		stats.bag.addItem(36, 0, 2);
		stats.bag.addItem(45, 0, 1);
		stats.bag.addItem(1, 0, 1);
		// Slot 0 for hero 0 lists only item 36, stacked as count 2, and leaves 45 out. Slot 1
		// lists item 1, and slot 4 has no choices, so equipChoices is null.
		stats.loadEquipChoices(0, 0);
		assertEquals(1, stats.equipChoices.length);
		assertEquals(36, stats.equipChoices[0].id);
		assertEquals(2, stats.equipChoices[0].count);
		stats.loadEquipChoices(1, 0);
		assertEquals(1, stats.equipChoices[0].id);
		stats.loadEquipChoices(4, 0);
		assertNull(stats.equipChoices);
	}

	@Test
	public void talentsAndItemsRaiseTheStats() {
		CharacterStats stats = new CharacterStats();
		stats.addCharacter(1);
		int hp = stats.calcMaxHp(1);
		stats.skillLevels[1][2] = 0;
		stats.refreshEffects(1);
		// Talent column 2 at level 0 adds 3%, so 200 max HP becomes 206. Item 1 adds 40 before the
		// percent.
		assertEquals(hp * 103 / 100, stats.calcMaxHp(1));
		stats.bag.addItem(1, 0, 1);
		stats.equipItem(1, 1, 1, 0);
		assertEquals((hp + 40) * 103 / 100, stats.calcMaxHp(1));
	}

	@Test
	public void gemsUnlockEveryTenLevelsOfHeroZero() {
		CharacterStats stats = new CharacterStats();
		assertEquals(0, stats.gems[0].level);
		assertEquals(-1, stats.gems[1].level);
		// Reaching level 10 unlocks gem 1 at level 0, while gem 2 stays at -1.
		stats.changeLevel(0, 10, 0);
		stats.refreshEffects(0);
		assertEquals(0, stats.gems[1].level);
		assertEquals(-1, stats.gems[2].level);
	}

	@Test
	public void theRosterAndThePartySlots() {
		CharacterStats stats = new CharacterStats();
		stats.addCharacter(1);
		stats.addActive(1);
		// addActive fills the first empty slot, and removeActive sets that slot back to -1.
		assertArrayEquals(new int[] {0, 1}, stats.activeIds);
		assertArrayEquals(new int[] {0, 1, -1}, stats.slotOwners);
		stats.removeActive(1);
		assertArrayEquals(new int[] {0}, stats.activeIds);
		assertArrayEquals(new int[] {0, -1, -1}, stats.slotOwners);
	}

	@Test
	public void experienceNeededPerLevel() {
		CharacterStats stats = new CharacterStats();
		// Levels 0, 1 and 2 need 1, 2 and 10 experience; level 10 needs 170.
		int[] expected = {1, 2, 10};
		for (int level = 0; level < expected.length; level++) {
			stats.setLevel(0, level);
			assertEquals(expected[level], stats.getExpNeeded(0));
		}
		stats.setLevel(0, 10);
		assertEquals(170, stats.getExpNeeded(0));
	}

	@Test
	public void takingGearOffKeepsHpAndMpWithinTheNewMaxima() {
		CharacterStats stats = new CharacterStats();
		stats.bag.addItem(27, 0, 1);
		stats.equipItem(0, 4, 27, 0);
		stats.setHp(0, stats.calcMaxHp(0));
		stats.setMp(0, stats.calcMaxMp(0));
		// Item -1 with -1 takes slot 4 off. HP and MP that filled the old maxima are cut to the
		// new ones.
		stats.equipItem(0, 4, -1, -1);
		assertEquals(stats.calcMaxHp(0), stats.getHp(0));
		assertEquals(stats.calcMaxMp(0), stats.getMp(0));
	}

	private static int[] sheet(CharacterStats stats, int h) {
		return new int[] {stats.calcMaxHp(h), stats.calcMaxMp(h), stats.calcAttack(h), stats.calcDefense(h),
				stats.calcCritical(h), stats.calcBlock(h)};
	}

	@Test
	public void theGearPreviewShowsWhatEquippingChangesWithTalentsLearned() {
		CharacterStats stats = new CharacterStats();
		stats.hpBonus = 50;
		stats.mpBonus = 30;
		for (int h = 0; h < 4; h++) {
			if (h > 0) {
				stats.addCharacter(h);
			}
			for (int col = 0; col < 5; col++) {
				stats.skillLevels[h][col] = 3;
			}
			stats.refreshEffects(h);
			// a weapon of the hero's own, then clothes, shoes, a pendant and a ring
			int[] items = {36 + 9 * h + 4, 4, 13, 22, 31};
			for (int slot = 0; slot < 5; slot++) {
				int item = items[slot];
				int[] before = sheet(stats, h);
				// Each previewed stat must differ from the stat before by as much as equipping
				// really changes it.
				int[] preview = {stats.calcMaxHpWith(h, slot, item, 0), stats.calcMaxMpWith(h, slot, item, 0),
						stats.calcAttackWith(h, slot, item, 0), stats.calcDefenseWith(h, slot, item, 0),
						stats.calcCriticalWith(h, slot, item, 0), stats.calcBlockWith(h, slot, item, 0)};
				stats.bag.addItem(item, 0, 1);
				stats.equipItem(h, slot, item, 0);
				int[] after = sheet(stats, h);
				for (int i = 0; i < 6; i++) {
					assertEquals(preview[i] - before[i], after[i] - before[i]);
				}
			}
		}
	}
}
