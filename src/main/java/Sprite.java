import javax.microedition.lcdui.Graphics;

/**
 * A battle unit (hero or enemy), the pointer, or an effect, drawn through its own copy of an
 * Actor so that units sharing one animation keep their own frame.
 */
public final class Sprite {

	Actor animation;
	int x;
	int y;
	/**
	 * Size of the actor's first collision box.
	 */
	int width;
	int height;
	boolean active = true;
	boolean visible = true;
	/**
	 * Type 2 popups of a flipped unit are drawn further left; set by setHit for heroes.
	 */
	boolean flipped;
	/**
	 * Effects: the effect belongs to the hero side.
	 */
	boolean player;
	/**
	 * Effects: the unit it is attached to, and how it was spawned.
	 */
	int targetIndex;
	int kind;
	int effectId;
	private boolean effect;
	int animId;
	/**
	 * Last damage or healing dealt to the unit, shown in its popup.
	 */
	int damage;
	/**
	 * Heroes: the level before the battle's experience is added.
	 */
	int level;
	/**
	 * Percent added to the unit's attack.
	 */
	int attackBoost;
	int downTimer;
	int curseTimer;
	int weakenTimer;
	int weakenValue;
	int shieldTimer;
	int guardTimer;
	int guardValue;
	int evadeTimer;
	int evadeValue;

	/**
	 * Popup slots: popupType is the badge (0 hit, 1 miss, 2 critical, 3 heal), popupIcon the buff
	 * icon (0 none, 1 to 4) and popupNumber the number shown.
	 */
	boolean[] popupActive = new boolean[5];
	int[] popupOffsetX = new int[5];
	int[] popupOffsetY = new int[5];
	int[] popupPhase = new int[5];
	int[] popupType = new int[5];
	int[] popupIcon = new int[5];
	int[] popupNumber = new int[5];

	/**
	 * team 0 is a hero, 1 an enemy and -1 the pointer.
	 */
	Sprite(Actor a, int team, int x, int y) {
		// Width and height below come from this copy.
		animation = new Actor(a);
		this.x = x;
		this.y = y;
		width = animation.getCollisionWidth(0);
		height = animation.getCollisionHeight(0);
	}

	/**
	 * An effect on unit targetIndex; one that is not kind 4 (a status mark) ends with its
	 * animation.
	 */
	Sprite(Actor a, int targetIndex, int kind, int x, int y) {
		this(a, 0, x, y);
		this.targetIndex = targetIndex;
		this.kind = kind;
		effect = true;
	}

	/**
	 * Changes the animation only when id differs from the current one.
	 */
	public final void setAnimation(int id) {
		// animId starts at 0, so a first call with 0 leaves the actor's animation as the copy
		// holds it.
		if (id != animId) {
			animId = id;
			animation.setAnimation(id);
		}
	}

	public final void setFrame(int index) {
		animation.setFrame(index);
	}

	public final boolean isDone() {
		return animation.finished;
	}

	/**
	 * Draws the unit at (x + dx, y + dy) and advances its animation.
	 */
	public final void draw(Graphics g, int dx, int dy) {
		// An inactive sprite neither draws nor advances its frame.
		if (!active) {
			return;
		}
		animation.draw(g, x + dx, y + dy);
		animation.nextFrame();
		// The effect is still drawn in the call that finishes it. Kind 4 marks stay active after
		// their animation ends.
		if (effect && kind != 4 && animation.finished) {
			active = false;
		}
	}

	/**
	 * Starts a popup in a free slot. anim is the unit's own animation id.
	 */
	public final void setHit(int anim, int icon, int type, int value, boolean heroSide) {
		// flipped is set even when no slot is free.
		flipped = heroSide;
		// The first free slot is taken. When all five are busy, the popup is dropped.
		for (int i = 0; i < popupActive.length; i++) {
			if (!popupActive[i]) {
				popupActive[i] = true;
				popupType[i] = type;
				popupIcon[i] = icon;
				popupNumber[i] = value;
				return;
			}
		}
	}
}
