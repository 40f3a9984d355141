/**
 * The party's bag. Every list is null when it is empty, never a zero-length array; equipment is
 * told apart by id alone.
 */
public final class LevelData {

	int[] initialCounts = new int[4];
	int[] counts = new int[4];
	int[] slots;
	boolean skillsUnlocked;
	ChestReward[] equipItems;
	DrugData[] consumables;
	DrugData[] skillBooks;
	DrugData[] synthRecipes;
	DrugData[] sellItems;
	DrugData[] materials;
	/**
	 * Rows {id, level, count} of the category loadCategory read last; null when it has none.
	 */
	int[][] items;

	/**
	 * The index of equipment id in equipItems, or -1.
	 */
	public final int findItem(int id, int level) {
		// level plays no part in the match; equipment matches by id alone.
		for (int i = 0; equipItems != null && i < equipItems.length; i++) {
			if (equipItems[i].id == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Takes n of equipItems[index]; an index of -1 takes nothing.
	 */
	public final void removeItem(int index, int n) {
		if (index < 0) {
			return;
		}
		equipItems[index].count -= n;
		// A count at 0 or below removes the entry. Removing the only entry leaves null, not an
		// empty array.
		if (equipItems[index].count <= 0) {
			ChestReward[] kept = equipItems.length > 1 ? new ChestReward[equipItems.length - 1] : null;
			for (int i = 0, k = 0; i < equipItems.length; i++) {
				if (i != index) {
					kept[k++] = equipItems[i];
				}
			}
			equipItems = kept;
		}
	}

	public final void addItem(int id, int level, int n) {
		int index = findItem(id, level);
		if (index >= 0) {
			equipItems[index].count += n;
			return;
		}
		// A new id goes on the end; a null list starts over with one entry.
		ChestReward[] grown = new ChestReward[equipItems == null ? 1 : equipItems.length + 1];
		for (int i = 0; i < grown.length - 1; i++) {
			grown[i] = equipItems[i];
		}
		grown[grown.length - 1] = new ChestReward(id, n);
		equipItems = grown;
	}

	public final void addDrug(int id, int n) {
		for (int i = 0; consumables != null && i < consumables.length; i++) {
			if (consumables[i].drugId == id) {
				consumables[i].count += n;
				return;
			}
		}
		DrugData[] grown = new DrugData[consumables == null ? 1 : consumables.length + 1];
		for (int i = 0; i < grown.length - 1; i++) {
			grown[i] = consumables[i];
		}
		grown[grown.length - 1] = new DrugData(id, 0);
		// The count is set after the constructor, which is always given level 0.
		grown[grown.length - 1].count = n;
		consumables = grown;
	}

	/**
	 * Takes n of the drug with that id.
	 */
	public final void consumeDrug(int id, int n) {
		for (int i = 0; consumables != null && i < consumables.length; i++) {
			if (consumables[i].drugId == id) {
				consumables[i].count -= n;
				if (consumables[i].count <= 0) {
					DrugData[] kept = consumables.length > 1 ? new DrugData[consumables.length - 1] : null;
					for (int j = 0, k = 0; j < consumables.length; j++) {
						if (j != i) {
							kept[k++] = consumables[j];
						}
					}
					consumables = kept;
				}
				// Only the first match is touched. An unknown id, or a null list, changes nothing.
				return;
			}
		}
	}

	/**
	 * The index of material id in materials, or -1.
	 */
	public final int findMaterial(int id) {
		for (int i = 0; materials != null && i < materials.length; i++) {
			if (materials[i].drugId == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fills items with the equipment of one equip category (0 weapons).
	 */
	public final void loadCategory(int category) {
		items = null;
		for (int i = 0; equipItems != null && i < equipItems.length; i++) {
			if (equipItems[i].category == category) {
				int[][] grown = new int[items == null ? 1 : items.length + 1][];
				for (int k = 0; k < grown.length - 1; k++) {
					grown[k] = items[k];
				}
				// Rows are {id, 0, count}; the level is always 0 here.
				grown[grown.length - 1] = new int[] { equipItems[i].id, 0, equipItems[i].count };
				items = grown;
			}
		}
	}

	/**
	 * Enhances one item id into the next, stronger item of its block of nine; the last of a block
	 * stays as it is.
	 */
	public final void upgradeItem(int id, int level) {
		int index = findItem(id, level);
		// Places 0 to 7 move up one, so id 40 becomes 41 while id 44, place 8, stays. The item is
		// removed first; addItem copes with the null list left when it was the only one.
		if (index >= 0 && id % 9 < 8) {
			removeItem(index, 1);
			addItem(id + 1, level, 1);
		}
	}
}
