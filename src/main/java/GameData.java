/**
 * Holds the game's fixed tables and builds the Chinese description text shown for items, skills
 * and equipment. The three describe methods each read an id and a few fields from the object
 * passed in, start from a base string, and run a chain of independent id checks that each append
 * one hard-coded phrase. A null argument throws NullPointerException at the first field read,
 * before any text is built. The describe methods never read the arrays, so renaming a skill or
 * hero in a table does not change any description text. The tables and methods hold no mutable
 * state, so calls may come in any order.
 */
public final class GameData {

	/**
	 * Twenty names, matching the twenty rows of skillStats. describeSkill names heroes 0 to 3 of
	 * heroNames at ids 4, 9, 14 and 19, one every five ids.
	 */
	static final String[] skillNames = { "摄魂魔爪", "魔神之光", "血狼之怒", "神魔转世",
			"神鬼乱舞", "二连刃", "冥日神刀", "治愈之术", "神恩之心", "致死之刃", "旋风枪",
			"刚烈破", "攻击上升", "轰天晓", "辉月华斩", "迎风镖", "顺风镖", "夺命打击", "金钱镖",
			"怜悯之心" };
	/**
	 * Twenty rows of 24 ints each, so any column index valid for one row is valid for all. Row i
	 * goes with skillNames[i], so a new skill needs a name and a 24-int row added at the same
	 * position. Column 12 holds 7 in every row.
	 */
	static final int[][] skillStats = new int[][] {
			new int[] { 0, 0, 0, 1, 130, 0, 45, 15, 0, 15, 0, 0, 7, 3, 0, 9,
					0, 2, 0, 4, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 3, 85, 0, 90, 20, 0, 30, 5, 0, 7, 2, 1, 2,
					0, 9, 0, 0, 0, 0, 0, 0 },
			new int[] { 3, 0, 0, 1, 30, 2, 190, 10, 2, 10, 10, 0, 7, 0, 1, 8,
					1, 8, 0, 0, 0, 0, 0, 0 },
			new int[] { 2, 0, 0, 1, 100, 2, 175, 10, 2, 10, 15, 0, 7, 0, 1, 8,
					1, 8, 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 4, 1, 375, 50, 890, 30, 50, 10, 20, 0, 7, 5, 0, 9,
					0, 4, 0, 9, 0, 9, 0, 4 },
			new int[] { 0, 0, 0, 1, 175, 0, 43, 15, 0, 15, 0, 0, 7, 2, 0, 9,
					0, 9, 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 3, 180, 0, 95, 20, 0, 15, 5, 0, 7, 1, 0, 9,
					0, 0, 0, 0, 0, 0, 0, 0 },
			new int[] { 1, 0, 0, 1, 20, 0, 190, 3, 0, 15, 10, 0, 7, 0, 1, 10,
					0, 0, 0, 0, 0, 0, 0, 0 },
			new int[] { 1, 0, 0, 3, 25, 0, 470, 5, 0, 15, 15, 0, 7, 0, 1, 10,
					0, 0, 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 2, 1, 150, 0, 585, 15, 0, 15, 20, 0, 7, 5, 0, 9,
					0, 9, 0, 9, 0, 9, 0, 9 },
			new int[] { 0, 0, 0, 1, 150, 0, 55, 25, 0, 15, 0, 0, 7, 3, 0, 9,
					0, 9, 0, 9, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 3, 225, 0, 110, 25, 0, 15, 10, 0, 7, 1, 0, 6,
					0, 0, 0, 0, 0, 0, 0, 0 },
			new int[] { 2, 0, 0, 1, 20, 0, 130, 20, 2, 10, 15, 0, 7, 0, 1, 8,
					1, 8, 0, 0, 0, 0, 0, 0 },
			new int[] { 3, 0, 0, 1, 10, 0, 90, 10, 2, 10, 20, 0, 7, 0, 1, 8,
					1, 8, 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 4, 1, 175, 20, 475, 15, 20, 10, 20, 0, 7, 5, 0, 9,
					0, 9, 0, 9, 0, 9, 0, 6 },
			new int[] { 0, 0, 0, 1, 125, 0, 48, 20, 0, 15, 0, 0, 7, 3, 0, 9,
					0, 9, 0, 9, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 3, 170, 0, 90, 20, 0, 15, 10, 0, 7, 1, 0, 7,
					0, 0, 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 1, 475, 30, 512, 25, 30, 15, 15, 0, 7, 1, 0,
					1, 0, 0, 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 1, 800, 0, 690, 25, 0, 15, 20, 0, 7, 1, 0, 7,
					0, 0, 0, 0, 0, 0, 0, 0 },
			new int[] { 1, 0, 0, 3, 20, 0, 410, 5, 0, 10, 25, 0, 7, 0, 1, 10,
					0, 0, 0, 0, 0, 0, 0, 0 }, };
	/**
	 * Position i goes with heroStats row i.
	 */
	static final String[] heroNames = { "柳云", "王雨荷", "上官卿", "月怜" };
	/**
	 * Four rows of 25 ints each, one per heroNames entry. Column 8 holds the row's own position, 0
	 * to 3, so it must be renumbered if rows are reordered. Columns 9 to 12 are 40 in every row,
	 * and the last eight columns are zero in every row.
	 */
	static final int[][] heroStats = new int[][] {
			new int[] { 0, 0, 15, 10, 210, 110, 20, 10, 0, 40, 40, 40, 40, 6,
					5, 55, 32, 0, 0, 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 13, 9, 220, 130, 15, 10, 1, 40, 40, 40, 40, 4,
					4, 50, 40, 0, 0, 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 15, 10, 240, 80, 15, 10, 2, 40, 40, 40, 40, 6,
					5, 65, 23, 0, 0, 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 14, 8, 200, 120, 15, 10, 3, 40, 40, 40, 40, 5,
					4, 55, 35, 0, 0, 0, 0, 0, 0, 0, 0 } };

	// 材料名称表与索引表，只在此处构造，未被使用
	static {
		// Twenty-one names, held in a local of the static initializer, so code outside this block
		// cannot reach them.
		String[] materialNames = new String[] { "铁砂", "铜块", "银丝",
				"紫金矿", "柳木", "红木", "楠木", "万年木", "棉线", "丝绸", "蚕丝", "七彩符文线",
				"星星一角", "舍利子", "龙鳞", "朱焰妖瞳", "风凌石", "凤羽", "血髓珠", "黑心骷髅", "墨之石" };
		// Thirty-six entries running from 0 to 35. The values 28 to 32 appear twice, once in the
		// middle run and again at the start of the last run.
		int[] indices = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 14,
				15, 16, 17, 18, 19, 20, 22, 24, 25, 26, 27, 28, 29, 30, 31, 32,
				28, 29, 30, 31, 32, 33, 34, 35 };
	}

	// 得到道具描述
	static String describeItem(DrugData dt) {
		// Only ids 0 to 4 print recHp, and only ids 5 to 9 print recMp. The hpPercent and
		// mpPercent fields are shown to the player as the percent restored, so changing what
		// they hold changes this text.
		int id = dt.drugId;
		// The dt.drugId read on the line above is the first use of dt, so a null argument fails
		// there.
		int recHp = dt.hpPercent;
		int recMp = dt.mpPercent;
		// Starting from "" means the StringBuffer in each branch only ever wraps an empty string,
		// so the result is the literal plus at most one number.
		String desc = "";
		// These are separate ifs, not else-if. Since the ids are distinct, at most one branch
		// matches. Any id without a branch, such as 20 to 49, anything above 50, or a negative,
		// returns the empty string. Example: id 5 with mpPercent 30 gives "清澈的泉水，可恢复30%的法力。". Ids 10
		// to 19 and 50 ignore both values.
		if (id == 0) {
			// Example: id 0 with hpPercent 25 gives "民间最普通的疗伤药物，可恢复25%的生命。".
			desc = new StringBuffer(String.valueOf(desc)).append(
					"民间最普通的疗伤药物，可恢复").append(recHp).append("%的生命。")
					.toString();
		}
		if (id == 1) {
			desc = new StringBuffer(String.valueOf(desc)).append("药店均可以买到的治疗药品，可恢复")
					.append(recHp).append("%的生命。").toString();
		}
		if (id == 2) {
			// Ids 2 and 8 are the only texts here whose wording says the restore covers the whole
			// party (全体). Changing this wording does not change what the item does.
			desc = new StringBuffer(String.valueOf(desc)).append(
					"战场上常见的医疗用品，可恢复全体").append(recHp).append("%的生命。")
					.toString();
		}
		if (id == 3) {
			desc = new StringBuffer(String.valueOf(desc)).append("罕见的疗伤药品，可恢复")
					.append(recHp).append("%的生命。").toString();
		}
		if (id == 4) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"古代疗伤圣药可恢复").append(recHp).append("%的生命。").toString();
		}
		if (id == 5) {
			desc = new StringBuffer(String.valueOf(desc)).append("清澈的泉水，可恢复")
					.append(recMp).append("%的法力。").toString();
		}
		if (id == 6) {
			desc = new StringBuffer(String.valueOf(desc)).append("养气增神，可恢复")
					.append(recMp).append("%的法力。").toString();
		}
		if (id == 7) {
			desc = new StringBuffer(String.valueOf(desc)).append("民间好酒，可恢复")
					.append(recMp).append("%的法力。").toString();
		}
		if (id == 8) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"难得的好药，一问便可提神醒脑，可恢复全体").append(recMp).append("%的法力。")
					.toString();
		}
		if (id == 9) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"传说中的神水，可以恢复").append(recMp).append("%的法力。").toString();
		}
		// Ids 10 to 12 append no number, so their text stays the same whatever hpPercent and
		// mpPercent hold.
		if (id == 10) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"普通道士使用的符咒，可复活并回复一定的生命和法力。").toString();
		}
		if (id == 11) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"相传下的罕见丹药，可复活并回复大量生命和法力。").toString();
		}
		if (id == 12) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"世间极其罕见的神药，可以复活所有队友并回复所有生命和法力。").toString();
		}
		if (id == 13) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"客栈老板给的好酒，带在身上，渴了可以喝水两口。").toString();
		}
		if (id == 14) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"洞穴中得到任务道具，可以帮你进入洞口找到出路。").toString();
		}
		if (id == 15) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"神秘山洞中所得剑鞘，似乎有关将星之事，十分关键。").toString();
		}
		if (id == 16) {
			// Ids 16 to 19 name four characters who are not in heroNames, so their text has no tie
			// to that array.
			desc = new StringBuffer(String.valueOf(desc)).append(
					"梦天涯专属星神，收集的星石越多触发天罡星附神的几率越大。")
					.toString();
		}
		if (id == 17) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"嫣茹专属星神，收集的星石越多触发天佑星附神的几率越大。").toString();
		}
		if (id == 18) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"凌风专属星神，收集的星石越多触发天威星附神的几率越大。").toString();
		}
		if (id == 19) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"赵媛媛专属星神，收集的星石越多触发天彗星附神的几率越大。").toString();
		}
		// Id 50 is the only branch above 19.
		if (id == 50) {
			desc = new StringBuffer(String.valueOf(desc)).append("女孩子喜欢的饰物！")
					.toString();
		}
		return desc;
	}

	// 得到技能描述
	static String describeSkill(Skill sk) {
		// Unlike describeItem, every return value here is non-empty, because the level prefix is
		// always added before any id test.
		String desc = "";
		int id = sk.id;
		// For every id with a branch, value is printed as a percentage with "%" right after it.
		// Example: id 1, value 60 adds "对全体敌人造成60%的二段伤害。".
		int value = sk.value;
		// The prefix gives the hero level the skill needs and is added before any id is checked,
		// so an unknown id still gives a non-empty string such as "5级可学习。". Example: required
		// level 10, id 7, value 40 gives "10级可学习。治愈我方单人，恢复40%的生命。".
		desc = new StringBuffer(String.valueOf(desc)).append(sk.requiredLevel).append(
				"级可学习。").toString();
		// Ids 0 to 3 cover a three-hit single target, a two-hit all-enemy attack, a crit-rate buff
		// and an attack buff. The two buffs run for two rounds.
		if (id == 0) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"对一个敌人造成").append(value).append("%的三段伤害。").toString();
		}
		if (id == 1) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"对全体敌人造成").append(value).append("%的二段伤害。").toString();
		}
		if (id == 2) {
			desc = new StringBuffer(String.valueOf(desc)).append("增加我方单人")
					.append(value).append("%的暴击率，持续两个回合。").toString();
		}
		if (id == 3) {
			desc = new StringBuffer(String.valueOf(desc)).append("增加我方一人")
					.append(value).append("%的攻击，持续两回合。").toString();
		}
		// Ids 4, 9, 14 and 19 name heroes 0 to 3 of heroNames in order. These texts have to be
		// changed by hand if a hero is renamed, since they do not read heroNames.
		if (id == 4) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"柳云的最终技能，可对敌方单人造成").append(value).append("%的五段伤害。")
					.toString();
		}
		if (id == 5) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"对敌方造成").append(value).append("%的两段伤害。").toString();
		}
		// Ids 6 and 11 append identical text, so once the prefix is added, only requiredLevel and
		// value tell their descriptions apart.
		if (id == 6) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"对敌方全体造成").append(value).append("%的一段伤害。").toString();
		}
		if (id == 7) {
			desc = new StringBuffer(String.valueOf(desc)).append("治愈我方单人，恢复")
					.append(value).append("%的生命。").toString();
		}
		if (id == 8) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"治愈我方全体，并恢复").append(value).append("%的生命。").toString();
		}
		if (id == 9) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"王雨荷的最终技能，可对敌方单人造成").append(value).append(
					"%的五段伤害并有一定几率使敌人中毒。").toString();
		}
		if (id == 10) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"对单一敌人造成").append(value).append("%的二段伤害。").toString();
		}
		if (id == 11) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"对敌方全体造成").append(value).append("%的一段伤害。").toString();
		}
		if (id == 12) {
			desc = new StringBuffer(String.valueOf(desc)).append("增加我方单人")
					.append(value).append("%的攻击伤害，持续两个回合。").toString();
		}
		if (id == 13) {
			desc = new StringBuffer(String.valueOf(desc)).append("增加我方单人")
					.append(value).append("%的暴击几率，持续两个回合。").toString();
		}
		if (id == 14) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"上官卿的最终技能，可对敌方单人造成").append(value).append(
					"%的五段伤害，并忽略防御。").toString();
		}
		// Ids 15, 16 and 18 word the percent as a share of base attack (基础攻击), while the other
		// damage texts give a bare percent.
		if (id == 15) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"对敌方单人造成基础攻击").append(value).append("%的三段伤害").toString();
		}
		if (id == 16) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"对全体敌人造成基础攻击").append(value).append("%的一段伤害。").toString();
		}
		if (id == 17) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"对单一敌人造成").append(value).append("%的一段伤害。").toString();
		}
		if (id == 18) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"对敌方单人造成基础攻击").append(value).append("%的一段伤害。").toString();
		}
		// Id 19 is the only hero-named skill whose text restores health rather than dealing
		// damage.
		if (id == 19) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"月怜的最终技能，可恢复我方所有成员").append(value).append("%的基础生命。")
					.toString();
		}
		return desc;
	}

	// 得到装备描述
	public static String describeEquipment(ChestReward cd) {
		// The id alone picks the suffix, and cd.name is the base. So two rewards with the same id
		// share a suffix but keep their own names.
		int id = cd.id;
		// The suffix is appended right after the name with no separator. Example: name "X" with id
		// 36 gives "X最廉价的武器。". If name is null and an id matches, String.valueOf yields "null" as
		// the base.
		String desc = cd.name;
		// Ids 0 to 71 form eight runs of nine. Each run ends with a "魔君" entry at ids 8, 17, 26,
		// 35, 44, 53, 62 and 71.
		if (id == 0) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"最平民的装备，基本不保暖。").toString();
		}
		if (id == 1) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"用布做的普通衣服。").toString();
		}
		if (id == 2) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"主要用来冬天保暖。").toString();
		}
		if (id == 3) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"用动物的皮革做的软甲。").toString();
		}
		if (id == 4) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"高档羊皮的长衫。").toString();
		}
		if (id == 5) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"古代将军用的战甲。").toString();
		}
		if (id == 6) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"散发着光辉的神铠，正义的象征。").toString();
		}
		if (id == 7) {
			desc = new StringBuffer(String.valueOf(desc)).append("世间极其罕见的神铠。")
					.toString();
		}
		if (id == 8) {
			desc = new StringBuffer(String.valueOf(desc)).append("魔君宝胄。")
					.toString();
		}
		if (id == 9) {
			// Ids 9 to 17 are the run whose texts speak of shoes and boots.
			desc = new StringBuffer(String.valueOf(desc)).append("用草编成的鞋子。")
					.toString();
		}
		if (id == 10) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"用普通布料做的鞋子。").toString();
		}
		if (id == 11) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"虎皮为主要材料的鞋子。").toString();
		}
		if (id == 12) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"穿上去总有点想飞起来的感觉。").toString();
		}
		if (id == 13) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"鞋的周围有着彩虹般条纹。").toString();
		}
		if (id == 14) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"星光闪烁的鞋子。").toString();
		}
		if (id == 15) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"听起来就知道这鞋子很好。").toString();
		}
		if (id == 16) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"古代流传下来的神靴。").toString();
		}
		if (id == 17) {
			desc = new StringBuffer(String.valueOf(desc)).append("魔君神靴。")
					.toString();
		}
		if (id == 18) {
			// Ids 18 to 26 are the run whose texts speak of pendants and necklaces.
			desc = new StringBuffer(String.valueOf(desc)).append("水晶做的挂坠。")
					.toString();
		}
		if (id == 19) {
			desc = new StringBuffer(String.valueOf(desc)).append("白银做的挂坠。")
					.toString();
		}
		if (id == 20) {
			desc = new StringBuffer(String.valueOf(desc)).append("镀金的挂坠。")
					.toString();
		}
		if (id == 21) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"用玉镶在上面的项链。").toString();
		}
		if (id == 22) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"翡翠练成的项链。").toString();
		}
		if (id == 23) {
			desc = new StringBuffer(String.valueOf(desc)).append("戴起来能辟邪。")
					.toString();
		}
		if (id == 24) {
			desc = new StringBuffer(String.valueOf(desc)).append("满是宝物的挂坠。")
					.toString();
		}
		if (id == 25) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"带着它就能感到无比幸福。").toString();
		}
		if (id == 26) {
			desc = new StringBuffer(String.valueOf(desc)).append("魔君宝坠。")
					.toString();
		}
		if (id == 27) {
			// Ids 27 to 35 are the run where most texts speak of rings.
			desc = new StringBuffer(String.valueOf(desc)).append(
					"顾名思义，铜做的戒指。").toString();
		}
		if (id == 28) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"白银做的挂坠，主要用于装饰。").toString();
		}
		if (id == 29) {
			desc = new StringBuffer(String.valueOf(desc)).append("价格不菲的戒指。")
					.toString();
		}
		if (id == 30) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"铂金做的，一枚永流传。").toString();
		}
		if (id == 31) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"上等的紫玉镶在戒指上。").toString();
		}
		if (id == 32) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"带上它就有种说不出的力量。").toString();
		}
		if (id == 33) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"传说上古神兽麒麟的角制成。").toString();
		}
		if (id == 34) {
			desc = new StringBuffer(String.valueOf(desc)).append("戴上它难道能撼动天地？")
					.toString();
		}
		if (id == 35) {
			desc = new StringBuffer(String.valueOf(desc)).append("魔君宝戒。")
					.toString();
		}
		if (id == 36) {
			// Ids 36 to 44 start the weapon texts. Several texts in this run speak of claws (爪子).
			desc = new StringBuffer(String.valueOf(desc)).append("最廉价的武器。")
					.toString();
		}
		if (id == 37) {
			desc = new StringBuffer(String.valueOf(desc)).append("带着他很结实。")
					.toString();
		}
		if (id == 38) {
			desc = new StringBuffer(String.valueOf(desc)).append("白银做的爪子。")
					.toString();
		}
		if (id == 39) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"杀人狂魔通常佩戴此武器。").toString();
		}
		if (id == 40) {
			desc = new StringBuffer(String.valueOf(desc)).append("听起来就很气势。")
					.toString();
		}
		if (id == 41) {
			desc = new StringBuffer(String.valueOf(desc)).append("能轻易杀人的爪子。")
					.toString();
		}
		if (id == 42) {
			desc = new StringBuffer(String.valueOf(desc)).append("狼一般锋利的爪子。")
					.toString();
		}
		if (id == 43) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"天界专门为天魔星准备的武器。").toString();
		}
		if (id == 44) {
			desc = new StringBuffer(String.valueOf(desc)).append("魔君之爪。")
					.toString();
		}
		if (id == 45) {
			// Ids 45 to 53 are the run whose texts speak of knives and short blades.
			desc = new StringBuffer(String.valueOf(desc)).append("最简单不过的小刀。")
					.toString();
		}
		if (id == 46) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"江湖人士常用来护身的匕首。").toString();
		}
		if (id == 47) {
			desc = new StringBuffer(String.valueOf(desc)).append("比较精致的短刀。")
					.toString();
		}
		if (id == 48) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"带有些西域风格的武器，更像是饰品。").toString();
		}
		if (id == 49) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"价格不菲的短刃，镶有黑色宝玉。").toString();
		}
		if (id == 50) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"传说杀死人后能把灵魂封在刀内。").toString();
		}
		if (id == 51) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"锋利牙齿做成的短刀，从不沾血。").toString();
		}
		if (id == 52) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"古代失传的绝世宝刃。").toString();
		}
		if (id == 53) {
			desc = new StringBuffer(String.valueOf(desc)).append("魔君宝刃。")
					.toString();
		}
		if (id == 54) {
			// Ids 54 to 62 are the run whose texts speak of spears.
			desc = new StringBuffer(String.valueOf(desc)).append("最普通的武器。")
					.toString();
		}
		if (id == 55) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"比木枪能好多少呢？").toString();
		}
		if (id == 56) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"看到他就想起了亮银枪，可惜不是。").toString();
		}
		if (id == 57) {
			desc = new StringBuffer(String.valueOf(desc)).append("江湖上好的兵器。")
					.toString();
		}
		if (id == 58) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"古代将军用的武器。").toString();
		}
		if (id == 59) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"不仅仅可以扎人。").toString();
		}
		if (id == 60) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"相传辽邦的绝世好枪。").toString();
		}
		if (id == 61) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"没几个人用过它，真假不知。").toString();
		}
		if (id == 62) {
			desc = new StringBuffer(String.valueOf(desc)).append("魔君战戟。")
					.toString();
		}
		if (id == 63) {
			// Ids 63 to 71 are the run whose texts speak of thrown darts.
			desc = new StringBuffer(String.valueOf(desc)).append(
					"谁会用铜钱当武器扔呢？").toString();
		}
		if (id == 64) {
			desc = new StringBuffer(String.valueOf(desc)).append("用久了就绣了。")
					.toString();
		}
		if (id == 65) {
			desc = new StringBuffer(String.valueOf(desc)).append("闪光的钢镖。")
					.toString();
		}
		if (id == 66) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"江湖中传说的镖。").toString();
		}
		if (id == 67) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"一只能打到云彩里。").toString();
		}
		if (id == 68) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"皇家贵族用的神镖。").toString();
		}
		if (id == 69) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"样子很流线的飞镖。").toString();
		}
		if (id == 70) {
			desc = new StringBuffer(String.valueOf(desc)).append(
					"弹无虚发的神镖。").toString();
		}
		if (id == 71) {
			desc = new StringBuffer(String.valueOf(desc)).append("魔君双剑。")
					.toString();
		}
		// An id outside 0 to 71 returns cd.name unchanged, which is null if the name is null.
		return desc;
	}
}
