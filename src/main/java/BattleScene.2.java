import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene
{
    private int state = -1;
    private int playerCount = 0;
    private int enemyCount = 0;
    private int selectedIndex = 0;
    private int activeIndex = 0;
    private int actionStep = 0;
    private int actionIndex2 = 0;
    private int cursorY = 0;
    private int actionMode = 0;
    private int scrollOffset3 = 0;
    private int phase = 0;
    private int frameTick = 0;
    private int goldReward = 0;
    private int captureCount = 0;
    private int choiceCount = 0;
    private boolean escapeAnimating = false;
    private int escapeFrame = 0;
    private int escapeImageIndex = 0;
    private String escapeText = "";
    private boolean criticalHit = false;
    private int flashFrame = 0;
    private boolean leaderActed = false;
    private boolean allyActed = false;
    private boolean isFleeing = false;
    private boolean shaking = false;
    private int messageDelay = 0;
    private boolean doubleHit = false;
    private int elementType = 0;
    private int cameraX = 0;
    private int cameraY = 0;
    private boolean attacking = false;
    private Actor lianjiSprite = null;
    private int actionIndex = 0;
    private boolean animY = false;
    private CharacterStats gameData = null;
    private GameCanvas battleContext = null;
    private Sprite[] allies = null;
    private Sprite[] enemyUnits = null;
    private Sprite[] effects = new Sprite[100];
    private int effectCount = 0;
    private Actor battleSprite = null;
    private Sprite activeUnit = null;
    private Actor formationSprite = null;
    private Actor resultAnimation = null;
    private int[][] enemyPositions = null;
    private int[] escapeImageOrder = null;
    private boolean[] escapeTried = null;
    private Image uiImages[];
    private Image battleImages[];
    private Image darkBackground;
    private Image[] escapeImages;
    private boolean blackScreen;
    private int combatTimer;
    private boolean counterAttack;
    private boolean escapeActive = false;
    private int scrollOffset;
    boolean pendingFlag = false;
    private boolean escapeSuccess = false;
    private int failDelay;
    private int activeUnit2 = 0;
    private int battleScrollX = 0;
    private boolean finished = false;
    private boolean holdActive = false;
    private int escapeAttempts = 0;

    public final void drawScene(Graphics graphics)
    {
        try
        {
            GraphicsUtil.resetClip(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (!counterAttack)
            {
                // background shakes sideways for a few frames
                if (shaking)
                {
                    // The shake moves the background between x 0 and x -5 on alternate frames. It
                    // stops once messageDelay passes 10, which is 11 frames.
                    messageDelay += 1;
                    if (messageDelay % 2 == 0)
                    {
                        graphics.drawImage(uiImages[0], 0, 35, 0);
                    }
                    else
                    {
                        graphics.drawImage(uiImages[0], -5, 35, 0);
                    }
                    if (messageDelay > 10)
                    {
                        messageDelay = 0;
                        shaking = false;
                    }
                }
                else
                {
                    messageDelay = 0;
                    graphics.drawImage(uiImages[0], 0, 35, 0);
                }
                // blinking full-screen colour flash
                if (doubleHit)
                {
                    // The flash shows on two of every three frames. When more than one flag is
                    // set, the last colour set wins: white over red over black.
                    elementType += 1;
                    if (elementType % 3 != 0)
                    {
                        if (allyActed)
                        {
                            graphics.setColor(0);
                        }
                        if (isFleeing)
                        {
                            graphics.setColor(16711680);
                        }
                        if (leaderActed)
                        {
                            graphics.setColor(16777215);
                        }
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                    // After 11 frames the blink ends and all three colour flags are cleared
                    // together.
                    if (elementType > 10)
                    {
                        elementType = 0;
                        doubleHit = false;
                        allyActed = false;
                        isFleeing = false;
                        leaderActed = false;
                    }
                }
                else
                {
                    elementType = 0;
                    // With no blink, each set flag fills the screen in turn, and the last fill is
                    // the one left showing.
                    if (allyActed)
                    {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                    if (isFleeing)
                    {
                        graphics.setColor(16711680);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                    if (leaderActed)
                    {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    }
                }
                // This background draw runs unless both doubleHit and shaking are set. So in that
                // case it paints over the fills drawn above.
                if (!doubleHit || !shaking)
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
                // Resetting here makes the counter-attack jitter start fresh each time it begins.
                combatTimer = 0;
            }
            else if (counterAttack)
            {
                // The counter-attack jitter moves the background between y 35 and y 30 on
                // alternate frames.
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
                lianjiSprite.draw(graphics, GameCanvas.screenWidth - 100 + 50, 80);
                int numberX = GameCanvas.screenWidth - 180 + 50;
                // Values of 99 or more shift 20 px left to leave room for the extra digit. The
                // cameraY % 3 term adds a small vertical bob.
                if (cameraX < 99)
                {
                    GraphicsUtil.drawNumber(graphics, new StringBuffer().append(cameraX).toString(), uiImages[17], numberX, 50 - cameraY % 3 + 10);
                }
                else
                {
                    GraphicsUtil.drawNumber(graphics, new StringBuffer().append(cameraX).toString(), uiImages[17], numberX - 20, 50 - cameraY % 3 + 10);
                }
                // After the sprite finishes, the number stays for 6 more frames. Then the sprite's
                // frame state is reset so it can play again.
                if (lianjiSprite.finished)
                {
                    cameraY += 1;
                    if (cameraY > 5)
                    {
                        cameraY = 0;
                        attacking = false;
                        Actor actor = lianjiSprite;
                        lianjiSprite.frameIndex = 0;
                        actor.frameCounter = 0;
                        lianjiSprite.finished = false;
                    }
                }
                else
                {
                    lianjiSprite.nextFrame();
                }
            }
            if (animY)
            {
                // While this runs, blackScreen makes the background draw above a plain black fill.
                blackScreen = true;
                if (actionIndex == 0)
                {
                    formationSprite.draw(graphics, GameCanvas.screenWidth - 80, 80);
                    if (formationSprite.finished)
                    {
                        // Setting 20 leaves the formation branch for good, so setAction is called
                        // only once per run.
                        actionIndex = 20;
                        resultAnimation.setAction(gameData.actionId);
                    }
                    else
                    {
                        formationSprite.nextFrame();
                    }
                }
                else
                {
                    // The result animation stops on its last frame but keeps being drawn.
                    if (!resultAnimation.finished)
                    {
                        resultAnimation.nextFrame();
                    }
                    resultAnimation.draw(graphics, GameCanvas.screenWidth - 110, 70);
                }
            }
            // States -1, 10 and 12 draw no panels. State 0 draws only the top bar.
            if (state != -1 && state != 10 && state != 12)
            {
                if (state != 0)
                {
                    GameCanvas.fillPanel(graphics, battleImages[3], 0, GameCanvas.screenHeight - 59, GameCanvas.screenWidth, 59);
                    GameCanvas.drawPanelBorder(graphics, battleImages, 0, GameCanvas.screenHeight - 59, GameCanvas.screenWidth, 59);
                }
                GameCanvas.fillPanel(graphics, battleImages[3], 0, 0, GameCanvas.screenWidth, 38);
                GameCanvas.drawPanelBorder(graphics, battleImages, 0, 0, GameCanvas.screenWidth, 38);
            }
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
                        activeUnit.setAction(0);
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
                    if (actionIndex2 == 0 || actionIndex2 == 1)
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
                    int boxX = (GameCanvas.screenWidth - 160) / 2;
                    GraphicsUtil.resetClip(graphics);
                    GraphicsUtil.drawBox(graphics, battleImages, 16639936, boxX, 160, 160, 30);
                    graphics.setColor(4466728);
                    graphics.drawString("\u6218\u6597\u5931\u8d25", GameCanvas.screenWidth / 2, 164, 17);
                    break;
                case 12:
                    // result panel slides in horizontally
                    int panelX = (GameCanvas.screenWidth - 160) / 2 - GameCanvas.screenWidth + battleScrollX;
                    if (holdActive)
                    {
                        // The clip limits the box and its text to the panel area while it slides.
                        graphics.setClip(panelX + 20, 80, 130, 74);
                        GraphicsUtil.drawBox(graphics, battleImages, 13749445, panelX + 20, 80, 130, 74);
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
                    GameCanvas.fillPanel(graphics, battleContext.backgrounds[0], 0, GameCanvas.screenHeight / 2 - 20, GameCanvas.screenWidth, 50);
                    GameCanvas.drawPanelBorder(graphics, battleContext.frameImages, 0, GameCanvas.screenHeight / 2 - 20, GameCanvas.screenWidth, 50);
                    graphics.setColor(-1);
                    graphics.drawString("\u5f53\u524d\u4e0d\u80fd\u9003\u8dd1", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 20 + 10, 17);
                    // The message stays for 16 frames, then the menu returns to state 0.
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
                flashFrame += 1;
                // The critical-hit state lasts 6 frames.
                if (flashFrame > 5)
                {
                    criticalHit = false;
                    flashFrame = 0;
                }
            }
            // escape attempt banner
            if (escapeActive)
            {
                if (escapeFrame == 0)
                {
                    // The escape roll happens only once, on the first banner frame, and holds for
                    // the rest of the banner. Only random values above 95 succeed.
                    escapeSuccess = GraphicsUtil.random(100) > 95;
                }
                // The strip scrolls 100 px a frame and wraps at the screen width. Two copies are
                // drawn, at offset and at offset - screenWidth, so together they always cover the
                // full width.
                scrollOffset += 100;
                if (scrollOffset >= GameCanvas.screenWidth)
                {
                    scrollOffset = 0;
                }
                escapeFrame += 1;
                if (escapeFrame <= 5)
                {
                    graphics.setColor(0);
                    // The bar opens outward from its centre line. At frame 1 the height is 40*1/5
                    // = 8 and the top is h/2 - 17 + 20 - 4. At frame 5 the height is 40 and the
                    // top is h/2 - 17, the same y as darkBackground.
                    graphics.fillRect(-1, (GameCanvas.screenHeight >> 1) - 17 + 20 - 40 * escapeFrame / 10, GameCanvas.screenWidth + 2, 40 * escapeFrame / 5);
                    graphics.setColor(16711680);
                    graphics.drawRect(0, (GameCanvas.screenHeight >> 1) - 17 + 20 - 40 * escapeFrame / 10, GameCanvas.screenWidth, 40 * escapeFrame / 5);
                }
                else if (escapeFrame >= 5 && escapeFrame < 10)
                {
                    // The second copy fills the gap left of the first one as it scrolls right.
                    graphics.drawImage(darkBackground, 0 + scrollOffset, (GameCanvas.screenHeight >> 1) - 17, 0);
                    graphics.drawImage(darkBackground, -GameCanvas.screenWidth + scrollOffset, (GameCanvas.screenHeight >> 1) - 17, 0);
                    GraphicsUtil.resetClip(graphics);
                    // The portrait slides in from the right edge. At frame 5 x = screenWidth, and
                    // at frame 9 x = screenWidth - 80. From frame 10 on it stays at screenWidth -
                    // 100.
                    graphics.drawImage(escapeImages[escapeImageOrder[activeUnit2]], GameCanvas.screenWidth - 100 * (escapeFrame - 5) / 5, (GameCanvas.screenHeight >> 1) - 12, 0);
                }
                else if (escapeFrame >= 10)
                {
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
                    graphics.drawImage(escapeImages[escapeImageOrder[activeUnit2]], GameCanvas.screenWidth - 100, (GameCanvas.screenHeight >> 1) - 12, 0);
                }
                // The banner runs for 21 frames (0 to 20). On success the scene switches to 47. On
                // failure this unit's escapeTried entry is cleared and update() runs, so the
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
                        escapeTried[activeUnit2] = false;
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

    private void drawUnits(Graphics graphics)
    {
        // The arrays must line up with the counts: allies needs playerCount entries, enemyUnits
        // needs enemyCount, and effects needs effectCount entries at the front. The y of each one
        // is read here, before the null check further down.
        int totalUnits = playerCount + enemyCount;
        if (effects != null)
        {
            totalUnits += effectCount;
        }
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
                // An invisible unit still advances and draws its popups.
                if (units[order[i]].visible)
                {
                    units[order[i]].draw(graphics, 0, 0);
                }
                int j = 0;
                while (j < units[order[i]].popupActive.length)
                {
                    if (units[order[i]].popupActive[j])
                    {
                        // popup drifts right and bounces twice, then is cleared
                        units[order[i]].popupOffsetX[j] += 2;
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
                        // Flipped units draw type 2 popups 60 px further left.
                        if (units[order[i]].flipped && units[order[i]].popupType[j] == 2)
                        {
                            drawBadge(graphics, units[order[i]].popupType[j], units[order[i]].popupValue[j], units[order[i]].popupStyle[j], units[order[i]].x + units[order[i]].popupOffsetX[j] - 60, units[order[i]].y - 70 - units[order[i]].popupOffsetY[j]);
                        }
                        else
                        {
                            drawBadge(graphics, units[order[i]].popupType[j], units[order[i]].popupValue[j], units[order[i]].popupStyle[j], units[order[i]].x + units[order[i]].popupOffsetX[j], units[order[i]].y - 70 - units[order[i]].popupOffsetY[j]);
                        }
                        // Phase 4 is reached on the same frame as the last draw, so the slot is
                        // freed right after its final frame is shown.
                        if (units[order[i]].popupPhase[j] == 4)
                        {
                            units[order[i]].popupPhase[j] = 0;
                            units[order[i]].popupOffsetX[j] = 0;
                            units[order[i]].popupOffsetY[j] = 0;
                            units[order[i]].popupStyle[j] = 0;
                            units[order[i]].popupType[j] = 0;
                            units[order[i]].popupValue[j] = 0;
                            units[order[i]].popupActive[j] = false;
                        }
                    }
                    else
                    {
                        // Inactive slots are zeroed every frame, so a slot that is switched on
                        // always starts from rest.
                        units[order[i]].popupOffsetX[j] = 0;
                        units[order[i]].popupOffsetY[j] = 0;
                        units[order[i]].popupPhase[j] = 0;
                        units[order[i]].popupStyle[j] = 0;
                        units[order[i]].popupType[j] = 0;
                        units[order[i]].popupValue[j] = 0;
                        units[order[i]].popupActive[j] = false;
                    }
                    j += 1;
                }
            }
        }
        // This banner uses the same escapeFrame and scrollOffset as the one in drawScene. If both
        // flags are set in one frame, each counter moves twice as fast.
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
                graphics.drawImage(escapeImages[escapeImageOrder[escapeImageIndex]], GameCanvas.screenWidth - 100 * (escapeFrame - 5) / 5, (GameCanvas.screenHeight >> 1) - 12, 0);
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
                graphics.drawImage(escapeImages[escapeImageOrder[escapeImageIndex]], GameCanvas.screenWidth - 100, (GameCanvas.screenHeight >> 1) - 12, 0);
            }
            if (escapeFrame > 20)
            {
                escapeAnimating = false;
                escapeFrame = 0;
            }
        }
    }

}
