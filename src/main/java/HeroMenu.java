/*
 * Runs a six-tab hero menu: a tab strip that slides in, and pages for hero stats, equipment,
 * skills, the item bag, story text and the team roster. The host calls update to read the static
 * GameCanvas key flags and change state, and paint to draw from that state. paint also changes
 * state in places (the locked-skill curtain, the empty-category fallback, sprite frames,
 * blinkTick), so how often it runs affects those animations. showMain picks the strip or a page
 * and mode picks the page. cursor, listOffset, subTab and the popup, confirm and message flags
 * form a per-page state machine that reads and writes game.world and its bag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HeroMenu {
   /**
    * Owning canvas. Every page reads screen size, images, key state and game.world through it. The
    * constructor stores it before calling resetState, which dereferences game.actors, game.chapter
    * and game.world.
    */
   private GameCanvas game;
   /**
    * Number of bag rows shown at once. scrollList and paintItem clamp the visible count to
    * min(length, maxRows), so longer lists show five rows through a moving window.
    */
   private static byte maxRows = 5;
   /**
    * Row limit for the equipment choice list, and the number of slots paintEquip loops over. The
    * slot cursor in update wraps over 0..4 with literal bounds.
    */
   private static byte maxSlots = 5;
   /**
    * Current tab, 0 to 5. Left and right on the strip wrap it, and it selects both the paint
    * branch and the update branch. paintSlide can also force it back to 0.
    */
   private int mode = 0;
   /**
    * True while the tab strip is shown and false while a page is open. Each page's exit key sets
    * it back to true without touching mode, so the strip reopens on the tab just left.
    */
   private boolean showMain = true;
   /**
    * Slide-in progress of the tab strip. It rises by 8 per update while below 90, so it settles at
    * 96 after twelve updates. Only resetState sets it back to 0, so returning from a page does not
    * replay the slide.
    */
   private int animOffset = 0;

   /**
    * Position in game.world.activeIds, not a hero id; every hero lookup goes through
    * activeIds[heroIndex]. The hero-switch keys wrap it over 0..activeIds.length-1.
    */
   private int heroIndex = 0;

   /**
    * Sub-state whose meaning depends on the page. On the equipment page it is slot focus (0) or
    * item list (1). On the bag page it is the category. On the view page, 1 enables list movement.
    * Opening any page resets it to 0.
    */
   private int subTab = 0;
   /**
    * Equipment slot under the slot cursor, 0 to 4. It keeps its value across visits and is passed
    * as the slot argument to loadEquipChoices and equipItem.
    */
   private int equipSlot = 0;

   /**
    * First list entry inside the visible window. Lists read the selected entry at cursor +
    * listOffset, and most actions reset both to 0.
    */
   private int listOffset = 0;
   /**
    * Highlighted row inside the visible window, from 0 to visible-1. On the skill page update
    * keeps it equal to skillRow.
    */
   private int cursor = 0;
   /**
    * On the bag page, true while the category chooser is active instead of a list. Opening the
    * page sets it, back from a list sets it, and paintItem sets it when the current category's
    * array is null.
    */
   private boolean dialogOpen = false;
   /**
    * While true, paint overlays messageText on the page, and update ignores every page key until
    * select or the left soft key dismisses it.
    */
   private boolean messageShown = false;
   /**
    * Second step of a bag action: the compare sheet for equipment, the stat sheet for consumables
    * or the material sheet for synthesis. Row highlights in paintItem are suppressed while it is
    * set.
    */
   private boolean confirmOpen = false;
   /**
    * First step of a bag action: a two-choice box built from popupOptions and navigated with
    * popupCursor.
    */
   private boolean popupOpen = false;
   /**
    * Highlighted popup entry. Up and down clamp it to 0..popupOptions.length-1 instead of
    * wrapping.
    */
   private int popupCursor = 0;
   /**
    * Labels for the open popup. A new two-element array is built each time a list entry is
    * selected.
    */
   private String[] popupOptions = null;
   /**
    * Three lines of the sale confirmation: a question, the price as price >> 1, and a yes/no line.
    */
   private String[] popupText = null;
   /**
    * Set while the sale confirmation from popupText is showing for an equipment or consumable
    * entry.
    */
   private boolean sellConfirm;
   /**
    * Story text for the current chapter, loaded and wrapped once in resetState and drawn line by
    * line by paintText.
    */
   private String[] sayLines = null;
   /**
    * Text of the message overlay. It is set together with messageShown and cleared when the
    * overlay is dismissed.
    */
   private String messageText;
   /**
    * Animated figure for the stats page, loaded from /spr/ using spriteIds of the current hero. It
    * is rebuilt whenever the hero changes and set to null when the menu returns to the field
    * state.
    */
   private Actor heroSprite = null;
   /**
    * Indices into bag.materials for the two ingredients of the recipe being synthesised. They are
    * filled by findMaterial when the synthesis popup's first option is chosen, and a negative
    * value is treated as a missing material.
    */
   private int[] selectedMats = new int[2];
   /**
    * Sprite file numbers indexed by hero id, so hero ids 0..3 have an entry. For example hero id 2
    * loads /spr/26.sprite and /spr/26.png.
    */
   private int[] spriteIds = new int[]{31, 32, 26, 25};
   /**
    * Top-left positions of the five skill cells: cell 0 alone on top, cells 1 and 2 in the next
    * row, cells 3 and 4 below them. The grid moves in update follow this layout, and paintSkill
    * draws each icon 8 to the right and 30 above its entry.
    */
   private int[][] skillSlots = new int[][]{{42, 120}, {42, 160}, {82, 160}, {42, 200}, {82, 200}};
   private int[][] slotPos = new int[][]{{42, 120}, {42, 150}, {82, 150}, {42, 180}, {82, 180}};
   /**
    * Highlighted skill cell, 0 to 4, used as the index into skillSlots. Every grid move sets
    * cursor to the same value.
    */
   private int skillRow = 0;
   /**
    * Skill unlock flags filled in resetState from enemiesKilled, money and animStartFrame
    * thresholds.
    */
   private boolean[] unlockedSkills = new boolean[12];

   // 布局相关
   private int originX;
   /**
    * originX and originY are the top-left corner of a 176 by 208 area centred on the screen. The
    * page tab icon and its frame are drawn 8 pixels up and left of this point.
    */
   private int originY;
   /**
    * Frame counter for the blinking marker on the equipment page. It counts up to 5 and returns to
    * 0 on the paint that draws the marker.
    */
   private int blinkTick;

   private int power;
   /**
    * Text drawn over the skill page while bag.skillsUnlocked is false.
    */
   private String lockedText;

   // 动画相关
   private int slideOffset;
   /**
    * Bounce size of the locked-skill curtain. Each odd bounce subtracts half of it, rounded down,
    * and the curtain ends when it equals exactly 3.
    */
   private int slideAmount;
   /**
    * Frames since the curtain reached its full distance. Even counts shift it up by slideAmount/12
    * and odd counts shift it down.
    */
   private int bounceCount;
   /**
    * Per-frame movement of the curtain. It is added to slideOffset on each paint and itself grows
    * by slideAccel, so the curtain speeds up as it falls.
    */
   private int slideVelocity;
   /**
    * Amount added to slideVelocity on each frame, giving the curtain a constant acceleration.
    */
   private int slideAccel;

   /**
    * Centres the fixed 176 by 208 area: on a 240 by 320 screen, originX is (240-176)/2 = 32 and
    * originY is (320-208)/2 = 56. The slide fields get defaults here, and opening the locked skill
    * page sets them again. this.game is assigned before resetState because resetState reads
    * game.actors, game.chapter and game.world.
    */
   HeroMenu(GameCanvas game) {
      this.originX = (GameCanvas.screenWidth - 176) / 2;
      this.originY = (GameCanvas.screenHeight - 208) / 2;
      this.slideAmount = 40;
      this.slideVelocity = 1;
      this.slideAccel = 10;
      this.lockedText = "技能未开启";
      this.mode = 0;
      this.game = game;
      this.resetState();
   }

   /**
    * Puts the menu back on tab 0 with the strip showing and restarts every actor at animation 0.
    * It then loads the chapter text, builds the stats sprite for the current hero and sets the
    * skill unlock flags. The flags are only set to true here, never cleared, so a flag stays set
    * once earned. It is called only from the constructor.
    */
   private void resetState() {
      this.animOffset = 0;
      this.listOffset = 0;
      this.cursor = 0;
      this.subTab = 0;
      this.showMain = true;
      this.confirmOpen = false;

      // Each actor in game.actors starts at animation 0. The page branch of update then steps them
      // all with nextFrame on each update, and the team page draws them.
      for(int i = 0; i < this.game.actors.length; ++i) {
         this.game.actors[i].setAnimation(0);
      }

      // 读取 /say/127.say 中对应章节的文字
      try {
         // readLines receives chapter - 1, so chapter 1 reads section 0 of /say/127.say. The lines
         // are wrapped to screenWidth - 70, so a 240-pixel screen gives 170 pixels per line.
         String[] lines = GraphicsUtil.wrapText(GraphicsUtil.readLines("/say/127.say", this.game.chapter - 1), GameCanvas.screenWidth - 60 - 10);
         this.sayLines = lines;
      } catch (Exception e) {
         // Any exception while reading or wrapping the file leaves a one-element array, so
         // sayLines is not null after resetState.
         this.sayLines = new String[1];
         this.sayLines[0] = "";
      }
      // Both resource paths come from spriteIds[hero id]. Hero id 0 gives /spr/31.sprite and
      // /spr/31.png.
      this.heroSprite = new Actor(new StringBuffer("/spr/").append(this.spriteIds[this.game.world.activeIds[this.heroIndex]]).append(".sprite").toString(), new StringBuffer("/spr/").append(this.spriteIds[this.game.world.activeIds[this.heroIndex]]).append(".png").toString());
      // The first sprite starts on animation 3. The rebuilds in update start on animation 0
      // instead.
      this.heroSprite.setAnimation(3);
      // Kill thresholds 20, 50, 100 and 180 set flags 0 to 3. Each test is independent, so 120
      // kills sets flags 0, 1 and 2 and leaves 3 unset.
      if (this.game.enemiesKilled >= 20) {
         this.unlockedSkills[0] = true;
      }
      if (this.game.enemiesKilled >= 50) {
         this.unlockedSkills[1] = true;
      }
      if (this.game.enemiesKilled >= 100) {
         this.unlockedSkills[2] = true;
      }
      if (this.game.enemiesKilled >= 180) {
         this.unlockedSkills[3] = true;
      }
      // Skills 4..7 unlock as money reaches 2000, 6000, 10000 and 16000.
      if (this.game.world.money >= 2000) {
         this.unlockedSkills[4] = true;
      }
      if (this.game.world.money >= 6000) {
         this.unlockedSkills[5] = true;
      }
      if (this.game.world.money >= 10000) {
         this.unlockedSkills[6] = true;
      }
      if (this.game.world.money >= 16000) {
         this.unlockedSkills[7] = true;
      }
      // animStartFrame thresholds 2, 5, 10 and 16 set flags 8 to 11. For example a value of 7 sets
      // flags 8 and 9 only.
      if (this.game.animStartFrame >= 2) {
         this.unlockedSkills[8] = true;
      }
      if (this.game.animStartFrame >= 5) {
         this.unlockedSkills[9] = true;
      }
      if (this.game.animStartFrame >= 10) {
         this.unlockedSkills[10] = true;
      }
      if (this.game.animStartFrame >= 16) {
         this.unlockedSkills[11] = true;
      }

   }

   /**
    * Draws either the tab strip or the page for the current mode, with the message overlay above a
    * page. Besides drawing, it advances heroSprite on the stats page. Through paintEquip,
    * paintSkill and paintItem it can also change blinkTick, the slide fields, showMain, mode and
    * dialogOpen.
    */
   public final void paint(Graphics graphics) {
      if (this.showMain) {
         // The six tabs share the screen width. On a 240-pixel screen step is 40, so tab x
         // positions run 5, 45, 85, 125, 165 and 205.
         int step = GameCanvas.screenWidth / 6;
         // shade is set just before drawGradient, which runs right after it.
         GameCanvas.shade = 140;
         // The gradient band and its black outline share y = screenHeight - 55 (that is, -70 - 5 +
         // 20) and height 18.
         GameCanvas.drawGradient(graphics, 0, 0, GameCanvas.screenHeight - 70 - 5 + 20, GameCanvas.screenWidth, 18);
         graphics.setColor(0);
         graphics.drawRect(0, GameCanvas.screenHeight - 70 - 5 + 20, GameCanvas.screenWidth - 1, 18);

         for(int tab = 0; tab < 6; ++tab) {
            // Tabs appear from the right as animOffset grows. With animOffset 16 the bound is 6 -
            // 1 = 5, so only tab 5 shows. At 96 the bound is -3 and all six show.
            if (tab >= 6 - this.animOffset / 10) {
               // Once the slide has passed 90, the current tab is drawn 22 pixels higher than the
               // others (screenHeight - 75 against screenHeight - 53). Before that every tab is
               // drawn low. Each tab's cell starts tab*27 pixels into bannerImage.
               if (tab == this.mode && this.animOffset >= 90) {
                  GraphicsUtil.drawRegion(graphics, this.game.bannerImage, 5 + step * tab, GameCanvas.screenHeight - 60 - 15, tab * 27, 0, 27, 14, 20);
               } else {
                  GraphicsUtil.drawRegion(graphics, this.game.bannerImage, 5 + step * tab, GameCanvas.screenHeight - 60 + 10 - 3, tab * 27, 0, 27, 14, 20);
               }
            }
         }
      } else {
         this.game.pageImage.getWidth();
         this.game.pageImage.getHeight();
         switch(this.mode) {
         case 0: {
            // The stats page is laid out relative to the page image centred on screen. Every
            // coordinate below is an offset from left and top.
            int left = (GameCanvas.screenWidth - this.game.pageImage.getWidth()) / 2;
            int top = (GameCanvas.screenHeight - this.game.pageImage.getHeight()) / 2;
            graphics.drawImage(this.game.pageImage, left, top, 0);
            GraphicsUtil.drawIconFrame(graphics, this.game.keyIcons, (byte)4, left + 110 - 2 - 5, top + 90 + 5 + 15 + 35);
            GraphicsUtil.drawIconFrame(graphics, this.game.keyIcons, (byte)7, left + 110 + 48 - 5, top + 90 + 5 + 15 + 35);
            // Heads of heroes 1 and 2 are drawn 5 pixels further left than the other heads.
            if (this.game.world.activeIds[this.heroIndex] == 1 || this.game.world.activeIds[this.heroIndex] == 2) {
               graphics.drawImage(this.game.heroHeads[this.game.world.activeIds[this.heroIndex]], left + 110 + 5 - 5, top + 90 + 15 + 35, 0);
            } else {
               graphics.drawImage(this.game.heroHeads[this.game.world.activeIds[this.heroIndex]], left + 110 + 10 - 5, top + 90 + 15 + 35, 0);
            }

            graphics.drawImage(this.game.levelImage, left + 30, top + 30, 0);
            // The level number is drawn with the digits0 font right of levelImage.
            GraphicsUtil.drawText(graphics, new StringBuffer().append(this.game.world.getLevel(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits0, left + 10 + 50, top + 30);

            int row;
            // The first three stat icons sit 18 pixels apart from top+40. The three value lines
            // below use the same spacing from top+42.
            for(row = 0; row < 3; ++row) {
               graphics.drawImage(this.game.statImages[row], left + 8, top + 40 + row * 18, 0);
            }

            // Each value line shows current/maximum, for example "35/120". HP, MP and experience
            // use the digits1, digits2 and digits0 fonts.
            GraphicsUtil.drawText(graphics, new StringBuffer(String.valueOf(this.game.world.getHp(this.game.world.activeIds[this.heroIndex]))).append("/").append(this.game.world.calcMaxHp(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits1, left + 10 + 30, top - 8 + 50);
            GraphicsUtil.drawText(graphics, new StringBuffer(String.valueOf(this.game.world.getMp(this.game.world.activeIds[this.heroIndex]))).append("/").append(this.game.world.calcMaxMp(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits2, left + 10 + 30, top - 8 + 50 + 18);
            GraphicsUtil.drawText(graphics, new StringBuffer(String.valueOf(this.game.world.getExp(this.game.world.activeIds[this.heroIndex]))).append("/").append(this.game.world.getExpNeeded(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits0, left + 10 + 30, top - 8 + 50 + 36);
            // nextFrame right after draw moves the stats figure one frame per paint, not per
            // update.
            this.heroSprite.draw(graphics, left + 130, top + 90 + 35);
            this.heroSprite.nextFrame();

            // Four more icons, statImages 3 to 6, start at top+93. Each has a centred value beside
            // it: attack, defense, hit and block from the calc methods.
            for(row = 0; row < 4; ++row) {
               graphics.drawImage(this.game.statImages[row + 3], left + 8, top + 45 + 48 + row * 18, 0);
            }

            GraphicsUtil.drawTextCentered(graphics, new StringBuffer().append(this.game.world.calcAttack(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits3, left + 10 + 40, top + 45 + 50);
            GraphicsUtil.drawTextCentered(graphics, new StringBuffer().append(this.game.world.calcDefense(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits3, left + 10 + 40, top + 45 + 50 + 18);
            GraphicsUtil.drawTextCentered(graphics, new StringBuffer().append(this.game.world.calcHit(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits3, left + 10 + 40, top + 45 + 50 + 36);
            GraphicsUtil.drawTextCentered(graphics, new StringBuffer().append(this.game.world.calcBlock(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits3, left + 10 + 40, top + 45 + 50 + 54);
            // Footer drawn on every page: money icon and amount near the bottom centre, the OK
            // image bottom-left and the back image bottom-right. Each image sits 5 pixels above
            // the bottom edge and 7 from its side.
            graphics.drawImage(this.game.moneyImage, left + this.game.pageImage.getWidth() / 2 - 20, top + this.game.pageImage.getHeight() - 20, 0);
            GraphicsUtil.drawText(graphics, new StringBuffer().append(this.game.world.money).toString(), this.game.digits0, left + this.game.pageImage.getWidth() / 2 + 10, top + this.game.pageImage.getHeight() - 20);
            graphics.drawImage(this.game.okImage, left + 7, top + this.game.pageImage.getHeight() - this.game.okImage.getHeight() - 5, 0);
            graphics.drawImage(this.game.backImage, left + this.game.pageImage.getWidth() - this.game.backImage.getWidth() - 7, top + this.game.pageImage.getHeight() - this.game.backImage.getHeight() - 5, 0);
            // Each page draws armorImages[0] at the area corner, then one cell of armorImages[1].
            // The cells are 0 for stats, 2 for equipment, 1 for skills, 3 for items, 4 for view
            // and 5 for team, so the equipment and skill pages use each other's mode numbers.
            graphics.drawImage(this.game.armorImages[0], this.originX - 8, this.originY - 8, 0);
            drawTabIcon(graphics, this.game.armorImages[1], this.originX + 5 - 8, this.originY + 7 - 8, 26, 25, 0);
            break;
         }
         case 1:// ----------------------------装备----------------------------
            this.paintEquip(graphics);
            graphics.drawImage(this.game.armorImages[0], this.originX - 8, this.originY - 8, 0);
            drawTabIcon(graphics, this.game.armorImages[1], this.originX + 5 - 8, this.originY + 7 - 8, 26, 25, 2);
            break;
         case 2:
            this.paintSkill(graphics);
            graphics.drawImage(this.game.armorImages[0], this.originX - 8, this.originY - 8, 0);
            drawTabIcon(graphics, this.game.armorImages[1], this.originX + 5 - 8, this.originY + 7 - 8, 26, 25, 1);
            break;
         case 3: // --------------------------道具背包----------------------------
            this.paintItem(graphics);
            graphics.drawImage(this.game.armorImages[0], this.originX - 8, this.originY - 8, 0);
            drawTabIcon(graphics, this.game.armorImages[1], this.originX + 5 - 8, this.originY + 7 - 8, 26, 25, 3);
            break;
         case 4:
            this.paintText(graphics);
            graphics.drawImage(this.game.armorImages[0], this.originX - 8, this.originY - 8, 0);
            drawTabIcon(graphics, this.game.armorImages[1], this.originX + 5 - 8, this.originY + 7 - 8, 26, 25, 4);
            break;
         case 5:
            this.paintTeam(graphics);
            graphics.drawImage(this.game.armorImages[0], this.originX - 8, this.originY - 8, 0);
            drawTabIcon(graphics, this.game.armorImages[1], this.originX + 5 - 8, this.originY + 7 - 8, 26, 25, 5);
         }

         // The overlay is drawn after the page so it covers it. Only the page branch reaches it.
         if (this.messageShown) {
            this.game.drawTitleBox(graphics, this.game.backgrounds[0], this.game.frameImages, this.messageText);
         }
      }

   }

   /**
    * Shows one 26 by 25 cell of a horizontal strip. It clips to the cell and draws the whole image
    * shifted left by frame*26, so frame 3 is drawn at x - 78. resetClip afterwards keeps later
    * drawing from being cut to the cell. The clip uses the literal size, not the width and height
    * arguments.
    */
   private static void drawTabIcon(Graphics graphics, Image image, int x, int y, int width, int height, int frame) {
      graphics.setClip(x, y, 26, 25);
      graphics.drawImage(image, x - frame * 26, y, 0);
      GraphicsUtil.resetClip(graphics);
   }

   /**
    * Handles one update. On the strip it moves between tabs, opens a page or leaves the menu. On a
    * page it steps the actors, handles the modal message and then the page's own keys. The
    * branches are else-if chains, so at most one navigation key acts per update on the strip.
    */
   public final void update() {
      if (this.showMain) {
         // The ramp stops at 96 (twelve steps of 8), the first value at or above 90 where paint
         // raises the current tab.
         if (this.animOffset < 90) {
            this.animOffset += 8;
         }

         // Left and right wrap mode over 0..5, so left from tab 0 goes to tab 5 and right from tab
         // 5 goes to tab 0.
         if (GameCanvas.keyLeft) {
            GameCanvas.clearKeys();
            --this.mode;
            if (this.mode < 0) {
               this.mode = 5;
            }

         } else if (GameCanvas.keyRight) {
            GameCanvas.clearKeys();
            ++this.mode;
            if (this.mode > 5) {
               this.mode = 0;
            }

         } else if (GameCanvas.keySoftLeft || GameCanvas.keySelect) {
            GameCanvas.clearKeys();
            this.subTab = 0;
            // On the stats page the figure is rebuilt on animation 0, so it matches whichever hero
            // heroIndex points at now.
            int selected = this.mode;
            switch(selected) {
            case 0:
               this.heroSprite = new Actor(new StringBuffer("/spr/").append(this.spriteIds[this.game.world.activeIds[this.heroIndex]]).append(".sprite").toString(), new StringBuffer("/spr/").append(this.spriteIds[this.game.world.activeIds[this.heroIndex]]).append(".png").toString());
               this.heroSprite.setAnimation(0);
               break;
            case 1:// ----------------------装备----------------------
               // The equipment page reloads the equip choices for the current slot before its first
               // paint uses equipChoices.
               this.game.world.loadEquipChoices(this.equipSlot, this.game.world.activeIds[this.heroIndex]);
               break;
            case 3:// --------------------------道具背包---------------------
               // The bag page opens in the category chooser. There left and right pick the list
               // and select enters it.
               this.dialogOpen = true;
            }

            // Shared reset: list window to the top, page shown, compare sheet closed. mode is
            // given back its own value.
            this.listOffset = 0;
            this.cursor = 0;
            this.subTab = 0;
            this.mode = selected;
            this.showMain = false;
            this.confirmOpen = false;
            // The skill page starts on the top cell. If skills are locked, the curtain restarts
            // with offset 0, velocity 1, acceleration 10 and amount 80. Page input is then ignored
            // until paintSlide sends the menu back to the strip.
            if (this.mode == 2) {
               this.skillRow = 0;
               this.cursor = 0;
               if (!this.game.world.bag.skillsUnlocked) {
                  this.slideOffset = 0;
                  this.slideAmount = 80;
                  this.bounceCount = 0;
                  this.slideVelocity = 1;
                  this.slideAccel = 10;
                  return;
               }
            }

         } else if (GameCanvas.keyBack) {
            GameCanvas.clearKeys();
            this.heroSprite = null;
            this.game.setState(GameCanvas.STATE_FIELD);
         }
      } else {
         // While any page is open, every actor advances one frame per update. The team page draws
         // these actors.
         for(int i = 0; i < this.game.actors.length; ++i) {
            this.game.actors[i].nextFrame();
         }

         // The message is modal. Select or the left soft key clears it, and every other key is
         // left unhandled because the method returns before the page logic.
         if (this.messageShown) {
            if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
               GameCanvas.clearKeys();
               this.messageShown = false;
               this.messageText = null;
            }
            return;
         }

         switch(this.mode) {
         case 0:
            // Hero switching on the stats page needs more than one active hero. With a single
            // hero, left and right do nothing here.
            if (this.game.world.activeIds.length > 1) {
               if (GameCanvas.keyLeft) {
                  GameCanvas.clearKeys();
                  --this.heroIndex;
                  if (this.heroIndex < 0) {
                     this.heroIndex = this.game.world.activeIds.length - 1;
                  }

                  this.heroSprite = null;
                  // The old figure is dropped and a new one loaded for the new hero's sprite id.
                  // For example moving from hero id 0 to hero id 1 switches from the /spr/31 files
                  // to /spr/32.
                  this.heroSprite = new Actor(new StringBuffer("/spr/").append(this.spriteIds[this.game.world.activeIds[this.heroIndex]]).append(".sprite").toString(), new StringBuffer("/spr/").append(this.spriteIds[this.game.world.activeIds[this.heroIndex]]).append(".png").toString());
                  this.heroSprite.setAnimation(0);
               } else if (GameCanvas.keyRight) {
                  GameCanvas.clearKeys();
                  ++this.heroIndex;
                  if (this.heroIndex > this.game.world.activeIds.length - 1) {
                     this.heroIndex = 0;
                  }

                  this.heroSprite = null;
                  this.heroSprite = new Actor(new StringBuffer("/spr/").append(this.spriteIds[this.game.world.activeIds[this.heroIndex]]).append(".sprite").toString(), new StringBuffer("/spr/").append(this.spriteIds[this.game.world.activeIds[this.heroIndex]]).append(".png").toString());
                  this.heroSprite.setAnimation(0);
               }
            }

            // Both soft keys return to the tab strip.
            if (GameCanvas.keySoftLeft || GameCanvas.keyBack) {
               GameCanvas.clearKeys();
               this.showMain = true;
            }
            return;
         case 1: // ----------------------------装备------------------------
            // Slot focus: up and down cycle slots 0..4. Each move reloads the equip choices for the new
            // slot and resets the item list.
            if (this.subTab == 0) {
               if (GameCanvas.keyUp) {
                  // cursorMoved is raised on every navigation move on these pages.
                  this.game.cursorMoved = true;
                  GameCanvas.clearKeys();
                  --this.equipSlot;
                  if (this.equipSlot < 0) {
                     this.equipSlot = 4;
                  }

                  this.game.world.loadEquipChoices(this.equipSlot, this.game.world.activeIds[this.heroIndex]);
                  this.cursor = 0;
                  this.listOffset = 0;
               } else if (GameCanvas.keyDown) {
                  this.game.cursorMoved = true;
                  GameCanvas.clearKeys();
                  ++this.equipSlot;
                  if (this.equipSlot > 4) {
                     this.equipSlot = 0;
                  }

                  this.game.world.loadEquipChoices(this.equipSlot, this.game.world.activeIds[this.heroIndex]);
                  this.cursor = 0;
                  this.listOffset = 0;
               } else if (GameCanvas.keySelect) {
                  GameCanvas.clearKeys();
                  // findRow maps the hero id to its row of slotItems. An id of -1 in the focused
                  // slot means it is empty, so only the no-equipment message appears and nothing
                  // changes.
                  if (this.game.world.slotItems[this.game.world.findRow(this.game.world.activeIds[this.heroIndex])][this.equipSlot].id == -1) {
                     this.messageText = "无装备可以卸下";
                     this.messageShown = true;
                  } else {
                     // Ids -1, -1 clear the slot; the choices are then reloaded so the list matches
                     // the slot.
                     this.game.world.equipItem(this.game.world.activeIds[this.heroIndex], this.equipSlot, -1, -1);
                     this.game.world.loadEquipChoices(this.equipSlot, this.game.world.activeIds[this.heroIndex]);
                     this.messageText = "卸下装备成功";
                     this.messageShown = true;
                  }
               }

            } else if (GameCanvas.keyUp) {
               this.game.cursorMoved = true;
               GameCanvas.clearKeys();
               // Up in the item list moves the highlight first and scrolls only from the top row.
               // With cursor 0 and listOffset 2 it gives listOffset 1, and with both at 0 nothing
               // moves.
               if (this.cursor == 0) {
                  if (this.listOffset == 0) {
                     this.cursor = 0;
                  } else {
                     --this.listOffset;
                  }
               } else {
                  --this.cursor;
               }
            } else if (GameCanvas.keyDown) {
               this.game.cursorMoved = true;
               GameCanvas.clearKeys();
               int visible = 0;
               // visible is taken from the equipChoices length, but only when choiceRows is
               // not null; otherwise it stays 0.
               if (this.game.world.choiceRows != null) {
                  visible = this.game.world.equipChoices.length > maxSlots ? maxSlots : this.game.world.equipChoices.length;
               }

               // At the last visible row the cursor stays put, and the window advances while
               // entries remain in choiceRows.
               if (this.cursor >= visible - 1) {
                  this.cursor = visible - 1;
                  // The window stops once the last visible row reaches the last index. For
                  // example, with 8 rows in choiceRows, listOffset stops at 3 because cursor 4
                  // plus 3 is index 7.
                  if (this.game.world.choiceRows != null && this.cursor + this.listOffset < this.game.world.choiceRows.length - 1) {
                     ++this.listOffset;
                  }
               } else {
                  ++this.cursor;
               }
            } else if (GameCanvas.keySelect) {
               GameCanvas.clearKeys();
               // Category 0 items have an owner and may only go to the hero whose getHeroKind
               // matches. All categories also require the hero's level to be at least the item's
               // level.
               if (this.game.world.equipChoices[this.cursor + this.listOffset].category == 0 && this.game.world.equipChoices[this.cursor + this.listOffset].owner != this.game.world.getHeroKind(this.game.world.activeIds[this.heroIndex])) {
                  this.messageText = "当前主角不能装备";
                  this.messageShown = true;
               } else if (this.game.world.equipChoices[this.cursor + this.listOffset].level > this.game.world.getLevel(this.game.world.activeIds[this.heroIndex])) {
                  this.messageText = "主角等级未达到";
                  this.messageShown = true;
               } else {
                  // On success the choice's id goes into the focused slot with a final argument of
                  // 0. The choices are reloaded because the list changes, focus returns to the
                  // slots at the top, and the success message is shown.
                  this.game.world.equipItem(this.game.world.activeIds[this.heroIndex], this.equipSlot, this.game.world.equipChoices[this.cursor + this.listOffset].id, 0);
                  this.game.world.loadEquipChoices(this.equipSlot, this.game.world.activeIds[this.heroIndex]);
                  this.subTab = 0;
                  this.cursor = 0;
                  this.listOffset = 0;
                  this.messageText = "装备成功";
                  this.messageShown = true;
               }
            }

            // Left and right swap focus between slots and items, but only while choiceRows is
            // not null.
            if (GameCanvas.keyLeft) {
               this.game.cursorMoved = true;
               GameCanvas.clearKeys();
               if (this.game.world.choiceRows != null) {
                  --this.subTab;
                  if (this.subTab < 0) {
                     this.subTab = 1;
                  }

                  this.cursor = 0;
                  this.listOffset = 0;
               }
            } else if (GameCanvas.keyRight) {
               this.game.cursorMoved = true;
               GameCanvas.clearKeys();
               if (this.game.world.choiceRows != null) {
                  ++this.subTab;
                  if (this.subTab > 1) {
                     this.subTab = 0;
                  }

                  this.cursor = 0;
                  this.listOffset = 0;
               }
            } else if (GameCanvas.keyNum1) {
               this.game.cursorMoved = true;
               GameCanvas.clearKeys();
               --this.heroIndex;
               if (this.heroIndex < 0) {
                  this.heroIndex = this.game.world.activeIds.length - 1;
               }

               this.cursor = 0;
               this.listOffset = 0;
               this.subTab = 0;
               this.game.world.loadEquipChoices(this.equipSlot, this.game.world.activeIds[this.heroIndex]);
            } else if (GameCanvas.keyNum3) {
               this.game.cursorMoved = true;
               GameCanvas.clearKeys();
               ++this.heroIndex;
               if (this.heroIndex > this.game.world.activeIds.length - 1) {
                  this.heroIndex = 0;
               }

               this.cursor = 0;
               this.listOffset = 0;
               this.subTab = 0;
               this.game.world.loadEquipChoices(this.equipSlot, this.game.world.activeIds[this.heroIndex]);
            } else if (GameCanvas.keySoftLeft || GameCanvas.keyBack) {
               GameCanvas.clearKeys();
               this.showMain = true;
            }
            return;
         case 2: // -------------------技能-------------------
            // While skills are locked, none of the skill keys are read. The page stays until
            // paintSlide's curtain returns to the strip.
            if (this.game.world.bag.skillsUnlocked) {
               // Grid moves between the five cells follow skillSlots: 0 down to 1; 1 up to 0,
               // right to 2 and down to 3; 2 left to 1 and down to 4; 3 up to 1; 4 up to 2. These
               // moves do not call clearKeys; the call after the learn block covers them.
               switch(this.skillRow) {
               case 0:
                  if (GameCanvas.keyDown) {
                     this.game.cursorMoved = true;
                     this.skillRow = 1;
                     this.cursor = 1;
                  }
                  break;
               case 1:
                  if (GameCanvas.keyDown) {
                     this.game.cursorMoved = true;
                     this.skillRow = 3;
                     this.cursor = 3;
                  }

                  if (GameCanvas.keyUp) {
                     this.game.cursorMoved = true;
                     this.skillRow = 0;
                     this.cursor = 0;
                  }

                  if (GameCanvas.keyRight) {
                     this.game.cursorMoved = true;
                     this.skillRow = 2;
                     this.cursor = 2;
                  }
                  break;
               case 2:
                  if (GameCanvas.keyDown) {
                     this.game.cursorMoved = true;
                     this.skillRow = 4;
                     this.cursor = 4;
                  }

                  if (GameCanvas.keyLeft) {
                     this.game.cursorMoved = true;
                     this.skillRow = 1;
                     this.cursor = 1;
                  }
                  break;
               case 3:
                  if (GameCanvas.keyUp) {
                     this.game.cursorMoved = true;
                     this.skillRow = 1;
                     this.cursor = 1;
                  }
                  break;
               case 4:
                  if (GameCanvas.keyUp) {
                     this.game.cursorMoved = true;
                     this.skillRow = 2;
                     this.cursor = 2;
                  }
                  break;
               }

               // Select or the left soft key learns or raises the highlighted skill. Otherwise
               // Num1 and Num3 switch hero and back returns to the strip.
               if (!GameCanvas.keySoftLeft && !GameCanvas.keySelect) {
                  if (GameCanvas.keyNum1) {
                     this.game.cursorMoved = true;
                     GameCanvas.clearKeys();
                     --this.heroIndex;
                     if (this.heroIndex < 0) {
                        this.heroIndex = this.game.world.activeIds.length - 1;
                     }

                     // Switching hero puts the highlight back on the top cell, since the grid
                     // shows the new hero's talents.
                     this.cursor = 0;
                     this.listOffset = 0;
                     this.skillRow = 0;
                  } else if (GameCanvas.keyNum3) {
                     this.game.cursorMoved = true;
                     GameCanvas.clearKeys();
                     ++this.heroIndex;
                     if (this.heroIndex > this.game.world.activeIds.length - 1) {
                        this.heroIndex = 0;
                     }

                     this.cursor = 0;
                     this.listOffset = 0;
                     this.skillRow = 0;
                  } else if (GameCanvas.keyBack) {
                     GameCanvas.clearKeys();
                     this.showMain = true;
                  }
               } else {
                  GameCanvas.clearKeys();
                  // A talents level of -1 marks an unlearned skill. Learning needs a skill point
                  // and a hero level at least requiredLevel; points are checked first, so a hero
                  // lacking both sees the points message. On success one point is spent, the
                  // skillLevels entry becomes 0, and refreshEffects runs for that hero.
                  if (this.game.world.talents[this.game.world.activeIds[this.heroIndex]][this.cursor + this.listOffset].level == -1) {
                     if (this.game.world.getSkillPoints(this.game.world.activeIds[this.heroIndex]) > 0) {
                        if (this.game.world.getLevel(this.game.world.activeIds[this.heroIndex]) >= this.game.world.talents[this.game.world.activeIds[this.heroIndex]][this.cursor + this.listOffset].requiredLevel) {
                           this.game.world.setSkillPoints(this.game.world.activeIds[this.heroIndex], this.game.world.getSkillPoints(this.game.world.activeIds[this.heroIndex]) - 1);
                           this.game.world.skillLevels[this.game.world.activeIds[this.heroIndex]][this.cursor + this.listOffset] = 0;
                           this.game.world.refreshEffects(this.game.world.activeIds[this.heroIndex]);
                        } else {
                           this.messageText = "未达到可学习等级";
                           this.messageShown = true;
                        }
                     } else {
                        this.messageText = "潜能点不够";
                        this.messageShown = true;
                     }
                  } else if (this.game.world.getSkillPoints(this.game.world.activeIds[this.heroIndex]) > 0) {
                     if (this.game.world.getLevel(this.game.world.activeIds[this.heroIndex]) >= this.game.world.talents[this.game.world.activeIds[this.heroIndex]][this.cursor + this.listOffset].requiredLevel) {
                        if (this.game.world.talents[this.game.world.activeIds[this.heroIndex]][this.cursor + this.listOffset].level < this.game.world.talents[this.game.world.activeIds[this.heroIndex]][this.cursor + this.listOffset].maxLevel) {
                           this.game.world.setSkillPoints(this.game.world.activeIds[this.heroIndex], this.game.world.getSkillPoints(this.game.world.activeIds[this.heroIndex]) - 1);
                           this.game.world.skillLevels[this.game.world.activeIds[this.heroIndex]][this.cursor + this.listOffset]++;
                           this.game.world.refreshEffects(this.game.world.activeIds[this.heroIndex]);
                        } else {
                           this.messageText = "已达到最大等级";
                           this.messageShown = true;
                        }
                     } else {
                        this.messageText = "未达到可学习等级";
                        this.messageShown = true;
                     }
                  } else {
                     this.messageText = "潜能点不够";
                     this.messageShown = true;
                  }
               }

               // Keys are cleared after every skill-page update that reaches this point, including
               // the grid moves above.
               GameCanvas.clearKeys();
            }
            return;
         case 3: // -----------------------------道具背包-------------------------
            this.updateItemMenu();
            return;
         case 4: // ------------------------------查看--------------------------
            // On the view page left and right are consumed without any other effect.
            if (GameCanvas.keyLeft) {
               GameCanvas.clearKeys();
            } else if (GameCanvas.keyRight) {
               GameCanvas.clearKeys();
            }

            // Back returns to the strip and resets the list. The subTab 1 checks below still run
            // in the same update.
            if (GameCanvas.keyBack) {
               GameCanvas.clearKeys();
               this.showMain = true;
               this.cursor = 0;
               this.listOffset = 0;
            }

            // When subTab is 1, up stops at 0. Down resets the list and returns when viewEntries
            // is null, and otherwise moves only when there are at least two entries.
            if (this.subTab == 1) {
               if (GameCanvas.keyUp) {
                  GameCanvas.clearKeys();
                  --this.cursor;
                  if (this.cursor < 0) {
                     this.cursor = 0;
                  }
               }

               if (GameCanvas.keyDown) {
                  GameCanvas.clearKeys();
                  if (this.game.viewEntries == null) {
                     this.cursor = 0;
                     this.listOffset = 0;
                     return;
                  }

                  if (this.game.viewEntries.length >= 2) {
                     ++this.cursor;
                  }
               }
            }
            return;
         case 5:
            // Up on the team page uses the same window logic as the other lists: the highlight
            // moves first, then the window.
            if (GameCanvas.keyUp) {
               GameCanvas.clearKeys();
               if (this.cursor == 0) {
                  if (this.listOffset == 0) {
                     this.cursor = 0;
                  } else {
                     --this.listOffset;
                  }
               } else {
                  --this.cursor;
               }
               return;
            }

            if (GameCanvas.keyDown) {
               GameCanvas.clearKeys();
               // visible is 1 whenever there is any active hero, so the page shows one hero at a
               // time and down only moves listOffset. With three active heroes listOffset goes 0,
               // 1, 2 and then stays.
               int visible = this.game.world.activeIds.length > 1 ? 1 : this.game.world.activeIds.length;
               if (this.cursor >= visible - 1) {
                  this.cursor = visible - 1;
                  if (this.cursor + this.listOffset < this.game.world.activeIds.length - 1) {
                     ++this.listOffset;
                  }
               } else {
                  ++this.cursor;
               }
               return;
            }

            // addToTeam toggles the shown hero's membership. Results 1, 2 and 3 each show a
            // message. 0 (done) and -1 (no free slot found) show nothing.
            if (GameCanvas.keySoftLeft || GameCanvas.keySelect) {
               GameCanvas.clearKeys();
               int result;
               if ((result = this.addToTeam(this.cursor + this.listOffset)) == 1) {
                  this.messageText = "超过最大人数";
                  this.messageShown = true;
                  return;
               }

               if (result == 2) {
                  this.messageText = "主角不能离开队伍";
                  this.messageShown = true;
                  return;
               }

               if (result == 3) {
                  this.messageText = "要战斗必有一人活";
                  this.messageShown = true;
                  return;
               }
            } else if (GameCanvas.keyBack) {
               GameCanvas.clearKeys();
               this.showMain = true;
            }
            return;
         }
      }
   }

   // ----------------------------装备----------------------------
   private void paintEquip(Graphics graphics) {
      // Draws the equipment page. The header shows the hero head and the switch keys, then either
      // the five slots (subTab 0) or the choice list (subTab 1). A description of the focused
      // entry follows, then the footer.
      int left = (GameCanvas.screenWidth - this.game.pageImage.getWidth()) / 2;
      int top = (GameCanvas.screenHeight - this.game.pageImage.getHeight()) / 2;
      graphics.drawImage(this.game.pageImage, left, top, 0);
      graphics.drawImage(this.game.heroHeads[this.game.world.activeIds[this.heroIndex]], (GameCanvas.screenWidth
            - this.game.heroHeads[this.game.world.activeIds[this.heroIndex]].getWidth())
            / 2, top + 26, 0);
      // The digits 1 and 3 with key icons sit either side of the head, matching the keyNum1 and
      // keyNum3 handlers in update.
      GraphicsUtil.drawTextCentered(graphics, "1", this.game.digits3, left + 40, top + 30);
      GraphicsUtil.drawTextCentered(graphics, "3", this.game.digits3, left + this.game.pageImage.getWidth() - 40 - 10,
            top + 30);
      GraphicsUtil.drawIconFrame(graphics, this.game.keyIcons, (byte) 4, left + 40 + 10, top + 30);
      GraphicsUtil.drawIconFrame(graphics, this.game.keyIcons, (byte) 7,
            left + this.game.pageImage.getWidth() - 40 - 10 - 10, top + 30);
      // Each divider is a dark line with a lighter line one pixel below it, at top+47, top+163 and
      // top+183.
      graphics.setColor(20, 16, 13);
      graphics.drawLine(left + 6, top + 47, left + 6 + 163, top + 47);
      graphics.drawLine(left + 6, top + 163, left + 6 + 163, top + 163);
      graphics.drawLine(left + 6, top + 163 + 20, left + 6 + 163, top + 163 + 20);
      graphics.setColor(71, 56, 46);
      graphics.drawLine(left + 6, top + 47 + 1, left + 6 + 163, top + 47 + 1);
      graphics.drawLine(left + 6, top + 163 + 1, left + 6 + 163, top + 163 + 1);
      graphics.drawLine(left + 6, top + 163 + 20 + 1, left + 6 + 163, top + 163 + 20 + 1);
      // One placeholder label per slot index, shown beside emptyImage when that slot's id is -1.
      // The labels name, in order, weapon, clothing, shoes, necklace and ring.
      String emptyNames[] = new String[] { "武器(无)", "衣服(无)", "鞋子(无)", "项链(无)", "戒指(无)" };
      graphics.setColor(0);
      if (this.game.world.slotItems != null) {
         for (int slot = 0; slot < maxSlots; slot++) {
            // Slots whose slotItems entry is null are skipped. Slot rows are 19 pixels apart from
            // top+68.
            if (this.game.world.slotItems[this.game.world
                  .findRow(this.game.world.activeIds[this.heroIndex])][slot] != null) {
               boolean selected = false;
               if (this.subTab == 0 && this.equipSlot == slot) {
                  selected = true;
               }

               if (this.subTab == 0) {
                  if (this.game.world.slotItems[this.game.world
                        .findRow(this.game.world.activeIds[this.heroIndex])][slot].id != -1) {
                     // Icon index: category 0 items use owner*3 + level%3, and other categories
                     // use 9 + category*3 + level%3. Owner 2 at level 4 gives 6 + 1 = 7, and
                     // category 1 at level 5 gives 9 + 3 + 2 = 14.
                     if (this.game.world.slotItems[this.game.world
                           .findRow(this.game.world.activeIds[this.heroIndex])][slot].category == 0) {
                        this.game.drawScrollingText(graphics,
                              this.game.equipIcons[this.game.world.slotItems[this.game.world
                                    .findRow(this.game.world.activeIds[this.heroIndex])][slot].owner * 3
                                    + this.game.world.slotItems[this.game.world
                                          .findRow(this.game.world.activeIds[this.heroIndex])][slot].level
                                          % 3],
                              this.game.world.slotItems[this.game.world
                                    .findRow(this.game.world.activeIds[this.heroIndex])][slot].name,
                              left + 10 + 30 - 10, top + 68 + slot * 19, 60, selected);
                     } else {
                        this.game.drawScrollingText(graphics,
                              this.game.equipIcons[9
                                    + this.game.world.slotItems[this.game.world
                                          .findRow(this.game.world.activeIds[this.heroIndex])][slot].category
                                          * 3
                                    + this.game.world.slotItems[this.game.world
                                          .findRow(this.game.world.activeIds[this.heroIndex])][slot].level
                                          % 3],
                              this.game.world.slotItems[this.game.world
                                    .findRow(this.game.world.activeIds[this.heroIndex])][slot].name,
                              left + 10 + 30 - 10, top + 68 + slot * 19, 60, selected);
                     }
                  } else {
                     // An empty slot shows slotImage, one pixel left of the item icon position,
                     // plus its placeholder label.
                     graphics.drawImage(this.game.slotImage, left + 10 - 1 + 30 - 10, top + 68 + slot * 19, 0);
                     this.game.drawScrollingText(graphics, this.game.emptyImage, emptyNames[slot], left + 10 + 2 + 30 - 10,
                           top + 68 + slot * 19, 60, selected);
                  }
               }
            }
         }
      }
      // The header images swap with focus: subTab 0 pairs slotTabs[0] with tabImages[1], and
      // subTab 1 pairs slotTabs[1] with tabImages[0].
      if (this.subTab == 0) {
         graphics.drawImage(this.game.slotTabs[0], left + 20, top + 50, 0);
         graphics.drawImage(this.game.tabImages[1], left + 110, top + 50, 0);
      } else {
         graphics.drawImage(this.game.slotTabs[1], left + 20, top + 50, 0);
         graphics.drawImage(this.game.tabImages[0], left + 110, top + 50, 0);
      }
      // The choice window shows min(equipChoices.length, 5) rows, the same limit update uses when
      // scrolling down.
      int visible = 0;
      if (this.game.world.equipChoices != null) {
         visible = this.game.world.equipChoices.length > maxSlots ? maxSlots : this.game.world.equipChoices.length;
      }
      graphics.setColor(0);
      if (this.game.world.equipChoices != null) {
         for (int row = 0; row < visible; row++) {
            boolean selected = false;
            if (this.subTab == 1 && this.cursor == row) {
               selected = true;
            }
            if (this.subTab == 1) {
               // Choice rows read as name, "X", count (for example "SwordX2"), using the same icon
               // formula as the slots. They are drawn only while the list has focus.
               if (this.game.world.equipChoices[row + this.listOffset].category == 0) {
                  this.game.drawScrollingText(
                        graphics,
                        this.game.equipIcons[this.game.world.equipChoices[row + this.listOffset].owner * 3
                              + this.game.world.equipChoices[row + this.listOffset].level % 3],
                        new StringBuffer(
                              String.valueOf(this.game.world.equipChoices[row + this.listOffset].name)).append("X")
                              .append(this.game.world.equipChoices[row + this.listOffset].count).toString(), left
                              + 10 + 30 - 10, top + 68 + row * 19, 60, selected);
               } else {
                  this.game.drawScrollingText(
                        graphics,
                        this.game.equipIcons[9 + this.game.world.equipChoices[row + this.listOffset].category * 3
                              + this.game.world.equipChoices[row + this.listOffset].level % 3],
                        new StringBuffer(
                              String.valueOf(this.game.world.equipChoices[row + this.listOffset].name)).append("X")
                              .append(this.game.world.equipChoices[row + this.listOffset].count).toString(), left
                              + 10 + 30 - 10, top + 68 + row * 19, 60, selected);
               }
            }
         }

         if (this.subTab == 1 && this.game.world.equipChoices != null) {
            // The scroll bar places cursor + listOffset against the full choice count, in a 6 by
            // 50 strip near the right edge of the page.
            GameCanvas.drawProgressBar(graphics, this.cursor + this.listOffset, this.game.world.equipChoices.length,
                  left + this.game.pageImage.getWidth() - 20, top + 80, 6, 50);
         }
         graphics.setColor(0);
         // The marker is drawn on one paint in five: the counter reaches 5, the "?" is drawn, and
         // it goes back to 0.
         this.blinkTick++;
         if (this.blinkTick % 5 == 0) {
            graphics.drawString("?", left + 110 - 13, top + 50 - 5 + 2, 0);
            this.blinkTick = 0;
         }
      }

      // With slot focus, the description box shows the item in the focused slot when its id is 0
      // or more, and the no-equipment text otherwise.
      if (this.subTab == 0) {
         if (this.game.world.slotItems[this.game.world.findRow(this.game.world.activeIds[this.heroIndex])][this.equipSlot].id >= 0)
            this.game.drawBottomText(graphics, 0, GameData.describeEquipment(this.game.world.slotItems[this.game.world
                  .findRow(this.game.world.activeIds[this.heroIndex])][this.equipSlot]),
                  left + 6 + 8, top + this.game.pageImage.getHeight() - 40 - 20,
                  this.game.pageImage.getWidth() - 20, 30);
         else
            this.game.drawBottomText(graphics, 0, "无装备", 19, top + this.game.pageImage.getHeight() - 40 - 20, 205, 30);
      }
      if (this.subTab == 1) {
         // Reads equipChoices at cursor + listOffset without a null check.
         this.game.drawBottomText(graphics, 0, GameData.describeEquipment(this.game.world.equipChoices[this.cursor + this.listOffset]),
               left + 6 + 8, top + this.game.pageImage.getHeight() - 40 - 20, this.game.pageImage.getWidth() - 20,
               30);
      }
      graphics.drawImage(this.game.moneyImage,
            left + this.game.pageImage.getWidth() / 2 - 20, top
                  + this.game.pageImage.getHeight() - 20, 0);
      GraphicsUtil.drawText(
            graphics,
            new StringBuffer().append(this.game.world.money).toString(),
            this.game.digits0, left
                  + this.game.pageImage.getWidth() / 2 + 10, top
                  + this.game.pageImage.getHeight() - 20);
      graphics.drawImage(this.game.okImage, left + 7,
            top + this.game.pageImage.getHeight()
                  - this.game.okImage.getHeight() - 5, 0);
      graphics.drawImage(this.game.backImage, left + this.game.pageImage.getWidth()
            - this.game.backImage.getWidth() - 7, top
            + this.game.pageImage.getHeight() - this.game.backImage.getHeight() - 5, 0);

   }

   // ----------------------------技能-------------------------------
   private void paintSkill(Graphics graphics) {
      // Draws the skill page: header, level and skill points, a 5-cell icon grid with a frame
      // around the highlighted cell, the highlighted skill's name and level, and its description.
      // While skills are locked it adds the lock text and the falling curtain.
      int left = (GameCanvas.screenWidth - this.game.pageImage.getWidth()) / 2;
      int top = (GameCanvas.screenHeight - this.game.pageImage.getHeight()) / 2;
      graphics.drawImage(this.game.pageImage, left, top, 0);
      graphics.drawImage(this.game.heroHeads[this.game.world.activeIds[this.heroIndex]], (GameCanvas.screenWidth - this.game.heroHeads[this.game.world.activeIds[this.heroIndex]].getWidth()) / 2, top + 26, 0);
      GraphicsUtil.drawTextCentered(graphics, "1", this.game.digits3, left + 40, top + 30);
      GraphicsUtil.drawTextCentered(graphics, "3", this.game.digits3, left + this.game.pageImage.getWidth() - 40 - 10, top + 30);
      GraphicsUtil.drawIconFrame(graphics, this.game.keyIcons, (byte)4, left + 40 + 10, top + 30);
      GraphicsUtil.drawIconFrame(graphics, this.game.keyIcons, (byte)7, left + this.game.pageImage.getWidth() - 40 - 10 - 10, top + 30);
      graphics.setColor(20, 16, 13);
      graphics.drawLine(left + 6, top + 47, left + 6 + 163, top + 47);
      graphics.drawLine(left + 6, top + 163, left + 6 + 163, top + 163);
      graphics.drawLine(left + 6, top + 163 + 20, left + 6 + 163, top + 163 + 20);
      // A vertical divider at left+92 separates the icon grid from the name and level column.
      graphics.drawLine(left + 92, top + 26 + 22, left + 92, top + 26 + 138);
      graphics.setColor(71, 56, 46);
      graphics.drawLine(left + 6, top + 47 + 1, left + 6 + 163, top + 47 + 1);
      graphics.drawLine(left + 6, top + 163 + 1, left + 6 + 163, top + 163 + 1);
      graphics.drawLine(left + 6, top + 163 + 20 + 1, left + 6 + 163, top + 163 + 20 + 1);
      graphics.drawLine(left + 92 + 1, top + 26 + 22, left + 92 + 1, top + 26 + 138);
      graphics.drawImage(this.game.levelImage, left + 16 + 30, top + 52, 0);
      GraphicsUtil.drawText(graphics, new StringBuffer().append(this.game.world.getLevel(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits0, left + 16 + 25 + 30, top + 52);
      // The hero's remaining skill points are drawn centred beside pointsIcon. The learn handler
      // in update spends these points.
      graphics.drawImage(this.game.pointsIcon, left + 95, top + 48, 0);
      GraphicsUtil.drawTextCentered(graphics, new StringBuffer().append(this.game.world.getSkillPoints(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits3, left + 95 + 55, top + 48 + 5);
      // The frame uses the same skillSlots entry as the icon, 30 pixels higher, so it moves with
      // skillRow.
      this.game.drawCorners(graphics, this.game.cornerImage, this.skillSlots[this.skillRow][0], this.skillSlots[this.skillRow][1] - 30, 40);
      int textY = top + 48 + 20 + 25;
      int textX = left + 94;
      // The level is shown as level + 1, so an unlearned skill (-1) shows 0 and a level 0 skill
      // shows 1.
      GraphicsUtil.drawOutlinedString(graphics, this.game.world.talents[this.game.world.activeIds[this.heroIndex]][this.skillRow + this.listOffset].name, textX, textY, -1, 220, 0);
      GraphicsUtil.drawOutlinedString(graphics, new StringBuffer().append(this.game.world.talents[this.game.world.activeIds[this.heroIndex]][this.skillRow + this.listOffset].level + 1).toString(), textX + 30, textY + 42, -1, 220, 0);
      graphics.setColor(0);
      graphics.drawString("技能名称", left + 94, top + 48 + 20, 0);
      graphics.drawString("技能等级", left + 94, top + 48 + 20 + 50, 0);

      if (this.game.world.talents != null) {
         for(int slot = 0; slot < this.skillSlots.length; ++slot) {
            // One icon per cell, each from the talent at cell + listOffset of the current hero.
            this.drawSkillIcon(graphics, slot, this.skillSlots[slot][0] + 8, this.skillSlots[slot][1] - 30, 90, false);
         }

         // The description uses cursor + listOffset, which names the same talent as skillRow
         // because update keeps cursor equal to skillRow.
         this.game.drawBottomText(graphics, 0, GameData.describeSkill(this.game.world.talents[this.game.world.activeIds[this.heroIndex]][this.cursor + this.listOffset]), 19, 265, 205, 30);
      }

      // Gauge frames 0 and 6 are drawn at fixed screen coordinates, not relative to left and top.
      GraphicsUtil.drawIconFrame(graphics, this.game.gaugeIcon, (byte)0, 54, 108);
      GraphicsUtil.drawIconFrame(graphics, this.game.gaugeIcon, (byte)6, 69, 135);
      GraphicsUtil.drawIconFrame(graphics, this.game.gaugeIcon, (byte)0, 54, 148);
      GraphicsUtil.drawIconFrame(graphics, this.game.gaugeIcon, (byte)0, 94, 148);
      graphics.drawImage(this.game.moneyImage, left + this.game.pageImage.getWidth() / 2 - 20, top + this.game.pageImage.getHeight() - 20, 0);
      GraphicsUtil.drawText(graphics, new StringBuffer().append(this.game.world.money).toString(), this.game.digits0, left + this.game.pageImage.getWidth() / 2 + 10, top + this.game.pageImage.getHeight() - 20);
      graphics.drawImage(this.game.okImage, left + 7, top + this.game.pageImage.getHeight() - this.game.okImage.getHeight() - 5, 0);
      graphics.drawImage(this.game.backImage, left + this.game.pageImage.getWidth() - this.game.backImage.getWidth() - 7, top + this.game.pageImage.getHeight() - this.game.backImage.getHeight() - 5, 0);
      if (!this.game.world.bag.skillsUnlocked) {
         graphics.setColor(0);
         // Subtraction binds tighter than the shift, so x is ((screenWidth - length) >> 2) + 30. A
         // 240-pixel screen and a 5-character text give 235 >> 2 = 58, then 88. The length counts
         // characters, not pixels.
         graphics.drawString(this.lockedText, (GameCanvas.screenWidth - this.lockedText.length() >> 2) + 30, GameCanvas.screenHeight / 2 - 20 + 10, 0);
         this.paintSlide(graphics, 140, GameCanvas.screenWidth, GameCanvas.screenHeight);
      }

   }

   // 技能未开启时的遮挡动画，结束后返回主菜单
   private void paintSlide(Graphics graphics, int distance, int width, int height) {
      // Animates the curtain over the locked skill page. It moves slideOffset with accelerating
      // velocity up to distance, bounces with a shrinking amplitude, and then returns the menu to
      // the strip on tab 0. All of its state lives in the slide fields, and those restart only
      // when update opens the locked page.
      int shake = 0;
      graphics.setColor(0);
      // With velocity 1 and acceleration 10, the offset goes 1, 12, 33, 64, 105, then 156, which
      // is clamped to 140 on the sixth frame.
      this.slideOffset += this.slideVelocity;
      this.slideVelocity += this.slideAccel;
      if (this.slideOffset >= distance) {
         this.slideOffset = distance;
      }

      // At full distance 140 the upper band sits at -140 + 140 - 60 = -60 before the bounce shift.
      int lowerY = -distance + this.slideOffset - 60;
      if (this.slideOffset >= distance) {
         // The amplitude is slideAmount/12: 80 gives 6, then 40 gives 3, 20 gives 1, and 10 or 5
         // give 0. Only odd counts halve the amount, so it goes 80, 40, 20, 10, 5, 3.
         if (this.bounceCount % 2 == 0) {
            lowerY -= this.slideAmount / 12;
            shake = 0 - this.slideAmount / 12;
         } else {
            lowerY += this.slideAmount / 12;
            shake = 0 + this.slideAmount / 12;
            this.slideAmount -= this.slideAmount / 2;
         }

         // The amount reaches 3 on bounceCount 9, the tenth frame at rest. The strip is shown on
         // tab 0 from then on, and this paint still draws the curtain once more.
         if (this.slideAmount == 3) {
            this.showMain = true;
            this.mode = 0;
         }

         ++this.bounceCount;
      }

      // Two gradient bands close in: one placed at height - slideOffset - shake, the other at
      // lowerY. The y argument has the same position as in the tab strip call.
      GameCanvas.shade = 140;
      GameCanvas.drawGradient(graphics, 0, 0, height - this.slideOffset - shake, width, distance + 60);
      GameCanvas.drawGradient(graphics, 0, 0, lowerY, width, distance + 120);
   }

   // --------------------------道具背包-------------------------------
   private void paintItem(Graphics graphics) {
      // Draws the bag page. It shows the category headers and the current category's list, scroll
      // bar and description, and falls back to the chooser when the list is null. On top it draws
      // any popup, sale box or confirm sheet, then the footer.
      int left = (GameCanvas.screenWidth - this.game.pageImage.getWidth()) / 2;
      int top = (GameCanvas.screenHeight - this.game.pageImage.getHeight()) / 2;
      graphics.drawImage(this.game.pageImage, left, top, 0);

      // Two category headers sit 80 pixels apart from left+30. The one matching subTab uses the
      // selected image.
      for (int tab = 0; tab < 2; tab++) {
         if (this.subTab == tab)
            graphics.drawImage(this.game.bagImageSel[tab], left + 30 + tab * 80, top + 28, 0);
         else
            graphics.drawImage(this.game.bagImageUnsel[tab], left + 30 + tab * 80, top + 28, 0);
      }

      graphics.setColor(20, 16, 13);
      graphics.drawLine(left + 6, top + 47, left + 6 + 163, top + 47);
      graphics.drawLine(left + 6, top + 163, left + 6 + 163, top + 163);
      graphics.drawLine(left + 6, top + 163 + 20, left + 6 + 163, top + 163 + 20);
      graphics.setColor(71, 56, 46);
      graphics.drawLine(left + 6, top + 47 + 1, left + 6 + 163, top + 47 + 1);
      graphics.drawLine(left + 6, top + 163 + 1, left + 6 + 163, top + 163 + 1);
      graphics.drawLine(left + 6, top + 163 + 20 + 1, left + 6 + 163, top + 163 + 20 + 1);
      int visible;
      int row;
      boolean selected;
      switch (this.subTab) {
      case 0:
         graphics.setColor(0);
         if (this.game.world.bag.equipItems != null) {
            // Rows sit 20 pixels apart starting at top+58. The highlight is hidden while the
            // chooser or a confirm sheet is open.
            visible = this.game.world.bag.equipItems.length > maxRows ? maxRows : this.game.world.bag.equipItems.length;
            for (row = 0; row < visible; row++) {
               selected = false;
               if (this.cursor == row && (!this.dialogOpen) && (!this.confirmOpen)) {
                  selected = true;
               }
               // Rows past the end of a list shorter than the window are not drawn.
               if (row + this.listOffset < this.game.world.bag.equipItems.length) {
                  if (this.game.world.bag.equipItems[row + this.listOffset].category == 0)
                     this.game.drawScrollingText(
                           graphics,
                           this.game.equipIcons[this.game.world.bag.equipItems[row
                                 + this.listOffset].owner
                                 * 3
                                 + this.game.world.bag.equipItems[row + this.listOffset].level % 3],
                           new StringBuffer(
                                 String.valueOf(
                                       this.game.world.bag.equipItems[row + this.listOffset].name))
                                 .append("X")
                                 .append(this.game.world.bag.equipItems[row + this.listOffset].count)
                                 .toString(), left + 48 - 10, top + 68 + row * 20 - 10, 60, selected);
                  else
                     this.game.drawScrollingText(
                           graphics,
                           this.game.equipIcons[9
                                 + this.game.world.bag.equipItems[row + this.listOffset].category * 3
                                 + this.game.world.bag.equipItems[row + this.listOffset].level % 3],
                           new StringBuffer(
                                 String.valueOf(
                                       this.game.world.bag.equipItems[row + this.listOffset].name))
                                 .append("X")
                                 .append(this.game.world.bag.equipItems[row + this.listOffset].count)
                                 .toString(), left + 48 - 10, top + 68 + row * 20 - 10, 60, selected);
               }
            }
            if (this.game.world.bag.equipItems != null)
               GameCanvas.drawProgressBar(graphics, this.cursor + this.listOffset, this.game.world.bag.equipItems.length,
                     left + this.game.pageImage.getWidth() - 10, top + 60, 6, 80);
            this.game.drawBottomText(graphics, 0,
                  GameData.describeEquipment(this.game.world.bag.equipItems[this.cursor + this.listOffset]), 19,
                  243, 205, 30);
         }
         break;
      case 1:
         graphics.setColor(0);
         if (this.game.world.bag.consumables != null) {
            visible = this.game.world.bag.consumables.length > maxRows ? maxRows : this.game.world.bag.consumables.length;
            for (row = 0; row < visible; row++) {
               selected = false;
               if (this.cursor == row && (!this.dialogOpen) && (!this.confirmOpen)) {
                  selected = true;
               }
               if (row + this.listOffset < this.game.world.bag.consumables.length) {
                  // The consumable icon is chosen by type: types 0, 1 and 2 use drugIcons 0 to 2
                  // and type 7 uses drugIcons 3. Any other type leaves its row blank.
                  if (this.game.world.bag.consumables[row + this.listOffset].type == 0) {
                     this.game.drawScrollingText(graphics, this.game.drugIcons[0], new StringBuffer(
                           String.valueOf(this.game.world.bag.consumables[row + this.listOffset].displayName))
                           .append("X")
                           .append(this.game.world.bag.consumables[row + this.listOffset].count)
                           .toString(), left + 48 - 10, top + 68 + row * 20 - 10, 60, selected);
                  } else if (this.game.world.bag.consumables[row + this.listOffset].type == 1) {
                     this.game.drawScrollingText(graphics, this.game.drugIcons[1],
                           new StringBuffer(String.valueOf(
                                 this.game.world.bag.consumables[row + this.listOffset].displayName))
                                 .append("X")
                                 .append(this.game.world.bag.consumables[row + this.listOffset].count)
                                 .toString(), left + 48 - 10, top + 68 + row * 20 - 10, 60, selected);
                  } else if (this.game.world.bag.consumables[row + this.listOffset].type == 2) {
                     this.game.drawScrollingText(graphics, this.game.drugIcons[2],
                           new StringBuffer(String.valueOf(
                                 this.game.world.bag.consumables[row + this.listOffset].displayName))
                                 .append("X")
                                 .append(this.game.world.bag.consumables[row + this.listOffset].count)
                                 .toString(), left + 48 - 10, top + 68 + row * 20 - 10, 60, selected);
                  } else if (this.game.world.bag.consumables[row + this.listOffset].type == 7) {
                     this.game.drawScrollingText(graphics, this.game.drugIcons[3],
                           new StringBuffer(String.valueOf(
                                 this.game.world.bag.consumables[row + this.listOffset].displayName))
                                 .append("X")
                                 .append(this.game.world.bag.consumables[row + this.listOffset].count)
                                 .toString(), left + 48 - 10, top + 68 + row * 20 - 10, 60,
                           selected);
                  }
               }
            }
            GameCanvas.drawProgressBar(graphics, this.cursor + this.listOffset, this.game.world.bag.consumables.length,
                  left + this.game.pageImage.getWidth() - 10, top + 60, 6, 80);
            this.game.drawBottomText(graphics, 0, GameData.describeItem(
                  this.game.world.bag.consumables[this.cursor + this.listOffset]), 19, 243, 205, 30);
         }
         break;
      case 2: // ---------------------------秘籍----------------------
         graphics.setColor(0);
         if (this.game.world.bag.skillBooks != null) {
            visible = this.game.world.bag.skillBooks.length > maxRows ? maxRows : this.game.world.bag.skillBooks.length;
            for (row = 0; row < visible; row++) {
               selected = false;
               if (this.cursor == row && (!this.dialogOpen) && (!this.confirmOpen)) {
                  selected = true;
               }
               if (row + this.listOffset < this.game.world.bag.skillBooks.length) {
                  // The skill book icon is chosen by drugId: 13 uses drugIcons 0, 14 uses 4, 15
                  // uses 5, and anything above 15 uses 6. These rows use fixed screen positions (x
                  // 50, y 39 + row*30) instead of page offsets.
                  if (this.game.world.bag.skillBooks[row + this.listOffset].drugId == 13) {
                     this.game.drawScrollingText(graphics, this.game.drugIcons[0],
                           new StringBuffer(String.valueOf(
                                 this.game.world.bag.skillBooks[row + this.listOffset].displayName))
                                 .append("X")
                                 .append(this.game.world.bag.skillBooks[row + this.listOffset].count)
                                 .toString(), 50, 39 + row * 30, 60, selected);
                  }
                  if (this.game.world.bag.skillBooks[row + this.listOffset].drugId == 14) {
                     this.game.drawScrollingText(graphics, this.game.drugIcons[4],
                           new StringBuffer(String.valueOf(
                                 this.game.world.bag.skillBooks[row + this.listOffset].displayName))
                                 .append("X")
                                 .append(this.game.world.bag.skillBooks[row + this.listOffset].count)
                                 .toString(), 50, 39 + row * 30, 60, selected);
                  }
                  if (this.game.world.bag.skillBooks[row + this.listOffset].drugId == 15) {
                     this.game.drawScrollingText(graphics, this.game.drugIcons[5],
                           new StringBuffer(String.valueOf(
                                 this.game.world.bag.skillBooks[row + this.listOffset].displayName))
                                 .append("X")
                                 .append(this.game.world.bag.skillBooks[row + this.listOffset].count)
                                 .toString(), 50, 39 + row * 30, 60, selected);
                  }
                  if (this.game.world.bag.skillBooks[row + this.listOffset].drugId > 15) {
                     this.game.drawScrollingText(graphics, this.game.drugIcons[6],
                           new StringBuffer(String.valueOf(
                                 this.game.world.bag.skillBooks[row + this.listOffset].displayName))
                                 .append("X")
                                 .append(this.game.world.bag.skillBooks[row + this.listOffset].count)
                                 .toString(), 50, 39 + row * 30, 60, selected);
                  }
               }
            }
            GameCanvas.drawProgressBar(graphics, this.cursor + this.listOffset, this.game.world.bag.skillBooks.length,
                  225, 40, 8, 172);
            this.game.drawBottomText(graphics, 0,
                  GameData.describeItem(this.game.world.bag.skillBooks[this.cursor + this.listOffset]), 19,
                  243, 205, 30);
         }
         break;
      case 3:// -----------------------------合成-------------------------
         graphics.setColor(0);
         if (this.game.world.bag.synthRecipes != null) {
            visible = this.game.world.bag.synthRecipes.length > maxRows ? maxRows : this.game.world.bag.synthRecipes.length;
            for (row = 0; row < visible; row++) {
               selected = false;
               if (this.cursor == row && (!this.dialogOpen) && (!this.confirmOpen)) {
                  selected = true;
               }
               if (row + this.listOffset < this.game.world.bag.synthRecipes.length) {
                  // Every recipe row uses recipeImage, followed by name, "X", count.
                  this.game.drawScrollingText(graphics, this.game.recipeImage,
                        new StringBuffer(String.valueOf(this.game.world.bag.synthRecipes[row + this.listOffset].displayName))
                              .append("X").append(this.game.world.bag.synthRecipes[row + this.listOffset].count)
                              .toString(), 50, 39 + row * 30, 60, selected);
               }
            }
            GameCanvas.drawProgressBar(graphics, this.cursor + this.listOffset, this.game.world.bag.synthRecipes.length, 225,
                  40, 8, 172);
            this.game.drawBottomText(graphics, 0,
                  GameData.describeItem(this.game.world.bag.synthRecipes[this.cursor + this.listOffset]), 19,
                  243, 205, 30);
         }
         break;
      case 4:// ---------------------------出售--------------------------
         graphics.setColor(0);
         // The sale category draws only its scroll bar and the description of the entry at cursor
         // + listOffset.
         if (this.game.world.bag.sellItems != null) {
            GameCanvas.drawProgressBar(graphics, this.cursor + this.listOffset, this.game.world.bag.sellItems.length,
                  225, 40, 8, 172);
            this.game.drawBottomText(graphics, 0,
                  GameData.describeItem(this.game.world.bag.sellItems[this.cursor + this.listOffset]), 19, 243, 205,
                  30);
         }
         break;
      }

      // When the current category's array is null and no sheet is open, paint switches back to the
      // chooser, so an emptied list returns there on the next update.
      if (!this.dialogOpen && !this.confirmOpen) {
         if (this.subTab == 0) {
            if (this.game.world.bag.equipItems == null) {
               this.dialogOpen = true;
            }
         } else if (this.subTab == 1) {
            if (this.game.world.bag.consumables == null) {
               this.dialogOpen = true;
            }
         } else if (this.subTab == 2) {
            if (this.game.world.bag.skillBooks == null) {
               this.dialogOpen = true;
            }
         } else if (this.subTab == 3) {
            if (this.game.world.bag.synthRecipes == null) {
               this.dialogOpen = true;
            }
         } else if (this.subTab == 4) {
            if (this.game.world.bag.sellItems == null) {
               this.dialogOpen = true;
            }
         }
      }

      // The popup lists popupOptions with popupCursor highlighted, over backgrounds[0].
      if (this.popupOpen) {
         if (this.subTab == 0) {
            this.game.drawChoiceBox(graphics, this.game.backgrounds[0], this.popupOptions.length, this.popupCursor, null, this.popupOptions);
         } else if (this.subTab == 1) {
            this.game.drawChoiceBox(graphics, this.game.backgrounds[0], this.popupOptions.length, this.popupCursor, null, this.popupOptions);
         } else if (this.subTab == 3) {
            this.game.drawChoiceBox(graphics, this.game.backgrounds[0], this.popupOptions.length, this.popupCursor, null, this.popupOptions);
         } else {
            this.game.drawChoiceBox(graphics, this.game.backgrounds[0], this.popupOptions.length, this.popupCursor, null, this.popupOptions);
         }
      }

      // The sale box shows the three popupText lines. It has no cursor of its own: in update
      // select or the left soft key sells and back cancels.
      if (this.sellConfirm) {
         if (this.subTab == 0) {
            this.game.drawChoiceBox(graphics, this.game.backgrounds[0], this.popupText.length, 2, null, this.popupText);
         } else if (this.subTab == 1) {
            this.game.drawChoiceBox(graphics, this.game.backgrounds[0], this.popupText.length, 2, null, this.popupText);
         } else if (this.subTab == 3) {
            this.game.drawChoiceBox(graphics, this.game.backgrounds[0], this.popupText.length, 2, null, this.popupText);
         } else {
            this.game.drawChoiceBox(graphics, this.game.backgrounds[0], this.popupText.length, 2, null, this.popupText);
         }
      }
      String status;
      int index;
      int hpDelta;
      int mpDelta;
      int attackDelta;
      int defenseDelta;
      int criticalDelta;
      int blockDelta;
      if (this.confirmOpen) {
         if (this.subTab == 0) {// ------------------装备确定
            // The equipment compare sheet redraws the page over the list. It shows the hero's
            // current max HP, max MP and experience needed, then attack, defense, hit and block.
            graphics.drawImage(this.game.pageImage, left, top, 0);
            GraphicsUtil.drawTextCentered(graphics, "1", this.game.digits3, left + 110 - 2 - 5 - 5,
                  top + 40 + 5 + 30);
            GraphicsUtil.drawTextCentered(graphics, "3", this.game.digits3, left + 110 + 48 + 6 - 5,
                  top + 40 + 5 + 30);
            GraphicsUtil.drawIconFrame(graphics, this.game.keyIcons, (byte) 4, left + 110 - 2 - 5,
                  top + 40 + 5 + 30);
            GraphicsUtil.drawIconFrame(graphics, this.game.keyIcons, (byte) 7, left + 110 + 48 - 5,
                  top + 40 + 5 + 30);
            if (this.game.world.activeIds[this.heroIndex] == 1 || this.game.world.activeIds[this.heroIndex] == 2)
               graphics.drawImage(this.game.heroHeads[this.game.world.activeIds[this.heroIndex]], left + 110 + 5 - 5,
                     top + 40 + 30, 0);
            else
               graphics.drawImage(this.game.heroHeads[this.game.world.activeIds[this.heroIndex]], left + 110 + 10 - 5,
                     top + 40 + 30, 0);
            graphics.drawImage(this.game.levelImage, left + 10, top + 30, 0);
            GraphicsUtil.drawText(
                  graphics,
                  new StringBuffer().append(this.game.world.getLevel(this.game.world.activeIds[this.heroIndex]))
                        .toString(), this.game.digits0, left + 10 + 50, top + 30);
            graphics.setColor(20, 16, 13);
            graphics.drawLine(left + 6, top + 163 + 10, left + 6 + 163, top + 163 + 10);
            graphics.drawLine(left + 93, top + 107, left + 93 + 76, top + 107);
            graphics.drawLine(left + 92, top + 26, left + 92, top + 26 + 138 + 10);
            graphics.setColor(71, 56, 46);
            graphics.drawLine(left + 6, top + 164 + 10, left + 6 + 163, top + 164 + 10);
            graphics.drawLine(left + 93, top + 107 + 1, left + 93 + 76, top + 107 + 1);
            graphics.drawLine(left + 92 + 1, top + 26, left + 92 + 1, top + 26 + 138 + 10);
            // 属性图标
            for (index = 0; index < 3; ++index) {
               graphics.drawImage(this.game.statImages[index], left + 8, top + 40 + index * 18, 0);
            }
            // 属性数值
            GraphicsUtil.drawText(graphics, new StringBuffer().append(this.game.world.calcMaxHp(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits1, left + 10 + 30, top - 5 + 50);
            GraphicsUtil.drawText(graphics, new StringBuffer().append(this.game.world.calcMaxMp(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits2, left + 10 + 30, top - 5 + 50 + 18);
            GraphicsUtil.drawText(graphics, new StringBuffer().append(this.game.world.getExpNeeded(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits0, left + 10 + 30, top - 5 + 50 + 36);
            for (index = 0; index < 4; ++index) {
               graphics.drawImage(this.game.statImages[index + 3], left + 8, top + 45 + 48 + index * 18, 0);
            }
            GraphicsUtil.drawTextCentered(graphics, new StringBuffer().append(this.game.world.calcAttack(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits3, left + 10 + 40, top + 45 + 48);
            GraphicsUtil.drawTextCentered(graphics, new StringBuffer().append(this.game.world.calcDefense(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits3, left + 10 + 40, top + 45 + 48 + 18);
            GraphicsUtil.drawTextCentered(graphics, new StringBuffer().append(this.game.world.calcHit(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits3, left + 10 + 40, top + 45 + 48 + 36);
            GraphicsUtil.drawTextCentered(graphics, new StringBuffer().append(this.game.world.calcBlock(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits3, left + 10 + 40, top + 45 + 48 + 54);
            // The status text follows the same rules the confirm handler enforces: owner check for
            // category 0 first, then level. Deltas are computed only when both pass.
            if (this.game.world.bag.equipItems[this.cursor + this.listOffset].category == 0
                  && this.game.world.bag.equipItems[this.cursor + this.listOffset].owner != this.game.world
                        .getHeroKind(this.game.world.activeIds[this.heroIndex]))
               status = "不能装备";
            else if (this.game.world.bag.equipItems[this.cursor + this.listOffset].level > this.game.world
                  .getLevel(this.game.world.activeIds[this.heroIndex]))
               status = "等级未到";
            else {
               // 换上该装备后各属性的变化量
               hpDelta = this.game.world.calcMaxHpWith(this.game.world.activeIds[this.heroIndex],
                     this.game.world.bag.equipItems[this.cursor + this.listOffset].category,
                     this.game.world.bag.equipItems[this.cursor + this.listOffset].id, 0)
                     - this.game.world.calcMaxHp(this.game.world.activeIds[this.heroIndex]);
               mpDelta = this.game.world.calcMaxMpWith(this.game.world.activeIds[this.heroIndex],
                     this.game.world.bag.equipItems[this.cursor + this.listOffset].category,
                     this.game.world.bag.equipItems[this.cursor + this.listOffset].id, 0)
                     - this.game.world.calcMaxMp(this.game.world.activeIds[this.heroIndex]);

               attackDelta = this.game.world.calcAttackWith(this.game.world.activeIds[this.heroIndex],
                     this.game.world.bag.equipItems[this.cursor + this.listOffset].category,
                     this.game.world.bag.equipItems[this.cursor + this.listOffset].id, 0)
                     - this.game.world.calcAttack(this.game.world.activeIds[this.heroIndex]);

               defenseDelta = this.game.world.calcDefenseWith(this.game.world.activeIds[this.heroIndex],
                     this.game.world.bag.equipItems[this.cursor + this.listOffset].category,
                     this.game.world.bag.equipItems[this.cursor + this.listOffset].id, 0)
                     - this.game.world.calcDefense(this.game.world.activeIds[this.heroIndex]);

               criticalDelta = this.game.world.calcCriticalWith(this.game.world.activeIds[this.heroIndex],
                     this.game.world.bag.equipItems[this.cursor + this.listOffset].category,
                     this.game.world.bag.equipItems[this.cursor + this.listOffset].id, 0)
                     - this.game.world.calcCritical(this.game.world.activeIds[this.heroIndex]);

               blockDelta = this.game.world.calcBlockWith(this.game.world.activeIds[this.heroIndex],
                     this.game.world.bag.equipItems[this.cursor + this.listOffset].category,
                     this.game.world.bag.equipItems[this.cursor + this.listOffset].id, 0)
                     - this.game.world.calcBlock(this.game.world.activeIds[this.heroIndex]);

               // A non-negative delta gets an explicit "+", and a negative one already carries its
               // "-". So 12 prints "+12" and -5 prints "-5".
               if (hpDelta >= 0)
                  GraphicsUtil.drawText(graphics, new StringBuffer("+").append(hpDelta).toString(),
                        this.game.digits2, left + 10 + 55, top - 5 + 50);
               else
                  GraphicsUtil.drawText(graphics, new StringBuffer().append(hpDelta).toString(), this.game.digits2,
                        left + 10 + 55, top - 5 + 50);

               if (mpDelta >= 0)
                  GraphicsUtil.drawText(graphics, new StringBuffer("+").append(mpDelta).toString(),
                        this.game.digits2, left + 10 + 55, top - 5 + 50 + 18);
               else
                  GraphicsUtil.drawText(graphics, new StringBuffer().append(mpDelta).toString(), this.game.digits2,
                        left + 10 + 55, top - 5 + 50 + 18);

               if (attackDelta >= 0)
                  GraphicsUtil.drawText(graphics, new StringBuffer("+").append(attackDelta).toString(),
                        this.game.digits2, left + 10 + 55, top + 45 + 48);
               else
                  GraphicsUtil.drawText(graphics, new StringBuffer().append(attackDelta).toString(), this.game.digits2,
                        left + 10 + 55, top + 45 + 48);

               if (defenseDelta >= 0)
                  GraphicsUtil.drawText(graphics, new StringBuffer("+").append(defenseDelta).toString(),
                        this.game.digits2, left + 10 + 55, top + 45 + 48 + 18);
               else
                  GraphicsUtil.drawText(graphics, new StringBuffer().append(defenseDelta).toString(), this.game.digits2,
                        left + 10 + 55, top + 45 + 48 + 18);

               if (criticalDelta >= 0)
                  GraphicsUtil.drawText(graphics, new StringBuffer("+").append(criticalDelta).toString(),
                        this.game.digits2, left + 10 + 55, top + 45 + 48 + 36);
               else
                  GraphicsUtil.drawText(graphics, new StringBuffer().append(criticalDelta).toString(), this.game.digits2,
                        left + 10 + 55, top + 45 + 48 + 36);

               if (blockDelta >= 0)
                  GraphicsUtil.drawText(graphics, new StringBuffer("+").append(blockDelta).toString(),
                        this.game.digits2, left + 10 + 55, top + 45 + 48 + 54);
               else
                  GraphicsUtil.drawText(graphics, new StringBuffer().append(blockDelta).toString(), this.game.digits2,
                        left + 10 + 55, top + 45 + 48 + 54);

               status = "可以装备";
            }

            GraphicsUtil.drawOutlinedString(graphics, status, left + 110 + 20,
                  top + this.game.pageImage.getHeight() - 20 - 60, 15626775, 16769628, 17);
         } else if (this.subTab == 1) {// ------------------------使用-------------------------
            // The consumable sheet shows the same current stats without deltas. Num1 and Num3 in
            // updateItemMenu change which hero it shows.
            graphics.drawImage(this.game.pageImage, left, top, 0);
            GraphicsUtil.drawTextCentered(graphics, "1", this.game.digits3, left + 110 - 2 - 5 - 5,
                  top + 40 + 5 + 30);
            GraphicsUtil.drawTextCentered(graphics, "3", this.game.digits3, left + 110 + 48 + 6 - 5,
                  top + 40 + 5 + 30);
            GraphicsUtil.drawIconFrame(graphics, this.game.keyIcons, (byte) 4, left + 110 - 2 - 5,
                  top + 40 + 5 + 30);
            GraphicsUtil.drawIconFrame(graphics, this.game.keyIcons, (byte) 7, left + 110 + 48 - 5,
                  top + 40 + 5 + 30);
            if (this.game.world.activeIds[this.heroIndex] == 1 || this.game.world.activeIds[this.heroIndex] == 2)
               graphics.drawImage(this.game.heroHeads[this.game.world.activeIds[this.heroIndex]], left + 110 + 5 - 5,
                     top + 40 + 30, 0);
            else
               graphics.drawImage(this.game.heroHeads[this.game.world.activeIds[this.heroIndex]], left + 110 + 10 - 5,
                     top + 40 + 30, 0);
            graphics.drawImage(this.game.levelImage, left + 10, top + 30, 0);
            GraphicsUtil.drawText(
                  graphics,
                  new StringBuffer().append(this.game.world.getLevel(this.game.world.activeIds[this.heroIndex]))
                        .toString(), this.game.digits0, left + 10 + 50, top + 30);
            graphics.setColor(20, 16, 13);
            graphics.drawLine(left + 6, top + 163 + 10, left + 6 + 163, top + 163 + 10);
            graphics.drawLine(left + 93, top + 107, left + 93 + 76, top + 107);
            graphics.drawLine(left + 92, top + 26, left + 92, top + 26 + 138 + 10);
            graphics.setColor(71, 56, 46);
            graphics.drawLine(left + 6, top + 164 + 10, left + 6 + 163, top + 164 + 10);
            graphics.drawLine(left + 93, top + 107 + 1, left + 93 + 76, top + 107 + 1);
            graphics.drawLine(left + 92 + 1, top + 26, left + 92 + 1, top + 26 + 138 + 10);

            for (index = 0; index < 3; ++index) {
               graphics.drawImage(this.game.statImages[index], left + 8, top + 40 + index * 18, 0);
            }

            GraphicsUtil.drawText(graphics, new StringBuffer().append(this.game.world.calcMaxHp(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits1, left + 10 + 30, top - 5 + 50);
            GraphicsUtil.drawText(graphics, new StringBuffer().append(this.game.world.calcMaxMp(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits2, left + 10 + 30, top - 5 + 50 + 18);
            GraphicsUtil.drawText(graphics, new StringBuffer().append(this.game.world.getExpNeeded(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits0, left + 10 + 30, top - 5 + 50 + 36);

            for (index = 0; index < 4; ++index) {
               graphics.drawImage(this.game.statImages[index + 3], left + 8, top + 45 + 48 + index * 18, 0);
            }

            GraphicsUtil.drawTextCentered(graphics, new StringBuffer().append(this.game.world.calcAttack(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits3, left + 10 + 40, top
                  + 45 + 48);
            GraphicsUtil.drawTextCentered(graphics, new StringBuffer().append(this.game.world.calcDefense(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits3, left + 10 + 40, top
                  + 45 + 48 + 18);
            GraphicsUtil.drawTextCentered(graphics, new StringBuffer().append(this.game.world.calcHit(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits3, left + 10 + 40, top
                  + 45 + 48 + 36);
            GraphicsUtil.drawTextCentered(graphics, new StringBuffer().append(this.game.world.calcBlock(this.game.world.activeIds[this.heroIndex])).toString(), this.game.digits3, left + 10 + 40, top
                  + 45 + 48 + 54);
         } else if (this.subTab == 3) {// --------------------合成--------------
            // The synthesis sheet covers the screen with tiled backgrounds. The edge row repeats
            // every 16 pixels, screenWidth/16 + 1 times, so a 240-pixel screen draws 16 tiles
            // covering 0 to 255.
            GameCanvas.drawTiledImage48(graphics, this.game.backgrounds[0], 0, 0, GameCanvas.screenWidth, 239);

            for (index = 0; index < GameCanvas.screenWidth / 16 + 1; ++index) {
               graphics.drawImage(this.game.edgeImages[1], index << 4, 31, 0);
            }

            GameCanvas.drawTiledImage48(graphics, this.game.backgrounds[1], 0, 239, GameCanvas.screenWidth, 32);
            GameCanvas.drawTiledImage48(graphics, this.game.backgrounds[2], 0, 239, GameCanvas.screenWidth, 16);
            if (this.game.world.bag.synthRecipes != null) {
               graphics.drawString(this.game.world.bag.synthRecipes[this.cursor + this.listOffset].displayName, 100, 5, 0);

               graphics.drawString("材料", 50, 45, 0);
               graphics.drawString("数量", 150, 45, 0);
               // A material row is drawn only when findMaterial gave an index other than -1,
               // showing the owned count over the one needed.
               if (this.selectedMats[0] != -1) {
                  graphics.drawString(this.game.world.bag.materials[this.selectedMats[0]].displayName, 50, 85, 0);
                  graphics.drawString(new StringBuffer()
                        .append(this.game.world.bag.materials[this.selectedMats[0]].count).append("/1")
                        .toString(), 150, 85, 0);
               }
               if (this.selectedMats[1] != -1) {
                  graphics.drawString(this.game.world.bag.materials[this.selectedMats[1]].displayName, 50, 115, 0);
                  graphics.drawString(new StringBuffer(String.valueOf(
                        this.game.world.bag.materials[this.selectedMats[1]].count)).append("/1")
                        .toString(), 150, 115, 0);
               }
               graphics.drawString("胆魄值", 50, 145, 0);
               // The synthesis sheet shows each requirement as a count over 1, because one of each
               // material and one courage point are needed.
               graphics.drawString(new StringBuffer(String.valueOf(this.game.world.courage)).append("/1").toString(), 150, 145, 0);
               this.game.drawBottomText(graphics, 0, GameData.describeItem(
                     this.game.world.bag.synthRecipes[this.cursor + this.listOffset]), 30, 250, 180, 30);
            }
         }
      }
      // Footer as on the other pages, drawn last so the confirm sheets do not hide it.
      graphics.drawImage(this.game.moneyImage, left + this.game.pageImage.getWidth() / 2 - 20, top + this.game.pageImage.getHeight() - 20, 0);
      GraphicsUtil.drawText(graphics, new StringBuffer().append(this.game.world.money).toString(), this.game.digits0, left + this.game.pageImage.getWidth() / 2 + 10, top + this.game.pageImage.getHeight() - 20);
      graphics.drawImage(this.game.okImage, left + 7, top + this.game.pageImage.getHeight() - this.game.okImage.getHeight() - 5, 0);
      graphics.drawImage(this.game.backImage, left + this.game.pageImage.getWidth() - this.game.backImage.getWidth() - 7, top + this.game.pageImage.getHeight() - this.game.backImage.getHeight() - 5, 0);
   }

   // ----------------------------道具背包---------------------------------
   private void updateItemMenu() {
      // Bag input runs in two stages. In the category chooser, left and right pick the list and
      // select enters it. Inside a list each category has its own states, checked in the order
      // popup, confirm sheet, sale box, plain list.
      if (this.dialogOpen) {
         // Left and right wrap subTab over 0..1, so the chooser moves between the first two
         // categories.
         if (GameCanvas.keyLeft) {
            this.game.cursorMoved = true;
            GameCanvas.clearKeys();
            --this.subTab;
            if (this.subTab < 0) {
               this.subTab = 1;
            }

            this.listOffset = 0;
            this.cursor = 0;
            return;
         }

         if (GameCanvas.keyRight) {
            this.game.cursorMoved = true;
            GameCanvas.clearKeys();
            ++this.subTab;
            if (this.subTab > 1) {
               this.subTab = 0;
            }

            this.listOffset = 0;
            this.cursor = 0;
            return;
         }

         // Select enters the list only when that category's array is not null. Otherwise the
         // chooser stays open.
         if (GameCanvas.keySelect) {
            GameCanvas.clearKeys();
            switch (this.subTab) {
            case 0:
               if (this.game.world.bag.equipItems != null)
                  this.dialogOpen = false;
               break;
            case 1:
               if (this.game.world.bag.consumables != null)
                  this.dialogOpen = false;
               break;
            case 2:
               if (this.game.world.bag.skillBooks != null)
                  this.dialogOpen = false;
               break;
            case 3:
               if (this.game.world.bag.synthRecipes != null)
                  this.dialogOpen = false;
               break;
            case 4:
               if (this.game.world.bag.sellItems != null)
                  this.dialogOpen = false;
               break;
            }
         } else if (GameCanvas.keyBack) {
            GameCanvas.clearKeys();
            this.showMain = true;
            this.listOffset = 0;
            this.cursor = 0;
            return;
         }
      } else {
         switch (this.subTab) {
         case 0:// ---------------------------------装备道具查看
            // 二级菜单
            if (this.popupOpen) {
               // Popup navigation clamps popupCursor at both ends.
               if (GameCanvas.keyUp) {
                  GameCanvas.clearKeys();
                  --this.popupCursor;
                  if (this.popupCursor < 0) {
                     this.popupCursor = 0;
                  }
                  return;
               }
               if (GameCanvas.keyDown) {
                  GameCanvas.clearKeys();
                  ++this.popupCursor;
                  if (this.popupCursor > this.popupOptions.length - 1) {
                     this.popupCursor = this.popupOptions.length - 1;
                  }
                  return;
               }

               if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
                  GameCanvas.clearKeys();
                  // The sell option builds the confirmation text with half the price, rounded down
                  // by the shift: a price of 75 offers 37.
                  if (this.popupCursor == 1) {// 出售
                     this.popupOpen = false;
                     this.popupText = new String[3];
                     this.sellConfirm = true;
                     this.popupText[0] = " 是否卖出？";
                     this.popupText[1] = new StringBuffer("卖出价格:")
                           .append(this.game.world.bag.equipItems[this.cursor + this.listOffset].price >> 1)
                           .toString();
                     this.popupText[2] = "是               否";
                     this.popupCursor = 0;
                     return;
                  } else if (this.popupCursor == 0) {// 装备
                     this.popupOpen = false;
                     this.confirmOpen = true;
                  }
                  return;
               }
               // Back closes the popup and returns the highlight to the top of the list.
               if (GameCanvas.keyBack) {
                  GameCanvas.clearKeys();
                  this.popupOpen = false;
                  this.cursor = 0;
                  this.listOffset = 0;
                  return;
               }
            }

            // 二级菜单确定
            else if (this.confirmOpen) {
               // Confirming repeats the owner and level checks with their messages. equipItem then
               // receives the item's category as the slot argument, and the list returns to the
               // top.
               if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
                  GameCanvas.clearKeys();
                  if (this.game.world.bag.equipItems[this.cursor + this.listOffset].category == 0
                        && this.game.world.bag.equipItems[this.cursor + this.listOffset].owner != this.game.world.getHeroKind(this.game.world.activeIds[this.heroIndex])) {
                     this.messageText = "当前主角不能装备";
                     this.messageShown = true;
                     return;
                  }

                  // 等级不够
                  if (this.game.world.bag.equipItems[this.cursor + this.listOffset].level > this.game.world
                        .getLevel(this.game.world.activeIds[this.heroIndex])) {
                     this.messageText = "主角等级未达到";
                     this.messageShown = true;
                     return;
                  }

                  this.game.world.equipItem(
                        this.game.world.activeIds[this.heroIndex],
                        this.game.world.bag.equipItems[this.cursor + this.listOffset].category,
                        this.game.world.bag.equipItems[this.cursor + this.listOffset].id, 0);
                  this.confirmOpen = false;
                  this.cursor = 0;
                  this.listOffset = 0;
                  return;
               }
               // Num1 and Num3 switch hero while the compare sheet is open, and paint computes the
               // deltas for the new hero on the next frame.
               if (GameCanvas.keyNum1) {
                  GameCanvas.clearKeys();
                  this.heroIndex--;
                  if (this.heroIndex < 0) {
                     this.heroIndex = this.game.world.activeIds.length - 1;
                  }
                  return;
               }
               if (GameCanvas.keyNum3) {
                  GameCanvas.clearKeys();
                  this.heroIndex++;
                  if (this.heroIndex > this.game.world.activeIds.length - 1) {
                     this.heroIndex = 0;
                  }
                  return;
               }
               if (GameCanvas.keyBack) {
                  GameCanvas.clearKeys();
                  this.confirmOpen = false;
                  return;
               }
            } else if (this.sellConfirm) {
               if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
                  GameCanvas.clearKeys();
                  // The compound assignment adds price >> 1. removeItem then takes one from the
                  // entry at its list position.
                  this.game.world.money += this.game.world.bag.equipItems[this.cursor
                        + this.listOffset].price >> 1;
                  this.game.world.bag.removeItem(this.cursor + this.listOffset, 1);
                  this.sellConfirm = false;
                  this.popupOpen = false;
                  this.cursor = 0;
                  this.listOffset = 0;
                  return;
               }

               if (GameCanvas.keyBack) {
                  GameCanvas.clearKeys();
                  this.sellConfirm = false;
                  this.popupOpen = false;
                  this.cursor = 0;
                  this.listOffset = 0;
                  return;
               }
            } else {
               // In the plain list, up and down scroll, select opens the equip/sell popup, and
               // back returns to the chooser.
               if (this.game.world.bag.equipItems != null)
                  this.scrollList(this.game.world.bag.equipItems.length);
               if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
                  GameCanvas.clearKeys();
                  this.popupOpen = true;
                  this.popupOptions = new String[2];
                  this.popupOptions[0] = "装备";
                  this.popupOptions[1] = "出售";
                  this.popupCursor = 0;
                  return;
               }
               if (GameCanvas.keyBack) {
                  GameCanvas.clearKeys();
                  this.dialogOpen = true;
               }
            }
            break;

         case 1:// --------------------------------- 使用 查看
            if (this.popupOpen) {
               if (GameCanvas.keyUp) {
                  GameCanvas.clearKeys();
                  --this.popupCursor;
                  if (this.popupCursor < 0) {
                     this.popupCursor = 0;
                  }
                  return;
               }

               if (GameCanvas.keyDown) {
                  GameCanvas.clearKeys();
                  ++this.popupCursor;
                  if (this.popupCursor > this.popupOptions.length - 1) {
                     this.popupCursor = this.popupOptions.length - 1;
                  }
                  return;
               }

               if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
                  GameCanvas.clearKeys();
                  // The consumable popup works like the equipment one: option 1 opens the sale box
                  // and option 0 opens the stat sheet for using.
                  if (this.popupCursor == 1) {
                     this.popupOpen = false;
                     this.popupText = new String[3];
                     this.sellConfirm = true;
                     this.popupText[0] = " 是否卖出？";
                     this.popupText[1] = new StringBuffer("卖出价格:")
                           .append(this.game.world.bag.consumables[this.cursor + this.listOffset].price >> 1)
                           .toString();
                     this.popupText[2] = "是               否";
                     this.popupCursor = 0;
                     return;
                  } else if (this.popupCursor == 0) {
                     this.popupOpen = false;
                     this.confirmOpen = true;
                  }
                  return;
               }
               if (GameCanvas.keyBack) {
                  GameCanvas.clearKeys();
                  this.popupOpen = false;
                  this.cursor = 0;
                  this.listOffset = 0;
                  return;
               }
            }

            else if (this.confirmOpen) {
               // A scope of 0 targets only the shown hero, and any other scope targets every
               // active member. In both cases exactly one item is consumed by drugId after a
               // successful use.
               if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
                  GameCanvas.clearKeys();
                  // 作用于当前主角
                  if (this.game.world.bag.consumables[this.cursor + this.listOffset].scope == 0) {
                     if (this.game.world.bag.consumables[this.cursor + this.listOffset].type == 0) {
                        // Types 0 and 1 can be used only when the target's getHp is above
                        // zero. Type 2 and type 3 are used without that check.
                        if (this.game.world.getHp(this.game.world.activeIds[this.heroIndex]) > 0) {
                           // useDrug receives the position in activeIds (heroIndex), while getHp
                           // receives the hero id from activeIds.
                           this.game.world.useDrug(
                                 this.game.world.bag.consumables[this.cursor + this.listOffset],
                                 this.heroIndex);
                           this.game.world.bag.consumeDrug(
                                 this.game.world.bag.consumables[this.cursor + this.listOffset].drugId, 1);
                           this.confirmOpen = false;
                           this.cursor = 0;
                           this.listOffset = 0;
                           return;
                        }
                        this.messageText = "不能使用";
                        this.messageShown = true;
                        return;
                     }
                     if (this.game.world.bag.consumables[this.cursor + this.listOffset].type == 1) {
                        if (this.game.world.getHp(this.game.world.activeIds[this.heroIndex]) > 0) {
                           this.game.world.useDrug(
                                 this.game.world.bag.consumables[this.cursor + this.listOffset],
                                 this.heroIndex);
                           this.game.world.bag.consumeDrug(
                                 this.game.world.bag.consumables[this.cursor + this.listOffset].drugId, 1);
                           this.confirmOpen = false;
                           this.cursor = 0;
                           this.listOffset = 0;
                           return;
                        }
                        this.messageText = "不能使用";
                        this.messageShown = true;
                        return;
                     }
                     if (this.game.world.bag.consumables[this.cursor + this.listOffset].type == 2) {// 死亡复活
                        System.out.println("-----WP_ROLENUM == 0-------类型是2--复活------");
                        this.game.world.useDrug(
                              this.game.world.bag.consumables[this.cursor + this.listOffset],
                              this.heroIndex);
                        this.game.world.bag.consumeDrug(
                              this.game.world.bag.consumables[this.cursor + this.listOffset].drugId, 1);
                        this.confirmOpen = false;
                        this.cursor = 0;
                        this.listOffset = 0;
                        return;
                     }
                     if (this.game.world.bag.consumables[this.cursor + this.listOffset].type == 3) {
                        this.game.world.useDrug(
                              this.game.world.bag.consumables[this.cursor + this.listOffset],
                              this.heroIndex);
                        this.game.world.bag.consumeDrug(
                              this.game.world.bag.consumables[this.cursor + this.listOffset].drugId, 1);
                        this.confirmOpen = false;
                        this.cursor = 0;
                        this.listOffset = 0;
                        return;
                     }

                     // Types other than 0 to 3 show the cannot-use message, keep the item and
                     // leave the sheet open.
                     this.messageText = "不能使用";
                     this.messageShown = true;
                     return;
                  }

                  // 作用于全体队员
                  if (this.game.world.bag.consumables[this.cursor + this.listOffset].type == 0) {
                     // Each member with HP above zero is treated. One item is consumed whether or
                     // not any member qualified.
                     for (int member = 0; member < this.game.world.activeIds.length; member++) {
                        if (this.game.world.getHp(this.game.world.activeIds[member]) > 0) {
                           this.game.world.useDrug(this.game.world.bag.consumables[this.cursor + this.listOffset], member);
                        }
                     }
                     this.game.world.bag.consumeDrug(
                           this.game.world.bag.consumables[this.cursor + this.listOffset].drugId, 1);
                     this.confirmOpen = false;
                     this.cursor = 0;
                     this.listOffset = 0;
                     return;
                  }
                  if (this.game.world.bag.consumables[this.cursor + this.listOffset].type == 1) {
                     for (int member = 0; member < this.game.world.activeIds.length; member++) {
                        if (this.game.world.getHp(this.game.world.activeIds[member]) > 0) {
                           this.game.world.useDrug(this.game.world.bag.consumables[this.cursor + this.listOffset], member);
                        }
                     }
                     this.game.world.bag.consumeDrug(
                           this.game.world.bag.consumables[this.cursor + this.listOffset].drugId, 1);
                     this.confirmOpen = false;
                     this.cursor = 0;
                     this.listOffset = 0;
                     return;
                  }
                  if (this.game.world.bag.consumables[this.cursor + this.listOffset].type == 2) {// 死亡复活
                     System.out.println(new StringBuffer("-----WP_ROLENUM 不等于0-------类型是2--复活------")
                           .append(this.game.world.getHp(this.game.world.activeIds[0])).toString());
                     for (int member = 0; member < this.game.world.activeIds.length; member++) {
                        // For the party-wide type 2, members at exactly zero HP are included (>=
                        // 0), unlike the other types.
                        if (this.game.world.getHp(this.game.world.activeIds[member]) >= 0) {
                           this.game.world.useDrug(this.game.world.bag.consumables[this.cursor + this.listOffset], member);
                        }
                     }
                     this.game.world.bag.consumeDrug(
                           this.game.world.bag.consumables[this.cursor + this.listOffset].drugId, 1);
                     this.confirmOpen = false;
                     this.cursor = 0;
                     this.listOffset = 0;
                     return;
                  }
                  if (this.game.world.bag.consumables[this.cursor + this.listOffset].type == 3) {
                     for (int member = 0; member < this.game.world.activeIds.length; member++) {
                        if (this.game.world.getHp(this.game.world.activeIds[member]) > 0) {
                           this.game.world.useDrug(this.game.world.bag.consumables[this.cursor + this.listOffset], member);
                        }
                     }
                     this.game.world.bag.consumeDrug(
                           this.game.world.bag.consumables[this.cursor + this.listOffset].drugId, 1);
                     this.confirmOpen = false;
                     this.cursor = 0;
                     this.listOffset = 0;
                     return;
                  }

                  this.messageText = "不能使用";
                  this.messageShown = true;
                  return;
               }

               if (GameCanvas.keyNum1) {
                  GameCanvas.clearKeys();
                  this.heroIndex--;
                  if (this.heroIndex < 0) {
                     this.heroIndex = this.game.world.activeIds.length - 1;
                  }
                  return;
               }
               if (GameCanvas.keyNum3) {
                  GameCanvas.clearKeys();
                  this.heroIndex++;
                  if (this.heroIndex > this.game.world.activeIds.length - 1) {
                     this.heroIndex = 0;
                  }
                  return;
               }

               if (GameCanvas.keyBack) {
                  GameCanvas.clearKeys();
                  this.confirmOpen = false;
                  return;
               }
            } else if (this.sellConfirm) {
               if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
                  GameCanvas.clearKeys();
                  this.game.world.money += this.game.world.bag.consumables[this.cursor
                        + this.listOffset].price >> 1;
                  // A consumable is sold for half its price and removed by drugId, then the list
                  // returns to the top.
                  this.game.world.bag.consumeDrug(this.game.world.bag.consumables[this.cursor
                        + this.listOffset].drugId, 1);
                  this.sellConfirm = false;
                  this.popupOpen = false;
                  this.cursor = 0;
                  this.listOffset = 0;
                  return;
               }

               if (GameCanvas.keyBack) {
                  GameCanvas.clearKeys();
                  this.sellConfirm = false;
                  this.popupOpen = false;
                  this.cursor = 0;
                  this.listOffset = 0;
                  return;
               }
            } else {
               // Plain list: scroll, select opens the use/sell popup, and back returns to the
               // chooser.
               if (this.game.world.bag.consumables != null)
                  this.scrollList(this.game.world.bag.consumables.length);
               if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
                  GameCanvas.clearKeys();
                  this.popupOpen = true;
                  this.popupOptions = new String[2];
                  this.popupOptions[0] = "使用";
                  this.popupOptions[1] = "出售";
                  this.popupCursor = 0;
                  return;
               }
               if (GameCanvas.keyBack) {
                  GameCanvas.clearKeys();
                  this.dialogOpen = true;
               }
            }
            break;
         case 2:// ----------------------秘籍查看-----------------------
            // Skill books: the popup handles only up and down here. The list scrolls, and back
            // returns to the chooser.
            if (this.popupOpen) {
               if (GameCanvas.keyUp) {
                  GameCanvas.clearKeys();
                  --this.popupCursor;
                  if (this.popupCursor < 0) {
                     this.popupCursor = 0;
                  }
                  return;
               }

               if (GameCanvas.keyDown) {
                  GameCanvas.clearKeys();
                  ++this.popupCursor;
                  if (this.popupCursor > this.popupOptions.length - 1) {
                     this.popupCursor = this.popupOptions.length - 1;
                  }
                  return;
               }
               break;
            }
            this.scrollList(this.game.world.bag.skillBooks.length);
            if (GameCanvas.keyBack) {
               GameCanvas.clearKeys();
               this.dialogOpen = true;
            }
            break;

         case 3:// ----------------------合成查看--------------------
            if (this.popupOpen) {
               if (GameCanvas.keyUp) {
                  GameCanvas.clearKeys();
                  --this.popupCursor;
                  if (this.popupCursor < 0) {
                     this.popupCursor = 0;
                  }
                  return;
               }
               if (GameCanvas.keyDown) {
                  GameCanvas.clearKeys();
                  ++this.popupCursor;
                  if (this.popupCursor > this.popupOptions.length - 1) {
                     this.popupCursor = this.popupOptions.length - 1;
                  }
                  return;
               }

               if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
                  GameCanvas.clearKeys();
                  // Option 0 looks up both ingredients in bag.materials and opens the synthesis
                  // sheet. Any other option sells one recipe at half its price by drugId.
                  if (this.popupCursor == 0) {
                     this.popupOpen = false;
                     this.selectedMats[0] = this.game.world.bag
                           .findMaterial(this.game.world.bag.synthRecipes[this.cursor + this.listOffset].materialA);
                     this.selectedMats[1] = this.game.world.bag
                           .findMaterial(this.game.world.bag.synthRecipes[this.cursor + this.listOffset].materialB);
                     this.confirmOpen = true;
                     this.game.cursorMoved = true;
                     return;
                  }
                  // 出售
                  this.game.world.money += this.game.world.bag.synthRecipes[this.cursor + this.listOffset].price >> 1;
                  this.game.world.bag.consumeDrug(this.game.world.bag.synthRecipes[this.cursor + this.listOffset].drugId, 1);
                  this.popupOpen = false;
                  this.cursor = 0;
                  this.listOffset = 0;
                  return;
               }
               if (GameCanvas.keyBack) {
                  GameCanvas.clearKeys();
                  this.popupOpen = false;
                  this.cursor = 0;
                  this.listOffset = 0;
                  return;
               }

            }

            else if (this.confirmOpen) {
               if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
                  GameCanvas.clearKeys();

                  // Synthesis checks, in order, that both materials were found, that each has at
                  // least one left, and that courage is at least 1. Each failure shows a message
                  // and spends nothing.
                  if (this.selectedMats[0] < 0 || this.selectedMats[1] < 0) {
                     this.messageText = "材料不够";
                     this.messageShown = true;
                     return;
                  }
                  if (this.game.world.bag.materials[this.selectedMats[0]].count < 1
                        || this.game.world.bag.materials[this.selectedMats[1]].count < 1) {
                     this.messageText = "材料不够";
                     this.messageShown = true;
                     return;
                  } else if (this.game.world.courage < 1) {
                     this.messageText = "胆魄值不够";
                     this.messageShown = true;
                     return;
                  }

                  // The product amount comes from randomRange(1, 5). One of each material and one
                  // courage point are then spent.
                  int amount = GraphicsUtil.randomRange(1, 5);
                  // On success the product is added, one of each material is consumed by id, and
                  // courage drops by 1. The sheet remains open and the list window goes back to
                  // the top.
                  this.game.world.bag.addItem(this.game.world.bag.synthRecipes[this.cursor + this.listOffset].productId, amount, 1);
                  this.game.world.bag.consumeDrug(this.game.world.bag.synthRecipes[this.cursor + this.listOffset].materialA, 1);
                  this.game.world.bag.consumeDrug(this.game.world.bag.synthRecipes[this.cursor + this.listOffset].materialB, 1);
                  this.game.world.courage--;
                  this.cursor = 0;
                  this.listOffset = 0;
                  this.messageText = "合成成功";
                  this.messageShown = true;
                  return;

               }

               // Back closes the synthesis sheet without spending anything.
               if (GameCanvas.keyBack) {
                  GameCanvas.clearKeys();
                  this.confirmOpen = false;
                  return;
               }
            } else {
               if (this.game.world.bag.synthRecipes != null)
                  this.scrollList(this.game.world.bag.synthRecipes.length);
               if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
                  GameCanvas.clearKeys();
                  this.popupOpen = true;
                  this.popupOptions = new String[2];
                  this.popupOptions[0] = "合成";
                  this.popupOptions[1] = "出售";
                  this.popupCursor = 0;
                  return;
               }
               if (GameCanvas.keyBack) {
                  GameCanvas.clearKeys();
                  this.dialogOpen = true;
               }
            }
            break;
         case 4:// -----------------------------出售--------------------------
            // In the sale list, popup option 0 sells one unit at half price by drugId, and option
            // 1 just closes the popup.
            if (this.popupOpen) {
               if (GameCanvas.keyUp) {
                  GameCanvas.clearKeys();
                  --this.popupCursor;
                  if (this.popupCursor < 0) {
                     this.popupCursor = 0;
                  }
                  return;
               }
               if (GameCanvas.keyDown) {
                  GameCanvas.clearKeys();
                  ++this.popupCursor;
                  if (this.popupCursor > this.popupOptions.length - 1) {
                     this.popupCursor = this.popupOptions.length - 1;
                  }
                  return;
               }

               if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
                  GameCanvas.clearKeys();
                  if (this.popupCursor == 0) {
                     this.game.world.money += this.game.world.bag.sellItems[this.cursor + this.listOffset].price >> 1;
                     this.game.world.bag.consumeDrug(this.game.world.bag.sellItems[this.cursor + this.listOffset].drugId, 1);
                     this.popupOpen = false;
                     this.cursor = 0;
                     this.listOffset = 0;
                     return;
                  }
                  this.popupOpen = false;
                  return;
               }
               if (GameCanvas.keyBack) {
                  GameCanvas.clearKeys();
                  this.popupOpen = false;
                  this.cursor = 0;
                  this.listOffset = 0;
               }
               return;
            }
            // Plain list: scroll, select opens the sell/keep popup, and back returns to the
            // chooser.
            if (this.game.world.bag.sellItems != null)
               this.scrollList(this.game.world.bag.sellItems.length);

            if (GameCanvas.keySelect || GameCanvas.keySoftLeft) {
               GameCanvas.clearKeys();
               this.popupOpen = true;
               this.popupOptions = new String[2];
               this.popupOptions[0] = "出售";
               this.popupOptions[1] = "不出售";
               this.popupCursor = 0;
               return;
            }
            if (GameCanvas.keyBack) {
               GameCanvas.clearKeys();
               this.dialogOpen = true;
            }
            break;
         }

      }

   }

   // 滚动列表
   private void scrollList(int count) {
      // Moves the bag highlight inside a window of at most maxRows rows over count entries,
      // scrolling the window only at its edges. With count 7 and cursor 4, each down moves
      // listOffset to 1 and then 2, stopping when 4 + 2 equals the last index 6.
      if (GameCanvas.keyUp) {
         System.out.println("具体UI");
         GameCanvas.clearKeys();
         if (this.cursor == 0) {
            if (this.listOffset == 0) {
               this.cursor = 0;
            } else {
               this.listOffset--;
            }
         } else {
            this.cursor--;
         }
         this.game.cursorMoved = true;

      } else if (GameCanvas.keyDown) {
         GameCanvas.clearKeys();
         int visible = 0;
         // A list shorter than the window uses its own length, so with 3 entries the highlight
         // stops at row 2.
         visible = (count > maxRows) ? maxRows : count;

         if (this.cursor >= visible - 1) {
            this.cursor = visible - 1;

            // The window advances only while the last visible row is before the last entry.
            if (this.cursor + this.listOffset < count - 1) {
               if (this.cursor + this.listOffset < count - 1)
                  this.listOffset++;
            }

         } else {
            this.cursor++;
         }

         this.game.cursorMoved = true;
      }

   }

   /**
    * Draws the view page: the page image, dividers and footer. When subTab is 0 it adds
    * heroFrames[0] and the wrapped chapter text from sayLines.
    */
   private void paintText(Graphics graphics) {
      int left = (GameCanvas.screenWidth - this.game.pageImage.getWidth()) / 2;
      int top = (GameCanvas.screenHeight - this.game.pageImage.getHeight()) / 2;
      graphics.drawImage(this.game.pageImage, left, top, 0);
      if (this.subTab == 0) {
         graphics.drawImage(this.game.heroFrames[0], left + 50, top + 30, 0);
      }

      graphics.setColor(20, 16, 13);
      graphics.drawLine(left + 6, top + 47, left + 6 + 163, top + 47);
      graphics.drawLine(left + 6, top + 163 + 20, left + 6 + 163, top + 163 + 20);
      graphics.setColor(71, 56, 46);
      graphics.drawLine(left + 6, top + 48, left + 6 + 163, top + 48);
      graphics.drawLine(left + 6, top + 164 + 20, left + 6 + 163, top + 164 + 20);
      if (this.subTab == 0) {
         graphics.setColor(0);
         if (this.sayLines != null) {
            // Lines are 30 pixels apart from top+50, so four lines end at top+140.
            for(int line = 0; line < this.sayLines.length; ++line) {
               graphics.drawString(this.sayLines[line], left + 10, top + 50 + line * 30, 0);
            }
         }
      }

      graphics.drawImage(this.game.moneyImage, left + this.game.pageImage.getWidth() / 2 - 20, top + this.game.pageImage.getHeight() - 20, 0);
      GraphicsUtil.drawText(graphics, new StringBuffer().append(this.game.world.money).toString(), this.game.digits0, left + this.game.pageImage.getWidth() / 2 + 10, top + this.game.pageImage.getHeight() - 20);
      graphics.drawImage(this.game.okImage, left + 7, top + this.game.pageImage.getHeight() - this.game.okImage.getHeight() - 5, 0);
      graphics.drawImage(this.game.backImage, left + this.game.pageImage.getWidth() - this.game.backImage.getWidth() - 7, top + this.game.pageImage.getHeight() - this.game.backImage.getHeight() - 5, 0);
   }

   // --------------------------------队伍---------------------------------
   private void paintTeam(Graphics graphics) {
      // Draws the team page for the one hero at listOffset in activeIds: the actor figure, the
      // head, dividers and a marker showing whether that hero holds a team slot.
      int left = (GameCanvas.screenWidth - this.game.pageImage.getWidth()) / 2;
      int top = (GameCanvas.screenHeight - this.game.pageImage.getHeight()) / 2;

      graphics.drawImage(this.game.pageImage, left, top, 0);
      int visible;
      // visible is 1 when there is any active hero and 0 otherwise. The portrait frames and the
      // loop both depend on it.
      if ((visible = (this.game.world.activeIds.length >= 1) ? 1 : this.game.world.activeIds.length) >= 1) {
         GraphicsUtil.drawIconFrame(graphics, this.game.heroPortraits, (byte) 1, left + 87, top + 27);
         graphics.drawImage(this.game.heroPortraits, left + 87, top + 169, 0);
      }
      for (int row = 0; row < visible; ++row) {
         // Even hero ids draw their actor in the left column at left+8. Hero id 1 and other odd
         // ids draw in the right column, 84 pixels further right.
         if (this.game.world.activeIds[row + this.listOffset] % 2 == 0)
            this.game.actors[this.game.world.activeIds[row + this.listOffset]].draw(graphics, left + 8, top + 29 + 88);
         else if (this.game.world.activeIds[row + this.listOffset] == 1) {
            this.game.actors[1].draw(graphics, left + 8 + 84, top + 29 + 88);
         } else {
            this.game.actors[this.game.world.activeIds[row + this.listOffset]].draw(graphics, left + 8 + 84,
                  top + 29 + 88);
         }

         graphics.drawImage(this.game.heroHeads[this.game.world.activeIds[row + this.listOffset]], left + 112,
               top + 60, 0);
         graphics.setColor(20, 16, 13);
         graphics.drawLine(left + 6, top + 118, left + 6 + 163, top + 118);
         graphics.drawLine(left + 6, top + 163, left + 6 + 163, top + 163);
         graphics.drawLine(left + 6, top + 163 + 20, left + 6 + 163, top + 163 + 20);
         graphics.drawLine(left + 100, top + 26, left + 100, top + 26 + 93);
         graphics.setColor(71, 56, 46);
         graphics.drawLine(left + 6, top + 119, left + 6 + 163, top + 119);
         graphics.drawLine(left + 6, top + 163 + 1, left + 6 + 163, top + 163 + 1);
         graphics.drawLine(left + 6, top + 163 + 20 + 1, left + 6 + 163, top + 163 + 20 + 1);
         graphics.drawLine(left + 100 + 1, top + 26, left + 100 + 1, top + 26 + 93);
         // teamImages[0] marks a hero found in slotOwners and teamImages[1] a hero outside the
         // team.
         if (this.indexInTeam(this.game.world.activeIds[row + this.listOffset]) != -1) {
            graphics.drawImage(this.game.teamImages[0], left + 50, top + 125, 0);
         } else {
            graphics.drawImage(this.game.teamImages[1], left + 50, top + 125, 0);
         }
      }
      graphics.drawImage(this.game.moneyImage, left + this.game.pageImage.getWidth() / 2 - 20,
            top + this.game.pageImage.getHeight() - 20, 0);
      GraphicsUtil.drawText(graphics,
            new StringBuffer().append(this.game.world.money).toString(), this.game.digits0,
            left + this.game.pageImage.getWidth() / 2 + 10, top + this.game.pageImage.getHeight() - 20);
      graphics.drawImage(this.game.okImage, left + 7,
            top + this.game.pageImage.getHeight() - this.game.okImage.getHeight() - 5, 0);
      graphics.drawImage(this.game.backImage, left + this.game.pageImage.getWidth() - this.game.backImage.getWidth() - 7,
            top + this.game.pageImage.getHeight() - this.game.backImage.getHeight() - 5, 0);
   }

   // 返回 0 成功，1 人数已满，2 主角不能离队，3 需至少一人存活
   private int addToTeam(int index) {
      // Toggles team membership of activeIds[index] in game.world.slotOwners, where a negative
      // entry is a free slot. First it counts the occupied slots and how many of those heroes have
      // HP above zero, then joins or leaves.
      int result = -1;
      int teamSlot = -1;

      // teamSlot is the hero's current slot, or -1 when the hero is not in the team.
      if (this.indexInTeam(this.game.world.activeIds[index]) != -1) {
         teamSlot = this.indexInTeam(this.game.world.activeIds[index]);
      }

      int members = 0;
      int alive = 0;

      int slot;
      // Counts the occupied slots, and among them the members whose getHp is above zero.
      for(slot = 0; slot < this.game.world.slotOwners.length; ++slot) {
         if (this.game.world.slotOwners[slot] >= 0) {
            ++members;
            if (this.game.world.getHp(this.game.world.slotOwners[slot]) > 0) {
               ++alive;
            }
         }
      }
      // 加入队伍
      if (teamSlot == -1) {
         // Joining needs fewer than 3 members and takes the first negative slot. With slotOwners
         // {0, 2, -1}, hero 1 goes into slot 2 and the result is 0. If no negative slot is found,
         // the result stays -1.
         if (members < 3) {
            for(slot = 0; slot < this.game.world.slotOwners.length; ++slot) {
               if (this.game.world.slotOwners[slot] < 0) {
                  this.game.world.slotOwners[slot] = this.game.world.activeIds[index];
                  return 0;
               }
            }
            return result;
         }
         // With 3 members already, the result is 1 and nothing changes.
         result = 1;
      }
      // 离开队伍
      else {
         // Slot 0 can never be emptied. Any other member may leave only if another member would
         // still have getHp above zero.
         if (teamSlot == 0) {
            result = 2;
         } else if (alive - (this.game.world.getHp(this.game.world.activeIds[index]) > 0 ? 1 : 0) > 0) {
            this.game.world.slotOwners[teamSlot] = -1;
            result = 0;
         } else {
            result = 3;
         }

      }

      return result;
   }

   /**
    * Linear search of slotOwners. It returns the first slot holding heroId, or -1 when none does.
    */
   private int indexInTeam(int heroId) {
      for (int slot = 0; slot < this.game.world.slotOwners.length; ++slot) {
         if (this.game.world.slotOwners[slot] == heroId) {
            return slot;
         }
      }

      return -1;
   }

   // 技能图标
   private void drawSkillIcon(Graphics graphics, int slot, int x, int y, int width, boolean selected) {
      // Draws the icon of the talent at slot + listOffset for the current hero, with empty label
      // text and a fixed width of 90.
      this.game.drawTwoLineLabel(graphics,
            this.game.skillIcons[this.game.world.talents[this.game.world.activeIds[this.heroIndex]][slot
                  + this.listOffset].iconIndex], "", "", x, y, 90, false);
   }
}
