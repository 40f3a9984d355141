public final class BattleScene {
    private int state = -1;
    private int playerCount = 0;
    private int enemyCount = 0;
    private int selectedIndex = 0;
    private int activeIndex = 0;
    private int actionStep = 0;
    private int actionIndex2 = 0;
    private int cursorY = 0;
    private int scrollOffset2 = 0;
    private int actionMode = 0;
    private int scrollOffset3 = 0;
    private static int actionPhase = 0;
    private int blockTimer = 0;
    private int actionStep2 = 0;
    private int comboCount = 0;
    private int frameTick = 0;
    private int bonusValue = 0;
    private byte buyResult = 0;
    private int dropCount = 0;
    private DrugData activeSpell = null;
    private boolean criticalHit = false;
    private int flashFrame = 0;
    private boolean hitLanded = false;
    private boolean doubleHit = false;
    private int cameraX = 0;
    private int cameraY = 0;
    private boolean attacking = false;
    private int actionIndex = 0;
    private boolean animY = false;
    private CharacterStats gameData = null;
    private GameCanvas battleContext = null;
    private EnemyData[] enemies = null;
    private Sprite[] allies = null;
    private Sprite[] enemyUnits = null;
    private Sprite[] effects = new Sprite[100];
    private int effectCount = 0;
    private Actor battleSprite = null;
    private Actor effectSprite = null;
    private int[][] heroPositions = null;
    private int[][] enemyPositions = null;
    private int[][] enemyKinds = null;
    private int[] escapeImageOrder = null;
    private int[][] actionSlots = null;
    private boolean[] escapeTried = null;
    private int[] menuOrder = null;
    private boolean[] playerReady = null;
    private boolean[] activeFlags = null;
    private boolean[] enemyActive = null;
    private int animTimer;
    private boolean holdInput = false;
    private boolean escapeActive = false;
    boolean dirty = false;
    private int activeUnit2 = 0;
    private int battleScrollX = 0;
    private boolean finished = false;
    private boolean holdActive = false;
    private boolean allDone = false;

    /**
     * Called after every finished action. Ends the battle once no enemy has hp above zero,
     * otherwise hands control to the first ally still flagged in escapeTried, or starts a new
     * round when none is left.
     */
    private void update() {
        boolean allDead = true;
        // An empty enemies array leaves allDead true, so a battle with no enemies goes straight to
        // the end state.
        for (int idx = 0; idx < this.enemies.length; idx++) {
            if (this.enemies[idx].hp > 0) {
                allDead = false;
                break;
            }
        }
        if (allDead) {
            this.actionStep = 0;
            this.holdActive = false;
            this.battleScrollX = 0;
            this.finished = false;
            this.allDone = true;
            // Only allies whose getAttack value is above zero switch to animation 7; the rest keep
            // their current animation.
            for (int idx = 0; idx < this.playerCount; idx++) {
                if (this.gameData.getAttack(this.escapeImageOrder[idx]) > 0) {
                    this.allies[idx].setAnimation(7);
                }
            }
            this.state = 12;
            this.animY = false;
            // elapsed grows by the full number of enemies, counting those already removed earlier
            // in the fight.
            this.battleContext.elapsed += this.enemies.length;
            return;
        }
        this.activeUnit2 = 0;
        boolean foundEscape = false;
        // escapeTried acts as the list of allies still owed a turn this round; updateAttack clears
        // an ally's entry once its attack resolves.
        for (int slot = 0; slot < this.escapeTried.length; slot++) {
            if (this.escapeTried[slot]) {
                this.activeUnit2 = slot;
                foundEscape = true;
                break;
            }
        }
        // No ally is owed a turn, so the round ends here. Ally timers tick down once per round,
        // before the ready lists are rebuilt.
        if (!foundEscape) {
            this.actionStep = 0;
            this.selectedIndex = 0;
            BattleScene self = this;
            for (int unit = 0; unit < self.playerCount; unit++) {
                if (self.allies[unit].shieldTimer > 0) {
                    self.allies[unit].shieldTimer--;
                    // The effect is looked up again for each term because the condition only
                    // clears the sprite that matches the expected effectId and subKind;
                    // findPlayerEffect returns the first active kind 4 player effect on that unit,
                    // so a different status sprite stays up.
                    if (self.allies[unit].shieldTimer == 0 && self.findPlayerEffect(unit) >= 0 && self.effects[self.findPlayerEffect(unit)].kind == 4 && self.effects[self.findPlayerEffect(unit)].player && self.effects[self.findPlayerEffect(unit)].effectId == 1 && self.effects[self.findPlayerEffect(unit)].subKind == 3) {
                        self.effects[self.findPlayerEffect(unit)].active = false;
                    }
                }
                if (self.allies[unit].guardTimer > 0) {
                    self.allies[unit].guardTimer--;
                    if (self.allies[unit].guardTimer == 0) {
                        self.allies[unit].guardValue = 0;
                        if (self.findPlayerEffect(unit) >= 0 && self.effects[self.findPlayerEffect(unit)].kind == 4 && self.effects[self.findPlayerEffect(unit)].player && self.effects[self.findPlayerEffect(unit)].effectId == 1 && self.effects[self.findPlayerEffect(unit)].subKind == 3) {
                            self.effects[self.findPlayerEffect(unit)].active = false;
                        }
                    }
                }
                if (self.allies[unit].evadeTimer > 0) {
                    self.allies[unit].evadeTimer--;
                    if (self.allies[unit].evadeTimer == 0) {
                        self.allies[unit].evadeValue = 0;
                        if (self.findPlayerEffect(unit) >= 0 && self.effects[self.findPlayerEffect(unit)].kind == 4 && self.effects[self.findPlayerEffect(unit)].player && self.effects[self.findPlayerEffect(unit)].effectId == 1 && self.effects[self.findPlayerEffect(unit)].subKind == 3) {
                            self.effects[self.findPlayerEffect(unit)].active = false;
                        }
                    }
                }
                if (self.allies[unit].downTimer > 0) {
                    self.allies[unit].downTimer--;
                    if (self.allies[unit].downTimer == 0 && self.findPlayerEffect(unit) >= 0 && self.effects[self.findPlayerEffect(unit)].kind == 4 && self.effects[self.findPlayerEffect(unit)].player && self.effects[self.findPlayerEffect(unit)].effectId == 24 && self.effects[self.findPlayerEffect(unit)].subKind == 1) {
                        self.effects[self.findPlayerEffect(unit)].active = false;
                    }
                }
                if (self.allies[unit].weakenTimer > 0) {
                    self.allies[unit].weakenTimer--;
                    // The weaken value decays by a third each round with integer division, e.g. 30
                    // then 20 then 13 then 8, and is forced to 0 when the timer runs out.
                    self.allies[unit].weakenValue = self.allies[unit].weakenValue * 2 / 3;
                    if (self.allies[unit].weakenTimer == 0) {
                        self.allies[unit].weakenValue = 0;
                        if (self.findPlayerEffect(unit) >= 0 && self.effects[self.findPlayerEffect(unit)].kind == 4 && self.effects[self.findPlayerEffect(unit)].player && self.effects[self.findPlayerEffect(unit)].effectId == 24 && self.effects[self.findPlayerEffect(unit)].subKind == 10) {
                            self.effects[self.findPlayerEffect(unit)].active = false;
                        }
                    }
                }
                if (self.allies[unit].curseTimer > 0) {
                    self.allies[unit].curseTimer--;
                    if (self.allies[unit].curseTimer == 0 && self.findPlayerEffect(unit) >= 0 && self.effects[self.findPlayerEffect(unit)].kind == 4 && self.effects[self.findPlayerEffect(unit)].player && self.effects[self.findPlayerEffect(unit)].effectId == 24 && self.effects[self.findPlayerEffect(unit)].subKind == 0) {
                        self.effects[self.findPlayerEffect(unit)].active = false;
                    }
                }
                // Runs after all timers have ticked so it sees the final values for this round.
                self.updateStatusEffect(unit);
            }
            // Must run after the timers: an ally whose downTimer just reached 0 becomes ready
            // again this round.
            collectReadyUnits();
            updateReadyFlags();
            // Every queued action is reset to -1, meaning no action chosen; the switch below
            // returns early on that value.
            for (int row = 0; row < this.actionSlots.length; row++) {
                for (int col = 0; col < this.actionSlots[row].length; col++) {
                    this.actionSlots[row][col] = -1;
                }
            }
            this.actionIndex2 = 0;
            this.state = 9;
            return;
        }
        // Column 0 of an action slot holds the action type and columns 1 and 2 hold its targets.
        // For targeted actions the stored enemy index moves on to the next living enemy, in case
        // the original target died earlier in the round.
        switch (this.actionSlots[this.activeUnit2][0]) {
            case -1:
                return;
            case 0:
                this.actionSlots[this.activeUnit2][1] = findNextReady(this.enemyActive, this.actionSlots[this.activeUnit2][1], this.enemyCount);
                return;
            case 1:
                // For action type 1 only skills whose targetType is 0 carry an enemy index, stored
                // in column 2; column 1 holds the skill index.
                if (this.gameData.talents[this.escapeImageOrder[this.activeUnit2]][this.actionSlots[this.activeUnit2][1]].targetType == 0) {
                    this.actionSlots[this.activeUnit2][2] = findNextReady(this.enemyActive, this.actionSlots[this.activeUnit2][2], this.enemyCount);
                    return;
                }
                break;
            case 4:
                this.actionSlots[this.activeUnit2][1] = findNextReady(this.enemyActive, this.actionSlots[this.activeUnit2][1], this.enemyCount);
                return;
            case 5:
                // Action type 5 only records whether input is being held into escapeActive.
                if (this.holdInput) {
                    this.escapeActive = true;
                    return;
                } else {
                    this.escapeActive = false;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Applies an item to ally idx. Types 0 to 2 restore attack and defense, capped at the calc
     * maximum, and store the gain in damage for display. Type 3 raises power, capped at 100.
     */
    private void applySkill(DrugData ls, int idx) {
        if (ls.attack == 0 || ls.attack == 1 || ls.attack == 2) {
            if (ls.attack == 2) {
                // speed and evasion both at 100 is treated as a full revive: attack and defense
                // are set to their maximum and power to 100.
                if (ls.speed == 100 && ls.evasion == 100) {
                    this.allies[idx].damage = clampMax(this.gameData.getAttack(this.escapeImageOrder[idx]), this.gameData.calcAttack(this.escapeImageOrder[idx]), this.gameData.calcAttack(this.escapeImageOrder[idx])) - this.gameData.getAttack(this.escapeImageOrder[idx]);
                    this.gameData.setAttack(this.escapeImageOrder[idx], this.gameData.calcAttack(this.escapeImageOrder[idx]));
                    this.gameData.setDefense(this.escapeImageOrder[idx], this.gameData.calcDefense(this.escapeImageOrder[idx]));
                    this.gameData.setPower(this.escapeImageOrder[idx], 100);
                    this.allies[idx].setAnimation(0);
                } else {
                    // Gain is percent of max plus a flat amount, capped at max. For example, with
                    // max 200, speed 25, accuracy 10 and current 150, the add is 60, the result is
                    // capped at 200, and damage becomes 50.
                    this.allies[idx].damage = clampMax(this.gameData.getAttack(this.escapeImageOrder[idx]), (this.gameData.calcAttack(this.escapeImageOrder[idx]) * ls.speed) / 100 + ls.accuracy, this.gameData.calcAttack(this.escapeImageOrder[idx])) - this.gameData.getAttack(this.escapeImageOrder[idx]);
                    this.gameData.setAttack(this.escapeImageOrder[idx], clampMax(this.gameData.getAttack(this.escapeImageOrder[idx]), (this.gameData.calcAttack(this.escapeImageOrder[idx]) * ls.speed) / 100 + ls.accuracy, this.gameData.calcAttack(this.escapeImageOrder[idx])));
                    this.gameData.setDefense(this.escapeImageOrder[idx], clampMax(this.gameData.getDefense(this.escapeImageOrder[idx]), (this.gameData.calcDefense(this.escapeImageOrder[idx]) * ls.evasion) / 100 + ls.duration, this.gameData.calcDefense(this.escapeImageOrder[idx])));
                    // At or below 30 percent of max attack, the weak pose, animation 6, is used.
                    if (this.gameData.getAttack(this.escapeImageOrder[idx]) > (this.gameData.calcAttack(this.escapeImageOrder[idx]) * 3) / 10) {
                        this.allies[idx].setAnimation(0);
                    } else {
                        this.allies[idx].setAnimation(6);
                    }
                }
            } else if (this.gameData.getAttack(this.escapeImageOrder[idx]) > 0) {
                if (ls.speed > 0 && ls.evasion == 0) {
                    this.allies[idx].damage = clampMax(this.gameData.getAttack(this.escapeImageOrder[idx]), (this.gameData.calcAttack(this.escapeImageOrder[idx]) * ls.speed) / 100 + ls.accuracy, this.gameData.calcAttack(this.escapeImageOrder[idx])) - this.gameData.getAttack(this.escapeImageOrder[idx]);
                    this.gameData.setAttack(this.escapeImageOrder[idx], clampMax(this.gameData.getAttack(this.escapeImageOrder[idx]), (this.gameData.calcAttack(this.escapeImageOrder[idx]) * ls.speed) / 100 + ls.accuracy, this.gameData.calcAttack(this.escapeImageOrder[idx])));
                    if (this.gameData.getAttack(this.escapeImageOrder[idx]) > (this.gameData.calcAttack(this.escapeImageOrder[idx]) * 3) / 10) {
                        this.allies[idx].setAnimation(0);
                    } else {
                        this.allies[idx].setAnimation(6);
                    }
                } else if (ls.speed == 0 && ls.evasion > 0) {
                    this.allies[idx].damage = clampMax(this.gameData.getDefense(this.escapeImageOrder[idx]), (this.gameData.calcDefense(this.escapeImageOrder[idx]) * ls.evasion) / 100 + ls.duration, this.gameData.calcDefense(this.escapeImageOrder[idx])) - this.gameData.getDefense(this.escapeImageOrder[idx]);
                    this.gameData.setDefense(this.escapeImageOrder[idx], clampMax(this.gameData.getDefense(this.escapeImageOrder[idx]), (this.gameData.calcDefense(this.escapeImageOrder[idx]) * ls.evasion) / 100 + ls.duration, this.gameData.calcDefense(this.escapeImageOrder[idx])));
                }
            }
        } else if (ls.attack == 3) {
            this.gameData.setPower(this.escapeImageOrder[idx], clampMax(this.gameData.getPower(this.escapeImageOrder[idx]), ls.speed, 100));
        }
    }

    /**
     * Drives one ally's melee attack on enemy target as a state machine in comboCount. Each call
     * advances at most one step, and steps 1 to 3 wait for the animation to finish.
     */
    private void updateAttack(int idx, int target) {
        switch (this.comboCount) {
            case 0:
                this.comboCount = 1;
                return;
            case 1:
                if (this.allies[idx].isDone()) {
                    if (this.escapeImageOrder[idx] != 3) {
                        // escapeImageOrder 3 attacks from its home spot; every other hero moves
                        // next to the target.
                        this.allies[idx].spriteX = this.enemyUnits[target].spriteX + 40;
                        this.allies[idx].spriteY = this.enemyUnits[target].spriteY + 2;
                    }
                    // Puts the target back at its stored position before the hit in case it was
                    // left displaced.
                    this.enemyUnits[target].spriteX = this.enemyPositions[target][0];
                    this.allies[idx].setAnimation(3);
                    this.actionMode = 0;
                    this.animTimer = 0;
                    // The miss chance is enemy exp minus the hero's calcHealth and evadeValue; the
                    // critical chance is calcCritical plus guardValue, both in percent.
                    this.actionMode = rollOutcome(this.enemies[target].exp - this.gameData.calcHealth(this.escapeImageOrder[idx]) - this.allies[idx].evadeValue, this.gameData.calcCritical(this.escapeImageOrder[idx]) + this.allies[idx].guardValue);
                    this.comboCount = 2;
                    return;
                }
                break;
            case 2:
                if (this.allies[idx].isDone()) {
                    this.attacking = true;
                    this.cameraY = 0;
                    this.cameraX++;
                    this.gameData.comboBonus++;
                    int power = this.gameData.calcAccuracy(this.escapeImageOrder[idx]);
                    // Damage is twice the accuracy stat scaled by powerBonus percent, minus the
                    // enemy's accuracy, never below 0. For example, power 30 with bonus 20 gives
                    // 72; against enemy accuracy 12 that is 60.
                    this.enemyUnits[target].damage = subtractClamped((((power * 2) * (100 + this.allies[idx].powerBonus)) / 100), this.enemies[target].accuracy);
                    if (this.actionMode == 1) {
                        this.enemyUnits[target].damage = 0;
                    } else if (this.actionMode == 2) {
                        this.doubleHit = true;
                        this.hitLanded = true;
                        this.criticalHit = true;
                        this.flashFrame = 0;
                        Sprite sprite = this.enemyUnits[target];
                        // A critical hit doubles the damage already computed.
                        sprite.damage += sprite.damage;
                    }
                    this.enemyUnits[target].setHit(this.enemyUnits[target].animId, 0, this.actionMode, this.enemyUnits[target].damage, false);
                    if (this.actionMode != 1) {
                        // Kinds 22, 21 and 29 use different animation numbers for hurt (16) and
                        // idle (14).
                        if (this.enemyKinds[target][0] == 22 || this.enemyKinds[target][0] == 21 || this.enemyKinds[target][0] == 29) {
                            this.enemyUnits[target].setAnimation(16);
                        } else {
                            this.enemyUnits[target].setAnimation(2);
                        }
                        spawnEffect(target, 5, 1, 9, this.enemyUnits[target].spriteX, this.enemyUnits[target].spriteY, false);
                    }
                    // Enemy hp is floored at 0, so the checks below use hp <= 0.
                    this.enemies[target].hp = subtractClamped(this.enemies[target].hp, this.enemyUnits[target].damage);
                    if (this.gameData.getAttack(this.escapeImageOrder[idx]) <= (this.gameData.calcAttack(this.escapeImageOrder[idx]) * 3) / 10) {
                        this.allies[idx].setAnimation(6);
                    } else {
                        this.allies[idx].setAnimation(0);
                    }
                    this.allies[idx].spriteX = this.heroPositions[idx][0];
                    this.allies[idx].spriteY = this.heroPositions[idx][1];
                    this.comboCount = 3;
                }
                this.animTimer = 0;
                return;
            case 3:
                if (this.enemyUnits[target].isDone()) {
                    if (this.enemyKinds[target][0] == 22 || this.enemyKinds[target][0] == 21 || this.enemyKinds[target][0] == 29) {
                        this.enemyUnits[target].setAnimation(14);
                    } else {
                        this.enemyUnits[target].setAnimation(0);
                    }
                    // A dead enemy loses its status sprites and is dropped from both target lists
                    // before the next action looks for targets.
                    if (this.enemies[target].hp <= 0) {
                        clearEnemyStatus(target);
                        spawnEffect(target, 2, 1, 11, this.enemyUnits[target].spriteX, this.enemyUnits[target].spriteY, false);
                        this.enemyUnits[target].active = false;
                        this.activeFlags[target] = false;
                        this.enemyActive[target] = false;
                    }
                    this.animTimer = 0;
                    this.comboCount = 4;
                    return;
                }
                break;
            case 4:
                // Clears this ally's pending turn, then update either picks the next ally or ends
                // the round.
                this.actionStep = 0;
                this.comboCount = 0;
                this.actionStep2 = 0;
                this.escapeTried[idx] = false;
                update();
                break;
            default:
                break;
        }
    }

    private void updateStatusEffect(int unit) {
        // Clears the weaken value and the unit's status sprite only once all three debuff timers
        // are zero.
        if (this.allies[unit].downTimer == 0 && this.allies[unit].weakenTimer == 0 && this.allies[unit].curseTimer == 0) {
            this.allies[unit].weakenValue = 0;
            if (findPlayerEffect(unit) >= 0 && this.effects[findPlayerEffect(unit)].kind == 4 && this.effects[findPlayerEffect(unit)].player) {
                this.effects[findPlayerEffect(unit)].active = false;
            }
        }
    }

    /**
     * Returns the slot of the first active kind 4 effect on ally unit, or -1. Exceptions, such as
     * a null slot, are logged and also give -1.
     */
    private int findPlayerEffect(int unit) {
        try {
            for (int slot = 0; slot < this.effectCount; slot++) {
                if (this.effects[slot].active && this.effects[slot].player && this.effects[slot].kind == 4 && this.effects[slot].targetIndex == unit) {
                    return slot;
                }
            }
            return -1;
        } catch (Exception ex) {
            System.out.println(new StringBuffer("roleskilld").append(ex).toString());
            return -1;
        }
    }

    private int findEnemyEffect(int unit) {
        try {
            for (int slot = 0; slot < this.effectCount; slot++) {
                if (this.effects[slot].active && !this.effects[slot].player && this.effects[slot].kind == 4 && this.effects[slot].targetIndex == unit) {
                    return slot;
                }
            }
            return -1;
        } catch (Exception ex) {
            System.out.println(new StringBuffer("enemykilld").append(ex).toString());
            return -1;
        }
    }

    private void clearUnitStatus(int unit) {
        this.allies[unit].downTimer = 0;
        this.allies[unit].weakenValue = 0;
        this.allies[unit].weakenTimer = 0;
        this.allies[unit].curseTimer = 0;
    }

    private void updateEnemyTimers() {
        for (int unit = 0; unit < this.enemyCount; unit++) {
            if (this.enemyUnits[unit].downTimer > 0) {
                this.enemyUnits[unit].downTimer--;
                // The negated condition clears the sprite only when the timer has reached 0 and a
                // matching effect with effectId 24 and subKind 1 exists.
                if (!(this.enemyUnits[unit].downTimer != 0 || findEnemyEffect(unit) < 0 || this.effects[findEnemyEffect(unit)].kind != 4 || this.effects[findEnemyEffect(unit)].player || this.effects[findEnemyEffect(unit)].effectId != 24 || this.effects[findEnemyEffect(unit)].subKind != 1)) {
                    this.effects[findEnemyEffect(unit)].active = false;
                }
            }
            if (this.enemyUnits[unit].weakenTimer > 0) {
                this.enemyUnits[unit].weakenTimer--;
                this.enemyUnits[unit].weakenValue = this.enemyUnits[unit].weakenValue * 2 / 3;
                if (this.enemyUnits[unit].weakenTimer == 0) {
                    this.enemyUnits[unit].weakenValue = 0;
                    if (findEnemyEffect(unit) >= 0 && this.effects[findEnemyEffect(unit)].kind == 4 && !this.effects[findEnemyEffect(unit)].player && this.effects[findEnemyEffect(unit)].effectId == 24 && this.effects[findEnemyEffect(unit)].subKind == 10) {
                        this.effects[findEnemyEffect(unit)].active = false;
                    }
                }
            }
            if (this.enemyUnits[unit].curseTimer > 0) {
                this.enemyUnits[unit].curseTimer--;
                // The curse expiry checks subKind 10, the same value the weaken check uses.
                if (this.enemyUnits[unit].curseTimer == 0 && findEnemyEffect(unit) >= 0 && this.effects[findEnemyEffect(unit)].kind == 4 && !this.effects[findEnemyEffect(unit)].player && this.effects[findEnemyEffect(unit)].effectId == 24 && this.effects[findEnemyEffect(unit)].subKind == 10) {
                    this.effects[findEnemyEffect(unit)].active = false;
                }
            }
        }
    }

    private void clearEnemyStatus(int unit) {
        this.enemyUnits[unit].downTimer = 0;
        this.enemyUnits[unit].weakenValue = 0;
        this.enemyUnits[unit].weakenTimer = 0;
        this.enemyUnits[unit].curseTimer = 0;
        if (findEnemyEffect(unit) >= 0) {
            this.effects[findEnemyEffect(unit)].active = false;
        }
    }

    /**
     * Steps backward with wraparound until a ready entry is found. An index below 0 starts at the
     * last entry. If no entry is ready it recurses without end and overflows the stack.
     */
    private int findPrevReady(boolean[] ready, int index, int count) {
        int pos = index;
        if (index < 0) {
            pos = count - 1;
        }
        if (!ready[pos]) {
            if (--pos < 0) {
                pos = count - 1;
            }
            pos = findPrevReady(ready, pos, count);
        }
        return pos;
    }

    /**
     * Forward counterpart of findPrevReady. An index past the end wraps to 0, and it also never
     * returns when nothing is ready.
     */
    private int findNextReady(boolean[] ready, int index, int count) {
        int pos = index;
        if (index > count - 1) {
            pos = 0;
        }
        if (!ready[pos]) {
            pos++;
            if (pos > count - 1) {
                pos = 0;
            }
            pos = findNextReady(ready, pos, count);
        }
        return pos;
    }

    // 0 = normal hit, 1 = miss, 2 = critical hit
    private static int rollOutcome(int first, int second) {
        // The miss roll comes first, so the critical roll only happens on a hit. With a 20 percent
        // miss chance and a 10 percent critical chance, the real critical rate is 8 percent.
        if (RandomUtil.chance(first, 100)) {
            return 1;
        }
        if (RandomUtil.chance(second, 100)) {
            return 2;
        }
        return 0;
    }

    /**
     * Returns value - amount, floored at 0.
     */
    private static int subtractClamped(int value, int amount) {
        int result = 0;
        if (value - amount >= 0) {
            result = value - amount;
        }
        return result;
    }

    /**
     * Despite the name, it returns value + add, capped at max.
     */
    private static int clampMax(int value, int add, int max) {
        int spare = 0;
        int result;
        if (value + add >= max) {
            result = max;
        } else {
            result = value + add;
        }
        return result;
    }

    /**
     * Rebuilds the ready flags and menuOrder from allies that have attack above 0 and are not
     * down. Both passes must use the same condition so that menuOrder matches count.
     */
    public final void collectReadyUnits() {
        int count = 0;
        for (int slot = 0; slot < this.playerReady.length; slot++) {
            if (this.gameData.getAttack(this.escapeImageOrder[slot]) > 0 && this.allies[slot].downTimer <= 0) {
                this.playerReady[slot] = true;
                this.escapeTried[slot] = true;
                count++;
            } else {
                this.playerReady[slot] = false;
                this.escapeTried[slot] = false;
            }
        }
        this.menuOrder = new int[count];
        int fill = 0;
        for (int idx = 0; idx < this.playerReady.length; idx++) {
            if (this.gameData.getAttack(this.escapeImageOrder[idx]) > 0 && this.allies[idx].downTimer <= 0) {
                this.menuOrder[fill++] = idx;
            }
        }
    }

    private void selectNextReady() {
        boolean found = false;
        for (int slot = 0; slot < this.playerReady.length; slot++) {
            if (this.playerReady[slot]) {
                this.selectedIndex = slot;
                found = true;
                break;
            }
        }
        if (found) {
            setState(0);
            return;
        }
        this.cameraX = 0;
        this.cameraY = 0;
        this.attacking = false;
        setState(8);
    }

    /**
     * activeFlags also excludes enemies that are down. enemyActive only drops dead ones and is
     * what retargeting uses.
     */
    public final void updateReadyFlags() {
        for (int slot = 0; slot < this.activeFlags.length; slot++) {
            if (!this.enemyUnits[slot].active || this.enemyUnits[slot].downTimer > 0) {
                this.activeFlags[slot] = false;
            } else {
                this.activeFlags[slot] = true;
            }
        }
        for (int slot = 0; slot < this.enemyActive.length; slot++) {
            if (!this.enemyUnits[slot].active) {
                this.enemyActive[slot] = false;
            } else {
                this.enemyActive[slot] = true;
            }
        }
    }

    /**
     * Kind 4 effects use battleSprite and keep subKind as effectId; other kinds use effectSprite
     * with effectId 1. Every effect is drawn 5 pixels below spriteY.
     */
    private void spawnEffect(int index, int kind, int subKind, int animId, int spriteX, int spriteY, boolean player) {
        Object placeholder;
        placeholder = null;
        Sprite effect;
        if (kind == 4) {
            effect = new Sprite(this.battleSprite, index, kind, spriteX, spriteY + 5);
            effect.effectId = subKind;
        } else {
            effect = new Sprite(this.effectSprite, index, kind, spriteX, spriteY + 5);
            effect.effectId = 1;
        }
        effect.player = player;
        effect.setAnimation(animId);
        effect.active = true;
        // reuse a free slot before growing the list
        boolean placed = false;
        for (int slot = 0; slot < this.effectCount; slot++) {
            if (!this.effects[slot].active) {
                this.effects[slot] = effect;
                placed = true;
                break;
            }
        }
        // Growing the list throws once all 100 slots hold active effects.
        if (!placed) {
            Sprite[] targetArray = this.effects;
            int nextCount = this.effectCount;
            this.effectCount = nextCount + 1;
            targetArray[nextCount] = effect;
        }
    }
}
