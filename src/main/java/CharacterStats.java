public final class CharacterStats {
  int[][] baseStats = null; // [hero][26 fields]
  private static byte[][] defaultIds = {{0, 1, 2, 3, 4}, {5, 6, 7, 8, 9}, {10, 11, 12, 13, 14}, {15, 16, 17, 18, 19}}; // default skill IDs per hero
  public int[][] skillLevels; // [hero][skill slot]
  private static byte[] gemIds = {0, 5, 10, 15}; // gem upgrade skill IDs
  public Skill[] gems; // gem upgrade level objects
  String[] names; // hero names
  int[][] characterRecords; // [roster size][17 fields]
  public ChestReward[][] slotItems; // [roster size][5 equip slots]
  public ChestReward[] equipChoices; // the bag's items for one equip slot, built from choiceRows
  public int[][] choiceRows; // [entry][itemId, level, count]
  public LevelData bag; // the party's bag: equipment, drugs, books, recipes, materials
  private int cachedSum = 0;
  int money = 0, courage = 0, hitBonus = 0, comboBonus = 0; // bonus stats
  int gemIndex = 0, hpBonus = 0, mpBonus = 0, defenseBonus = 0, attackBonus = 0;
  int bloodStones = 0; // blood stones (血晶石) the smith takes for each enhancement
  /**
   * Only slot 0 is taken at start, by hero 0; -1 marks a free slot for addActive.
   */
  int[] slotOwners = {0, -1, -1}; // up to 3 slot owner IDs, -1 = free
  int[] activeIds = null; // currently active character IDs
  public Skill[][] talents; // [hero][skill slot]
  public static final int[][] levelTable = {{0, 0}, {0, 1}, {1, 0}, {1, 1}, {1, 2}, {1, 3}, {1, 5}, {1, 6}, {1, 7}, {1, 8}, {1, 9}, {1, 10}, {1, 11}, {1, 12}};
  public static int[] initialFlags = {0, 0, 1};

  CharacterStats() {
		// Each hero starts with the first skill at level 0 and the other four at -1. The -1 is
		// what the talent checks treat as not learned.
		skillLevels = new int[][] {{0, -1, -1, -1, -1}, {0, -1, -1, -1, -1}, {0, -1, -1, -1, -1}, {0, -1, -1, -1, -1}}; // first skill level 0, others -1
    gems = null;
    names = null;
    characterRecords = null;
    slotItems = null;
    equipChoices = null;
    choiceRows = null;
    bag = null;
    cachedSum = 0;
    money = courage = hitBonus = comboBonus = gemIndex = hpBonus = mpBonus = defenseBonus = attackBonus = 0;
    slotOwners = new int[] {0, -1, -1};
    activeIds = null;
    talents = null;
		initTables();
  }

  private void initTables() { // loads all base stats and creates initial instances
		baseStats = new int[4][26]; // stats for each of 4 heroes
    names = new String[4];
    characterRecords = new int[1][17]; // 1 initial character
    // A freshly allocated record row is all zeros, so it already reads as hero 0 at level 0.
    // refreshEffects depends on that when it calls getLevel(0) before the row is filled in.
    loadTables(0);
    slotItems = new ChestReward[1][5]; // 5 equip slots for 1 character
    for (int idx = 0; idx < slotItems[0].length; idx++) { // init each slot to empty
			slotItems[0][idx] = new ChestReward(-1, 0);
    }
    activeIds = new int[1];
    activeIds[0] = 0; // first active character = heroId 0
		gems = new Skill[gemIds.length]; // 4 gem upgrade skills
    // refreshEffects must run before calcMaxHp and calcMaxMp below, because those read talents,
    // which refreshEffects allocates.
    for (int idx = 0; idx < activeIds.length; idx++) {
			refreshEffects(activeIds[idx]); // apply talents and gem upgrades
    }
    // initialize character record: [0]=heroId, [1]=level, [2]=HP, [3]=MP, [4]=rage, [5]=exp, ...
		characterRecords[0][0] = 0; // heroId = 0
    characterRecords[0][1] = 0; // level = 0
		characterRecords[0][2] = calcMaxHp(0); // full HP
		characterRecords[0][3] = calcMaxMp(0); // full MP
    characterRecords[0][4] = 0; // rage = 0
    characterRecords[0][5] = 0; // exp = 0
    characterRecords[0][6] = -1; // equip slot 0 item type = empty
    characterRecords[0][7] = -1; // equip slot 0 item level = empty
    characterRecords[0][8] = -1; // equip slot 1 = empty
    characterRecords[0][9] = -1;
    characterRecords[0][10] = -1; // slot 2 = empty
    characterRecords[0][11] = -1;
    characterRecords[0][12] = -1; // slot 3 = empty
    characterRecords[0][13] = -1;
    characterRecords[0][14] = -1; // slot 4 = empty
    characterRecords[0][15] = -1;
    characterRecords[0][16] = 0; // skill points = 0
    slotOwners[0] = 0; // slot 0 owned by character 0
    bag = new LevelData();
    for (int idx = 0; idx < bag.initialCounts.length; idx++) {
			bag.initialCounts[idx] = 1; // each count starts at 1
    }
		for (int idx = 0; idx < bag.counts.length; idx++) {
			bag.counts[idx] = bag.initialCounts[idx]; // current count copies initial count
    }
    bag.slots = new int[4]; // 4 slots
    for (int idx = 0; idx < bag.slots.length; idx++) {
			bag.slots[idx] = 0; // cleared
    }
  }

  /**
   * Derived stats are recomputed after the level is stored, because calcMaxHp and calcMaxMp
   * read the level from the record. Exp is set to the experience needed for the new level.
   */
  public final void changeLevel(int id, int level, int skillPoints) { // set level, recalc all derived stats
		int row = findRow(id);
    characterRecords[row][1] = level;
    setHp(id, calcMaxHp(id));
    setMp(id, calcMaxMp(id));
    setExp(id, getExpNeeded(id));
    setSkillPoints(id, skillPoints);
  }

  public final void recalcStats(int id) { // refill HP and MP to their maxima
		setHp(id, calcMaxHp(id));
    setMp(id, calcMaxMp(id));
  }

  /**
   * The id argument is not read; only hero 0's row of talents is touched. Talents whose id differs
   * from the default are left unchanged in both modes.
   */
  public final void resetTalents(int id, boolean reset) { // sets hero 0's default talents to max level or back to their initial levels
		if (talents == null) {
			talents = new Skill[4][5]; // 4 characters x 5 skill slots
    }
		for (int col = 0; col < skillLevels[0].length; col++) { // iterate skill slots for character 0
			if (talents[0][col] == null) {
				talents[0][col] = new Skill(defaultIds[0][col], skillLevels[0][col]);
      }
      if (reset) {
				if (talents[0][col].id != defaultIds[0][col]) {
					continue; // skip if talent was changed to a different skill
        }
				// reset=true raises the talent to its maxLevel. reset=false restores the
				// constructor defaults: level 0 for the first slot and -1 for the others.
				talents[0][col].level = talents[0][col].maxLevel; // level = maxLevel
      } else {
				if (talents[0][col].id != defaultIds[0][col]) {
					continue; // skip if talent was changed
        }
				if (col == 0) {
					talents[0][col].level = 0; // first slot: level = 0
        } else {
					talents[0][col].level = -1; // other slots: level = -1
        }
      }
			talents[0][col].refresh(); // recalculate after level change
    }
  }

  /**
   * The first slot owned by id is freed even when id was not in activeIds. Only the first matching
   * entry is removed from either list.
   */
  public final void removeActive(int id) { // remove character from active roster
		if (activeIds == null) {
			return; // nothing active
    }
    boolean found = false;
		int foundIndex = 0;
		for (int idx = 0; idx < activeIds.length; idx++) {
			if (activeIds[idx] == id) {
				found = true;
				foundIndex = idx;
        break;
      }
    }
    if (found) {
			int[] tempIds = new int[activeIds.length - 1];
			for (int k = 0; k < tempIds.length; k++) {
				if (k < foundIndex) {
					tempIds[k] = activeIds[k];
        } else {
					tempIds[k] = activeIds[k + 1]; // shift elements down
        }
      }
      activeIds = null;
      activeIds = new int[tempIds.length];
			for (int k = 0; k < tempIds.length; k++) {
				activeIds[k] = tempIds[k];
      }
    }
    // free this character's slot
		for (int idx = 0; idx < slotOwners.length; idx++) {
			if (slotOwners[idx] == id) {
				slotOwners[idx] = -1; // empty slot
        break;
      }
    }
  }

  public final void addActive(int id) { // add character to active roster
		if (activeIds == null) {
			// no active list yet: create with just this id
			activeIds = new int[1];
			activeIds[0] = id;
    } else {
			// check if already in active list
			for (int idx = 0; idx < activeIds.length; idx++) {
				if (activeIds[idx] == id) {
					return; // already active
        }
      }
			int[] tempIds = new int[activeIds.length];
			for (int k = 0; k < activeIds.length; k++) {
				tempIds[k] = activeIds[k];
      }
      activeIds = null;
      activeIds = new int[tempIds.length + 1];
			for (int k = 0; k < tempIds.length; k++) {
				activeIds[k] = tempIds[k];
      }
      activeIds[tempIds.length] = id;
    }
    // register in the first free slot unless already there
		for (int idx = 0; idx < slotOwners.length; idx++) {
			if (slotOwners[idx] == id) {
				break; // already registered
      }
			if (slotOwners[idx] == -1) {
				slotOwners[idx] = id; // assign this slot
        break;
      }
    }
  }

  public final void addCharacter(int id) { // add new character to roster
		// This assumes at least one existing record, since the column count is taken from row 0.
		int[][] tempRecords = new int[characterRecords.length][characterRecords[0].length];
		for (int idx = 0; idx < tempRecords.length; idx++) {
			for (int col = 0; col < tempRecords[0].length; col++) {
				tempRecords[idx][col] = characterRecords[idx][col];
      }
    }
    characterRecords = null;
		characterRecords = new int[tempRecords.length + 1][tempRecords[0].length];
		for (int idx = 0; idx < tempRecords.length; idx++) {
			for (int col = 0; col < tempRecords[0].length; col++) {
				characterRecords[idx][col] = tempRecords[idx][col];
      }
    }

    // add new slotItems row
		ChestReward[][] tempSlots = new ChestReward[slotItems.length][slotItems[0].length];
		for (int idx = 0; idx < tempSlots.length; idx++) {
			for (int col = 0; col < tempSlots[0].length; col++) {
				tempSlots[idx][col] = slotItems[idx][col];
      }
    }
    slotItems = null;
		slotItems = new ChestReward[tempSlots.length + 1][tempSlots[0].length];
		for (int idx = 0; idx < tempSlots.length; idx++) {
			for (int col = 0; col < tempSlots[0].length; col++) {
				slotItems[idx][col] = tempSlots[idx][col];
      }
    }
		for (int col = 0; col < slotItems[0].length; col++) {
			slotItems[tempSlots.length][col] = new ChestReward(-1, 0);
    }

    // load base stats for the new hero type
		loadTables(id);

    // add to active roster and apply effects
		addActive(id);
		// This runs after addActive and before the record is filled. Gem unlocking inside reads
		// hero 0's level, so hero 0's record must already exist.
		refreshEffects(id);

    // initialize new record: [0]=heroId, [1]=level, [2]=HP, [3]=MP, [4]=rage, [5]=exp, ...
		int newRow = characterRecords.length - 1;
		// The hero id has to be stored before calcMaxHp and calcMaxMp, since both locate this
		// row through findRow(id).
		characterRecords[newRow][0] = id; // heroId
    characterRecords[newRow][1] = 0;   // level = 0
		characterRecords[newRow][2] = calcMaxHp(id); // HP
		characterRecords[newRow][3] = calcMaxMp(id); // MP
    characterRecords[newRow][4] = 0;    // rage = 0
    characterRecords[newRow][5] = 0;    // exp = 0
    characterRecords[newRow][6] = -1;   // slot0 empty
    characterRecords[newRow][7] = -1;
    characterRecords[newRow][8] = -1;   // slot1 empty
    characterRecords[newRow][9] = -1;
    characterRecords[newRow][10] = -1;  // slot2 empty
    characterRecords[newRow][11] = -1;
    characterRecords[newRow][12] = -1;  // slot3 empty
    characterRecords[newRow][13] = -1;
    characterRecords[newRow][14] = -1;  // slot4 empty
    characterRecords[newRow][15] = -1;
    characterRecords[newRow][16] = 0;   // skill points = 0
    System.gc(); // trigger garbage collection
  }

  /**
   * Stored item levels are not carried over; every rebuilt slot uses level 0. Five columns match
   * the five record slot pairs.
   */
  public final void rebuildSlots() { // reset equip slots from character records
		slotItems = null;
		slotItems = new ChestReward[characterRecords.length][5];
		for (int idx = 0; idx < slotItems.length; idx++) {
			for (int col = 0; col < slotItems[0].length; col++) {
				// slot format: itemId at index (6 + slot*2), level at index (7 + slot*2)
				slotItems[idx][col] = new ChestReward(characterRecords[idx][6 + col * 2], 0);
      }
    }
  }

	/**
	 * The slot must be 0..4, because the record holds pairs at 6 + slot*2 and 7 + slot*2. The new
	 * item is taken out of inventory before the old one is returned. A negative type or level
	 * equips nothing and just empties the slot.
	 */
	public final void equipItem(int id, int slot, int itemType, int itemLevel) { // equip item to specific slot
		try {
			int row = findRow(id);
			if (itemType >= 0 && itemLevel >= 0) {
				int inventoryType = bag.findItem(itemType, itemLevel);
				bag.removeItem(inventoryType, 1);
			}
			if (characterRecords[row][6 + slot * 2] >= 0 && characterRecords[row][7 + slot * 2] >= 0) {
				bag.addItem(characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2], 1);
			}
			characterRecords[row][6 + slot * 2] = itemType; // slot: itemId
			characterRecords[row][7 + slot * 2] = itemLevel; // slot: itemLevel
			// The slot object is rebuilt from the item id only, with level 0, which is the level
			// findSlotIndex accepts.
			slotItems[row][slot] = null;
			slotItems[row][slot] = new ChestReward(characterRecords[row][6 + slot * 2], 0);
			// current HP and MP stay within the new maxima
			setHp(id, Math.min(getHp(id), calcMaxHp(id)));
			setMp(id, Math.min(getMp(id), calcMaxMp(id)));
		} catch (Exception ex) {
			System.out.println(new StringBuffer("\u4e3b\u89d2\u7c7b\u6362\u88c5\u5907\u51fd\u6570\u51fa\u9519").append(ex).toString());
    }
  }

  public final void refreshEffects(int id) { // refresh skill effects for a character
		if (talents == null) {
			talents = new Skill[4][5]; // 4 chars x 5 skill slots
    }
		// Only talents still holding their default skill id get the stored level. A talent swapped
		// to another skill keeps its own level.
		for (int col = 0; col < skillLevels[id].length; col++) { // iterate each skill slot for this character
			if (talents[id][col] == null) {
				// no talent skill instance yet: create fresh
				talents[id][col] = new Skill(defaultIds[id][col], skillLevels[id][col]);
      } else if (talents[id][col].id == defaultIds[id][col]) {
        // talent still matches default ID: update level
				talents[id][col].level = skillLevels[id][col]; // level = skillLevel
        talents[id][col].refresh(); // recalculate
      }
    }

    // Gem slot col unlocks once hero 0 reaches level col * 10, which is 0, 10, 20 and 30. An
    // unlocked gem is set to 0 here and is never set back to -1.
    for (int col = 0; col < gems.length; col++) { // iterate gem upgrade levels
			if (gems[col] == null) {
				gems[col] = new Skill(gemIds[col], -1); // create gem skill at level -1
      }
			if (getLevel(0) >= col * 10) {
        // hero 0's level is high enough: unlock gem level
				gems[col].level = 0; // level = 0
        gems[col].refresh(); // recalculate
      }
    }
  }

	/**
	 * Type 0 keeps only weapons whose owner equals the hero's kind, baseStats[id][8]; other types
	 * keep every item of that category. equipChoices ends up null when nothing matched.
	 */
	public final void loadEquipChoices(int type, int characterId) { // rebuild the equip choices for the given slot type
		choiceRows = null;
		if (bag.equipItems != null) {
			for (int idx = 0; idx < bag.equipItems.length; idx++) {
				if (type == 0) {
					if (bag.equipItems[idx].category == type && bag.equipItems[idx].owner == getHeroKind(characterId)) {
						// Level is always passed as 0, so entries collapse by item id alone, and
						// the first amount seen for an id wins.
						appendChoice(bag.equipItems[idx].id, 0, bag.equipItems[idx].count);
          }
        } else if (bag.equipItems[idx].category == type) {
					appendChoice(bag.equipItems[idx].id, 0, bag.equipItems[idx].count);
        }
      }
    }
    if (choiceRows != null) {
			equipChoices = null;
			equipChoices = new ChestReward[choiceRows.length];
			for (int idx = 0; idx < choiceRows.length; idx++) {
				// Each choice uses the row's count column, which holds the entry amount, as its
				// second argument.
				equipChoices[idx] = new ChestReward(choiceRows[idx][0], choiceRows[idx][2]);
      }
    } else {
			equipChoices = null;
    }
  }

  public final int getHeroKind(int id) {
		return baseStats[id][8];
  }

  /**
   * Type 2 restores both HP and MP by a percentage plus a flat amount. When both
   * percentages are 100, it instead resets them to full and rage to 100. Types 0 and 1 restore
   * only one stat, and only while HP is above 0. Type 3 adds its hpPercent value to rage, capped
   * at 100. index is a position in activeIds, not a hero id.
   */
  public final void useDrug(DrugData drug, int index) {
    if (drug.type == 0 || drug.type == 1 || drug.type == 2) {
			if (drug.type == 2) {
				if (drug.hpPercent == 100 && drug.mpPercent == 100) {
					setHp(activeIds[index], calcMaxHp(activeIds[index]));
					setMp(activeIds[index], calcMaxMp(activeIds[index]));
					setRage(activeIds[index], 100);
					return;
				}
				// The maximum is the fully recomputed stat. For example, max 200 with hpPercent 50
				// and hpAmount 10 restores 110.
				setHp(activeIds[index], addCapped(getHp(activeIds[index]), calcMaxHp(activeIds[index]) * drug.hpPercent / 100 + drug.hpAmount, calcMaxHp(activeIds[index])));
				setMp(activeIds[index], addCapped(getMp(activeIds[index]), calcMaxMp(activeIds[index]) * drug.mpPercent / 100 + drug.mpAmount, calcMaxMp(activeIds[index])));
			} else {
        if (getHp(activeIds[index]) <= 0) {
					return;
        }
				if (drug.hpPercent > 0 && drug.mpPercent == 0) {
					setHp(activeIds[index], addCapped(getHp(activeIds[index]), calcMaxHp(activeIds[index]) * drug.hpPercent / 100 + drug.hpAmount, calcMaxHp(activeIds[index])));
				} else if (drug.hpPercent == 0 && drug.mpPercent > 0) {
					setMp(activeIds[index], addCapped(getMp(activeIds[index]), calcMaxMp(activeIds[index]) * drug.mpPercent / 100 + drug.mpAmount, calcMaxMp(activeIds[index])));
        }
      }
		} else if (drug.type == 3) {
			setRage(activeIds[index], addCapped(getRage(activeIds[index]), drug.hpPercent, 100));
    }
  }

  /**
   * Returns max whenever current + amount reaches it, so a value already above max is pulled down
   * to max. For example, current 80, amount 30, max 100 gives 100, and current 40, amount 30 gives
   * 70.
   */
  private static int addCapped(int current, int amount, int max) {
    return (current + amount >= max) ? max : (current + amount);
  }

	/**
	 * The first row is created on a null list. After that, an (itemId, level) pair already present
	 * is ignored rather than updated.
	 */
	private void appendChoice(int itemId, int level, int count) { // add to the choice rows if not already there
		boolean found = false;
		if (choiceRows == null) {
			choiceRows = new int[1][3];
			choiceRows[0][0] = itemId;
			choiceRows[0][1] = level;
			choiceRows[0][2] = count;
			return;
		}
		// short-circuit scan for duplicate (itemId, level) pair
		for (int idx = 0; idx < choiceRows.length; idx++) {
			if (choiceRows[idx][0] == itemId && choiceRows[idx][1] == level) {
				found = true;
				break;
			}
		}
		if (!found) {
			int[][] tempRows = new int[choiceRows.length][choiceRows[0].length];
			for (int idx = 0; idx < tempRows.length; idx++) {
				for (int col = 0; col < tempRows[0].length; col++) {
					tempRows[idx][col] = choiceRows[idx][col];
				}
			}
			choiceRows = null;
			choiceRows = new int[tempRows.length + 1][tempRows[0].length];
			for (int idx = 0; idx < tempRows.length; idx++) {
				for (int col = 0; col < tempRows[0].length; col++) {
					choiceRows[idx][col] = tempRows[idx][col];
				}
			}
			int newRow = tempRows.length;
			choiceRows[newRow][0] = itemId;
			choiceRows[newRow][1] = level;
			choiceRows[newRow][2] = count;
		}
	}

  /**
   * Returns the first equip slot of the row whose item id matches, or -1. A negative item id or
   * level, or a null slotItems, always yields -1.
   */
  private int findSlotIndex(int row, int itemId, int level) {
    int index = -1;
		// row = character row index, itemId/level = searching for specific equip
		if (slotItems != null && itemId >= 0 && level >= 0) {
			for (int col = 0; col < slotItems[row].length; col++) {
				// only the itemId is compared; the level must be 0
				if (slotItems[row][col].itemId == itemId && 0 == level) {
					index = col;
          break;
        }
      }
      return index;
    }
    return -1;
  }

	/**
	 * Returns -1 when the id has no record. Every getter and setter indexes with the result
	 * directly, so an unknown id throws ArrayIndexOutOfBoundsException.
	 */
	public final int findRow(int id) {
		for (int idx = 0; idx < characterRecords.length; idx++) {
			if (characterRecords[idx][0] == id) {
				return idx;
      }
    }
    return -1;
  }

	public final int getLevel(int id) {
		int row = findRow(id);
		return characterRecords[row][1]; // level
  }

	public final void setLevel(int id, int level) {
		int row = findRow(id);
		characterRecords[row][1] = level; // level
  }

	public final int getHp(int id) {
		int row = findRow(id);
		return characterRecords[row][2]; // HP
  }

	public final void setHp(int id, int hp) {
		int row = findRow(id);
		characterRecords[row][2] = hp; // HP
  }

	public final int getMp(int id) {
		int row = findRow(id);
		return characterRecords[row][3]; // MP
  }

	public final void setMp(int id, int mp) {
		int row = findRow(id);
		characterRecords[row][3] = mp; // MP
  }

	public final int getRage(int id) {
		int row = findRow(id);
		return characterRecords[row][4]; // rage
  }

	public final void setRage(int id, int rage) {
		int row = findRow(id);
		characterRecords[row][4] = rage; // rage
  }

	public final int getExp(int id) {
		int row = findRow(id);
		return characterRecords[row][5]; // exp
  }

	public final void setExp(int id, int exp) {
		int row = findRow(id);
		characterRecords[row][5] = exp; // exp
  }

	public final int getSkillPoints(int id) {
		int row = findRow(id);
		return characterRecords[row][16]; // skill points
  }

	public final void setSkillPoints(int id, int skillPoints) {
		int row = findRow(id);
		characterRecords[row][16] = skillPoints; // skill points
  }

	public final int getExpNeeded(int id) {
		int row = findRow(id);
		// row = character row, [1] = level
		return (characterRecords[row][1] > 1) ? (20 * characterRecords[row][1] - 30) : ((characterRecords[row][1] == 1) ? 2 : 1);
  }

	public final int calcMaxHp(int id) {
		int row = findRow(id);
		// id = heroId, baseStats[heroId][4] = base HP, [15] = HP growth per level
		int total = baseStats[id][4] + characterRecords[row][1] * baseStats[id][15];
		for (int slot = 0; slot < 5; slot++) {
			int slotIndex;
			// equip slot: [6 + slot*2] = itemId, [7 + slot*2] = itemLevel
			if ((slotIndex = findSlotIndex(row, characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2])) >= 0) {
				total += slotItems[row][slotIndex].getHp(); // add item HP bonus
      }
    }
		// hpBonus is added before the talent multipliers, so the multipliers scale it too.
		int withBonus = total + hpBonus;
		// talent bonuses: hero 1 talent slots 2 and 3, hero 3 talent slot 4
		if (id == 1) {
			if (talents[id][2].level >= 0) {
				// The multiplier is 3% per talent level, plus one. For example, talent level 0
				// with 200 HP gives 200 * 103 / 100 = 206, and integer division drops
				// fractions.
				withBonus = withBonus * (100 + 3 * (talents[id][2].level + 1)) / 100; // +3% per talent level
			}
			if (talents[id][3].level >= 0) {
				withBonus = withBonus * (100 + 3 * (talents[id][3].level + 1)) / 100;
			}
		}
		if (id == 3 && talents[id][4].level >= 0) {
			withBonus = withBonus * (100 + 3 * (talents[id][4].level + 1)) / 100;
		}
		return withBonus;
  }

	public final int calcMaxMp(int id) {
		int row = findRow(id);
		// id = heroId, baseStats[heroId][5] = base MP, [16] = MP growth per level
		// note: level * MP growth is doubled (<< 1)
		int total = baseStats[id][5] + (characterRecords[row][1] * baseStats[id][16] << 1);
		for (int slot = 0; slot < 5; slot++) {
			int slotIndex;
			if ((slotIndex = findSlotIndex(row, characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2])) >= 0) {
				total += slotItems[row][slotIndex].getMp(); // add item MP bonus
      }
    }
		int withBonus = total + mpBonus; // add MP bonus
		// heroes 0, 3 and 2: talent slot 4 bonus
		if ((id == 0 || id == 3 || id == 2) && talents[id][4].level > 0) {
			// Here level 0 gives no bonus, because the check is > 0 and the formula has no +1,
			// unlike calcMaxHp.
			withBonus = withBonus * (100 + 3 * talents[id][4].level) / 100;
		}
		return withBonus;
  }

	public final int calcAttack(int id) {
		int row = findRow(id);
		int total = baseStats[id][2] + characterRecords[row][1] * baseStats[id][13];
		cachedSum = 0;
		for (int slot = 0; slot < 5; slot++) {
			int slotIndex;
			if ((slotIndex = findSlotIndex(row, characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2])) >= 0) {
				total += slotItems[row][slotIndex].getAttack();
      }
    }
		// hero 1 talent slot 4 bonus
		if (id == 1 && talents[id][4].level >= 0) {
			total = total * (100 + 3 * (talents[id][4].level + 1)) / 100;
    }
		// attackBonus is added after the talent multiplier, so it is not scaled.
		return total + attackBonus;
  }

	public final int calcDefense(int id) {
		int row = findRow(id);
		int total = baseStats[id][3] + characterRecords[row][1] * baseStats[id][14];
		for (int slot = 0; slot < 5; slot++) {
			int slotIndex;
			if ((slotIndex = findSlotIndex(row, characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2])) >= 0) {
				total += slotItems[row][slotIndex].getDefense();
      }
    }
		return total + defenseBonus; // add defence bonus
  }

	public final int calcCritical(int id) {
		int row = findRow(id);
		int total = baseStats[id][6] + characterRecords[row][1] * baseStats[id][17];
		for (int slot = 0; slot < 5; slot++) {
			int slotIndex;
			if ((slotIndex = findSlotIndex(row, characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2])) >= 0) {
				total += slotItems[row][slotIndex].critical + 0 * slotItems[row][slotIndex].criticalExtra;
      }
    }
		if (id == 0 && talents[id][2].level >= 0) {
			total = total * (100 + 3 * (talents[id][2].level + 1)) / 100;
    }
		return total;
  }

	public final int calcBlock(int id) {
		int row = findRow(id);
		int total = baseStats[id][7] + characterRecords[row][1] * baseStats[id][18];
		for (int slot = 0; slot < 5; slot++) {
			int slotIndex;
			if ((slotIndex = findSlotIndex(row, characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2])) >= 0) {
				total += slotItems[row][slotIndex].block + 0 * slotItems[row][slotIndex].blockExtra;
      }
    }
		if (id == 3 && talents[id][4].level >= 0) {
			// Block scales at 10% per talent level, plus one, rather than 3%.
			total = total * (100 + 10 * (talents[id][4].level + 1)) / 100;
    }
		return total;
  }

  /**
   * skipSlot leaves one equipped slot out, and extraItem, if non-negative, is counted in its
   * place. This lets a candidate item be compared without equipping it. Each *With method applies
   * the talent terms and bonus of its calc counterpart, so the difference is what equipping makes.
   */
  public final int calcMaxHpWith(int id, int skipSlot, int extraItem, int unusedArg) { // calc max HP with one equip slot swapped
		int row = findRow(id);
		int total = baseStats[id][4] + characterRecords[row][1] * baseStats[id][15];
		for (int slot = 0; slot < 5; slot++) {
			int slotIndex;
			if ((slotIndex = findSlotIndex(row, characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2])) >= 0 && slot != skipSlot) {
				total += slotItems[row][slotIndex].getHp();
      }
    }
    if (extraItem >= 0) {
			total += new ChestReward(extraItem, 1).getHp();
    }
		total += hpBonus;
		if (id == 1) {
			if (talents[id][2].level >= 0) {
				total = total * (100 + 3 * (talents[id][2].level + 1)) / 100;
			}
			if (talents[id][3].level >= 0) {
				total = total * (100 + 3 * (talents[id][3].level + 1)) / 100;
			}
		}
		if (id == 3 && talents[id][4].level >= 0) {
			total = total * (100 + 3 * (talents[id][4].level + 1)) / 100;
    }
		return total;
  }

	public final int calcMaxMpWith(int id, int skipSlot, int extraItem, int unusedArg) { // calc max MP with one equip slot swapped
		int row = findRow(id);
		int total = baseStats[id][5] + (characterRecords[row][1] * baseStats[id][16] << 1);
		for (int slot = 0; slot < 5; slot++) {
			int slotIndex;
			if ((slotIndex = findSlotIndex(row, characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2])) >= 0 && slot != skipSlot) {
				total += slotItems[row][slotIndex].getMp();
      }
    }
    if (extraItem >= 0) {
			total += new ChestReward(extraItem, 1).getMp();
    }
		total += mpBonus;
		if ((id == 0 || id == 3 || id == 2) && talents[id][4].level > 0) {
			total = total * (100 + 3 * talents[id][4].level) / 100;
    }
		return total;
  }

	public final int calcAttackWith(int id, int skipSlot, int extraItem, int unusedArg) {
		int row = findRow(id);
		// id = heroId, baseStats[heroId][2] = base attack, [13] = attack growth per level
		int total = baseStats[id][2] + characterRecords[row][1] * baseStats[id][13];
		for (int slot = 0; slot < 5; slot++) {
			int slotIndex;
			// equip slot: [6+slot*2] = itemId, [7+slot*2] = itemLevel
			if ((slotIndex = findSlotIndex(row, characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2])) >= 0 && slot != skipSlot) {
				total += slotItems[row][slotIndex].getAttack(); // add item attack bonus
      }
    }
    if (extraItem >= 0) {
			total += new ChestReward(extraItem, 1).getAttack(); // add extra item bonus
    }
		// hero 1 talent slot 4 bonus
		if (id == 1 && talents[id][4].level >= 0) {
			total = total * (100 + 3 * (talents[id][4].level + 1)) / 100;
    }
		return total + attackBonus; // add attack bonus
  }

	public final int calcDefenseWith(int id, int skipSlot, int extraItem, int unusedArg) { // similar to calcAttackWith but for defence
		int row = findRow(id);
		int total = baseStats[id][3] + characterRecords[row][1] * baseStats[id][14];
		for (int slot = 0; slot < 5; slot++) {
			int slotIndex;
			// equip slot: [6+slot*2] = itemId, [7+slot*2] = itemLevel
			if ((slotIndex = findSlotIndex(row, characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2])) >= 0 && slot != skipSlot) {
				total += slotItems[row][slotIndex].getDefense(); // add item defence bonus
      }
    }
    if (extraItem >= 0) {
			total += new ChestReward(extraItem, 1).getDefense(); // add extra item bonus
    }
		return total + defenseBonus; // add defence bonus
  }

	public final int calcCriticalWith(int id, int skipSlot, int extraItem, int unusedArg) { // calc critical with one equip slot swapped
		int row = findRow(id);
		int total = baseStats[id][6] + characterRecords[row][1] * baseStats[id][17];
		for (int slot = 0; slot < 5; slot++) {
			int slotIndex;
			if ((slotIndex = findSlotIndex(row, characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2])) >= 0 && slot != skipSlot) {
				total += slotItems[row][slotIndex].critical + 0 * slotItems[row][slotIndex].criticalExtra;
      }
    }
    if (extraItem >= 0) {
			ChestReward extraReward = new ChestReward(extraItem, 1);
			total += extraReward.critical + 0 * extraReward.criticalExtra;
    }
		if (id == 0 && talents[id][2].level >= 0) {
			total = total * (100 + 3 * (talents[id][2].level + 1)) / 100;
    }
		return total;
  }

	public final int calcBlockWith(int id, int skipSlot, int extraItem, int unusedArg) { // calc block with one equip slot swapped
		int row = findRow(id);
		int total = baseStats[id][7] + characterRecords[row][1] * baseStats[id][18];
		for (int slot = 0; slot < 5; slot++) {
			int slotIndex;
			if ((slotIndex = findSlotIndex(row, characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2])) >= 0 && slot != skipSlot) {
				total += slotItems[row][slotIndex].block + 0 * slotItems[row][slotIndex].blockExtra;
      }
    }
    if (extraItem >= 0) {
			ChestReward extraReward = new ChestReward(extraItem, 1);
			total += extraReward.block + 0 * extraReward.blockExtra;
    }
		if (id == 3 && talents[id][4].level >= 0) {
			total = total * (100 + 10 * (talents[id][4].level + 1)) / 100;
    }
		return total;
  }

	public final int calcHit(int id) { // compute the hit of a character by id
		int row = findRow(id);
		// The trailing +1 means a level-0 hero with no items still has one more hit than its
		// base value.
		int total = baseStats[id][8] + characterRecords[row][1] * baseStats[id][19] + 1;
		for (int slot = 0; slot < 5; slot++) {
			int slotIndex;
			if ((slotIndex = findSlotIndex(row, characterRecords[row][6 + slot * 2], characterRecords[row][7 + slot * 2])) >= 0) {
				total += slotItems[row][slotIndex].hit + 0 * slotItems[row][slotIndex].hitExtra;
      }
    }
		// skill bonus
		if (id == 0 && talents[id][2].level >= 0) {
			total = total * (100 + 3 * (talents[id][2].level + 1)) / 100;
    }
		return total;
	}

  /**
   * Both entries refer to the GameData arrays themselves, so writing into baseStats[id] also
   * changes GameData.heroStats[id].
   */
  public final void loadTables(int id) { // loads a hero's name and base stats by id
    names[id] = GameData.heroNames[id]; // name of character
    baseStats[id] = GameData.heroStats[id]; // base stats
  }
}
