package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas implements Runnable {
    private boolean hpAnimating;
    private Subsystem subsystem;
    private static final String[] menuLabels;
    public static boolean paused;
    private boolean[] actionFlags;
    private static int introFrame;
    private Animation animA;
    private Animation auraAnim;
    public static Image titleImage;
    private Animation[] bodySprites;
    private Animation[] allies;
    private Cycler[] cyclers;
    private Animation bgAnim;
    public static int animFrame;
    private Animation guangxiaoAnim;
    public static boolean attacking2;
    public static boolean bossMode;
    public static boolean flagC;
    private LeafParticle[] fxSounds;
    private Image bufferImage;
    private int animFrame2;
    private boolean battleStarted;
    private int effectFrame;
    private Image coinImage;
    private Image frameImage;
    private Image[] rankImages;
    private Image bannerImage;
    private Image fightMpImage;
    private boolean slideChecked;
    public static boolean debugMode;
    private int moveDirection;
    public static final int screenWidth;
    private Effect effectA;
    private Effect attackBar;
    public static ResourcePack currentScript;
    private static byte flagByte;
    public static int screenWidth2;
    public static int screenHeight;
    private static int[] hpBarLimits;
    private static int[] costTable;
    private static int[] mpBarOffsets;
    public static int[] fighterOrder;
    private static int[] levelTable;
    private int randomOffset;
    public static int lastSkill;
    private int moveCount;
    private static int activeBattle;
    private static int activeMonster;
    public static boolean battleFlag;
    private boolean hitAll;
    private boolean flagG;
    public static boolean encountersEnabled;
    public static byte nextState;
    private byte[] actionOrder;
    public static String lastMessage;
    private static String[] sliderLabels;
    private Image buttonImage;
    private Image barImage2;
    public static Image cursorImage2;
    private static Image fightPlanImage;
    private int damageAmount;
    private int skillDamage;
    private int battleId;
    private boolean attacking;
    private static boolean heroTurn;
    public static boolean autoBattle;
    public static boolean enemyTurn;
    public static boolean combatActive;
    public static Vector activeUnits;
    public static Unit[] actors;
    public static Unit[] battleTargets;
    private int animPhase;
    public static int cellId;
    private int lastCell;
    public static String separator;
    static boolean autoPlay;
    public static int money;
    public static int[] hpCurrent;
    public static int[] hpMax;
    public static int[] mpCurrent;
    public static int[] mpMax;
    public static int experience;
    public static int waveStart;
    public static int randomRange;
    public static int battleTurns;
    private Menu menuMain;
    private Menu menuLoad;
    private Menu choiceMenu;
    private Menu cmdPanel;
    private Menu infoPanel;
    private Menu settingsMenu;
    private Menu confirmMenu;
    public static ExtendedRecordTable skillTable;

    private static void drawNumber(Graphics g, int number, int x, int y, Image digit) {
        // The digit image is a strip of ten equal glyphs, 0 to 9 left to right, so a digit d is
        // cut from x = d * width / 10.
        int dw = digit.getWidth() / 10;
        int dh = digit.getHeight();
        int h = number / 1000;
        int h2 = (number % 1000) / 100;
        int t = (number % 100) / 10;
        int u = number % 10;

        // Draws four positions at most: thousands, hundreds, tens and units. Only leading zeros
        // are skipped, so 305 draws "305" starting at x, and 7 draws a single glyph.
        if (h != 0) {
            DrawUtil.drawImageClipped(g, digit, h * dw, 0, dw, dh, x, y);
            DrawUtil.drawImageClipped(g, digit, h2 * dw, 0, dw, dh, x + dw, y);
            DrawUtil.drawImageClipped(g, digit, t * dw, 0, dw, dh, x + dw * 2, y);
            DrawUtil.drawImageClipped(g, digit, u * dw, 0, dw, dh, x + dw * 3, y);
            return;
        }

        if (h2 != 0) {
            DrawUtil.drawImageClipped(g, digit, h2 * dw, 0, dw, dh, x, y);
            DrawUtil.drawImageClipped(g, digit, t * dw, 0, dw, dh, x + dw, y);
            DrawUtil.drawImageClipped(g, digit, u * dw, 0, dw, dh, x + dw * 2, y);
            return;
        }

        if (t != 0) {
            DrawUtil.drawImageClipped(g, digit, t * dw, 0, dw, dh, x, y);
            DrawUtil.drawImageClipped(g, digit, u * dw, 0, dw, dh, x + dw, y);
            return;
        }

        DrawUtil.drawImageClipped(g, digit, u * dw, 0, dw, dh, x, y);
    }

    private void drawBattle(Graphics g) {
        // The background animation only plays once animPhase is above 0, cycling through its
        // frames by modulo.
        if (this.bgAnim != null && this.animPhase > 0) {
            this.bgAnim.draw(g, 0, this.animPhase % this.bgAnim.frameCount(0), 120, 80);
        }
        drawBattlefield(g);
        if (this.heroTurn || this.enemyTurn) {
            if (!this.battleStarted) {
                if (this.heroTurn) {
                    if (this.bodySprites.length != 1) {
                        for (int i = 0; i < this.bodySprites.length; i++) {
                            if (actors[this.actionOrder[i]].dead) {
                                this.bodySprites[this.actionOrder[i]].draw(g, 2, this.animPhase, costTable[this.actionOrder[i]], mpBarOffsets[this.actionOrder[i]]);
                            } else {
                                this.bodySprites[this.actionOrder[i]].draw(g, 0, this.animPhase, costTable[this.actionOrder[i]], mpBarOffsets[this.actionOrder[i]]);
                            }
                        }
                    } else {
                        this.bodySprites[0].draw(g, 0, this.animPhase, costTable[0], mpBarOffsets[0]);
                    }
                    this.guangxiaoAnim.draw(g, 0, this.animFrame2++, costTable[fighterOrder[0]], mpBarOffsets[fighterOrder[0]] + 18);
                } else if (this.enemyTurn) {
                    if (this.allies.length != 1) {
                        for (int i2 = 0; i2 < this.allies.length; i2++) {
                            if (!battleTargets[this.actionOrder[i2]].dead) {
                                this.allies[this.actionOrder[i2]].draw(g, 0, this.animPhase, hpBarLimits[this.actionOrder[i2]], mpBarOffsets[this.actionOrder[i2]]);
                            }
                        }
                    } else {
                        this.allies[0].draw(g, 0, this.animPhase, hpBarLimits[0], mpBarOffsets[0]);
                    }
                    this.guangxiaoAnim.draw(g, 0, this.animFrame2++, hpBarLimits[levelTable[0]], mpBarOffsets[levelTable[0]] + 18);
                }
                // The intro flash runs once over all its frames. battleStarted then switches
                // drawing to the action branch below, and animFrame2 is reset for the next use.
                if (!this.battleStarted && this.animFrame2 >= this.guangxiaoAnim.frameCount(0)) {
                    this.animFrame2 = 0;
                    this.battleStarted = true;
                }
            } else if (this.heroTurn) {
                int yOffset2;
                short fxIndex = skillTable.attr5[this.battleId];
                int i = 0;
                int i2 = mpBarOffsets[fighterOrder[0]];
                if (skillTable.attr1[this.battleId] == 0 && skillTable.attr4[this.battleId] == 1) {
                    if (this.animPhase == 1) {
                        // The attacker walks to the target in three steps: phase 1 covers a third
                        // of the vertical gap, phase 2 two thirds, and any later phase lands on
                        // the target's y. For a gap of 200 to 80, that is 160, 120 and then 80.
                        i2 = mpBarOffsets[fighterOrder[0]] - ((mpBarOffsets[fighterOrder[0]] - mpBarOffsets[activeBattle]) / 3);
                    } else if (this.animPhase == 2) {
                        i2 = mpBarOffsets[fighterOrder[0]] - (((mpBarOffsets[fighterOrder[0]] - mpBarOffsets[activeBattle]) << 1) / 3);
                    } else {
                        i2 = mpBarOffsets[fighterOrder[0]] - (mpBarOffsets[fighterOrder[0]] - mpBarOffsets[activeBattle]);
                    }
                }
                if (this.animPhase == 0) {
                    this.animPhase = 1;
                }
                int yOffset = 0;
                // Heroes step left 20 px per phase, capped at 60. Skills with attr1 1 or 2 target
                // the caster's own side, so the caster stays in place.
                if (this.animPhase < 3) {
                    yOffset2 = this.animPhase * 20;
                } else {
                    yOffset2 = 60;
                }
                if (skillTable.attr1[this.battleId] == 1 || skillTable.attr1[this.battleId] == 2) {
                    yOffset2 = 0;
                }
                // 画人的 贴图
                this.bodySprites[fighterOrder[0]].draw(g, fxIndex, this.animPhase - 1, costTable[fighterOrder[0]] - yOffset2, i2);
                // 画 火焰 气波 闪电 冰之类的
                if (this.animA != null && this.animPhase >= introFrame) {
                    if (this.effectFrame < this.animA.frameCount(0)) {
                        if (skillTable.attr1[this.battleId] != 1 && skillTable.attr1[this.battleId] != 2) {
                            if (skillTable.attr4[this.battleId] != 1) {
                                for (int i3 = 0; i3 < battleTargets.length; i3++) {
                                    if (!battleTargets[i3].dead) {
                                        this.animA.draw(g, 0, this.effectFrame, hpBarLimits[i3], mpBarOffsets[i3]);
                                    }
                                }
                            } else {
                                this.animA.draw(g, 0, this.effectFrame, hpBarLimits[activeBattle], mpBarOffsets[activeBattle]);
                            }
                        } else if (skillTable.attr4[this.battleId] != 1) {
                            for (int i4 = 0; i4 < this.bodySprites.length; i4++) {
                                if (!actors[i4].dead) {
                                    this.animA.draw(g, 0, this.effectFrame, costTable[i4], mpBarOffsets[i4]);
                                }
                            }
                        } else {
                            i = 0;
                            System.out.println("给单个人加血。。。。");
                            this.animA.draw(g, i, this.effectFrame, costTable[activeBattle], mpBarOffsets[activeBattle]);
                        }
                        this.effectFrame++;
                    }
                }
            } else if (this.enemyTurn) {
                int yOffset2;
                int yOffset1 = mpBarOffsets[levelTable[0]];
                if (skillTable.attr4[this.battleId] == 1) {
                    if (this.animPhase == 1) {
                        yOffset1 = mpBarOffsets[levelTable[0]] - ((mpBarOffsets[levelTable[0]] - mpBarOffsets[activeMonster]) / 3);
                    } else if (this.animPhase == 2) {
                        yOffset1 = mpBarOffsets[levelTable[0]] - (((mpBarOffsets[levelTable[0]] - mpBarOffsets[activeMonster]) << 1) / 3);
                    } else {
                        yOffset1 = mpBarOffsets[levelTable[0]] - (mpBarOffsets[levelTable[0]] - mpBarOffsets[activeMonster]);
                    }
                }
                if (this.animPhase < 3) {
                    yOffset2 = this.animPhase * 20;
                } else {
                    yOffset2 = 60;
                }
                // Enemies mirror the hero step: they move right, by adding to x, 20 px per phase
                // up to 60.
                this.allies[levelTable[0]].draw(g, skillTable.attr5[this.battleId], this.animPhase - 1, hpBarLimits[levelTable[0]] + yOffset2, yOffset1);
                if (this.animA != null && this.animPhase >= introFrame) {
                    if (this.effectFrame < this.animA.frameCount(0)) {
                        if (skillTable.attr4[this.battleId] == 1) {
                            // 攻击 / 回血单个人
                            this.animA.draw(g, 0, this.effectFrame, costTable[activeMonster], mpBarOffsets[activeMonster]);
                        } else if (this.battleId != 26 || skillTable.attr5[this.battleId] != 3) {
                            // 魔法 / 攻击全体人
                            for (int i5 = 0; i5 < actors.length; i5++) {
                                if (!actors[i5].dead) {
                                    this.animA.draw(g, 0, this.effectFrame, costTable[i5], mpBarOffsets[i5]);
                                }
                            }
                        }
                        this.effectFrame++;
                    }
                }
            }
        }
        updateEffects(g);
        // 画人加怪物身上的 伤害数值
        g.setFont(Fonts.font);
        if (combatActive && this.skillDamage > 0) {
            if (this.attacking) {
                Unit[] battleTargets2 = battleTargets;
                int[] hpBarLimits2 = hpBarLimits;
                Image bar2 = this.buttonImage;
                // flagG switches the numbers onto the hero side, with its own positions and digit
                // strip.
                if (this.flagG) {
                    battleTargets2 = actors;
                    hpBarLimits2 = costTable;
                    bar2 = this.barImage2;
                }
                // attr4 == 2 shows the number over every living unit of the struck side. Any other
                // value shows it over activeBattle only.
                if (skillTable.attr4[this.battleId] == 2) {
                    for (int i6 = 0; i6 < battleTargets2.length; i6++) {
                        if (!battleTargets2[i6].dead) {
                            // Numbers sit 16 px left of and 30 px above the unit anchor, and rise
                            // 3 px per animPhase.
                            drawNumber(g, this.skillDamage, hpBarLimits2[i6] - 16, (mpBarOffsets[i6] - 30) - (this.animPhase * 3),
                                    bar2);
                        }
                    }
                } else {
                    drawNumber(g, this.skillDamage, hpBarLimits2[activeBattle] - 16,
                            (mpBarOffsets[activeBattle] - 30) - (this.animPhase * 3), bar2);
                }
            } else {
                drawNumber(g, this.skillDamage, (hpBarLimits[activeBattle] - 16),
                        (mpBarOffsets[activeBattle] - 30) - (this.animPhase * 3), this.buttonImage);
            }
        }
        // 画人物身上的 伤害数值
        if (autoBattle) {
            int act = 0;
            while (act < actors.length) {
                if (!actors[act].dead) {
                    if (this.hitAll) {
                        // Under hitAll this reassigns activeMonster to each living actor in turn,
                        // so after the loop activeMonster holds the last living actor's index, not
                        // the original target.
                        activeMonster = act;
                    }
                    drawNumber(g, this.damageAmount, (costTable[activeMonster] - 16),
                            (mpBarOffsets[activeMonster] - 30) - (this.animPhase * 3), this.buttonImage);
                }
                act++;
            }
        }

        // The frame and bottom bar are drawn after the units and effects so they cover anything
        // that spills past the arena edges.
        drawBackground(g);
        drawBottomBar(g);
    }

    private void drawBackground(Graphics g) {
        g.setColor(15329499);
        g.fillRect(0, 250, 240, 10);
        // The count gets +1 so a partial last tile still covers the remainder of the 240 or 320 px
        // edge.
        for (int i = 0; i < (240 / coinImage.getHeight()) + 1; i++) {
            DrawUtil.drawRotatedImage(g, coinImage, 0, 0, coinImage.getWidth(), coinImage.getHeight(), 5,
                    i * coinImage.getHeight(), -2);
        }
        for (int i2 = 0; i2 < (320 / coinImage.getHeight()) + 1; i2++) {
            g.drawImage(coinImage, 0, i2 * coinImage.getHeight(), 20);
            DrawUtil.drawRotatedImage(g, coinImage, 0, 0, coinImage.getWidth(), coinImage.getHeight(), 2,
                    240 - coinImage.getWidth(), i2 * coinImage.getHeight());
        }
        g.drawImage(frameImage, 0, 0, 0);
        DrawUtil.drawRotatedImage(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 2,
                240 - frameImage.getWidth(), 0);
    }

    private void drawBottomBar(Graphics g) {
        g.setColor(15329499);
        g.fillRect(0, 245, 240, 75);
        for (int i = 0; i < 3; i++) {
            // Anchor 36 is BOTTOM|LEFT, so these tiles hang up from the bottom edge at y 320.
            g.drawImage(fightPlanImage, fightPlanImage.getWidth() * i, 320, 36);
        }
        int i2 = 0;
        while (i2 < activeUnits.size()) {
            // Each party slot is 80 px wide. rankImages needs at least as many entries as
            // activeUnits.
            g.drawImage(this.rankImages[i2], 0 + (i2 * 80), 310, 36);
            int role = ((Unit) activeUnits.elementAt(i2)).typeIndex;
            // Bars are 35 px tall and fill from the bottom. With hp 40 of 100, hpLen is 14 and the
            // bar starts at y 267 + 21 = 288. hpMax and mpMax must be non-zero for every listed
            // unit.
            int hpLen = (hpCurrent[role] * 35) / hpMax[role];
            DrawUtil.drawImageClipped(g, this.bannerImage, 0, 0, 6, hpLen, 58 + (i2 * 80),
                    267 + (35 - hpLen));
            int mpLen = (mpCurrent[role] * 35) / mpMax[role];
            DrawUtil.drawImageClipped(g, this.fightMpImage, 0, 0, 6, mpLen, 68 + (i2 * 80),
                    267 + (35 - mpLen));
            i2++;
        }
    }

    private void moveCursor(int key) {
        // 把方向赋给小人对象
        Game.hud.setDirectionA(key);
        // Probe point: the hitbox centre, one moveStep ahead in the key's direction, clamped to
        // half a step inside the map. Keys -2, -1, 1 and 2 move left, up, down and right.
        int x = Game.hud.posX + Game.hud.hitX + (Game.hud.hitW / 2);
        int y = Game.hud.posY + Game.hud.hitY + (Game.hud.hitH / 2);
        switch (key) {
            case -2:
                x -= Game.hud.moveStep;
                if (x <= 0) {
                    x = Game.hud.moveStep / 2;
                    break;
                }
                break;
            case -1:
                y -= Game.hud.moveStep;
                if (y <= 0) {
                    y = Game.hud.moveStep / 2;
                    break;
                }
                break;
            case 1:
                y += Game.hud.moveStep;
                if (y >= Game.world.mapHeight) {
                    y = Game.world.mapHeight - (Game.hud.moveStep / 2);
                    break;
                }
                break;
            case 2:
                x += Game.hud.moveStep;
                if (x >= Game.world.mapWidth) {
                    x = Game.world.mapWidth - (Game.hud.moveStep / 2);
                    break;
                }
                break;
        }
        int tile = ScriptEngine.tileIndex(x, y);
        String event = Game.world.tileName(tile);
        // A tile script loads only on entering a new tile while no script runs. Setting runState
        // to 1 stops it reloading on the next step.
        if (this.lastCell != tile && ScriptEngine.runState == 0 && event != null) {
            ScriptEngine.loadScript(currentScript, new StringBuffer().append("/").append(event).toString());
            ScriptEngine.runState = 1;
        }
        debugMode = false;
        this.lastCell = tile;
        Game.hud.speedBase = key;
        this.moveCount = 0;
        Game.hud.setDirectionA(Game.hud.dirX);
        // 判断本次移动是否可行
        if (Game.config.canMoveTo(Game.hud)) {
            // A successful move clears the cached sidestep, so the next block probes the sides
            // again.
            this.slideChecked = false;
            Game.config.moveCamera(Game.hud.dirX);
            this.moveCount++;
            cellId = -1;
            Game.hud.setDirectionB(Game.hud.speedBase);
        } else {
            if (event == null && (!debugMode)) {
                // 被挡住时检查两侧，决定往哪边侧滑绕开
                if (!this.slideChecked) {
                    // Blocked with no event: this probes the tiles 16 px to either side of the
                    // hitbox centre, both ahead and level with it. If one side is walled in both
                    // spots, it picks a sidestep away from that side. The result is cached in
                    // slideChecked until a move succeeds.
                    int tX = 0;
                    int tY = 0;
                    int tR = 0;
                    int tF = 0;
                    if (Game.hud.dirY == 1 || Game.hud.dirY == -1) {
                        boolean tX2 = Game.world.isBlocked((Game.hud.posX + Game.hud.hitX + (Game.hud.hitW / 2) - 16)
                                / Game.world.tileWidth,
                                (Game.hud.posY + Game.hud.hitY + (Game.hud.hitH / 2) - (Game.hud.dirY == 1 ? 16 : -16))
                                        / Game.world.tileHeight);
                        boolean tX3 = Game.world.isBlocked((Game.hud.posX + Game.hud.hitX + (Game.hud.hitW / 2) + 16)
                                / Game.world.tileWidth,
                                (Game.hud.posY + Game.hud.hitY + (Game.hud.hitH / 2) - (Game.hud.dirY == 1 ? 16 : -16))
                                        / Game.world.tileHeight);
                        boolean tY2 = Game.world.isBlocked((Game.hud.posX + Game.hud.hitX + (Game.hud.hitW / 2) - 16)
                                / Game.world.tileWidth,
                                (Game.hud.posY + Game.hud.hitY + (Game.hud.hitH / 2)) / Game.world.tileHeight);
                        boolean tY3 = Game.world.isBlocked((Game.hud.posX + Game.hud.hitX + (Game.hud.hitW / 2) + 16)
                                / Game.world.tileWidth,
                                (Game.hud.posY + Game.hud.hitY + (Game.hud.hitH / 2)) / Game.world.tileHeight);
                        if (tX2 && tY2) {
                            tR = -2;
                        } else if (tX3 && tY3) {
                            tR = 2;
                        } else {
                            tR = 0;
                        }
                    } else if (Game.hud.dirY == 2 || Game.hud.dirY == -2) {
                        boolean tX4 = Game.world.isBlocked((Game.hud.posX + Game.hud.hitX + (Game.hud.hitW / 2)
                                + (Game.hud.dirY == -2 ? 16 : -16)) / Game.world.tileWidth,
                                (Game.hud.posY + Game.hud.hitY + (Game.hud.hitH / 2) - 16) / Game.world.tileHeight);
                        boolean tX5 = Game.world.isBlocked((Game.hud.posX + Game.hud.hitX + (Game.hud.hitW / 2)
                                + (Game.hud.dirY == -2 ? 16 : -16)) / Game.world.tileWidth,
                                (Game.hud.posY + Game.hud.hitY + (Game.hud.hitH / 2) + 16) / Game.world.tileHeight);
                        boolean tY4 = Game.world.isBlocked((Game.hud.posX + Game.hud.hitX + (Game.hud.hitW / 2))
                                / Game.world.tileWidth,
                                (Game.hud.posY + Game.hud.hitY + (Game.hud.hitH / 2) - 16) / Game.world.tileHeight);
                        boolean tY5 = Game.world.isBlocked((Game.hud.posX + Game.hud.hitX + (Game.hud.hitW / 2))
                                / Game.world.tileWidth,
                                (Game.hud.posY + Game.hud.hitY + (Game.hud.hitH / 2) + 16) / Game.world.tileHeight);
                        if (tX4 && tY4) {
                            tR = -1;
                        } else if (tX5 && tY5) {
                            tR = 1;
                        } else {
                            tR = 0;
                        }
                    }
                    this.moveDirection = tR;
                    this.slideChecked = true;
                }
            } else {
                this.moveDirection = 0;
            }
            // Turns the cached sidestep into a facing: 2 gives -2, -2 gives 2, 1 gives -1 and -1
            // gives 1. If the sidestep is blocked too, Game.paused is cleared, so this step adds
            // nothing to the history or the step count.
            if (this.moveDirection != 0) {
                if (this.moveDirection == 2) {
                    Game.hud.dirY = -2;
                } else if (this.moveDirection == -2) {
                    Game.hud.dirY = 2;
                } else if (this.moveDirection == 1) {
                    Game.hud.dirY = -1;
                } else if (this.moveDirection == -1) {
                    Game.hud.dirY = 1;
                }
                if (Game.config.canMoveTo(Game.hud)) {
                    Game.config.moveCamera(this.moveDirection);
                } else {
                    Game.paused = false;
                }
                Game.hud.setDirectionB(this.moveDirection);
            } else {
                Game.paused = false;
                Game.hud.setDirectionB(Game.hud.speedBase);
            }
        }
        if (Game.paused || autoPlay) {
            // Shifts the position history down one slot, dropping the oldest entry, then records
            // the hero's current position and facing in slot 0. It must copy from the end
            // backwards, or every slot would end up holding slot 0's values.
            for (int record = Game.slots.length - 1; record > 0; record--) {
                Game.slots[record][0] = Game.slots[record - 1][0];
                Game.slots[record][1] = Game.slots[record - 1][1];
                Game.slots[record][2] = Game.slots[record - 1][2];
            }
            Game.slots[0][0] = Game.hud.posX;
            Game.slots[0][1] = Game.hud.posY;
            Game.slots[0][2] = Game.hud.dirY;
        }
        // Index 0 is skipped. Each other unit moves on its facing, or, when blocked, may pick a
        // random new facing.
        for (int record2 = 1; record2 < activeUnits.size(); record2++) {
            Unit unit = (Unit) ScriptEngine.actors.elementAt(record2);
            if (Game.config.canMoveTo(unit)) {
                moveUnit(unit, unit.dirX);
            } else {
                applyRandomMove(unit, 1);
            }
        }
        // Steps are counted only while Game.paused is set, which a blocked move clears.
        if (Game.paused) {
            battleTurns++;
        }
        if (event == null && battleFlag && encountersEnabled && battleTurns > (waveStart + this.randomOffset)) {
            // Encounter threshold for the next fight. Java's remainder keeps the sign of
            // nextInt(), so the offset lies between -(randomRange-1) and randomRange-1. With
            // waveStart 30 and randomRange 10, the next threshold falls between 21 and 39.
            // randomRange must not be zero.
            this.randomOffset = Game.random.nextInt() % randomRange;
            ScriptEngine.resetScene(0);
        }
    }

    /**
     * Rebuilds the volume line from settings[0] each time, so the menu shows the current value.
     */
    private void updateVolumeLabel() {
        sliderLabels[0] = "音量：";
        MusicManager music_manager = Game.ui;
        settingsMenu.items[0] = sliderLabels[0] + music_manager.settings[0];
    }

    private static void applyRandomMove(Unit unit, int dirX) {
        // Units with typeIndex below 4 never wander.
        if (unit.typeIndex < 4) {
            return;
        }
        int tM = 0;
        Game.random.nextInt();
        if (0 == 0) {

            // The remainder of nextInt() % 3 lies in -2..2, so all four directions and "keep
            // heading" (0) are possible.
            tM = Game.random.nextInt() % 3;
        }


        switch (tM) {
            case -2:
                unit.setDirectionB(-2);
                return;
            case -1:
                unit.setDirectionB(-1);
                return;
            case 1:
                unit.setDirectionB(1);
                return;
            case 2:
                unit.setDirectionB(2);
                return;
            default:
                return;
        }
    }

    private static void moveUnit(Unit unit, byte direction) {
        // Only group 0 units shift their offset. Position and moveCount change only for units that
        // can act and are active.
        if (unit.group == 0) {
            switch (direction) {
                case -2:
                    unit.offsetX += unit.moveStep;
                    break;
                case -1:
                    unit.offsetY += unit.moveStep;
                    break;
                case 1:
                    unit.offsetY -= unit.moveStep;
                    break;
                case 2:
                    unit.offsetX -= unit.moveStep;
                    break;
            }
        }
        if (unit.canAct && unit.active) {
            switch (direction) {
                case -2:
                    unit.posX += unit.moveStep;
                    break;
                case -1:
                    unit.posY += unit.moveStep;
                    break;
                case 1:
                    unit.posY -= unit.moveStep;
                    break;
                case 2:
                    unit.posX -= unit.moveStep;
                    break;
            }
            unit.moveCount++;
        }
    }

    /**
     * Types 0 to 2 replace the floating message at fixed spots. Type 3 replaces the wide bar
     * instead. Any other type changes nothing.
     */
    public final void setMessage(String message, int type) {
        if (type == 0) {
            this.effectA = new Effect(message, 120, 55, Fonts.font.getHeight(), 3, Fonts.font, false);
        } else if (type == 1) {
            this.effectA = new Effect(message, 120, 100, Fonts.font.getHeight(), 3, Fonts.font, false);
        } else if (type == 2) {
            this.effectA = new Effect(message, 100, 80, Fonts.font.getHeight(), 3, Fonts.font, false);
        } else if (type == 3) {
            this.attackBar = new Effect(message, 180, 240, screenWidth, 3, Fonts.font, true);
        }
    }

    /**
     * Results 0 and 1 tear down the map and its resources; 0 also rewinds music and opens the main
     * menu. Any other result resumes play on the map.
     */
    public final void handleResult(int result) {
        if (result == 0 || result == 1) {
            this.menuMain = null;
            this.menuLoad = null;
            this.choiceMenu = null;
            this.cmdPanel = null;
            this.infoPanel = null;
            this.confirmMenu = null;
            lastMessage = null;
            cursorImage2 = null;
            // The map is disposed before its reference is dropped, so it is released before
            // System.gc() runs.
            Game.hud.map.dispose();
            Game.hud.map = null;
            Resources.images = null;
            for (int i = 0; i < Game.world.layers.length; i++) {
                Game.world.layers[i] = null;
            }
            Game.world = null;
            System.gc();
            if (result == 0) {
                if (Game.ui.musicPlayer != null) {
                    Game.ui.musicPlayer.rewind();
                }
                loadMainMenu();
            }
            ScriptEngine.clearActors();
            ScriptEngine.scriptLines.removeAllElements();
            ScriptEngine.lineIndex = 0;
            separator = " ";
            attacking2 = false;
            bossMode = false;
            flagC = false;
            experience = 0;
            return;
        }
        // Turns the actor at cellId toward the hero. If it already faces the same way as the hero,
        // it only sets facing A; otherwise it sets facing B.
        resetGame();
        if (Game.config.getActor(cellId).canAct) {
            if (Game.config.getActor(cellId).dirY == Game.hud.dirY) {
                Game.config.getActor(cellId).setDirectionA(Game.hud.dirY);
            } else {
                Game.config.getActor(cellId).setDirectionB(Game.hud.dirY);
            }
        }
        ScriptEngine.runState = 0;
        nextState = 18;
    }

    /**
     * Keeps the script variable "money" equal to the field. A negative amount subtracts, and
     * nothing caps the sum, so int overflow wraps.
     */
    public static void addMoney(int i) {
        money += i;
        ScriptEngine.setVar("money", money);
    }
}
