package unnamed;

import com.fenroto.client.CondorHeroMidlet;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas implements Runnable {
    private boolean busy;
    private SceneManager sceneManager;
    private static final String[] menuLabels;
    public static boolean pauseRequested;
    public static Image backgroundImage;
    private Sprite[] bodySprites;
    private Sprite[] allySprites;
    public static int animFrame;
    public static boolean attacking2;
    public static boolean bossMode;
    public static boolean flagC;
    private Image dashboardImage;
    public static boolean fullRedraw;
    private Effect effectA;
    private Effect attackBar;
    public static ResourcePack coPack;
    private int repaintCounter;
    private static int lastKey;
    public static int screenWidth;
    public static int screenHeight;
    private static int cityIndex;
    public static int frameCounter;
    private static int[] cursorState;
    private int playMinutes;
    private int animFrame3;
    public static int attackPower;
    public static int defensePower;
    private int[] heroOrder;
    private int menuIndex;
    private boolean active;
    public static boolean attacking3;
    public static boolean loadedFromSave;
    public static boolean battleFlag;
    private boolean ended;
    private boolean menuActive;
    private static boolean[] slotLocked;
    private static boolean[] boolArray;
    private static boolean keyFlag;
    public static byte nextState;
    private byte difficulty;
    private byte cursorCount;
    private static String saveLabel;
    public static String currentMessage;
    public static String dialogTitle;
    public static String dialogSpeaker;
    public static int menuCursor;
    private String[] logLines;
    private String[] extraItems;
    private byte battleSpeed;
    private boolean flagD;
    private boolean flagE;
    private Image logoImage;
    public static Image adImage;
    public static Vector activeUnits;
    public static boolean keyUpFlag;
    public static boolean downHeld;
    public static boolean keyRightFlag;
    public static boolean keyLeftFlag;
    public static boolean inputLocked;
    public static boolean autoMode;
    public static int cellId;
    public static int lives;
    public static int tickCount;
    public static String heroName;
    public static String separator;
    public static int savedX;
    public static int savedY;
    public static int savedDirX;
    public static int savedDirY;
    public static int savedWidth;
    public static int savedHeight;
    public static byte savedDir;
    static boolean scriptRunning;
    static int[] attackBuffTimer;
    static int[] defenseBuffTimer;
    static int[] goldValues;
    public static byte[] itemFlags;
    public static int money;
    static byte[][] mapCells;
    private static byte[] cellState;
    static int[] itemCounts;
    private static byte[] freeSlots;
    private static int[] freeSlotIds;
    public static long[] expArray;
    public static long[] expNextArray;
    public static long[] expTotalArray;
    public static int[] hpValues;
    public static int[] hpCurrent;
    public static int[] hpMax;
    public static int[] mpCurrent;
    public static int[] mpMax;
    public static int[] attackArray;
    public static int[] defB;
    public static int[] atkTimers;
    public static int[] baseMp;
    private static byte[][] heroLayout;
    public static byte[][] descArray;
    public static int experience;
    public static int statB;
    public static int statC;
    public static int statD;
    public static int offsetX;
    public static int offsetY;
    public static int scrollStep;
    private Menu menu;
    public static RecordTable itemTable;
    public static DataBank dataBank;
    public static Vector actionQueue;
    private int blockSize;
    private long loadDuration;
    private static long elapsed;
    private byte loadStep = 2;
    private int loadProgress;
    private int loadTarget;
    private static int loadState;

    public final void run() {
        // Loading phase: step the splash until the load duration has passed, then start the game
        if (loadState < 1) {
            while (elapsed < loadDuration) {
                if (isShown()) {
                    long startTime = System.currentTimeMillis();
                    doNothing();
                    repaint();
                    serviceRepaints();
                    int frameTime = (int) (System.currentTimeMillis() - startTime);
                    if (frameTime < blockSize) {
                        try {
                            Thread.sleep(blockSize - frameTime);
                        } catch (Exception e) {
                        }
                        elapsed += blockSize;
                    } else {
                        elapsed += blockSize;
                    }
                }
            }
            markReady();
            try {
                startGame();
            } catch (Exception e) {
            }
            return;
        }

        while (!busy) {
            try {
                if (keyFlag) {
                    handleKey(lastKey);
                    keyFlag = false;
                }
                long startTime = System.currentTimeMillis();
                if (active) {
                    ++frameCounter;
                    if (effectA != null) {
                        effectA.update();
                    }
                    if (attackBar != null) {
                        attackBar.update();
                    }
                    if (nextState >= -1 && nextState < 100) {
                        GameState.config.stepScript();
                        ++tickCount;
                        if (actionQueue.size() > 0 && nextState != 10) {
                            ((MessageRequest) actionQueue.firstElement()).show();
                            actionQueue.removeElementAt(0);
                        }
                        switch (nextState) {
                            case 8:
                            case 9:
                                if (animFrame3++ > 3) {
                                    animFrame3 = 0;
                                }
                                break;
                            case 10:
                                defensePower += 100;
                                if (attackPower > 0) {
                                    if (defensePower >= attackPower) {
                                        if (actionQueue.size() == 0) {
                                            resetScreen();
                                        } else {
                                            ((MessageRequest) actionQueue.firstElement()).show();
                                            actionQueue.removeElementAt(0);
                                        }
                                    }
                                }
                                break;
                            case 11:
                                int oldX = offsetX;
                                int oldY = offsetY;
                                if (offsetX > 0) {
                                    offsetX -= scrollStep;
                                    GameState.screenState -= scrollStep;
                                }
                                if (offsetX < 0) {
                                    offsetX += scrollStep;
                                    GameState.screenState += scrollStep;
                                }
                                if (offsetY > 0) {
                                    offsetY -= scrollStep;
                                    GameState.frame -= scrollStep;
                                }
                                if (offsetY < 0) {
                                    offsetY += scrollStep;
                                    GameState.frame += scrollStep;
                                }
                                if (offsetX != 0 || offsetY != 0) {
                                    if (oldX == offsetX && oldY == offsetY) {
                                        inputLocked = false;
                                        ScriptRunner.runState = 1;
                                        nextState = 18;
                                    }
                                } else {
                                    inputLocked = false;
                                    ScriptRunner.runState = 1;
                                    nextState = 18;
                                }
                                updateEnemies();
                                break;
                            case 18:
                                if (scriptRunning) {
                                    int count = ScriptRunner.movers.length;
                                    Unit[] movers = new Unit[count];
                                    for (int i = 0; i < count; ++i) {
                                        if (ScriptRunner.movers[i].timer++ <= ScriptRunner.movers[i].limit) {
                                            battleFlag = false;
                                            if (ScriptRunner.movers[i].actorId != 0 || ScriptRunner.movers[i].skipMove) {
                                                movers[i] = GameState.config.getActor(ScriptRunner.movers[i].actorId);
                                                movers[i].setDirectionA(ScriptRunner.movers[i].dir);
                                                if (GameState.config.canMoveTo(movers[i])) {
                                                    movers[i].canAct = true;
                                                    moveUnit(movers[i], movers[i].dirY);
                                                    movers[i].canAct = false;
                                                }
                                                if (!ScriptRunner.movers[i].skipMove) {
                                                    movers[i].setDirectionB(ScriptRunner.movers[i].dir);
                                                }
                                            } else {
                                                moveCursor(ScriptRunner.movers[i].dir);
                                            }
                                        } else {
                                            battleFlag = attacking3;
                                            scriptRunning = false;
                                            ScriptRunner.runState = 1;
                                            ScriptRunner.movers[i].actorId = -1;
                                        }
                                    }
                                } else if (keyUpFlag) {
                                    moveCursor(-1);
                                } else if (keyLeftFlag) {
                                    moveCursor(2);
                                } else if (keyRightFlag) {
                                    moveCursor(-2);
                                } else if (downHeld) {
                                    moveCursor(1);
                                }
                                updateEnemies();
                                for (int i = 1; i < activeUnits.size(); ++i) {
                                    Unit role = (Unit) activeUnits.elementAt(i);
                                    role.posX = GameState.slots[i << 1][0];
                                    role.posY = GameState.slots[i << 1][1];
                                    role.dirY = (byte) GameState.slots[i << 1][2];
                                    selectRole(role);
                                }
                                break;
                            default:
                                break;
                        }
                        if (autoMode && nextState != 16) {
                            updateState();
                        }
                        if (menuActive) {
                            releaseSprites();
                            if (ended) {
                                if (extraItems != null) {
                                    if (menuIndex != 20 && menuIndex != 10) {
                                        if (menuIndex == 5) {
                                            String[] merged = new String[logLines.length + extraItems.length];
                                            System.arraycopy(logLines, 0, merged, 0, logLines.length);
                                            System.arraycopy(extraItems, 0, merged, logLines.length, extraItems.length);
                                            menu = createListMenu(merged);
                                        }
                                    }
                                } else if (menuIndex == 10) {
                                    menu = createListMenu(logLines);
                                }
                            } else if (menuIndex == 10) {
                                String[] tmp1 = new String[1];
                                tmp1[0] = "\u6218\u6597\u5931\u8d25";
                                menu = createListMenu(tmp1);
                            }
                            if (menuIndex == 0) {
                                applyAction(29);
                            }
                            if (menuIndex > 1) {
                                --menuIndex;
                            }
                        }
                    } else {
                        switch (nextState) {
                            case 100:
                                if (++tickCount == 10) {
                                    logoImage = null;
                                    logoImage = DrawUtil.loadImage("/logo/logo2.png");
                                } else if (tickCount == 20) {
                                    logoImage = null;
                                    logoImage = DrawUtil.loadImage("/logo/logo3.png");
                                } else if (tickCount == 30) {
                                    nextState = 118;
                                }
                                break;
                            case 110:
                                tickCount++;
                                break;
                        }
                    }
                    repaint();
                    serviceRepaints();
                }
                long elapsedTime = System.currentTimeMillis() - startTime;
                if (elapsedTime < 100L) {
                    DrawUtil.sleep(100L - elapsedTime);
                }
            } catch (Throwable error) {
                new StringBuffer().append("-633-").append(error.getMessage()).append(" ").append(error.toString());
            }
        }
        GameState.ui.close();
        CondorHeroMidlet.instance.destroyApp(true);
        CondorHeroMidlet.instance.notifyDestroyed();
        CondorHeroMidlet.instance = null;
        return;
    }


    private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setColor(0);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(color);
        g.drawString(text, x, y, DrawUtil.textAnchor);
    }

    private static void setMoveFlags(int key) {
        if (key == 50 || key == 1) {
            keyUpFlag = true;
        } else if (key == 56 || key == 2) {
            downHeld = true;
        }
        if (key == 7 || key == -11) {
            System.gc();
            nextState = 110;
        }
    }

    private void handleSoftKey(int key) {
        if (key == 6 || key == 5 || key == 53) {
            GameState.ui.setBusy(true);
            tickCount = 0;
            loadMainMenu();
        } else if (key == 7) {
            GameState.ui.setBusy(false);
            tickCount = 0;
            loadMainMenu();
        }
    }


    private void initGame(boolean loadedFromSave, int slot) {
        BattleCanvas.loadedFromSave = loadedFromSave;
        BattleCanvas.currentMessage = null;
        BattleCanvas.dialogSpeaker = null;
        BattleCanvas.dialogTitle = null;
        for (int i = 0, iLen = BattleCanvas.slotLocked.length; i < iLen; i++) {
            BattleCanvas.slotLocked[i] = false;
        }
        cityIndex = 0;
        adImage = null;
        for (int i = 0; i < BattleCanvas.boolArray.length; i++) {
            BattleCanvas.boolArray[i] = false;
        }
        GameState.hud = new Unit(0, 0);
        GameState.hud.needsRedraw = true;
        for (int i = 0; i < 4; i++) {
            BattleCanvas.expArray[i] = 0L;
            BattleCanvas.expNextArray[i] = 0L;
            BattleCanvas.expTotalArray[i] = 0L;
            hpValues[i] = 1;
            hpCurrent[i] = dataBank.startHp[i];
            hpMax[i] = hpCurrent[i];
            mpCurrent[i] = dataBank.startMp[i];
            mpMax[i] = mpCurrent[i];
            attackArray[i] = dataBank.startAttack[i];
            defB[i] = dataBank.startDefense[i];
            atkTimers[i] = dataBank.startSpeed[i];
            baseMp[i] = dataBank.startBaseMp[i];
            heroOrder[i] = i;
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 20; j++) {
                BattleCanvas.descArray[i][j] = -1;
            }
            BattleCanvas.itemFlags[i] = (byte) -1;
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 20; j++) {
                BattleCanvas.heroLayout[i][j] = 0;
            }
        }
        BattleCanvas.heroLayout[0][0] = 1;
        BattleCanvas.heroLayout[0][3] = 1;
        BattleCanvas.heroLayout[1][0] = 1;
        BattleCanvas.heroLayout[1][4] = 1;
        BattleCanvas.heroLayout[1][7] = 1;
        BattleCanvas.heroLayout[2][2] = 1;
        BattleCanvas.heroLayout[2][5] = 1;
        for (int i = 0; i < 4; i++) {
            BattleCanvas.goldValues[i] = 0;
            BattleCanvas.defenseBuffTimer[i] = 0;
            BattleCanvas.attackBuffTimer[i] = 0;
        }
        // Collect the ids of records from 52 on whose second attribute is zero
        int itemCount = 0;
        for (int i = 52; i < itemTable.count; i++) {
            short attr2 = itemTable.attr2[i];
            if (attr2 == 0) {
                BattleCanvas.freeSlots[itemCount] = (byte) i;
                itemCount++;
            }
        }
        if (itemCount > 0) {
            BattleCanvas.freeSlotIds = new int[itemCount];
            for (int i = 0; i < itemCount; i++) {
                BattleCanvas.freeSlotIds[i] = BattleCanvas.freeSlots[i];
            }
        }
        adImage = coPack.getImage("/ad.png");
        GameState.frame = 0;
        GameState.screenState = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 5; j++) {
                BattleCanvas.mapCells[i][j] = -1;
            }
        }
        for (int i = 0; i < BattleCanvas.itemCounts.length; i++) {
            BattleCanvas.itemCounts[i] = 0;
            BattleCanvas.cellState[i] = (byte) -1;
        }
        ScriptRunner.scriptLines = new Vector(90);
        for (int i = 0; i < ScriptRunner.varValues.length; i++) {
            ScriptRunner.varValues[i] = 0;
        }
        ScriptRunner.runState = 1;
        GameState.config.stepScript();
        if (!BattleCanvas.loadedFromSave) {
            ScriptRunner.loadScript(coPack, "/start.s");
            BattleCanvas.money = 800;
            ScriptRunner.setVar("money", 800);
            BattleCanvas.animFrame = 0;
            BattleCanvas.lives = 0;
            BattleCanvas.cellId = 0;
            ScriptRunner.switchValues = new int[100];
        } else {
            try {
                if (SaveStore.size(new StringBuffer().append("condorhero2_").append(slot).toString()) > 0) {
                    ScriptRunner.runState = 0;
                    ScriptRunner.scriptLines.removeAllElements();
                    ScriptRunner.blockEnd = 0;
                    System.gc();
                    separator = " ";
                    byte[] bytes = SaveStore.read(new StringBuffer().append("condorhero2_").append(slot).toString(), 1);
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    DataInputStream dis = new DataInputStream(bais);
                    int scriptVarCount = dis.readShort();
                    for (int i = 0; i < scriptVarCount; i++) {
                        ScriptRunner.varValues[i] = dis.readInt();
                    }
                    GameState.screenState = dis.readShort();
                    GameState.frame = dis.readShort();
                    GameState.hud.posX = dis.readShort();
                    GameState.hud.posY = dis.readShort();
                    GameState.hud.offsetX = dis.readShort();
                    GameState.hud.offsetY = dis.readShort();
                    GameState.hud.dirY = dis.readByte();
                    cursorCount = dis.readByte();
                    for (int i = 0; i < cursorCount; i++) {
                        BattleCanvas.cursorState[i] = dis.readInt();
                    }
                    savedX = GameState.screenState;
                    savedY = GameState.frame;
                    byte[] nameBytes = new byte[dis.readByte()];
                    dis.read(nameBytes);
                    heroName = new String(nameBytes);
                    byte[] descBytes = new byte[dis.readByte()];
                    dis.read(descBytes);
                    String savedNote = new String(descBytes);
                    BattleCanvas.money = dis.readInt();
                    ScriptRunner.setVar("money", BattleCanvas.money);
                    for (int i = 0; i < BattleCanvas.itemCounts.length; i++) {
                        BattleCanvas.itemCounts[i] = dis.readInt();
                    }
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 5; j++) {
                            BattleCanvas.mapCells[i][j] = dis.readByte();
                        }
                        for (int j = 0; j < 20; j++) {
                            BattleCanvas.descArray[i][j] = dis.readByte();
                        }
                        for (int j = 0; j < 20; j++) {
                            BattleCanvas.heroLayout[i][j] = dis.readByte();
                        }
                        heroOrder[i] = dis.readByte();
                        BattleCanvas.itemFlags[i] = dis.readByte();
                        BattleCanvas.expArray[i] = dis.readLong();
                        BattleCanvas.expNextArray[i] = dis.readLong();
                        BattleCanvas.expTotalArray[i] = dis.readLong();
                        hpValues[i] = dis.readByte();
                        hpCurrent[i] = dis.readInt();
                        hpMax[i] = dis.readInt();
                        mpCurrent[i] = dis.readInt();
                        mpMax[i] = dis.readInt();
                        attackArray[i] = dis.readInt();
                        defB[i] = dis.readInt();
                        atkTimers[i] = dis.readInt();
                        baseMp[i] = dis.readInt();
                        for (int j = 0; j < 16; j++) {
                            GameState.slots[j][i] = dis.readShort();
                        }
                    }
                    GameState.screenState = dis.readInt();
                    GameState.frame = dis.readInt();
                    cityIndex = dis.readInt();
                    for (int i = 0; i < BattleCanvas.boolArray.length; i++) {
                        BattleCanvas.boolArray[i] = dis.readBoolean();
                    }
                    saveLabel = dis.readUTF();
                    playMinutes = dis.readInt();
                    difficulty = dis.readByte();
                    battleSpeed = dis.readByte();
                    flagD = dis.readBoolean();
                    flagE = dis.readBoolean();
                    repaintCounter = dis.readInt();
                    ScriptRunner.switchValues = new int[100];
                    for (int i = 0; i < 100; i++) {
                        ScriptRunner.switchValues[i] = dis.readInt();
                    }
                    attacking2 = dis.readBoolean();
                    bossMode = dis.readBoolean();
                    flagC = dis.readBoolean();
                    experience = dis.readInt();
                    statB = dis.readInt();
                    statC = dis.readInt();
                    statD = dis.readInt();
                    for (int i = 0; i < Fonts.labels.length; i++) {
                        Fonts.labels[i] = dis.readUTF();
                    }
                    savedDirX = GameState.hud.posX;
                    savedDirY = GameState.hud.posY;
                    savedWidth = GameState.hud.offsetX;
                    savedHeight = GameState.hud.offsetY;
                    savedDir = GameState.hud.dirY;
                    ScriptRunner.lineIndex = 0;
                    ScriptRunner.scriptLines.addElement(new StringBuffer().append('\u001d').append(heroName).toString());
                    ScriptRunner.scriptLines.addElement(new StringBuffer().append('\u0006').append(savedNote).toString());
                    dis.close();
                    ScriptRunner.pushPosition();
                    System.gc();
                    ScriptRunner.runState = 1;
                } else {
                    ScriptRunner.runState = 1;
                }
            } catch (Exception ex) {
            }
        }
    }
}
