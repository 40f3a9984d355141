/*
 * Runs one turn-based battle on a MIDP canvas: the owning canvas calls tick once per frame to read
 * keys and advance the state machine held in state, then calls drawScene to paint that state and
 * advance the timed effects and banners. Each round, every hero able to act picks a command, which
 * queue stores in actionSlots; selectNextReady then starts execution, runQueued plays each hero's
 * action, and each finished action goes through update. update picks the next hero still in
 * turnOwed or hands the round to the enemies in state 9. tickEnemies lets each enemy flagged in
 * activeFlags attack through stepAttackPhase, then status timers tick and the heroes choose again.
 * Victory runs award and the result panels of states 12 and 10, and a party with no HP left
 * reaches state 11. The party's HP, MP, rage, money and bag live in the shared CharacterStats,
 * while boosts, status timers and popups sit on the Sprite objects; init, loadSprites and
 * loadImages must all run before the first tick and draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
    /**
     * Screen state read by both tick and drawScene: -1 is the opening pause, 0 a one-tick hand-off
     * to the command menu 1, 2 the attack target, 3 skills, 4 shop, 5 drugs, 8 and 7 the running
     * of queued actions, 9 the enemy phase, 12 and 10 the result panels, 11 defeat, 14 the notice
     * shown on Back when holdInput is false, and 15 the command help.
     */
    private int state;
    private int playerCount;
    private int enemyCount;
    /**
     * Slot of the hero whose command is being chosen; it indexes heroPositions, allies and
     * actionSlots, and heroIds turns it into the hero id used with world.
     */
    private int selectedIndex;
    /**
     * Cursor over an enemy slot in state 2 and over a hero slot while a drug is being aimed. It is
     * kept between turns, so the next attack cursor starts from the last target.
     */
    private int activeIndex;
    /**
     * Reused by several screens: the highlighted command 0 to 4 in states 1 and 15, the visible
     * row 0 to 2 in the list screens, and the panel step (0 drops, 1 level-ups) in state 10.
     * openList and setState(1) zero it, and state 12 zeroes it before entering state 10.
     */
    private int actionStep;
    /**
     * Enemy phase step used by tickEnemies: 0 picks the next enemy that may act, 1 runs its attack
     * through stepAttackPhase, 2 finishes the phase. stepAttackPhase sets it back to 0 when an
     * attack completes.
     */
    private int enemyPhase;
    /**
     * Slot of the enemy acting in the enemy phase; state 9 shows that enemy's info while
     * enemyPhase is 0 or 1.
     */
    private int cursorY;
    private int scrollOffset2;
    private int damageShown;
    /**
     * Outcome of the last rollOutcome for an attack: 0 normal hit, 1 miss (damage set to 0), 2
     * critical (damage doubled).
     */
    private int actionMode;
    /**
     * Index of the first entry shown in the three-row list window, shared by the skill, shop and
     * drug lists; the selected entry is always actionStep + shopScroll.
     */
    private int shopScroll;
    /**
     * Sub-screen inside states 3, 4 and 5: 0 is the list, and higher values are the target choice,
     * amount, result or refusal panels as each tick method defines them.
     */
    private int phase;
    /**
     * Static, so every BattleScene shares it. It counts the steps of whatever is running: 0 and 1
     * for a skill (banner, then cast), 6 once a 破 effect has been applied, and 0 to 4 for an enemy
     * attack. setState(1) and setState(8) reset it.
     */
    private static int actionPhase = 0;
    /**
     * The 破 roll from randomRange(1, 100). It is made on the first call and kept while nonzero, so
     * the same roll is tested on every frame until runAction resets it to 0.
     */
    private int pendingAction;
    private int blockTimer;
    private int actionStep2;
    /**
     * Step of a hero's plain attack in updateAttack, 0 to 4; 0 means no attack is in progress.
     */
    private int comboCount;
    private int actingUnit;
    private int frameTick;
    /**
     * Amount chosen in shop phase 1; tickShop starts it at 1 and never lets it drop below 1.
     */
    private int buyAmount;
    /**
     * Outcome of the last purchase, shown in shop phase 2: 0 bought, 1 money short, 2 the bag
     * would exceed maxCarried.
     */
    private byte buyResult;
    /**
     * Rows of {drug id, count} built by award, one per distinct drug dropped; only the first
     * dropCount rows are filled.
     */
    private int[][] dropTable;
    private int dropCount;
    /**
     * Gold summed over all enemies by award. It is already added to world.money when the state 12
     * panel shows it.
     */
    private int goldReward;
    private DrugData activeDrug;
    /**
     * Which row of assignments the level-up panel in state 10 shows.
     */
    private int dialogIndex;
    private int captureCount;
    /**
     * Rows of {hero slot, levels gained} from award, one per living hero that levelled. The array
     * is empty when no one levelled, and then state 10 skips the level-up panel.
     */
    private int[][] assignments;
    /**
     * Number of entries in menuItemIndices, counted by chooseCommand when the skill list opens.
     */
    private int choiceCount;
    /**
     * Number of heroes the acting enemy hits, taken from its skill's targetCount and capped at
     * playerCount.
     */
    private int enemyTargets;
    /**
     * Targets of the pending skill or enemy attack: a single enemy or hero slot while a hero picks
     * a skill target, and the chosen hero slots during an enemy attack.
     */
    private int[] selectedSlots;
    /**
     * True while drawUnits plays the skill-name banner; tick ignores keys and advances nothing
     * until it ends.
     */
    private boolean escapeAnimating;
    /**
     * Frame counter shared by the skill-name banner in drawUnits and the flee banner in drawScene;
     * each counts it from 1 to 21 and then resets it to 0.
     */
    private int escapeFrame;
    /**
     * Hero slot whose portrait the skill-name banner shows; heroIds maps it to the portrait index.
     */
    private int escapeImageIndex;
    /**
     * Text typed out by the skill-name banner; runQueued sets it to the talent title.
     */
    private String escapeText;
    /**
     * Set on a critical or a 破 hit; drawScene counts it down over six frames.
     */
    private boolean criticalHit;
    private int criticalFrame;
    private Image[] buffIcons;
    /**
     * Colour of a full-screen flash: drawScene fills with white, black or red while the flag is
     * set. White is applied last, so it wins when several flags are set.
     */
    private boolean flashWhite;
    private boolean flashBlack;
    private boolean flashRed;
    /**
     * Makes drawScene jitter the background for 11 frames; it is set together with flashing on
     * critical hits.
     */
    private boolean shaking;
    private int shakeFrame;
    /**
     * Makes drawScene blink the flash colour; after 11 frames it clears itself and the three
     * colour flags.
     */
    private boolean flashing;
    private int blinkFrame;
    /**
     * Direction of the hitCount swing run by drawBattle and drawStatusScreen: 0 counts down, 1
     * counts up.
     */
    private int comboFrame;
    private int hitCount;
    private int menuItemCount;
    /**
     * Talent columns of the hero choosing a skill, in column order. chooseCommand fills it with
     * the columns whose level is not negative, and it has room for seven.
     */
    private int[] menuItemIndices;
    /**
     * Hero attack hits landed during the current execution of queued actions, drawn by the chain
     * counter. selectNextReady zeroes it when the last hero has chosen.
     */
    private int chainHits;
    /**
     * Frames the chain counter lingers after its sprite finishes; the digits also bob by
     * chainTimer % 3.
     */
    private int chainTimer;
    /**
     * True while the chain counter is on screen; updateAttack sets it on every hit and drawScene
     * clears it.
     */
    private boolean attacking;
    private Actor lianjiSprite;
    /**
     * Which part of the 破 animation plays: 0 is the formation sprite, 20 the result animation.
     */
    private int actionIndex;
    /**
     * True while the 破 animation plays; runAction sets it and clears it once the effect is
     * applied.
     */
    private boolean animY;
    private int[] attackFrames;
    /**
     * Horizontal offset of a scrolling description, shared by the shop, drug and skill screens.
     */
    private int textScroll;
    /**
     * The party's shared stats, money, bag, talents and gems; every hero HP, MP and rage change
     * goes through it.
     */
    private CharacterStats world;
    /**
     * The owning canvas. This class reads its actors, backgrounds, frameImages and active flag,
     * and adds to its enemiesKilled.
     */
    private GameCanvas game;
    /**
     * Per-slot enemy stats (hp, maxHp, attack, armor, dodge, critical, gold and skill items),
     * built in init from enemyKinds.
     */
    private EnemyData[] enemies;
    /**
     * Hero sprites per slot. Besides drawing, they carry the hero's boosts, status timers, last
     * damage, pre-award level and popups.
     */
    private Sprite[] allies;
    private Actor[] auxSprites;
    /**
     * Enemy sprites per slot, carrying the same timers and popups as allies; active goes false
     * when the enemy dies.
     */
    private Sprite[] enemyUnits;
    private Actor[] enemySprites;
    /**
     * Status and hit effect sprites, drawn with the units. spawnEffect fills every slot below
     * effectCount and reuses a slot in place once its effect turns inactive.
     */
    private Sprite[] effects;
    /**
     * Number of effect slots ever used. It only grows until loadSprites resets it, since freed
     * slots are reused in place.
     */
    private int effectCount;
    /**
     * Actor for status effects, which spawnEffect creates with kind 4.
     */
    private Actor battleSprite;
    /**
     * Actor for all other effects; it is loaded once and kept when loadSprites runs again.
     */
    private Actor effectSprite;
    private Actor emoteSprite;
    private boolean isFormationShown;
    /**
     * Cursor sprite drawn over the currently selected unit; it takes no part in the fight.
     */
    private Sprite activeUnit;
    private Actor handSprite;
    private BattleHud hud;
    /**
     * First part of the 破 animation; resultAnimation follows it.
     */
    private Actor formationSprite;
    /**
     * Second part of the 破 animation. Its animation is chosen from world.gemIndex, and runAction
     * waits for it to finish before applying the gem.
     */
    private Actor resultAnimation;
    private Image[] panelImages;
    /**
     * Hero start spots (x, y) on the right side; init chooses among them by party size.
     */
    private static final int[][] playerStartPositions = new int[][]{{180, 160}, {190, 140}, {200, 170}};
    private static final int[][] alternatePlayerPositions = {{250, 120 }, {220, 145 }, {260, 170 }};
    /**
     * Enemy start spots on the left side. There are five of them, so init places at most five
     * enemies.
     */
    private static final int[][] enemyStartPositions = {{60, 140 }, {50, 170 }, {40, 190 }, {80, 170 }, {60, 150 }};
    private static final int[][] alternateEnemyPositions = {{90, 120 }, {75, 145 }, {60, 170 }, {100, 144 }, {80, 184 }};
    /**
     * Drug ids that enemies of kind 0, 1 and 2 may drop. award picks an index with
     * GraphicsUtil.random over the row length, so an id listed twice, like 5 in the first row,
     * fills two of its seven places.
     */
    private static final int[][] dropPool = {{0, 1, 3, 5, 5, 4, 0}, {1, 0, 8, 9, 7, 6}, {0, 0, 3, 8, 5, 9, 7}};
    private static final int[][] attackOffsets = {{29, 160}, {29, 206}, {76, 122}, {76, 235}, {125, 160}, {125, 209}};
    /**
     * Help text per command, indexed by actionStep when setState(15) wraps it.
     */
    private final String[] helpStrings = {"攻击：普通攻击，近身进行物理攻击。随着级别的提升自身属性的增加，普通攻击造成的伤害也就越高。当然还可以通过装备来提高攻击力，所以在战斗前一定要穿上最好的装备哦。", "技能：需要消耗一定法力值，释放技能可以达到更好的攻击效果。使用华丽的技能对敌人造成伤害，或为己方增益。技能本身可以通过潜能点来得到提升，升级后的技能杀伤力更大。", "商店：战斗中的商店可以提供一些必要的药品，很方便吧。", "药品：表示你身上所有的药品，可以帮助你补充生命和法力，顺利完成战斗。", "破：一击必杀，敌人全灭。", "逃跑：打不起可以逃啊，你有一定几率逃跑，但是会丧失一次进攻机会。"};
    /**
     * Help text of the highlighted command, wrapped to screenWidth - 40 and rebuilt on each
     * setState(15).
     */
    private String[] messageLines;
    /**
     * First help line shown; drawStatusScreen shows this line and the next one.
     */
    private int labelCount;
    /**
     * Home spot per hero slot; heroes return here after moving to attack or being nudged by a hit.
     */
    private int[][] heroPositions;
    private int[][] enemyPositions;
    /**
     * One row per enemy: column 0 is the kind, which picks the sprite and the drop list, and
     * column 1 is the second EnemyData argument.
     */
    private int[][] enemyKinds;
    /**
     * Hero id per slot. world, the portraits and getSpritePaths are all indexed by id, not by
     * slot.
     */
    private int[] heroIds;
    /**
     * Queued command per hero slot, in four columns: the type (-1 none, 0 attack, 1 skill, 3 drug,
     * 4 破, 5 flee), then the arguments queue was given. update re-aims enemy targets before the
     * action runs.
     */
    private int[][] actionSlots;
    /**
     * Heroes still owed their action in this round's execution; update hands the turn to the
     * lowest owed slot.
     */
    private boolean[] turnOwed;
    /**
     * Slots of the heroes able to act this round, in slot order, rebuilt by collectReadyUnits.
     */
    private int[] menuOrder;
    /**
     * Heroes that still have to choose a command this round; queue clears each one as it chooses.
     */
    private boolean[] playerReady;
    /**
     * Enemies still to act in this enemy phase. An enemy starts flagged when it is active and not
     * downed, and the flag clears as the enemy acts or dies.
     */
    private boolean[] activeFlags;
    /**
     * Enemies that target cursors may land on: those whose sprite is still active.
     */
    private boolean[] enemyActive;
    private Image[] buttonImages;
    private Image[] skillIconsSet1;
    private Image[] arrowImages;
    private Image[] headNameImages;
    private Image[] uiImages;
    private Image[] battleImages;
    private Image darkBackground;
    private Image[] escapeImages;
    /**
     * Tick counter used for the opening pause and for the pause after an enemy's hit; each use
     * resets it.
     */
    private int animTimer;
    private boolean fleeBlocked = false;
    /**
     * Chooses what Back does in the command menu: when true it queues a flee as the hero's action,
     * and when false it shows the state 14 notice instead.
     */
    private boolean holdInput = false;
    private boolean isBossFight = false;
    /**
     * While set, drawScene paints black instead of the background; the 破 animation sets it.
     */
    private boolean blackScreen;
    private int combatTimer;
    private boolean counterAttack;
    /**
     * True while drawScene plays the flee banner; the flee is resolved when the banner ends.
     */
    private boolean escapeActive = false;
    /**
     * Scroll position of the banner background, moved 100 px per frame and wrapped at the screen
     * width.
     */
    private int scrollOffset;
    private int actionCount = 0;
    boolean dirty = false;
    /**
     * Flee outcome, rolled on the banner's first frame.
     */
    private boolean escapeSuccess = false;
    /**
     * Frames the state 14 notice has been shown.
     */
    private int failDelay;
    /**
     * Requests the notice that 破 is locked while game.active is false; noticeFrame times it.
     */
    private boolean lockedNotice;
    private int noticeFrame;
    private boolean isRewardPending;
    private int rewardIndex;
    private int[] counterRolls = new int[4];
    /**
     * Slot of the hero whose queued action is running, chosen by update.
     */
    private int turnSlot = 0;
    /**
     * Slide distance of the result panels, from 0 to screenWidth.
     */
    private int battleScrollX = 0;
    /**
     * True once the result panel has slid fully in; its text and the fire key only take effect
     * from then on.
     */
    private boolean finished = false;
    /**
     * True once award has run for state 12, so that it runs only once.
     */
    private boolean holdActive = false;
    private boolean allDone = false;
    private boolean holdPressed = false;
    /**
     * Total experience each living hero gains; award sums it and the state 12 panel prints it.
     */
    private int escapeAttempts = 0;
    /**
     * The skill slot (0 to 2) the acting enemy uses this turn.
     */
    private int enemySkillSlot = 0;
    /**
     * The most of one drug the bag holds when buying in battle.
     */
    private static final int maxCarried = 99;

    /**
     * Resets every field and keeps the canvas, the hero ids, the enemy rows and the flags. Nothing
     * is loaded here, so init, loadSprites and loadImages must follow. order needs one id per hero
     * and kinds one row per enemy later passed to init.
     */
    BattleScene(GameCanvas context, int[] order, int[][] kinds, boolean holdInput, boolean flag, boolean bossFight) {
        this.state = -1;
        this.playerCount = 0;
        this.enemyCount = 0;
        this.selectedIndex = 0;
        this.activeIndex = 0;
        this.actionStep = 0;
        this.enemyPhase = 0;
        this.cursorY = 0;
        this.scrollOffset2 = 0;
        this.damageShown = 0;
        this.actionMode = 0;
        this.shopScroll = 0;
        this.phase = 0;
        this.pendingAction = 0;
        this.blockTimer = 0;
        this.actionStep2 = 0;
        this.comboCount = 0;
        this.actingUnit = 0;
        this.frameTick = 0;
        this.buyAmount = 0;
        this.buyResult = 0;
        this.dropTable = null;
        this.dropCount = 0;
        this.goldReward = 0;
        this.activeDrug = null;
        this.dialogIndex = 0;
        this.captureCount = 0;
        this.assignments = null;
        this.choiceCount = 0;
        this.selectedSlots = null;
        this.escapeAnimating = false;
        this.escapeFrame = 0;
        this.escapeImageIndex = 0;
        this.escapeText = "";
        this.criticalHit = false;
        this.criticalFrame = 0;
        this.buffIcons = null;
        this.flashWhite = false;
        this.flashBlack = false;
        this.flashRed = false;
        this.shaking = false;
        this.shakeFrame = 0;
        this.flashing = false;
        this.blinkFrame = 0;
        this.comboFrame = 0;
        this.hitCount = 0;
        this.menuItemIndices = new int[7];
        this.chainHits = 0;
        this.chainTimer = 0;
        this.attacking = false;
        this.lianjiSprite = null;
        this.actionIndex = 0;
        this.animY = false;
        this.attackFrames = new int[]{2, 3, 4, 5, 7, 14};
        this.textScroll = 0;
        this.world = null;
        this.game = null;
        this.enemies = null;
        this.allies = null;
        this.auxSprites = null;
        this.enemyUnits = null;
        this.enemySprites = null;
        this.effects = new Sprite[100];
        this.effectCount = 0;
        this.battleSprite = null;
        this.effectSprite = null;
        this.emoteSprite = null;
        this.isFormationShown = false;
        this.activeUnit = null;
        this.handSprite = null;
        this.hud = null;
        this.formationSprite = null;
        this.resultAnimation = null;
        this.panelImages = null;
        this.heroPositions = null;
        this.enemyPositions = null;
        this.enemyKinds = null;
        this.heroIds = null;
        this.actionSlots = null;
        this.turnOwed = null;
        this.menuOrder = null;
        this.playerReady = null;
        this.activeFlags = null;
        this.enemyActive = null;
        this.buttonImages = null;
        this.skillIconsSet1 = null;
        this.arrowImages = null;
        this.headNameImages = null;
        this.uiImages = null;
        this.battleImages = null;
        this.darkBackground = null;
        this.escapeImages = null;
        this.fleeBlocked = false;
        this.holdInput = false;
        this.isBossFight = false;
        this.scrollOffset = 0;
        this.actionCount = 0;
        this.dirty = false;
        this.escapeSuccess = false;
        this.failDelay = 0;
        this.lockedNotice = false;
        this.noticeFrame = 0;
        this.isRewardPending = false;
        this.rewardIndex = 0;
        this.counterRolls = new int[4];
        this.turnSlot = 0;
        this.battleScrollX = 0;
        this.finished = false;
        this.holdActive = false;
        this.allDone = false;
        this.holdPressed = false;
        this.escapeAttempts = 0;
        this.game = context;
        this.enemyKinds = kinds;
        this.heroIds = order;
        this.holdInput = holdInput;
        this.isBossFight = bossFight;
        this.actionCount = 0;
        this.dirty = false;
    }

    /**
     * Sizes every per-slot array from the two counts, builds EnemyData from enemyKinds, places
     * heroes and enemies on their start spots and empties actionSlots. It must run before
     * loadSprites, which reads heroPositions and enemyPositions.
     */
    public final void init(CharacterStats stats, int playerCount, int enemyCount) {
        this.playerCount = playerCount;
        this.enemyCount = enemyCount;
        this.world = stats;
        this.enemies = new EnemyData[enemyCount];
        this.heroPositions = new int[playerCount][2];
        this.enemyPositions = new int[enemyCount][2];
        this.playerReady = new boolean[playerCount];
        this.activeFlags = new boolean[enemyCount];
        this.enemyActive = new boolean[enemyCount];
        this.turnOwed = new boolean[playerCount];
        this.animTimer = 0;
        this.hud = new BattleHud();

        for(int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i] = new EnemyData(this.enemyKinds[i][0], this.enemyKinds[i][1]);
        }

        // Spread the heroes over the fixed slots depending on how many there are
        int heroStep;
        switch(this.playerCount) {
            case 1:
                // One hero takes the middle spot. Two take spots 0 and 2, since heroStep << 1
                // gives 0 and 2. Three take all three spots in order. Any other count leaves every
                // position at 0, 0.
                this.heroPositions[0][0] = playerStartPositions[1][0];
                this.heroPositions[0][1] = playerStartPositions[1][1];
                break;
            case 2:
                for(heroStep = 0; heroStep < this.heroPositions.length; ++heroStep) {
                    this.heroPositions[heroStep][0] = playerStartPositions[heroStep << 1][0];
                    this.heroPositions[heroStep][1] = playerStartPositions[heroStep << 1][1];
                }
                break;
            case 3:
                for(heroStep = 0; heroStep < this.heroPositions.length; ++heroStep) {
                    this.heroPositions[heroStep][0] = playerStartPositions[heroStep][0];
                    this.heroPositions[heroStep][1] = playerStartPositions[heroStep][1];
                }
                break;
            default:
                break;
        }

        // Enemies follow the same rule over five spots: one takes spot 1, two take spots 0 and 2,
        // and three to five take the spots in order.
        if (enemyCount == 1) {
            this.enemyPositions[0][0] = enemyStartPositions[1][0];
            this.enemyPositions[0][1] = enemyStartPositions[1][1];
        } else if (enemyCount == 2) {
            for(heroStep = 0; heroStep < this.enemyPositions.length; ++heroStep) {
                this.enemyPositions[heroStep][0] = enemyStartPositions[heroStep << 1][0];
                this.enemyPositions[heroStep][1] = enemyStartPositions[heroStep << 1][1];
            }
        } else if (enemyCount >= 3) {
            for(heroStep = 0; heroStep < this.enemyPositions.length; ++heroStep) {
                this.enemyPositions[heroStep][0] = enemyStartPositions[heroStep][0];
                this.enemyPositions[heroStep][1] = enemyStartPositions[heroStep][1];
            }
        }

        // Four columns per hero, all set to -1, so runQueued finds no action until queue fills
        // one.
        this.actionSlots = new int[playerCount][4];

        for(heroStep = 0; heroStep < this.actionSlots.length; ++heroStep) {
            for(int j = 0; j < this.actionSlots[heroStep].length; ++j) {
                this.actionSlots[heroStep][j] = -1;
            }
        }

        // Loads the flee banner background and the four hero portraits tx0 to tx3, indexed by hero
        // id.
        this.darkBackground = ImageLoader.load("/battle/hei.png");
        this.escapeImages = new Image[4];

        for(heroStep = 0; heroStep < this.escapeImages.length; ++heroStep) {
            this.escapeImages[heroStep] = ImageLoader.load("/battle/head/tx" + heroStep + ".png");
        }
    }

    /**
     * Builds the hero and enemy sprites at the spots init chose, the effect and cursor actors, and
     * the 破 animation actors, and empties the effect list. Heroes with no HP start posed and are
     * left out of playerReady.
     */
    public final void loadSprites() {
        this.auxSprites = new Actor[this.playerCount];
        this.enemySprites = new Actor[this.enemyCount];
        this.allies = new Sprite[this.playerCount];

        int i;
        for(i = 0; i < this.playerCount; ++i) {
            this.auxSprites[i] = new Actor(getSpritePaths(this.heroIds[i])[0], getSpritePaths(this.heroIds[i])[1]);
            this.allies[i] = new Sprite(this.auxSprites[i], 0, this.heroPositions[i][0], this.heroPositions[i][1]);
            // Down or below 30% of the maximum: show the weakened pose
            if (this.world.getHp(this.heroIds[i]) <= 0) {
                this.allies[i].setAnimation(6);
                this.playerReady[i] = false;
            } else if (this.world.getHp(this.heroIds[i]) <= this.world.calcMaxHp(this.heroIds[i]) * 3 / 10) {
                this.allies[i].setAnimation(6);
            }
        }

        this.enemyUnits = new Sprite[this.enemyCount];

        for(i = 0; i < this.enemyCount; ++i) {
            this.enemySprites[i] = new Actor(GameCanvas.getSpritePaths(this.enemyKinds[i][0])[0], GameCanvas.getSpritePaths(this.enemyKinds[i][0])[1]);
            this.enemyUnits[i] = new Sprite(this.enemySprites[i], 1, this.enemyPositions[i][0], this.enemyPositions[i][1]);
            // Enemy kinds 22, 21 and 29 rest in animation 14 and react with 16; every other kind
            // rests in 0 and reacts with 2, and updateAttack keeps the same split.
            if (this.enemyKinds[i][0] != 22 && this.enemyKinds[i][0] != 21 && this.enemyKinds[i][0] != 29) {
                this.enemyUnits[i].setAnimation(0);
            } else {
                this.enemyUnits[i].setAnimation(14);
            }
        }

        this.battleSprite = new Actor("/spr/24.sprite", "/spr/24.png");
        this.handSprite = new Actor("/battle/shouzhi.sprite", "/battle/shouzhi.png");
        // effectSprite survives a second call; the other actors are rebuilt.
        if (this.effectSprite == null) {
            this.effectSprite = new Actor("/spr/texiao.sprite", "/spr/texiao.png");
        }

        this.activeUnit = new Sprite(this.handSprite, -1, 0, 0);

        // Effects from an earlier battle are dropped and effectCount is reset, so spawnEffect
        // fills from slot 0 again.
        for(i = 0; i < this.effects.length; ++i) {
            this.effects[i] = null;
        }

        this.effectCount = 0;

        // The canvas actors are the large portraits drawLineup draws; they restart at animation 0.
        for(i = 0; i < this.game.actors.length; ++i) {
            this.game.actors[i].setAnimation(0);
        }

        this.emoteSprite = new Actor("/npc/biaoq.sprite", "/npc/biaoq.png");
        this.formationSprite = new Actor("/battle/zhenfa.sprite", "/battle/zhenfa.png");
        this.resultAnimation = new Actor("/battle/puff/tiangang.sprite", "/battle/puff/tiangang.png");
        this.isFormationShown = false;
        this.lianjiSprite = new Actor("/battle/lianji.sprite", "/battle/lianji.png");
    }

    /**
     * Drops the unit and cursor sprites. drawScene and tick read them, so loadSprites must run
     * again before either is called.
     */
    public final void releaseSprites() {
        this.allies = null;
        this.auxSprites = null;
        this.enemyUnits = null;
        this.enemySprites = null;
        this.handSprite = null;
        this.activeUnit = null;
    }

    /**
     * Sprite and image paths for hero ids 0 to 3; any other id gets two empty strings. Enemies use
     * GameCanvas.getSpritePaths instead.
     */
    static String[] getSpritePaths(int index) {
        String[] strPath = new String[]{"", ""};
        switch(index) {
            case 0:
                strPath[0] = "/spr/31.sprite";
                strPath[1] = "/spr/31.png";
                break;
            case 1:
                strPath[0] = "/spr/32.sprite";
                strPath[1] = "/spr/32.png";
                break;
            case 2:
                strPath[0] = "/spr/26.sprite";
                strPath[1] = "/spr/26.png";
                break;
            case 3:
                strPath[0] = "/spr/25.sprite";
                strPath[1] = "/spr/25.png";
        }

        return strPath;
    }

    /**
     * Loads the UI images. battleImages is loaded only while null, so it survives repeated calls
     * until releaseImages; everything else is reloaded each time.
     */
    public final void loadImages() {
        int i;
        if (this.battleImages == null) {
            this.battleImages = new Image[4];

            // Slots 0 to 2 take the frame pieces dk0 to dk2 and slot 3 takes the tile bj0;
            // fillTiled uses slot 3 and drawFrame the whole array.
            for(i = 0; i < this.battleImages.length - 1; ++i) {
                this.battleImages[i] = ImageLoader.load("/ui/dk" + i + ".png");
            }

            this.battleImages[3] = ImageLoader.load("/ui/bj0.png");
        }

        this.panelImages = new Image[3];

        for(i = 0; i < this.panelImages.length; ++i) {
            this.panelImages[i] = ImageLoader.load("/ui/ts" + i + ".png");
        }

        this.uiImages = null;
        // Only slots 0, 5, 6, 10, 11, 15, 16 and 17 are loaded, so drawing code must keep to those
        // indices.
        this.uiImages = new Image[19];
        this.uiImages[0] = ImageLoader.load("/battle/b_bat/2.png");
        this.uiImages[5] = ImageLoader.load("/battle/a_num.png");
        this.uiImages[6] = ImageLoader.load("/battle/b_num.png");
        this.uiImages[10] = ImageLoader.load("/battle/ahm_cao.png");
        this.uiImages[11] = ImageLoader.load("/battle/hm_cao.png");
        this.uiImages[15] = ImageLoader.load("/battle/h_num.png");
        this.uiImages[16] = ImageLoader.load("/battle/sanb.png");
        this.uiImages[17] = ImageLoader.load("/battle/bo_num.png");
        this.buttonImages = null;
        this.buttonImages = new Image[5];
        // buttonImages and skillIconsSet1 are indexed by command 0 to 4: the large label and the
        // button icon of each command.
        this.buttonImages[0] = ImageLoader.load("/battle/zi/gj2.png");
        this.buttonImages[1] = ImageLoader.load("/battle/zi/jn2.png");
        this.buttonImages[2] = ImageLoader.load("/battle/zi/sd2.png");
        this.buttonImages[3] = ImageLoader.load("/battle/zi/wp2.png");
        this.buttonImages[4] = ImageLoader.load("/battle/zi/po2.png");
        this.skillIconsSet1 = null;
        this.skillIconsSet1 = new Image[5];
        this.skillIconsSet1[0] = ImageLoader.load("/battle/zi/gj1.png");
        this.skillIconsSet1[1] = ImageLoader.load("/battle/zi/jn1.png");
        this.skillIconsSet1[2] = ImageLoader.load("/battle/zi/sd1.png");
        this.skillIconsSet1[3] = ImageLoader.load("/battle/zi/wp1.png");
        this.skillIconsSet1[4] = ImageLoader.load("/battle/zi/po1.png");
        this.arrowImages = null;
        // Only slots 1 and 2 are loaded: 1 marks the highlighted button and 2 is every button's
        // base.
        this.arrowImages = new Image[3];
        this.arrowImages[1] = ImageLoader.load("/battle/zi/b_hong.png");
        this.arrowImages[2] = ImageLoader.load("/battle/zi/b_lv.png");
        this.buffIcons = null;
        // buffIcons[n] is shown for popups with icon id n + 1.
        this.buffIcons = new Image[4];

        for(i = 0; i < this.buffIcons.length; ++i) {
            this.buffIcons[i] = ImageLoader.load("/battle/buff" + i + ".png");
        }

        this.headNameImages = new Image[4];

        for(i = 0; i < this.headNameImages.length; ++i) {
            this.headNameImages[i] = ImageLoader.load("/battle/head/name" + i + ".png");
        }

    }

    /**
     * Frees the two image sets that loadImages reloads. drawScene needs both, so it must not run
     * in between.
     */
    public final void releaseImages() {
        this.battleImages = null;
        this.uiImages = null;
    }

    /**
     * Paints one frame in layers: the background (shaken, flashed or blacked out), the chain
     * counter, the 破 animation, the top and bottom bars, the units in depth order, the current
     * state's screen, and finally the flee banner. It also advances timers and can change state
     * (state 14 back to 0, flee success or failure), so it must run every frame. A
     * RuntimeException is printed and the rest of that frame is skipped.
     */
    public final void drawScene(Graphics graphics)
    {
        try
        {
            GraphicsUtil.resetClip(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // When counterAttack is set, all of this is replaced by a bob between y 35 and y 30 on
            // alternate frames.
            if (!counterAttack)
            {
                // background shakes sideways for a few frames
                if (shaking)
                {
                    // The shake moves the background between x 0 and x -5 on alternate frames. It
                    // stops once shakeFrame passes 10, which is 11 frames.
                    shakeFrame += 1;
                    if (shakeFrame % 2 == 0)
                    {
                        graphics.drawImage(uiImages[0], 0, 35, 0);
                    }
                    else
                    {
                        graphics.drawImage(uiImages[0], -5, 35, 0);
                    }
                    if (shakeFrame > 10)
                    {
                        shakeFrame = 0;
                        shaking = false;
                    }
                }
                else
                {
                    shakeFrame = 0;
                    graphics.drawImage(uiImages[0], 0, 35, 0);
                }
                // blinking full-screen colour flash
                if (flashing)
                {
                    // blinkFrame counts up. On two frames out of three the screen is filled with
                    // the flash colour, and once blinkFrame passes 10 all flash flags clear. White
                    // is set last, so it wins when several colour flags are set.
                    blinkFrame += 1;
                    if (blinkFrame % 3 != 0)
                    {
                        if (flashBlack)
                        {
                            graphics.setColor(0);
                        }
                        if (flashRed)
                        {
                            graphics.setColor(16711680);
                        }
                        if (flashWhite)
                        {
                            graphics.setColor(16777215);
                        }
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                    if (blinkFrame > 10)
                    {
                        blinkFrame = 0;
                        flashing = false;
                        flashBlack = false;
                        flashRed = false;
                        flashWhite = false;
                    }
                }
                else
                {
                    // Without flashing, a set colour flag fills the screen every frame and stays
                    // until a later flash clears it.
                    blinkFrame = 0;
                    if (flashBlack)
                    {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                    if (flashRed)
                    {
                        graphics.setColor(16711680);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                    if (flashWhite)
                    {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                }
                // This background draw runs only while neither flashing nor shaking is set, so it
                // never paints over the flash fills or the shaken background drawn above.
                if (!flashing && !shaking)
                {
                    if (blackScreen)
                    {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                    else
                    {
                        graphics.drawImage(uiImages[0], 0, 35, 0);
                    }
                }
                combatTimer = 0;
            }
            else if (counterAttack)
            {
                combatTimer += 1;
                if (combatTimer % 2 == 0)
                {
                    graphics.drawImage(uiImages[0], 0, 35, 0);
                }
                else
                {
                    graphics.drawImage(uiImages[0], 0, 30, 0);
                }
            }
            if (attacking)
            {
                // The chain counter plays its sprite once and draws chainHits in the uiImages[17]
                // digits.
                lianjiSprite.draw(graphics, GameCanvas.screenWidth - 100 + 50, 80);
                int numberX = GameCanvas.screenWidth - 180 + 50;
                // Values of 99 or more shift 20 px left to leave room for the extra digit. The
                // chainTimer % 3 term adds a small vertical bob.
                if (chainHits < 99)
                {
                    GraphicsUtil.drawText(graphics, new StringBuffer().append(chainHits).toString(), uiImages[17], numberX, 50 - chainTimer % 3 + 10);
                }
                else
                {
                    GraphicsUtil.drawText(graphics, new StringBuffer().append(chainHits).toString(), uiImages[17], numberX - 20, 50 - chainTimer % 3 + 10);
                }
                // After the sprite finishes, the counter stays until chainTimer passes 5. Then
                // everything resets, so the next hit replays the sprite from its first frame.
                if (lianjiSprite.finished)
                {
                    chainTimer += 1;
                    if (chainTimer > 5)
                    {
                        chainTimer = 0;
                        attacking = false;
                        lianjiSprite.frameIndex = 0;
                        lianjiSprite.frameCounter = 0;
                        lianjiSprite.finished = false;
                    }
                }
                else
                {
                    lianjiSprite.nextFrame();
                }
            }
            // The 破 animation plays the formation sprite first, then sets actionIndex to 20 and
            // plays the result animation for world.gemIndex, which holds its last frame. runAction
            // watches resultAnimation.finished to apply the effect, and the background stays black
            // throughout.
            if (animY)
            {
                blackScreen = true;
                if (actionIndex == 0)
                {
                    formationSprite.draw(graphics, GameCanvas.screenWidth - 80, 80);
                    if (formationSprite.finished)
                    {
                        actionIndex = 20;
                        resultAnimation.setAnimation(world.gemIndex);
                    }
                    else
                    {
                        formationSprite.nextFrame();
                    }
                }
                else
                {
                    if (!resultAnimation.finished)
                    {
                        resultAnimation.nextFrame();
                    }
                    resultAnimation.draw(graphics, GameCanvas.screenWidth - 110, 70);
                }
            }
            // The top bar shows in every state except -1, 10 and 12; the bottom bar is also hidden
            // in state 0.
            if (state != -1 && state != 10 && state != 12)
            {
                if (state != 0)
                {
                    GameCanvas.fillTiled(graphics, battleImages[3], 0, GameCanvas.screenHeight - 59, GameCanvas.screenWidth, 59);
                    GameCanvas.drawFrame(graphics, battleImages, 0, GameCanvas.screenHeight - 59, GameCanvas.screenWidth, 59);
                }
                GameCanvas.fillTiled(graphics, battleImages[3], 0, 0, GameCanvas.screenWidth, 38);
                GameCanvas.drawFrame(graphics, battleImages, 0, 0, GameCanvas.screenWidth, 38);
            }
            // Units are drawn after the bars and before the state screens, so menus and panels sit
            // on top of them.
            drawUnits(graphics);
            switch (state)
            {
                case 0:
                    GraphicsUtil.resetClip(graphics);
                    break;
                case 1:
                    drawBattle(graphics);
                    break;
                case 2:
                    GraphicsUtil.resetClip(graphics);
                    if (actionStep == 0)
                    {
                        activeUnit.setAnimation(0);
                        // The target cursor sits above the enemy, lifted by the height of the
                        // enemy's animation.
                        activeUnit.draw(graphics, enemyPositions[activeIndex][0], enemyPositions[activeIndex][1] - enemyUnits[activeIndex].animation.getHeight());
                        drawHeroInfo(graphics, activeIndex);
                    }
                    else if (actionStep == 1)
                    {
                        drawAllUnitStats(graphics);
                    }
                    break;
                case 3:
                    drawSkillScreen(graphics);
                    break;
                case 4:
                    drawShop(graphics);
                    break;
                case 5:
                    drawItemScreen(graphics);
                    break;
                case 7:
                    drawAllUnitStats(graphics);
                    break;
                case 9:
                    // Shows the acting enemy (cursorY) while one is being picked or is acting, and
                    // the party otherwise.
                    if (enemyPhase == 0 || enemyPhase == 1)
                    {
                        drawHeroInfo(graphics, cursorY);
                    }
                    else
                    {
                        drawAllUnitStats(graphics);
                    }
                    break;
                case 10:
                    drawDialog(graphics);
                    break;
                case 11:
                    // State 11 is a centred panel with fixed text; tick leaves the battle on fire
                    // or Back.
                    int boxX = (GameCanvas.screenWidth - 160) / 2;
                    GraphicsUtil.resetClip(graphics);
                    GraphicsUtil.drawPanel(graphics, battleImages, 16639936, boxX, 160, 160, 30);
                    graphics.setColor(4466728);
                    graphics.drawString("\u6218\u6597\u5931\u8d25", GameCanvas.screenWidth / 2, 164, 17);
                    break;
                case 12:
                    // result panel slides in horizontally
                    int panelX = (GameCanvas.screenWidth - 160) / 2 - GameCanvas.screenWidth + battleScrollX;
                    // The panel body shows only once award has run, and its lines wait until the
                    // slide has finished.
                    if (holdActive)
                    {
                        graphics.setClip(panelX + 20, 80, 130, 74);
                        GraphicsUtil.drawPanel(graphics, battleImages, 13749445, panelX + 20, 80, 130, 74);
                        if (finished)
                        {
                            graphics.setColor(4466728);
                            graphics.drawString("\u6218\u6597\u80dc\u5229", GameCanvas.screenWidth / 2 + 5, 84, 17);
                            graphics.drawString(new StringBuffer("\u83b7\u5f97").append(escapeAttempts).append("\u7ecf\u9a8c").toString(), GameCanvas.screenWidth / 2 + 5, 106, 17);
                            graphics.drawString(new StringBuffer("\u83b7\u5f97").append(goldReward).append("\u91d1\u94b1").toString(), GameCanvas.screenWidth / 2 + 5, 128, 17);
                        }
                        GraphicsUtil.resetClip(graphics);
                    }
                    break;
                case 14:
                    GraphicsUtil.resetClip(graphics);
                    // State 14 times itself: after 16 frames it returns to state 0, which tick
                    // turns back into the command menu without using the hero's turn.
                    GameCanvas.fillTiled(graphics, game.backgrounds[0], 0, GameCanvas.screenHeight / 2 - 20, GameCanvas.screenWidth, 50);
                    GameCanvas.drawFrame(graphics, game.frameImages, 0, GameCanvas.screenHeight / 2 - 20, GameCanvas.screenWidth, 50);
                    graphics.setColor(-1);
                    graphics.drawString("\u5f53\u524d\u4e0d\u80fd\u9003\u8dd1", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 20 + 10, 17);
                    failDelay += 1;
                    if (failDelay > 15)
                    {
                        state = 0;
                        failDelay = 0;
                    }
                    break;
                case 15:
                    drawStatusScreen(graphics);
                    break;
                default:
                    break;
            }
            if (criticalHit)
            {
                GraphicsUtil.resetClip(graphics);
                criticalFrame += 1;
                // criticalHit lasts six frames here.
                if (criticalFrame > 5)
                {
                    criticalHit = false;
                    criticalFrame = 0;
                }
            }
            // escape attempt banner
            if (escapeActive)
            {
                if (escapeFrame == 0)
                {
                    // The flee is decided once, on the first frame: it succeeds only when
                    // GraphicsUtil.random(100) returns more than 95.
                    escapeSuccess = GraphicsUtil.random(100) > 95;
                }
                // The background strip moves 100 px per frame and wraps at the screen width.
                // Drawing it at both scrollOffset and scrollOffset - screenWidth keeps the band
                // covered.
                scrollOffset += 100;
                if (scrollOffset >= GameCanvas.screenWidth)
                {
                    scrollOffset = 0;
                }
                escapeFrame += 1;
                // Frames 1 to 5 open a black bar with a red outline around the strip: its height
                // is 40 * frame / 5, and its top is raised by half of that. At frame 5 the bar is
                // 40 px high with its top at screenHeight / 2 - 17, exactly where the strip is
                // then drawn.
                if (escapeFrame <= 5)
                {
                    graphics.setColor(0);
                    graphics.fillRect(-1, (GameCanvas.screenHeight >> 1) - 17 + 20 - 40 * escapeFrame / 10, GameCanvas.screenWidth + 2, 40 * escapeFrame / 5);
                    graphics.setColor(16711680);
                    graphics.drawRect(0, (GameCanvas.screenHeight >> 1) - 17 + 20 - 40 * escapeFrame / 10, GameCanvas.screenWidth, 40 * escapeFrame / 5);
                }
                else if (escapeFrame >= 5 && escapeFrame < 10)
                {
                    // Frames 6 to 9 slide the hero's portrait in from the right at 20 px per
                    // frame: x is screenWidth - 20 at frame 6 and screenWidth - 80 at frame 9.
                    graphics.drawImage(darkBackground, 0 + scrollOffset, (GameCanvas.screenHeight >> 1) - 17, 0);
                    graphics.drawImage(darkBackground, -GameCanvas.screenWidth + scrollOffset, (GameCanvas.screenHeight >> 1) - 17, 0);
                    GraphicsUtil.resetClip(graphics);
                    graphics.drawImage(escapeImages[heroIds[turnSlot]], GameCanvas.screenWidth - 100 * (escapeFrame - 5) / 5, (GameCanvas.screenHeight >> 1) - 12, 0);
                }
                else if (escapeFrame >= 10)
                {
                    // From frame 10 the portrait rests at screenWidth - 100, and one of two fixed
                    // strings is shown, chosen by escapeSuccess.
                    graphics.drawImage(darkBackground, 0 + scrollOffset, (GameCanvas.screenHeight >> 1) - 17, 0);
                    graphics.drawImage(darkBackground, -GameCanvas.screenWidth + scrollOffset, (GameCanvas.screenHeight >> 1) - 17, 0);
                    GraphicsUtil.resetClip(graphics);
                    graphics.setColor(16763904);
                    int index = 0;
                    String str = "";
                    for (index = 0; index < escapeFrame - 10 && index < escapeText.length(); index += 1)
                    {
                        str = new StringBuffer(String.valueOf(str)).append(escapeText.charAt(index)).toString();
                    }
                    if (escapeSuccess)
                    {
                        graphics.drawString("\u5c1d\u8bd5\u9003\u8dd1\u6210\u529f", 30, (GameCanvas.screenHeight >> 1) - 12, 0);
                    }
                    else
                    {
                        graphics.drawString("\u5c1d\u8bd5\u9003\u8dd1\u5931\u8d25", 30, (GameCanvas.screenHeight >> 1) - 12, 0);
                    }
                    graphics.drawImage(escapeImages[heroIds[turnSlot]], GameCanvas.screenWidth - 100, (GameCanvas.screenHeight >> 1) - 12, 0);
                }
                // The banner runs for 21 frames (0 to 20). On success the scene switches to 47. On
                // failure this unit's turnOwed entry is cleared and update() runs, so the
                // battle goes on.
                if (escapeFrame > 20)
                {
                    escapeAnimating = false;
                    escapeActive = false;
                    escapeFrame = 0;
                    if (escapeSuccess)
                    {
                        GameCanvas.scene = 47;
                    }
                    else
                    {
                        turnOwed[turnSlot] = false;
                        update();
                    }
                }
            }
        }
        catch (RuntimeException re)
        {
            re.printStackTrace();
        }
    }

    /**
     * Draws heroes, enemies and effects as one list in ascending y, so units lower on the screen
     * overlap those above. It then advances each sprite's damage popups and plays the skill-name
     * banner. Effect slots below effectCount must hold sprites, since their y is read before any
     * null check.
     */
    private void drawUnits(Graphics graphics)
    {
        int totalUnits = playerCount + enemyCount;
        if (effects != null)
        {
            totalUnits += effectCount;
        }
        // Indices run over the heroes first, then the enemies, then the effects; order and keys
        // start out equal to those indices.
        Sprite[] units = new Sprite[totalUnits];
        int[] order = new int[totalUnits];
        int[] keys = new int[totalUnits];
        for (int i = 0; i < totalUnits; i += 1)
        {
            if (i < playerCount)
            {
                units[i] = allies[i];
                keys[i] = allies[i].y;
                order[i] = i;
            }
            else if (i < playerCount + enemyCount)
            {
                units[i] = enemyUnits[i - playerCount];
                keys[i] = enemyUnits[i - playerCount].y;
                order[i] = i;
            }
            else
            {
                units[i] = effects[i - playerCount - enemyCount];
                keys[i] = effects[i - playerCount - enemyCount].y;
                order[i] = i;
            }
        }
        // sort by y so lower units are drawn on top
        for (int i = 0; i < totalUnits; i += 1)
        {
            for (int j = i + 1; j < totalUnits; j += 1)
            {
                // keys and order are swapped together, so order[i] always names the unit whose y
                // is keys[i].
                if (keys[i] > keys[j])
                {
                    int tmpKey = keys[i];
                    keys[i] = keys[j];
                    keys[j] = tmpKey;
                    int tmpOrder = order[i];
                    order[i] = order[j];
                    order[j] = tmpOrder;
                }
            }
        }
        for (int i = 0; i < totalUnits; i += 1)
        {
            if (units[order[i]] != null)
            {
                // Hidden units are not drawn, but their popups still run.
                if (units[order[i]].visible)
                {
                    units[order[i]].draw(graphics, 0, 0);
                }
                int j = 0;
                // Each sprite keeps parallel popup arrays (active, offsets, phase, type, icon and
                // number), with one entry per number being shown.
                while (j < units[order[i]].popupActive.length)
                {
                    if (units[order[i]].popupActive[j])
                    {
                        // popup drifts right and bounces twice, then is cleared
                        units[order[i]].popupOffsetX[j] += 2;
                        // The phase checks run one after another, so a phase change takes effect
                        // in the same frame. The drawn lift goes 5, 10, 15, 15, 10, 5, 5, 10, 10,
                        // 5, 0 over 11 frames, after which phase 4 clears the entry; x drifts 22
                        // px in that time.
                        if (units[order[i]].popupPhase[j] == 0)
                        {
                            units[order[i]].popupOffsetY[j] += 5;
                            if (units[order[i]].popupOffsetY[j] >= 20)
                            {
                                units[order[i]].popupPhase[j] += 1;
                            }
                        }
                        if (units[order[i]].popupPhase[j] == 1)
                        {
                            units[order[i]].popupOffsetY[j] -= 5;
                            if (units[order[i]].popupOffsetY[j] <= 0)
                            {
                                units[order[i]].popupPhase[j] += 1;
                            }
                        }
                        if (units[order[i]].popupPhase[j] == 2)
                        {
                            units[order[i]].popupOffsetY[j] += 5;
                            if (units[order[i]].popupOffsetY[j] >= 15)
                            {
                                units[order[i]].popupPhase[j] += 1;
                            }
                        }
                        if (units[order[i]].popupPhase[j] == 3)
                        {
                            units[order[i]].popupOffsetY[j] -= 5;
                            if (units[order[i]].popupOffsetY[j] <= 0)
                            {
                                units[order[i]].popupPhase[j] += 1;
                            }
                        }
                        // Popups sit 70 px above the sprite; on flipped sprites, type 2 popups
                        // move 60 px further left.
                        if (units[order[i]].flipped && units[order[i]].popupType[j] == 2)
                        {
                            drawBadge(graphics, units[order[i]].popupType[j], units[order[i]].popupIcon[j], units[order[i]].popupNumber[j], units[order[i]].x + units[order[i]].popupOffsetX[j] - 60, units[order[i]].y - 70 - units[order[i]].popupOffsetY[j]);
                        }
                        else
                        {
                            drawBadge(graphics, units[order[i]].popupType[j], units[order[i]].popupIcon[j], units[order[i]].popupNumber[j], units[order[i]].x + units[order[i]].popupOffsetX[j], units[order[i]].y - 70 - units[order[i]].popupOffsetY[j]);
                        }
                        if (units[order[i]].popupPhase[j] == 4)
                        {
                            units[order[i]].popupPhase[j] = 0;
                            units[order[i]].popupOffsetX[j] = 0;
                            units[order[i]].popupOffsetY[j] = 0;
                            units[order[i]].popupNumber[j] = 0;
                            units[order[i]].popupType[j] = 0;
                            units[order[i]].popupIcon[j] = 0;
                            units[order[i]].popupActive[j] = false;
                        }
                    }
                    else
                    {
                        // Idle entries are zeroed every frame, so a new popup always starts from
                        // rest.
                        units[order[i]].popupOffsetX[j] = 0;
                        units[order[i]].popupOffsetY[j] = 0;
                        units[order[i]].popupPhase[j] = 0;
                        units[order[i]].popupNumber[j] = 0;
                        units[order[i]].popupType[j] = 0;
                        units[order[i]].popupIcon[j] = 0;
                        units[order[i]].popupActive[j] = false;
                    }
                    j += 1;
                }
            }
        }
        // The skill-name banner uses the same frame layout as the flee banner, but from frame 11
        // it types escapeText one character per frame, and it changes no state. tick ignores input
        // while the banner runs, so runQueued casts the skill only after frame 21.
        if (escapeAnimating)
        {
            scrollOffset += 100;
            if (scrollOffset >= GameCanvas.screenWidth)
            {
                scrollOffset = 0;
            }
            escapeFrame += 1;
            if (escapeFrame <= 5)
            {
                graphics.setColor(0);
                graphics.fillRect(-1, (GameCanvas.screenHeight >> 1) - 17 + 20 - 40 * escapeFrame / 10, GameCanvas.screenWidth + 2, 40 * escapeFrame / 5);
                graphics.setColor(16711680);
                graphics.drawRect(0, (GameCanvas.screenHeight >> 1) - 17 + 20 - 40 * escapeFrame / 10, GameCanvas.screenWidth, 40 * escapeFrame / 5);
            }
            else if (escapeFrame >= 5 && escapeFrame < 10)
            {
                graphics.drawImage(darkBackground, 0 + scrollOffset, (GameCanvas.screenHeight >> 1) - 17, 0);
                graphics.drawImage(darkBackground, -GameCanvas.screenWidth + scrollOffset, (GameCanvas.screenHeight >> 1) - 17, 0);
                GraphicsUtil.resetClip(graphics);
                graphics.drawImage(escapeImages[heroIds[escapeImageIndex]], GameCanvas.screenWidth - 100 * (escapeFrame - 5) / 5, (GameCanvas.screenHeight >> 1) - 12, 0);
            }
            else if (escapeFrame >= 10)
            {
                graphics.drawImage(darkBackground, 0 + scrollOffset, (GameCanvas.screenHeight >> 1) - 17, 0);
                graphics.drawImage(darkBackground, -GameCanvas.screenWidth + scrollOffset, (GameCanvas.screenHeight >> 1) - 17, 0);
                GraphicsUtil.resetClip(graphics);
                graphics.setColor(16763904);
                int index = 0;
                String str = "";
                // text appears one character per frame
                for (index = 0; index < escapeFrame - 10 && index < escapeText.length(); index += 1)
                {
                    str = new StringBuffer(String.valueOf(str)).append(escapeText.charAt(index)).toString();
                }
                graphics.drawString(str, 30, (GameCanvas.screenHeight >> 1) - 12, 0);
                graphics.drawImage(escapeImages[heroIds[escapeImageIndex]], GameCanvas.screenWidth - 100, (GameCanvas.screenHeight >> 1) - 12, 0);
            }
            // The banner ends after frame 20; on the next tick runQueued sees actionPhase 1 and
            // casts the skill.
            if (escapeFrame > 20)
            {
                escapeAnimating = false;
                escapeFrame = 0;
            }
        }
    }


    /**
     * Bottom panel for one hero slot: that hero's large actor, thumbnails of the other members,
     * and HP and MP bars with the current and maximum values.
     */
    private void drawLineup(Graphics graphics, int slotIndex) {
        GraphicsUtil.resetClip(graphics);
  // Members 1 and 3 draw their large actor at x = 95 and every other member at x = 5; the index
  // into actors is the member id from heroIds, not the slot number.
  if(heroIds[slotIndex] == 1) {
                game.actors[heroIds[slotIndex]].draw(graphics, 95, GameCanvas.screenHeight - 40);
            } else if(heroIds[slotIndex] == 3) {
                game.actors[heroIds[slotIndex]].draw(graphics, 95, GameCanvas.screenHeight - 40);
            } else {
                game.actors[heroIds[slotIndex]].draw(graphics, 5, GameCanvas.screenHeight - 40);
            }
        GraphicsUtil.resetClip(graphics);
        // skipOffset jumps over the selected slot. With three heroes and slotIndex 1, i = 0 shows
        // slot 0, then i = 1 bumps skipOffset to 1 and shows slot 2. There are playerCount - 1
        // thumbnails, 65 px apart, starting at x 100.
        int skipOffset = 0;
   
        // the selected member is drawn large above, the others as thumbnails
        for(int i = 0; i < playerCount - 1; i++) {
            if(i == slotIndex) {
                skipOffset++;
            }


       graphics.setClip(100 + i * 65,GameCanvas.screenHeight - 50, 55, 38);
            // Hero id 3's portrait is drawn 10 px further left inside the same clip.
            if(heroIds[skipOffset + i] == 3) {
                graphics.drawImage(escapeImages[heroIds[skipOffset + i]], 90 + i * 65,GameCanvas.screenHeight - 50, 0);
                   }
            else {
                graphics.drawImage(escapeImages[heroIds[skipOffset + i]], 100 + i * 65,GameCanvas.screenHeight - 50, 0);
                 }
                GameCanvas.drawFrame(graphics, panelImages, 100 + i * 65, GameCanvas.screenHeight - 50, 55, 38);

        }
   // uiImages[11] holds three equal rows: the top one is the HP fill, the middle one the MP fill
   // and the bottom one the empty bar. Each bar draws the bottom row at full width, then a fill
   // row cut to the ratio.
   GraphicsUtil.drawRegion(graphics,uiImages[11], 14,GameCanvas.screenHeight - 28, 0, (uiImages[11].getHeight() << 1) / 3, uiImages[11].getWidth(), uiImages[11].getHeight() / 3, 36);
        // Fill width is getHp * fullWidth / calcMaxHp, so a 60-wide strip at 30/120 fills 15
        // pixels; a calcMaxHp of zero throws ArithmeticException.
        GraphicsUtil.drawRegion(graphics,uiImages[11], 14,GameCanvas.screenHeight - 28, 0, 0, uiImages[11].getWidth() * world.getHp(heroIds[slotIndex]) / world.calcMaxHp(heroIds[slotIndex]), uiImages[11].getHeight() / 3, 36);
        // The two pieces are passed 24 and 20, the MIDP RIGHT|TOP and LEFT|TOP anchor values, at
        // the same x of 58.
        GraphicsUtil.drawDigits(graphics, new StringBuffer(String.valueOf(world.getHp(heroIds[slotIndex]))).append("/").toString(),uiImages[6], 58,GameCanvas.screenHeight - 28 - uiImages[11].getHeight() / 3, 24);
        GraphicsUtil.drawDigits(graphics, new StringBuffer().append(world.calcMaxHp(heroIds[slotIndex])).toString(),uiImages[6], 58,GameCanvas.screenHeight - 28 - uiImages[11].getHeight() / 3, 20);
        GraphicsUtil.drawRegion(graphics,uiImages[11], 14,GameCanvas.screenHeight - 15, 0,(uiImages[11].getHeight() << 1) / 3, uiImages[11].getWidth(), uiImages[11].getHeight() / 3,36);
        // The MP fill divides by calcMaxMp in the same way, so a hero whose maximum MP is zero
        // throws here.
        GraphicsUtil.drawRegion(graphics,uiImages[11], 14, GameCanvas.screenHeight - 15, 0, uiImages[11].getHeight() / 3, uiImages[11].getWidth() * world.getMp(heroIds[slotIndex]) / world.calcMaxMp(heroIds[slotIndex]), uiImages[11].getHeight() / 3,36);
        GraphicsUtil.drawDigits(graphics, new StringBuffer(String.valueOf(world.getMp(heroIds[slotIndex]))).append("/").toString(),uiImages[6], 58,GameCanvas.screenHeight - 15 - uiImages[11].getHeight() / 3, 24);
        GraphicsUtil.drawDigits(graphics,new StringBuffer().append(world.calcMaxMp(heroIds[slotIndex])).toString(), uiImages[6], 58,GameCanvas.screenHeight - 15 - uiImages[11].getHeight() / 3, 20);
    }
    
    /**
     * Top line for enemy slotIndex: its label and variant followed by 级, and an HP bar of hp over
     * maxHp with the values. The party's stats follow below.
     */
    private void drawHeroInfo(Graphics graphics, int slotIndex) {
        GraphicsUtil.resetClip(graphics);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer(String.valueOf(enemies[slotIndex].label)).append(" ").append(enemies[slotIndex].variant).append("级").toString(), 15, 8, 20);
        GraphicsUtil.drawRegion(graphics,uiImages[11], 141, 15, 0, (uiImages[11].getHeight() << 1) / 3, uiImages[11].getWidth(), uiImages[11].getHeight() / 3, 20);
        // maxHp must be above zero, since the fill width is hp * width / maxHp.
        GraphicsUtil.drawRegion(graphics,uiImages[11], 141, 15, 0, 0, uiImages[11].getWidth() * enemies[slotIndex].hp / enemies[slotIndex].maxHp, uiImages[11].getHeight() / 3, 20);
        GraphicsUtil.drawDigits(graphics, new StringBuffer(String.valueOf(enemies[slotIndex].hp)).append("/").toString(), uiImages[6], 141 + (uiImages[11].getWidth() >> 1), 7, 24);
        GraphicsUtil.drawDigits(graphics, new StringBuffer().append(enemies[slotIndex].maxHp).toString(),uiImages[6], 141 + (uiImages[11].getWidth() >> 1), 7, 20);
        drawAllUnitStats(graphics);
    }
    
    /**
     * One column per party member, in slot order from heroIds, using the smaller bar
     * image uiImages[10].
     */
    private void drawAllUnitStats(Graphics graphics) {
          GraphicsUtil.resetClip(graphics);
        for(int i = 0; i < playerCount; i++) {
           // screenHeight - -2 is screenHeight + 2; each column sits 65 px to the right of the
           // previous one, starting at x 30.
           graphics.drawImage(headNameImages[heroIds[i]], 30 + i * 65,GameCanvas.screenHeight - -2 - 45 - 10, 0);
            GraphicsUtil.drawRegion(graphics, uiImages[10], 30 + i * 65 - 5,GameCanvas.screenHeight - -2 - 30 + 5, 0, (uiImages[10].getHeight() << 1) / 3, uiImages[10].getWidth(), uiImages[10].getHeight() / 3, 36);
            GraphicsUtil.drawRegion(graphics,uiImages[10], 30 + i * 65 - 5,GameCanvas.screenHeight - -2 - 30 + 5,0, 0, uiImages[10].getWidth() * world.getHp(heroIds[i]) / world.calcMaxHp(heroIds[i]), uiImages[10].getHeight() / 3, 36);
            GraphicsUtil.drawDigits(graphics,new StringBuffer(String.valueOf(world.getHp(heroIds[i]))).append("/").toString(), uiImages[6], 30 + i * 65 + 20,GameCanvas.screenHeight - -2 - 30 - 7, 24);
            GraphicsUtil.drawDigits(graphics,new StringBuffer().append(world.calcMaxHp(heroIds[i])).toString(), uiImages[6], 30 + i * 65 + 20,GameCanvas.screenHeight - -2 - 30 - 7, 20);
            GraphicsUtil.drawRegion(graphics,uiImages[10], 30 + i * 65 - 5,GameCanvas.screenHeight - -2 - 15 + 5, 0,(uiImages[10].getHeight() << 1) / 3, uiImages[10].getWidth(), uiImages[10].getHeight() / 3,36);
            GraphicsUtil.drawRegion(graphics, uiImages[10], 30 + i * 65 - 5, GameCanvas.screenHeight - -2 - 15 + 5, 0, uiImages[10].getHeight() / 3, uiImages[10].getWidth() * world.getMp(heroIds[i]) / world.calcMaxMp(heroIds[i]), uiImages[10].getHeight() / 3,36);
            GraphicsUtil.drawDigits(graphics, new StringBuffer(String.valueOf(world.getMp(heroIds[i]))).append("/").toString(), uiImages[6],30 + i * 65 + 20, GameCanvas.screenHeight - -2 - 15 - 7, 24);
            GraphicsUtil.drawDigits(graphics, new StringBuffer().append(world.calcMaxMp(heroIds[i])).toString(), uiImages[6],30 + i * 65 + 20, GameCanvas.screenHeight - -2 - 15 - 7, 20);
        }
    }
    
    /**
     * Command menu of hero selectedIndex: a cursor over the hero, a shaded band over the field,
     * the hero's lineup panel, the label of the highlighted command and five buttons, with the
     * highlighted button drawn 20 px higher.
     */
    private void drawBattle(Graphics graphics) {
    GraphicsUtil.resetClip(graphics);
        activeUnit.setFrame(0);
        activeUnit.draw(graphics, heroPositions[selectedIndex][0], heroPositions[selectedIndex][1] - allies[selectedIndex].animation.getHeight());
        // shade is static state that drawGradient reads, so it is set just before the call.
        GameCanvas.shade = 160;
        GameCanvas.drawGradient(graphics, 0, 0, 38, GameCanvas.screenWidth, GameCanvas.screenHeight - 97); 
        drawLineup(graphics, selectedIndex);
        GraphicsUtil.resetClip(graphics);
        graphics.drawImage(buttonImages[actionStep], 104, 110, 0);
        for(int i = 0; i < 5; i++) {
            if(i == actionStep) {
           graphics.drawImage(arrowImages[2], 84 + i * 30, 210, 0);
           } else {
               graphics.drawImage(arrowImages[2], 84 + i * 30, 230, 0);
           }
       }
      // The red marker goes on top of the raised button's green base.
      graphics.drawImage(arrowImages[1], 84 + actionStep * 30, 210, 0);
        for(int i = 0; i < 5; i++) {
            if(i == actionStep) {
                graphics.drawImage(skillIconsSet1[i], 84 + i * 30 + 5, 215, 0);
            } else {
                graphics.drawImage(skillIconsSet1[i], 84 + i * 30 + 5, 235, 0);
            }
        }
        // hitCount swings between -2 and 2: it counts down until it is below -1, then up until it
        // is above 1.
        if(comboFrame == 0) {
            hitCount--;
            if(hitCount < -1) {
                comboFrame = 1;
            }
        } else {
            hitCount++;
            if(hitCount > 1) {
                comboFrame = 0;
            }
        }
         
        // A box 35 px high, centred on the screen with 40 px margins on each side, holding a
        // one-line notice.
        if(fleeBlocked ) {
            int screenW = GameCanvas.screenWidth ;
            int boxwidth=screenW- 40*2;
            int boxX=40;
            int boxheight=35;
            int boxY=GameCanvas.screenHeight/2-boxheight/2;
                graphics.setClip(boxX, boxY,boxwidth, boxheight);
       GameCanvas.fillTiled(graphics,game. backgrounds[0],boxX, boxY,boxwidth, boxheight);
    GameCanvas.drawFrame(graphics,battleImages,boxX, boxY,boxwidth, boxheight);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("当前战斗不能逃", screenW/2, boxY + 11 , 17);
        }
        // the notice stays on screen for 20 frames
        if(!game.active && lockedNotice) {
            noticeFrame++;
            int screenW = GameCanvas.screenWidth ;
            String desc = "关卡激活前不能使用破";
            // The box is sized to fit the text: charWidth times the character count, plus 20 px of
            // padding on each side.
            int textw = GameCanvas.charWidth * desc.length();
            int boxX = (screenW - (textw + 40)) / 2;  
            int boxwidth = textw + 40; 
            int boxY = GameCanvas.screenHeight / 2 - 35 / 2;
            int boxheight = 35; 
            graphics.setClip(boxX, boxY, boxwidth, boxheight);
            GameCanvas.fillTiled(graphics, game.backgrounds[0], boxX, boxY, boxwidth, boxheight);
            GameCanvas.drawFrame(graphics, battleImages, boxX, boxY, boxwidth, boxheight);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(16777215);
            // The text shows while noticeFrame is below 20; on frame 20 the box is drawn empty and
            // the flag clears.
            if(noticeFrame < 20) {
                graphics.drawString("关卡激活前不能使用破", boxX + 20 , boxY +  35 / 2 - 6, 0);
            } else {
                lockedNotice = false;
            }
         }
    }
 /**
  * Draws one popup 20 px left of the given point: kind 0 prints -value in the uiImages[15] digits,
  * 1 draws a fixed image with no number, 2 prints -value in uiImages[17], and 3 prints +value in
  * uiImages[5]. An icon id above 0 adds buffIcons[iconId - 1] up and to the left, so icon ids run
  * from 1 to 4.
  */
 private void drawBadge(Graphics graphics, int kind, int iconId, int value, int posX, int posY) {
        GraphicsUtil.resetClip(graphics);
        int drawX = posX - 20;
        int drawY = posY;
        String valuetxt = "";
        if(kind == 0) {
            GraphicsUtil.drawText(graphics, new StringBuffer(String.valueOf(valuetxt)).append("-").append(value).toString(),uiImages[15], drawX, drawY);
      } else if(kind == 1) {
            graphics.drawImage(uiImages[16], drawX, drawY, 0);
        } else if(kind == 2) {
            GraphicsUtil.drawText(graphics, new StringBuffer(String.valueOf(valuetxt)).append("-").append(value).toString(), uiImages[17],drawX, drawY);
        } else if(kind == 3) {
            GraphicsUtil.drawText(graphics, new StringBuffer(String.valueOf(valuetxt)).append("+").append(value).toString(), uiImages[5],drawX, drawY);
        }
       if(iconId > 0) {
            graphics.drawImage(buffIcons[iconId - 1], drawX - 20, drawY - 20, 0);
        }
    }
    /**
     * Result panels of state 10: step 0 lists the drops from award, and step 1 shows one level-up
     * from assignments. Both slide in with battleScrollX and show their text once finished.
     */
    private void drawDialog(Graphics graphics) {
        int offset;
        int boxW;
        int boxH;
        int boxY;
        switch(actionStep) {
            case 0:
                String strTitle="获得物品";
                 boxW=130;
                 // The panel grows 22 px per drop line: three drops give 52 + 66 = 118.
                 boxH=52+dropCount*22;
                 boxY=80;
                 // offset is battleScrollX - screenWidth + (screenWidth - 160) / 2. On a 240 px
                 // screen, the panel's left edge (offset + 20) moves from -156 to 60 in ten frames
                 // of 24 px.
                 offset=(GameCanvas.screenWidth-160)/2-GameCanvas.screenWidth+battleScrollX;
                graphics.setClip(offset+20,boxY,boxW,boxH);
                GraphicsUtil.drawPanel(graphics, battleImages, 13749445, offset + 20,boxY,boxW, boxH );
                if(finished) {
                    graphics.setColor(4466728);
                    graphics.drawString(strTitle,GameCanvas.screenWidth/2,boxY+5,17);
                    graphics.drawLine(offset + 12 + 30, boxY + 20 + 5+2, offset +boxW-12+10, boxY + 20 + 5+2);
                    // With no drops a single placeholder line shows, and break leaves the switch.
                    if(dropCount == 0) {
                        graphics.drawString("无",GameCanvas.screenWidth/2,boxY+28,17);
                        break;
                    } else {
                        for(int i = 0; i < dropCount; i++) {
                            // A DrugData is built for each row to look up the drug's name; the
                            // count comes from dropTable.
                            DrugData drug = new DrugData(dropTable[i][0], 0);
                            graphics.setColor(116001);
                            graphics.drawString(new StringBuffer().append(drug.displayName).append("x").append(dropTable[i][1]).toString(),GameCanvas.screenWidth/2,boxY+28+i*22, 17);
                         }
                    }
                    break;
                }
            break;
            case 1:
                boxW = 130;
                boxH = 162;
                boxY = 80;
                offset = (GameCanvas.screenWidth - boxW) / 2 - GameCanvas.screenWidth + battleScrollX;
                graphics.setClip(offset, boxY, boxW, boxH);
                GraphicsUtil.drawPanel(graphics, battleImages, 13749445, offset, boxY, boxW, boxH);
                if(finished) {
                    graphics.setColor(4466728);
                    // Column 0 of the assignment is the hero slot; heroIds turns it into the id
                    // used for names and stats.
                    String charName = world.names[heroIds[assignments[dialogIndex][0]]];
                    String titleText = new StringBuffer(String.valueOf(charName)).append("升级").toString();
                    graphics.drawString(titleText, GameCanvas.screenWidth / 2, boxY + 5, 17);      
                    graphics.setColor(116001);
                    // allies[...].level still holds the level from before award's level-ups, so
                    // this line reads old级->new级.
                    String levelText = new StringBuffer(String.valueOf(allies[assignments[dialogIndex][0]].level)).append("级->").append(world.getLevel(heroIds[assignments[dialogIndex][0]])).append("级").toString();
                    graphics.drawString(levelText, GameCanvas.screenWidth / 2, boxY + 26, 17);
                    // Gains are the per-level stat growth times the levels gained, found by
                    // comparing the stored level with the sprite's level from before the battle.
                    // Column 13 is attack, 14 defense, 15 HP and 16 magic, which counts twice as
                    // in calcMaxMp.
                    int levelGain = world.getLevel(heroIds[assignments[dialogIndex][0]]) - allies[assignments[dialogIndex][0]].level;
                    int attackGain = world.baseStats[heroIds[assignments[dialogIndex][0]]][13] * levelGain;
                    GraphicsUtil.drawOutlinedString(graphics, new StringBuffer("攻击+").append(attackGain).toString(), GameCanvas.screenWidth / 2, boxY + 48, 7546642, 16777215, 17);
                    int hpGain = world.baseStats[heroIds[assignments[dialogIndex][0]]][15] * levelGain;
                    GraphicsUtil.drawOutlinedString(graphics, new StringBuffer("生命+").append(hpGain).toString(), GameCanvas.screenWidth / 2, boxY + 70, 7546642, 16777215, 17);
                    int magicGain = world.baseStats[heroIds[assignments[dialogIndex][0]]][16] * levelGain << 1;
                    GraphicsUtil.drawOutlinedString(graphics, new StringBuffer("真气+").append(magicGain).toString(), GameCanvas.screenWidth / 2, boxY + 92, 7546642, 16777215, 17);
                    int defenseGain = world.baseStats[heroIds[assignments[dialogIndex][0]]][14] * levelGain;
                    GraphicsUtil.drawOutlinedString(graphics, new StringBuffer("防御+").append(defenseGain).toString(), GameCanvas.screenWidth / 2, boxY + 114, 7546642, 16777215, 17);
                 }
                break;
        }   
    }
    
    /**
     * Shop screens by phase: 0 is a three-row window over hud.shopItems[0] with the price and a
     * description line, 1 shows the amount with the total and the money held, and 2 shows the
     * result of the purchase.
     */
    private void drawShop(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.drawString("战斗商店", 30, 8, 20);
        int screenW;
        int boxW;
        switch(phase) {
            case 0:
                screenW = GameCanvas.screenWidth; 
                boxW = screenW - 40 * 2; 
                int boxY = (GameCanvas.screenHeight>>1) - 60; 
                GraphicsUtil.resetClip(graphics); 
                graphics.setColor(16639936);
                graphics.fillRect(40, boxY, boxW, 123);
                for(int i = 0; i<3; i++) {
                    graphics.setColor(6045739);
                    // Three rows are shown from shopScroll on, so shopScroll + 2 must stay
                    // below the length of shopItems[0].
                    graphics.drawString(hud.shopItems[0][i+shopScroll].displayName,GameCanvas.screenWidth>>1,(GameCanvas.screenHeight>>1) - 60+10+i*30,17);
                }
                graphics.setColor(16639936);
                // The highlight bar sits on row actionStep of the window; the item under it is
                // entry actionStep + shopScroll.
                graphics.fillRect(40, (GameCanvas.screenHeight>>1) - 60+10+30*actionStep-3, boxW, 28); 
                graphics.setColor(116001);
                graphics.drawString(hud.shopItems[0][actionStep+shopScroll].displayName, GameCanvas.screenWidth>>1, (GameCanvas.screenHeight>>1) - 60+10+30*actionStep, 17);      
                graphics.setColor(13749445);
                graphics.fillRect(40, (GameCanvas.screenHeight>>1) - 60+120+5-28-3, boxW, 28); 
                graphics.setColor(787094);
                graphics.drawString(new StringBuffer(String.valueOf(hud.shopItems[0][actionStep+shopScroll].price)).append(" 两").toString(), GameCanvas.screenWidth>>1, (GameCanvas.screenHeight>>1) - 60+120+5-28, 17); 
                graphics.setClip(23, GameCanvas.screenHeight - 50,194, 50); 
                // long descriptions scroll horizontally
                if(GameData.describeItem(hud.shopItems[0][actionStep+shopScroll]).length()*GameCanvas.charWidth>180) {
                    // A description wider than 180 px scrolls 1 px per frame. Once past (length -
                    // 4) * charWidth it restarts at -screenWidth + 30 and enters again from the
                    // right; with charWidth 12 and 20 characters, it restarts after 192 px.
                    textScroll++;
                    if(textScroll > (GameData.describeItem(hud.shopItems[0][actionStep+shopScroll]).length()-4)*GameCanvas.charWidth) {
                        textScroll = -GameCanvas.screenWidth+30;
                    }
                    graphics.setColor(16777215);
                    graphics.drawString(GameData.describeItem(hud.shopItems[0][actionStep+shopScroll]),20-textScroll,GameCanvas.screenHeight-30, 20);
                 } else {
                    graphics.setColor(16777215);
                    graphics.drawString(GameData.describeItem(hud.shopItems[0][actionStep+shopScroll]), GameCanvas.screenWidth>>1,GameCanvas.screenHeight-30, 17);
                 }
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if(hud.shopItems != null) {
                    // The bar shows where the selected entry sits among all the items.
                    GameCanvas.drawProgressBar(graphics,actionStep + shopScroll,hud.shopItems[0].length,GameCanvas.screenWidth - 60,(GameCanvas.screenHeight>>1) - 60+15,8, 70 );
                }
                GraphicsUtil.drawBorder(graphics,battleImages, 40, (GameCanvas.screenHeight>>1) - 60,boxW, 123);
                break;
            case 1:
                screenW = GameCanvas.screenWidth;
                boxW = screenW - 80;
                boxY = (GameCanvas.screenHeight >> 1) - 75;
                int boxH = 153; 
                GraphicsUtil.resetClip(graphics);
                graphics.setColor(13749445);
                graphics.fillRect(40, boxY, boxW, boxH); 
                graphics.setColor(6045739);
                graphics.drawString(hud.shopItems[0][actionStep+shopScroll].displayName, GameCanvas.screenWidth >> 1, boxY+10, 17); 
                graphics.setColor(13749445);
                graphics.fillRect(40, boxY + 10 + 30-3, boxW, 28);
                graphics.setColor(4466728);
                graphics.drawString(new StringBuffer(String.valueOf(buyAmount)).append("个").toString(), GameCanvas.screenWidth>>1, boxY + 10 + 30, 17); 
                graphics.setColor(6045739);
                // The total is price times the chosen quantity, buyAmount.
                graphics.drawString(new StringBuffer("总价：").append(hud.shopItems[0][actionStep+shopScroll].price * buyAmount).append("两").toString(), GameCanvas.screenWidth>>1, boxY + 10 + 60, 17); 
                graphics.setColor(6045739);
                graphics.drawString(new StringBuffer("金钱：").append(world.money).append("两").toString(), GameCanvas.screenWidth>>1, boxY + 10 + 90, 17); 
                // 确定 is left-anchored 15 px inside the box's left edge, and 取消 is right-anchored
                // 15 px inside its right edge.
                int confirmX = 40 + 15;
                int cancelX = boxW + 40 - 15;
                int btnY = boxY + 150 + 5 - 28; 
                graphics.drawString("确定", confirmX, btnY, 20);
                graphics.drawString("取消", cancelX, btnY, 24);
                GraphicsUtil.drawBorder(graphics,battleImages, 40, boxY,boxW,boxH);
                break;
            case 2:    
                screenW = GameCanvas.screenWidth;
                boxW = screenW - 80;
                boxY = (GameCanvas.screenHeight >> 1) - 15;
                GraphicsUtil.resetClip(graphics);
                GraphicsUtil.drawPanel(graphics,battleImages, 13749445, 40, boxY, boxW, 35);
                graphics.setColor(4466728);
                // Any other buyResult draws only the empty panel.
                if(buyResult == 0) {
                    graphics.drawString("购买成功", GameCanvas.screenWidth>>1, boxY+6, 17);     
                    break;
                } else if(buyResult == 1) {
                    graphics.drawString("金钱不够", GameCanvas.screenWidth>>1, boxY+6, 17);     
                    break;
                } else if(buyResult == 2) {
                    graphics.drawString("超过最大携带数量", GameCanvas.screenWidth>>1, boxY+6, 17);     
                    break;
                } else {
                    break;
                }
        }
    }

    /**
     * Moves the battle on by one frame: reads the keys for the current state and runs the queued
     * actions and the enemies' turns. The canvas calls it once per frame, before drawScene.
     */
    public final void tick() {
        // While either banner runs, keys are dropped and nothing else moves; the banners end
        // themselves in drawScene and drawUnits.
        if (escapeActive || escapeAnimating) {
            GameCanvas.clearKeys();
            return;
        }
        // fire, up and down each merge two keys; screens that need left and right apart read the
        // GameCanvas keys directly.
        boolean fire = GameCanvas.keyFire || GameCanvas.keyConfirm;
        boolean up = GameCanvas.keyUp || GameCanvas.keyLeft;
        boolean down = GameCanvas.keyDown || GameCanvas.keyRight;
        switch (state) {
            case -1:
                // the fight opens after a short pause
                if (++animTimer > 10) {
                    animTimer = 0;
                    // The order matters: collectReadyUnits marks the heroes, updateReadyFlags
                    // marks the enemies, and selectNextReady then opens the menu for the first
                    // ready hero or, with none ready, starts execution.
                    collectReadyUnits();
                    updateReadyFlags();
                    selectNextReady();
                }
                break;
            // One tick later, setState(1) resets the menu counters and opens the command menu.
            case 0:
                setState(1);
                break;
            case 1:
                // the command menu of hero selectedIndex; the right soft key flees, the left one
                // shows the help of the highlighted command
                if (GameCanvas.keyLeft) {
                    // Adding 4 modulo 5 steps left with wrap-around: from 0 it goes to 4.
                    actionStep = (actionStep + 4) % 5;
                } else if (GameCanvas.keyRight) {
                    actionStep = (actionStep + 1) % 5;
                } else if (GameCanvas.keySoftLeft) {
                    setState(15);
                } else if (GameCanvas.keyBack) {
                    // When holdInput is set, Back queues a flee (type 5) as this hero's action.
                    // Otherwise the state 14 notice shows, and the hero chooses again after it.
                    if (holdInput) {
                        queue(5, -1, -1);
                    } else {
                        failDelay = 0;
                        state = 14;
                    }
                } else if (fire) {
                    chooseCommand();
                }
                break;
            case 2:
                if (up) {
                    // The target cursor skips enemies missing from enemyActive in both directions.
                    activeIndex = findPrevReady(enemyActive, activeIndex - 1, enemyCount);
                } else if (down) {
                    activeIndex = findNextReady(enemyActive, activeIndex + 1, enemyCount);
                } else if (fire) {
                    queue(0, activeIndex, -1);
                } else if (GameCanvas.keyBack) {
                    setState(1);
                }
                break;
            case 3:
                tickSkills(fire, up, down);
                break;
            case 4:
                tickShop(fire);
                break;
            case 5:
                tickItems(fire, up, down);
                break;
            // State 8 becomes 7 after one tick, and state 7 runs the action of turnSlot on each
            // tick until update moves on.
            case 8:
                state = 7;
                break;
            case 7:
                runQueued(turnSlot);
                break;
            case 9:
                tickEnemies();
                break;
            case 12:
                // award runs exactly once on entering state 12. The panel slides in, and fire
                // after it has landed opens the drops panel.
                if (!holdActive) {
                    award();
                    holdActive = true;
                }
                slidePanel();
                if (finished && fire) {
                    state = 10;
                    actionStep = 0;
                    dialogIndex = 0;
                    battleScrollX = 0;
                    finished = false;
                }
                break;
            case 10:
                slidePanel();
                if (finished && fire) {
                    battleScrollX = 0;
                    finished = false;
                    // Fire moves from the drops to the level-ups when any hero levelled, then
                    // through each assignment in turn, and finally leaves with scene 47.
                    if (actionStep == 0 && assignments.length > 0) {
                        actionStep = 1;
                    } else if (actionStep == 1 && dialogIndex < assignments.length - 1) {
                        dialogIndex++;
                    } else {
                        GameCanvas.scene = 47;
                    }
                }
                break;
            case 11:
                if (fire || GameCanvas.keyBack) {
                    GameCanvas.scene = 47;
                }
                break;
            case 15:
                // Left and right change the help topic, and setState(15) rewraps it starting at
                // its first line. Up and down scroll one line at a time, never past the last line.
                if (GameCanvas.keyLeft || GameCanvas.keyRight) {
                    actionStep = (actionStep + (GameCanvas.keyLeft ? 4 : 1)) % 5;
                    setState(15);
                } else if (GameCanvas.keyUp && labelCount > 0) {
                    labelCount--;
                } else if (GameCanvas.keyDown && labelCount < messageLines.length - 1) {
                    labelCount++;
                } else if (GameCanvas.keyBack || fire) {
                    setState(1);
                }
                break;
            default:
                break;
        }
        // Keys are cleared on every tick, so each press acts once.
        GameCanvas.clearKeys();
    }

    /**
     * Fire on command actionStep: 攻击, 技能, 商店, 物品 or 破.
     */
    private void chooseCommand() {
        switch (actionStep) {
            case 0:
                // The attack cursor starts from the previous target and moves on to one still in
                // enemyActive; findNextReady needs at least one such enemy.
                activeIndex = findNextReady(enemyActive, activeIndex, enemyCount);
                actionStep = 0;
                state = 2;
                break;
            case 1:
                choiceCount = 0;
                // Lists the talent columns of this hero whose level is not negative; choiceCount
                // counts them.
                for (int col = 0; col < world.talents[heroIds[selectedIndex]].length; col++) {
                    if (world.talents[heroIds[selectedIndex]][col].level >= 0) {
                        menuItemIndices[choiceCount++] = col;
                    }
                }
                openList(3);
                break;
            case 2:
                openList(4);
                break;
            case 3:
                openList(5);
                break;
            case 4:
                // 破 needs game.active; otherwise a notice shows for 20 frames and the hero chooses
                // again. The target of 破 is the first enemy in enemyActive.
                if (!game.active) {
                    lockedNotice = true;
                    noticeFrame = 0;
                } else {
                    queue(4, findNextReady(enemyActive, 0, enemyCount), -1);
                }
                break;
        }
    }

    /**
     * Opens a list screen at its top entry and in phase 0.
     */
    private void openList(int listState) {
        actionStep = 0;
        shopScroll = 0;
        phase = 0;
        state = listState;
    }

    /**
     * Moves a three-row list window: actionStep is the row, shopScroll the first entry shown.
     */
    private void moveInList(boolean up, boolean down, int length) {
        if (up) {
            if (actionStep > 0) {
                actionStep--;
            } else if (shopScroll > 0) {
                shopScroll--;
            }
        } else if (down && actionStep + shopScroll < length - 1) {
            if (actionStep < 2) {
                actionStep++;
            } else {
                shopScroll++;
            }
        }
    }

    /**
     * Hero selectedIndex has chosen: the action waits in actionSlots for the execution phase, and
     * the next hero chooses.
     */
    private void queue(int type, int first, int second) {
        actionSlots[selectedIndex][0] = type;
        actionSlots[selectedIndex][1] = first;
        actionSlots[selectedIndex][2] = second;
        // Clearing playerReady takes the hero out of the choosing loop. selectNextReady then opens
        // the next hero's menu or, once everyone has chosen, starts execution.
        playerReady[selectedIndex] = false;
        selectNextReady();
    }

    /**
     * The skill list (phase 0), the enemy (1) or hero (2) target, and the refusals: 真气不足 (3),
     * 怒气不足 (4) and 当前主角阵亡 (5). A hero's last skill, its final one, needs full rage.
     */
    private void tickSkills(boolean fire, boolean up, boolean down) {
        if (phase == 0) {
            // The list follows only up and down; left and right move nothing here.
            moveInList(GameCanvas.keyUp, GameCanvas.keyDown, choiceCount);
            if (fire && choiceCount > 0) {
                int col = menuItemIndices[actionStep + shopScroll];
                Skill skill = world.talents[heroIds[selectedIndex]][col];
                // MP is checked before rage, so a final skill short of both reports the MP
                // shortage.
                if (world.getMp(heroIds[selectedIndex]) < skill.cost) {
                    phase = 3;
                } else if (col == 4 && world.getRage(heroIds[selectedIndex]) < 100) {
                    phase = 4;
                } else if (skill.targetType == 0) {
                    selectedSlots = new int[] {findNextReady(enemyActive, 0, enemyCount)};
                    phase = 1;
                } else {
                    selectedSlots = new int[] {selectedIndex};
                    phase = 2;
                }
            } else if (GameCanvas.keyBack) {
                setState(1);
            }
        } else if (phase == 1 || phase == 2) {
            if (phase == 1 && up) {
                selectedSlots[0] = findPrevReady(enemyActive, selectedSlots[0] - 1, enemyCount);
            } else if (phase == 1 && down) {
                selectedSlots[0] = findNextReady(enemyActive, selectedSlots[0] + 1, enemyCount);
            } else if (up || down) {
                // Hero targets wrap over every slot, fallen heroes included; fire then refuses a
                // fallen hero with phase 5.
                selectedSlots[0] = (selectedSlots[0] + (up ? playerCount - 1 : 1)) % playerCount;
            } else if (fire) {
                if (phase == 2 && world.getHp(heroIds[selectedSlots[0]]) <= 0) {
                    phase = 5;
                } else {
                    // The queued skill stores its talent column and the target slot.
                    queue(1, menuItemIndices[actionStep + shopScroll], selectedSlots[0]);
                }
            } else if (GameCanvas.keyBack) {
                phase = 0;
            }
        } else if (fire || GameCanvas.keyBack) {
            phase = 0;
        }
    }

    /**
     * The battle shop: the list (phase 0), the amount (1) and the result (2). Buying does not take
     * the hero's turn.
     */
    private void tickShop(boolean fire) {
        DrugData[] goods = hud.shopItems[0];
        if (phase == 0) {
            moveInList(GameCanvas.keyUp, GameCanvas.keyDown, goods.length);
            if (fire) {
                buyAmount = 1;
                phase = 1;
            } else if (GameCanvas.keyBack) {
                setState(1);
            }
        } else if (phase == 1) {
            // the amount: up and right raise it, down and left lower it
            if ((GameCanvas.keyDown || GameCanvas.keyLeft) && buyAmount > 1) {
                buyAmount--;
            } else if (GameCanvas.keyUp || GameCanvas.keyRight) {
                // There is no upper bound here; the amount is checked against money and maxCarried
                // on confirm.
                buyAmount++;
            } else if (fire || GameCanvas.keySoftLeft) {
                DrugData drug = goods[actionStep + shopScroll];
                int carried = 0;
                // carried is how many of this drug the bag already holds; it is 0 when the bag has
                // none or is empty.
                for (int i = 0; world.bag.consumables != null && i < world.bag.consumables.length; i++) {
                    if (world.bag.consumables[i].drugId == drug.drugId) {
                        carried = world.bag.consumables[i].count;
                    }
                }
                // Money is checked first, so when both checks fail the panel reports money. With
                // 95 carried, buying 5 makes 100, which is above maxCarried, so buyResult is 2.
                if (world.money < drug.price * buyAmount) {
                    buyResult = 1;
                } else if (carried + buyAmount > maxCarried) {
                    buyResult = 2;
                } else {
                    // Gold and the bag change at once, and the hero's turn is not used.
                    world.money -= drug.price * buyAmount;
                    world.bag.addDrug(drug.drugId, buyAmount);
                    buyResult = 0;
                }
                phase = 2;
            } else if (GameCanvas.keyBack) {
                phase = 0;
            }
        } else if (fire || GameCanvas.keyBack) {
            phase = 0;
        }
    }

    /**
     * The drug list (phase 0), the hero it is used on (1), and 不能使用 (5) for a drug that does
     * nothing in battle or a restoring drug on a fallen hero.
     */
    private void tickItems(boolean fire, boolean up, boolean down) {
        DrugData[] drugs = world.bag.consumables;
        if (phase == 0) {
            if (drugs != null) {
                moveInList(GameCanvas.keyUp, GameCanvas.keyDown, drugs.length);
            }
            if (fire && drugs != null) {
                activeIndex = selectedIndex;
                // Types above 3 cannot be used in battle and go straight to the refusal panel.
                phase = drugs[actionStep + shopScroll].type > 3 ? 5 : 1;
            } else if (GameCanvas.keyBack) {
                setState(1);
            }
        } else if (phase == 1) {
            DrugData drug = drugs[actionStep + shopScroll];
            // Scope 0 aims at one hero and lets up and down pick which; any other scope applies to
            // every hero and queues -1 as the target.
            if ((up || down) && drug.scope == 0) {
                activeIndex = (activeIndex + (up ? playerCount - 1 : 1)) % playerCount;
            } else if (fire) {
                // Types 0 and 1 are refused on a hero at 0 HP; type 2, which useDrug treats as a
                // revival, is allowed.
                if (drug.scope == 0 && drug.type < 2 && world.getHp(heroIds[activeIndex]) <= 0) {
                    phase = 5;
                } else {
                    queue(3, drug.drugId, drug.scope == 0 ? activeIndex : -1);
                }
            } else if (GameCanvas.keyBack) {
                phase = 0;
            }
        } else if (fire || GameCanvas.keyBack) {
            phase = 0;
        }
    }

    /**
     * Runs the action hero h queued; each ends by clearing turnOwed[h] and calling update(),
     * which hands the turn on.
     */
    private void runQueued(int h) {
        // A hero no longer owed a turn, or one with nothing queued, goes straight to update.
        if (!turnOwed[h] || actionSlots[h][0] == -1) {
            turnOwed[h] = false;
            update();
            return;
        }
        switch (actionSlots[h][0]) {
            case 0:
                updateAttack(h, actionSlots[h][1]);
                break;
            case 1:
                // the skill's name is typed out over the hero's portrait first
                if (actionPhase == 0) {
                    escapeAnimating = true;
                    escapeFrame = 0;
                    escapeImageIndex = h;
                    escapeText = world.talents[heroIds[h]][actionSlots[h][1]].title;
                    actionPhase = 1;
                } else {
                    castSkill(h);
                    actionPhase = 0;
                    turnOwed[h] = false;
                    update();
                }
                break;
            case 3:
                // A target of -1 means every hero. The drug is used on each target but taken from
                // the bag only once.
                activeDrug = new DrugData(actionSlots[h][1], 0);
                for (int t = 0; t < playerCount; t++) {
                    if (t == actionSlots[h][2] || actionSlots[h][2] == -1) {
                        useDrug(activeDrug, t);
                        allies[t].setHit(allies[t].animId, 0, 3, allies[t].damage, true);
                    }
                }
                world.bag.consumeDrug(activeDrug.drugId, 1);
                turnOwed[h] = false;
                update();
                break;
            case 4:
                // 破 runs over many ticks: runAction is called with the same roll until the effect
                // has been applied and actionPhase becomes 6, and is then called with 0 to close
                // the turn.
                if (actionPhase == 6) {
                    runAction(h, 0);
                } else {
                    if (pendingAction == 0) {
                        pendingAction = GraphicsUtil.randomRange(1, 100);
                    }
                    runAction(h, pendingAction);
                }
                break;
            default:
                turnOwed[h] = false;
                update();
                break;
        }
    }

    /**
     * Hero h's skill: it spends its MP (and a final skill the rage), then damages, heals or boosts
     * its target, or every living unit on that side when it has more than one target.
     */
    private void castSkill(int h) {
        int hero = heroIds[h];
        Skill skill = world.talents[hero][actionSlots[h][1]];
        // The MP cost is taken with a floor of 0; column 4, the final skill, also empties rage.
        world.setMp(hero, subtractClamped(world.getMp(hero), skill.cost));
        if (actionSlots[h][1] == 4) {
            world.setRage(hero, 0);
        }
        int count = skill.targetType == 0 ? enemyCount : playerCount;
        for (int t = 0; t < count; t++) {
            // A single-target skill acts only on the slot in column 2; any other target count hits
            // every unit on that side.
            if (skill.targetCount == 1 && t != actionSlots[h][2]) {
                continue;
            }
            if (skill.targetType == 0) {
                if (enemies[t].hp <= 0) {
                    continue;
                }
                // The miss chance is the enemy's dodge minus the hero's hit and evadeValue; the
                // critical chance is the hero's critical plus guardValue.
                int mode = rollOutcome(enemies[t].dodge - world.calcHit(hero) - allies[h].evadeValue, world.calcCritical(hero) + allies[h].guardValue);
                // Attack is scaled by attackBoost and by the skill's power, both in percent, then
                // armor is subtracted with a floor of 0. Attack 40, boost 0 and power 150 give 60;
                // less armor 15 that is 45, doubled to 90 on a critical.
                int amount = subtractClamped(world.calcAttack(hero) * (100 + allies[h].attackBoost) / 100 * skill.power / 100, enemies[t].armor);
                enemyUnits[t].damage = mode == 1 ? 0 : (mode == 2 ? amount * 2 : amount);
                enemyUnits[t].setHit(enemyUnits[t].animId, 0, mode, enemyUnits[t].damage, false);
                spawnEffect(t, 5, 1, 9, enemyUnits[t].x, enemyUnits[t].y, false);
                enemies[t].hp = subtractClamped(enemies[t].hp, enemyUnits[t].damage);
                // A killed enemy loses its statuses and is removed from activeFlags and
                // enemyActive, so it neither acts nor can be targeted.
                if (enemies[t].hp <= 0) {
                    clearEnemyStatus(t);
                    spawnEffect(t, 2, 1, 11, enemyUnits[t].x, enemyUnits[t].y, false);
                    enemyUnits[t].active = false;
                    activeFlags[t] = false;
                    enemyActive[t] = false;
                }
            } else if (world.getHp(heroIds[t]) > 0) {
                // Kind 1 heals power percent of maximum HP, capped at the maximum, and damage
                // holds the amount actually healed. At HP 150 of 200 with power 30 the heal is 60,
                // capped at 200, so damage is 50.
                if (skill.kind == 1) {
                    int max = world.calcMaxHp(heroIds[t]);
                    allies[t].damage = clampMax(world.getHp(heroIds[t]), max * skill.power / 100, max) - world.getHp(heroIds[t]);
                    world.setHp(heroIds[t], world.getHp(heroIds[t]) + allies[t].damage);
                    allies[t].setHit(allies[t].animId, 0, 3, allies[t].damage, true);
                } else if (skill.kind == 2) {
                    // Kind 2 raises attackBoost to power for skill.amount rounds; update counts
                    // shieldTimer down at the end of each round and clears the boost when it
                    // reaches 0.
                    allies[t].attackBoost = skill.power;
                    allies[t].shieldTimer = skill.amount;
                    spawnEffect(t, 4, 1, 3, allies[t].x, allies[t].y, true);
                } else {
                    // Any other kind sets guardValue, which is added to the critical chance, for
                    // skill.amount rounds.
                    allies[t].guardValue = skill.power;
                    allies[t].guardTimer = skill.amount;
                    spawnEffect(t, 4, 1, 3, allies[t].x, allies[t].y, true);
                }
            }
        }
    }

    /**
     * The enemies' phase: each enemy still able to act (cursorY) uses one of its three skills on
     * the heroes, then the enemies' status timers tick and the heroes choose again.
     */
    private void tickEnemies() {
        boolean heroAlive = false;
        for (int i = 0; i < playerCount; i++) {
            if (world.getHp(heroIds[i]) > 0) {
                heroAlive = true;
            }
        }
        // A party with no HP left loses and goes to state 11.
        if (!heroAlive) {
            state = 11;
            return;
        }
        if (enemyPhase == 0) {
            // enemyPhase goes to 2 unless some enemy is still flagged. The first flagged enemy
            // acts with a random skill slot from randomRange(0, 2); stepAttackPhase clears its
            // flag, so the next pass picks the next enemy.
            enemyPhase = 2;
            for (int k = 0; k < enemyCount; k++) {
                if (activeFlags[k]) {
                    cursorY = k;
                    enemySkillSlot = GraphicsUtil.randomRange(0, 2);
                    enemyPhase = 1;
                    break;
                }
            }
        } else if (enemyPhase == 1) {
            stepAttackPhase(enemySkillSlot);
        } else {
            // After the last enemy, status timers tick and the flags are rebuilt. The heroes then
            // choose again, or execution starts at once when none of them can act.
            updateEnemyTimers();
            collectReadyUnits();
            updateReadyFlags();
            selectNextReady();
        }
    }

    /**
     * Victory: experience to the living heroes (a tenth of each enemy's HP) with their level-ups,
     * each enemy's gold, and one drug from each enemy's drop list.
     */
    private void award() {
        escapeAttempts = 0;
        goldReward = 0;
        dropTable = new int[enemyCount][2];
        dropCount = 0;
        for (int i = 0; i < enemyCount; i++) {
            // Experience is a tenth of each enemy's maximum HP, added up: enemies with 120 and 85
            // give 12 + 8 = 20.
            escapeAttempts += enemies[i].maxHp / 10;
            goldReward += enemies[i].gold;
            // Only enemy kinds with a row in dropPool drop anything, and each such enemy drops
            // exactly one drug.
            if (enemyKinds[i][0] < dropPool.length) {
                int drug = dropPool[enemyKinds[i][0]][GraphicsUtil.random(dropPool[enemyKinds[i][0]].length)];
                int row = 0;
                // Finds the row already holding this drug, or else the next free row, so a
                // repeated drop raises the count instead of adding a line.
                while (row < dropCount && dropTable[row][0] != drug) {
                    row++;
                }
                dropTable[row][0] = drug;
                dropTable[row][1]++;
                if (row == dropCount) {
                    dropCount++;
                }
                // Drops go into the bag at once, without the maxCarried check the shop makes.
                world.bag.addDrug(drug, 1);
            }
        }
        world.money += goldReward;
        int[][] gains = new int[playerCount][];
        int gained = 0;
        for (int i = 0; i < playerCount; i++) {
            int hero = heroIds[i];
            // The level before this award is kept on the sprite for the level-up panel; fallen
            // heroes get no experience.
            allies[i].level = world.getLevel(hero);
            if (world.getHp(hero) <= 0) {
                continue;
            }
            int exp = world.getExp(hero) + escapeAttempts;
            // Experience carries over level by level. With 25 held, 20 gained and 40 needed, the
            // hero gains one level and keeps 5, provided the next level needs more than 5.
            while (exp >= world.getExpNeeded(hero)) {
                exp -= world.getExpNeeded(hero);
                world.setLevel(hero, world.getLevel(hero) + 1);
            }
            int levels = world.getLevel(hero) - allies[i].level;
            if (levels > 0) {
                // each level brings one skill point
                world.changeLevel(hero, world.getLevel(hero), world.getSkillPoints(hero) + levels);
                world.refreshEffects(hero);
                gains[gained++] = new int[] {i, levels};
            }
            world.setExp(hero, exp);
        }
        assignments = new int[gained][];
        // assignments keeps only the heroes that levelled, in slot order.
        System.arraycopy(gains, 0, assignments, 0, gained);
    }

    /**
     * Slides the result panel in; finished once it is centred.
     */
    private void slidePanel() {
        battleScrollX += 24;
        // The panel moves 24 px per frame and is clamped at screenWidth; on a 240 px screen that
        // takes ten frames.
        if (battleScrollX >= GameCanvas.screenWidth) {
            battleScrollX = GameCanvas.screenWidth;
            finished = true;
        }
    }

    /**
     * Resets the counters of the screen being entered, then stores the new state. For state 8,
     * update runs first, so any state it sets is replaced by 8; tick then moves 8 to 7, where
     * runQueued checks turnOwed again.
     */
    private void setState(int newState) {
        switch (newState) {
            case 1:
                comboCount = 0;
                phase = 0;
                shopScroll = 0;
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
                // Wraps the help for command actionStep to screenWidth - 40.
                messageLines = GraphicsUtil.wrapText(helpStrings[actionStep], GameCanvas.screenWidth - 40);
                break;
        }

        this.state = newState;
    }

    /**
     * Resolves 破 for a hero slot. The roll succeeds when it is above 0 and below 10 + level * 10;
     * at level 3 that is 1 to 39. On success with an enemy alive, animY starts the animation, each
     * call waits until resultAnimation finishes, and then the selected gem's effect is applied
     * once and actionPhase becomes 6. Every other case, including the later call with value 0,
     * resets the hero and ends its turn.
     */
    private void runAction(int slot, int value) {
        int escapeThreshold = 10 + game.world.getLevel(heroIds[slot]) * 10;
        boolean escapeSuccess = value < escapeThreshold && value > 0;
        if (escapeSuccess) {
            boolean hasAliveEnemy = false;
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
                    // The effect is applied on the first call after the result animation has
                    // finished, and both animation actors are rewound for their next use.
                    if (resultAnimation.finished) {
                        isRewardPending = true;
                        formationSprite.frameIndex = 0;
                        formationSprite.frameCounter = 0;
                        formationSprite.finished = false;
                        resultAnimation.frameIndex = 0;
                        resultAnimation.frameCounter = 0;
                        resultAnimation.finished = false;

                                                flashing = true;
                        shaking = true;
                        criticalHit = true;
                        criticalFrame = 0;

                        // The selected gem index comes from gemIndex, and its kind picks which
                        // branch runs below; kinds 3 and any unlisted value do nothing beyond the
                        // flags and phase change.
                        int skillId = world.gemIndex;
                        if (world.gems[skillId].kind == 0) {
                            for (int k = 0; k < enemyUnits.length; k++) {
                                if (enemyUnits[k].active == true) {
                                    int heroAttack = world.calcAttack(heroIds[slot]);
spawnEffect(k, 5, 1, 9, enemyUnits[k].x, enemyUnits[k].y, false);
                                                                                                            // Damage scales by the ally's boost, the gem power
                                                                                                            // and a level factor, then each divided out by 100;
                                                                                                            // 50 * 100 * 100 * 100 / 100 / 100 / 100 is 50
                                                                                                            // before the enemy's armor is subtracted with
                                                                                                            // clamping.
                                                                                                            enemyUnits[k].damage = 
                                        subtractClamped(
                                            heroAttack 
                                            * (100 + allies[slot].attackBoost) 
                                            * world.gems[skillId].power 
                                            * (70 + game.world.getLevel(heroIds[slot]) * 10) / 100 / 100 / 100, 
                                            enemies[k].armor);
                                    enemyUnits[k].setHit(enemyUnits[k].animId, 0, 2, enemyUnits[k].damage, false);
                                    // The enemy loses this hit's damage, set on its sprite.
                                    enemies[k].hp = subtractClamped(enemies[k].hp, (enemyUnits[k].damage));

                                    if (enemies[k].hp <= 0) {
                                        clearEnemyStatus(k);
spawnEffect(k, 2, 1, 11, enemyUnits[k].x, enemyUnits[k].y, false);
                                        enemyUnits[k].active = false;
                                        activeFlags[k] = false;
                                        enemyActive[k] = false;
                                    }
                                }
                            }
                        } else if (world.gems[skillId].kind == 1) {
                            // Kind 1 heals power percent of maximum HP on each active hero that
                            // still has HP, then sets the hero's pose from the new HP.
                            for (int k = 0; k < allies.length; k++) {
                                if (allies[k].active == true) {
                                    if (world.getHp(heroIds[k]) > 0) {
                                        int attackBoostTmp = clampMax(
                                                world.getHp(heroIds[k]), 
                                                world.calcMaxHp(heroIds[k]) * world.gems[skillId].power / 100, 
                                                world.calcMaxHp(heroIds[k]));
allies[k].damage = attackBoostTmp - world.getHp(heroIds[k]);
allies[k].setHit(allies[k].animId, 0, 3, allies[k].damage, true);
                                        world.setHp(heroIds[k], attackBoostTmp);
                                        if (world.getHp(heroIds[k]) > world.calcMaxHp(heroIds[k]) * 3 / 10) {
                                            allies[k].setAnimation(0);
                                        } else if (world.getHp(heroIds[k]) <= world.calcMaxHp(heroIds[k]) * 3 / 10 && world.getHp(heroIds[k]) > 0) {
                                            allies[k].setAnimation(6);
                                        }
                                    }
                                    spawnEffect(k, 6, world.gems[skillId].effectTypes[0], world.gems[skillId].effectValues[0], allies[k].x, allies[k].y, true);
                                }
                            }
                        } else if (world.gems[skillId].kind == 2) {
                            // Kind 2 clears each hero's down, weaken and curse statuses and sets
                            // attackBoost to power, without setting shieldTimer.
                            for (int k = 0; k < allies.length; k++) {
                                if (allies[k].active == true) {
                                    clearUnitStatus(k);

allies[k].attackBoost = world.gems[skillId].power;
allies[k].setHit(allies[k].animId, 0, 0, world.gems[skillId].power, true);
                                    spawnEffect(k, 6, world.gems[skillId].effectTypes[0], world.gems[skillId].effectValues[0], allies[k].x, allies[k].y, true);
                                }
                            }
                        } else if (world.gems[skillId].kind == 3) {
                        } else if (world.gems[skillId].kind == 4) {
                            // Kind 4 heals like kind 1 but also reaches heroes at 0 HP, so fallen
                            // heroes come back with HP.
                            for (int k = 0; k < allies.length; k++) {
                                if (allies[k].active == true) {
                                    int attackBoostTmp = clampMax(
                                            world.getHp(heroIds[k]), 
                                            world.calcMaxHp(heroIds[k]) * world.gems[skillId].power / 100, 
                                            world.calcMaxHp(heroIds[k]));
allies[k].damage = attackBoostTmp - world.getHp(heroIds[k]);
allies[k].setHit(allies[k].animId, 0, 3, allies[k].damage, true);
                                    world.setHp(heroIds[k], attackBoostTmp);
                                    if (world.getHp(heroIds[k]) > world.calcMaxHp(heroIds[k]) * 3 / 10) {
                                        allies[k].setAnimation(0);
                                    } else if (world.getHp(heroIds[k]) <= world.calcMaxHp(heroIds[k]) * 3 / 10 && world.getHp(heroIds[k]) > 0) {
                                        allies[k].setAnimation(6);
                                    }
                                    spawnEffect(k, 6, world.gems[skillId].effectTypes[0], world.gems[skillId].effectValues[0], allies[k].x, allies[k].y, true);
                                }
                            }
                        } else if (world.gems[skillId].kind == 5) {
                            // Kind 5 only clears the statuses.
                            for (int k = 0; k < allies.length; k++) {
                                if (allies[k].active == true) {
                                    clearUnitStatus(k);

                                    spawnEffect(k, 6, world.gems[skillId].effectTypes[0], world.gems[skillId].effectValues[0], allies[k].x, allies[k].y, true);
                                }
                            }
                        } else if (world.gems[skillId].kind == 8) {
                            for (int k = 0; k < enemyUnits.length; k++) {
                                if (enemyUnits[k].active == true) {
                                    spawnEffect(k, 6, world.gems[skillId].effectTypes[0], world.gems[skillId].effectValues[0], enemyUnits[k].x, enemyUnits[k].y, false);
                                    // Each active enemy gets one of three random statuses, each
                                    // first clearing its earlier status.
                                    int flag = GraphicsUtil.randomRange(1, 3);
                                    if (flag == 1) {
                                        clearEnemyStatus(k);
                                        // updateReadyFlags leaves a downed enemy out of
                                        // activeFlags, so it skips its turns until downTimer runs
                                        // out.
                                        enemyUnits[k].downTimer = world.gems[skillId].amount;
                                        spawnEffect(k, 4, 24, 1, enemyUnits[k].x, enemyUnits[k].y, false);
                                    } else if (flag == 2) {
                                        clearEnemyStatus(k);
                                        enemyUnits[k].weakenTimer = world.gems[skillId].amount;
                                        // Shield strength is 30% of the amount stored on the enemy;
                                        // an amount of 50 gives 15.
                                        enemyUnits[k].weakenValue = enemyUnits[k].damage * 30 / 100;
                                        spawnEffect(k, 4, 24, 10, enemyUnits[k].x, enemyUnits[k].y, false);
                                    } else if (flag == 3) {
                                        clearEnemyStatus(k);
                                        enemyUnits[k].curseTimer = world.gems[skillId].amount;
                                        spawnEffect(k, 4, 24, 0, enemyUnits[k].x, enemyUnits[k].y, false);
                                    }
                                }
                            }
                        } else if (world.gems[skillId].kind == 9) {
                            // Kinds 9 and 10 only play the gem's effect on each active hero.
                            for (int k = 0; k < allies.length; k++) {
                                if (allies[k].active == true) {
                                    spawnEffect(k, 6, world.gems[skillId].effectTypes[0], world.gems[skillId].effectValues[0], allies[k].x, allies[k].y, true);
                                }
                            }
                        } else if (world.gems[skillId].kind == 10) {
                            for (int k = 0; k < allies.length; k++) {
                                if (allies[k].active == true) {
                                    spawnEffect(k, 6, world.gems[skillId].effectTypes[0], world.gems[skillId].effectValues[0], allies[k].x, allies[k].y, true);
                                }
                            }
                        }
                        // Closes the animation. Because actionPhase is now 6, the next tick calls
                        // runAction with 0, which takes the reset path below.
                        animY = false;
                        blackScreen = false;

                        actionIndex = 0;
                        actionPhase = 6;

                        return;
                    }
                }
            }
            // Resets the hero's pose and spot, the 破 counters and the roll, then hands the turn
            // on.
            if (animY == false) {
                turnOwed[slot] = false;
                animTimer =0;
                phase = 0;
                actionPhase = 0;
                pendingAction = 0;
                blockTimer = 0;
                allies[slot].setAnimation(0);
                allies[slot].x = heroPositions[slot][0];
                allies[slot].y = heroPositions[slot][1];

                update();
            }
        } else {
            if (animY == false) {
                turnOwed[slot] = false;
                animTimer =0;
                phase = 0;
                actionPhase = 0;
                pendingAction = 0;
                blockTimer = 0;
                allies[slot].setAnimation(0);
                allies[slot].x = heroPositions[slot][0];
                allies[slot].y = heroPositions[slot][1];

                update();
            }
        }
    }

    /**
     * Plays one enemy attack, using skill slot slot of enemy cursorY, one step per call: 0 picks
     * and marks the targets, 1 waits for the marks and rolls the outcome, 2 applies damage, 3
     * pauses three ticks and sets poses, and 4 waits for the hurt animations to end before handing
     * control back to tickEnemies.
     */
    private void stepAttackPhase(int slot) {

        switch (actionPhase) {
            case 0: {
                // The Skill is rebuilt from the enemy's item id at each step.
                Skill skill = new Skill(enemies[cursorY].items[slot], 0);

enemyTargets = skill.targetCount;	

                if (enemyTargets > playerCount) {
                    enemyTargets = playerCount;
                }
                // Random targets are picked here only for mode 0; for other modes, step 2 builds a
                // target array only if selectedSlots is null.
                if (skill.mode == 0) {
                    selectedSlots = null;
                    selectedSlots = new int[enemyTargets];

                    // Each target is picked at random and rerolled until it has positive attack; a
                    // repeat of an earlier pick is kept when that ally is alive, and the rerolls
                    // never end when no ally is alive.
                    for (int i = 0; i < selectedSlots.length; i++) {
                        selectedSlots[i] = GraphicsUtil.randomRange(0, playerCount - 1);
                        while (true) {
                            if (world.getHp(heroIds[selectedSlots[i]]) > 0) {
                                break;
                            }
                            selectedSlots[i] = GraphicsUtil.randomRange(0, playerCount - 1);
                        }

                        for (int j = 0; j < i; j++) {

                            if (selectedSlots[i] == selectedSlots[j]) {

                                while (true) {
                                    if (world.getHp(heroIds[selectedSlots[i]]) > 0) {
                                        break;
                                    }
                                    selectedSlots[i] = GraphicsUtil.randomRange(0, playerCount - 1);
                                }
                            }
                        }
                    }
                    for (int k = 0; k < selectedSlots.length; k++) {
                        // Each target gets a kind 3 mark from the skill's first effect, and
                        // multi-target attacks also black out the screen.
                        spawnEffect(selectedSlots[k], 3, skill.effectTypes[0], skill.effectValues[0], allies[selectedSlots[k]].x, allies[selectedSlots[k]].y, false);
                    }
                    if (enemyTargets > 1) {
                        flashBlack = true;
                    }
                }
                actionPhase = 1;
                break;
            }
            case 1: {
                Skill skill1 = new Skill(enemies[cursorY].items[slot], 0);
                // Waits until no running effect matching the skill's first effect remains, then
                // rolls once for all targets; multi-target attacks flash.
                if (isTargetFree(skill1.effectTypes[0], skill1.effectValues[0])) {
                    actionPhase = 2;
                    if (enemyTargets > 1) {
                        flashing = true;
                        criticalHit = true;
                        criticalFrame = 0;
                    }

                    // The miss chance passed is 0, and the critical chance is the enemy's own.
                    actionMode = rollOutcome(0, enemies[cursorY].critical);

                    return;
                }
                break;
            }
            case 2: {
                Skill skill2 = new Skill(enemies[cursorY].items[slot], 0);
                if (selectedSlots == null) {

                    // A fresh array holds zeros, so in this case every hit lands on hero slot 0;
                    // the count is also capped at enemyCount.
                    if (enemyTargets > enemyCount) {
                        enemyTargets = enemyCount;
                    }
                    if (enemyTargets > 1) {
                        selectedSlots = new int[enemyTargets];
                    } else {
                        selectedSlots = new int[1];
                    }
                }
                for (int i = 0; i < enemyTargets; i++) {
                    allies[(selectedSlots[i])].setAnimation(5);
                    spawnEffect(selectedSlots[i], 5, 1, 9, allies[selectedSlots[i]].x, allies[selectedSlots[i]].y, true);
                    // The target is nudged 5 px right while it is hit, and step 3 puts it back.
                    allies[(selectedSlots[i])].x = heroPositions[(selectedSlots[i])][0] + 5;

                    {
                        int attack2;
                        int m = 0;
                        // For category 4, when randomRange(0, 100) is below 25, ratio percent of
                        // the hero's defense is ignored and the popup is tagged with 4: a defense
                        // of 40 with ratio 50 leaves 20.
                        if (skill2.category == 4) {
if (GraphicsUtil.randomRange(0, 100) < 25) {
   attack2 = world.calcDefense(heroIds[selectedSlots[i]]) * (100 - skill2.ratio) / 100;
   m = 4;
} else {
	attack2 = world.calcDefense(heroIds[selectedSlots[i]]);
}
                        } else {
                            attack2 = world.calcDefense(heroIds[selectedSlots[i]]);
                        }
                        // Damage is attack scaled by attackBoost and power, both in percent, less
                        // the defense with a floor of 0. Attack 60, boost 0 and power 120 give 72;
                        // less 30 that is 42, or 84 on a critical.
                        allies[(selectedSlots[i])].damage = subtractClamped(enemies[cursorY].attack
                                * (100 + enemyUnits[cursorY].attackBoost) * skill2.power / 100 / 100, attack2);
                        if (actionMode == 1) {
                            allies[(selectedSlots[i])].damage = 0;
                        } else if (actionMode == 2) {
                            flashing = true;
                            shaking = true;
                            criticalHit = true;
                            criticalFrame = 0;
                            allies[selectedSlots[i]].damage += allies[(selectedSlots[i])].damage;
                        }
                        
                        allies[(selectedSlots[i])].setHit(
                        		allies[(selectedSlots[i])].animId, m,
                                actionMode,
                                allies[(selectedSlots[i])].damage, true);

                        // HP floors at 0; tickEnemies checks for defeat on its next call.
                        world.setHp(heroIds[selectedSlots[i]], 
                                subtractClamped(world.getHp(heroIds[(selectedSlots[i])]), allies[(selectedSlots[i])].damage));

                    }
                }
                // Heroes whose hurt animation has ended return to animation 0.
                for (int i = 0; i < playerCount; i++) {
                    if (allies[i].animId == 5) {
                        if (allies[i].isDone() == true) {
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
                        if (allies[i].isDone() == true) {
                            allies[i].setAnimation(0);
                        }
                    }
                }
                animTimer++;
                // After three ticks the targets return home and are posed by HP, fallen ones leave
                // playerReady, and the enemy is marked as having acted.
                if (animTimer > 2) {
                    for (int i = 0; i < enemyTargets; i++) {
                        allies[(selectedSlots[i])].x = heroPositions[(selectedSlots[i])][0];
                    }
                    for (int i = 0; i < enemyTargets; i++) {

                        if (world.getHp(heroIds[selectedSlots[i]]) <= 0) {
                            allies[(selectedSlots[i])].setAnimation(6);

                            playerReady[selectedSlots[i]] = false;
                        } else if (world.getHp(heroIds[selectedSlots[i]]) <=
world.calcMaxHp(heroIds[selectedSlots[i]]) * 3 / 10) {
                            allies[(selectedSlots[i])].setAnimation(6);
                        }
                    }
                    animTimer = 0;
                    activeFlags[cursorY] = false;
                    actionPhase = 4;
                }

                break;
            case 4: {
                // A local flag: the step ends only when no hero is still in an unfinished
                // animation 5.
                boolean allDone = true;

                for (int i = 0; i < playerCount; i++) {
                    if (allies[i].animId == 5) {
                        if (allies[i].isDone() == true) {
                            allies[i].setAnimation(0);
                        } else {
                            allDone = false;
                        }
                    }
                }
                if (allDone == true) {
                    enemyPhase = 0;
                    phase = 0;
                    actionPhase = 0;
                }
                break;
            }
        }
    }

    // True when no running effect with this type and animation is still playing.
    private boolean isTargetFree(int effectType, int animId) {
        // Kinds 2 and 5, which the damage code spawns for hits and deaths, never block.
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].active
                    && effects[i].effectId == effectType
                    && effects[i].animId == animId
                    && effects[i].kind != 2
                    && effects[i].kind != 5) {
                return false;
            }
        }
        return true;
    }


    /**
     * Called after every finished action. Ends the battle once no enemy has hp above zero,
     * otherwise hands control to the first ally still flagged in turnOwed, or starts a new
     * round when none is left.
     */
    private void update() {
        boolean allDead = true;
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
            // Only allies whose getHp value is above zero switch to animation 7; the rest keep
            // their current animation.
            for (int idx = 0; idx < this.playerCount; idx++) {
                if (this.world.getHp(this.heroIds[idx]) > 0) {
                    this.allies[idx].setAnimation(7);
                }
            }
            this.state = 12;
            this.animY = false;
            // enemiesKilled grows by the full number of enemies, counting those already removed earlier
            // in the fight.
            this.game.enemiesKilled += this.enemies.length;
            return;
        }
        // The lowest slot still owed a turn goes next.
        this.turnSlot = 0;
        boolean foundTurn = false;
        // turnOwed lists the allies still owed a turn this round; updateAttack clears
        // an ally's entry once its attack resolves.
        for (int slot = 0; slot < this.turnOwed.length; slot++) {
            if (this.turnOwed[slot]) {
                this.turnSlot = slot;
                foundTurn = true;
                break;
            }
        }
        // No hero is owed a turn, so the round's execution is over. Each hero's timers drop by
        // one, expired boosts, guards, evades and statuses end together with their effect sprites,
        // the flags are rebuilt, queued actions are cleared, and the enemy phase begins.
        if (!foundTurn) {
            this.actionStep = 0;
            this.selectedIndex = 0;
            BattleScene self = this;
            for (int unit = 0; unit < self.playerCount; unit++) {
                if (self.allies[unit].shieldTimer > 0) {
                    self.allies[unit].shieldTimer--;
                    if (self.allies[unit].shieldTimer == 0) {
                        self.allies[unit].attackBoost = 0;
                    }
                    // Only the hero's first kind-4 effect is examined, and it is switched off only
                    // when it is the effect castSkill spawns for boosts and guards (effectId 1,
                    // animation 3).
                    if (self.allies[unit].shieldTimer == 0 && self.findPlayerEffect(unit) >= 0 && self.effects[self.findPlayerEffect(unit)].kind == 4 && self.effects[self.findPlayerEffect(unit)].player && self.effects[self.findPlayerEffect(unit)].effectId == 1 && self.effects[self.findPlayerEffect(unit)].animId == 3) {
                        self.effects[self.findPlayerEffect(unit)].active = false;
                    }
                }
                if (self.allies[unit].guardTimer > 0) {
                    self.allies[unit].guardTimer--;
                    if (self.allies[unit].guardTimer == 0) {
                        self.allies[unit].guardValue = 0;
                        if (self.findPlayerEffect(unit) >= 0 && self.effects[self.findPlayerEffect(unit)].kind == 4 && self.effects[self.findPlayerEffect(unit)].player && self.effects[self.findPlayerEffect(unit)].effectId == 1 && self.effects[self.findPlayerEffect(unit)].animId == 3) {
                            self.effects[self.findPlayerEffect(unit)].active = false;
                        }
                    }
                }
                if (self.allies[unit].evadeTimer > 0) {
                    self.allies[unit].evadeTimer--;
                    if (self.allies[unit].evadeTimer == 0) {
                        self.allies[unit].evadeValue = 0;
                        if (self.findPlayerEffect(unit) >= 0 && self.effects[self.findPlayerEffect(unit)].kind == 4 && self.effects[self.findPlayerEffect(unit)].player && self.effects[self.findPlayerEffect(unit)].effectId == 1 && self.effects[self.findPlayerEffect(unit)].animId == 3) {
                            self.effects[self.findPlayerEffect(unit)].active = false;
                        }
                    }
                }
                if (self.allies[unit].downTimer > 0) {
                    self.allies[unit].downTimer--;
                    if (self.allies[unit].downTimer == 0 && self.findPlayerEffect(unit) >= 0 && self.effects[self.findPlayerEffect(unit)].kind == 4 && self.effects[self.findPlayerEffect(unit)].player && self.effects[self.findPlayerEffect(unit)].effectId == 24 && self.effects[self.findPlayerEffect(unit)].animId == 1) {
                        self.effects[self.findPlayerEffect(unit)].active = false;
                    }
                }
                if (self.allies[unit].weakenTimer > 0) {
                    self.allies[unit].weakenTimer--;
                    // weakenValue shrinks to two thirds each round, rounding down: 30, 20, 13,
                    // then 0 when the timer ends.
                    self.allies[unit].weakenValue = self.allies[unit].weakenValue * 2 / 3;
                    if (self.allies[unit].weakenTimer == 0) {
                        self.allies[unit].weakenValue = 0;
                        if (self.findPlayerEffect(unit) >= 0 && self.effects[self.findPlayerEffect(unit)].kind == 4 && self.effects[self.findPlayerEffect(unit)].player && self.effects[self.findPlayerEffect(unit)].effectId == 24 && self.effects[self.findPlayerEffect(unit)].animId == 10) {
                            self.effects[self.findPlayerEffect(unit)].active = false;
                        }
                    }
                }
                if (self.allies[unit].curseTimer > 0) {
                    self.allies[unit].curseTimer--;
                    if (self.allies[unit].curseTimer == 0 && self.findPlayerEffect(unit) >= 0 && self.effects[self.findPlayerEffect(unit)].kind == 4 && self.effects[self.findPlayerEffect(unit)].player && self.effects[self.findPlayerEffect(unit)].effectId == 24 && self.effects[self.findPlayerEffect(unit)].animId == 0) {
                        self.effects[self.findPlayerEffect(unit)].active = false;
                    }
                }
                // Once no status timer remains, weakenValue and the status effect are cleared.
                self.updateStatusEffect(unit);
            }
            collectReadyUnits();
            updateReadyFlags();
            for (int row = 0; row < this.actionSlots.length; row++) {
                for (int col = 0; col < this.actionSlots[row].length; col++) {
                    this.actionSlots[row][col] = -1;
                }
            }
            this.enemyPhase = 0;
            this.state = 9;
            return;
        }
        // A hero is next. Before its action runs, enemy targets are moved on to one still in
        // enemyActive in case the queued target has died. A queued flee with holdInput starts the
        // flee banner, which drawScene resolves.
        switch (this.actionSlots[this.turnSlot][0]) {
            case -1:
                return;
            case 0:
                this.actionSlots[this.turnSlot][1] = findNextReady(this.enemyActive, this.actionSlots[this.turnSlot][1], this.enemyCount);
                return;
            case 1:
                if (this.world.talents[this.heroIds[this.turnSlot]][this.actionSlots[this.turnSlot][1]].targetType == 0) {
                    this.actionSlots[this.turnSlot][2] = findNextReady(this.enemyActive, this.actionSlots[this.turnSlot][2], this.enemyCount);
                    return;
                }
                break;
            case 4:
                this.actionSlots[this.turnSlot][1] = findNextReady(this.enemyActive, this.actionSlots[this.turnSlot][1], this.enemyCount);
                return;
            case 5:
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
     * Types 0 to 2 restore, type 3 adds rage, and other types do nothing; damage holds the amount
     * restored, for the popup.
     */
    private void useDrug(DrugData drug, int idx) {
        if (drug.type == 0 || drug.type == 1 || drug.type == 2) {
            if (drug.type == 2) {
                // hpPercent and mpPercent both at 100 is treated as a full revive: HP and MP
                // are set to their maximum and rage to 100.
                if (drug.hpPercent == 100 && drug.mpPercent == 100) {
                    // A full revive sets damage to the HP the hero was missing, and also fills its
                    // MP and rage.
                    this.allies[idx].damage = clampMax(this.world.getHp(this.heroIds[idx]), this.world.calcMaxHp(this.heroIds[idx]), this.world.calcMaxHp(this.heroIds[idx])) - this.world.getHp(this.heroIds[idx]);
                    this.world.setHp(this.heroIds[idx], this.world.calcMaxHp(this.heroIds[idx]));
                    this.world.setMp(this.heroIds[idx], this.world.calcMaxMp(this.heroIds[idx]));
                    this.world.setRage(this.heroIds[idx], 100);
                    this.allies[idx].setAnimation(0);
                } else {
                    // Gain is percent of max plus a flat amount, capped at max. For example, with
                    // max 200, hpPercent 25, hpAmount 10 and current 150, the add is 60, the result is
                    // capped at 200, and damage becomes 50.
                    this.allies[idx].damage = clampMax(this.world.getHp(this.heroIds[idx]), (this.world.calcMaxHp(this.heroIds[idx]) * drug.hpPercent) / 100 + drug.hpAmount, this.world.calcMaxHp(this.heroIds[idx])) - this.world.getHp(this.heroIds[idx]);
                    this.world.setHp(this.heroIds[idx], clampMax(this.world.getHp(this.heroIds[idx]), (this.world.calcMaxHp(this.heroIds[idx]) * drug.hpPercent) / 100 + drug.hpAmount, this.world.calcMaxHp(this.heroIds[idx])));
                    this.world.setMp(this.heroIds[idx], clampMax(this.world.getMp(this.heroIds[idx]), (this.world.calcMaxMp(this.heroIds[idx]) * drug.mpPercent) / 100 + drug.mpAmount, this.world.calcMaxMp(this.heroIds[idx])));
                    if (this.world.getHp(this.heroIds[idx]) > (this.world.calcMaxHp(this.heroIds[idx]) * 3) / 10) {
                        this.allies[idx].setAnimation(0);
                    } else {
                        this.allies[idx].setAnimation(6);
                    }
                }
            } else if (this.world.getHp(this.heroIds[idx]) > 0) {
                // Types 0 and 1 only work on heroes with HP and restore a single resource: HP when
                // only hpPercent is set, MP when only mpPercent is set. Other combinations change
                // nothing, and each flat amount only counts alongside its own percent.
                if (drug.hpPercent > 0 && drug.mpPercent == 0) {
                    this.allies[idx].damage = clampMax(this.world.getHp(this.heroIds[idx]), (this.world.calcMaxHp(this.heroIds[idx]) * drug.hpPercent) / 100 + drug.hpAmount, this.world.calcMaxHp(this.heroIds[idx])) - this.world.getHp(this.heroIds[idx]);
                    this.world.setHp(this.heroIds[idx], clampMax(this.world.getHp(this.heroIds[idx]), (this.world.calcMaxHp(this.heroIds[idx]) * drug.hpPercent) / 100 + drug.hpAmount, this.world.calcMaxHp(this.heroIds[idx])));
                    if (this.world.getHp(this.heroIds[idx]) > (this.world.calcMaxHp(this.heroIds[idx]) * 3) / 10) {
                        this.allies[idx].setAnimation(0);
                    } else {
                        this.allies[idx].setAnimation(6);
                    }
                } else if (drug.hpPercent == 0 && drug.mpPercent > 0) {
                    this.allies[idx].damage = clampMax(this.world.getMp(this.heroIds[idx]), (this.world.calcMaxMp(this.heroIds[idx]) * drug.mpPercent) / 100 + drug.mpAmount, this.world.calcMaxMp(this.heroIds[idx])) - this.world.getMp(this.heroIds[idx]);
                    this.world.setMp(this.heroIds[idx], clampMax(this.world.getMp(this.heroIds[idx]), (this.world.calcMaxMp(this.heroIds[idx]) * drug.mpPercent) / 100 + drug.mpAmount, this.world.calcMaxMp(this.heroIds[idx])));
                }
            }
        } else if (drug.type == 3) {
            // Type 3 adds hpPercent as rage, capped at 100.
            this.world.setRage(this.heroIds[idx], clampMax(this.world.getRage(this.heroIds[idx]), drug.hpPercent, 100));
        }
    }

    /**
     * A plain attack in steps kept in comboCount: 0 waits one tick; 1 waits for the hero's current
     * animation, moves the hero beside the target and rolls the outcome; 2 waits for the attack
     * animation and applies damage; 3 waits for the enemy's reaction and handles its death; 4 ends
     * the turn.
     */
    private void updateAttack(int idx, int target) {
        switch (this.comboCount) {
            case 0:
                this.comboCount = 1;
                return;
            case 1:
                if (this.allies[idx].isDone()) {
                    if (this.heroIds[idx] != 3) {
                        // heroIds 3 attacks from its home spot; every other hero moves
                        // next to the target.
                        this.allies[idx].x = this.enemyUnits[target].x + 40;
                        this.allies[idx].y = this.enemyUnits[target].y + 2;
                    }
                    // The target is put back on its own spot in case an earlier effect moved it.
                    this.enemyUnits[target].x = this.enemyPositions[target][0];
                    this.allies[idx].setAnimation(3);
                    this.actionMode = 0;
                    this.animTimer = 0;
                    // The miss chance is enemy dodge minus the hero's calcHit and evadeValue; the
                    // critical chance is calcCritical plus guardValue, both in percent.
                    this.actionMode = rollOutcome(this.enemies[target].dodge - this.world.calcHit(this.heroIds[idx]) - this.allies[idx].evadeValue, this.world.calcCritical(this.heroIds[idx]) + this.allies[idx].guardValue);
                    this.comboCount = 2;
                    return;
                }
                break;
            case 2:
                if (this.allies[idx].isDone()) {
                    this.attacking = true;
                    this.chainTimer = 0;
                    // Each hit counts toward the round's chain counter and toward
                    // world.comboBonus.
                    this.chainHits++;
                    this.world.comboBonus++;
                    int power = this.world.calcAttack(this.heroIds[idx]);
                    // Damage is twice the attack stat scaled by attackBoost percent, minus the
                    // enemy's armor, never below 0. For example, power 30 with boost 20 gives
                    // 72; against enemy armor 12 that is 60.
                    this.enemyUnits[target].damage = subtractClamped((((power * 2) * (100 + this.allies[idx].attackBoost)) / 100), this.enemies[target].armor);
                    if (this.actionMode == 1) {
                        this.enemyUnits[target].damage = 0;
                    } else if (this.actionMode == 2) {
                        this.flashing = true;
                        this.shaking = true;
                        this.criticalHit = true;
                        this.criticalFrame = 0;
                        Sprite sprite = this.enemyUnits[target];
                        sprite.damage += sprite.damage;
                    }
                    this.enemyUnits[target].setHit(this.enemyUnits[target].animId, 0, this.actionMode, this.enemyUnits[target].damage, false);
                    // A miss shows no reaction and no hit effect, but the zero damage is still
                    // applied.
                    if (this.actionMode != 1) {
                        if (this.enemyKinds[target][0] == 22 || this.enemyKinds[target][0] == 21 || this.enemyKinds[target][0] == 29) {
                            this.enemyUnits[target].setAnimation(16);
                        } else {
                            this.enemyUnits[target].setAnimation(2);
                        }
                        spawnEffect(target, 5, 1, 9, this.enemyUnits[target].x, this.enemyUnits[target].y, false);
                    }
                    this.enemies[target].hp = subtractClamped(this.enemies[target].hp, this.enemyUnits[target].damage);
                    // The hero returns home in the pose that fits its HP.
                    if (this.world.getHp(this.heroIds[idx]) <= (this.world.calcMaxHp(this.heroIds[idx]) * 3) / 10) {
                        this.allies[idx].setAnimation(6);
                    } else {
                        this.allies[idx].setAnimation(0);
                    }
                    this.allies[idx].x = this.heroPositions[idx][0];
                    this.allies[idx].y = this.heroPositions[idx][1];
                    this.comboCount = 3;
                }
                // animTimer is reset on every call of this step.
                this.animTimer = 0;
                return;
            case 3:
                if (this.enemyUnits[target].isDone()) {
                    if (this.enemyKinds[target][0] == 22 || this.enemyKinds[target][0] == 21 || this.enemyKinds[target][0] == 29) {
                        this.enemyUnits[target].setAnimation(14);
                    } else {
                        this.enemyUnits[target].setAnimation(0);
                    }
                    // Death is handled only after the reaction animation has finished.
                    if (this.enemies[target].hp <= 0) {
                        clearEnemyStatus(target);
                        spawnEffect(target, 2, 1, 11, this.enemyUnits[target].x, this.enemyUnits[target].y, false);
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
                this.actionStep = 0;
                this.comboCount = 0;
                this.actionStep2 = 0;
                this.turnOwed[idx] = false;
                update();
                break;
            default:
                break;
        }
    }

    /**
     * When the hero has no down, weaken or curse time left, weakenValue is cleared and the hero's
     * first kind-4 effect is switched off.
     */
    private void updateStatusEffect(int unit) {
        if (this.allies[unit].downTimer == 0 && this.allies[unit].weakenTimer == 0 && this.allies[unit].curseTimer == 0) {
            this.allies[unit].weakenValue = 0;
            if (findPlayerEffect(unit) >= 0 && this.effects[findPlayerEffect(unit)].kind == 4 && this.effects[findPlayerEffect(unit)].player) {
                this.effects[findPlayerEffect(unit)].active = false;
            }
        }
    }

    /**
     * Returns the slot of the first active kind-4 effect with player set on hero slot unit, or -1;
     * an exception is printed and also gives -1.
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

    /**
     * Same as findPlayerEffect, but for effects not marked player, on enemy slot unit.
     */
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

    /**
     * Clears down, weaken and curse; attack boost, guard and evade stay.
     */
    private void clearUnitStatus(int unit) {
        this.allies[unit].downTimer = 0;
        this.allies[unit].weakenValue = 0;
        this.allies[unit].weakenTimer = 0;
        this.allies[unit].curseTimer = 0;
    }

    /**
     * The enemy side of the round-end tick, run when the enemy phase ends.
     */
    private void updateEnemyTimers() {
        for (int unit = 0; unit < this.enemyCount; unit++) {
            if (this.enemyUnits[unit].downTimer > 0) {
                this.enemyUnits[unit].downTimer--;
                // Read through the negation: the effect goes off only when downTimer has reached 0
                // and the enemy's first kind-4 effect is the down mark (effectId 24, animation 1).
                if (!(this.enemyUnits[unit].downTimer != 0 || findEnemyEffect(unit) < 0 || this.effects[findEnemyEffect(unit)].kind != 4 || this.effects[findEnemyEffect(unit)].player || this.effects[findEnemyEffect(unit)].effectId != 24 || this.effects[findEnemyEffect(unit)].animId != 1)) {
                    this.effects[findEnemyEffect(unit)].active = false;
                }
            }
            if (this.enemyUnits[unit].weakenTimer > 0) {
                this.enemyUnits[unit].weakenTimer--;
                this.enemyUnits[unit].weakenValue = this.enemyUnits[unit].weakenValue * 2 / 3;
                if (this.enemyUnits[unit].weakenTimer == 0) {
                    this.enemyUnits[unit].weakenValue = 0;
                    if (findEnemyEffect(unit) >= 0 && this.effects[findEnemyEffect(unit)].kind == 4 && !this.effects[findEnemyEffect(unit)].player && this.effects[findEnemyEffect(unit)].effectId == 24 && this.effects[findEnemyEffect(unit)].animId == 10) {
                        this.effects[findEnemyEffect(unit)].active = false;
                    }
                }
            }
            if (this.enemyUnits[unit].curseTimer > 0) {
                this.enemyUnits[unit].curseTimer--;
                if (this.enemyUnits[unit].curseTimer == 0 && findEnemyEffect(unit) >= 0 && this.effects[findEnemyEffect(unit)].kind == 4 && !this.effects[findEnemyEffect(unit)].player && this.effects[findEnemyEffect(unit)].effectId == 24 && this.effects[findEnemyEffect(unit)].animId == 0) {
                    this.effects[findEnemyEffect(unit)].active = false;
                }
            }
        }
    }

    /**
     * Clears the enemy's statuses and switches off its first status effect, whichever one it is.
     */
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
     * Walks backwards from index, wrapping from below 0 to count - 1, until it finds a true entry:
     * with ready {false, true, false}, starting from -1 it checks 2, then returns 1. It recurses
     * once per skipped entry and needs at least one true entry.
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
     * Walks forwards, wrapping past count - 1 to 0: with ready {true, false, false}, starting from
     * 2 it checks 2, wraps and returns 0.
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
        // The miss roll comes first, so a critical can only follow a roll that did not miss.
        if (GraphicsUtil.randomChance(first, 100)) {
            return 1;
        }
        if (GraphicsUtil.randomChance(second, 100)) {
            return 2;
        }
        return 0;
    }

    /**
     * Returns value - amount, never below 0: (45, 60) gives 0 and (60, 45) gives 15.
     */
    private static int subtractClamped(int value, int amount) {
        int result = 0;
        if (value - amount >= 0) {
            result = value - amount;
        }
        return result;
    }

    /**
     * Returns value + add, capped at max: (150, 60, 200) gives 200 and (50, 60, 200) gives 110.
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
     * Heroes with HP and no down time are ready to choose and owed an action; the rest are
     * neither. menuOrder lists the ready slots, so HP {50, 0, 30} gives {0, 2}.
     */
    public final void collectReadyUnits() {
        int count = 0;
        for (int slot = 0; slot < this.playerReady.length; slot++) {
            if (this.world.getHp(this.heroIds[slot]) > 0 && this.allies[slot].downTimer <= 0) {
                this.playerReady[slot] = true;
                this.turnOwed[slot] = true;
                count++;
            } else {
                this.playerReady[slot] = false;
                this.turnOwed[slot] = false;
            }
        }
        this.menuOrder = new int[count];
        int fill = 0;
        for (int idx = 0; idx < this.playerReady.length; idx++) {
            if (this.world.getHp(this.heroIds[idx]) > 0 && this.allies[idx].downTimer <= 0) {
                this.menuOrder[fill++] = idx;
            }
        }
    }

    /**
     * The lowest ready slot chooses next, through state 0. With none left, the chain counter
     * resets and setState(8) starts execution.
     */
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
        this.chainHits = 0;
        this.chainTimer = 0;
        this.attacking = false;
        setState(8);
    }

    /**
     * activeFlags holds enemies whose sprite is active and not downed, which may act; enemyActive
     * holds every active one, which may be targeted.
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
     * Kind 4 status effects use battleSprite with effectId set to subKind; other kinds use
     * effectSprite with effectId 1. All effects appear 5 px below the given point.
     */
    private void spawnEffect(int index, int kind, int subKind, int animId, int spriteX, int spriteY, boolean player) {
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
        // The first inactive slot below effectCount is reused, and the list grows only when none
        // is free; effects has room for 100 slots.
        for (int slot = 0; slot < this.effectCount; slot++) {
            if (!this.effects[slot].active) {
                this.effects[slot] = effect;
                placed = true;
                break;
            }
        }
        if (!placed) {
            Sprite[] targetArray = this.effects;
            int nextCount = this.effectCount;
            this.effectCount = nextCount + 1;
            targetArray[nextCount] = effect;
        }
    }

    /**
     * Drug screens by phase: 0 is the bag list in a three-row window with the count and
     * description, 1 is the target cursor, and 5 is the refusal panel.
     */
    private void drawItemScreen(Graphics graphics) {
        GraphicsUtil.resetClip(graphics);
        switch (phase) {
            case 0:
                graphics.setColor(-1);
                graphics.drawString("使用药品", 30, 8, 20);
                int _cW = GameCanvas.screenWidth - 80;
                int _cH = 123;
                int _cX = 40;
                int _cY = (GameCanvas.screenHeight >> 1) - 60;
                int _iH = 30;
                GraphicsUtil.resetClip(graphics);
                // 道具列表绘制
                graphics.setColor(16639936);
                graphics.fillRect(_cX, _cY, _cW, _cH);
                if (world.bag.consumables != null) {
                    // Three or fewer drugs are listed in full, without a window.
                    if (world.bag.consumables.length <= 3) {
                        for (int i4 = 0; i4 < world.bag.consumables.length; i4++) {
                            graphics.setColor(6045739);
                            graphics.drawString(world.bag.consumables[i4].displayName, GameCanvas.screenWidth >> 1, _cY + 10 + i4 * _iH, 17);
                        }
                        graphics.setColor(16639936);
                        graphics.fillRect(_cX, _cY + 10 + _iH * actionStep - 3, _cW, _iH);
                        graphics.setColor(116001);
                        // The highlighted entry is actionStep + shopScroll. With three or fewer
                        // entries the list never scrolls, so this index stays inside entries only
                        // while shopScroll is 0 and actionStep is below entries.length.
                        graphics.drawString(world.bag.consumables[actionStep + shopScroll].displayName, GameCanvas.screenWidth >> 1, _cY + 10 + _iH * actionStep, 17);
                        graphics.setColor(13749445);
                        graphics.fillRect(_cX, _cY + 120 + 5 - 30 - 3, _cW, 30);
                        graphics.setColor(787094);
                        graphics.drawString(world.bag.consumables[actionStep + shopScroll].count + "个", GameCanvas.screenWidth >> 1, _cY + 120 + 5 - 30, 17);
                        graphics.setClip(23, GameCanvas.screenHeight - 50, 194, 50);
                        // 描述过长时横向滚动
                        if ((GameData.describeItem(world.bag.consumables[actionStep + shopScroll])).length() * GameCanvas.charWidth > 180) {
                            textScroll++;
                            if (textScroll > ((GameData.describeItem(world.bag.consumables[actionStep + shopScroll])).length() - 4) * GameCanvas.charWidth) {
                                textScroll = -GameCanvas.screenWidth + 30;
                            }
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString(GameData.describeItem(world.bag.consumables[actionStep + shopScroll]), 20 - textScroll, GameCanvas.screenHeight - 30, 20);
                        } else {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString(GameData.describeItem(world.bag.consumables[actionStep + shopScroll]), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 30, 17);
                        }
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    } else {
                        // With more than three entries only a three-row window is drawn, starting
                        // at shopScroll. actionStep is the row inside that window (0..2).
                        for (int i4 = 0; i4 < 3; i4++) {
                            graphics.setColor(6045739);
                            graphics.drawString(world.bag.consumables[i4 + shopScroll].displayName, GameCanvas.screenWidth >> 1, _cY + 10 + i4 * _iH, 17);
                        }
                        graphics.setColor(16639936);
                        graphics.fillRect(40, _cY + 10 + _iH * actionStep - 3, _cW, _iH);
                        graphics.setColor(116001);
                        graphics.drawString(world.bag.consumables[actionStep + shopScroll].displayName, GameCanvas.screenWidth >> 1, _cY + 10 + _iH * actionStep, 17);
                        graphics.setColor(13749445);
                        graphics.fillRect(40, _cY + 120 + 5 - 30 - 3, _cW, 30);
                        graphics.setColor(787094);
                        graphics.drawString(world.bag.consumables[actionStep + shopScroll].count + "个", GameCanvas.screenWidth >> 1, _cY + 120 + 5 - 30, 17);
                        graphics.setClip(23, GameCanvas.screenHeight - 50, 194, 50);
                        if ((GameData.describeItem(world.bag.consumables[actionStep + shopScroll])).length() * GameCanvas.charWidth > 180) {
                            textScroll++;
                            if (textScroll > ((GameData.describeItem(world.bag.consumables[actionStep + shopScroll])).length() - 4) * GameCanvas.charWidth) {
                                textScroll = -GameCanvas.screenWidth + 30;
                            }
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString(GameData.describeItem(world.bag.consumables[actionStep + shopScroll]), 20 - textScroll, GameCanvas.screenHeight - 30, 20);
                        } else {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString(GameData.describeItem(world.bag.consumables[actionStep + shopScroll]), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 30, 17);
                        }
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                }

                // The position bar shows only when the bag has contents; otherwise placeholder
                // text is drawn.
                if (world.bag.consumables != null) {
                    GameCanvas.drawProgressBar(graphics, actionStep + shopScroll, world.bag.consumables.length, GameCanvas.screenWidth - 60, (GameCanvas.screenHeight >> 1) - 60 + 15, 8, 70);
                } else {
                    graphics.setColor(6045739);
                    graphics.drawString("无物品", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 30, 17);
                }

                // 绘制单一可滚动边框
                GraphicsUtil.drawBorder(graphics, battleImages, _cX, _cY, _cW, _cH);
                break;
            case 1:

                // Scope 0 shows the cursor on the chosen hero with that hero's lineup; other
                // scopes show a cursor on every hero and the party's stats.
                if (world.bag.consumables[actionStep + shopScroll].scope == 0) {
                    // 绘制主角

                    activeUnit.setFrame(0);
                    activeUnit.draw(graphics, heroPositions[activeIndex][0], heroPositions[activeIndex][1] - allies[activeIndex].animation.getHeight());
                    drawLineup(graphics, activeIndex);
                } else {
                    //绘制全体
                    for (int i1 = 0; i1 < playerCount; i1++) {
                        activeUnit.setFrame(0);
                        activeUnit.draw(graphics, heroPositions[i1][0], heroPositions[i1][1] - allies[i1].animation.getHeight());
                    }
                    drawAllUnitStats(graphics);
                }

                break;
            case 2:
            default:
                break;
            case 3:
                break;
            case 4:

                // 逃跑成功提示
                int i1 = (GameCanvas.screenWidth - 80);
                GraphicsUtil.resetClip(graphics);
                GraphicsUtil.drawPanel(graphics, battleImages, 16639936, 40, (GameCanvas.screenHeight >> 1) - 15, i1, 33);
                graphics.setColor(4466728);
                graphics.drawString("逃跑成功", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 15 + 5, 17);

                break;
            case 5:

                // 不能使用提示
                i1 = (GameCanvas.screenWidth - 80);
                GraphicsUtil.resetClip(graphics);
                GraphicsUtil.drawPanel(graphics, battleImages, 16639936, 40, (GameCanvas.screenHeight >> 1) - 15, i1, 35);
                graphics.setColor(4466728);

                graphics.drawString("不能使用", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 15 + 5, 17);

                break;
            case 6:
                break;
            case 7:
                break;
        }
    }

    /**
     * Same layout as the item list, but the entries are talents. The row for the hero is chosen by
     * heroIds[selectedIndex], and the column by the menuItemIndices entry of the visible
     * row.
     */
    private void drawSkillScreen(Graphics graphics) {
        GraphicsUtil.resetClip(graphics);
        switch (phase) {
            case 0:
                graphics.setColor(-1);
                graphics.drawString("使用技能", 30, 8, 20);
                int _cW2 = GameCanvas.screenWidth - 80;
                int _cH2 = 123;
                int _cX2 = 40;
                int _cY2 = (GameCanvas.screenHeight >> 1) - 60;
                int _iH2 = 30;
                GraphicsUtil.resetClip(graphics);
                // 技能列表绘制
                graphics.setColor(16639936);
                graphics.fillRect(_cX2, _cY2, _cW2, _cH2);
                if (choiceCount != 0) {
                    if (choiceCount <= 3) {
                        for (int i4 = 0; i4 < choiceCount; i4++) {
                            graphics.setColor(6045739);
                            graphics.drawString(world.talents[heroIds[selectedIndex]][menuItemIndices[i4]].title, GameCanvas.screenWidth >> 1, _cY2 + 10 + i4 * _iH2, 17);
                        }
                        graphics.setColor(16639936);
                        // The highlight bar here is 27 px tall, 3 px less than a row.
                        graphics.fillRect(_cX2, _cY2 + 10 + _iH2 * actionStep - 3, _cW2, _iH2 - 3);
                        graphics.setColor(116001);
                        graphics.drawString(world.talents[heroIds[selectedIndex]][menuItemIndices[actionStep + shopScroll]].title, GameCanvas.screenWidth >> 1, _cY2 + 10 + _iH2 * actionStep, 17);
                        graphics.setColor(13749445);
                        graphics.fillRect(_cX2, _cY2 + 120 + 5 - _iH2 + 3 - 3, _cW2, _iH2 - 3);
                        graphics.setColor(787094);
                        // The lower box shows the talent's detail line, and describeSkill supplies
                        // the scrolling text below it.
                        graphics.drawString(world.talents[heroIds[selectedIndex]][menuItemIndices[actionStep + shopScroll]].detail, GameCanvas.screenWidth >> 1, _cY2 + 120 + 5 - _iH2 + 3, 17);
                        graphics.setClip(23, GameCanvas.screenHeight - 50, 194, 50);
                        // 描述过长时横向滚动
                        if ((GameData.describeSkill(world.talents[heroIds[selectedIndex]][menuItemIndices[actionStep + shopScroll]])).length() * GameCanvas.charWidth > 180) {
                            textScroll++;
                            if (textScroll > ((GameData.describeSkill(world.talents[heroIds[selectedIndex]][menuItemIndices[actionStep + shopScroll]])).length() - 4) * GameCanvas.charWidth) {
                                textScroll = -GameCanvas.screenWidth + 30;
                            }
                            graphics.setColor(-1);
                            graphics.drawString(GameData.describeSkill(world.talents[heroIds[selectedIndex]][menuItemIndices[actionStep + shopScroll]]), 20 - textScroll, GameCanvas.screenHeight - 30, 20);
                        } else {
                            graphics.setColor(-1);
                            graphics.drawString(GameData.describeSkill(world.talents[heroIds[selectedIndex]][menuItemIndices[actionStep + shopScroll]]), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 30, 17);
                        }
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    } else {
                        for (int i4 = 0; i4 < 3; i4++) {
                            graphics.setColor(6045739);
                            graphics.drawString(world.talents[heroIds[selectedIndex]][menuItemIndices[i4 + shopScroll]].title, GameCanvas.screenWidth >> 1, _cY2 + 10 + i4 * _iH2, 17);
                        }
                        graphics.setColor(16639936);
                        graphics.fillRect(_cX2, _cY2 + 10 + _iH2 * actionStep - 3, _cW2, _iH2 - 3);
                        graphics.setColor(116001);
                        graphics.drawString(world.talents[heroIds[selectedIndex]][menuItemIndices[actionStep + shopScroll]].title, GameCanvas.screenWidth >> 1, _cY2 + 10 + _iH2 * actionStep, 17);
                        graphics.setColor(13749445);
                        graphics.fillRect(_cX2, _cY2 + 120 + 5 - _iH2 + 3 - 3, _cW2, _iH2 - 3);
                        graphics.setColor(787094);
                        graphics.drawString(world.talents[heroIds[selectedIndex]][menuItemIndices[actionStep + shopScroll]].detail, GameCanvas.screenWidth >> 1, _cY2 + 120 + 5 - _iH2 + 3, 17);
                        graphics.setClip(23, GameCanvas.screenHeight - 50, 194, 50);
                        if ((GameData.describeSkill(world.talents[heroIds[selectedIndex]][menuItemIndices[actionStep + shopScroll]])).length() * GameCanvas.charWidth > 180) {
                            textScroll++;
                            if (textScroll > ((GameData.describeSkill(world.talents[heroIds[selectedIndex]][menuItemIndices[actionStep + shopScroll]])).length() - 4) * GameCanvas.charWidth) {
                                textScroll = -GameCanvas.screenWidth + 30;
                            }
                            graphics.setColor(-1);
                            graphics.drawString(GameData.describeSkill(world.talents[heroIds[selectedIndex]][menuItemIndices[actionStep + shopScroll]]), 20 - textScroll, GameCanvas.screenHeight - 30, 20);
                        } else {
                            graphics.setColor(-1);
                            graphics.drawString(GameData.describeSkill(world.talents[heroIds[selectedIndex]][menuItemIndices[actionStep + shopScroll]]), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 30, 17);
                        }
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                }
                if (choiceCount != 0) {
                    GameCanvas.drawProgressBar(graphics, actionStep + shopScroll, choiceCount, GameCanvas.screenWidth - 60, (GameCanvas.screenHeight >> 1) - 60 + 15, 8, 70);
                }
                GraphicsUtil.drawBorder(graphics, battleImages, _cX2, _cY2, _cW2, _cH2);

                break;
            case 1:

                // actionPhase is static, so every BattleScene instance shares it. The target
                // markers only show while it is 0.
                if (actionPhase == 0) {
                    for (int i1 = 0; i1 < selectedSlots.length; i1++) {
                        activeUnit.setFrame(0);
                        activeUnit.draw(graphics, enemyPositions[selectedSlots[i1]][0], enemyPositions[selectedSlots[i1]][1] - enemyUnits[selectedSlots[i1]].animation.getHeight());
                    }
                }
                drawHeroInfo(graphics, selectedSlots[0]);
                break;
            case 2:
                if (actionPhase == 0) {
                    // The loop draws a single cursor, on the chosen hero.
                    for (int i1 = 0; i1 < 1; i1++) {
                        activeUnit.setFrame(0);
                        activeUnit.draw(graphics, heroPositions[selectedSlots[i1]][0], heroPositions[selectedSlots[i1]][1] - allies[selectedSlots[i1]].animation.getHeight());
                    }
                }
                drawAllUnitStats(graphics);
                break;
            case 3:
                // 真气不足
                int i1 = (GameCanvas.screenWidth - 80);
                // Refusal panels are a 35 px box across the screen with 40 px margins and one
                // centred line; tickSkills returns to the list on fire or Back.
                GraphicsUtil.resetClip(graphics);
                GraphicsUtil.drawPanel(graphics, battleImages, 16639936, 40, (GameCanvas.screenHeight >> 1) - 15, i1, 35);
                graphics.setColor(4466728);
                graphics.drawString("真气不足", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 15 + 5, 17);
                break;
            case 4:
                // 怒气不足
                i1 = (GameCanvas.screenWidth - 80);
                GraphicsUtil.resetClip(graphics);

                GraphicsUtil.drawPanel(graphics, battleImages, 16639936, 40, (GameCanvas.screenHeight >> 1) - 15, i1, 35);
                graphics.setColor(4466728);

                graphics.drawString("怒气不足", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 15 + 5, 17);
                break;
            case 5:
                // 当前主角阵亡
                i1 = (GameCanvas.screenWidth - 80);
                GraphicsUtil.resetClip(graphics);

                GraphicsUtil.drawPanel(graphics, battleImages, 16639936, 40, (GameCanvas.screenHeight >> 1) - 15, i1, 35);
                graphics.setColor(4466728);

                graphics.drawString("当前主角阵亡", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 15 + 5, 17);
                break;
            default:
                break;
        }
    }

    /**
     * Help screen of state 15: the command menu of drawBattle, plus a shaded band from y 60 to y
     * 120 holding two lines of the wrapped help, starting at labelCount.
     */
    private void drawStatusScreen(Graphics graphics) {
        GraphicsUtil.resetClip(graphics);
        activeUnit.setFrame(0);
        activeUnit.draw(graphics, heroPositions[selectedIndex][0], heroPositions[selectedIndex][1] - allies[selectedIndex].animation.getHeight());
        // GameCanvas.shade is static state that drawGradient reads. It is set to 160 here and
        // 150 further down, so each gradient call must follow its own assignment.
        GameCanvas.shade = 0xA0;
        GameCanvas.drawGradient(graphics, 0, 0, 38, GameCanvas.screenWidth, GameCanvas.screenHeight - 97);

        drawLineup(graphics, selectedIndex);

        //绘制主角动作选区
        GraphicsUtil.resetClip(graphics);
        // The same button row as drawBattle, written with hex coordinates: 0x54 is 84, 0x1E is 30,
        // 0xD2 is 210 and 0xE6 is 230.
        graphics.drawImage(buttonImages[actionStep], 104, 110, 0);

        for (int i1 = 0; i1 < 5; i1++) {
            if (i1 == actionStep) {
                graphics.drawImage(arrowImages[2], 0x54 + i1 * 0x1E, 0xD2, 0);
            } else {
                graphics.drawImage(arrowImages[2], 0x54 + i1 * 0x1E, 0xE6, 0);
            }

        }
        graphics.drawImage(arrowImages[1], 0x54 + actionStep * 0x1E, 0xD2, 0);
        for (int i1 = 0; i1 < 5; i1++) {

            if (i1 == actionStep) {
                graphics.drawImage(skillIconsSet1[i1], 0x54 + i1 * 0x1E + 5, 0xD7, 0);
            } else {
                graphics.drawImage(skillIconsSet1[i1], 0x54 + i1 * 0x1E + 5, 0xEB, 0);
            }
        }

        GraphicsUtil.resetClip(graphics);

        GameCanvas.shade = 150;
        // 绘制对话框渐变 + 分隔线
        GameCanvas.drawGradient(graphics, 0, 0, 60, GameCanvas.screenWidth, 60);
        graphics.setColor(9865842);
        graphics.drawLine(0, 60, GameCanvas.screenWidth, 60);
        graphics.drawLine(0, 120, GameCanvas.screenWidth, 120);
        // 绘制文字标签
        for (int i1 = 0; i1 < 2; i1++) {
            if (i1 + labelCount < messageLines.length) {
                GraphicsUtil.drawOutlinedString(graphics, messageLines[i1 + labelCount], 10, 63 + i1 * 25, 9895794, 0, 0);
            }
        }
        // hitCount 在 -2 与 2 之间来回摆动
        if (comboFrame == 0) {
            hitCount--;
            if (hitCount < -1) {
                comboFrame = 1;
            }
        } else {
            hitCount++;
            if (hitCount > 1) {
                comboFrame = 0;
            }
        }
    }

}
