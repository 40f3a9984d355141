/**
 * A hero skill, gem or enemy skill, read from row id of GameData.skillStats. level -1 means not
 * learned. An id outside the table gives a skill of all zeros with an empty name.
 */
public final class Skill {

	/**
	 * Index into GameData.skillStats; an index outside the table leaves row all zeros.
	 */
	int id;
	int level;
	String name = "";
	String title = "";
	/**
	 * The MP cost as the battle's skill list shows it.
	 */
	String detail = "";
	int iconIndex;
	/**
	 * Effect kind: 0 damage, 1 heal, 2 attack boost, 3 critical boost.
	 */
	int kind;
	int mode;
	int category;
	int targetCount;
	/**
	 * 0: the skill targets enemies.
	 */
	int targetType;
	int power;
	int value;
	int ratio;
	int cost;
	int amount;
	int requiredLevel;
	int maxLevel;
	int[] effectTypes = new int[5];
	int[] effectValues = new int[5];
	/**
	 * The zero row stays in place for an id outside the table, so every number below reads 0.
	 */
	private int[] row = new int[24];

	Skill(int id, int level) {
		this.id = id;
		this.level = level;
		if (id >= 0 && id < GameData.skillStats.length) {
			row = GameData.skillStats[id];
			name = title = GameData.skillNames[id];
		}
		kind = row[0];
		mode = row[1];
		category = row[2];
		targetCount = row[3];
		ratio = row[5];
		amount = row[8];
		requiredLevel = row[10];
		maxLevel = row[12];
		for (int i = 0; i < effectTypes.length; i++) {
			// The five effect pairs fill row indices 14 to 23, type before value.
			effectTypes[i] = row[14 + i * 2];
			effectValues[i] = row[15 + i * 2];
		}
		// Only damage skills (kind 0) target enemies; every other kind is target type 1.
		targetType = kind == 0 ? 0 : 1;
		iconIndex = id;
		// This must run after row is chosen, since the level numbers come from it.
		refresh();
	}

	/**
	 * Recomputes the level-dependent numbers after level is written; a skill not learned shows its
	 * level-0 numbers.
	 */
	public final void refresh() {
		int l = level > 0 ? level : 0;
		// Level -1 counts as 0. For example, row[4] 10, row[7] 3 and level 2 give a power of 16.
		value = power = row[4] + l * row[7];
		cost = row[6] + l * row[9];
		detail = "\u771f\u6c14" + cost;
	}
}
