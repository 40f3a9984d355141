/**
 * A piece of equipment: id 0 to 71 (blocks of nine: clothes, shoes, pendants, rings, then the
 * claws, knives, spears and darts of heroes 0 to 3), and count, how many of it. Category, owner
 * and grade follow from the id; name, required level, price and stats from the tables below. Any
 * other id, -1 for an empty slot, is an item of all zeros with an empty name.
 */
public final class ChestReward {

	static final String[] names = { "麻布衣", "布衣", "棉袍", "皮甲", "羊皮长衫", "将军战甲", "光明神铠", "天罡神铠", "魔君宝胄",
			"草鞋", "布鞋", "虎皮靴", "飞云靴", "彩虹靴", "星光靴", "踏风靴", "上古神靴", "魔君神靴",
			"水晶挂坠", "白银挂坠", "镀金挂坠", "玉石项链", "翡翠项链", "辟邪项链", "聚宝挂坠", "幸福挂坠", "魔君宝坠",
			"铜戒指", "银戒指", "金戒指", "铂金戒指", "紫玉戒指", "神力戒指", "麒麟戒指", "撼天戒指", "魔君宝戒",
			"铁爪", "钢爪", "银爪", "狂魔爪", "霸王爪", "夺命爪", "狼牙爪", "天魔爪", "魔君之爪",
			"小刀", "匕首", "短刀", "西域弯刀", "黑玉短刃", "封魂刀", "牙刃", "绝世宝刃", "魔君宝刃",
			"木枪", "铁枪", "银枪", "精钢枪", "将军枪", "钩镰枪", "辽邦神枪", "传说神枪", "魔君战戟",
			"铜钱镖", "铁镖", "钢镖", "江湖飞镖", "穿云镖", "皇家神镖", "流星镖", "无虚神镖", "魔君双剑" };
	/**
	 * Required hero level by place in the block.
	 */
	static final int[] levels = { 0, 5, 10, 20, 30, 40, 50, 60, 70 };
	/**
	 * Per block, the first item's price, HP, MP, attack, defence, critical, block and hit; the
	 * item at place t in its block has (t + 1) times each.
	 */
	static final int[][] blockStats = { { 100, 20, 0, 0, 4, 0, 0, 0 }, { 80, 0, 0, 0, 2, 0, 1, 1 },
			{ 120, 0, 15, 0, 0, 1, 0, 0 }, { 150, 10, 10, 0, 0, 1, 1, 0 }, { 150, 0, 0, 8, 0, 1, 0, 1 } };

	int id;
	int itemId;
	int count;
	String name = "";
	String description = "";
	/**
	 * Equip slot: 0 weapon, 1 clothes, 2 shoes, 3 necklace, 4 ring.
	 */
	int category;
	/**
	 * The hero kind that can hold a weapon, -1 for other gear.
	 */
	int owner = -1;
	/**
	 * Icon row: the owner for weapons, category + 3 for other gear.
	 */
	int grade;
	int iconIndex;
	int level;
	int price;
	int basePrice;
	private int hp;
	private int mp;
	private int attack;
	private int defense;
	int critical;
	int criticalExtra;
	int block;
	int blockExtra;
	int hit;
	int hitExtra;

	ChestReward(int id, int count) {
		this.id = itemId = id;
		this.count = count;
		// Ids outside 0 to 71 keep every stat at 0, owner -1 and an empty name and description.
		if (id >= 0 && id < names.length) {
			int place = id % 9;
			// Worked example: id 40 is place 4 of the weapon block. It is category 0, owner (40 -
			// 36) / 9 = 0 and grade 0. It needs level 30, costs 150 * 5 = 750 and adds 8 * 5 = 40
			// attack.
			int[] stats = blockStats[id < 36 ? id / 9 : 4];
			// Ids 0 to 35 give categories 1 to 4 in block order; every weapon gives 0.
			category = id < 36 ? id / 9 + 1 : 0;
			owner = id < 36 ? -1 : (id - 36) / 9;
			grade = category == 0 ? owner : category + 3;
			name = names[id];
			level = levels[place];
			price = basePrice = stats[0] * (place + 1);
			hp = stats[1] * (place + 1);
			mp = stats[2] * (place + 1);
			attack = stats[3] * (place + 1);
			defense = stats[4] * (place + 1);
			critical = stats[5] * (place + 1);
			block = stats[6] * (place + 1);
			hit = stats[7] * (place + 1);
			// This runs after every field above is set, so the description is built from the final
			// values.
			description = GameData.describeEquipment(this);
		}
	}

	/**
	 * The HP the item adds.
	 */
	public final int getHp() {
		return hp;
	}

	/**
	 * The MP the item adds.
	 */
	public final int getMp() {
		return mp;
	}

	/**
	 * The attack the item adds.
	 */
	public final int getAttack() {
		return attack;
	}

	/**
	 * The defence the item adds.
	 */
	public final int getDefense() {
		return defense;
	}
}
