/*
 * Builds one enemy's stats for a given enemy id and level from a packed table resource. The
 * constructor clears every field, loads the row for a non-negative id into a 28-slot array, then
 * applies the level. Applying the level splits that array into base stats, three item entries,
 * four base resistances, growth stats and four growth resistances. Each live stat is then set to
 * its base plus level times its growth. A negative id skips loading, so every stat comes out zero
 * and the label stays null.
 */
import java.io.DataInputStream;

public final class EnemyData {

	private String name = null; 

	public String label = null;

	/**
	 * Decoded row values; slot 0 is skipped, and slots 1 to 27 feed the base, item and growth
	 * fields in order.
	 */
	private int[] data = null;

	public int index;
	public int variant;

	public int hp;
	public int maxHp;
	public int attack;
	public int gold;
	public int defense;
	public int critical;
	public int armor;
	public int evasion;
	public int dodge;
	public int[] resistances = new int[4];

	private int baseHp;
	private int baseAttack;
	private int baseDefense;
	private int baseCritical;
	private int baseArmor;
	private int baseEvasion;
	private int baseDodge;
	private int baseGold;
	
	
	public int[] items = new int[3];
	private int[] baseResistances = new int[4];

	private int growthHp;
	private int growthAttack;
	private int growthDefense;
	private int growthCritical;
	private int growthArmor;
	private int growthEvasion;
	private int growthDodge;
	private int growthGold;	
	private int[] growthResistances = new int[4];

	EnemyData(int enemyId, int value) {

		// Clearing first gives every field a known value even when loading is skipped or fails.
		reset();

		this.index = enemyId;
		this.variant = value;

		if (enemyId >= 0) {

			loadData("/enemy_data", enemyId);
		}

		// The second constructor argument is the level multiplier for every growth stat.
		applyLevel(value);
	}

	private void reset() {

		data = new int[28];

		name = null;
		label = null;
		index = 0;
		variant = 0;
		hp = 0;
		maxHp = 0;
		attack = 0;
		gold = 0;
		defense = 0;
		critical = 0;
		armor = 0;
		this.evasion = 0;
		dodge = 0;

		for(int i = 0;i < resistances.length; i++) {
			resistances[i] = 0;
		}

		baseHp = 0;
		baseAttack = 0;
		baseDefense = 0;
		baseCritical = 0;
		baseArmor = 0;
		baseEvasion = 0;
		baseDodge = 0;
		baseGold = 0;
		
		for(int i = 0; i<items.length; i ++) {
			items[i] = 0;
		}

		
		for(int i = 0; i< baseResistances.length; i ++) {
			baseResistances[i] = 0;
		}


		growthHp = 0;
		growthAttack = 0;
		growthDefense = 0;
		growthCritical = 0;
		growthArmor = 0;
		growthEvasion = 0;
		growthDodge = 0;
		growthGold = 0;
		
		
		for(int i = 0; i< growthResistances.length; i ++) {
			growthResistances[i] = 0;
		}
	}

	/**
	 * Reads the slots with a running index, so the assignment order below must match the table's
	 * column order: base stats at 1 to 8, items at 9 to 11, base resistances at 12 to 15, growth
	 * stats at 16 to 23 and growth resistances at 24 to 27.
	 */
	private void applyLevel(int value) {

		int index = 0;
		label = name;
		// the first entry of the record is not read
		index++;
		baseHp = data[index++];
		baseAttack = data[index++];
		baseDefense = data[index++];
		baseCritical = data[index++];
		baseArmor = data[index++];
		baseEvasion = data[index++];
		baseDodge = data[index++];
		baseGold = data[index++];

		System.out.println(items.length  + "" + "  = E_SKILL.length");
		for(int i = 0; i< items.length; i ++) {
			items[i] = data[index++];
		}
		
		for(int i = 0; i< this.baseResistances.length; i ++) {
			baseResistances[i] = data[index++];
		}


		growthHp = data[index++];
		growthAttack = data[index++];
		growthDefense = data[index++];
		growthCritical = data[index++];
		growthArmor = data[index++];
		growthEvasion = data[index++];
		growthDodge = data[index++];
		growthGold = data[index++];

		for(int i = 0; i< growthResistances.length; i ++) {

			growthResistances[i] = data[index++];
		}
		
		
		
		// The three coins cases compute the stats the same way. Any other coins value leaves the
		// live stats at the zeros set by reset, although the base and growth fields are still
		// filled.
		if(GameCanvas.coins==0){

			System.out.println("1212121212---------------"+baseHp + "  D " + value +  "      " +  growthHp     );
			// Each derived stat is its base value plus level times its growth. With baseHp 40,
			// growthHp 5 and level 3, hp and maxHp are 55.
			hp = maxHp = baseHp + value * growthHp;
			attack = baseAttack + value * growthAttack;
			gold = baseGold + value * growthGold;
			defense = baseDefense + value * growthDefense;
			critical = baseCritical + value * growthCritical;
			armor = baseArmor + value * growthArmor;
			evasion = baseEvasion + value * growthEvasion;
			dodge = baseDodge + value * growthDodge;
			for(int i = 0; i < resistances.length; i ++) {
				// Each resistance slot follows the same rule; base 10, growth 2 and level 4 give
				// 18.
				resistances[i] = baseResistances[i] + value * growthResistances[i];
			}
			
		}else if(GameCanvas.coins==1){

			hp = maxHp = baseHp + value * growthHp;
			attack = baseAttack + value * growthAttack;
			gold = baseGold + value * growthGold;
			defense = baseDefense + value * growthDefense;
			critical = baseCritical + value * growthCritical;
			armor = baseArmor + value * growthArmor;
			evasion = baseEvasion + value * growthEvasion;
			dodge = baseDodge + value * growthDodge;
			for(int i = 0; i < resistances.length; i ++) {
				resistances[i] = baseResistances[i] + value * growthResistances[i];
			}

		}else if(GameCanvas.coins==2){

			hp = maxHp = baseHp + value * growthHp;
			attack = baseAttack + value * growthAttack;
			gold = baseGold + value * growthGold;
			defense = baseDefense + value * growthDefense;
			critical = baseCritical + value * growthCritical;
			armor = baseArmor + value * growthArmor;
			evasion = baseEvasion + value * growthEvasion;
			dodge = baseDodge + value * growthDodge;
			for(int i = 0; i < resistances.length; i ++) {
				resistances[i] = baseResistances[i] + value * growthResistances[i];
			}

		}

	}

	/**
	 * The file starts with a row count byte and a values-per-row byte; each row holds twice that
	 * many bytes. Each row is read whole, however the stream splits it.
	 */
	private void loadData(String filename, int id) {

		DataInputStream in = null;
		try {
			byte[] buffer = new byte[2];
			in = new DataInputStream(getClass().getResourceAsStream(filename));

			int index = 0;

			name = GraphicsUtil.getText("enemy_name", id);

			in.readFully(buffer);

			// Header bytes 40 and 28 give 40 rows of 56 bytes, and each row decodes to 28 values,
			// which fills the data array exactly.
			byte[][] data8 = new byte[buffer[0]][ buffer[1] << 1];

			// Rows before the wanted one must still be read to reach it, because the stream only
			// moves forward.
			for (int i = 0; i < data8.length; i ++) {
				in.readFully(data8[i]);
			}

			int[] data8a = new int[data8[id].length]; 
			for(int i = 0; i < data8a.length; i++) {
				data8a[i] = data8[id][i];
			}


			// each value is stored as two 7-bit halves
			for (int i = 0; i < data8a.length; i++) {

				
				// Bytes 3 then 10 decode to 3*128+10 = 394.
				if ((i % 2) == 0) {					
					data[index] = data8a[i] << 7;
				}
				if ((i % 2 )== 1) {
					data[index] += data8a[i];
					index ++;
				}

			}

			in.close();
			in = null;

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// a load that stopped in the catch still closes its stream
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
			}
		}

	}
}
