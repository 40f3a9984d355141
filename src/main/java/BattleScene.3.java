import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
    private int state = -1;
    
    private int playerCount = 0;
    private int enemyCount = 0;
    private int selectedIndex = 0;
    private int activeIndex = 0;
    private int actionStep = 0;
    private int actionIndex2 = 0;
    private int actionMode = 0;
    private int scrollOffset3 = 0;
    private int phase = 0;
    private int comboCount = 0;
    private int bonusValue = 0;
    private byte buyResult = 0;
    private int[][] dropTable = null;
    private int dropCount = 0;
    private int dialogIndex = 0;
    private int[][] assignments = null;
    private Image[] buffIcons = null;
    private int comboFrame = 0;
    private int hitCount = 0;
    private int textScroll = 0;
    private CharacterStats gameData = null;
    private GameCanvas battleContext = null;
    private EnemyData[] enemies = null;
    private Sprite[] allies = null;
    private Sprite activeUnit = null;
    private BattleHud hud = null;
    private Image[] panelImages = null;
    private int[][] heroPositions = null;
    private int[] escapeImageOrder = null;
    private Image[] buttonImages = null;
    private Image[] skillIconsSet1 = null;
    private Image[] arrowImages = null;
    private Image[] headNameImages = null;
    private Image[] uiImages;   
    private Image[] battleImages;   
    private Image[] escapeImages;
    private boolean fleeBlocked = false;
    boolean dirty = false;
    private boolean escapeFlag;
    private int bonusCount;
    private int battleScrollX = 0;
    private boolean finished = false;
    
    /**
     * Draws the selected party member's large actor, thumbnails of the other members, and that
     * member's attack and defense bars with "cur/max" digits.
     */
    private void drawLineup(Graphics graphics, int slotIndex) {
        GraphicsUtil.resetClip(graphics);
  // Members 1 and 3 draw their large actor at x = 95 and every other member at x = 5; the index
  // into actors is the member id from escapeImageOrder, not the slot number.
  if(escapeImageOrder[slotIndex] == 1) {
                battleContext.actors[escapeImageOrder[slotIndex]].draw(graphics, 95, GameCanvas.screenHeight - 40);
            } else if(escapeImageOrder[slotIndex] == 3) {
                battleContext.actors[escapeImageOrder[slotIndex]].draw(graphics, 95, GameCanvas.screenHeight - 40);
            } else {
                battleContext.actors[escapeImageOrder[slotIndex]].draw(graphics, 5, GameCanvas.screenHeight - 40);
            }
        GraphicsUtil.resetClip(graphics);
        int skipOffset = 0;
   
        // the selected member is drawn large above, the others as thumbnails
        for(int i = 0; i < playerCount - 1; i++) {
            if(i == slotIndex) {
                skipOffset++;
            }


       graphics.setClip(100 + i * 65,GameCanvas.screenHeight - 50, 55, 38);
            // Portrait 3 is shifted 10 pixels left of its thumbnail frame, but the clip set above
            // still starts at 100 + i * 65, so its left edge is cut off.
            if(escapeImageOrder[skipOffset + i] == 3) {
                graphics.drawImage(escapeImages[escapeImageOrder[skipOffset + i]], 90 + i * 65,GameCanvas.screenHeight - 50, 0);
                   }
            else {
                graphics.drawImage(escapeImages[escapeImageOrder[skipOffset + i]], 100 + i * 65,GameCanvas.screenHeight - 50, 0);
                 }
                GameCanvas.drawFrame(graphics, panelImages, 100 + i * 65, GameCanvas.screenHeight - 50, 55, 38);

        }
   // The bar image holds three strips of equal height: the top strip is the attack fill, the
   // middle one the defense fill, and the bottom one (offset 2 * height / 3) the empty background
   // drawn first under each bar.
   GraphicsUtil.drawRegion(graphics,uiImages[11], 14,GameCanvas.screenHeight - 28, 0, (uiImages[11].getHeight() << 1) / 3, uiImages[11].getWidth(), uiImages[11].getHeight() / 3, 36);
        // Fill width is getAttack * fullWidth / calcAttack, so a 60-wide strip at 30/120 fills 15
        // pixels; a calcAttack of zero throws ArithmeticException.
        GraphicsUtil.drawRegion(graphics,uiImages[11], 14,GameCanvas.screenHeight - 28, 0, 0, uiImages[11].getWidth() * gameData.getAttack(escapeImageOrder[slotIndex]) / gameData.calcAttack(escapeImageOrder[slotIndex]), uiImages[11].getHeight() / 3, 36);
        // The current value is right-anchored (24) and the maximum left-anchored (20) at the same
        // x, so the two calls join as "cur/max" around that point.
        GraphicsUtil.drawDigits(graphics, new StringBuffer(String.valueOf(gameData.getAttack(escapeImageOrder[slotIndex]))).append("/").toString(),uiImages[6], 58,GameCanvas.screenHeight - 28 - uiImages[11].getHeight() / 3, 24);
        GraphicsUtil.drawDigits(graphics, new StringBuffer().append(gameData.calcAttack(escapeImageOrder[slotIndex])).toString(),uiImages[6], 58,GameCanvas.screenHeight - 28 - uiImages[11].getHeight() / 3, 20);
        GraphicsUtil.drawRegion(graphics,uiImages[11], 14,GameCanvas.screenHeight - 15, 0,(uiImages[11].getHeight() << 1) / 3, uiImages[11].getWidth(), uiImages[11].getHeight() / 3,36);
        GraphicsUtil.drawRegion(graphics,uiImages[11], 14, GameCanvas.screenHeight - 15, 0, uiImages[11].getHeight() / 3, uiImages[11].getWidth() * gameData.getDefense(escapeImageOrder[slotIndex]) / gameData.calcDefense(escapeImageOrder[slotIndex]), uiImages[11].getHeight() / 3,36);
        GraphicsUtil.drawDigits(graphics, new StringBuffer(String.valueOf(gameData.getDefense(escapeImageOrder[slotIndex]))).append("/").toString(),uiImages[6], 58,GameCanvas.screenHeight - 15 - uiImages[11].getHeight() / 3, 24);
        GraphicsUtil.drawDigits(graphics,new StringBuffer().append(gameData.calcDefense(escapeImageOrder[slotIndex])).toString(), uiImages[6], 58,GameCanvas.screenHeight - 15 - uiImages[11].getHeight() / 3, 20);
    }
    
    /**
     * Draws the target enemy's name, level and HP bar along the top, then the whole party's stats
     * along the bottom.
     */
    private void drawHeroInfo(Graphics graphics, int slotIndex) {
        GraphicsUtil.resetClip(graphics);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer(String.valueOf(enemies[slotIndex].label)).append(" ").append(enemies[slotIndex].variant).append("级").toString(), 15, 8, 20);
        GraphicsUtil.drawRegion(graphics,uiImages[11], 141, 15, 0, (uiImages[11].getHeight() << 1) / 3, uiImages[11].getWidth(), uiImages[11].getHeight() / 3, 20);
        // HP fill width is hp * width / maxHp; maxHp must be nonzero and hp must not exceed it, or
        // the bar spills past its background.
        GraphicsUtil.drawRegion(graphics,uiImages[11], 141, 15, 0, 0, uiImages[11].getWidth() * enemies[slotIndex].hp / enemies[slotIndex].maxHp, uiImages[11].getHeight() / 3, 20);
        GraphicsUtil.drawDigits(graphics, new StringBuffer(String.valueOf(enemies[slotIndex].hp)).append("/").toString(), uiImages[6], 141 + (uiImages[11].getWidth() >> 1), 7, 24);
        GraphicsUtil.drawDigits(graphics, new StringBuffer().append(enemies[slotIndex].maxHp).toString(),uiImages[6], 141 + (uiImages[11].getWidth() >> 1), 7, 20);
        drawAllUnitStats(graphics);
    }
    
    /**
     * One column per party member, in slot order from escapeImageOrder, using the smaller bar
     * image uiImages[10].
     */
    private void drawAllUnitStats(Graphics graphics) {
          GraphicsUtil.resetClip(graphics);
        for(int i = 0; i < playerCount; i++) {
           // "- -2" adds 2, so each row is placed 2 pixels lower than the plain offset suggests;
           // columns are 65 pixels apart starting at x = 30.
           graphics.drawImage(headNameImages[escapeImageOrder[i]], 30 + i * 65,GameCanvas.screenHeight - -2 - 45 - 10, 0);
            GraphicsUtil.drawRegion(graphics, uiImages[10], 30 + i * 65 - 5,GameCanvas.screenHeight - -2 - 30 + 5, 0, (uiImages[10].getHeight() << 1) / 3, uiImages[10].getWidth(), uiImages[10].getHeight() / 3, 36);
            GraphicsUtil.drawRegion(graphics,uiImages[10], 30 + i * 65 - 5,GameCanvas.screenHeight - -2 - 30 + 5,0, 0, uiImages[10].getWidth() * gameData.getAttack(escapeImageOrder[i]) / gameData.calcAttack(escapeImageOrder[i]), uiImages[10].getHeight() / 3, 36);
            GraphicsUtil.drawDigits(graphics,new StringBuffer(String.valueOf(gameData.getAttack(escapeImageOrder[i]))).append("/").toString(), uiImages[6], 30 + i * 65 + 20,GameCanvas.screenHeight - -2 - 30 - 7, 24);
            GraphicsUtil.drawDigits(graphics,new StringBuffer().append(gameData.calcAttack(escapeImageOrder[i])).toString(), uiImages[6], 30 + i * 65 + 20,GameCanvas.screenHeight - -2 - 30 - 7, 20);
            GraphicsUtil.drawRegion(graphics,uiImages[10], 30 + i * 65 - 5,GameCanvas.screenHeight - -2 - 15 + 5, 0,(uiImages[10].getHeight() << 1) / 3, uiImages[10].getWidth(), uiImages[10].getHeight() / 3,36);
            GraphicsUtil.drawRegion(graphics, uiImages[10], 30 + i * 65 - 5, GameCanvas.screenHeight - -2 - 15 + 5, 0, uiImages[10].getHeight() / 3, uiImages[10].getWidth() * gameData.getDefense(escapeImageOrder[i]) / gameData.calcDefense(escapeImageOrder[i]), uiImages[10].getHeight() / 3,36);
            GraphicsUtil.drawDigits(graphics, new StringBuffer(String.valueOf(gameData.getDefense(escapeImageOrder[i]))).append("/").toString(), uiImages[6],30 + i * 65 + 20, GameCanvas.screenHeight - -2 - 15 - 7, 24);
            GraphicsUtil.drawDigits(graphics, new StringBuffer().append(gameData.calcDefense(escapeImageOrder[i])).toString(), uiImages[6],30 + i * 65 + 20, GameCanvas.screenHeight - -2 - 15 - 7, 20);
        }
    }
    
    /**
     * Draws the command screen: the acting unit, the lineup, the five action buttons with the
     * chosen one raised, and any blocking notice on top.
     */
    private void drawBattle(Graphics graphics) {
    GraphicsUtil.resetClip(graphics);
        activeUnit.setFrame(0);
        // The unit is lifted by its own animation height so heroPositions gives where its feet
        // stand.
        activeUnit.draw(graphics, heroPositions[selectedIndex][0], heroPositions[selectedIndex][1] - allies[selectedIndex].animation.getHeight());
        GameCanvas.frameCounter3 = 160;
        GameCanvas.drawHelp(graphics, 0, 0, 38, GameCanvas.screenWidth, GameCanvas.screenHeight - 97); 
        drawLineup(graphics, selectedIndex);
        GraphicsUtil.resetClip(graphics);
        graphics.drawImage(buttonImages[actionStep], 104, 110, 0);
        // The chosen action sits 20 pixels higher (y 210 against 230); its icon is drawn 5 pixels
        // inside the button.
        for(int i = 0; i < 5; i++) {
            if(i == actionStep) {
           graphics.drawImage(arrowImages[2], 84 + i * 30, 210, 0);
           } else {
               graphics.drawImage(arrowImages[2], 84 + i * 30, 230, 0);
           }
       }
      graphics.drawImage(arrowImages[1], 84 + actionStep * 30, 210, 0);
        for(int i = 0; i < 5; i++) {
            if(i == actionStep) {
                graphics.drawImage(skillIconsSet1[i], 84 + i * 30 + 5, 215, 0);
            } else {
                graphics.drawImage(skillIconsSet1[i], 84 + i * 30 + 5, 235, 0);
            }
        }
        // hitCount moves back and forth between -2 and 2, one step per frame, and comboFrame flips
        // direction at each end.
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
         
        if(fleeBlocked ) {
            int screenW = GameCanvas.screenWidth ;
            int boxwidth=screenW- 40*2;
            int boxX=40;
            int boxheight=35;
            int boxY=GameCanvas.screenHeight/2-boxheight/2;
                graphics.setClip(boxX, boxY,boxwidth, boxheight);
       GameCanvas.drawTiledImage16(graphics,battleContext. backgrounds[0],boxX, boxY,boxwidth, boxheight);
    GameCanvas.drawFrame(graphics,battleImages,boxX, boxY,boxwidth, boxheight);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("当前战斗不能逃", screenW/2, boxY + 11 , 17);
        }
        // the notice stays on screen for 20 frames
        if(!battleContext.active && escapeFlag) {
            bonusCount++;
            int screenW = GameCanvas.screenWidth ;
            String desc = "关卡激活前不能使用破";
            // The box width uses the width of one wide glyph times the character count, plus 20
            // pixels of padding on each side.
            int textw = GameCanvas.font.charWidth('风') * desc.length();
            int boxX = (screenW - (textw + 40)) / 2;  
            int boxwidth = textw + 40; 
            int boxY = GameCanvas.screenHeight / 2 - 35 / 2;
            int boxheight = 35; 
            graphics.setClip(boxX, boxY, boxwidth, boxheight);
            GameCanvas.drawTiledImage16(graphics, battleContext.backgrounds[0], boxX, boxY, boxwidth, boxheight);
            GameCanvas.drawFrame(graphics, battleImages, boxX, boxY, boxwidth, boxheight);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(16777215);
            if(bonusCount < 20) {
                graphics.drawString("关卡激活前不能使用破", boxX + 20 , boxY +  35 / 2 - 6, 0);
            } else {
                escapeFlag = false;
            }
         }
    }
 /**
  * kind picks the popup: 0 and 2 draw "-value" with different digit sheets, 1 draws a fixed image,
  * and 3 draws "+value"; any other kind draws only the icon.
  */
 private void drawBadge(Graphics graphics, int kind, int iconId, int value, int posX, int posY) {
        GraphicsUtil.resetClip(graphics);
        int drawX = posX - 20;
        int drawY = posY;
        String valuetxt = "";
        if(kind == 0) {
            GraphicsUtil.drawPopupDigits(graphics, new StringBuffer(String.valueOf(valuetxt)).append("-").append(value).toString(),uiImages[15], drawX, drawY);
      } else if(kind == 1) {
            graphics.drawImage(uiImages[16], drawX, drawY, 0);
        } else if(kind == 2) {
            GraphicsUtil.drawPopupDigits(graphics, new StringBuffer(String.valueOf(valuetxt)).append("-").append(value).toString(), uiImages[17],drawX, drawY);
        } else if(kind == 3) {
            GraphicsUtil.drawPopupDigits(graphics, new StringBuffer(String.valueOf(valuetxt)).append("+").append(value).toString(), uiImages[5],drawX, drawY);
        }
       // iconId is 1-based and 0 means no icon, so the buffIcons index is iconId - 1.
       if(iconId > 0) {
            graphics.drawImage(buffIcons[iconId - 1], drawX - 20, drawY - 20, 0);
        }
    }
    /**
     * actionStep 0 shows the item drops and 1 shows the level-up summary for
     * assignments[dialogIndex]. Text is drawn only after finished is set; before that only the
     * sliding panel appears.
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
                 // Each drop adds 22 pixels of height to match the 22-pixel row spacing below.
                 boxH=52+dropCount*22;
                 boxY=80;
                 // The panel starts one screen width to the left and slides in as battleScrollX
                 // grows; it is centered once battleScrollX equals screenWidth.
                 offset=(GameCanvas.screenWidth-160)/2-GameCanvas.screenWidth+battleScrollX;
                graphics.setClip(offset+20,boxY,boxW,boxH);
                GraphicsUtil.drawPanel(graphics, battleImages, 13749445, offset + 20,boxY,boxW, boxH );
                if(finished) {
                    graphics.setColor(4466728);
                    graphics.drawString(strTitle,GameCanvas.screenWidth/2,boxY+5,17);
                    graphics.drawLine(offset + 12 + 30, boxY + 20 + 5+2, offset +boxW-12+10, boxY + 20 + 5+2);
                    if(dropCount == 0) {
                        graphics.drawString("无",GameCanvas.screenWidth/2,boxY+28,17);
                        break;
                    } else {
                        for(int i = 0; i < dropCount; i++) {
                            // A throwaway DrugData is built for every row on every frame just to
                            // read its display name.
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
                    String charName = gameData.names[escapeImageOrder[assignments[dialogIndex][0]]];
                    String titleText = new StringBuffer(String.valueOf(charName)).append("升级").toString();
                    graphics.drawString(titleText, GameCanvas.screenWidth / 2, boxY + 5, 17);      
                    graphics.setColor(116001);
                    String levelText = new StringBuffer(String.valueOf(allies[assignments[dialogIndex][0]].level)).append("级->").append(gameData.getLevel(escapeImageOrder[assignments[dialogIndex][0]])).append("级").toString();
                    graphics.drawString(levelText, GameCanvas.screenWidth / 2, boxY + 26, 17);
                    // Gains are the per-level stat growth times the levels gained, found by
                    // comparing the stored level with the sprite's level from before the battle.
                    // Column 13 is attack, 14 defense, 15 HP and 16 magic.
                    int levelGain = gameData.getLevel(escapeImageOrder[assignments[dialogIndex][0]]) - allies[assignments[dialogIndex][0]].level;
                    int attackGain = gameData.baseStats[escapeImageOrder[assignments[dialogIndex][0]]][13] * levelGain;
                    GraphicsUtil.drawOutlinedString(graphics, new StringBuffer("攻击+").append(attackGain).toString(), GameCanvas.screenWidth / 2, boxY + 48, 7546642, 16777215, 17);
                    int hpGain = gameData.baseStats[escapeImageOrder[assignments[dialogIndex][0]]][15] * levelGain;
                    GraphicsUtil.drawOutlinedString(graphics, new StringBuffer("生命+").append(hpGain).toString(), GameCanvas.screenWidth / 2, boxY + 70, 7546642, 16777215, 17);
                    int magicGain = gameData.baseStats[escapeImageOrder[assignments[dialogIndex][0]]][16] * levelGain;
                    GraphicsUtil.drawOutlinedString(graphics, new StringBuffer("真气+").append(magicGain).toString(), GameCanvas.screenWidth / 2, boxY + 92, 7546642, 16777215, 17);
                    int defenseGain = gameData.baseStats[escapeImageOrder[assignments[dialogIndex][0]]][14] * levelGain;
                    GraphicsUtil.drawOutlinedString(graphics, new StringBuffer("防御+").append(defenseGain).toString(), GameCanvas.screenWidth / 2, boxY + 114, 7546642, 16777215, 17);
                 }
                break;
        }   
    }
    
    /**
     * phase 0 is the item list, 1 the quantity and total confirmation, and 2 the purchase result.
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
                    // Three rows are shown from scrollOffset3 on, so scrollOffset3 + 2 must stay
                    // below the length of shopItems[0].
                    graphics.drawString(hud.shopItems[0][i+scrollOffset3].displayName,GameCanvas.screenWidth>>1,(GameCanvas.screenHeight>>1) - 60+10+i*30,17);
                }
                graphics.setColor(16639936);
                // The selected row is repainted with the background color and then redrawn in a
                // highlight color over the plain text.
                graphics.fillRect(40, (GameCanvas.screenHeight>>1) - 60+10+30*actionStep-3, boxW, 28); 
                graphics.setColor(116001);
                graphics.drawString(hud.shopItems[0][actionStep+scrollOffset3].displayName, GameCanvas.screenWidth>>1, (GameCanvas.screenHeight>>1) - 60+10+30*actionStep, 17);      
                graphics.setColor(13749445);
                graphics.fillRect(40, (GameCanvas.screenHeight>>1) - 60+120+5-28-3, boxW, 28); 
                graphics.setColor(787094);
                graphics.drawString(new StringBuffer(String.valueOf(hud.shopItems[0][actionStep+scrollOffset3].price)).append(" 两").toString(), GameCanvas.screenWidth>>1, (GameCanvas.screenHeight>>1) - 60+120+5-28, 17); 
                graphics.setClip(23, GameCanvas.screenHeight - 50,194, 50); 
                // long descriptions scroll horizontally
                if(GameData.describeItem(hud.shopItems[0][actionStep+scrollOffset3]).length()*GameCanvas.charWidth>180) {
                    textScroll++;
                    if(textScroll > (GameData.describeItem(hud.shopItems[0][actionStep+scrollOffset3]).length()-4)*GameCanvas.charWidth) {
                        textScroll = -GameCanvas.screenWidth+30;
                    }
                    graphics.setColor(16777215);
                    graphics.drawString(GameData.describeItem(hud.shopItems[0][actionStep+scrollOffset3]),20-textScroll,GameCanvas.screenHeight-30, 20);
                 } else {
                    graphics.setColor(16777215);
                    graphics.drawString(GameData.describeItem(hud.shopItems[0][actionStep+scrollOffset3]), GameCanvas.screenWidth>>1,GameCanvas.screenHeight-30, 17);
                 }
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // This null check comes after shopItems has already been read above, so by this
                // point it is never null.
                if(hud.shopItems != null) {
                    GameCanvas.drawProgressBar(graphics,actionStep + scrollOffset3,hud.shopItems[0].length,GameCanvas.screenWidth - 60,(GameCanvas.screenHeight>>1) - 60+15,8, 70 );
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
                graphics.drawString(hud.shopItems[0][actionStep+scrollOffset3].displayName, GameCanvas.screenWidth >> 1, boxY+10, 17); 
                graphics.setColor(13749445);
                graphics.fillRect(40, boxY + 10 + 30-3, boxW, 28);
                graphics.setColor(4466728);
                graphics.drawString(new StringBuffer(String.valueOf(bonusValue)).append("个").toString(), GameCanvas.screenWidth>>1, boxY + 10 + 30, 17); 
                graphics.setColor(6045739);
                // The total is price times bonusValue, and bonusValue is the chosen quantity.
                graphics.drawString(new StringBuffer("总价：").append(hud.shopItems[0][actionStep+scrollOffset3].price * bonusValue).append("两").toString(), GameCanvas.screenWidth>>1, boxY + 10 + 60, 17); 
                graphics.setColor(6045739);
                graphics.drawString(new StringBuffer("金钱：").append(gameData.critBonus).append("两").toString(), GameCanvas.screenWidth>>1, boxY + 10 + 90, 17); 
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
                // buyResult 0 means bought, 1 not enough money, and 2 over the carry limit; any
                // other value shows an empty panel.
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
}
