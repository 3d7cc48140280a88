package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose paint() picks what to draw from the shared animFrame state. Most state
 * is static, so every screen and helper reads and writes the same fields.
 */
public final class BattleCanvas extends FullCanvas implements Runnable {

    public static byte animFrame;
    public static boolean inputLocked;
    public static boolean clearBackground;
    public static boolean paused;
    public static boolean dialogDone;
    public static boolean autoMode;
    public static boolean debugMode;
    static boolean autoPlay;

    public static int rewardOverride;
    public static String currentMessage;
    public static int cameraX;

    public static String lastMessage;
    public static String saveName;

    public static int money;
    public static Unit[] actors;
    public static Unit[] battleTargets;

    public static int contentWidth;
    public static int screenWidth2;
    public static int screenHeight;

    public static int animFrame4;
    public static int targetId;
    public static int attackPower;
    public static int defensePower;

    private static int ambientColor;
    public static int bossCounts[];
    public static int[] fighterOrder;

    public static int activeTarget;
    public static int nextState;

    public static int tickCount;
    public static int frameCounter;
    public static Vector activeUnits;
    public static byte loadedFlag;
    public static ResourcePack currentScript;

    public static int fadeAlpha;

    public static int[] imageIds;
    public static int[] imageX;
    public static int[] imageY;
    public static int[] imageFlags;
    public static int imageCount;
    public static Image[] imageCache;

    public static Image equipImages[];
    public static Image numberImage;

    private static Image fightPlanImage;
    public static Image faImage;

    public static Image hudImage;

    public static Menu activeMenu;
    public static Menu battleMenu;

    private Image arrowImage;
    private Image fightMpImage;
    private Image barImage2;

    private Image backgroundImage;
    private Image buttonImage;

    private Image scrollImage;
    private Image frameImage;
    static Image fightTextImage;

    private Image loadingImage;
    private Image logoImage;
    private long loadTimestamp;

    private static String checkKeys[];
    static Image cursorImage;
    private Image coinImage;

    private Image[] rankImages;
    public static Image titleImage;
    private Image bannerImage;
    private Effect attackBar;

    private Animation animA;
    private Animation dialogAnim;
    private Animation[] bodySprites;
    private Animation[] allies;
    private Animation guangxiaoAnim;

    private Sparkle[] effects;
    private DustEffect[] dusts;
    private LeafParticle[] fxSounds;

    private ItemSlot[] actors2;
    private ScreenManager audio;
    private Image bufferImage;
    private Menu menu;
    private Menu cursorSprite;

    private int animRow;
    private int battleId;
    private int cursorX;
    private int heroQueueLength;

    private static int loadState;
    private int moveCount;
    private int actorSide;
    private static int activeBattle;

    private static int menuState;
    private int animPhase;

    private static int activeMonster;
    private int lastSelected;

    private static int[] levelTable;
    public static int hpCurrent[];
    private static int bgColor;
    private static int colorYellow;

    private boolean[] actionFlags;
    private boolean menuActive;
    private int[] inventory;
    private String[] extraItems;
    public static String[] lines;
    public static String[] hints;

    private int lastTarget;
    private Menu dialogPanel;
    private Menu menuMain;

    private Menu cmdPanel;
    private Menu infoPanel;

    private Menu confirmMenu;
    private Menu choiceMenu;

    private Menu endPanel;
    public GameMenuScreen controller;
    private int loadingIndex2 = 0;


    /**
     * Tears down battle resources and returns to the map. The -1 values are the "none selected"
     * markers that the battle code checks. References are dropped and System.gc() runs before the
     * unit sprites and map image are reloaded, so the old and new graphics do not have to fit in
     * memory at the same time.
     */
    private void resetGame() {
        ScriptRunner.bossData.values[0] = -1;
        ScriptRunner.bossData.values[1] = -1;
        ScriptRunner.bossData.values[2] = -1;
        this.bufferImage = null;
        this.coinImage = null;
        this.frameImage = null;
        this.bannerImage = null;
        this.fightMpImage = null;
        fightPlanImage = null;
        for (int i = 0; i < this.activeUnits.size(); i++) {
            this.rankImages[i] = null;
        }
        this.rankImages = null;
        for (int i = 0; i < battleTargets.length; i++) {
            String s = battleTargets[i].spriteName;
        }
        GameState.paused = false;
        this.menuActive = false;
        inputLocked = false;
        currentMessage = null;
        hudImage = null;
        equipImages[0] = null;
        faImage = null;
        for (int i = 0; i < this.bodySprites.length; i++) {
            this.bodySprites[i].release();
            this.bodySprites[i] = null;
        }
        for (int i = 0; i < this.allies.length; i++) {
            this.allies[i].release();
            this.allies[i] = null;
        }
        if (this.guangxiaoAnim != null) {
            this.guangxiaoAnim.release();
            this.guangxiaoAnim = null;
        }
        releaseMapSound();
        this.dialogAnim.release();
        this.dialogAnim = null;
        if (this.animA != null) {
            this.animA.release();
            this.animA = null;
        }
        titleImage = null;
        cursorImage = null;
        fightTextImage = null;
        this.buttonImage = null;
        this.barImage2 = null;
        this.menu = null;
        battleMenu = null;
        this.cursorSprite = null;
        fighterOrder = null;
        levelTable = null;
        this.inventory = null;
        this.extraItems = null;
        battleTargets = null;
        actors = null;
        this.lastSelected = -1;
        this.heroQueueLength = -1;
        this.actorSide = -1;
        activeBattle = -1;
        activeMonster = -1;
        menuState = 0;
        cameraX = -1;
        this.lastTarget = -1;
        activeTarget = 0;
        nextState = 0;
        this.battleId = -1;
        this.cursorX = 0;
        bossCounts[0] = -1;
        bossCounts[1] = -1;
        bossCounts[2] = -1;
        System.gc();
        // Each active unit gets its map animation back from its spriteName once the battle objects
        // are gone.
        for (int i = 0; i < this.activeUnits.size(); i++) {
            ((Unit) this.activeUnits.elementAt(i)).map = Animation.load("/", ((Unit) this.activeUnits.elementAt(i)).spriteName);
        }
        GameState.ui.clear();
        ScriptRunner.runState = 1;
        System.gc();
        Resources.ready = true;
        GameState.world.reset();
        GameState.world.images[0] = Resources.loadMapImage(currentScript, saveName);
        this.animPhase = 0;

        // The second script variable is set before the message is shown, so the message appears at
        // most once.
        if (ScriptRunner.getVar("xuantie") == 1) {
            if (ScriptRunner.getVar("xuantietishi") == 0) {
                ScriptRunner.setVar("xuantietishi", 1);
                GameState.config.showMessage("得到8个玄铁，任务已完成", 1000, false);
            }
        }

    }

    /**
     * Floors to zero the hpCurrent entry of each active unit's typeIndex. Every typeIndex must be
     * a valid index into hpCurrent. Duplicate type indices are harmless.
     */
    private static void clampCounts() {
        int total = 0;
        for (int i = 0; i < activeUnits.size(); i++) {
            int typeIndex = ((Unit) activeUnits.elementAt(i)).typeIndex;
            if (hpCurrent[typeIndex] <= 0) {
                hpCurrent[typeIndex] = 0;
            }

        }
    }

    /**
     * The world is drawn unless animFrame is 9, 10, 21 or 22 while activeTarget is -1. In those
     * states the logo and battle view are drawn instead, with battleMenu on top except in state 9.
     */
    private void drawWorld(Graphics g) {
        if (animFrame != 22 && animFrame != 21 && animFrame != 10 && animFrame != 9 || activeTarget != -1) {
            try {
                if (GameState.world != null) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth2, screenHeight);
                    GameState.world.draw(g, 0, 0);

                    // imageIds and imageX hold each overlay's x and y before the camera offset is
                    // added, and imageY is passed to drawRotatedImage as its transform value.
                    // Flags 1 to 4 shift the image 8 px up, left, down or right.
                    for (int i = 0; i < imageCount; i++) {
                        if (imageCache[i] != null) {
                            int x = imageIds[i] + GameState.screenState;
                            int y = imageX[i] + GameState.frame;
                            if (imageFlags[i] == 1) {
                                y -= 8;
                            } else if (imageFlags[i] == 2) {
                                x -= 8;
                            } else if (imageFlags[i] == 3) {
                                y += 8;
                            } else if (imageFlags[i] == 4) {
                                x += 8;
                            }

                            DrawUtil.drawRotatedImage(g, imageCache[i], 0, 0, imageCache[i].getWidth(), imageCache[i].getHeight(), imageY[i], x + Resources.offsetX, y + Resources.offsetY);
                        }
                    }

                    // sort the actors by their lower edge so that those further down are drawn last
                    int[] depths = new int[ScriptRunner.actors.size()];
                    // Depth is posY + level. For example, depths [30, 10, 20] give order [1, 2,
                    // 0], so actor 0 is drawn last.
                    int[] order = new int[ScriptRunner.actors.size()];
                    for (int i = 0; i < depths.length; i++) {
                        depths[i] = ((Unit) ScriptRunner.actors.elementAt(i)).posY + ((Unit) ScriptRunner.actors.elementAt(i)).level;
                        order[i] = i;
                    }

                    // This is a selection sort that swaps depths and order together, so order[i]
                    // stays an index into ScriptRunner.actors. Actors of equal depth may change
                    // places between each other.
                    for (int i = 0; i < ScriptRunner.actors.size() - 1; i++) {
                        int minDepth = depths[i];
                        int minIndex = order[i];
                        int minPos = i;
                        for (int k = i + 1; k < ScriptRunner.actors.size(); k++) {
                            if (depths[k] < minDepth) {
                                minDepth = depths[k];
                                minIndex = order[k];
                                minPos = k;
                            }
                        }
                        depths[minPos] = depths[i];
                        depths[i] = minDepth;
                        order[minPos] = order[i];
                        order[i] = minIndex;
                    }

                    // While script variable "s" is 51, units of type 100 get a yellow rectangle on
                    // one side. scale picks the side. The clip is widened first so the rectangle
                    // is not cut off by an earlier clip. gold, exp, flags and extra are reused
                    // here as the rectangle's x, y, width and height.
                    if (ScriptRunner.getVar("s") == 51) {
                        for (int i = 0; i < ScriptRunner.actors.size(); i++) {
                            Unit unit = (Unit) ScriptRunner.actors.elementAt(i);
                            int offsetX = GameState.screenState;
                            int offsetY = GameState.frame;
                            if (unit.typeIndex == 100) {
                                g.setClip(0, 0, 400, 400);
                                if (unit.scale == 0) {
                                    // For example, scale 0 with posX 100, offset 0 and cooldown 20
                                    // gives x = 100 + 10 - 20 = 90.
                                    unit.gold = unit.posX + offsetX + unit.cooldown / 2 - 20;
                                    unit.exp = unit.posY + offsetY + unit.level - 54 + 8;
                                    unit.flags = 40;
                                    unit.extra = 54;
                                } else if (unit.scale == 1) {
                                    unit.gold = unit.posX + offsetX + unit.cooldown / 2 - 20;
                                    unit.exp = unit.posY + offsetY + unit.level - unit.hitH - 8;
                                    unit.flags = 40;
                                    unit.extra = 54;
                                } else if (unit.scale == 2) {
                                    unit.gold = unit.posX + offsetX + unit.cooldown - 54 + 8;
                                    unit.exp = unit.posY + offsetY + unit.level - unit.hitH / 2 - 20;
                                    unit.flags = 54;
                                    unit.extra = 40;
                                } else if (unit.scale == 3) {
                                    unit.gold = unit.posX + offsetX - 8;
                                    unit.exp = unit.posY + offsetY + unit.level - unit.hitH / 2 - 20;
                                    unit.flags = 54;
                                    unit.extra = 40;
                                }

                                g.setColor(16773120);
                                // blinking frame
                                if (frameCounter % 16 > 1) {
                                    g.drawRect(unit.gold, unit.exp, unit.flags, unit.extra);
                                }
                            }
                        }
                    }

                    for (int i = 0; i < order.length; i++) {
                        Unit unit = (Unit) ScriptRunner.actors.elementAt(order[i]);
                        if (unit.active && ScriptRunner.isOnScreen(unit)) {
                            int offsetX = GameState.screenState;
                            int offsetY = GameState.frame;
                            if (!unit.hidden) {
                                // Keeps the counter below 10000 so the += 100 below cannot grow it
                                // without bound.
                                if (unit.moveCount > 9999) {
                                    unit.moveCount = 0;
                                }

                                if (unit.hitPoints != unit.posX || unit.maxHits != unit.posY) {
                                    unit.moveCount += 100;
                                }

                                unit.stopMoving();
                                // Maps dirY -2, -1, 1 and 2 to scale 2, 0, 1 and 3. The highlight
                                // above was drawn before this runs, so it uses the previous
                                // frame's scale.
                                switch (unit.dirY) {
                                    case -2:
                                        unit.scale = 2;
                                        break;
                                    case -1:
                                        unit.scale = 0;
                                        break;
                                    case 1:
                                        unit.scale = 1;
                                        break;
                                    case 2:
                                        unit.scale = 3;
                                        break;
                                    default:
                                        break;
                                }

                                // whether the walking animation is shown instead of the standing one
                                boolean walking = false;
                                // The walking animation is chosen when the game is paused and the
                                // unit needs a redraw, or in autoPlay for any unit listed in
                                // movers. Units 1 to 3 also walk while the first mover is in state
                                // 0.
                                if (GameState.paused && unit.needsRedraw) {
                                    walking = true;
                                }

                                if (autoPlay) {
                                    boolean isMover = false;
                                    for (int k = 0; k < ScriptRunner.movers.length; k++) {
                                        if (unit.typeIndex == ScriptRunner.movers[k].unitId) {
                                            isMover = true;
                                            break;
                                        }
                                    }
                                    if (isMover) {
                                        walking = true;
                                    }
                                }

                                if (autoPlay && ScriptRunner.movers[0].state == 0 && (unit.typeIndex == 1 || unit.typeIndex == 2 || unit.typeIndex == 3) && unit.needsRedraw) {
                                    walking = true;
                                }

                                unit.moveStep = 8;
                                // Outside state 18 units always stand, and GameState.paused is
                                // cleared.
                                if (animFrame != 18) {
                                    walking = false;
                                    GameState.paused = false;
                                }

                                // While alive is set, the unit plays action screenX once, one
                                // frame per paint. stepX is 1-based and frame stepX - 1 is drawn.
                                // Once stepX passes frameCount, the action ends, input is unlocked
                                // and runState is set to 1. For example, with frameCount 4 and
                                // stepX starting at 1, frames 1, 2 and 3 are drawn, then frame 0
                                // on the paint that ends the action.
                                if (unit.map != null) {
                                    if (unit.alive) {
                                        Animation anim = unit.map;
                                        int action = unit.screenX;
                                        unit.stepX++;
                                        if (unit.stepX > unit.map.frameCount(unit.screenX)) {
                                            unit.stepX = 1;
                                            unit.alive = false;
                                            inputLocked = false;
                                            ScriptRunner.runState = 1;
                                        }
                                        anim.draw(g, action, unit.stepX - 1, unit.posX + offsetX, unit.posY + offsetY);
                                    } else if (unit.dirY == 1) {
                                        if (walking) {
                                            unit.map.draw(g, 1, unit.nextFrameB(), unit.posX + offsetX, unit.posY + offsetY);
                                        } else {
                                            unit.frameB = 1;
                                            unit.map.draw(g, 0, unit.nextFrameA(), unit.posX + offsetX, unit.posY + offsetY);
                                        }
                                    } else if (unit.dirY == -1) {
                                        if (walking) {
                                            unit.map.draw(g, 3, unit.nextFrameB(), unit.posX + offsetX, unit.posY + offsetY);
                                        } else {
                                            unit.frameB = 1;
                                            unit.map.draw(g, 2, unit.nextFrameA(), unit.posX + offsetX, unit.posY + offsetY);
                                        }
                                    } else if (unit.dirY == -2) {
                                        if (walking) {
                                            unit.map.draw(g, 5, unit.nextFrameB(), unit.posX + offsetX, unit.posY + offsetY);
                                        } else {
                                            unit.frameB = 1;
                                            unit.map.draw(g, 4, unit.nextFrameA(), unit.posX + offsetX, unit.posY + offsetY);
                                        }
                                    } else if (unit.dirY == 2) {
                                        if (walking) {
                                            unit.map.draw(g, 7, unit.nextFrameB(), unit.posX + offsetX, unit.posY + offsetY);
                                        } else {
                                            unit.frameB = 1;
                                            unit.map.draw(g, 6, unit.nextFrameA(), unit.posX + offsetX, unit.posY + offsetY);
                                        }
                                    }
                                }

                                unit.hitPoints = offsetX;
                                unit.maxHits = offsetY;
                            }

                            // && binds tighter than ||. Type 0 counts only when this canvas's
                            // moveCount is 2, while types 1 and 2 always count.
                            if (unit.typeIndex == 0 && moveCount == 2 || unit.typeIndex == 1 || unit.typeIndex == 2) {
                                unit.moveCount++;
                            }
                        }
                    }

                    // The overlay layer is drawn over the actors only when a target is active.
                    if (activeTarget != -1) {
                        GameState.world.drawOverlay(g, 0, 0);
                    }

                    if (animFrame == 8) {
                        for (int i = 0; i < ScriptRunner.actors.size(); i++) {
                            Unit unit = (Unit) ScriptRunner.actors.elementAt(i);
                            int offsetX = GameState.screenState;
                            int offsetY = GameState.frame;
                            // the number image holds ten frames side by side
                            if (unit.baseX == 0) {
                                // Worked out once per unit and cached in baseX and baseY. For
                                // example, a 100 px wide image gives 10 px digits, and animFrame4
                                // = 3 reads from x = 20. When animFrame4 is 0, nothing is drawn.
                                unit.baseX = numberImage.getWidth() / 10;
                                unit.baseY = numberImage.getHeight();
                            }

                            if (unit.typeIndex == targetId && animFrame4 > 0) {
                                DrawUtil.drawRotatedImage(g, numberImage, (animFrame4 - 1) * unit.baseX, 0, unit.baseX, unit.baseY, 0, unit.posX + offsetX + 8, unit.posY + offsetY - 19);
                            }
                        }
                    }

                    updateEffects(g);
                }

                // Only a full 255 blacks out the fixed 240x320 area here. Other fadeAlpha values
                // draw nothing in this method.
                if (fadeAlpha == 255) {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                }

                // update() returning true means the bar has finished. It is then dropped and the
                // script is resumed.
                if (attackBar != null && attackBar.update(g)) {
                    attackBar = null;
                    inputLocked = false;
                    ScriptRunner.runState = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shows the first active unit's position divided by 20, so posX 130 shows as 6.
            // activeUnits must not be empty.
            if (lastMessage != null) {
                drawOutlinedText(g, lastMessage, 0, 2, 0, 16776960);
                drawOutlinedText(g, ((Unit) activeUnits.elementAt(0)).posX / 20 + "," + ((Unit) activeUnits.elementAt(0)).posY / 20, 0, 22, 0, 16776960);
            }

            // The skip prompt stays in the bottom-right corner until the bar reports finished.
            if (attackBar != null && !attackBar.finished) {
                drawOutlinedText(g, "略过", screenWidth2 - Fonts.font.stringWidth("略过") - 2, screenHeight - Fonts.fontHeight - 2, 0, 16777215);
            }
            return;
        }

        drawLogo(g);
        drawBattle(g);
        if (battleMenu != null && animFrame != 9) {
            autoMode = false;
            battleMenu.paint(g);
        }
    }


    /**
     * Draws up to three layers in turn: the background for the state, then panels and menus, then
     * full-screen states that may return early.
     */
    public final void paint(Graphics graphics) {


        if (loadState < 1) {
            // decode one key per frame while loading
            if (this.loadingIndex2 < 20) {
                checkKeys[this.loadingIndex2] = xorDecode(checkKeys[this.loadingIndex2]);
                this.loadingIndex2++;
            }

            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(16777215);
            if (this.loadingImage != null) {
                int cx = getWidth() / 2;
                int cy = getHeight() / 2;
                graphics.drawImage(this.loadingImage, cx, cy, 3);
            }

        } else {
            graphics.setFont(Fonts.font);
            if (GameState.world != null) {
                // The world is scrolled by the negated camera offsets before anything draws it
                // this frame.
                GameState.world.scroll(-GameState.screenState, -GameState.frame);
            }

            switch (animFrame) {
                case 7:
                    if (GameMenuScreen.scene == 0) {
                        drawWorld(graphics);
                    }

                    this.controller.paintScene(graphics);
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 14:
                case 18:
                case 19:
                case 21:
                case 22:
                case 33:
                case 34:
                case 35:
                case 106:
                case 109:
                case 111:
                case 112:
                case 119:
                case 120:
                case 121:
                    drawWorld(graphics);
                    break;
                case 105:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth2, screenHeight);
                    graphics.setColor(15790320);
                    String[] pauseLines = DrawUtil.wrapText("游戏暂停\n按左软键返回\n\n如果您在打电话，请在挂断电话后返回游戏！\n", screenWidth2);

                    for (int i = 0; i < pauseLines.length; i++) {
                        // Lines are 22 px apart and centred as a block. For example, 4 lines take
                        // 88 px and start at (screenHeight - 88) / 2.
                        graphics.drawString(pauseLines[i], screenWidth2 >> 1, (screenHeight - pauseLines.length * 22) / 2 + i * 22, 17);
                    }
                    break;
                case 118:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(16777215);
                    String question = "开启音乐？";
                    // Uses a fixed 240x320 layout, with the yes and no labels in the bottom
                    // corners above the soft keys.
                    graphics.drawString(question, (240 - Fonts.font.stringWidth(question)) / 2, 140, 20);
                    graphics.drawString("是", 3, 320 - Fonts.font.getHeight() - 3, 20);
                    graphics.drawString("否", 240 - Fonts.font.stringWidth("否") - 3, 320 - Fonts.font.getHeight() - 3, 20);
                    break;
                default:
                    break;
            }

            switch (animFrame) {
                case 8:
                case 9:
                    // The dialog is drawn only when hints has a non-empty first entry. Otherwise
                    // dialogDone is set so code waiting on the dialog can go on.
                    if (hints != null && hints.length != 0 && !hints[0].equals("")) {
                        drawDialog(graphics);
                    } else {
                        dialogDone = true;
                    }
                    break;
                case 10:
                case 12:
                case 19:
                case 21:
                case 119:
                case 120:
                case 121:
                    if (dialogPanel != null) {
                        dialogPanel.paint(graphics);
                    }

                    if (activeMenu != null) {
                        if (clearBackground) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth2, screenHeight);
                        }

                        // lines must be non-null whenever activeMenu is set in these states.
                        if (lines.length > 0) {
                            activeMenu.paint(graphics);
                        }
                    }
                    break;
                case 13:
                case 15:
                case 22:
                case 23:
                    if (this.controller.isActive()) {
                        this.controller.paintScene(graphics);
                    } else if (animFrame == 15 || animFrame == 23 || animFrame == 13 || loadedFlag == 15 && (animFrame == 22 || animFrame == 21)) {
                        drawLogo(graphics);
                        drawBattle(graphics);
                        if (this.menuActive && this.menu != null) {
                            this.menu.paint(graphics);
                        }

                        if (battleMenu != null) {
                            autoMode = false;
                            battleMenu.paint(graphics);
                        }

                        if (this.cursorSprite != null) {
                            this.cursorSprite.paint(graphics);
                        }

                        if (activeMenu != null) {
                            activeMenu.paint(graphics);
                            // Each paint adds 100 until attackPower is reached. For example, an
                            // attackPower of 1500 resets the screen after 15 paints.
                            tickCount += 100;
                            if (tickCount >= attackPower) {
                                resetScreen();
                            }
                        }
                    }
                    break;
                case 14:
                    drawPanel(graphics);
                    break;
                case 16:
                    drawTransition(graphics);
                    break;
                case 24:
                    graphics.setColor(0);

                    // 16 columns by 21 rows of 16 px cells cover 256x336, which is more than the
                    // 240x320 screen. Each square grows by 2 px per animPhase, so at animPhase 8
                    // the screen is fully black.
                    for (int row = 0; row < 21; row++) {
                        for (int col = 0; col < 16; col++) {
                            graphics.fillRect(col << 4, row << 4, this.animPhase << 1, this.animPhase << 1);
                        }
                    }
                    break;
                case 33:
                    if (loadedFlag == 110) {
                        drawPanel(graphics);
                    }

                    if (this.menuMain != null) {
                        this.menuMain.paint(graphics);
                    }
                    break;
                case 106:
                    if (this.choiceMenu != null) {
                        this.choiceMenu.paint(graphics);
                    }
                    break;
                case 109:
                    if (this.confirmMenu != null) {
                        this.confirmMenu.paint(graphics);
                    }
                    break;
                case 111:
                case 112:
                    if (this.cmdPanel != null) {
                        this.cmdPanel.paint(graphics);
                    }

                    if (this.infoPanel != null) {
                        this.infoPanel.paint(graphics);
                    }

                    graphics.setColor(colorYellow);
                    String moneyText = new StringBuffer().append("当前持有").append(money).append("文").toString();
                    drawOutlinedText(graphics, moneyText, screenWidth2 - Fonts.font.stringWidth(moneyText) - 4, screenHeight - Fonts.fontHeight - 4, 0, 16776960);
                    break;
                default:
                    break;
            }

            switch (animFrame) {
                case 34:
                    drawPanel(graphics);
                    // Returning here keeps the later layers from drawing over the dimmed panel.
                    DrawUtil.drawTranslucentBackground(graphics, ambientColor, 0, 0, screenWidth2, screenHeight);
                    return;
                case 35:
                    drawPanel(graphics);
                    if (animFrame == 35 && loadedFlag == 14) {
                        DrawUtil.drawTranslucentBackground(graphics, ambientColor, 0, 0, screenWidth2, screenHeight);
                    }

                    if (this.endPanel != null) {
                        this.endPanel.paint(graphics);
                    }
                    break;
                case 36:
                    GameState.renderer.drawFrame(graphics, 0, 0, 240, 320, 0);
                    this.audio.draw(graphics, 20, 20, 16777215);
                    graphics.setColor(16771940);
                    graphics.drawString("返回", screenWidth2 - Fonts.font.stringWidth("返回") - 16, screenHeight - Fonts.font.getHeight() - 16, 20);
                    return;
                case 100:
                    graphics.setColor(bgColor);
                    int width = screenWidth2;
                    int height = screenHeight;
                    graphics.fillRect(0, 0, width, height);
                    if (this.logoImage != null) {
                        graphics.drawImage(this.logoImage, (width - this.logoImage.getWidth()) / 2, (height - this.logoImage.getHeight()) / 2, 20);
                        return;
                    }
                    break;
                case 110:
                    if (this.backgroundImage != null) {
                        graphics.drawImage(this.backgroundImage, 0, 0, 20);
                    }

                    // scrollImage holds 6 rows stacked vertically, and animRow picks one from 0 to
                    // 5. For example, a 120 px tall image gives 20 px rows. The subtraction runs
                    // before >> 1, so the strip is centred on the 240 px width.
                    int scrollWidth = this.scrollImage.getWidth();
                    int rowHeight = this.scrollImage.getHeight() / 6;
                    DrawUtil.drawImageClipped(graphics, this.scrollImage, 0, this.animRow * rowHeight, scrollWidth, rowHeight, 240 - this.scrollImage.getWidth() >> 1, 281);
                    // arrowImage holds two 10x17 arrows side by side. The left half is drawn left
                    // of the strip and the right half is drawn right of it, each 4 px away.
                    DrawUtil.drawImageClipped(graphics, this.arrowImage, 0, 0, 10, 17, (240 - this.scrollImage.getWidth() >> 1) - 10 - 4, 283);
                    DrawUtil.drawImageClipped(graphics, this.arrowImage, 10, 0, 10, 17, (240 + this.scrollImage.getWidth() >> 1) + 4, 283);
                    return;
                // State 122 adds nothing over the earlier layers.
                case 122:
                    return;
                default:
                    break;
            }

        }
    }
}
