import javax.microedition.lcdui.Image;

/**
 * One battle's state: hero and enemy sprites, their screen slots, and the images used to draw the
 * fight. Call init, then loadSprites and loadImages, before drawing.
 */
public final class BattleScene {
    private int state;
    private int playerCount;
    private int enemyCount;
    private int selectedIndex;
    private int activeIndex;
    private int actionStep;
    private int actionIndex2;
    private int cursorY;
    private int scrollOffset2;
    private int damageShown;
    private int actionMode;
    private int scrollOffset3;
    private int phase;
    /**
     * This is static, so every BattleScene shares it and it keeps its value into the next battle.
     */
    private static int actionPhase = 0;
    private int pendingAction;
    private int blockTimer;
    private int actionStep2;
    private int comboCount;
    private int actingUnit;
    private int frameTick;
    private int bonusValue;
    private byte buyResult;
    private int[][] dropTable;
    private int dropCount;
    private int goldReward;
    private DrugData activeSpell;
    private int dialogIndex;
    private int captureCount;
    private int[][] assignments;
    private int choiceCount;
    private int pendingExp;
    private int[] selectedSlots;
    private boolean escapeAnimating;
    private int escapeFrame;
    private int escapeImageIndex;
    private String escapeText;
    private boolean criticalHit;
    private int flashFrame;
    private Image[] buffIcons;
    private boolean leaderActed;
    private boolean allyActed;
    private boolean isFleeing;
    private boolean isPaused;
    private int messageDelay;
    private boolean doubleHit;
    private int elementType;
    private int comboFrame;
    private int hitCount;
    private int menuItemCount;
    private int[] menuItemIndices;
    private int cameraX;
    private int cameraY;
    private boolean attacking;
    private Actor lianjiSprite;
    private int actionIndex;
    private boolean animY;
    private int[] attackFrames;
    private int textScroll;
    private CharacterStats gameData;
    private GameCanvas battleContext;
    private EnemyData[] enemies;
    private Sprite[] allies;
    private Actor[] auxSprites;
    private Sprite[] enemyUnits;
    private Actor[] enemySprites;
    private Sprite[] effects;
    private int effectCount;
    private Actor battleSprite;
    private Actor effectSprite;
    private Actor emoteSprite;
    private boolean isFormationShown;
    private Sprite activeUnit;
    private Actor handSprite;
    private BattleHud hud;
    private Actor formationSprite;
    private Actor resultAnimation;
    private Image[] panelImages;
    /**
     * There are three hero slots. init picks which of them to use from the number of heroes.
     */
    private static final int[][] playerStartPositions = new int[][]{{180, 160}, {190, 140}, {200, 170}};
    private static final int[][] alternatePlayerPositions = {{250, 120 }, {220, 145 }, {260, 170 }};
    /**
     * There are five enemy slots, so a battle can hold at most five enemies. With a sixth, init
     * would index past the end of this table.
     */
    private static final int[][] enemyStartPositions = {{60, 140 }, {50, 170 }, {40, 190 }, {80, 170 }, {60, 150 }};
    private static final int[][] alternateEnemyPositions = {{90, 120 }, {75, 145 }, {60, 170 }, {100, 144 }, {80, 184 }};
    private static final int[][] dropPool = {{0, 1, 3, 5, 5, 4, 0}, {1, 0, 8, 9, 7, 6}, {0, 0, 3, 8, 5, 9, 7}};
    private static final int[][] attackOffsets = {{29, 160}, {29, 206}, {76, 122}, {76, 235}, {125, 160}, {125, 209}};
    private final String[] helpStrings = {"攻击：普通攻击，近身进行物理攻击。随着级别的提升自身属性的增加，普通攻击造成的伤害也就越高。当然还可以通过装备来提高攻击力，所以在战斗前一定要穿上最好的装备哦。", "技能：需要消耗一定法力值，释放技能可以达到更好的攻击效果。使用华丽的技能对敌人造成伤害，或为己方增益。技能本身可以通过潜能点来得到提升，升级后的技能杀伤力更大。", "商店：战斗中的商店可以提供一些必要的药品，很方便吧。", "药品：表示你身上所有的药品，可以帮助你补充生命和法力，顺利完成战斗。", "破：一击必杀，敌人全灭。", "逃跑：打不起可以逃啊，你有一定几率逃跑，但是会丧失一次进攻机会。"};
    private String[] messageLines;
    private int labelCount;
    private int[][] heroPositions;
    private int[][] enemyPositions;
    private int[][] enemyKinds;
    private int[] escapeImageOrder;
    private int[][] actionSlots;
    private boolean[] escapeTried;
    private int[] menuOrder;
    private boolean[] playerReady;
    private boolean[] activeFlags;
    private boolean[] enemyActive;
    private Image[] buttonImages;
    private Image[] skillIconsSet1;
    private Image[] arrowImages;
    private Image[] headNameImages;
    private Image[] uiImages;
    private Image[] battleImages;
    private Image darkBackground;
    private Image[] escapeImages;
    private int animTimer;
    private boolean fleeBlocked = false;
    private boolean holdInput = false;
    private boolean isBossFight = false;
    private boolean blackScreen;
    private int combatTimer;
    private boolean counterAttack;
    private boolean escapeActive = false;
    private int scrollOffset;
    private int actionCount = 0;
    boolean dirty = false;
    private boolean escapeSuccess = false;
    private int failDelay;
    private boolean escapeFlag;
    private int bonusCount;
    private boolean isRewardPending;
    private int rewardIndex;
    private int[] counterRolls = new int[4];
    private int activeUnit2 = 0;
    private int battleScrollX = 0;
    private boolean finished = false;
    private boolean holdActive = false;
    private boolean allDone = false;
    private boolean holdPressed = false;
    private int escapeAttempts = 0;

    /**
     * The fields are first set to defaults and then overwritten with the arguments. Defaults such
     * as holdInput = false must stay before the assignments from the arguments, or they would wipe
     * those values. kinds and order are kept as given, not copied.
     */
    BattleScene(GameCanvas context, int[] order, int[][] kinds, boolean holdInput, boolean flag, boolean bossFight) {
        this.state = -1;
        this.playerCount = 0;
        this.enemyCount = 0;
        this.selectedIndex = 0;
        this.activeIndex = 0;
        this.actionStep = 0;
        this.actionIndex2 = 0;
        this.cursorY = 0;
        this.scrollOffset2 = 0;
        this.damageShown = 0;
        this.actionMode = 0;
        this.scrollOffset3 = 0;
        this.phase = 0;
        this.pendingAction = 0;
        this.blockTimer = 0;
        this.actionStep2 = 0;
        this.comboCount = 0;
        this.actingUnit = 0;
        this.frameTick = 0;
        this.bonusValue = 0;
        this.buyResult = 0;
        this.dropTable = null;
        this.dropCount = 0;
        this.goldReward = 0;
        this.activeSpell = null;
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
        this.flashFrame = 0;
        this.buffIcons = null;
        this.leaderActed = false;
        this.allyActed = false;
        this.isFleeing = false;
        this.isPaused = false;
        this.messageDelay = 0;
        this.doubleHit = false;
        this.elementType = 0;
        this.comboFrame = 0;
        this.hitCount = 0;
        this.menuItemIndices = new int[7];
        this.cameraX = 0;
        this.cameraY = 0;
        this.attacking = false;
        this.lianjiSprite = null;
        this.actionIndex = 0;
        this.animY = false;
        this.attackFrames = new int[]{2, 3, 4, 5, 7, 14};
        this.textScroll = 0;
        this.gameData = null;
        this.battleContext = null;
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
        this.escapeImageOrder = null;
        this.actionSlots = null;
        this.escapeTried = null;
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
        this.escapeFlag = false;
        this.bonusCount = 0;
        this.isRewardPending = false;
        this.rewardIndex = 0;
        this.counterRolls = new int[4];
        this.activeUnit2 = 0;
        this.battleScrollX = 0;
        this.finished = false;
        this.holdActive = false;
        this.allDone = false;
        this.holdPressed = false;
        this.escapeAttempts = 0;
        this.battleContext = context;
        this.enemyKinds = kinds;
        this.escapeImageOrder = order;
        this.holdInput = holdInput;
        this.isBossFight = bossFight;
        this.actionCount = 0;
        this.dirty = false;
    }

    /**
     * playerCount and enemyCount size every per-unit array. kinds needs at least enemyCount rows
     * of two values each: kind, then a second value for EnemyData. order must hold playerCount
     * entries for loadSprites.
     */
    public final void init(CharacterStats stats, int playerCount, int enemyCount) {
        this.playerCount = playerCount;
        this.enemyCount = enemyCount;
        this.gameData = stats;
        this.enemies = new EnemyData[enemyCount];
        this.heroPositions = new int[playerCount][2];
        this.enemyPositions = new int[enemyCount][2];
        this.playerReady = new boolean[playerCount];
        this.activeFlags = new boolean[enemyCount];
        this.enemyActive = new boolean[enemyCount];
        this.escapeTried = new boolean[playerCount];
        this.animTimer = 0;

        for(int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i] = new EnemyData(this.enemyKinds[i][0], this.enemyKinds[i][1]);
        }

        // Spread the heroes over the fixed slots depending on how many there are
        int heroStep;
        // For two heroes, heroStep << 1 maps heroes 0 and 1 to slots 0 and 2. That leaves the
        // middle slot empty so the pair is spread out. Any count other than 1 to 3 leaves every
        // hero at (0, 0).
        switch(this.playerCount) {
            case 1:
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

        // Enemies follow the same rule as heroes. One enemy takes slot 1 (60, 170). Two enemies
        // take slots 0 and 2. Three to five enemies take slots 0 upward in order. Zero enemies
        // leaves nothing to place.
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

        // Each hero gets four action slots, and -1 marks a slot as empty. The fill must run before
        // any action is stored, because new int arrays start at 0, which would read as a real
        // entry.
        this.actionSlots = new int[playerCount][4];

        for(heroStep = 0; heroStep < this.actionSlots.length; ++heroStep) {
            for(int j = 0; j < this.actionSlots[heroStep].length; ++j) {
                this.actionSlots[heroStep][j] = -1;
            }
        }

        this.darkBackground = ImageLoader.load("/battle/hei.png");
        this.escapeImages = new Image[4];

        // This loads four portrait images, tx0 to tx3, one per character index that getSpritePaths
        // knows about.
        for(heroStep = 0; heroStep < this.escapeImages.length; ++heroStep) {
            this.escapeImages[heroStep] = ImageLoader.load("/battle/head/tx" + heroStep + ".png");
        }
    }

    /**
     * Needs init to have run first, since it reads heroPositions, enemyPositions and the arrays
     * sized there. Each call builds a fresh set of unit sprites.
     */
    public final void loadSprites() {
        this.auxSprites = new Actor[this.playerCount];
        this.enemySprites = new Actor[this.enemyCount];
        this.allies = new Sprite[this.playerCount];

        int i;
        for(i = 0; i < this.playerCount; ++i) {
            this.auxSprites[i] = new Actor(getSpritePaths(this.escapeImageOrder[i])[0], getSpritePaths(this.escapeImageOrder[i])[1]);
            // The hero is drawn 80 px to the right of its stored slot. For example, slot 1 (190,
            // 140) is drawn at (270, 140).
            this.allies[i] = new Sprite(this.auxSprites[i], 0, this.heroPositions[i][0] + 80, this.heroPositions[i][1]);
            // Down or below 30% of the maximum: show the weakened pose
            if (this.gameData.getAttack(this.escapeImageOrder[i]) <= 0) {
                this.allies[i].setAction(6);
                this.playerReady[i] = false;
            } else if (this.gameData.getAttack(this.escapeImageOrder[i]) <= this.gameData.calcAttack(this.escapeImageOrder[i]) * 3 / 10) {
                this.allies[i].setAction(6);
            }
        }

        this.enemyUnits = new Sprite[this.enemyCount];

        for(i = 0; i < this.enemyCount; ++i) {
            this.enemySprites[i] = new Actor(GameCanvas.getSpritePaths(this.enemyKinds[i][0])[0], GameCanvas.getSpritePaths(this.enemyKinds[i][0])[1]);
            this.enemyUnits[i] = new Sprite(this.enemySprites[i], 1, this.enemyPositions[i][0], this.enemyPositions[i][1]);
            // Enemy kinds 21, 22 and 29 start on action 14. Every other kind starts on action 0.
            if (this.enemyKinds[i][0] != 22 && this.enemyKinds[i][0] != 21 && this.enemyKinds[i][0] != 29) {
                this.enemyUnits[i].setAction(0);
            } else {
                this.enemyUnits[i].setAction(14);
            }
        }

        this.battleSprite = new Actor("/spr/24.sprite", "/spr/24.png");
        this.handSprite = new Actor("/battle/shouzhi.sprite", "/battle/shouzhi.png");
        // The effect sprite is built only once, the first time, and kept across later calls and
        // battles. releaseSprites does not clear it.
        if (this.effectSprite == null) {
            this.effectSprite = new Actor("/spr/texiao.sprite", "/spr/texiao.png");
        }

        // The pointer sprite uses team -1, so it belongs to neither side.
        this.activeUnit = new Sprite(this.handSprite, -1, 0, 0);

        // Every effect slot is cleared and the count reset, so effects from an earlier call never
        // carry into this battle.
        for(i = 0; i < this.effects.length; ++i) {
            this.effects[i] = null;
        }

        this.effectCount = 0;

        // Every actor held by the canvas is put back on action 0 before the fight starts.
        for(i = 0; i < this.battleContext.actors.length; ++i) {
            this.battleContext.actors[i].setAction(0);
        }

        this.emoteSprite = new Actor("/npc/biaoq.sprite", "/npc/biaoq.png");
        this.formationSprite = new Actor("/battle/zhenfa.sprite", "/battle/zhenfa.png");
        this.resultAnimation = new Actor("/battle/puff/tiangang.sprite", "/battle/puff/tiangang.png");
        this.isFormationShown = false;
        this.lianjiSprite = new Actor("/battle/lianji.sprite", "/battle/lianji.png");
    }

    /**
     * Only the unit and pointer sprites are dropped here. The effect, emote, formation, result and
     * combo sprites stay until loadSprites replaces them.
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
     * Maps a character index (0 to 3) to its sprite and image paths. Any other index returns two
     * empty strings.
     */
    private static String[] getSpritePaths(int index) {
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
     * battleImages are loaded only while null, so after the first load they are reused until
     * releaseImages clears them. The other image sets are rebuilt on every call.
     */
    public final void loadImages() {
        int i;
        if (this.battleImages == null) {
            this.battleImages = new Image[4];

            // The loop stops one short of the end: slots 0 to 2 take dk0 to dk2, and slot 3 takes
            // bj0.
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
        // This array is sparse. Only indexes 0, 5, 6, 10, 11, 15, 16 and 17 are filled, and every
        // other slot stays null. Code that draws from it must use only those indexes.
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
        // Both button sets follow the menu order: attack, skill, shop, items, then the one-hit
        // kill. The "2" set and the "1" set below are two looks for the same five entries.
        this.buttonImages = new Image[5];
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
        // Index 0 is never loaded, so only arrowImages[1] and [2] can be drawn.
        this.arrowImages = new Image[3];
        this.arrowImages[1] = ImageLoader.load("/battle/zi/b_hong.png");
        this.arrowImages[2] = ImageLoader.load("/battle/zi/b_lv.png");
        this.buffIcons = null;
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
     * This clears battleImages, so the next loadImages reloads them. Every other image set is left
     * in place.
     */
    public final void releaseImages() {
        this.battleImages = null;
        this.uiImages = null;
    }
}
