/*
 * Runs the in-game pause menu. Scene 0 is a five-entry tab list that leads to the hero and skill
 * page (1), equipment (2), item grid (3), quest log (4) and system menu (5); the forge (6), save
 * and load slots (51) and volume (52) also run here. The static scene value selects both what
 * paintScene draws and where handleKey sends a key, and key 7 steps back toward scene 0 or closes
 * the menu. setActive(true) has to run before painting because the paint methods read the images
 * it loads; setActive(false) frees them and hands control back through BattleCanvas.nextState.
 * Keys go first to a visible textPanel, then to a visible listPopup, and only then to the current
 * scene.
 */
package unnamed;

import com.fenroto.client.CondorHeroMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuScreen {
   private boolean active = false;
   /**
    * The current page: 0 is the tab list, 1 to 5 the tab pages, 6 the forge, 51 the save or load
    * slots and 52 volume. paintScene and handleKey both switch on it on every call. Any other
    * value only clears the background and ignores keys.
    */
   public static int scene;
   /**
    * Position in BattleCanvas.activeUnits, not a hero type. Each page reads typeIndex from that
    * unit to index the per-hero arrays.
    */
   private int charIndex = 0;
   /**
    * Reused: the selected skill on scene 1 and the selected saveMenuLabels entry on scene 5.
    */
   private int menuIndex = 0;
   /**
    * First visible row, shared by the three-row skill list and the five-row save slot list.
    */
   private int scrollOffset = 0;
   private int slotIndex = 0;
   private int optionIndex = 0;
   /**
    * Target names for the skill popup. useSkill builds them, and they are cleared whenever the
    * popup closes.
    */
   private String[] options = null;
   private final int listTopY;
   private final int menuY;
   private Image menuBarImage;
   private Image menuBackImage;
   private Image menuSelectImage;
   /**
    * True while the skill target popup is shown. Scene 1 keys then move optionIndex instead of
    * menuIndex.
    */
   private boolean subMenuOpen;
   private final int[][] characterStatPositions;
   private final int[][] statusPositions;
   private int panelX;
   private int panelWidth;
   private int panelY;
   private int panelHeight;
   private final int skillListHeight;
   private Image armImage;
   private Image cursorImage;
   private int armWidth;
   private int armHeight;
   private int cellWidth;
   private int cellHeight;
   private static String[] heroNames;
   private Image[] portraitImages;
   private int[] tabX;
   /**
    * Item ids shown in the scene 3 grid, six per row. itemCursor is an absolute index into this
    * array, not a screen position.
    */
   public static byte[] gridItems;
   private int itemRowCount;
   public static int itemCursor = 0;
   /**
    * Scene 2 has two modes: false picks a body slot with slotCursor, true picks a replacement from
    * equipCandidates with equipCursor.
    */
   private boolean equipMode;
   private Image frameImage;
   private Image selectIconImage;
   /**
    * Index of the first grid row shown in scene 3. Five rows are visible, so cells pageTop * 6 to
    * pageTop * 6 + 29 are on screen.
    */
   private int pageTop;
   private int cellStepX;
   private int cellStepY;
   private Image topBarImage;
   /**
    * Forge focus: 0 moves among the three buttons, 1 hands keys to handleBagKey for the list that
    * buttonIndex names.
    */
   private int focusMode;
   private final int[][] buttonPositions;
   private Image updateImage;
   private Image selectBarImage;
   private Image updateSelectImage;
   /**
    * Forge button: 0 the equipment, 1 the stone, 2 the forge action. It also decides which list
    * handleBagKey drives.
    */
   private int buttonIndex;
   /**
    * Forge contents: 0 the chosen equipment, 1 the stone, 2 the forged result shown after success;
    * -1 marks an empty slot.
    */
   private int[] craftSlots;
   /**
    * bagCursor indexes bagItems and bagScroll is the first index shown. bagScroll moves in steps
    * of five, one row of the five-by-two window.
    */
   private int bagCursor;
   private byte[] bagItems;
   private int bagScroll;
   private Image imgUpdateImage;
   /**
    * One entry per stone type. Only stone id 79 exists here, so it has a single count.
    */
   private int[] stoneCounts;
   private int stoneCursor;
   private final String[] craftHints;
   private Image reelHeadImage;
   private Image reelBackImage;
   /**
    * Hero type of the skill user, captured by useSkill so that applySkill charges and reads the
    * same hero after the popup.
    */
   private int skillOwner;
   private Image roleNameImage;
   private Image falseNameImage;
   private Image nameArrowImage;
   private StringBuffer messageBuffer;
   /**
    * Quest log state: messageLines holds the wrapped text, scrollLine the first shown line, and
    * visibleLines how many lines fit in the panel.
    */
   private int visibleLines;
   private int scrollLine;
   private String[] messageLines;
   private Image scrollBlockImage;
   private int slotX;
   private int slotY;
   private int gridX;
   private int gridY;
   private int gridWidth;
   private int gridHeight;
   private int detailX;
   private int detailY;
   private int detailWidth;
   private int detailHeight;
   /**
    * tooltip is the detail text for the bag or forge cursor and is set to null whenever the cursor
    * moves so the next paint rebuilds it. descTip is the equipment page's text.
    */
   private ScrollText tooltip;
   private ScrollText descTip;
   private Image headBackImage;
   private Image bodyBackImage;
   private Image armBackImage;
   private final int[][] bodyPositions;
   private final int[][] statPositions;
   private Image armCanUsedImage;
   private Image armTextImage;
   private Image bodyArmImage;
   /**
    * Snapshot of the current hero's max hp, max mp, attack, defense and speed, taken by
    * refreshStats and drawn by paintStats.
    */
   private int[] statValues;
   /**
    * Seven candidate ids for the selected body slot, -1 for an empty cell, with equipCursor on the
    * picked one and slotCursor on the body slot.
    */
   private byte[] equipCandidates;
   private int equipCursor;
   private int slotCursor;
   private Image skillBackImage;
   private Image hpStripImage;
   private Image mpStripImage;
   private Image moneyImage;
   /**
    * Names of the current hero's learned skills, with skillTip holding the wrapped description of
    * the selected one. needRefreshTip asks the next paint to re-wrap it.
    */
   private String[] skillNames;
   private ScrollText skillTip;
   private boolean needRefreshTip;
   private Image systemTextImage;
   /**
    * The tab labels. selectedTab is the highlighted one and also picks the heading strip in
    * paintTopBar.
    */
   private final String[] tabNames;
   private final int tabCount;
   private int selectedTab;
   /**
    * Chooses what confirm does in scene 51: false saves to the slot, true loads from it.
    */
   private boolean loadMode;

   public GameMenuScreen() {
      // Top of a five-row list centred on screen. The shift binds after the subtraction, so with
      // height 320 and lineHeight 16 it is (320 - 105) / 2 = 107.
      this.listTopY = BattleCanvas.screenHeight - 5 * (Fonts.lineHeight + 5) >>> 1;
      // The same centring for the system menu, with one row per saveMenuLabels entry.
      this.menuY = BattleCanvas.screenHeight - BattleCanvas.saveMenuLabels.length * (Fonts.lineHeight + 5) >>> 1;
      this.subMenuOpen = false;
      // Value anchors for scene 1 in drawing order: 0 the single heroLevels figure, 1 hp pair, 2 mp
      // pair, 3 to 5 the three single stats, 6 the experience pair.
      this.characterStatPositions = new int[][]{{80, 134}, {51, 161}, {51, 187}, {68, 217}, {68, 234}, {68, 251}, {54, 275}};
      // Origins of the hp and mp bars on scene 1.
      this.statusPositions = new int[][]{{10, 176}, {10, 200}};
      // Three skill rows plus 20 px of frame. With lineHeight 16 it is 68.
      this.skillListHeight = 3 * Fonts.lineHeight + 20;
      this.portraitImages = new Image[4];
      this.tabX = new int[5];
      this.equipMode = false;
      this.pageTop = 0;
      // Forge slot origins, indexed like craftSlots. Entries 0 and 1 also mark where buttons 0 and
      // 1 are highlighted.
      this.buttonPositions = new int[][]{{15, 122}, {55, 144}, {193, 123}, {154, 145}};
      this.craftSlots = new int[]{-1, -1, -1, -1};
      this.stoneCounts = new int[1];
      this.craftHints = new String[]{"请选择您要锻造的装备", "请选择宝石", "点击确定进行锻造"};
      this.skillOwner = -1;
      // Lines that fit the 212 px quest panel that paintMessages fills. lineHeight 16 gives 13.
      this.visibleLines = 212 / Fonts.lineHeight;
      this.scrollLine = 0;
      this.messageLines = null;
      // Body slot origins on scene 2, indexed by slotCursor and by the second index of
      // equippedItems.
      this.bodyPositions = new int[][]{{169, 74}, {171, 110}, {136, 131}, {176, 149}, {168, 185}};
      // Stat rows on scene 2, in statValues order.
      this.statPositions = new int[][]{{61, 134}, {61, 153}, {61, 172}, {61, 191}, {61, 210}};
      this.statValues = new int[5];
      this.equipCursor = 0;
      this.slotCursor = 0;
      this.moneyImage = null;
      this.skillNames = null;
      this.skillTip = null;
      this.needRefreshTip = false;
      // systemTextImage holds one heading strip per tab plus one more for the forge, so tabCount
      // also sets how that image is sliced.
      this.tabNames = new String[]{"人物", "装备", "物品", "任务", "系统"};
      this.tabCount = this.tabNames.length;
      this.loadMode = false;
      scene = 0;
   }

   /**
    * Drops every menu image when the menu closes. The BattleCanvas.digitImages entries are shared
    * statics, so they are cleared for every other user as well. Reel and scroll bar images are
    * loaded lazily and kept.
    */
   private void releaseImages() {
      this.armImage = null;
      this.cursorImage = null;
      for (int index = 0; index < this.portraitImages.length; ++index) {
         this.portraitImages[index] = null;
      }

      this.frameImage = null;
      this.menuBarImage = null;
      this.menuBackImage = null;
      this.menuSelectImage = null;
      BattleCanvas.digitImages[0] = null;
      BattleCanvas.digitImages[1] = null;
      BattleCanvas.digitImages[2] = null;
      BattleCanvas.digitImages[3] = null;
      BattleCanvas.digitImages[4] = null;
      BattleCanvas.digitImages[5] = null;
      this.skillBackImage = null;
      this.topBarImage = null;
      this.systemTextImage = null;
      this.headBackImage = null;
      this.bodyBackImage = null;
      this.armBackImage = null;
      this.armCanUsedImage = null;
      this.armTextImage = null;
      this.bodyArmImage = null;
      this.updateImage = null;
      this.selectBarImage = null;
      this.moneyImage = null;
      this.hpStripImage = null;
      this.mpStripImage = null;
      this.roleNameImage = null;
      this.falseNameImage = null;
      this.nameArrowImage = null;
      this.updateSelectImage = null;
      this.imgUpdateImage = null;
      this.selectIconImage = null;
   }

   /**
    * Builds the item list for scene 3. When battleMode is not 0, only ids 52 to 76 are kept;
    * otherwise every owned id is listed.
    */
   public final void loadItems() {
      byte[] items;
      if (BattleCanvas.battleMode == 0) {
         items = BattleCanvas.getOwnedItems();
      } else {
         // Two passes over the owned list: the first counts matches so the result can be allocated
         // at its exact size, the second copies them in the same order.
         byte[] owned = BattleCanvas.getOwnedItems();
         byte count = 0;
         if (owned != null) {
            for (int index = 0; index < owned.length; ++index) {
               if (owned[index] > 51 && owned[index] < 77) {
                  ++count;
               }
            }

            byte[] usable = new byte[count];
            byte target = 0;

            for (int index = 0; index < owned.length; ++index) {
               if (owned[index] > 51 && owned[index] < 77) {
                  usable[target] = owned[index];
                  ++target;
               }
            }

            items = usable;
         } else {
            items = new byte[0];
         }
      }

      gridItems = items;
      // itemRowCount is ceil(length / 6), one page per grid row of six: 13 items give 3, 0 items
      // give 0. When getOwnedItems returns null, gridItems is null and itemRowCount keeps its
      // previous value.
      if (items != null) {
         int length = gridItems.length;
         this.itemRowCount = length % 6 == 0 ? length / 6 : length / 6 + 1;
      }
   }

   /**
    * Returns the owned ids 0 to 51, the equipment range, in owned order; the forge uses the result
    * as its bag. A null owned list gives an empty array rather than null, so paintCraft can read
    * its length.
    */
   private static byte[] loadEquipList() {
      byte[] owned = BattleCanvas.getOwnedItems();
      byte count = 0;
      if (owned == null) {
         return new byte[0];
      } else {
         for (int index = 0; index < owned.length; ++index) {
            if (owned[index] <= 51) {
               ++count;
            }
         }

         byte[] equipment = new byte[count];
         byte target = 0;

         for (int index = 0; index < owned.length; ++index) {
            if (owned[index] <= 51) {
               equipment[target] = owned[index];
               ++target;
            }
         }

         return equipment;
      }
   }

   /**
    * Nothing is drawn while isTampered0 is true. Scene 0 draws over whatever is already on
    * screen; every other scene clears to the menu colour first.
    */
   public final void paintScene(Graphics g) {
      if (!BattleCanvas.isTampered0()) {
         if (scene != 0) {
            // Clears the fixed 240 by 320 area the page layouts are built for.
            g.setColor(15329499);
            g.fillRect(0, 0, 240, 320);
         }

         switch (scene) {
            case 0: {
               // The bars are centred as a stack, and each next bar starts 3 px before the
               // previous one ends. With a 40 px bar and five tabs, barY is (320 - 200) / 2 = 60
               // and tab 2 starts at 60 + 2 * 37 = 134.
               int barX = 240 - this.menuBarImage.getWidth() >> 1;
               int barY = 320 - this.menuBarImage.getHeight() * this.tabNames.length >> 1;

               for (int tab = 0; tab < this.tabNames.length; ++tab) {
                  g.drawImage(this.menuBarImage, barX, barY + tab * (this.menuBarImage.getHeight() - 3), 20);
                  // Both label images hold one strip per tab, stacked vertically. The strip for
                  // this tab is cut out and centred on its bar (anchor 3 is HCENTER | VCENTER),
                  // from the highlight image for the selected tab and from the plain image
                  // otherwise.
                  if (tab == this.selectedTab) {
                     g.drawRegion(this.menuSelectImage, 0, tab * this.menuSelectImage.getHeight() / this.tabCount, this.menuSelectImage.getWidth(), this.menuSelectImage.getHeight() / this.tabCount, 0, barX + this.menuBarImage.getWidth() / 2, barY + tab * (this.menuBarImage.getHeight() - 3) + this.menuBarImage.getHeight() / 2, 3);
                  } else {
                     g.drawRegion(this.menuBackImage, 0, tab * this.menuBackImage.getHeight() / this.tabCount, this.menuBackImage.getWidth(), this.menuBackImage.getHeight() / this.tabCount, 0, barX + this.menuBarImage.getWidth() / 2, barY + tab * (this.menuBarImage.getHeight() - 3) + this.menuBarImage.getHeight() / 2, 3);
                  }
               }
               break;
            }
            case 1: {
               paintTopBar(g);
               this.paintCharacter(g);
               int type = ((Unit) BattleCanvas.activeUnits.elementAt(this.charIndex)).typeIndex;
               g.drawImage(this.moneyImage, 128, 58, 20);
               // The money total is printed 2 px to the right of its icon.
               DrawUtil.drawDigits(g, BattleCanvas.digitImages[0], Integer.toString(BattleCanvas.money), 128 + this.moneyImage.getWidth() + 2, 66);
               g.drawImage(this.skillBackImage, 4, 134, 0);
               DrawUtil.drawDigits(g, BattleCanvas.digitImages[0], "" + BattleCanvas.heroLevels[type], this.characterStatPositions[0][0], this.characterStatPositions[0][1]);
               // With sign 2, drawStatValue prints the current value, a separator glyph, then the
               // maximum. drawBar clips the strip image to the current share of its width.
               drawStatValue(g, this.characterStatPositions[1][0], this.characterStatPositions[1][1], BattleCanvas.hpCurrent[type], BattleCanvas.hpMax[type], BattleCanvas.digitImages[0], 2);
               drawBar(g, this.statusPositions[0][0], this.statusPositions[0][1], this.hpStripImage.getWidth(), this.hpStripImage.getHeight(), BattleCanvas.hpCurrent[type], BattleCanvas.hpMax[type], this.hpStripImage);
               drawStatValue(g, this.characterStatPositions[2][0], this.characterStatPositions[2][1], BattleCanvas.mpCurrent[type], BattleCanvas.mpMax[type], BattleCanvas.digitImages[0], 2);
               drawBar(g, this.statusPositions[1][0], this.statusPositions[1][1], this.mpStripImage.getWidth(), this.mpStripImage.getHeight(), BattleCanvas.mpCurrent[type], BattleCanvas.mpMax[type], this.mpStripImage);
               DrawUtil.drawDigits(g, BattleCanvas.digitImages[0], Integer.toString(BattleCanvas.heroAttack[type]), this.characterStatPositions[3][0], this.characterStatPositions[3][1]);
               DrawUtil.drawDigits(g, BattleCanvas.digitImages[0], Integer.toString(BattleCanvas.heroDefense[type]), this.characterStatPositions[4][0], this.characterStatPositions[4][1]);
               DrawUtil.drawDigits(g, BattleCanvas.digitImages[0], Integer.toString(BattleCanvas.heroSpeed[type]), this.characterStatPositions[5][0], this.characterStatPositions[5][1]);
               // The experience figure is expArray minus levelBaseExp, shown against
               // expForNextLevel for the same type.
               drawStatValue(g, this.characterStatPositions[6][0], this.characterStatPositions[6][1], BattleCanvas.expArray[type] - BattleCanvas.levelBaseExp[type], BattleCanvas.expForNextLevel(type), BattleCanvas.digitImages[0], 2);
               // The names are rebuilt on every paint, so a newly learned skill appears on the
               // next frame.
               this.skillNames = getSkillNames(this.charIndex);
               this.panelX = 135;
               this.panelWidth = 88;
               // The description panel sits below the skill list and ends at y 108 + 185 = 293
               // whatever skillListHeight is.
               this.panelY = 108 + this.skillListHeight + 25;
               // With lineHeight 16, skillListHeight is 68, so the description panel starts at y
               // 201 and is 92 high.
               this.panelHeight = 185 - this.skillListHeight - 25;
               this.drawReel(g, 124, 95, 110, 211);
               g.setColor(14602930);
               // Two plain panels inside the reel: the skill list from y 108 and the description
               // panel below it.
               g.fillRect(this.panelX, 108, this.panelWidth, this.skillListHeight);
               g.fillRect(this.panelX, this.panelY, 88, this.panelHeight);
               if (this.skillNames != null) {
                  // Three rows at most: row r shows skill r + scrollOffset, and a row is drawn
                  // only while r is below the list length.
                  for (int row = 0; row < 3; ++row) {
                     if (row < this.skillNames.length) {
                        // The selected row scrolls its text with drawScrollingString and gets a
                        // frame. The other rows are clipped to the row width, and the clip is then
                        // set back to the list area for the next row.
                        if (row + this.scrollOffset == this.menuIndex) {
                           g.setColor(0);
                           DrawUtil.drawScrollingString(g, this.skillNames[row + this.scrollOffset], this.panelX + 12, 120 + row * Fonts.lineHeight, this.panelWidth - 24);
                           g.setColor(16318415);
                           g.drawRect(this.panelX + 8, 120 + row * Fonts.lineHeight - 1, this.panelWidth - 17, Fonts.lineHeight);
                        } else {
                           g.setColor(0);
                           g.setClip(this.panelX + 12, 120 + row * Fonts.lineHeight, this.panelWidth - 24, Fonts.lineHeight);
                           g.drawString(this.skillNames[row + this.scrollOffset], this.panelX + 12, 120 + row * Fonts.lineHeight, 20);
                           g.setClip(this.panelX + 8, 128, this.panelWidth - 16, this.skillListHeight - 16);
                        }
                     }
                  }

                  g.setColor(0);
                  // The tip is created once, for the skill selected at that time. After that the
                  // same object is re-wrapped only when a key has set needRefreshTip.
                  if (this.skillTip == null) {
                     this.skillTip = new ScrollText(BattleCanvas.skillTable.details[BattleCanvas.learnedSkills[type][this.menuIndex]], this.panelWidth - 18, this.panelHeight - 4);
                  } else if (this.needRefreshTip) {
                     // re-wraps the existing tip in place for the newly selected skill
                     ScrollText tip = this.skillTip;
                     String text = BattleCanvas.skillTable.details[BattleCanvas.learnedSkills[type][this.menuIndex]];
                     int width = this.panelWidth - 18;
                     int height = this.panelHeight - 6;
                     if (text == null) {
                        tip.hasText = false;
                     } else {
                        tip.hasText = true;
                        tip.lines = DrawUtil.wrapText(text, width);
                        tip.lineCount = tip.lines.length;
                        tip.totalHeight = tip.lineCount * Fonts.lineHeight;
                        tip.width = width;
                        tip.height = height;
                        // Text shorter than the box stays unscrolled at offset 0. Longer text
                        // starts with scrollY at half the box height and scrolls.
                        if (tip.totalHeight < tip.height) {
                           tip.scrolling = false;
                           tip.scrollY = 0;
                        } else {
                           tip.scrolling = true;
                           tip.scrollY = tip.height >> 1;
                        }
                     }

                     this.needRefreshTip = false;
                  }

                  this.skillTip.draw(g, this.panelX + 10, this.panelY + 3, 0);
               }

               g.setClip(0, 0, 320, 320);
               // The target popup is drawn last so that it covers the page.
               if (this.subMenuOpen) {
                  this.paintPopupMenu(g);
               }
               break;
            }
            case 2:
               // Drawn in overlap order: portrait, body slots, stat values, candidate row, bottom
               // bar, then descTip. updateDescTip fills descTip when the equipment tab opens and
               // after each key there.
               paintTopBar(g);
               this.paintCharacter(g);
               this.paintBody(g);
               this.paintStats(g);
               BattleCanvas.activeUnits.elementAt(this.charIndex);
               this.paintEquip(g, this.equipMode);
               g.drawImage(this.armTextImage, 120, 320, 33);
               this.descTip.draw(g, 26, 274, 0);
               break;
            case 3:
               // A battleMode of -1 forces the top bar to show the items tab heading.
               if (BattleCanvas.battleMode == -1) {
                  this.selectedTab = 2;
               }

               paintBag(g);
               break;
            case 4:
               paintMessages(g);
               break;
            case 5:
               paintSystemMenu(g);
               break;
            case 6:
               paintCraft(g);
               break;
            case 51:
               paintSaveLoad(g);
               break;
            case 52:
               paintTopBar(g);
               // A reel half the screen wide and two lines high, centred, with the volume from
               // settings[0] written in its middle.
               this.drawReel(g, BattleCanvas.screenWidth >>> 2, (BattleCanvas.screenHeight >>> 1) - Fonts.lineHeight, BattleCanvas.screenWidth >>> 1, 2 * Fonts.lineHeight);
               g.setColor(0);
               g.drawString("音量：" + GameState.backgroundMusic.settings[0], BattleCanvas.screenWidth >> 1, BattleCanvas.screenHeight - Fonts.lineHeight >> 1, 17);
               break;
            default:
               break;
         }

         // Modal panels are painted after the page so they sit above it, in the same order in
         // which handleKey offers them keys.
         if (GameState.textPanel.isVisible()) {
            GameState.textPanel.paint(g);
         }

         if (GameState.listPopup.visible) {
            GameState.listPopup.paint(g);
         }

      }
   }

   public final void handleKey(int key) {
      // Number keys are folded into the menu's own codes: 2 to 1 (up), 8 to 2 (down), 4 to 3
      // (left), 6 to 4 (right) and 5 to the confirm code 5. Other codes pass through unchanged.
      switch (key) {
         case Canvas.KEY_NUM2:
            key = 1;
            break;
         case Canvas.KEY_NUM4:
            key = 3;
            break;
         case Canvas.KEY_NUM5:
            key = 5;
            break;
         case Canvas.KEY_NUM6:
            key = 4;
            break;
         case Canvas.KEY_NUM8:
            key = 2;
            break;
         default:
            break;
      }

      // A visible text panel takes every key, then the list popup. The page sees a key only when
      // neither is open.
      if (GameState.textPanel.isVisible()) {
         GameState.textPanel.onKey(key);
      } else if (GameState.listPopup.visible) {
         ListPopup popup = GameState.listPopup;
         switch (key) {
            case 1:
            case Canvas.KEY_NUM2:
               // selectedIndex is a byte and wraps at both ends of items.
               popup.selectedIndex--;
               if (popup.selectedIndex < 0) {
                  popup.selectedIndex = (byte) (popup.items.length - 1);
               }
               break;
            case 2:
            case Canvas.KEY_NUM8:
               popup.selectedIndex++;
               if (popup.selectedIndex > (byte) (popup.items.length - 1)) {
                  popup.selectedIndex = 0;
               }
               break;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
               // In the item grid, mainCanvas.useItem is called while selectedIndex still names
               // the chosen hero, and only then does the popup close.
               if (scene == 3) {
                  CondorHeroMidlet.mainCanvas.useItem();
               }

               popup.visible = false;
               break;
            case 7:
               popup.visible = false;
               break;
            default:
               break;
         }

         // The bag detail is dropped on confirm so the next paint rebuilds it.
         if (key == 5 || key == 6) {
            this.tooltip = null;
         }

      } else {
         switch (scene) {
            case 0:
               switch (key) {
                  case 1:
                     this.selectedTab--;
                     if (this.selectedTab < 0) {
                        this.selectedTab = this.tabCount - 1;
                     }
                     break;
                  case 2:
                     this.selectedTab++;
                     if (this.selectedTab > this.tabCount - 1) {
                        this.selectedTab = 0;
                     }
                     break;
                  case 5:
                  case 6:
                     // Each tab sets up the state its page reads before the first paint. The
                     // equipment tab needs candidates, stats and descTip, the item tab its grid,
                     // and the quest tab its wrapped text.
                     switch (this.selectedTab) {
                        case 0:
                           scene = 1;
                           this.charIndex = 0;
                           return;
                        case 1:
                           scene = 2;
                           this.equipMode = false;
                           this.charIndex = 0;
                           this.slotCursor = 0;
                           this.equipCursor = 0;
                           this.loadEquipCandidates(this.slotCursor, this.charIndex);
                           this.refreshStats();
                           this.updateDescTip();
                           return;
                        case 2:
                           scene = 3;
                           itemCursor = 0;
                           this.loadItems();
                           return;
                        case 3: {
                           scene = 4;
                           this.scrollLine = 0;
                           this.messageBuffer = new StringBuffer();
                           int sideQuestNumber = 0;
                           this.messageBuffer.append("主线任务：\n");
                           // Entry 0 is the main quest. Entries 1 to 99 are side quests numbered
                           // in order of appearance, skipping null or empty texts, so questLog
                           // needs at least 100 entries.
                           if (Fonts.questLog[0] != null && !Fonts.questLog[0].equals("")) {
                              this.messageBuffer.append(Fonts.questLog[0]);
                              this.messageBuffer.append("\n");
                           }

                           this.messageBuffer.append("支线任务：\n");

                           for (int quest = 1; quest < 100; ++quest) {
                              if (Fonts.questLog[quest] != null && !Fonts.questLog[quest].equals("")) {
                                 this.messageBuffer.append(++sideQuestNumber + "、");
                                 this.messageBuffer.append(Fonts.questLog[quest]);
                                 this.messageBuffer.append("\n");
                              }
                           }

                           // Wrapped to 171 px, which fits inside the 180 px quest panel.
                           this.messageLines = DrawUtil.wrapText(this.messageBuffer.toString(), 171);
                           return;
                        }
                        case 4:
                           scene = 5;
                           break;
                        default:
                           break;
                     }
                     break;
                  case 7:
                     // Key 7 closes the whole menu through setActive(false), which frees its
                     // images and sets nextState.
                     this.selectedTab = 0;
                     this.setActive(false);
                     break;
                  default:
                     break;
               }
               return;
            case 1:
               if (this.subMenuOpen) {
                  switch (key) {
                     case 1:
                        this.optionIndex--;
                        if (this.optionIndex < 0) {
                           this.optionIndex = this.options.length - 1;
                        }
                        break;
                     case 2:
                        this.optionIndex++;
                        if (this.optionIndex >= this.options.length) {
                           this.optionIndex = 0;
                        }
                        break;
                     case 5:
                     case 6:
                        this.applySkill();
                        break;
                     case 7:
                        this.subMenuOpen = false;
                        this.optionIndex = 0;
                        this.options = null;
                        break;
                     default:
                        break;
                  }
               } else {
                  switch (key) {
                     case 1:
                        // The list scrolls in a three-row window. Moving above the window shifts
                        // it up one row. Wrapping to the last skill shows the last three, so with
                        // five skills menuIndex becomes 4 and scrollOffset 2.
                        this.menuIndex--;
                        if (this.menuIndex < 0) {
                           this.menuIndex = this.skillNames.length - 1;
                        }

                        if (this.skillNames.length > 3) {
                           if (this.menuIndex < this.scrollOffset) {
                              this.scrollOffset--;
                           }

                           if (this.menuIndex == this.skillNames.length - 1) {
                              this.scrollOffset = this.menuIndex - 3 + 1;
                           }
                        }
                        break;
                     case 2:
                        // Moving more than two rows below the window start shifts it down one row.
                        // Wrapping to the first skill resets the window to the top.
                        this.menuIndex++;
                        if (this.menuIndex >= this.skillNames.length) {
                           this.menuIndex = 0;
                        }

                        if (this.skillNames.length > 3) {
                           if (this.menuIndex - this.scrollOffset > 2) {
                              this.scrollOffset++;
                           }

                           if (this.menuIndex == 0) {
                              this.scrollOffset = 0;
                           }
                        }
                        break;
                     case 3:
                        // Switching hero needs at least two units. The cursor, window and names
                        // are then reset for the new hero.
                        if (BattleCanvas.activeUnits.size() > 1) {
                           this.charIndex--;
                           if (this.charIndex < 0) {
                              this.charIndex = BattleCanvas.activeUnits.size() - 1;
                           }

                           this.menuIndex = 0;
                           this.scrollOffset = 0;
                           this.skillNames = getSkillNames(this.charIndex);
                        }
                        break;
                     case 4:
                        if (BattleCanvas.activeUnits.size() > 1) {
                           this.charIndex++;
                           if (this.charIndex >= BattleCanvas.activeUnits.size()) {
                              this.charIndex = 0;
                           }

                           this.menuIndex = 0;
                           this.scrollOffset = 0;
                           this.skillNames = getSkillNames(this.charIndex);
                        }
                        break;
                     case 5:
                     case 6:
                        this.useSkill();
                        break;
                     case 7:
                        this.charIndex = 0;
                        this.menuIndex = 0;
                        this.scrollOffset = 0;
                        scene = 0;
                        break;
                     default:
                        break;
                  }

                  // Movement and leaving restart the marquee and ask paintScene to re-wrap the
                  // skill tip. Confirm leaves both alone.
                  if (key == 1 || key == 2 || key == 3 || key == 4 || key == 7) {
                     DrawUtil.scrollOffset = 0;
                     this.needRefreshTip = true;
                  }

                  repaintCanvas();
               }
               return;
            case 2:
               if (this.equipMode) {
                  switch (key) {
                     case 3:
                        this.equipCursor--;
                        if (this.equipCursor < 0) {
                           // equipCursor walks the seven candidate cells that loadEquipCandidates
                           // always supplies.
                           this.equipCursor = 6;
                        }
                        break;
                     case 4:
                        this.equipCursor++;
                        if (this.equipCursor > 6) {
                           this.equipCursor = 0;
                        }
                        break;
                     case 5:
                     case 6:
                     case Canvas.KEY_NUM5: {
                        // type is the hero being dressed and slot the body slot. The candidate
                        // under equipCursor replaces whatever is worn there.
                        int type = ((Unit) BattleCanvas.activeUnits.elementAt(this.charIndex)).typeIndex;
                        int slot = this.slotCursor;
                        // equippedItems[type][slot] holds the item worn in that body slot, -1 when
                        // empty.
                        byte oldItem = BattleCanvas.equippedItems[type][this.slotCursor];
                        byte newItem = this.equipCandidates[this.equipCursor];
                        // A -1 candidate takes off the worn item: its bonuses are removed with
                        // factor -1 before the slot is emptied.
                        if (newItem == -1) {
                           BattleCanvas.applyItemStats(type, oldItem, -1);
                           BattleCanvas.equippedItems[type][slot] = newItem;
                        } else {
                           short levelRequired = BattleCanvas.itemTable.requiredLevels[newItem];
                           // heroLevels must reach the item's requiredLevels entry.
                           if (BattleCanvas.heroLevels[type] < levelRequired) {
                              GameState.textPanel.show("等级不足无法装备", 99);
                           } else {
                              // The old bonuses are taken off with factor -1 and the new ones put
                              // on with factor 1, in that order.
                              BattleCanvas.applyItemStats(type, oldItem, -1);
                              BattleCanvas.equippedItems[type][slot] = newItem;
                              BattleCanvas.applyItemStats(type, newItem, 1);
                              BattleCanvas.getOwnedItems();
                           }
                        }

                        // The candidate list is rebuilt and the picker closes whether or not the
                        // item was worn. refreshStats below then snapshots the changed stats.
                        this.loadEquipCandidates(this.slotCursor, type);
                        this.equipMode = !this.equipMode;
                        break;
                     }
                     case 7:
                        this.equipMode = !this.equipMode;
                        this.equipCursor = 0;
                        break;
                     default:
                        break;
                  }

                  this.refreshStats();
                  this.updateDescTip();
                  break;
               }

               // Outside the picker, keys go to handleEquipKey, and the description follows
               // whatever slot or hero it leaves selected.
               this.handleEquipKey(key);
               this.updateDescTip();
               return;
            case 3:
               handleUseItemKey(key);
               return;
            case 4:
               switch (key) {
                  case 1:
                     // Scrolling happens only when the text fills the panel. Up stops at 0 and
                     // down stops at length - visibleLines, so 20 lines with 13 visible allow
                     // scrollLine 0 to 7.
                     if (this.messageLines.length >= this.visibleLines) {
                        this.scrollLine--;
                     }

                     if (this.scrollLine <= 0) {
                        this.scrollLine = 0;
                     }
                     break;
                  case 2:
                     if (this.messageLines.length >= this.visibleLines) {
                        this.scrollLine++;
                        if (this.scrollLine >= this.messageLines.length - this.visibleLines) {
                           this.scrollLine = this.messageLines.length - this.visibleLines;
                        }
                     }
                     break;
                  case 7:
                     scene = 0;
                     break;
                  default:
                     break;
               }

               repaintCanvas();
               return;
            case 5:
               handleSystemMenuKey(key);
               return;
            case 6:
               // Forge keys go to the button row while focusMode is 0 and to the chosen list while
               // it is 1.
               switch (this.focusMode) {
                  case 0:
                     this.handleCraftKey(key);
                     return;
                  case 1:
                     this.handleBagKey(key);
                     break;
                  default:
                     break;
               }
               break;
            case 51:
               handleSaveLoadKey(key);
               return;
            case 52:
               handleVolumeKey(key);
               return;
            default:
               break;
         }
      }
   }

   /**
    * Drives the forge's button row. Left and right wrap over buttons 0 to 2. Confirm on 0 or 1
    * moves focus into the matching list, and confirm on 2 opens the cost question with dialog id
    * 3, whose answer arrives in handleDialogResult. Key 7 empties every slot, closes the menu and
    * then sets runState to 1.
    */
   private void handleCraftKey(int key) {
      if (!BattleCanvas.isTampered0()) {
         switch (key) {
            case 3:
            case Canvas.KEY_NUM4:
               this.buttonIndex--;
               if (this.buttonIndex < 0) {
                  this.buttonIndex = 2;
               }
               break;
            case 4:
            case Canvas.KEY_NUM6:
               this.buttonIndex++;
               if (this.buttonIndex > 2) {
                  this.buttonIndex = 0;
               }
               break;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
               if (this.buttonIndex < 2) {
                  this.focusMode = 1;
               } else if (this.buttonIndex == 2) {
                  GameState.textPanel.show("锻造将花费500金，是否继续进行锻造？", 3);
               }
               break;
            case 7:
               for (int index = 0; index < this.craftSlots.length; ++index) {
                  this.craftSlots[index] = -1;
               }

               scene = 0;
               this.setActive(false);
               ScriptRunner.runState = 1;
               break;
            default:
               break;
         }
      }
   }

   /**
    * Handles keys while focusMode is 1. With buttonIndex 0 it moves bagCursor through a five-wide
    * list shown two rows at a time; with buttonIndex 1 it works the single stone cell. Confirm on
    * a non-empty list, or key 7, returns focus to the buttons.
    */
   private void handleBagKey(int key) {
      if (this.buttonIndex == 0) {
         switch (key) {
            case 1:
            case Canvas.KEY_NUM2:
               // Up moves one row only when that row exists. If the cursor then sits above the
               // window, the window moves up a row, never below 0.
               if (this.bagCursor - 5 >= 0) {
                  this.bagCursor -= 5;
                  this.tooltip = null;
               }

               if (this.bagCursor < this.bagScroll) {
                  this.bagScroll -= 5;
                  if (this.bagScroll <= 0) {
                     this.bagScroll = 0;
                  }
               }
               return;
            case 2:
            case Canvas.KEY_NUM8:
               // Down moves one row only onto an existing item. The window holds indices bagScroll
               // to bagScroll + 9, so with bagScroll 0 a cursor moved from 7 to 12 shifts
               // bagScroll to 5.
               if (this.bagCursor + 5 <= this.bagItems.length - 1) {
                  this.bagCursor += 5;
                  this.tooltip = null;
               }

               if (this.bagCursor > this.bagScroll + 9) {
                  this.bagScroll += 5;
               }
               return;
            case 3:
            case Canvas.KEY_NUM4:
               // Left and right step one item and clamp at the ends rather than wrap.
               this.bagCursor--;
               if (this.bagCursor < 0) {
                  this.bagCursor = 0;
               }

               this.tooltip = null;
               if (this.bagCursor < this.bagScroll) {
                  this.bagScroll -= 5;
                  if (this.bagScroll <= 0) {
                     this.bagScroll = 0;
                  }
               }
               return;
            case 4:
            case Canvas.KEY_NUM6:
               this.bagCursor++;
               this.tooltip = null;
               if (this.bagCursor > this.bagItems.length - 1) {
                  this.bagCursor = this.bagItems.length - 1;
               }

               if (this.bagCursor > this.bagScroll + 9) {
                  this.bagScroll += 5;
               }
               return;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
               // Confirm takes the item under the cursor as the forge equipment, and the break
               // falls through to the focus reset below. An empty bag returns instead and keeps
               // focus in the list.
               if (this.bagItems != null && this.bagItems.length > 0) {
                  this.craftSlots[0] = this.bagItems[this.bagCursor];
                  break;
               }
               return;
            case 7:
               break;
            default:
               return;
         }

         this.focusMode = 0;
         this.tooltip = null;
      } else if (this.buttonIndex == 1) {
         switch (key) {
            case 1:
               // There is only one stone cell, so up and down just keep stoneCursor at 0 and drop
               // the tooltip.
               this.stoneCursor = 0;
               this.tooltip = null;
               return;
            case 2:
               this.stoneCursor = 0;
               this.tooltip = null;
               return;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
               // stoneCounts[0] is refreshed from itemCounts[79] on each paint, so this sees the
               // count from the last frame.
               if (this.stoneCounts[0] > 0) {
                  this.craftSlots[1] = 79;
                  this.tooltip = null;
               }

               this.focusMode = 0;
               return;
            case 7:
               this.tooltip = null;
               this.focusMode = 0;
               break;
            default:
               break;
         }
      }
   }

   /**
    * Draws the forge: a hint bar at the top naming what the current button wants, the slot panel,
    * the equipment list and stone cell below, and, while a list has focus, the detail text for the
    * item under its cursor.
    */
   private void paintCraft(Graphics g) {
      paintTopBar(g);
      g.drawImage(this.armTextImage, 120, 46, 17);
      g.drawImage(this.updateImage, 0, 105, 20);
      g.drawImage(this.selectBarImage, 0, 205, 20);
      g.drawImage(this.armTextImage, 120, 320, 33);
      g.setColor(0);
      if (this.buttonIndex >= 0 && this.buttonIndex <= 2) {
         // The hint is centred vertically inside the top bar: it starts (bar height - lineHeight)
         // / 2 below y 46.
         g.drawString(this.craftHints[this.buttonIndex], 120, 46 + (this.armTextImage.getHeight() - Fonts.lineHeight >> 1), 17);
      }

      // Buttons 0 and 1 are highlighted at their slot positions. Button 2 uses its own image at x
      // 104, 5 px above slot 1's row.
      if (this.buttonIndex < 2) {
         g.drawImage(this.updateSelectImage, this.buttonPositions[this.buttonIndex][0], this.buttonPositions[this.buttonIndex][1], 20);
      } else if (this.buttonIndex == 2) {
         g.drawImage(this.imgUpdateImage, 104, this.buttonPositions[1][1] - 5, 20);
      }

      // Filled slots are drawn 5 px inside their position; -1 slots are skipped.
      for (int slot = 0; slot < this.craftSlots.length; ++slot) {
         if (this.craftSlots[slot] != -1) {
            drawItemCell(g, this.buttonPositions[slot][0] + 5, this.buttonPositions[slot][1] + 5, this.craftSlots[slot]);
         }
      }

      // Up to ten list items from bagScroll, in five columns 29 px apart and rows 22 px apart from
      // (18, 211). The cursor image sits 3 px up and left of its cell.
      int shown = 0;

      for (int item = this.bagScroll; item < this.bagItems.length && shown < 10; ++item, ++shown) {
         int column = shown % 5;
         int row = shown / 5;
         drawItemCell(g, 18 + column * 29, 211 + row * 22, this.bagItems[item]);
         if (this.buttonIndex == 0 && this.focusMode == 1 && shown == this.bagCursor - this.bagScroll) {
            g.drawImage(this.cursorImage, 18 + column * 29 - 3, 211 + row * 22 - 3, 20);
         }
      }

      // With an empty list the cursor still shows, on the first cell.
      if (this.bagItems.length == 0 && this.buttonIndex == 0 && this.focusMode == 1) {
         g.drawImage(this.cursorImage, 15, 208, 20);
      }

      this.stoneCounts[0] = BattleCanvas.itemCounts[79];

      for (int stone = 0; stone < 1; ++stone) {
         if (this.buttonIndex == 1 && this.focusMode == 1 && stone == 0) {
            g.drawImage(this.cursorImage, 190, 213 + stone * 22 - 3, 20);
         }

         // The stone cell appears only while at least one stone is owned, but its cursor shows
         // even with none.
         if (this.stoneCounts[stone] > 0) {
            drawItemCell(g, 193, 213 + stone * 22, stone + 79);
         }
      }

      // Detail text is built lazily: a move sets tooltip to null, and the next paint makes a new
      // one for the item under the cursor.
      if (this.focusMode == 1) {
         if (this.buttonIndex == 0) {
            if (this.tooltip == null && this.bagItems.length > 0) {
               this.tooltip = new ScrollText(getItemDescription(this.bagItems[this.bagCursor]), 160, 40);
            }
         } else if (this.buttonIndex == 1 && this.tooltip == null && this.stoneCounts[0] > 0) {
            this.tooltip = new ScrollText(getItemDescription(79), 160, 40);
         }

         if (this.tooltip != null) {
            this.tooltip.draw(g, 24, 272, 0);
         }
      }
   }

   /**
    * armImage is an 8 by 11 grid of item icons, so item id n sits at column n % 8, row n / 8; id
    * 53 is column 5, row 6. The whole sheet is drawn offset so that cell lands on (x, y), while a
    * clip shows just that cell. -1 is mapped to column 1, row 11. On scene 2 the clip is inset 2
    * px and no frame is drawn; elsewhere the top-left cell of armFrame.png goes underneath. The
    * clip is then reset to the full screen.
    */
   private void drawItemCell(Graphics g, int x, int y, int item) {
      int column = item % 8;
      int row = item / 8;
      if (item == -1) {
         column = 1;
         row = 11;
      }

      if (scene == 2) {
         g.setClip(x + 2, y + 2, this.cellWidth - 4, this.cellHeight - 4);
         g.drawImage(this.armImage, x - column * this.cellWidth, y - row * this.cellHeight, 20);
         g.setClip(0, 0, 240, 320);
      } else {
         DrawUtil.drawImageClipped(g, this.frameImage, 0, 0, this.cellWidth, this.cellHeight, x, y);
         g.setClip(x, y, this.cellWidth, this.cellHeight);
         g.drawImage(this.armImage, x - column * this.cellWidth, y - row * this.cellHeight, 20);
         g.setClip(0, 0, 240, 320);
      }
   }

   /**
    * Moves over saveMenuLabels with wrap and acts on confirm. Entry 0 closes the menu and sets
    * nextState 18; 1 and 2 open the slot list to save or load; 3 opens volume; 4 closes the menu,
    * sets nextState -1 and calls handleResult(0). Key 7 returns to the tab list.
    */
   private void handleSystemMenuKey(int key) {
      switch (key) {
         case 1:
            this.menuIndex--;
            if (this.menuIndex < 0) {
               this.menuIndex = BattleCanvas.saveMenuLabels.length - 1;
            }
            break;
         case 2:
            this.menuIndex++;
            if (this.menuIndex > BattleCanvas.saveMenuLabels.length - 1) {
               this.menuIndex = 0;
            }
            break;
         case 5:
         case 6:
            switch (this.menuIndex) {
               case 0:
                  // setActive(false) writes nextState itself, so the 18 here, and the -1 in entry
                  // 4, only take effect because they follow it.
                  this.setActive(false);
                  scene = 0;
                  BattleCanvas.nextState = 18;
                  this.menuIndex = 0;
                  this.selectedTab = 0;
                  break;
               case 1:
               case 2:
                  if (this.menuIndex == 1) {
                     this.loadMode = false;
                  } else if (this.menuIndex == 2) {
                     this.loadMode = true;
                  }

                  if (BattleCanvas.adImage == null) {
                     BattleCanvas.adImage = DrawUtil.loadImage("/fa.png");
                  }

                  // The slot list opens on slot 0, with the info for all ten slots loaded again.
                  this.slotIndex = 0;
                  scene = 51;
                  reloadSlotLabels();
                  break;
               case 3:
                  scene = 52;
                  break;
               case 4:
                  this.menuIndex = 0;
                  this.selectedTab = 0;
                  scene = 0;
                  this.setActive(false);
                  BattleCanvas.nextState = -1;
                  CondorHeroMidlet.mainCanvas.handleResult(0);
                  break;
               default:
                  break;
            }
            break;
         case 7:
            this.menuIndex = 0;
            scene = 0;
            break;
         default:
            break;
      }

      CondorHeroMidlet.mainCanvas.repaint();
   }

   /**
    * Moves over the slot labels in a five-row window. On confirm it loads at once or asks before
    * saving; the save itself waits for handleDialogResult(1). Key 7 goes back to the system menu.
    */
   private void handleSaveLoadKey(int key) {
      switch (key) {
         case 1:
            this.slotIndex--;
            if (this.slotIndex < 0) {
               this.slotIndex = BattleCanvas.itemNameLabels.length - 1;
            }

            // Wrapping up to the last slot shows the last five, so with ten labels slotIndex 9
            // gives scrollOffset 5.
            if (BattleCanvas.itemNameLabels.length > 5) {
               if (this.slotIndex < this.scrollOffset) {
                  this.scrollOffset--;
               }

               if (this.slotIndex == BattleCanvas.itemNameLabels.length - 1) {
                  this.scrollOffset = this.slotIndex - 5 + 1;
               }
            }
            break;
         case 2:
            this.slotIndex++;
            if (this.slotIndex >= BattleCanvas.itemNameLabels.length) {
               this.slotIndex = 0;
            }

            if (BattleCanvas.itemNameLabels.length > 3) {
               // Moving more than four rows below the window start shifts it down one row.
               // Wrapping to slot 0 resets it.
               if (this.slotIndex - this.scrollOffset > 4) {
                  this.scrollOffset++;
               }

               if (this.slotIndex == 0) {
                  this.scrollOffset = 0;
               }
            }
            break;
         case 5:
         case 6:
            if (GameState.textPanel.isVisible()) {
               GameState.textPanel.onKey(5);
            } else if (this.loadMode) {
               // Loading needs a saved slot. On success mainCanvas enters the saved scene and the
               // menu closes with every cursor reset. An empty slot only refreshes the labels.
               if (BattleCanvas.hasSave(this.slotIndex)) {
                  CondorHeroMidlet.mainCanvas.enterScene(true, this.slotIndex);
                  this.setActive(false);
                  scene = 0;
                  this.slotIndex = 0;
                  this.scrollOffset = 0;
                  this.menuIndex = 0;
                  this.selectedTab = 0;
               }

               reloadSlotLabels();
            } else if (CondorHeroMidlet.mainCanvas.turnCounter == 1) {
               GameState.textPanel.show("很遗憾，教学关地图无法存档", 6);
            } else if (BattleCanvas.itemNameLabels[this.slotIndex].endsWith("没有存档")) {
               GameState.textPanel.show("是否存档：" + BattleCanvas.placeName + "？", 1);
            } else {
               GameState.textPanel.show("是否覆盖存档？", 1);
            }
            break;
         case 7:
            scene = 5;
            this.slotIndex = 0;
            this.scrollOffset = 0;
            break;
         default:
            break;
      }

      // Every handled key restarts the selected label's marquee.
      if (key == 1 || key == 2 || key == 6 || key == 5 || key == 7) {
         DrawUtil.scrollOffset = 0;
      }

      CondorHeroMidlet.mainCanvas.repaint();
   }

   /**
    * Receives answers from the text panel by dialog id: 1 saves into slotIndex, 3 forges, 4 clears
    * the forge after the success message, and 2 and any other id do nothing.
    */
   public final void handleDialogResult(int dialogId) {
      switch (dialogId) {
         case 1:
            // After saving, the labels are reloaded so the slot shows its new entry, and the
            // success message uses id 2, which needs no action.
            CondorHeroMidlet.mainCanvas.saveGame(this.slotIndex);
            reloadSlotLabels();
            GameState.textPanel.show("存档成功：" + BattleCanvas.placeName, 2);
            return;
         case 2:
            return;
         case 3:
            // Focus goes back to the equipment button whatever the result. Forging needs both an
            // equipment and a stone.
            this.buttonIndex = 0;
            if (this.craftSlots[0] != -1 && this.craftSlots[1] != -1) {
               // An item whose craftResults entry is 99 is refused before any money or item is
               // taken.
               if (this.craftSlots[1] == 79 && BattleCanvas.itemTable.craftResults[this.craftSlots[0]] == 99) {
                  GameState.textPanel.show("该装备不能进行锻造！", 99);
                  break;
               }

               if (this.craftSlots[1] == 79) {
                  // The 500 gold cost is checked before anything is taken. Too little money shows
                  // a message and changes nothing.
                  if (BattleCanvas.money - 500 < 0) {
                     GameState.textPanel.show("很遗憾，钱不够。", 5);
                     break;
                  }

                  BattleCanvas.addMoney(-500);
                  // One equipment and one stone are consumed and one forged item added. The bag
                  // list is then rebuilt from the new counts.
                  BattleCanvas.itemCounts[this.craftSlots[0]]--;
                  // Example: forging equipment e with craftResults[e] = r lowers the counts of e
                  // and of stone 79 by one each and raises the count of r by one.
                  BattleCanvas.itemCounts[this.craftSlots[1]]--;
                  BattleCanvas.itemCounts[BattleCanvas.itemTable.craftResults[this.craftSlots[0]]]++;
                  this.bagItems = loadEquipList();
                  System.out.println("len = " + this.bagItems.length);
                  GameState.textPanel.show("锻造成功！", 4);
                  // The forged item goes into slot 2 for display and the inputs are cleared.
                  // Dialog id 4 clears slot 2 as well once the message is closed.
                  this.craftSlots[2] = BattleCanvas.itemTable.craftResults[this.craftSlots[0]];
                  this.craftSlots[0] = -1;
                  this.craftSlots[1] = -1;
               }
               return;
            }

            GameState.textPanel.show("请先选择要锻造的装备和宝石！", 99);
            break;
         case 4:
            for (int slot = 0; slot < this.craftSlots.length; ++slot) {
               this.craftSlots[slot] = -1;
            }
            break;
         default:
            break;
      }
   }

   private static void repaintCanvas() {
      CondorHeroMidlet.mainCanvas.repaint();
   }

   /**
    * Steps the music volume by 25 with wrap: up or right from 75 gives 100 and then 0; down or
    * left from 0 gives 100. Confirm saves the settings and returns to the system menu. Key 7
    * restores stored record 1, or, with none stored, sets volume 0 and stores that. After any key
    * the player, if one exists, is rewound and played again.
    */
   private void handleVolumeKey(int key) {
      byte volume = GameState.backgroundMusic.settings[0];
      switch (key) {
         case 1:
         case 4:
            GameState.backgroundMusic.setVolume(volume + 25 > 100 ? 0 : volume + 25);
            break;
         case 2:
         case 3:
            GameState.backgroundMusic.setVolume(volume - 25 < 0 ? 100 : volume - 25);
            break;
         case 5:
         case 6:
            GameState.backgroundMusic.saveSettings();
            scene = 5;
            break;
         case 7: {
            MusicManager music = GameState.backgroundMusic;
            byte[] stored;
            if ((stored = SaveStore.getRecord("condorhero2_music", 1)) != null) {
               music.settings = stored;
               scene = 5;
               break;
            }

            music.settings[0] = 0;
            SaveStore.addRecord("condorhero2_music", music.settings);
            scene = 5;
            break;
         }
         default:
            break;
      }

      MusicManager music = GameState.backgroundMusic;
      if (music.musicPlayer != null) {
         music.musicPlayer.rewind();
         music.musicPlayer.play();
      }

      CondorHeroMidlet.mainCanvas.repaint();
   }

   /**
    * Draws a scroll-shaped frame covering x to x + width and y to y + height. It uses two tiles
    * that are loaded once and kept: reelBack for the side rows and reelHead for the top and bottom
    * edges and the corners. Edges are built from the right half of a tile repeated every half tile
    * width, clipped to stay between the corner tiles.
    */
   private void drawReel(Graphics g, int x, int y, int width, int height) {
      if (this.reelHeadImage == null) {
         this.reelHeadImage = DrawUtil.loadImage("/menu/reelHead.png");
      }

      if (this.reelBackImage == null) {
         this.reelBackImage = DrawUtil.loadImage("/menu/reelBack.png");
      }

      // Side rows start at row 1, below the top edge: for height 211 and a 20 px tile, rows 1 to 9
      // are drawn. Within a row the half tile repeats from the left, so width 110 with a 20 px
      // tile gives columns 1 to 10, 10 px apart.
      for (int row = 1; row < height / this.reelBackImage.getHeight(); ++row) {
         g.setClip(x + this.reelBackImage.getWidth() / 2, y, width - this.reelBackImage.getWidth(), height);

         for (int column = 1; column < width * 2 / this.reelBackImage.getWidth(); ++column) {
            g.drawRegion(this.reelBackImage, this.reelBackImage.getWidth() / 2, 0, this.reelBackImage.getWidth() / 2, this.reelBackImage.getHeight(), 0, x + column * this.reelBackImage.getWidth() / 2, y + row * this.reelBackImage.getHeight(), 20);
         }

         g.setClip(x, y, width, height);
         // The left side tile is drawn as it is at x; the right one is mirrored (transform 2) and
         // anchored TOP | RIGHT (24) at x + width.
         g.drawRegion(this.reelBackImage, 0, 0, this.reelBackImage.getWidth(), this.reelBackImage.getHeight(), 0, x, y + row * this.reelBackImage.getHeight(), 20);
         g.drawRegion(this.reelBackImage, 0, 0, this.reelBackImage.getWidth(), this.reelBackImage.getHeight(), 2, x + width, y + row * this.reelBackImage.getHeight(), 24);
      }

      g.setClip(x + this.reelHeadImage.getWidth() / 2, y, width - this.reelHeadImage.getWidth(), height);

      for (int column = 1; column < width * 2 / this.reelHeadImage.getWidth(); ++column) {
         g.drawRegion(this.reelHeadImage, this.reelHeadImage.getWidth() / 2, 0, this.reelHeadImage.getWidth() / 2, this.reelHeadImage.getHeight(), 0, x + column * this.reelHeadImage.getWidth() / 2, y, 20);
         // The bottom edge is the same strip rotated 180 degrees (transform 3) and anchored BOTTOM
         // | LEFT (36) at y + height.
         g.drawRegion(this.reelHeadImage, this.reelHeadImage.getWidth() / 2, 0, this.reelHeadImage.getWidth() / 2, this.reelHeadImage.getHeight(), 3, x + column * this.reelHeadImage.getWidth() / 2, y + height, 36);
      }

      g.setClip(x, y, width, height);
      // Corners from one tile: top-left plain, bottom-left flipped with transform 1, top-right
      // mirrored with transform 2, bottom-right rotated with transform 3, each anchored on its own
      // corner.
      g.drawRegion(this.reelHeadImage, 0, 0, this.reelHeadImage.getWidth(), this.reelHeadImage.getHeight(), 0, x, y, 20);
      g.drawRegion(this.reelHeadImage, 0, 0, this.reelHeadImage.getWidth(), this.reelHeadImage.getHeight(), 1, x, y + height, 36);
      g.drawRegion(this.reelHeadImage, 0, 0, this.reelHeadImage.getWidth(), this.reelHeadImage.getHeight(), 2, x + width, y, 24);
      g.drawRegion(this.reelHeadImage, 0, 0, this.reelHeadImage.getWidth(), this.reelHeadImage.getHeight(), 3, x + width, y + height, 40);
      g.setClip(0, 0, 240, 320);
   }

   /**
    * Moves itemCursor over the six-wide item grid, keeping pageTop so that the cursor's row is
    * among the five shown, and on confirm opens the hero list for a usable item. Every key that
    * ends with break drops the detail text; the early returns keep it.
    */
   private void handleUseItemKey(int key) {
      if (GameState.textPanel.isVisible()) {
         GameState.textPanel.onKey(key);
         return;
      }

      switch (key) {
         case 1:
            // Below the top visible row, up moves one row. From the top visible row it moves only
            // when there are hidden rows above, scrolling with it: pageTop 1 and cursor 8 give
            // cursor 2 and pageTop 0. On the first page's top row nothing happens.
            if (itemCursor >= (this.pageTop + 1) * 6) {
               itemCursor -= 6;
               break;
            }

            if (this.pageTop > 0) {
               itemCursor -= 6;
               this.pageTop--;
            }
            break;
         case 2:
            // Down is always allowed within the first 30 cells. Past that it stops on the last
            // page row: with itemRowCount 6, a cursor at 30 or more cannot go down.
            if (itemCursor > 23 && itemCursor > (this.itemRowCount - 1) * 6 - 1) {
               return;
            }

            // After moving down a row, reaching row pageTop + 5 scrolls one row: with enough rows,
            // pageTop 0 and cursor 26 give cursor 32 and pageTop 1.
            if ((itemCursor += 6) >= (this.pageTop + 5) * 6) {
               this.pageTop++;
            }
            break;
         case 3:
            // Left stops at 0 and scrolls up when the cursor leaves the first visible row: pageTop
            // 1 and cursor 6 give cursor 5 and pageTop 0.
            if (itemCursor > 0 && --itemCursor < this.pageTop * 6) {
               this.pageTop--;
            }
            break;
         case 4:
            // Right stops on the last cell of the last page, itemRowCount * 6 - 1 (35 for six
            // pages), once the cursor is past 28.
            if (itemCursor > 28 && itemCursor > this.itemRowCount * 6 - 2) {
               return;
            }

            // Right scrolls down when the cursor passes the last visible cell: pageTop 0 and
            // cursor 29 give 30 and pageTop 1.
            if (++itemCursor >= (this.pageTop + 5) * 6) {
               this.pageTop++;
            }
            break;
         case 5:
         case 6:
            // Confirm acts only on a real item. Equipment (ids up to 51) and quest items (77 and
            // up) are refused with a message; anything else fills the shared listPopup with hero
            // names, which handleKey then drives.
            if (gridItems != null && itemCursor <= gridItems.length - 1) {
               if (gridItems[itemCursor] <= 51) {
                  GameState.textPanel.show("武器装备无法在此使用！", 99);
                  break;
               }

               if (gridItems[itemCursor] >= 77) {
                  GameState.textPanel.show("任务物品无法使用！", 99);
                  break;
               }

               // Names follow activeUnits order, so the popup's selectedIndex equals the unit's
               // index there. Type 2 is listed under its other name while yezhu is 0.
               heroNames = new String[BattleCanvas.activeUnits.size()];

               for (int index = 0; index < BattleCanvas.activeUnits.size(); ++index) {
                  Unit unit = (Unit) BattleCanvas.activeUnits.elementAt(index);
                  if (unit.typeIndex == 2 && ScriptRunner.getVar("yezhu") == 0) {
                     heroNames[index] = "青衣女子";
                  } else {
                     heroNames[index] = unit.typeName;
                  }
               }

               ListPopup popup = GameState.listPopup;
               popup.visible = true;
               popup.selectedIndex = 0;
               popup.items = heroNames;
               break;
            }
            return;
         case 7:
            // With battleMode 0 the scene returns to the tabs. Otherwise the whole menu closes,
            // nextState becomes 15 and Menu.activeMenu is switched.
            if (BattleCanvas.battleMode == 0) {
               scene = 0;
               break;
            }

            BattleCanvas.nextState = 15;
            Menu.activeMenu = BattleCanvas.battleMenu;
            this.setActive(false);
            scene = 0;
            break;
         default:
            break;
      }

      this.tooltip = null;
   }

   /**
    * Handles scene 2 while no candidate is being picked. Up and down wrap over the five body
    * slots, left and right wrap over all units, and each move rebuilds the candidate row for the
    * new slot or hero; a hero change also refreshes statValues. Confirm opens the picker at its
    * first cell, and key 7 returns to the tab list.
    */
   private void handleEquipKey(int key) {
      int type = ((Unit) BattleCanvas.activeUnits.elementAt(this.charIndex)).typeIndex;
      switch (key) {
         case 1:
            this.slotCursor--;
            if (this.slotCursor < 0) {
               this.slotCursor = 4;
            }

            this.loadEquipCandidates(this.slotCursor, type);
            return;
         case 2:
            this.slotCursor++;
            if (this.slotCursor > 4) {
               this.slotCursor = 0;
            }

            this.loadEquipCandidates(this.slotCursor, type);
            return;
         case 3: {
            this.charIndex--;
            if (this.charIndex < 0) {
               this.charIndex = BattleCanvas.activeUnits.size() - 1;
            }

            int newType = ((Unit) BattleCanvas.activeUnits.elementAt(this.charIndex)).typeIndex;
            this.loadEquipCandidates(this.slotCursor, newType);
            this.refreshStats();
            return;
         }
         case 4: {
            this.charIndex++;
            if (this.charIndex > BattleCanvas.activeUnits.size() - 1) {
               this.charIndex = 0;
            }

            int newType = ((Unit) BattleCanvas.activeUnits.elementAt(this.charIndex)).typeIndex;
            this.loadEquipCandidates(this.slotCursor, newType);
            this.refreshStats();
            return;
         }
         case 5:
         case 6:
         case Canvas.KEY_NUM5:
            this.equipMode = !this.equipMode;
            this.equipCursor = 0;
            break;
         case 7:
            scene = 0;
            return;
         default:
            break;
      }
   }

   /**
    * Rebuilds descTip for the candidate under equipCursor while picking, or otherwise for the item
    * worn in slotCursor. An empty slot or a -1 candidate gets the single-space text, and a cursor
    * beyond the candidates keeps the old tip.
    */
   private void updateDescTip() {
      String description;
      if (this.equipMode) {
         if (this.equipCursor > this.equipCandidates.length - 1) {
            return;
         }

         description = getItemDescription(this.equipCandidates[this.equipCursor]);
      } else {
         int type = ((Unit) BattleCanvas.activeUnits.elementAt(this.charIndex)).typeIndex;
         description = getItemDescription(BattleCanvas.equippedItems[type][this.slotCursor]);
      }

      if (description == null) {
         return;
      }

      this.descTip = new ScrollText(description, 189, 34);
   }

   /**
    * Checks run in order: the user must be alive, the skill must not have effectTypes 0, and
    * current MP must cover its mpCosts entry. Nothing is spent until applySkill.
    */
   private void useSkill() {
      // applySkill later reads skillOwner together with menuIndex to find the skill and its cost.
      this.skillOwner = ((Unit) BattleCanvas.activeUnits.elementAt(this.charIndex)).typeIndex;
      if (((Unit) BattleCanvas.activeUnits.elementAt(this.charIndex)).dead) {
         GameState.textPanel.show("角色死亡，无法使用技能！", 99);
         return;
      }

      if (BattleCanvas.skillTable.effectTypes[BattleCanvas.learnedSkills[this.skillOwner][this.menuIndex]] == 0) {
         GameState.textPanel.show("该技能只能在战斗场景中使用!", 99);
         return;
      }

      if (BattleCanvas.mpCurrent[this.skillOwner] < BattleCanvas.skillTable.mpCosts[BattleCanvas.learnedSkills[this.skillOwner][this.menuIndex]]) {
         GameState.textPanel.show("内力不足！", 99);
         return;
      }

      // effectTypes 1 is the baseValues hp gain. targetScopes 2 applies it to every living hero,
      // so the popup has one entry; otherwise the targets are the living heroes.
      if (BattleCanvas.skillTable.effectTypes[BattleCanvas.learnedSkills[this.skillOwner][this.menuIndex]] == 1) {
         if (BattleCanvas.skillTable.targetScopes[BattleCanvas.learnedSkills[this.skillOwner][this.menuIndex]] != 2) {
            Vector targets = new Vector();

            for (int index = 0; index < BattleCanvas.activeUnits.size(); ++index) {
               if (!((Unit) BattleCanvas.activeUnits.elementAt(index)).dead) {
                  if (((Unit) BattleCanvas.activeUnits.elementAt(index)).typeIndex == 2 && ScriptRunner.getVar("yezhu") == 0) {
                     targets.addElement("青衣女子");
                  } else {
                     targets.addElement(((Unit) BattleCanvas.activeUnits.elementAt(index)).typeName);
                  }
               }
            }

            // The Vector is copied into the String array that paintPopupMenu and the popup keys
            // read by index and length.
            this.options = new String[targets.size()];

            for (int index = 0; index < targets.size(); ++index) {
               this.options[index] = (String) targets.elementAt(index);
            }
         } else {
            this.options = new String[]{"使用"};
         }

         this.subMenuOpen = true;
         return;
      }

      // effectTypes 2 targets only dead heroes. With none, a message is shown and no popup opens.
      if (BattleCanvas.skillTable.effectTypes[BattleCanvas.learnedSkills[this.skillOwner][this.menuIndex]] == 2) {
         Vector targets = new Vector();

         for (int index = 0; index < BattleCanvas.activeUnits.size(); ++index) {
            if (((Unit) BattleCanvas.activeUnits.elementAt(index)).dead) {
               if (((Unit) BattleCanvas.activeUnits.elementAt(index)).typeIndex == 2 && ScriptRunner.getVar("yezhu") == 0) {
                  targets.addElement("青衣女子");
               } else {
                  targets.addElement(((Unit) BattleCanvas.activeUnits.elementAt(index)).typeName);
               }
            }
         }

         if (targets.size() <= 0) {
            GameState.textPanel.show("当前无需使用复活技能", 99);
            return;
         }

         this.options = new String[targets.size()];

         for (int index = 0; index < targets.size(); ++index) {
            this.options[index] = (String) targets.elementAt(index);
         }

         this.subMenuOpen = true;
      }
   }

   /**
    * portraitImages holds four portraits, so typeIndex must be 0 to 3 here. roleName.png holds four
    * names stacked, one per type.
    */
   private void paintCharacter(Graphics g) {
      int type = ((Unit) BattleCanvas.activeUnits.elementAt(this.charIndex)).typeIndex;
      g.drawImage(this.headBackImage, 0, 64, 0);
      g.drawImage(this.portraitImages[type], 0, 0, 0);
      int nameWidth = this.roleNameImage.getWidth();
      // nameHeight is a quarter of the sheet, one strip per type. nameArrowImage holds the left
      // and right arrows side by side.
      int nameHeight = this.roleNameImage.getHeight() >> 2;
      int arrowWidth = this.nameArrowImage.getWidth() >> 1;
      int arrowHeight = this.nameArrowImage.getHeight();
      if (type == 2 && ScriptRunner.getVar("yezhu") == 0) {
         g.drawImage(this.falseNameImage, 133, 9, 0);
      } else {
         DrawUtil.drawImageClipped(g, this.roleNameImage, 0, type * nameHeight, nameWidth, nameHeight, 133, 9);
      }

      // The left arrow ends at x 128 and the right one starts 5 px past the end of the name strip.
      // Both are centred on the strip's height.
      DrawUtil.drawImageClipped(g, this.nameArrowImage, 0, 0, arrowWidth, arrowHeight, 128 - arrowWidth, 9 + (nameHeight - arrowHeight >> 1));
      DrawUtil.drawImageClipped(g, this.nameArrowImage, arrowWidth, 0, arrowWidth, arrowHeight, nameWidth + 133 + 5, 9 + (nameHeight - arrowHeight >> 1));
      g.setClip(0, 0, 240, 320);
   }

   /**
    * Targets are matched back to units by the name they are listed under (type 2's other name
    * while yezhu is 0). MP is deducted after any branch, and the popup closes.
    */
   private void applySkill() {
      if (BattleCanvas.skillTable.effectTypes[BattleCanvas.learnedSkills[this.skillOwner][this.menuIndex]] == 2) {
         for (int index = 0; index < BattleCanvas.activeUnits.size(); ++index) {
            if (this.options[this.optionIndex].equals(((Unit) BattleCanvas.activeUnits.elementAt(index)).typeIndex == 2 && ScriptRunner.getVar("yezhu") == 0 ? "青衣女子" : ((Unit) BattleCanvas.activeUnits.elementAt(index)).typeName)) {
               int type = ((Unit) BattleCanvas.activeUnits.elementAt(index)).typeIndex;
               // Revival sets hp to 15 percent of max, rounded down: a max of 420 gives 63.
               BattleCanvas.hpCurrent[type] = BattleCanvas.hpMax[type] * 15 / 100;
               ((Unit) BattleCanvas.activeUnits.elementAt(index)).dead = false;
               break;
            }
         }
      } else if (BattleCanvas.skillTable.effectTypes[BattleCanvas.learnedSkills[this.skillOwner][this.menuIndex]] == 1) {
         if (BattleCanvas.skillTable.targetScopes[BattleCanvas.learnedSkills[this.skillOwner][this.menuIndex]] == 2) {
            for (int index = 0; index < BattleCanvas.activeUnits.size(); ++index) {
               int type = ((Unit) BattleCanvas.activeUnits.elementAt(index)).typeIndex;
               if (!((Unit) BattleCanvas.activeUnits.elementAt(index)).dead) {
                  // The gain is capped at max hp: 380 of 400 plus 50 ends at 400.
                  BattleCanvas.hpCurrent[type] += BattleCanvas.skillTable.baseValues[BattleCanvas.learnedSkills[this.skillOwner][this.menuIndex]];
                  if (BattleCanvas.hpCurrent[type] > BattleCanvas.hpMax[type]) {
                     BattleCanvas.hpCurrent[type] = BattleCanvas.hpMax[type];
                  }
               }
            }
         } else {
            for (int index = 0; index < BattleCanvas.activeUnits.size(); ++index) {
               if (this.options[this.optionIndex].equals(((Unit) BattleCanvas.activeUnits.elementAt(index)).typeIndex == 2 && ScriptRunner.getVar("yezhu") == 0 ? "青衣女子" : ((Unit) BattleCanvas.activeUnits.elementAt(index)).typeName)) {
                  int type = ((Unit) BattleCanvas.activeUnits.elementAt(index)).typeIndex;
                  // Only the first unit whose listed name matches is used, and it gains hp only
                  // while alive.
                  if (!((Unit) BattleCanvas.activeUnits.elementAt(index)).dead) {
                     BattleCanvas.hpCurrent[type] += BattleCanvas.skillTable.baseValues[BattleCanvas.learnedSkills[this.skillOwner][this.menuIndex]];
                     if (BattleCanvas.hpCurrent[type] > BattleCanvas.hpMax[type]) {
                        BattleCanvas.hpCurrent[type] = BattleCanvas.hpMax[type];
                     }
                  }
                  break;
               }
            }
         }
      }

      BattleCanvas.mpCurrent[this.skillOwner] -= BattleCanvas.skillTable.mpCosts[BattleCanvas.learnedSkills[this.skillOwner][this.menuIndex]];
      this.subMenuOpen = false;
      this.optionIndex = 0;
      this.options = null;
      GameState.textPanel.show("使用技能：" + BattleCanvas.skillTable.names[BattleCanvas.learnedSkills[this.skillOwner][this.menuIndex]], 99);
   }

   /**
    * Draws the system entries on a panel inset 10 px inside a 180 by 220 reel. Rows are 5 +
    * lineHeight apart from menuY and centred on the screen. The selected row gets a frame half the
    * screen wide, starting a quarter of the way in.
    */
   private void paintSystemMenu(Graphics g) {
      paintTopBar(g);
      this.drawReel(g, 30, 61, 180, 220);
      g.setClip(40, 71, 160, 200);
      g.setColor(14602930);
      g.fillRect(40, 71, 160, 200);

      for (int index = 0; index < BattleCanvas.saveMenuLabels.length; ++index) {
         g.setColor(0);
         g.drawString(BattleCanvas.saveMenuLabels[index], BattleCanvas.screenWidth >> 1, this.menuY + index * (5 + Fonts.lineHeight), 17);
         if (index == this.menuIndex) {
            g.setColor(16318415);
            g.drawRect(BattleCanvas.screenWidth >> 2, this.menuY + index * (5 + Fonts.lineHeight) - 2, BattleCanvas.screenWidth >> 1, Fonts.lineHeight + 4);
         }
      }

   }

   /**
    * Draws the quest text on a 180 by 212 panel 14 px inside its reel, showing visibleLines lines
    * from scrollLine. The scroll bar, with its right edge at the panel's edge x 210, appears once
    * the text plus 14 px is taller than the 240 px reel.
    */
   private void paintMessages(Graphics g) {
      paintTopBar(g);
      this.drawReel(g, 16, 65, 208, 240);
      g.setColor(14602930);
      g.fillRect(30, 79, 180, 212);
      g.setColor(0);
      g.setClip(30, 79, 180, 212);
      if (14 + this.messageLines.length * Fonts.lineHeight > 240) {
         drawScrollBar(g, 210, 79, 212, this.visibleLines, this.scrollLine, this.messageLines == null ? 0 : this.messageLines.length);
      }

      if (this.messageLines != null) {
         for (int line = 0; line < this.visibleLines; ++line) {
            if (this.scrollLine + line < this.messageLines.length) {
               g.drawString(this.messageLines[this.scrollLine + line], 30, 79 + line * Fonts.lineHeight, 20);
            }
         }
      }
   }

   /**
    * scrollBlock.png holds three equal pieces stacked: top cap, thumb and bottom cap. The caps go
    * at both ends of the track, and the thumb goes between them in proportion to position out of
    * total - visible. The three counts can be lines or rows, as long as they use the same unit.
    */
   private void drawScrollBar(Graphics g, int right, int top, int height, int visible, int position, int total) {
      if (this.scrollBlockImage == null) {
         this.scrollBlockImage = DrawUtil.loadImage("/menu/scrollBlock.png");
      }

      int blockWidth = this.scrollBlockImage.getWidth();
      int blockHeight = this.scrollBlockImage.getHeight() / 3;
      DrawUtil.drawImageClipped(g, this.scrollBlockImage, 0, 0, blockWidth, blockHeight, right - blockWidth, top);
      DrawUtil.drawImageClipped(g, this.scrollBlockImage, 0, blockHeight * 2, blockWidth, blockHeight, right - blockWidth, top + height - blockHeight);
      // If everything fits, the thumb sits at the top. position == total - visible pins it at the
      // bottom, so the division below never divides by zero.
      if (total <= visible) {
         DrawUtil.drawImageClipped(g, this.scrollBlockImage, 0, blockHeight, blockWidth, blockHeight, right - blockWidth, top + blockHeight);
      } else if (position == total - visible) {
         DrawUtil.drawImageClipped(g, this.scrollBlockImage, 0, blockHeight, blockWidth, blockHeight, right - blockWidth, top + height - blockHeight * 2);
      } else {
         int thumbY;
         // Example: top 79, height 212 and a 30 px image give 10 px pieces. With total 20, visible
         // 13 and position 3 the thumb is at 79 + 10 + 3 * 182 / 7 = 167, and it is never placed
         // below 79 + 212 - 20 = 271.
         if ((thumbY = top + this.scrollBlockImage.getHeight() / 3 + position * (height - this.scrollBlockImage.getHeight()) / (total - visible)) > top + height - 2 * this.scrollBlockImage.getHeight() / 3) {
            thumbY = top + height - 2 * this.scrollBlockImage.getHeight() / 3;
         }

         DrawUtil.drawImageClipped(g, this.scrollBlockImage, 0, blockHeight, blockWidth, blockHeight, right - blockWidth, thumbY);
      }
   }

   /**
    * Asks mainCanvas to load the info for each of the ten slots, 0 to 9, in order.
    */
   private static void reloadSlotLabels() {
      for (int slot = 0; slot < 10; ++slot) {
         CondorHeroMidlet.mainCanvas.loadSlotInfo(slot);
      }
   }

   /**
    * Shows five labels from scrollOffset on the same reel and panel as the system menu, in rows 5
    * + lineHeight apart from listTopY. The selected label scrolls as a marquee inside a frame. The
    * others are clipped to half the screen width, starting a quarter of the way in, and the clip
    * is then returned to the panel.
    */
   private void paintSaveLoad(Graphics g) {
      paintTopBar(g);
      this.drawReel(g, 30, 61, 180, 220);
      g.setClip(40, 71, 160, 200);
      g.setColor(14602930);
      g.fillRect(40, 71, 160, 200);
      g.setClip(0, 0, 240, 320);

      for (int row = 0; row < 5; ++row) {
         if (row + this.scrollOffset == this.slotIndex) {
            g.setColor(0);
            DrawUtil.drawScrollingString(g, BattleCanvas.itemNameLabels[this.slotIndex], BattleCanvas.screenWidth / 4, this.listTopY + row * (5 + Fonts.lineHeight), BattleCanvas.screenWidth / 2);
            g.setClip(0, 0, 240, 320);
            g.setColor(16318415);
            g.drawRect(40, this.listTopY + row * (5 + Fonts.lineHeight) - 2, 158, Fonts.lineHeight + 4);
         } else {
            g.setColor(0);
            g.setClip(BattleCanvas.screenWidth / 4, this.listTopY + row * (5 + Fonts.lineHeight), BattleCanvas.screenWidth / 2, Fonts.lineHeight);
            g.drawString(BattleCanvas.itemNameLabels[row + this.scrollOffset], BattleCanvas.screenWidth / 4, this.listTopY + row * (5 + Fonts.lineHeight), 20);
            g.setClip(40, 71, 159, 200);
         }
      }

   }

   /**
    * Builds item text in three parts. First the name: when itemCountsView holds a count it is
    * followed by ×count and a line break, and when the count is 0 by a colon on the same line.
    * Then the description, then the level requirement. -1 gives a single space, so an empty cell
    * never yields null.
    */
   private static String getItemDescription(int item) {
      if (item == -1) {
         return " ";
      }

      StringBuffer buffer = new StringBuffer();
      int count;
      if ((count = BattleCanvas.itemCountsView[item]) == 0) {
         buffer.append(BattleCanvas.itemTable.names[item] + "：");
      } else {
         buffer.append(BattleCanvas.itemTable.names[item] + "×" + count + "\n");
      }

      buffer.append(BattleCanvas.itemTable.descriptions[item] + "\n");
      buffer.append("等级需求：" + BattleCanvas.itemTable.requiredLevels[item]);
      return buffer.toString();
   }

   /**
    * Draws scene 3: a 6 by 5 grid of cells from (40, 89), cellStepX and cellStepY apart, showing
    * rows pageTop to pageTop + 4 of gridItems, then the cursor, a row scroll bar and the detail
    * text below. The geometry fields are set to fixed values on each paint; detailHeight is 320 -
    * 235 - 30 = 55.
    */
   private void paintBag(Graphics g) {
      this.slotX = 40;
      this.slotY = 89;
      this.gridX = 32;
      this.gridY = 80;
      this.gridWidth = 178;
      this.gridHeight = 145;
      this.detailX = this.gridX;
      this.detailY = 235;
      this.detailWidth = 178;
      this.detailHeight = 320 - this.detailY - 30;
      paintTopBar(g);
      this.drawReel(g, 16, 65, 208, 240);
      g.setColor(14602930);
      g.fillRect(this.gridX, this.gridY, this.gridWidth, this.gridHeight);
      g.fillRect(this.detailX, this.detailY, this.detailWidth, this.detailHeight);

      for (int row = 0; row < 5; ++row) {
         for (int column = 0; column < 6; ++column) {
            this.slotX = 40 + column * this.cellStepX;
            this.slotY = 89 + row * this.cellStepY;
            // Cells past the end of the list, or every cell when gridItems is null, are drawn
            // empty.
            if (gridItems != null && (row + this.pageTop) * 6 + column < gridItems.length) {
               drawItemCell(g, this.slotX, this.slotY, gridItems[(row + this.pageTop) * 6 + column]);
            } else {
               drawItemCell(g, this.slotX, this.slotY, -1);
            }
         }
      }

      int cursorRow = itemCursor / 6 - this.pageTop;
      int cursorColumn = itemCursor % 6;
      if (gridItems != null && itemCursor < gridItems.length) {
         // the selected cell is redrawn with the highlight frame
         int cellX = 40 + cursorColumn * this.cellStepX;
         int cellY = 89 + cursorRow * this.cellStepY;
         byte item = gridItems[itemCursor];
         int sourceColumn = item % 8;
         int sourceRow = item / 8;
         if (item == -1) {
            sourceColumn = 1;
            sourceRow = 11;
         }

         DrawUtil.drawImageClipped(g, this.selectIconImage, 0, 0, this.cellWidth, this.cellHeight, cellX, cellY);
         g.setClip(cellX, cellY, this.cellWidth, this.cellHeight);
         g.drawImage(this.armImage, cellX - sourceColumn * this.cellWidth, cellY - sourceRow * this.cellHeight, 20);
         g.setClip(0, 0, 240, 320);
      }

      // The cursor is drawn even when it is past the last item.
      g.drawImage(this.cursorImage, 40 + cursorColumn * this.cellStepX - 3, 89 + cursorRow * this.cellStepY - 3, 0);
      // The scroll bar counts whole rows: five visible, gridItems.length / 6 in total, with the
      // cursor's visible row as position.
      drawScrollBar(g, 205, 89, 124, 5, cursorRow, gridItems == null ? 0 : gridItems.length / 6);
      if (gridItems != null && itemCursor < gridItems.length && gridItems[itemCursor] != -1) {
         // The detail is made once per cursor position and reused until a key sets tooltip to
         // null.
         if (this.tooltip == null && itemCursor <= gridItems.length - 1) {
            this.tooltip = new ScrollText(getItemDescription(gridItems[itemCursor]), this.detailWidth, this.detailHeight);
         }

         if (this.tooltip == null) {
            return;
         }

         this.tooltip.draw(g, this.detailX, this.detailY, 0);
      }
   }

   /**
    * Draws the seven candidate cells 28 px apart from x 21 at y 235. The cursor, 1 px left of and
    * 2 px above its cell, appears only while selecting is true.
    */
   private void paintEquip(Graphics g, boolean selecting) {
      if (!BattleCanvas.isTampered0()) {
         g.drawImage(this.armCanUsedImage, 0, 230, 20);

         for (int index = 0; index < 7; ++index) {
            if (this.equipCandidates != null && this.equipCandidates.length != 0 && index < this.equipCandidates.length) {
               drawItemCell(g, 20 + index * 28 + 1, 235, this.equipCandidates[index]);
            }

            if (selecting && index == this.equipCursor) {
               g.drawImage(this.cursorImage, 20 + index * 28, 233, 0);
            }
         }

      }
   }

   /**
    * Copies the current hero's max hp, max mp, attack, defense and speed into statValues for
    * paintStats. It runs after each equip change and hero switch, and paintStats shows only this
    * copy.
    */
   private void refreshStats() {
      int type = ((Unit) BattleCanvas.activeUnits.elementAt(this.charIndex)).typeIndex;
      this.statValues[0] = BattleCanvas.hpMax[type];
      this.statValues[1] = BattleCanvas.mpMax[type];
      this.statValues[2] = BattleCanvas.heroAttack[type];
      this.statValues[3] = BattleCanvas.heroDefense[type];
      this.statValues[4] = BattleCanvas.heroSpeed[type];
   }

   private void paintStats(Graphics g) {
      g.drawImage(this.armBackImage, 8, 132, 20);
      // While picking, each stat shows what the candidate would change compared with the worn
      // item. A gain is drawn with symbol 0, a loss with symbol 1 and its size, and no change as
      // the plain value. Worn attack bonus 12 and candidate 20 give a diff of 8, drawn as the
      // value, symbol 0, then 8.
      if (this.equipMode) {
         int type = ((Unit) BattleCanvas.activeUnits.elementAt(this.charIndex)).typeIndex;
         byte oldItem = BattleCanvas.equippedItems[type][this.slotCursor];
         byte newItem = this.equipCandidates[this.equipCursor];
         int[] diff = new int[5];
         if (oldItem == -1 && newItem == -1) {
            for (int index = 0; index < 5; ++index) {
               diff[index] = 0;
            }
         } else if (oldItem == -1) {
            diff[0] = BattleCanvas.itemTable.hpBonuses[newItem];
            diff[1] = BattleCanvas.itemTable.mpBonuses[newItem];
            diff[2] = BattleCanvas.itemTable.attackBonuses[newItem];
            diff[3] = BattleCanvas.itemTable.defenseBonuses[newItem];
            diff[4] = BattleCanvas.itemTable.speedBonuses[newItem];
         } else if (newItem == -1) {
            diff[0] = 0 - BattleCanvas.itemTable.hpBonuses[oldItem];
            diff[1] = 0 - BattleCanvas.itemTable.mpBonuses[oldItem];
            diff[2] = 0 - BattleCanvas.itemTable.attackBonuses[oldItem];
            diff[3] = 0 - BattleCanvas.itemTable.defenseBonuses[oldItem];
            diff[4] = 0 - BattleCanvas.itemTable.speedBonuses[oldItem];
         } else {
            diff[0] = BattleCanvas.itemTable.hpBonuses[newItem] - BattleCanvas.itemTable.hpBonuses[oldItem];
            diff[1] = BattleCanvas.itemTable.mpBonuses[newItem] - BattleCanvas.itemTable.mpBonuses[oldItem];
            diff[2] = BattleCanvas.itemTable.attackBonuses[newItem] - BattleCanvas.itemTable.attackBonuses[oldItem];
            diff[3] = BattleCanvas.itemTable.defenseBonuses[newItem] - BattleCanvas.itemTable.defenseBonuses[oldItem];
            diff[4] = BattleCanvas.itemTable.speedBonuses[newItem] - BattleCanvas.itemTable.speedBonuses[oldItem];
         }

         for (int index = 0; index < 5; ++index) {
            if (diff[index] > 0) {
               drawStatValue(g, this.statPositions[index][0], this.statPositions[index][1], this.statValues[index], diff[index], BattleCanvas.digitImages[0], 0);
            } else if (diff[index] < 0) {
               drawStatValue(g, this.statPositions[index][0], this.statPositions[index][1], this.statValues[index], -diff[index], BattleCanvas.digitImages[0], 1);
            } else {
               DrawUtil.drawDigits(g, BattleCanvas.digitImages[0], "" + this.statValues[index], this.statPositions[index][0], this.statPositions[index][1]);
            }
         }
         return;
      }

      for (int index = 0; index < 5; ++index) {
         DrawUtil.drawDigits(g, BattleCanvas.digitImages[0], "" + this.statValues[index], this.statPositions[index][0], this.statPositions[index][1]);
      }

   }

   /**
    * Draws the body panel, the slot highlight at slotCursor and the five worn items 3 px inside
    * their slot positions. -1 slots come out as empty cells.
    */
   private void paintBody(Graphics g) {
      g.drawImage(this.bodyBackImage, 116, 61, 20);
      g.drawImage(this.bodyArmImage, this.bodyPositions[this.slotCursor][0], this.bodyPositions[this.slotCursor][1], 20);

      for (int slot = 0; slot < 5; ++slot) {
         int type = ((Unit) BattleCanvas.activeUnits.elementAt(this.charIndex)).typeIndex;
         drawItemCell(g, this.bodyPositions[slot][0] + 3, this.bodyPositions[slot][1] + 3, BattleCanvas.equippedItems[type][slot]);
      }

   }

   /**
    * Lists owned equipment (ids 0 to 51) for one body slot that fits this type or any type
    * (wearerTypes 9). found has seven places, so no more than seven items may match. The result is
    * always seven long, padded with -1, and a -1 cell unequips.
    */
   private void loadEquipCandidates(int slot, int type) {
      byte[] found = new byte[]{-1, -1, -1, -1, -1, -1, -1};
      int count = 0;
      BattleCanvas.recountItems();

      // Ids are scanned from 0 up, so candidates appear in id order.
      for (int item = 0; item <= 51; ++item) {
         if (BattleCanvas.itemCountsView[item] > 0 && BattleCanvas.itemTable.itemTypes[item] == slot && (BattleCanvas.itemTable.wearerTypes[item] == type || BattleCanvas.itemTable.wearerTypes[item] == 9)) {
            found[count] = (byte) item;
            ++count;
         }
      }

      if (count < 7) {
         count = 7;
      }

      this.equipCandidates = new byte[count];

      for (int index = 0; index < count; ++index) {
         this.equipCandidates[index] = found[index];
      }

   }

   /**
    * systemTextImage holds tabCount + 1 heading strips. The forge uses the last one, strip 5, and
    * every other page uses the strip of selectedTab; a 120 px image gives 20 px strips.
    */
   private void paintTopBar(Graphics g) {
      int width = this.systemTextImage.getWidth();
      int height = this.systemTextImage.getHeight() / (this.tabCount + 1);
      g.drawImage(this.topBarImage, 0, 0, 20);
      if (scene == 6) {
         g.drawRegion(this.systemTextImage, 0, height * 5, width, height, 0, 12, 10, 20);
         return;
      }

      g.drawRegion(this.systemTextImage, 0, this.selectedTab * height, width, height, 0, 12, 10, 20);
   }

   /**
    * Centres the target list vertically: with three options and lineHeight 16, top = (320 - 63) /
    * 2 = 128. The border starts 10 px above that and is 20 px taller than the rows. Options are
    * centred on the screen, and the chosen one gets a frame.
    */
   private void paintPopupMenu(Graphics g) {
      int top = 320 - this.options.length * (5 + Fonts.lineHeight) >> 1;
      int width = BattleCanvas.screenWidth - 80;
      int height = this.options.length * (5 + Fonts.lineHeight) + 20;
      GameState.borderPainter.paintBorder(g, 40, top - 10, width, height, 4670517);

      for (int index = 0; index < this.options.length; ++index) {
         g.setColor(16777215);
         g.drawString(this.options[index], BattleCanvas.screenWidth >>> 1, top + index * (5 + Fonts.lineHeight), 17);
         if (this.optionIndex == index) {
            g.setColor(16318415);
            g.drawRect(50, top + index * (5 + Fonts.lineHeight) - 2, BattleCanvas.screenWidth - 102, Fonts.lineHeight + 2);
         }
      }

   }

   /**
    * Shows the strip image cut to current / max of its width by clipping: width 100 at 30 of 120
    * shows 25 px. The product is taken in long arithmetic before dividing.
    */
   private static void drawBar(Graphics g, int x, int y, int width, int height, long current, long max, Image image) {
      Long.toString(current);
      Long.toString(max);
      g.setClip(x, y, (int) (width * current / max), height);
      g.drawImage(image, x, y, 20);
   }

   /**
    * Prints first, a symbol, then second on one line. digits holds ten glyphs side by side, so one
    * glyph is width / 10 wide. digitImages[5] holds three symbols and sign picks one: scene 1 uses
    * 2 between current and maximum, and paintStats uses 0 for a gain and 1 for a loss. With 8 px
    * glyphs and first 125, the symbol goes at x + 26 and second at x + 34.
    */
   private static void drawStatValue(Graphics g, int x, int y, long first, long second, Image digits, int sign) {
      int length = Long.toString(first).length();
      Long.toString(second);
      DrawUtil.drawDigits(g, digits, "" + first, x, y);
      DrawUtil.drawImageClipped(g, BattleCanvas.digitImages[5], BattleCanvas.digitImages[5].getWidth() / 3 * sign, 0, BattleCanvas.digitImages[5].getWidth() / 3, BattleCanvas.digitImages[5].getHeight(), x + length * digits.getWidth() / 10 + 1 + 1, y);
      DrawUtil.drawDigits(g, digits, "" + second, x + (length + 1) * digits.getWidth() / 10 + 2, y);
   }

   /**
    * lastSkillIndex holds the index of the hero's last learned skill, so 2 gives three names and a
    * negative value gives null.
    */
   private static String[] getSkillNames(int unitIndex) {
      int type = ((Unit) BattleCanvas.activeUnits.elementAt(unitIndex)).typeIndex;
      byte lastSkill = BattleCanvas.lastSkillIndex[type];
      String[] names = null;
      if (lastSkill >= 0) {
         names = new String[lastSkill + 1];

         for (int index = 0; index < lastSkill + 1; ++index) {
            names[index] = BattleCanvas.skillTable.names[BattleCanvas.learnedSkills[type][index]];
         }

         return names;
      }
      return names;
   }

   /**
    * Opens the forge directly, with the owned equipment as its bag. Only bagItems and scene change
    * here; the images paintCraft draws are the ones setActive(true) loads.
    */
   public final void openCraftWindow() {
      this.bagItems = loadEquipList();
      scene = 6;
   }

   /**
    * Opening resets the tab, rebuilds the item list and loads every image. Closing frees them and
    * moves nextState into resumeState before setting 18 or 15 by battleMode. Callers that want
    * another state assign it after this call.
    */
   public final void setActive(boolean active) {
      this.active = active;
      if (this.active) {
         this.selectedTab = 0;
         this.loadItems();
         this.tooltip = null;
         this.armImage = DrawUtil.loadImage("/menu/arm.png");
         this.cursorImage = DrawUtil.loadImage("/armf.png");
         this.armWidth = this.armImage.getWidth();
         this.armHeight = this.armImage.getHeight();
         // arm.png is an 8 by 11 icon sheet, so one cell is width / 8 by height / 11. Cells, and
         // tab positions from x 83, step 6 px further than a cell.
         this.cellWidth = this.armWidth / 8;
         this.cellHeight = this.armHeight / 11;

         for (int index = 0; index < this.tabX.length; ++index) {
            this.tabX[index] = 83 + index * (this.cellWidth + 6);
         }

         this.cellStepX = this.cellWidth + 6;
         this.cellStepY = this.cellHeight + 6;

         for (int index = 0; index < this.portraitImages.length; ++index) {
            this.portraitImages[index] = DrawUtil.loadImage("/menu/t" + index + ".png");
         }

         this.frameImage = DrawUtil.loadImage("/menu/armFrame.png");
         this.selectIconImage = DrawUtil.loadImage("/menu/armSelectIcon.png");
         this.menuBarImage = DrawUtil.loadImage("/menu/gameMenuBar.png");
         this.menuBackImage = DrawUtil.loadImage("/menu/gameMenu.png");
         this.menuSelectImage = DrawUtil.loadImage("/menu/gameMenuSelect.png");
         // Slots 0 to 3 and 5 of the shared digit sheets are filled. The paint code uses slot 0
         // for figures and slot 5 for the symbols between them.
         BattleCanvas.digitImages[0] = DrawUtil.loadImage("/num1_1.png");
         BattleCanvas.digitImages[1] = DrawUtil.loadImage("/num2_1.png");
         BattleCanvas.digitImages[2] = DrawUtil.loadImage("/num2_2.png");
         BattleCanvas.digitImages[3] = DrawUtil.loadImage("/num2_3.png");
         BattleCanvas.digitImages[5] = DrawUtil.loadImage("/num1_2.png");
         this.topBarImage = DrawUtil.loadImage("/menu/topBar.png");
         this.systemTextImage = DrawUtil.loadImage("/menu/systemText.png");
         this.moneyImage = DrawUtil.loadImage("/menu/money.png");
         this.headBackImage = DrawUtil.loadImage("/menu/headBack.png");
         this.bodyBackImage = DrawUtil.loadImage("/menu/bodyBack.png");
         this.armBackImage = DrawUtil.loadImage("/menu/argeBack.png");
         this.armCanUsedImage = DrawUtil.loadImage("/menu/armCanUsed.png");
         this.armTextImage = DrawUtil.loadImage("/menu/armText.png");
         this.bodyArmImage = DrawUtil.loadImage("/menu/bodyarm.png");
         this.updateImage = DrawUtil.loadImage("/menu/armUpdate.png");
         this.selectBarImage = DrawUtil.loadImage("/menu/armSelectBar.png");
         this.skillBackImage = DrawUtil.loadImage("/menu/skillBack.png");
         this.hpStripImage = DrawUtil.loadImage("/menu/hpstrip.png");
         this.mpStripImage = DrawUtil.loadImage("/menu/mpstrip.png");
         this.roleNameImage = DrawUtil.loadImage("/menu/roleName.png");
         this.falseNameImage = DrawUtil.loadImage("/menu/falsename.png");
         this.nameArrowImage = DrawUtil.loadImage("/menu/nameArrow.png");
         this.updateSelectImage = DrawUtil.loadImage("/menu/armUpdateSelect.png");
         this.imgUpdateImage = DrawUtil.loadImage("/menu/imgUpdate.png");
      } else {
         this.releaseImages();
         if (BattleCanvas.battleMode == 0) {
            BattleCanvas.resumeState = BattleCanvas.nextState;
            BattleCanvas.nextState = 18;
         } else {
            BattleCanvas.resumeState = BattleCanvas.nextState;
            BattleCanvas.nextState = 15;
         }
      }

   }

   public final boolean isActive() {
      return this.active;
   }
}
