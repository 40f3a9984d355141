/*
 * Runs a shop screen where the player spends money and blood stones to try to raise a weapon's
 * level. Each frame, update reads GameCanvas key flags and steps a state machine. State 0 is a
 * two-entry welcome menu. State 1 is a weapon list (subState 0) that opens a cost-and-odds panel
 * (subState 1) and then a result box (subState 2), and state 2 holds a matching equipment flow.
 * paint draws whatever those fields select, so both methods share selectedIndex, scrollOffset,
 * descLines and the animation counters, while loadWeapons rebuilds the list from bag category 0 on
 * entry and after every result so upgraded levels show.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WeaponEnhanceScreen {

    /** 父游戏 */
    private GameCanvas game;
    /**
     * Cursor row inside the visible window, from 0 to min(list length, maxVisibleRows) - 1; the
     * list entry under the cursor is selectedIndex + scrollOffset.
     */
    private int selectedIndex;
    /**
     * Index of the first list entry shown in the window. Down raises it only once the cursor sits
     * on the last visible row and entries remain below, so with 8 weapons it stops at 3 (row 4 +
     * offset 3 = index 7); with 5 or fewer entries it stays 0.
     */
    private int scrollOffset;
    /**
     * Growth counter for the result box: set to 0 when a weapon result is chosen and advanced by
     * drawResult, which turns it into the box width.
     */
    private int animTimer = 0;
    /**
     * Index in descLines of the top line shown by the line-by-line description scroller in the
     * state-2 panel.
     */
    private int linePos;
    /**
     * Vertical pixel shift of the description text; the line scroller lowers it past -20 and then
     * moves to the next line, while the weapon views only add it to the text y.
     */
    private int textLineOffset;
    /**
     * Frame counter shared by both description scrollers: the one-line marquee uses it as a left
     * shift in pixels, the line scroller as a delay before each line moves. Cursor moves, list
     * loads and drawResult all zero it.
     */
    private int scrollTimer;
    /**
     * Skin images handed to GraphicsUtil.drawPanel for the full-screen panel and for the result
     * box.
     */
    private Image[] backgroundImages;
    /**
     * Drawn one pixel right of and below game.slotImage in the enhancement panels.
     */
    private Image overlayImage;
    /**
     * Window row that drawRow paints with a white name, while the other rows get black names;
     * update keeps it equal to selectedIndex after each move.
     */
    private int lastIndex;
    /**
     * 0 is the welcome menu, 1 weapon enhancement, 2 equipment enhancement; paint and update both
     * switch on it.
     */
    private int state;
    private int menuIndex;
    /**
     * Inside states 1 and 2: 0 browsing the list, 1 choosing the bonus on the cost panel, 2
     * showing a result.
     */
    private int subState;
    /**
     * Message picked by drawResult: 0 success, 1 failed roll, 2 not enough money, 3 not enough
     * blood stones, 4 level limit.
     */
    private int resultCode;
    /**
     * Success chance in percent before any bonus, set from baseSuccessRate(0) = 40 when the cost
     * panel opens.
     */
    private int baseRate;
    /**
     * Extra success points bought on the cost panel. Each adds 1 to the shown rate and 100 to the
     * charge, and update keeps baseRate + bonusPercent at or below 100, so with a base of 40 it
     * runs from 0 to 60.
     */
    private int bonusPercent;
    /**
     * Wrapped description of the entry under the cursor; it is rebuilt on every cursor move and
     * list load, and stays null when nothing loaded.
     */
    private String[] descLines;
    /**
     * Snapshot of bag category 0 built by loadWeapons; while it is null, paint and update skip
     * list drawing and navigation.
     */
    private ChestReward[] weapons;
    /**
     * Snapshot of bag category 4 built by loadEquipments, read only by the state-2 paths.
     */
    private ChestReward[] equipments;

    private int originX;// 列表X坐标
    private int originY;// 列表Y坐标
    private int rowHeight;// 每行高度
    /**
     * Static, so every instance shares it; the window shows min(list length, this) rows.
     */
    private static byte maxVisibleRows = 5;// 最多显示行数
    private int panelY;// 信息面板Y坐标
    private int panelX;// 信息面板X坐标
    private int buttonY;// 标题栏基准Y坐标
    private int panelWidth;// 信息面板宽度

    private static final String MENU_WEAPON = "武器强化";
    private static final String MENU_EXIT = "退出商店";

    /**
     * Order matters: update maps menu index 0 to the weapon list and 1 to leaving the shop, and
     * paint draws the entries 25 pixels apart in this order.
     */
    private static final String[] menuLabels = {
        MENU_WEAPON,
        MENU_EXIT
    };

    /**
     * Fixes the layout constants and starts at the welcome menu with every cursor at 0; no list
     * exists until the menu's first entry is confirmed.
     */
    public WeaponEnhanceScreen(GameCanvas game0, Image[] bg, Image img) {
        originX = 50;
        originY = 100;
        rowHeight = 40;
        panelY = 208;
        panelX = 40;
        buttonY = 80;
        panelWidth = 160;
        state = 0; // 主菜单
        menuIndex = 0;
        subState = 0;
        selectedIndex = 0;
        scrollOffset = 0;
        lastIndex = 0;
        game = game0;
        backgroundImages = bg;
        overlayImage = img;
        linePos = 0;
        textLineOffset = 0;
        scrollTimer = 0;
    }

    /**
     * Draws one frame for state 0 or 1 and, as a side effect, advances the description scrollers,
     * so each extra call per frame speeds the scroll.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 0: 
                int itemCount = menuLabels.length;
                int highlight = menuIndex;
                String[] items = menuLabels;

                // With 2 labels this is (2 + 2) * 25 + 15 = 115: one 25-pixel slot each for the
                // title and divider, one per label, plus 15 padding; the 150-wide box is centred
                // on the screen.
                int menuHeight = (itemCount + 2) * 25 + 15; // 标题 + 分隔线 + 选项
                // The title sits 10 pixels below the box top, the divider 27 below the title, and
                // option slots start 30 below it and are 25 apart, so the two slots lie at titleY
                // + 30 and titleY + 55.
                int titleY = GameCanvas.screenHeight / 2 - menuHeight / 2 + 10;

                // 绘制背景
                GameCanvas.fillTiled(g, game.backgrounds[0], 
                    GameCanvas.screenWidth / 2 - 75, 
                    GameCanvas.screenHeight / 2 - menuHeight / 2, 
                    150, menuHeight);
                GameCanvas.drawFrame(g, game.frameImages, 
                    GameCanvas.screenWidth / 2 - 75, 
                    GameCanvas.screenHeight / 2 - menuHeight / 2, 
                    150, menuHeight);

                // 绘制标题
                g.setColor(0xffffff);
                g.drawString("欢迎光临", GameCanvas.screenWidth / 2, titleY, Graphics.TOP | Graphics.HCENTER);
                g.drawLine(GameCanvas.screenWidth / 2 - 75 + 10, titleY + 27,
                          GameCanvas.screenWidth / 2 + 75 - 10, titleY + 27);

                // 绘制高亮选项的按钮
                GraphicsUtil.drawButton(g,
                    GameCanvas.screenWidth / 2 - 50,  // 按钮X坐标
                    titleY + 30 + highlight * 25,
                    100,    // 按钮宽度
                    30,     // 按钮高度
                    0x395162,
                    0x395162,
                    0xAEB79D,
                    0x395162);

                // 选中项文字
                GraphicsUtil.drawOutlinedString(g, items[highlight],
                    GameCanvas.screenWidth / 2,
                    titleY + 30 + (((((highlight) * (25))) + (5))),
                    0x732712, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);

                // 其他选项文字
                for (int i = 0; i < itemCount; i++) {
                    // The highlighted label is already drawn outlined over its button, so the loop
                    // skips it rather than drawing it again in plain white.
                    if (highlight != i) {
                        g.setColor(0xFFFFFF);
                        g.drawString(items[i],
                                    GameCanvas.screenWidth / 2,
                                    titleY + 30 + (((((i) * (25))) + (5))),
                                    Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            case 1: // 强化子菜单
                // List view: a title bar at y 0 (buttonY - 80), a divider at y 32, a 32-pixel info
                // strip at panelY + 35 = 243, and the OK image, back image and money readout along
                // the bottom edge.
                if (subState == 0) {
                    // 子菜单背景
                    GameCanvas.drawTiledImage48(g, game.backgrounds[1], 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GameCanvas.fillTiled(g, game.backgrounds[0], panelX, buttonY - 25 - 55, panelWidth, 24 + 8);
                    GameCanvas.drawFrame(g, game.titleFrameImages, panelX, buttonY - 25 - 55, panelWidth, 24 + 8);
                    // 信息面板背景
                    GameCanvas.drawTiledImage48(g, game.backgrounds[0], 0,
                            panelY + 40 - 5, GameCanvas.screenWidth, 32);
                    GameCanvas.fillTiled(g, game.frameImages[1], 0,
                               panelY + 40 - 5, GameCanvas.screenWidth, 16);
                    GameCanvas.fillTiled(g, game.frameImages[1], 0,
                               panelY + 40 - 5 + 16 * 2, GameCanvas.screenWidth, 16);

                    // 标题
                    GraphicsUtil.drawOutlinedString(g, "强化武器", GameCanvas.screenWidth >> 1, buttonY - 25 + 2 - 50, 0x732712, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(game.okImage, ((panelX - 10 + 5)), GameCanvas.screenHeight - 20 + 10, Graphics.BOTTOM | Graphics.LEFT);
                    // Anchor 8 | 32 is RIGHT | BOTTOM, so the back image's right edge lands at
                    // panelX + panelWidth + 10 = 210, while the OK image is left-anchored at x 35.
                    g.drawImage(game.backImage, ((((panelX - 10 + 5 + panelWidth + 5 + 5 + 5)))), GameCanvas.screenHeight - 20 + 10, 8 | 32);
                    g.drawImage(game.labelImage, panelX - 10 + 5 + game.okImage.getWidth() + 45, GameCanvas.screenHeight - 20 + 10, Graphics.BOTTOM | Graphics.LEFT);
                    g.setColor(0xFFFFFF);
                    // Money is drawn with the digit images in game.digits0, placed left of the
                    // back image by its width plus 45.
                    GraphicsUtil.drawText(g, game.world.money + "",
                                game.digits0,
                                panelX + panelWidth - game.backImage.getWidth() - 45,
                                GameCanvas.screenHeight - 25);
                    g.setColor(0xFFFFFF);
                    g.drawLine(0, buttonY - 3 - 45, GameCanvas.screenWidth, buttonY - 3 - 45);

                    // 绘制武器列表
                    if (weapons == null) {
                        break;
                    }
                    // Row i shows entry scrollOffset + i at y = originY + 40i - 50, which is 50,
                    // 90, 130, 170 and 210 for a full window. The icon index is grade * 3 + level
                    // % 3, so grade 2 at level 4 uses icon 7.
                    if (weapons.length > maxVisibleRows) {
                        for (int i = 0; i < maxVisibleRows; i++) {
                            drawRow(g, ((originX - 10)), originY + (((i) * (rowHeight))) - 32 - 10 - 8, i,
                                    weapons[((scrollOffset) + (i))].name,
                                    game.itemIcons[((((weapons[((scrollOffset) + (i))].grade) * (3))) + (((weapons[((scrollOffset) + (i))].level) % (3))))]);
                        }
                    } else {
                        // Shorter lists draw every entry; scrollOffset stays 0 for them, so
                        // scrollOffset + i stays inside the array.
                        for (int i = 0; i < weapons.length; i++) {
                            drawRow(g, ((originX - 10)), originY + (((i) * (rowHeight))) - 32 - 10 - 8, i,
                                    weapons[((scrollOffset) + (i))].name,
                                    game.itemIcons[((((weapons[((scrollOffset) + (i))].grade) * (3))) + (((weapons[((scrollOffset) + (i))].level) % (3))))]);
                        }
                    }

                    // 绘制滚动条
                    if (weapons != null) {
                        // The bar gets the absolute index against the list length, so it tracks
                        // the position in the whole list rather than in the window.
                        GameCanvas.drawProgressBar(g,
                                          ((((selectedIndex) + (scrollOffset)))), weapons.length,
                                          225, 40, 8, 180);
                    }
                    // 光标
                    game.drawSelector(g, game.selectorImage, originX - 3 - 20, originY + ((((selectedIndex) * (rowHeight))) - 50), 185);

                    // 信息面板
                    g.setClip(panelX, panelY + 40, ((panelWidth)), 20);
                    g.setColor(0xffffff);

                    // 滚动显示描述文本
                    if (descLines != null) {
                        // Joins the wrapped lines back into one string for a single-line marquee.
                        // Each frame moves it one pixel left from x 50, and the counter restarts
                        // once it passes the character count plus 80, so a 30-character text loops
                        // every 111 frames.
                        String fullText = "";
                        for (int i = 0; i < descLines.length; i++) {
                            fullText += descLines[i];
                        }
                        scrollTimer++;
                        if (scrollTimer > fullText.length() + 10 * 8) {
                            scrollTimer = 0;
                        }
                        g.drawString(fullText, 50 - scrollTimer, panelY + textLineOffset + 40, 0);
                    }
                }
                // The cost panel and the result box cover the list, because drawEnhancePanel
                // repaints the whole screen first.
                if (subState == 1) {
                    drawEnhancePanel(g);
                }
                if (subState == 2) {
                    // The panel is repainted under the result box every frame; drawResult then
                    // zeroes scrollTimer, which holds the marquee almost still while the box is
                    // up.
                    drawEnhancePanel(g);
                    drawResult(g, resultCode);
                }
                //恢复剪切区域
                GraphicsUtil.resetClip(g);
                GameCanvas.drawFrame(g, game.frameImages, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                break;
        }
    }


    /**
     * Draws the full cost-and-odds screen for the entry at selectedIndex + scrollOffset, with a
     * stacked weapon layout in state 1 and a side-by-side equipment layout in state 2, and
     * animates the description as paint does. It only reads bonusPercent and baseRate, which
     * update sets.
     */
    private void drawEnhancePanel(Graphics g) {
        // Fills the whole screen first, so nothing from the list view shows through the panel.
        GraphicsUtil.drawPanel(g, backgroundImages, 0x8D8689, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // 背景底图
        GameCanvas.drawTiledImage48(g, game.backgrounds[1], 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.fillTiled(g, game.backgrounds[0], panelX, buttonY - 25 - 55, panelWidth, 24 + 8);
        GameCanvas.drawFrame(g, game.titleFrameImages, panelX, buttonY - 25 - 55, panelWidth, 24 + 8);
        GraphicsUtil.drawOutlinedString(g, "强化", GameCanvas.screenWidth >> 1, buttonY - 25 + 2 - 50, 0x732712, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(game.okImage, ((panelX - 10 + 5)), GameCanvas.screenHeight - 20 + 10, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(game.backImage, ((((panelX - 10 + 5 + panelWidth + 5 + 5 + 5)))), GameCanvas.screenHeight - 20 + 10, 8 | 32);
        g.drawImage(game.labelImage, ((panelX - 10 + 5 + game.okImage.getWidth() + 5 + 5 + 5 + 10)), GameCanvas.screenHeight - 20 + 10, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(0);
        g.setColor(0xFFFFFF);
        GraphicsUtil.drawText(g, game.world.money + "",
                    game.digits0,
                    panelX + 15 + panelWidth - game.backImage.getWidth() - 65,
                    GameCanvas.screenHeight - 25);
        g.setColor(0);
        g.setColor(0xFFFFFF);
        //分割线
        g.drawLine(0, buttonY - 3 - 45, GameCanvas.screenWidth, buttonY - 3 - 45);
        g.setColor(0);
        if (state == 1) {
            g.drawString("强化金钱",
                         originX + 42 - 15,
                         originY + (((0) * (rowHeight))) + 2 - (5 + 5) - (16 + 12 + 2),
                         Graphics.TOP | Graphics.HCENTER);
            //强化的成功率
            g.drawString("几率",
                         originX + 42 - 20,
                         originY + (((1) * (rowHeight))) + 2 - (16 + 12 + 2),
                         Graphics.TOP | Graphics.HCENTER);
            // The int addition happens before the concatenation, so this prints one number: a base
            // price of 500 gives calcPrice 100, and a bonus of 3 adds 300 for 400.
            g.drawString(calcPrice(weapons[((selectedIndex) + (scrollOffset))].basePrice, 0) + bonusPercent * 100 + "",
                         originX + 85 + 2 + 28 - 10,
                         originY + (((0) * (rowHeight)))
                         + 2 - (5 + 5) - (16 + 12 + 2),
                         Graphics.TOP | Graphics.HCENTER);

            // The shown rate is baseRate + bonusPercent, for example 40 + 3 = 43%.
            g.drawString(((baseRate) + (bonusPercent)) + "%",
                         originX + 85 + 2 + 28 - 10,
                         originY + (((1) * (rowHeight)))
                         + 2 - 16 - 12 - 2,
                         Graphics.TOP | Graphics.HCENTER);
            // Anchor 16 + 3 + 1 is 20, TOP | LEFT. Both marker calls pass half of game.icon's
            // height, with a vertical start of 0 here and half the height in the next call, so the
            // two markers come from the two halves of the icon. This one shows only while the
            // bonus can still go down.
            if (bonusPercent > 0) {
                GraphicsUtil.drawRegion(g, game.icon, originX + 85 + 2 + 28 - 12,
                            originY + (((0) * (rowHeight))) + 2 - 5 - 5 - (16 * 2 + 6),
                            0,
                            0,
                            game.icon.getWidth(),
                            game.icon.getHeight() >> 1,
                            16 + 3 + 1);
            }
            // Shown only while the rate can still go up, matching the cap at 100 that update
            // applies.
            if (((baseRate) + (bonusPercent)) < 100) {
                GraphicsUtil.drawRegion(g, game.icon, originX + 85 + 2 + 28 - 12,
                            originY + (((0) * (rowHeight))) + 2 - 10 - 13,
                            0,
                            game.icon.getHeight() >> 1,
                            game.icon.getWidth(),
                            game.icon.getHeight() >> 1,
                            16 + 3 + 1);
            }
            // Same grade * 3 + level % 3 icon lookup as the list rows.
            g.drawImage(game.itemIcons[((((weapons[((scrollOffset) + (selectedIndex))].grade) * (3))) + (((weapons[((scrollOffset) + (selectedIndex))].level) % (3))))],
                                  originX + 2 + 10,
                                  originY + (((2) * (rowHeight)))
                        + 10 + 2 - 30,
                         Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.resetClip(g);
            g.drawString(weapons[((selectedIndex) + (scrollOffset))].name,
                         originX + 20 + 2 + 56 + 30, originY + (((2) * (rowHeight)))
                         + 10 + 2 - 30,
                         Graphics.TOP | Graphics.HCENTER);
            //血晶石
            g.drawImage(game.slotImage,
                        originX + 1 + 10,
                        originY + (((3) * (rowHeight)))
                                       + 10 + 1 - 30,
                        Graphics.TOP | Graphics.LEFT);
            // Drawn one pixel right of and below slotImage, the same pairing the equipment layout
            // uses.
            g.drawImage(overlayImage,
                        originX + 2 + 10,
                        originY + (((3) * (rowHeight)))
                                       + 10 + 2 - 30,
                        Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.resetClip(g);
            // The count comes straight from game.world.bloodStones, and each attempt that passes
            // both checks uses one.
            g.drawString("血晶石X" + game.world.bloodStones + "",
                         originX + 20 + 2 + 56 + 30, originY + (((3) * (rowHeight)))
                         + 10 + 2 - 30,
                         Graphics.TOP | Graphics.HCENTER);
            // Redraws the info strip 10 pixels higher than the list view does, at panelY + 30 =
            // 238, with frame rows at 238 and 270, while the text clip stays at 248.
            GameCanvas.drawTiledImage48(g, game.backgrounds[0], 0,
                              panelY + 30, GameCanvas.screenWidth, 32);

            GameCanvas.fillTiled(g, game.frameImages[1], 0,
                                panelY + 30, GameCanvas.screenWidth, 16);
            GameCanvas.fillTiled(g, game.frameImages[1], 0,
                                panelY + 30 + 16 * 2, GameCanvas.screenWidth, 16);

            g.setClip(panelX, panelY + 40, ((panelWidth)), 20);
            g.setColor(0);
            g.setColor(0xffffff);

            // Same marquee as the list view and it shares scrollTimer; opening the panel does not
            // reset it, so the text keeps scrolling from where the list left it.
            if (descLines != null) {
                String fullText = "";
                for (int i = 0; i < descLines.length; i++) {
                    fullText += descLines[i];
                }
                scrollTimer++;
                if (scrollTimer > fullText.length() + 10 * 8) {
                    scrollTimer = 0;
                }
                g.drawString(fullText, 50 - scrollTimer, panelY + textLineOffset + 40, 0);
            }
        } else if (state == 2) {
            // Equipment layout puts the labels on row 0 and the values on row 1. Its price adds
            // the bonus to the base price before calcPrice takes 20 percent, so base 500 with
            // bonus 3 shows (500 + 300) * 20 / 100 = 160.
            g.drawString("强化金钱", originX + 42, originY + (((0) * (rowHeight))) + 2 - (5 + 5), Graphics.TOP | Graphics.HCENTER);

            g.drawString("几率", originX + 85 + 2 + 28, originY + (((0) * (rowHeight))) + 2 - (5 + 5), Graphics.TOP | Graphics.HCENTER);
            //强化消耗的钱
            g.drawString(calcPrice(equipments[((selectedIndex) + (scrollOffset))].basePrice + bonusPercent * 100, 0) + "", originX + 42, originY + (((1) * (rowHeight))) + 2, Graphics.TOP | Graphics.HCENTER);
            //强化的成功率
            g.drawString(((baseRate) + (bonusPercent)) + "%", originX + 85 + 2 + 28, originY + (((1) * (rowHeight))) + 2, Graphics.TOP | Graphics.HCENTER);
            //装备图标
            g.setClip(originX + 2,
                               originY + (((2) * (rowHeight)))
                               + 10 + 2, 16 - 1,
                              16);
            // The clip set just above leaves a 15 by 16 window, and the strip is shifted left by
            // (iconIndex + grade) * 15, so iconIndex 2 with grade 1 moves it 45 pixels and shows
            // its fourth 15-pixel frame.
            g.drawImage(game.slotImage,
                        originX + 1
                        - ((((equipments[((selectedIndex) + (scrollOffset))].iconIndex) + (equipments[((selectedIndex) + (scrollOffset))].grade)))) *
                        ((16 - 1)), originY + (((2) * (rowHeight)))
                        + 10 + 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(overlayImage,
                        originX + 2
                        - ((((equipments[((selectedIndex) + (scrollOffset))].iconIndex) + (equipments[((selectedIndex) + (scrollOffset))].grade)))) *
                        ((16 - 1)), originY + (((2) * (rowHeight)))
                        + 10 + 2, Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.resetClip(g);
            //装备名称
            g.drawString(equipments[((selectedIndex) + (scrollOffset))].name + "+" + 0,
                         originX + 20 + 2 + 56, originY + (((2) * (rowHeight)))
                         + 10 + 2, Graphics.TOP | Graphics.HCENTER);
            // Same 15 by 16 window one row lower; the fixed 180-pixel shift selects the strip
            // frame at 180 / 15 = 12.
            g.setClip(originX + 2,
                              originY + (((3) * (rowHeight)))
                              + 10 + 2, 16 - 1,
                              16);
            //血晶石
            g.drawImage(game.slotImage,
                        originX + 1 - 180, originY + (((3) * (rowHeight)))
                        + 10 + 1, Graphics.TOP | Graphics.LEFT);
            g.drawImage(overlayImage,
                        originX + 2 - 180, originY + (((3) * (rowHeight)))
                        + 10 + 2, Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.resetClip(g);
            //血晶石个数
            g.drawString("血晶石X" + game.world.bloodStones + "",
                         originX + 20 + 2 + 56, originY + (((3) * (rowHeight)))
                         + 10 + 2, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xB9B2B5);

            // Grey strip behind the description, 4 pixels narrower than the panel and 24 high,
            // starting 2 pixels above panelY.
            g.fillRect(((panelX + 2)), ((panelY - 2)), ((panelWidth - 4)), 16 + 8);

            // The 20-pixel clip shows one line at a time; the next line waits 20 pixels lower and
            // slides in as textLineOffset falls.
            g.setClip(panelX, panelY, panelWidth, 20);

            g.setColor(0);
            g.setColor(0xffffff);

            // 逐行滚动显示描述文本
            g.drawString(descLines[linePos],
                                        GameCanvas.screenWidth / 2,
                                        panelY
                                        + textLineOffset,
                                        Graphics.HCENTER | Graphics.TOP);
            if (linePos < descLines.length - 1) {
                g.drawString(descLines[linePos + 1],
                                            GameCanvas.screenWidth / 2,
                                            panelY
                                            + 20 + textLineOffset,
                                            Graphics.HCENTER | Graphics.TOP);
            } else {
                if ((linePos) == (descLines.length - 1)) {
                    g.drawString(descLines[0], GameCanvas.screenWidth / 2,
                                                panelY
                                                + 20 + textLineOffset,
                                                Graphics.HCENTER | Graphics.TOP);
                }
            }
            if(subState == 1){
                scrollTimer++;
                if (scrollTimer > 20) {
                    textLineOffset--;
                    if(textLineOffset < -20){
                    linePos++;
                    scrollTimer = 0;
                    textLineOffset = 0;
                    if (linePos > descLines.length - 1) {
                        linePos = 0;
                    }
                  }
               }

            }

        }
    }


    /**
     * Draws a centred message box over whatever is already on screen and widens it on each call;
     * it clears the clip first so the box is not cut down to the description strip.
     */
    private void drawResult(Graphics g, int result) {
        //取消剪切区域
        GraphicsUtil.resetClip(g);
        String msg = "";
        // An unknown code leaves msg empty, and the box is drawn with no text.
        switch (result) {
            case 0:
                msg = "强化成功";
                break;
            case 1:
                msg = "强化失败";
                break;
            case 2:
                msg = "金钱不足";
                break;
            case 3:
                msg = "血晶石不够";
                break;
            case 4:
               msg="达到最大等级";
              break;
        }
        // Zeroing scrollTimer on every call keeps the description behind the box from scrolling
        // on.
        scrollTimer = 0;
        // From 0 the counter gains 11 per call (11, 22, up to 132, then 143), then clamps to 136
        // and stays there, because each later call adds 1 and is clamped back.
        animTimer++;
        if (animTimer >= 16 * 8 + 1 + 7) {
            animTimer = 16 * 8 + 1 + 7;
        } else {
            animTimer += 10;
        }
        // 绘制操作结果消息（带背景框）
        int msgWidth = animTimer + 40;
        // The box is animTimer + 40 wide, 51 pixels on its first frame and 176 once settled; it is
        // 30 high and centred, with the text 5 pixels below its top.
        GraphicsUtil.drawPanel(g, backgroundImages, 0xECECE1,
                          GameCanvas.screenWidth / 2 - msgWidth / 2,
                          GameCanvas.screenHeight / 2 - 15,
                          msgWidth, 30);
        g.setColor(0x442828);
        g.drawString(msg, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 15 + 5, Graphics.TOP | Graphics.HCENTER);

    }


    /**
     * The price is a percentage of basePrice that grows with level: (level + 1) * 20 percent up to
     * level 3, (level + 1) * 40 for levels 4 and 5, 7 * 60 = 420 percent at level 6, and 0 above
     * level 6. Integer division truncates, so base 503 at level 0 gives 503 * 20 / 100 = 100.
     * Every call here passes level 0.
     */
    private static int calcPrice(int basePrice, int level) {
        int price = 0;
        if (level <= 3) {
            price = ((basePrice) * ((((level + 1) * 20)))) / (100);
        } else if (level == 4 || level == 5) {
            price = ((basePrice) * ((((level + 1) * 40)))) / (100);
        }else if (level == 6) {
            price = ((basePrice) * ((((level + 1) * 60)))) / (100);
        }
        return price;
    }


    /**
     * Handles one frame of input for the current state and subState; every change to money, blood
     * stones and items made by this screen happens here.
     */
    public final void update() {
        switch (state) {
            case 0: // 主菜单
                // Up and Down clamp menuIndex to 0..1 rather than wrapping.
                if (GameCanvas.keyUp) {
                    GameCanvas.clearKeys();
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 0;
                    }
                }
                if (GameCanvas.keyDown) {
                    GameCanvas.clearKeys();
                    menuIndex++;
                    if (menuIndex > menuLabels.length - 1) {
                        menuIndex = menuLabels.length -  1;
                    }
                }
                if (GameCanvas.keyFire || GameCanvas.keyConfirm) {
                    GameCanvas.clearKeys();
                    switch (menuIndex) {
                        case 0:
                            // loadWeapons runs before the cursor reset and reads selectedIndex +
                            // scrollOffset for the first description; both are already 0 on every
                            // path that returns to this menu.
                            state = 1;
                            loadWeapons();
                            selectedIndex = 0;
                            scrollOffset = 0;
                            menuIndex = 0;
                            lastIndex = 0;
                            break;

                        case 1:
                            // Setting GameCanvas.gameState to 1 hands control away from this
                            // screen, and Back does the same.
                            GameCanvas.gameState = 1;
                            break;
                    }
                }
                if (GameCanvas.keyBack) {
                    GameCanvas.clearKeys();
                   GameCanvas.gameState = 1;
                }
              break;
            case 1:
                if (subState == 0) {
                    if (weapons != null) {
                        // Opening the cost panel fixes baseRate at 40 through baseSuccessRate(0).
                        if (GameCanvas.keyFire || GameCanvas.keyConfirm) {
                            GameCanvas.clearKeys();
                            subState = 1;
                            baseRate = baseSuccessRate(0);
                        }
                        // Up moves the cursor until row 0, then scrolls the window back one entry
                        // per press, and at the top of the list nothing moves. In every case the
                        // description is rewrapped and its scroller restarted.
                        if (GameCanvas.keyUp) {
                            GameCanvas.clearKeys();
                            if (selectedIndex == 0) {
                                if (scrollOffset == 0) {
                                    selectedIndex = 0;
                                } else {
                                    scrollOffset--;
                                }
                            } else {
                                selectedIndex--;
                            }
                            linePos = 0;
                            textLineOffset = 0;
                            scrollTimer = 0;
                            descLines = GraphicsUtil.wrapText(weapons[((selectedIndex) + (scrollOffset))].description, 50 * 2);
                            lastIndex = selectedIndex;
                        }
                        // Down moves the cursor to the last visible row, then scrolls while
                        // entries remain. With 8 weapons the cursor stops at row 4 and the offset
                        // climbs to 3, making index 7 the last one reached.
                        if (GameCanvas.keyDown) {
                            GameCanvas.clearKeys();
                            int visibleCount = weapons.length > maxVisibleRows ? maxVisibleRows : weapons.length;
                            if (selectedIndex >= visibleCount - 1) {
                                selectedIndex = visibleCount - 1;
                                if (((selectedIndex) + (scrollOffset)) < weapons.length - 1) {
                                    scrollOffset++;
                                }
                            } else {
                                selectedIndex++;
                            }

                            linePos = 0;
                            textLineOffset = 0;
                            scrollTimer = 0;
                            descLines = GraphicsUtil.wrapText(weapons[((selectedIndex) + (scrollOffset))].description, 50 * 2);
                            lastIndex = selectedIndex;
                        }
                    }
                    // Back returns to the welcome menu with the cursor zeroed; weapons and
                    // descLines stay loaded until the menu's first entry reloads them.
                    if (GameCanvas.keyBack) {
                        GameCanvas.clearKeys();
                        selectedIndex = 0;
                        scrollOffset = 0;
                        state = 0;
                    }

                } else if (subState == 1) {
                    if (GameCanvas.keyBack) {
                        GameCanvas.clearKeys();
                        subState = 0;
                    }
                    // Up lowers the bonus to a floor of 0; Down raises it until baseRate +
                    // bonusPercent reaches 100.
                    if (GameCanvas.keyUp) {
                        GameCanvas.clearKeys();
                        bonusPercent--;
                        if (bonusPercent <= 0) {
                            bonusPercent = 0;
                        }
                    }
                    if (GameCanvas.keyDown) {
                        GameCanvas.clearKeys();
                        bonusPercent++;
                        if (((baseRate) + (bonusPercent)) >= 100) {
                            bonusPercent = ((100) - (baseRate));
                        }
                    }
                    // A weapon at level 70 or above gets result 4 at once and is not charged, and
                    // each failed check also clears the bonus.
                    if (GameCanvas.keyFire || GameCanvas.keyConfirm) {
                        GameCanvas.clearKeys();
                        if (weapons[((selectedIndex) + (scrollOffset))].level
                                < 70) {
                            // The charge is the level-0 price plus 100 per bonus point, the number
                            // the panel shows, and it is only taken after the money and blood-stone
                            // checks both pass.
                            if (game.world.money >= ((calcPrice(weapons[((selectedIndex) + (scrollOffset))].basePrice, 0))) + 100 * bonusPercent) {
                                if (game.world.bloodStones > 0) {
                                    game.world.money -= ((calcPrice(weapons[((selectedIndex) + (scrollOffset))].basePrice, 0))) + 100 * bonusPercent;
                                    game.world.bloodStones--;
                                    boolean isLuck = GraphicsUtil.randomChance((((baseRate) + (bonusPercent))), 100); // 按成功率随机判定
                                    // On success the bag upgrades the item by its id. Both
                                    // outcomes set animTimer to 0, so the result box grows from
                                    // its smallest width.
                                    if (isLuck == true) {
                                        game.world.bag.upgradeItem(weapons[((selectedIndex) + (scrollOffset))].
                                                      itemId, 0);
                                        subState = 2;
                                        animTimer = 0;
                                        resultCode = 0;
                                    } else {
                                        resultCode = 1;
                                        subState = 2;
                                        animTimer = 0;
                                    }
                                } else {
                                    resultCode = 3;
                                    bonusPercent = 0;
                                    subState = 2;
                                    animTimer = 0;
                                }
                            } else {
                                resultCode = 2;
                                bonusPercent = 0;
                                subState = 2;
                                animTimer = 0;
                            }
                        } else {
                          resultCode = 4;
                          bonusPercent = 0;
                          subState = 2;
                          animTimer = 0;
                        }
                    }
                } else if (subState == 2) {
                    // Confirming a result reloads the whole weapon list from the bag with the
                    // cursor back at the top, so upgraded levels and icons show.
                    if (GameCanvas.keyFire || GameCanvas.keyConfirm) {
                        GameCanvas.clearKeys();
                        subState = 0;
                        resultCode = 0;
                        bonusPercent = 0;
                        selectedIndex = 0;
                        scrollOffset = 0;
                        menuIndex = 0;
                        lastIndex = 0;
                        // Called after the indices are zeroed, so the fresh description belongs to
                        // entry 0.
                        loadWeapons();
                     }
                }
           break;
           // Equipment enhancement follows the weapon flow with the equipments array, but uses its
           // own level check and resets different fields.
           case 2:
                if (subState == 0) {
                    if (equipments != null) {
                        if (GameCanvas.keyFire || GameCanvas.keyConfirm) {
                            GameCanvas.clearKeys();
                            subState = 1;
                            baseRate = baseSuccessRate(0);
                        }
                        if (GameCanvas.keyUp) {

                            GameCanvas.clearKeys();
                            if (selectedIndex == 0) {
                                if (scrollOffset == 0) {
                                    selectedIndex = 0;
                                } else {
                                    scrollOffset--;
                                }
                            } else {
                                selectedIndex--;
                            }
                            linePos = 0;
                            textLineOffset = 0;
                            scrollTimer = 0;
                            descLines = GraphicsUtil.wrapText(equipments[((selectedIndex) + (scrollOffset))].description, 50 * 2);
                            lastIndex = selectedIndex;
                        }
                        if (GameCanvas.keyDown) {
                            GameCanvas.clearKeys();
                            int visibleCount = equipments.length > maxVisibleRows ? maxVisibleRows : equipments.length;
                            if (selectedIndex >= visibleCount - 1) {
                                selectedIndex = visibleCount - 1;
                                if (((selectedIndex) + (scrollOffset)) < equipments.length - 1) {
                                    scrollOffset++;
                                }
                            } else {
                                selectedIndex++;
                            }

                            linePos = 0;
                            textLineOffset = 0;
                            scrollTimer = 0;
                            descLines = GraphicsUtil.wrapText(equipments[((selectedIndex) +
                                                      (scrollOffset))].description, 50 * 2);
                            lastIndex = selectedIndex;
                        }
                    }
                    if (GameCanvas.keyBack) {
                        GameCanvas.clearKeys();
                        selectedIndex = 0;
                        scrollOffset = 0;
                        state = 0;
                    }

                } else if (subState == 1) {
                    if (GameCanvas.keyBack) {
                        GameCanvas.clearKeys();
                        subState = 0;
                    }
                    if (GameCanvas.keyUp) {
                        GameCanvas.clearKeys();
                        bonusPercent--;
                        if (bonusPercent <= 0) {
                            bonusPercent = 0;
                        }
                   }
                   if (GameCanvas.keyDown) {
                       GameCanvas.clearKeys();
                       bonusPercent++;
                       if (((baseRate) + (bonusPercent)) >= 100) {
                           bonusPercent = ((100) - (baseRate));
                       }
                   }

                   if (GameCanvas.keyFire || GameCanvas.keyConfirm) {
                       GameCanvas.clearKeys();
                       // Integer division needs level / 10 to be at least 1, so only equipment of
                       // level 10 or more can be enhanced; level 9 gives 0 and result 4.
                       if (((0))
                               < equipments[((selectedIndex) + (scrollOffset))].
                               level / 10) {
                           if (game.world.money >= ((calcPrice(equipments[((selectedIndex) + (scrollOffset))].basePrice, 0))) +
                                            100 * bonusPercent) {
                               if (game.world.bloodStones > 0) {
                                   game.world.money -= ((calcPrice(equipments[((selectedIndex) + (scrollOffset))].basePrice, 0))) +
                                               100 * bonusPercent;
                                   game.world.bloodStones--;
                                   boolean isLuck = GraphicsUtil.randomChance((((baseRate) + (bonusPercent))), 100); // 按成功率随机判定
                                   if (isLuck == true) {
                                       game.world.bag.upgradeItem(equipments[((selectedIndex) + (scrollOffset))].itemId, 0);
                                       resultCode = 0;
                                       subState = 2;

                                   } else {
                                       resultCode = 1;
                                       subState = 2;
                                   }
                               } else {
                                   resultCode = 3;
                                   subState = 2;
                               }
                           } else {
                               resultCode = 2;
                               subState = 2;
                           }
                       } else {
                           resultCode = 4;
                           subState = 2;
                       }

                       // The cursor returns to the first entry whatever the outcome, so the result
                       // view and any later panel refer to entry 0.
                       selectedIndex = 0;
                       scrollOffset = 0;
                   }
                } else if (subState == 2) {
                    if (GameCanvas.keyFire || GameCanvas.keyConfirm) {
                        GameCanvas.clearKeys();
                        subState = 0;
                        resultCode = 0;
                        bonusPercent = 0;
                        // The attempt has already moved the cursor to entry 0, so the description
                        // loadEquipments wraps belongs to the first entry.
                        loadEquipments();
                        selectedIndex = 0;
                        scrollOffset = 0;
                        menuIndex = 0;
                        lastIndex = 0;
                    }
                }
              break;
        }
    }
    /**
     * 加载所有武器
     */
    private void loadWeapons() {
        // Asks the bag to load category 0, then builds one ChestReward per row of bag.items from
        // that row's entries at positions 0 and 2. weapons is nulled first, so a null items table
        // leaves no list. Any exception is printed, and the fields keep whatever was assigned
        // before it.
        try {
            game.world.bag.loadCategory(0);
            weapons = null;
            if (game.world.bag.items != null) {
                weapons = new ChestReward[game.world.bag.items.length];
                for (int i = 0; i < game.world.bag.items.length; i++) {
                    weapons[i] = new ChestReward(((game.world.bag.items[i][0])), 
                                                                 ((game.world.bag.items[i][2])));
                }
                descLines = null;
                linePos = 0;
                textLineOffset = 0;
                scrollTimer = 0;
                // Uses the current selectedIndex + scrollOffset, so the indices must already point
                // into the new list.
                descLines = GraphicsUtil.wrapText(weapons[((selectedIndex) + (scrollOffset))].description, 50 * 2);
            }
        } catch (Exception e) {
        	System.out.println("创建所有武器出错"+e);
        }
    }
    // 加载所有装备
    private void loadEquipments() {
        // Same copy as loadWeapons, for bag category 4 into equipments.
        try {
            game.world.bag.loadCategory(4);
            equipments = null;
            if (game.world.bag.items != null) {
                equipments = new ChestReward[game.world.bag.items.length];
                for (int i = 0; i < game.world.bag.items.length; i++) {
                    equipments[i] = new ChestReward(((game.world.bag.items[i][0])), 
                                                                    ((game.world.bag.items[i][2])));
                }
                descLines = null;
                linePos = 0;
                textLineOffset = 0;
                scrollTimer = 0;
                descLines = GraphicsUtil.wrapText(equipments[((selectedIndex) + (scrollOffset))].description, 50 * 2);
            }
        } catch (Exception e) {
	        System.out.println("创建所有装备出错"+e);
        }
    }
    
    /**
     * 根据阶段返回基础成功率（百分比）
     * @param stage int
     */
   private static int baseSuccessRate(int stage) {
       // Stage 4 or below gives 65 - 25 = 40 percent, stage 5 gives 80, 6 gives 70, 7 gives 60,
       // and any higher stage 0. update calls it only with stage 0, so the panel starts at 40.
       int baseLuck = 0;
       if (stage <= 4) {
           baseLuck = 65 - 25;
       } else if (stage == 5) {
           baseLuck = 80;
       } else if (stage == 6) {
           baseLuck = 70;
       } else if (stage == 7) {
           baseLuck = 60;
       }
       return baseLuck;
   }

    /**
     * 参数说明：g - Graphics 对象
     * rowX - 行的 X 坐标
     * rowY - 行的 Y 坐标
     * rowIndex - 当前绘制的是第几行（从 0 开始）
     * name - 武器名（行的标题）
     * icon - 行要显示的图标
     */
    private void drawRow(Graphics g, 
                     int rowX, int rowY, int rowIndex, 
                     String name, Image icon) {
        // Both branches draw the icon at (rowX + 2, rowY + 2) and the name centred 108 pixels
        // right of rowX, which is x 148 for the list's rowX of 40. They differ only in name
        // colour. Each ends by setting the clip to the full screen, so later drawing in paint is
        // not limited.
        if (lastIndex != rowIndex) {
            GraphicsUtil.resetClip(g);
            g.drawImage(icon, ((rowX + 5 - 3)), rowY + 5 - 3, Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.resetClip(g);
            g.setColor(0);
            g.drawString(name, rowX + 15 + 24 + 39 + 30, rowY + 5 - 3, Graphics.TOP | Graphics.HCENTER);
            GraphicsUtil.resetClip(g);
            g.setColor(0xffffff);
            g.drawString("", rowX + 15 + 24 + 75 + 4 + 2 + 19, rowY + 5 - 3, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        } else {
            GraphicsUtil.resetClip(g);
            g.drawImage(icon, ((rowX + 5 - 3)), rowY + 5 - 3, Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.resetClip(g);
            g.setColor(0xffffff);
            g.drawString(name, rowX + 15 + 24 + 39 + 30, rowY + 5 - 3, Graphics.TOP | Graphics.HCENTER);
            GraphicsUtil.resetClip(g);
            g.setColor(0xFFFFFF);
            g.drawString("", rowX + 15 + 24 + 75 + 4 + 2 + 19, rowY + 5 - 3, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    /**
     * 释放资源
     */
    public final void release() {
        // Drops the lists, skin images and description so they can be collected, then asks the VM
        // to run the collector.
        weapons = null;
        equipments = null;
        backgroundImages = null;
        overlayImage = null;
        descLines = null;
        System.gc();
    }
}
