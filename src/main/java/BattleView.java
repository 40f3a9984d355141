import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle-screen renderer. Each draw method switches on phase and paints one sub-screen, reading
 * cursor state (actionStep, scrollOffset3, selectedIndex) that other members of this class keep.
 */
public final class BattleView {
    private int state = -1;
    private int playerCount = 0;
    private int selectedIndex = 0;
    private int activeIndex = 0;
    private int actionStep = 0;
    private int partyIndex = 0;
    private int cursorY = 0;
    private int actionMode = 0;
    private int scrollOffset3 = 0;
    private int phase = 0;
    private static int actionPhase = 0;
    private int choiceCount = 0;
    private int[] selectedSlots = null;
    private int comboFrame = 0;
    private int hitCount = 0;
    private int[] menuItemIndices = new int[7];

    private int textScroll = 0;

    private GameData gameData = null;
    private Unit[] allies = null;
    private Unit[] enemyUnits = null;
    private Unit activeUnit = null;
    private String[] messageLines = null;
    private int labelCount = 0;

    private int[][] heroPositions = null;
    private int[][] enemyPositions = null;

    private int[] escapeImageOrder = null;

    private Image[] buttonImages = null;
    private Image[] skillIconsSet1 = null;
    private Image[] arrowImages = null;
    private Image[] battleImages = null;
    boolean dirty = false;

    private void drawItemScreen(Graphics graphics) {
        Painter.resetClip(graphics);
        switch (phase) {
            case 0:
                graphics.setColor(-1);
                graphics.drawString("使用药品", 30, 8, 20);
                int _cW = Screen.width - 80;
                int _cH = 123;
                int _cX = 40;
                int _cY = (Screen.height >> 1) - 60;
                int _iH = 30;
                Painter.resetClip(graphics);
                // 道具列表绘制
                graphics.setColor(16639936);
                graphics.fillRect(_cX, _cY, _cW, _cH);
                if (gameData.bonusTracker.entries != null) {
                    if (gameData.bonusTracker.entries.length <= 3) {
                        for (int i4 = 0; i4 < gameData.bonusTracker.entries.length; i4++) {
                            graphics.setColor(6045739);
                            graphics.drawString(gameData.bonusTracker.entries[i4].name, Screen.width >> 1, _cY + 10 + i4 * _iH, 17);
                        }
                        graphics.setColor(16639936);
                        // The highlight box starts 3 pixels above the text baseline row and is one
                        // row tall (30). Row 0 covers _cY+7 to _cY+37.
                        graphics.fillRect(_cX, _cY + 10 + _iH * actionStep - 3, _cW, _iH);
                        graphics.setColor(116001);
                        // The highlighted entry is actionStep + scrollOffset3. With three or fewer
                        // entries the list never scrolls, so this index stays inside entries only
                        // while scrollOffset3 is 0 and actionStep is below entries.length.
                        graphics.drawString(gameData.bonusTracker.entries[actionStep + scrollOffset3].name, Screen.width >> 1, _cY + 10 + _iH * actionStep, 17);
                        graphics.setColor(13749445);
                        // This strip runs from _cY+92 to _cY+122 (120+5-30-3 = 92). It sits inside
                        // the 123-pixel panel, so it overlaps the third list row.
                        graphics.fillRect(_cX, _cY + 120 + 5 - 30 - 3, _cW, 30);
                        graphics.setColor(787094);
                        graphics.drawString(gameData.bonusTracker.entries[actionStep + scrollOffset3].count + "个", Screen.width >> 1, _cY + 120 + 5 - 30, 17);
                        // Descriptions are clipped to a 194x50 band near the bottom, so scrolled
                        // text cannot spill over the list above. The full-screen clip must be
                        // restored afterwards, which the code does below.
                        graphics.setClip(23, Screen.height - 50, 194, 50);
                        // 描述过长时横向滚动
                        if ((Texts.describeItem(gameData.bonusTracker.entries[actionStep + scrollOffset3])).length() * Screen.fontWidth > 180) {
                            // textScroll is shared with the skill list and is never reset here, so
                            // a new entry keeps the scroll position of the previous one.
                            textScroll++;
                            if (textScroll > ((Texts.describeItem(gameData.bonusTracker.entries[actionStep + scrollOffset3])).length() - 4) * Screen.fontWidth) {
                                textScroll = -Screen.width + 30;
                            }
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString(Texts.describeItem(gameData.bonusTracker.entries[actionStep + scrollOffset3]), 20 - textScroll, Screen.height - 30, 20);
                        } else {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString(Texts.describeItem(gameData.bonusTracker.entries[actionStep + scrollOffset3]), Screen.width >> 1, Screen.height - 30, 17);
                        }
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                    } else {
                        // With more than three entries only a three-row window is drawn, starting
                        // at scrollOffset3. actionStep is the row inside that window (0..2).
                        for (int i4 = 0; i4 < 3; i4++) {
                            graphics.setColor(6045739);
                            graphics.drawString(gameData.bonusTracker.entries[i4 + scrollOffset3].name, Screen.width >> 1, _cY + 10 + i4 * _iH, 17);
                        }
                        graphics.setColor(16639936);
                        graphics.fillRect(40, _cY + 10 + _iH * actionStep - 3, _cW, _iH);
                        graphics.setColor(116001);
                        graphics.drawString(gameData.bonusTracker.entries[actionStep + scrollOffset3].name, Screen.width >> 1, _cY + 10 + _iH * actionStep, 17);
                        graphics.setColor(13749445);
                        graphics.fillRect(40, _cY + 120 + 5 - 30 - 3, _cW, 30);
                        graphics.setColor(787094);
                        graphics.drawString(gameData.bonusTracker.entries[actionStep + scrollOffset3].count + "个", Screen.width >> 1, _cY + 120 + 5 - 30, 17);
                        graphics.setClip(23, Screen.height - 50, 194, 50);
                        if ((Texts.describeItem(gameData.bonusTracker.entries[actionStep + scrollOffset3])).length() * Screen.fontWidth > 180) {
                            textScroll++;
                            if (textScroll > ((Texts.describeItem(gameData.bonusTracker.entries[actionStep + scrollOffset3])).length() - 4) * Screen.fontWidth) {
                                textScroll = -Screen.width + 30;
                            }
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString(Texts.describeItem(gameData.bonusTracker.entries[actionStep + scrollOffset3]), 20 - textScroll, Screen.height - 30, 20);
                        } else {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString(Texts.describeItem(gameData.bonusTracker.entries[actionStep + scrollOffset3]), Screen.width >> 1, Screen.height - 30, 17);
                        }
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                    }
                }

                if (gameData.bonusTracker.entries != null) {
                    // The bar position is the absolute entry index, out of the total entry count,
                    // so it reflects scrolling.
                    Screen.drawProgressBar(graphics, actionStep + scrollOffset3, gameData.bonusTracker.entries.length, Screen.width - 60, (Screen.height >> 1) - 60 + 15, 8, 70);
                } else {
                    graphics.setColor(6045739);
                    graphics.drawString("无物品", Screen.width / 2, Screen.height / 2 - 30, 17);
                }

                // 绘制单一可滚动边框
                Painter.drawFrameBox(graphics, battleImages, _cX, _cY, _cW, _cH);
                break;
            case 1:

                // Kind 0 targets a single hero, and only the active hero is marked. Any other kind
                // marks every ally.
                if (gameData.bonusTracker.entries[actionStep + scrollOffset3].kind == 0) {
                    // 绘制主角

                    activeUnit.setFrame(0);
                    // Sprites are drawn with their bottom edge on the stored position: y minus the
                    // sprite height gives the top-left corner.
                    activeUnit.paint(graphics, heroPositions[activeIndex][0], heroPositions[activeIndex][1] - allies[activeIndex].battleSprite.getHeight());
                    drawLineup(graphics, activeIndex);
                } else {
                    //绘制全体
                    for (int i1 = 0; i1 < playerCount; i1++) {
                        // Every ally slot is marked with the same activeUnit marker. Its frame is
                        // reset to 0 before each paint.
                        activeUnit.setFrame(0);
                        activeUnit.paint(graphics, heroPositions[i1][0], heroPositions[i1][1] - allies[i1].battleSprite.getHeight());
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
                int i1 = (Screen.width - 80);
                Painter.resetClip(graphics);
                // The popup is centered on the screen horizontally (40 pixels margin on each side)
                // and starts 15 pixels above the vertical middle. The failure popup in phase 5
                // uses a height of 35 instead of 33.
                Painter.drawTintedFrame(graphics, battleImages, 16639936, 40, (Screen.height >> 1) - 15, i1, 33);
                graphics.setColor(4466728);
                graphics.drawString("逃跑成功", Screen.width >> 1, (Screen.height >> 1) - 15 + 5, 17);

                break;
            case 5:

                // 不能使用提示
                i1 = (Screen.width - 80);
                Painter.resetClip(graphics);
                Painter.drawTintedFrame(graphics, battleImages, 16639936, 40, (Screen.height >> 1) - 15, i1, 35);
                graphics.setColor(4466728);

                graphics.drawString("不能使用", Screen.width >> 1, (Screen.height >> 1) - 15 + 5, 17);

                break;
            case 6:
                break;
            case 7:
                break;
        }
    }

    /**
     * Same layout as the item list, but the entries are talents. The row for the hero is chosen by
     * escapeImageOrder[selectedIndex], and the column by the menuItemIndices entry of the visible
     * row.
     */
    private void drawSkillScreen(Graphics graphics) {
        Painter.resetClip(graphics);
        switch (phase) {
            case 0:
                graphics.setColor(-1);
                graphics.drawString("使用技能", 30, 8, 20);
                int _cW2 = Screen.width - 80;
                int _cH2 = 123;
                int _cX2 = 40;
                int _cY2 = (Screen.height >> 1) - 60;
                int _iH2 = 30;
                Painter.resetClip(graphics);
                // 技能列表绘制
                graphics.setColor(16639936);
                graphics.fillRect(_cX2, _cY2, _cW2, _cH2);
                if (choiceCount != 0) {
                    // choiceCount is the number of filled slots in menuItemIndices, which holds 7,
                    // so at most 7 skills can be listed.
                    if (choiceCount <= 3) {
                        for (int i4 = 0; i4 < choiceCount; i4++) {
                            graphics.setColor(6045739);
                            graphics.drawString(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[i4]].title, Screen.width >> 1, _cY2 + 10 + i4 * _iH2, 17);
                        }
                        graphics.setColor(16639936);
                        // The skill highlight is 27 pixels tall (_iH2 - 3), slightly shorter than
                        // the 30-pixel row pitch used for the text.
                        graphics.fillRect(_cX2, _cY2 + 10 + _iH2 * actionStep - 3, _cW2, _iH2 - 3);
                        graphics.setColor(116001);
                        graphics.drawString(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[actionStep + scrollOffset3]].title, Screen.width >> 1, _cY2 + 10 + _iH2 * actionStep, 17);
                        graphics.setColor(13749445);
                        // The detail strip spans _cY2+95 to _cY2+122 (120+5-30+3-3 = 95), just
                        // inside the bottom of the 123-pixel panel.
                        graphics.fillRect(_cX2, _cY2 + 120 + 5 - _iH2 + 3 - 3, _cW2, _iH2 - 3);
                        graphics.setColor(787094);
                        graphics.drawString(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[actionStep + scrollOffset3]].detail, Screen.width >> 1, _cY2 + 120 + 5 - _iH2 + 3, 17);
                        graphics.setClip(23, Screen.height - 50, 194, 50);
                        // 描述过长时横向滚动
                        if ((Texts.describeSkill(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[actionStep + scrollOffset3]])).length() * Screen.fontWidth > 180) {
                            textScroll++;
                            if (textScroll > ((Texts.describeSkill(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[actionStep + scrollOffset3]])).length() - 4) * Screen.fontWidth) {
                                textScroll = -Screen.width + 30;
                            }
                            graphics.setColor(-1);
                            graphics.drawString(Texts.describeSkill(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[actionStep + scrollOffset3]]), 20 - textScroll, Screen.height - 30, 20);
                        } else {
                            graphics.setColor(-1);
                            graphics.drawString(Texts.describeSkill(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[actionStep + scrollOffset3]]), Screen.width >> 1, Screen.height - 30, 17);
                        }
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                    } else {
                        for (int i4 = 0; i4 < 3; i4++) {
                            graphics.setColor(6045739);
                            graphics.drawString(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[i4 + scrollOffset3]].title, Screen.width >> 1, _cY2 + 10 + i4 * _iH2, 17);
                        }
                        graphics.setColor(16639936);
                        graphics.fillRect(_cX2, _cY2 + 10 + _iH2 * actionStep - 3, _cW2, _iH2 - 3);
                        graphics.setColor(116001);
                        graphics.drawString(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[actionStep + scrollOffset3]].title, Screen.width >> 1, _cY2 + 10 + _iH2 * actionStep, 17);
                        graphics.setColor(13749445);
                        graphics.fillRect(_cX2, _cY2 + 120 + 5 - _iH2 + 3 - 3, _cW2, _iH2 - 3);
                        graphics.setColor(787094);
                        graphics.drawString(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[actionStep + scrollOffset3]].detail, Screen.width >> 1, _cY2 + 120 + 5 - _iH2 + 3, 17);
                        graphics.setClip(23, Screen.height - 50, 194, 50);
                        if ((Texts.describeSkill(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[actionStep + scrollOffset3]])).length() * Screen.fontWidth > 180) {
                            textScroll++;
                            if (textScroll > ((Texts.describeSkill(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[actionStep + scrollOffset3]])).length() - 4) * Screen.fontWidth) {
                                textScroll = -Screen.width + 30;
                            }
                            graphics.setColor(-1);
                            graphics.drawString(Texts.describeSkill(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[actionStep + scrollOffset3]]), 20 - textScroll, Screen.height - 30, 20);
                        } else {
                            graphics.setColor(-1);
                            graphics.drawString(Texts.describeSkill(gameData.talents[escapeImageOrder[selectedIndex]][menuItemIndices[actionStep + scrollOffset3]]), Screen.width >> 1, Screen.height - 30, 17);
                        }
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                    }
                }
                // When choiceCount is 0, no list or progress bar is drawn. Only the empty frame
                // appears.
                if (choiceCount != 0) {
                    Screen.drawProgressBar(graphics, actionStep + scrollOffset3, choiceCount, Screen.width - 60, (Screen.height >> 1) - 60 + 15, 8, 70);
                }
                Painter.drawFrameBox(graphics, battleImages, _cX2, _cY2, _cW2, _cH2);

                break;
            case 1:

                // actionPhase is static, so every BattleView instance shares it. The target
                // markers only show while it is 0.
                if (actionPhase == 0) {
                    // Each chosen enemy slot gets a marker. selectedSlots must hold at least one
                    // entry, because drawHeroInfo reads slot 0 below.
                    for (int i1 = 0; i1 < selectedSlots.length; i1++) {
                        activeUnit.setFrame(0);
                        activeUnit.paint(graphics, enemyPositions[selectedSlots[i1]][0], enemyPositions[selectedSlots[i1]][1] - enemyUnits[selectedSlots[i1]].battleSprite.getHeight());
                    }
                }
                drawHeroInfo(graphics, selectedSlots[0]);
                break;
            case 2:
                if (actionPhase == 0) {
                    // Only the first selected slot is marked, even if more are selected.
                    for (int i1 = 0; i1 < 1; i1++) {
                        activeUnit.setFrame(0);
                        activeUnit.paint(graphics, heroPositions[selectedSlots[i1]][0], heroPositions[selectedSlots[i1]][1] - allies[selectedSlots[i1]].battleSprite.getHeight());
                    }
                }
                drawAllUnitStats(graphics);
                break;
            case 3:
                // 真气不足
                int i1 = (Screen.width - 80);
                Painter.resetClip(graphics);
                Painter.drawTintedFrame(graphics, battleImages, 16639936, 40, (Screen.height >> 1) - 15, i1, 35);
                graphics.setColor(4466728);
                graphics.drawString("真气不足", Screen.width >> 1, (Screen.height >> 1) - 15 + 5, 17);
                break;
            case 4:
                // 怒气不足
                i1 = (Screen.width - 80);
                Painter.resetClip(graphics);

                Painter.drawTintedFrame(graphics, battleImages, 16639936, 40, (Screen.height >> 1) - 15, i1, 35);
                graphics.setColor(4466728);

                graphics.drawString("怒气不足", Screen.width >> 1, (Screen.height >> 1) - 15 + 5, 17);
                break;
            case 5:
                // 当前主角阵亡
                i1 = (Screen.width - 80);
                Painter.resetClip(graphics);

                Painter.drawTintedFrame(graphics, battleImages, 16639936, 40, (Screen.height >> 1) - 15, i1, 35);
                graphics.setColor(4466728);

                graphics.drawString("当前主角阵亡", Screen.width >> 1, (Screen.height >> 1) - 15 + 5, 17);
                break;
            default:
                break;
        }
    }

    /**
     * Command menu for the hero at selectedIndex, with five action buttons and a two-line message
     * log on top.
     */
    private void drawStatusScreen(Graphics graphics) {
        Painter.resetClip(graphics);
        activeUnit.setFrame(0);
        activeUnit.paint(graphics, heroPositions[selectedIndex][0], heroPositions[selectedIndex][1] - allies[selectedIndex].battleSprite.getHeight());
        // Screen.screenWidth is static state that drawGradient reads. It is set to 160 here and
        // 150 further down, so each gradient call must follow its own assignment.
        Screen.screenWidth = 0xA0;
        Screen.drawGradient(graphics, 0, 0, 38, Screen.width, Screen.height - 97);

        drawLineup(graphics, selectedIndex);

        //绘制主角动作选区
        Painter.resetClip(graphics);
        graphics.drawImage(buttonImages[actionStep], 104, 110, 0);

        // Slots are laid out 30 pixels apart starting at x=84, so slot i sits at 84+30i (84, 114,
        // ... 204). The selected slot is raised 20 pixels (y 210 instead of 230).
        for (int i1 = 0; i1 < 5; i1++) {
            if (i1 == actionStep) {
                graphics.drawImage(arrowImages[2], 0x54 + i1 * 0x1E, 0xD2, 0);
            } else {
                graphics.drawImage(arrowImages[2], 0x54 + i1 * 0x1E, 0xE6, 0);
            }

        }
        // The highlight arrow is drawn after the base arrows so it sits on top of the raised slot.
        graphics.drawImage(arrowImages[1], 0x54 + actionStep * 0x1E, 0xD2, 0);
        for (int i1 = 0; i1 < 5; i1++) {

            if (i1 == actionStep) {
                // Icons are inset 5 pixels from the slot edges. They sit at y 215 or 235,
                // following whether the slot is raised.
                graphics.drawImage(skillIconsSet1[i1], 0x54 + i1 * 0x1E + 5, 0xD7, 0);
            } else {
                graphics.drawImage(skillIconsSet1[i1], 0x54 + i1 * 0x1E + 5, 0xEB, 0);
            }
        }

        Painter.resetClip(graphics);

        Screen.screenWidth = 150;
        // 绘制对话框渐变 + 分隔线
        Screen.drawGradient(graphics, 0, 0, 60, Screen.width, 60);
        graphics.setColor(9865842);
        graphics.drawLine(0, 60, Screen.width, 60);
        graphics.drawLine(0, 120, Screen.width, 120);
        // 绘制文字标签
        for (int i1 = 0; i1 < 2; i1++) {
            if (i1 + labelCount < messageLines.length) {
                Painter.drawLabel(graphics, messageLines[i1 + labelCount], 10, 63 + i1 * 25, 9895794, 0, 0);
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
