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

    private int phase = 0;

        private static int actionPhase = 0;
    private int pendingAction = 0;
    private int blockTimer = 0;

        private int actionStep2 = 0;
    private int comboCount = 0;
    private int frameTick = 0;

        private int bonusValue = 0;
    private byte buyResult = 0;

    private int pendingExp = 0;
    private int[] selectedSlots = null;

        private boolean criticalHit = false;
    private int flashFrame = 0;

        private boolean allyActed = false;

        private boolean heavyHit = false;

        private boolean doubleHit = false;

        private int comboFrame = 0;
    private int hitCount = 0;

    private int cameraY = 0;

    private int actionIndex = 0;
    private boolean animY = false;

    private CharacterStats gameData = null;
    private GameCanvas battleContext = null;

    private EnemyData[] enemies = null;

    private Sprite[] allies = null;

    private Sprite[] enemyUnits = null;

    private Sprite[] effects = new Sprite[100];
    private int effectCount = 0;

    private Actor formationSprite = null;
    private Actor resultAnimation = null;

    private String[] messageLines = null;

        private int labelCount = 0;

    private int[][] heroPositions = null;
        private int[] escapeImageOrder = null;
        private boolean[] escapeTried = null;

        private boolean[] playerReady = null;
        private boolean[] activeFlags = null;
        private boolean[] enemyActive = null;

    private int animTimer;
        private boolean isBossFight = false;
boolean dirty = false;

    private boolean isRewardPending;

    private void setState(int newState) {
        switch (newState) {
            case 1:
                comboCount = 0;
                phase = 0;
                scrollOffset3 = 0;
                actionPhase = 0;
                comboFrame = 0;
                hitCount = 0;
                actionStep = 0;
                break;
            case 8:
                comboCount = 0;
                actionPhase = 0;
                phase = 0;

                update();
                break;
            case 15:
                labelCount = 0;
                messageLines = GraphicsUtil.wrapText(helpStrings[0], GameCanvas.screenWidth - 40);
                break;
        }

        this.state = newState;
    }

    private void runAction(int slot, int value) {
        // Escape threshold grows 10 per party level of the ally in this slot; level 2 gives 30, so
        // a roll of 1..29 succeeds and a roll of 0 always fails.
        int escapeThreshold = 10 + battleContext.world.party.levels[escapeImageOrder[slot]] * 10;
        // Both bounds are strict, so a value equal to the threshold fails as well as zero or a
        // negative value.
        boolean escapeSuccess = value < escapeThreshold && value > 0;
        if (escapeSuccess) {
            boolean hasAliveEnemy = false;
            // The special action only fires while at least one enemy still has positive hp;
            // otherwise control falls through to the reset below.
            for (int k = 0; k < enemies.length; k++) {
                if (enemies[k].hp > 0) {
                    hasAliveEnemy = true;
                    break;
                }
            }
            if (hasAliveEnemy) {
                animY = true;
                if (animY) {
                    allies[slot].setAnimation(7);
                    // The whole effect runs only while the result animation is moving; both actors
                    // are stopped here so the effect is applied once, not every frame.
                    if (resultAnimation.moving) {
                        isRewardPending = true;
                        formationSprite.moveStep = 0;
                        formationSprite.moveTimer = 0;
                        formationSprite.moving = false;
                        resultAnimation.moveStep = 0;
                        resultAnimation.moveTimer = 0;
                        resultAnimation.moving = false;

                                                doubleHit = true;
                        heavyHit = true;
                        criticalHit = true;
                        flashFrame = 0;

                        // The selected gem index comes from healBonus, and its kind picks which
                        // branch runs below; kinds 3 and any unlisted value do nothing beyond the
                        // flags and phase change.
                        int skillId = gameData.healBonus;
                        if (gameData.gems[skillId].kind == 0) {
                            for (int k = 0; k < enemyUnits.length; k++) {
                                if (enemyUnits[k].active == true) {
                                    int fixedDef = gameData.calcAccuracy(escapeImageOrder[0]);
spawnEffect(k, 5, 1, 9, enemyUnits[k].posX, enemyUnits[k].posY, false);
                                                                                                            // Damage scales by the ally's boost, the gem power
                                                                                                            // and a level factor, then each divided out by 100;
                                                                                                            // 50 * 100 * 100 * 100 / 100 / 100 / 100 is 50
                                                                                                            // before the enemy's accuracy is subtracted with
                                                                                                            // clamping.
                                                                                                            enemyUnits[k].amount += 
                                        subtractClamped(
                                            fixedDef 
                                            * (100 + allies[0].attackBoost) 
                                            * gameData.gems[skillId].power 
                                            * (70 + battleContext.world.party.levels[escapeImageOrder[selectedIndex]] * 10) / 100 / 100 / 100, 
                                            enemies[k].accuracy);
                                    enemyUnits[k].showValue(enemyUnits[k].animKind, 0, 2, enemyUnits[k].amount, false);
                                    // The enemy loses the amount accumulated on its sprite, which
                                    // includes damage added on earlier hits because the field is
                                    // added to, not set.
                                    enemies[k].hp = subtractClamped(enemies[k].hp, (enemyUnits[k].amount));

                                    // A defeated enemy is cleared from every activity list so
                                    // later targeting and turn order skip it.
                                    if (enemies[k].hp <= 0) {
                                        clearEnemyStatus(k);
spawnEffect(k, 2, 1, 11, enemyUnits[k].posX, enemyUnits[k].posY, false);
                                        enemyUnits[k].active = false;
                                        activeFlags[k] = false;
                                        enemyActive[k] = false;
                                    }
                                }
                            }
                        } else if (gameData.gems[skillId].kind == 1) {
                            for (int k = 0; k < allies.length; k++) {
                                if (allies[k].active == true) {
                                    // Only allies whose attack value is still positive are
                                    // restored by this kind; the effect still plays on all active
                                    // ones.
                                    if (gameData.getAttack(escapeImageOrder[k]) > 0) {
                                        // New attack value is current plus power percent of the
                                        // calculated maximum, capped at that maximum; the shown
                                        // amount is just the gain actually applied.
                                        int attackBoostTmp = clampMax(
                                                gameData.getAttack(escapeImageOrder[k]), 
                                                gameData.calcAttack(escapeImageOrder[k]) * gameData.gems[skillId].power / 100, 
                                                gameData.calcAttack(escapeImageOrder[k]));
allies[k].amount = attackBoostTmp - gameData.getAttack(escapeImageOrder[k]);
allies[k].showValue(allies[k].animKind, 0, 3, allies[k].amount, true);
                                        gameData.setAttack(escapeImageOrder[k], attackBoostTmp);
                                        // Above 30% of the calculated value the ally shows the
                                        // normal pose, at or below it (but still positive) the
                                        // weak pose 6.
                                        if (gameData.getAttack(escapeImageOrder[k]) > gameData.calcAttack(escapeImageOrder[k]) * 3 / 10) {
                                            allies[k].setAnimation(0);
                                        } else if (gameData.getAttack(escapeImageOrder[k]) <= gameData.calcAttack(escapeImageOrder[k]) * 3 / 10 && gameData.getAttack(escapeImageOrder[k]) > 0) {
                                            allies[k].setAnimation(6);
                                        }
                                    }
                                    spawnEffect(k, 6, gameData.gems[skillId].effectTypes[0], gameData.gems[skillId].effectValues[0], allies[k].posX, allies[k].posY, true);
                                }
                            }
                        } else if (gameData.gems[skillId].kind == 2) {
                            for (int k = 0; k < allies.length; k++) {
                                if (allies[k].active == true) {
                                    clearUnitStatus(k);

allies[k].attackBoost = gameData.gems[skillId].power;
allies[k].showValue(allies[k].animKind, 0, 0, gameData.gems[skillId].power, true);
                                    spawnEffect(k, 6, gameData.gems[skillId].effectTypes[0], gameData.gems[skillId].effectValues[0], allies[k].posX, allies[k].posY, true);
                                }
                            }
                        } else if (gameData.gems[skillId].kind == 3) {
                        } else if (gameData.gems[skillId].kind == 4) {
                            for (int k = 0; k < allies.length; k++) {
                                if (allies[k].active == true) {
                                    // Unlike kind 1, this kind also restores allies whose attack
                                    // value is zero or below.
                                    int attackBoostTmp = clampMax(
                                            gameData.getAttack(escapeImageOrder[k]), 
                                            gameData.calcAttack(escapeImageOrder[k]) * gameData.gems[skillId].power / 100, 
                                            gameData.calcAttack(escapeImageOrder[k]));
allies[k].amount = attackBoostTmp - gameData.getAttack(escapeImageOrder[k]);
allies[k].showValue(allies[k].animKind, 0, 3, allies[k].amount, true);
                                    gameData.setAttack(escapeImageOrder[k], attackBoostTmp);
                                    if (gameData.getAttack(escapeImageOrder[k]) > gameData.calcAttack(escapeImageOrder[k]) * 3 / 10) {
                                        allies[k].setAnimation(0);
                                    } else if (gameData.getAttack(escapeImageOrder[k]) <= gameData.calcAttack(escapeImageOrder[k]) * 3 / 10 && gameData.getAttack(escapeImageOrder[k]) > 0) {
                                        allies[k].setAnimation(6);
                                    }
                                    spawnEffect(k, 6, gameData.gems[skillId].effectTypes[0], gameData.gems[skillId].effectValues[0], allies[k].posX, allies[k].posY, true);
                                }
                            }
                        } else if (gameData.gems[skillId].kind == 5) {
                            for (int k = 0; k < allies.length; k++) {
                                if (allies[k].active == true) {
                                    clearUnitStatus(k);

                                    spawnEffect(k, 6, gameData.gems[skillId].effectTypes[0], gameData.gems[skillId].effectValues[0], allies[k].posX, allies[k].posY, true);
                                }
                            }
                        } else if (gameData.gems[skillId].kind == 8) {
                            for (int k = 0; k < enemyUnits.length; k++) {
                                if (enemyUnits[k].active == true) {
                                    spawnEffect(k, 6, gameData.gems[skillId].effectTypes[0], gameData.gems[skillId].effectValues[0], enemyUnits[k].posX, enemyUnits[k].posY, false);
                                    // Each active enemy gets one of three random statuses, each
                                    // first clearing the status of the enemy at selectedSlots[k].
                                    int flag = GraphicsUtil.randomRange(1, 3);
                                    if (flag == 1) {
                                        clearEnemyStatus((selectedSlots[k]));
                                        enemyUnits[k].buffValue = gameData.gems[skillId].amount;
                                        spawnEffect(k, 4, 24, 1, enemyUnits[k].posX, enemyUnits[k].posY, false);
                                    } else if (flag == 2) {
                                        clearEnemyStatus((selectedSlots[k]));
                                        enemyUnits[k].shieldTimer = gameData.gems[skillId].amount;
                                        // Shield strength is 30% of the amount stored on the enemy
                                        // named by selectedSlots[k]; an amount of 50 gives 15.
                                        enemyUnits[k].shieldValue = enemyUnits[(selectedSlots[k])].amount * 30 / 100;
                                        spawnEffect(k, 4, 24, 10, enemyUnits[k].posX, enemyUnits[k].posY, false);
                                    } else if (flag == 3) {
                                        clearEnemyStatus((selectedSlots[k]));
                                        enemyUnits[k].curseTimer = gameData.gems[skillId].amount;
                                        spawnEffect(k, 4, 24, 0, enemyUnits[k].posX, enemyUnits[k].posY, false);
                                    }
                                }
                            }
                        } else if (gameData.gems[skillId].kind == 9) {
                            for (int k = 0; k < allies.length; k++) {
                                if (allies[k].active == true) {
                                    spawnEffect(k, 6, gameData.gems[skillId].effectTypes[0], gameData.gems[skillId].effectValues[0], allies[k].posX, allies[k].posY, true);
                                }
                            }
                        } else if (gameData.gems[skillId].kind == 10) {
                            for (int k = 0; k < allies.length; k++) {
                                if (allies[k].active == true) {
                                    spawnEffect(k, 6, gameData.gems[skillId].effectTypes[0], gameData.gems[skillId].effectValues[0], allies[k].posX, allies[k].posY, true);
                                }
                            }
                        }
                        // Clearing animY and setting phase 6 hands control to the next step;
                        // returning here skips the reset path below.
                        animY = false;

                        actionIndex = 0;
                        actionPhase = 6;

                        return;
                    }
                }
            }
            // Reached when the escape succeeded but no effect ran: the ally returns to its home
            // position and the turn state is reset.
            if (animY == false) {
                escapeTried[slot] = false;
                animTimer =0;
                phase = 0;
                actionPhase = 0;
                pendingAction = 0;
                blockTimer = 0;
                allies[slot].setAnimation(0);
                allies[slot].posX = heroPositions[slot][0];
                allies[slot].posY = heroPositions[slot][1];

                update();
            }
        } else {
            // Failed roll: same reset as above so the ally leaves its action pose and the turn
            // advances.
            if (animY == false) {
                escapeTried[slot] = false;
                animTimer =0;
                phase = 0;
                actionPhase = 0;
                pendingAction = 0;
                blockTimer = 0;
                allies[slot].setAnimation(0);
                allies[slot].posX = heroPositions[slot][0];
                allies[slot].posY = heroPositions[slot][1];

                update();
            }
        }
    }

    private void stepAttackPhase(int slot) {

        // Enemy attack runs as a per-frame state machine: 0 pick targets, 1 wait for the cast
        // effect, 2 apply damage, 3 short pause and status poses, 4 wait for hit animations.
        switch (actionPhase) {
            case 0: {
                Skill skill = new Skill(enemies[cursorY].items[slot], 0);

pendingExp = skill.targetCount;	

                // Target count can never exceed the number of party members.
                if (pendingExp > playerCount) {
                    pendingExp = playerCount;
                }
                if (skill.mode == 0) {
                    selectedSlots = null;
                    selectedSlots = new int[pendingExp];

                    // Each target is rerolled until it has positive attack, then rerolled again if
                    // it repeats an earlier pick; this loops forever when too few living allies
                    // remain.
                    for (int i = 0; i < selectedSlots.length; i++) {
                        while (true) {
                            if (gameData.getAttack(escapeImageOrder[selectedSlots[i]]) > 0) {
                                break;
                            }
                            selectedSlots[i] = GraphicsUtil.randomRange(0, playerCount - 1);
                        }

                        // A repeat is only rerolled until the new slot is alive, so a second
                        // duplicate can survive this check.
                        for (int j = 0; j < i; j++) {

                            if (selectedSlots[i] == selectedSlots[j]) {

                                while (true) {
                                    if (gameData.getAttack(escapeImageOrder[selectedSlots[i]]) > 0) {
                                        break;
                                    }
                                    selectedSlots[i] = GraphicsUtil.randomRange(0, playerCount - 1);
                                }
                            }
                        }
                    }
                    for (int k = 0; k < selectedSlots.length; k++) {
                        spawnEffect(selectedSlots[k], 3, skill.effectTypes[0], skill.effectValues[0], allies[selectedSlots[k]].posX, allies[selectedSlots[k]].posY, false);
                    }
                    if (pendingExp > 1) {
                        allyActed = true;
                    }
                }
                actionPhase = 1;
                break;
            }
            case 1: {
                Skill skill1 = new Skill(enemies[cursorY].items[slot], 0);
                // Damage waits until the cast effect with this type and animation has finished.
                if (isTargetFree(skill1.effectTypes[0], skill1.effectValues[0])) {
                    actionPhase = 2;
                    if (pendingExp > 1) {
                        doubleHit = true;
                        criticalHit = true;
                        flashFrame = 0;
                    }

                    // actionMode drives damage below: 1 means no damage, 2 doubles it.
                    actionMode = rollOutcome(0, enemies[cursorY].speed);

                    return;
                }
                break;
            }
            case 2: {
                Skill skill2 = new Skill(enemies[cursorY].items[slot], 0);
                // Skills with mode other than 0 leave selectedSlots null, so a target array is
                // built here; its entries default to slot 0.
                if (selectedSlots == null) {

                    if (pendingExp > enemyCount) {
                        pendingExp = enemyCount;
                    }
                    if (pendingExp > 1) {
                        selectedSlots = new int[pendingExp];
                    } else {
                        selectedSlots = new int[1];
                    }
                }
                for (int i = 0; i < pendingExp; i++) {
                    allies[(selectedSlots[i])].setAnimation(5);
                    spawnEffect(selectedSlots[i], 5, 1, 9, allies[selectedSlots[i]].posX, allies[selectedSlots[i]].posY, true);
                    allies[(selectedSlots[i])].posX = heroPositions[(selectedSlots[i])][0] + 5;

                    {
                        int attack2;
                        int m = 0;
                        // Category 4 skills have a 25% chance to ignore ratio percent of the
                        // ally's defence; m = 4 marks that hit for display.
                        if (skill2.category == 4) {
if (GraphicsUtil.randomRange(0, 100) < 25) {
   attack2 = gameData.getDefense(escapeImageOrder[selectedSlots[i]]) * (100 - skill2.ratio) / 100;
   m = 4;
} else {
	attack2 = gameData.getDefense(escapeImageOrder[selectedSlots[i]]);
}
                        } else {
                            attack2 = gameData.getDefense(escapeImageOrder[selectedSlots[i]]);
                        }
                        allies[(selectedSlots[i])].amount = subtractClamped(enemies[cursorY].attack
                                * (100 + enemyUnits[cursorY].attackBoost) * skill2.power / 100 / 100, attack2);
                        if (actionMode == 1) {
                            allies[(selectedSlots[i])].amount = 0;
                        } else if (actionMode == 2) {
                            doubleHit = true;
                            heavyHit = true;
                            criticalHit = true;
                            flashFrame = 0;
                            // A critical outcome adds the damage to itself, doubling it.
                            allies[selectedSlots[i]].amount += allies[(selectedSlots[i])].amount;
                        }
                        // Outside a boss fight every hit is forced to exactly 1 damage.
                        if (isBossFight == false) {
                            allies[(selectedSlots[i])].amount = 1;
                        }
                        
                        allies[(selectedSlots[i])].showValue(
                        		allies[(selectedSlots[i])].animKind, m,
                                actionMode,
                                allies[(selectedSlots[i])].amount, true);

                        gameData.setAttack(escapeImageOrder[selectedSlots[i]], 
                                subtractClamped(gameData.getAttack(escapeImageOrder[(selectedSlots[i])]), allies[(selectedSlots[i])].amount));

                    }
                }
                for (int i = 0; i < playerCount; i++) {
                    if (allies[i].animId == 5) {
                        if (allies[i].isAnimDone() == true) {
                            allies[i].setAnimation(0);

                        }
                    }
                }
                actionPhase = 3;
                return;
            }
            case 3:
                for (int i = 0; i < playerCount; i++) {
                    if (allies[i].animId == 5) {
                        if (allies[i].isAnimDone() == true) {
                            allies[i].setAnimation(0);
                        }
                    }
                }
                animTimer++;
                // The pause lasts three frames before allies move back and status poses are set.
                if (animTimer > 2) {
                    for (int i = 0; i < pendingExp; i++) {
                        allies[(selectedSlots[i])].posX = heroPositions[(selectedSlots[i])][0];
                    }
                    for (int i = 0; i < pendingExp; i++) {

                        if (gameData.getAttack(escapeImageOrder[selectedSlots[i]]) <= 0) {
                            allies[(selectedSlots[i])].setAnimation(6);

                            // An ally reduced to zero or less is marked not ready.
                            playerReady[selectedSlots[i]] = false;
                        } else if (gameData.getAttack(escapeImageOrder[selectedSlots[i]]) <=
gameData.calcAttack(escapeImageOrder[selectedSlots[i]]) * 3 / 10) {
                            allies[(selectedSlots[i])].setAnimation(6);
                        }
                    }
                    animTimer = 0;
                    activeFlags[cursorY] = false;
                    actionPhase = 4;
                }

                break;
            case 4: {
                boolean allDone = true;

                for (int i = 0; i < playerCount; i++) {
                    if (allies[i].animId == 5) {
                        if (allies[i].isAnimDone() == true) {
                            allies[i].setAnimation(0);
                        } else {
                            allDone = false;
                        }
                    }
                }
                // The attack ends only when no ally is still playing hit animation 5.
                if (allDone == true) {
                    actionIndex2 = 0;
                    phase = 0;
                    actionPhase = 0;
                }
                break;
            }
        }
    }

    // True when no running effect with this type and animation is still playing.
    private boolean isTargetFree(int effectType, int animId) {
        // Effects with mode 2 or 5 never block, even while active.
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].active
                    && effects[i].effectType == effectType
                    && effects[i].animId == animId
                    && effects[i].effectMode != 2
                    && effects[i].effectMode != 5) {
                return false;
            }
        }
        return true;
    }

}
