/**
 * What the battle's shop sells: shopItems[0] holds the drugs on sale.
 */
public final class BattleHud {

	/**
	 * Drug ids on sale in the battle shop.
	 */
	private static final int[] shopIds = { 0, 1, 2, 5, 6, 7 };

	DrugData[][] shopItems;

	BattleHud() {
		// One row holding the six drugs in shopIds order, each at level 0.
		shopItems = new DrugData[1][shopIds.length];
		for (int i = 0; i < shopIds.length; i++) {
			shopItems[0][i] = new DrugData(shopIds[i], 0);
		}
	}
}
