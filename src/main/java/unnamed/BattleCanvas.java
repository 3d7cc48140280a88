package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A Nokia full-screen canvas that also runs the game loop as a Runnable. Most game state lives in
 * static fields, so other classes read and change it directly.
 */
public final class BattleCanvas extends FullCanvas implements Runnable {
    private boolean busy;
    private boolean musicWasOn;
    private ScreenManager audio;

    private static final String[] menuLabels = {
            "初入江湖", "重返武林", "游戏设置", "帮助", "关于我们", "隐居古墓"};
    public static boolean paused;
    private boolean[] actionFlags;
    private int damage;
    private int[] indexArray;
    private static final int[] shufflePool = {49, 50, 51, 52, 53, 54, 55, 56, 57};
    private static int introFrame;
    private Animation animA;
    private Animation dialogAnim;
    private int cursorX;
    public static Image titleImage;
    private boolean busy2;
    private Animation[] bodySprites;
    private Animation[] allies;
    private ItemSlot[] actors2;
    private ItemSlot[] enemySprites;
    private Animation backgroundSprite;
    public static int animFrame;
    private Animation guangxiaoAnim;
    public static boolean attacking2;
    private Sparkle[] effects;
    public static boolean bossMode;
    private DustEffect[] dusts;
    public static boolean flagC;
    private LeafParticle[] fxSounds;
    private boolean inBattle;
    private Image bufferImage;
    public static int fadeStep;
    private Image bottomBarImage;
    private boolean highlight;
    private int scrollOffset;
    private int animSpeed;
    private int animFrame2;
    private boolean battleStarted;
    private int stepCounter;
    private int effectFrame;
    private Image coinImage;
    private Image frameImage;
    private Image[] rankImages;
    private Image bannerImage;
    private Image fightMpImage;
    private boolean fireHeld;
    public static boolean debugMode;
    private int moveDirection;
    public static final int screenWidth;
    public static int[] colorPalette;
    private int lineSpacing;
    private Effect effectA;
    private Effect attackBar;
    private Thread gameThread;
    public static ResourcePack currentScript;
    public static ResourcePack coPack;
    private static byte flagByte;
    private int repaintCounter;
    private long lastSaveTime;
    public static int drawX;
    public static int cursorY;
    public static int contentWidth;
    public static int contentHeight;
    private static int lastKey;
    public static int screenWidth2;
    public static int screenHeight;
    private static int dialogX;
    private static int dialogY;
    private static int ambientColor;
    private static int cityIndex;
    public static int frameCounter;
    private static int[] hpBarLimits;
    private static int[] costTable;
    private static int[] mpBarOffsets;
    public static int[] fighterOrder;
    private static int[] levelTable;
    private static int[][] actionTargets;
    private int pointerX;
    private int pointerY;
    private static int[] cursorState;
    private int[] panelOffsets;
    public static int bossSlot;
    public static int spawnCount;
    public static int targetCount;
    public static int stageCount;
    public static int maxSlots;
    public static int[] bossCounts;
    private int mode;
    private int itemChoice;
    public static int cursor;
    private int randomOffset;
    private static int enemyAttack;
    private int lastSelected;
    private static int menuState;
    public static int rewardOverride;
    private int playMinutes;
    private int animRow;
    private int animFrame3;
    public static int attackPower;
    public static int defensePower;
    public static int lastSkill;
    private int pageSize;
    private int[] baseAttack;
    private int[] baseDefense;
    private int[] baseSpeed;
    private int[] heroOrder;
    private int lastTarget;
    private int moveCount;
    private int menuIndex;
    private int pulseTimer;
    private int heroQueueLength;
    private int actorSide;
    private static int activeBattle;
    private static int activeMonster;
    private int[] aliveIndex;
    private int[] inventory;
    private int[] monsterTurns;
    private boolean hasSkillTrigger;
    private static boolean actionOk;
    public static boolean musicOn;
    public static boolean dialogDone;
    private boolean active;
    private boolean canEscape;
    private boolean isBoss;
    public static boolean pauseFlag;
    public static boolean moving;
    public static boolean loadedFromSave;
    private boolean flagG;
    public static boolean battleFlag;
    private boolean ended;
    private boolean menuActive;
    static boolean hasBossSkill;
    private static boolean[] slotLocked;
    private static boolean[] boolArray;
    private static boolean keyFlag;
    public static byte nextState;
    private byte[] actionOrder;
    private byte[] slotItems;
    private byte difficulty;
    public static byte sceneFlag;
    private byte itemCount;
    private byte savedState;
    private static String description;
    public static String currentMessage;
    public static String dialogTitle;
    public static String saveSlotName;
    public static String dialogSpeaker;
    public static int cameraX;
    public static String lastMessage;
    public static String title;
    private String[] itemNames;
    public static String[] actionLabels;
    private String[] logLines;
    private String[] extraItems;
    public static String[] lines;
    public static String[] hints;
    private byte battleSpeed;
    private boolean canScroll;
    private boolean flagE;
    static final String[] saveMenuLabels = {"继续游戏", "保存游戏", "读取游戏",
            "游戏设置", "返回主菜单"};
    private static String[] sliderLabels = {"音量："};
    private static String[] battleMenuLabels = {"攻击", "技能", "防御", "物品",
            "逃跑"};
    public static String[] slotTexts = new String[10];
    private static String[] numberLabels = {"一:", "二:", "三:", "四:", "五:",
            "六:", "七:", "八:", "九:", "十:"};
    private static String[] helpLabels = {"购买物品", "出售物品"};
    private static String[] buyOptions = {"购买", "说明", "取消"};
    private static String[] sellOptions = {"卖出", "说明", "取消"};
    private Image logoImage;
    public static Image[] iconImages = new Image[6];
    static Image cursorImage;
    static Image fightTextImage;
    private Image buttonImage;
    private Image barImage2;
    public static Image faImage;
    public static Image cursorImage2;
    public static Image adImage;
    public static Image hudImage;
    static Image splashImage;
    static Image barImage;
    private static Image sharedImage;
    private static byte imageCapacity;
    public static int imageCount;
    public static Image[] imageCache;
    public static int[] imageIds;
    public static int[] imageX;
    public static int[] imageY;
    public static int[] imageFlags;
    private int itemSlot;
    private int enemyMaxHp2;
    private int enemyDef;
    private int damageAmount;
    private int skillDamage;
    private int skillRaw;
    private int attackRaw;
    private int battleId;
    private boolean attacking;
    public static boolean inSpecialRoom;
    private static boolean heroTurn;
    public static boolean autoBattle;
    public static boolean animating;
    public static boolean showInfo;
    public static boolean combatActive;
    static byte stateCode;
    static byte textCapacity;
    public static String[] textCache;
    public static Image[] textImages;
    private Image scrollImage;
    private Image arrowImage;
    public static byte menuDepth;
    public static int activeTarget;
    private static int lastAnimTick;
    public static Vector activeUnits;
    public static ItemEntry[] actors;
    public static ItemEntry[] battleTargets;
    public static String partyName;
    public static boolean keyUpFlag;
    public static boolean downHeld;
    public static boolean keyRightFlag;
    public static boolean keyLeftFlag;
    public static boolean inputLocked;
    private int dialogTimer;
    public static boolean autoMode;
    public static int cellId;
    public static int lives;
    public static boolean canRetreat;
    public static int tickCount;
    public static String lastText;
    private int fadeCount;
    public static String bonusText;
    public static String heroName;
    public static String emptyText;
    public static int hpLimitA;
    public static int hpLimitB;
    public static int spCap;
    public static int dpCap;
    public static int eCap;
    public static int fCap;
    public static int gCap;
    public static byte mapFlag;
    static boolean useCache;
    public static boolean firstRun;
    private static int bgColor;
    private static int colorYellow;
    static int[] hpDisplay;
    static int[] mpDisplay;
    static int[] goldValues;
    public static byte[] itemFlags;
    private int[] levelCounts;
    private long[] playTimes;
    public static int money;
    private int currentMap;
    static byte[][] mapCells;
    private static byte[] decodeKey;
    static int[] armIds;
    static int[] armCounts;
    private static byte[] armBytes;
    private static int[] armRanks;
    private static int[] armTypes;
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
    private static int[] cellRows;
    private static byte[][] heroLayout;
    public static byte[][] descArray;
    public static int heroIndex;
    public static int turnIndex;
    public static boolean isMapLoaded;
    public static int experience;
    public static int statB;
    public static int statC;
    public static int statD;
    public static int statE;
    public static int randomRange;
    public static int battleTurns;
    public static int offsetX;
    public static int offsetY;
    public static int panelX;
    public static int panelY;
    private Menu choiceMenu;
    private Menu bagMenu;
    private Menu confirmMenu;
    private Menu cmdPanel;
    private Menu infoPanel;
    private Menu menuMain;
    private Menu dialogPanel;
    private Menu menuLoad;
    public static Menu activeMenu;
    public static Menu battleMenu;
    private Menu menuOptions;
    private Menu endPanel;
    private Menu menuPause;
    private Menu menuSub;
    private Menu cursorSprite;
    private Menu menu;
    private Menu battleMenu2;
    private Menu menuQuit;
    private Menu equipMenu;
    private StringBuffer battleLog;
    private int scrollX;
    public GameScreen controller;
    public static ItemData itemTable;
    public static TextTable skillTable;
    public static DataBank dataBank;
    public static Vector actionQueue;
    public int turnCounter;
    private Image backgroundImage;
    private static String[] checkKeys;
    private static byte[] resourceData;
    private int loadingIndex = 0;
    private int blockSize;
    private long stateB;
    private static long savedTimestamp;
    private static MIDlet midlet;
    private Image loadingImage;
    private byte loopDelay = 2;
    private final byte[] keyBuffer = new byte[256];
    private int lastTick;
    private int rc4I;
    private int sha1H0;
    private int sha1H1;
    private int sha1H2;
    private int sha1H3;
    private int sha1H4;
    private long sha1ByteCount;
    private int sha1BufLen;
    private byte[] sha1Buffer;
    private int[] sha1Words;
    private static int hideNotifyState;
    private static int checkInt0 = 2041371898;
    private static long checkLong0 = 420516988;
    private static int checkInt1 = -745015639;
    private static long checkLong1 = 19526;
    private static int checkInt2 = -1597112596;
    private static long checkLong2 = -282501177;
    private static int checkInt3 = -1357843586;
    private static long checkLong3 = -664336614;
    private static int checkInt4 = 183730398;
    private static long checkLong4 = -1938690742;
    private static int checkInt5 = -1757983097;
    private static long checkLong5 = -282501177;
    private static int checkInt6 = -1814324598;
    private static long checkLong6 = -93731927;
    private static int checkInt7 = 466737406;
    private static long checkLong7 = -93731927;
    private static int checkInt8 = 91076407;
    private static long checkLong8 = 2041162680;
    private static int checkInt9 = -1938690742;
    private static long checkLong9 = 3172581;

    static {
        checkKeys = new String[20];
        resourceData = new byte[3213];
        hideNotifyState = 0;
        fadeStep = 0;
        String[] loadingTexts = {"读取中", "读取中 。", "读取中 。。", "读取中 。。。"};
        debugMode = false;
        // screenWidth holds the line height of FontUtil.font, not a pixel width of the screen.
        screenWidth = FontUtil.font.getHeight();
        flagByte = 6;
        int[][] layoutTable = {{0, 20, 4}, {0, 3, 6}, {0, 0, 0}};
        screenWidth2 = 240;
        screenHeight = 320;
        ambientColor = -872415232;
        hpBarLimits = new int[]{50, 30, 30};
        costTable = new int[]{185, 205, 205};
        mpBarOffsets = new int[]{190, 160, 230};
        actionTargets = new int[3][];
        cursorState = new int[50];
        bossCounts = new int[]{-1, -1, -1};
        lastSkill = 0;
        activeBattle = -1;
        activeMonster = -1;
        actionOk = true;
        musicOn = true;
        battleFlag = false;
        hasBossSkill = false;
        slotLocked = new boolean[3];
        boolArray = new boolean[3];
        description = "";
        cameraX = -1;
        actionLabels = new String[5];
        String[] switchLabels = {"开", "关"};
        String[] equipLabels = {"选择装备", "卸下装备"};
        // imageCache, imageIds, imageX, imageY and imageFlags are parallel arrays sized by
        // imageCapacity (20). One index refers to the same entry in all five. textCache and
        // textImages also hold 20 entries each.
        imageCapacity = 20;
        imageCount = 0;
        imageCache = new Image[imageCapacity];
        imageIds = new int[imageCapacity];
        imageX = new int[imageCapacity];
        imageY = new int[imageCapacity];
        imageFlags = new int[imageCapacity];
        textCapacity = 20;
        textCache = new String[20];
        textImages = new Image[textCapacity];
        activeUnits = new Vector(3);
        lastText = null;
        emptyText = new String(" ");
        firstRun = true;
        bgColor = 16777215;
        colorYellow = 16776960;
        hpDisplay = new int[4];
        mpDisplay = new int[4];
        goldValues = new int[4];
        itemFlags = new byte[4];
        // A new session starts with 800 money.
        money = 800;
        mapCells = new byte[4][5];
        expArray = new long[4];
        expNextArray = new long[4];
        expTotalArray = new long[4];
        hpValues = new int[4];
        hpCurrent = new int[4];
        hpMax = new int[4];
        mpCurrent = new int[4];
        mpMax = new int[4];
        attackArray = new int[4];
        defB = new int[4];
        atkTimers = new int[4];
        baseMp = new int[4];
        heroLayout = new byte[4][20];
        descArray = new byte[4][20];
        actionQueue = new Vector();
        byte[] buffer = new byte[3213];
        try {
            // The leading slash makes the path absolute, so the class used for the lookup does not
            // matter. Any exception, including a missing resource, is swallowed.
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
            resourceAsStream.read(resourceData);
            resourceAsStream.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Called when the canvas is hidden. While the state is not 1, it only acts when active is
     * true, so a second hide before pauseGame runs cannot overwrite savedState with 105. It stops
     * the music, parks autoMode and switches to state 105.
     */
    public final void hideNotify() {
        // While the state is 1, this notification is skipped and the state advances
        if (hideNotifyState == 1)
            hideNotifyState++;
        else if (active) {
            active = false;
            // Captured before nextState is overwritten with 105 below, so pauseGame can return to
            // the state that was running. Swapping these two steps would make pauseGame restore
            // 105.
            savedState = nextState;

            MusicManager musicManager;
            // The player is closed and set to null only when settings[0] is nonzero and a player
            // exists. A later restart then has no old player to reuse.
            if ((musicManager = AppHub.ui).settings[0] != 0 && musicManager.musicPlayer != null) {
                musicManager.musicPlayer.rewind();
                musicManager.musicPlayer.close();
                musicManager.musicPlayer = null;
            }
            // autoMode is parked in musicWasOn only when activeTarget is -1. pauseGame gives it
            // back under the same condition in its else branch.
            if (activeTarget == -1) {
                musicWasOn = autoMode;
                autoMode = false;
            }
            nextState = 105;
            if (inputLocked) {
                inputLocked = false;
            }
        }

    }

    /**
     * The counterpart of hideNotify. It does nothing while active is already true. Otherwise it
     * restarts the music, restores the state saved in savedState and sets active again. It then
     * sleeps 50 ms, and an interrupt during that sleep is ignored.
     */
    private void pauseGame() {
        if (active) {
            return;
        }
        // This mirrors the branch in hideNotify. With a target, the current music is restarted.
        // Without one, a track is chosen by firstRun and the parked autoMode comes back.
        if (activeTarget != -1) {
            AppHub.ui.restartMusic();
        } else {
            AppHub.ui.playTrack(!firstRun);
            autoMode = musicWasOn;
        }

        // The state is restored before active is set to true. Any code that treats active as
        // meaning "running" then sees the restored state.
        nextState = savedState;
        active = true;
        try {
            Thread.sleep(50L);
        } catch (Exception ex) {
        }

    }

    protected final void showNotify() {
    }

    public BattleCanvas() {
        actionFlags = new boolean[]{false, false, false};
        actors2 = new ItemSlot[3];
        enemySprites = new ItemSlot[3];
        effects = new Sparkle[32];
        dusts = new DustEffect[32];
        fxSounds = new LeafParticle[8];
        bottomBarImage = DrawUtil.loadImage("/menu/dialog.png");
        highlight = false;
        scrollOffset = 0;
        animFrame2 = 0;
        rankImages = new Image[3];
        String[] heroNames = {"杨过", "小龙女", "程英", "陆无双"};
        fireHeld = false;
        lineSpacing = 5;
        pointerX = 0;
        pointerY = 0;
        panelOffsets = new int[]{120, 128};
        int[][] iconOffsets = {{26, 0}, {26, 26}, {51, 48}, {16, 70}, {41, 91}};
        randomOffset = 0;
        pageSize = 20;
        baseAttack = new int[4];
        baseDefense = new int[4];
        baseSpeed = new int[4];
        heroOrder = new int[4];
        lastTarget = -1;
        menuIndex = 0;
        pulseTimer = 1;
        heroQueueLength = -1;
        actorSide = -1;
        active = true;
        canEscape = false;
        isBoss = false;
        ended = true;
        menuActive = false;
        // actionOrder starts as {1, 0, 2}. slotItems uses -1 for each of its five entries.
        actionOrder = new byte[]{1, 0, 2};
        slotItems = new byte[]{-1, -1, -1, -1, -1};
        difficulty = 0;
        itemCount = 1;
        canScroll = false;
        flagE = false;
        itemSlot = 0;
        battleId = -1;
        levelCounts = new int[4];
        playTimes = new long[4];
        currentMap = 0;
        battleLog = new StringBuffer();
        scrollX = 0;
        controller = new GameScreen();
        turnCounter = 0;
        // Subtraction binds tighter than the shift. With 240x320 this gives dialogX = (240 - 128)
        // >> 1 = 56 and dialogY = (320 - 128) >> 1 = 96, which centres a 128x128 box.
        dialogX = screenWidth2 - 128 >> 1;
        dialogY = screenHeight - 128 >> 1;
        drawX = 16;
        cursorY = 32;
        // The content area is inset by drawX and cursorY on each side: 240 - 32 = 208 wide and 320
        // - 64 = 256 high.
        contentWidth = screenWidth2 - (drawX << 1);
        contentHeight = screenHeight - (cursorY << 1);
        // This must run after drawX and cursorY are set. It turns {120, 128} into {136, 160}.
        panelOffsets[0] += drawX;
        panelOffsets[1] += cursorY;
        // The game thread starts here, before the item, sprite and skill tables below are read and
        // before nextState is set to 100.
        gameThread = new Thread(this);
        gameThread.start();
        lastSaveTime = now();
        currentScript = new ResourcePack("/ma.pak");
        this.logoImage = DrawUtil.loadImage("/logo/logo1.png");
        ByteArrayInputStream stream = new ByteArrayInputStream(currentScript.readBytes("/arm.tbd"));
        DataInputStream stream1 = new DataInputStream(stream);
        // itemTable is assigned inside this expression. Its count then sizes armIds, armCounts,
        // decodeKey, armBytes and armRanks, so all five share one index per item.
        armIds = new int[(itemTable = new ItemData(stream1)).count];
        armCounts = new int[itemTable.count];
        decodeKey = new byte[itemTable.count];
        armBytes = new byte[itemTable.count];
        armRanks = new int[itemTable.count];
        // A failure to close an in-memory stream is only printed, and construction goes on.
        try {
            stream1.close();
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ByteArrayInputStream stream2 = new ByteArrayInputStream(currentScript.readBytes("/spr.tbd"));
        DataInputStream stream3 = new DataInputStream(stream2);
        dataBank = new DataBank(stream3);
        try {
            stream3.close();
            stream2.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ByteArrayInputStream stream4 = new ByteArrayInputStream(currentScript.readBytes("/skill.tbd"));
        DataInputStream stream5 = new DataInputStream(stream4);
        skillTable = new TextTable(stream5);
        try {
            stream5.close();
            stream4.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        repaint();
        coPack = new ResourcePack("/co.pak");
        tickCount = 0;
        // The start state is set last, after all tables and packs are loaded.
        nextState = 100;
    }

    /**
     * scrollImage, arrowImage and adImage are loaded only if they are null, while the background
     * is reloaded every time. enterScene clears the first two and the background, so they load
     * again on the next visit.
     */
    private void enterMainMenu() {
        logoImage = null;
        Stage.needsRefresh = true;
        currentScript = new ResourcePack("/ma.pak");
        if (scrollImage == null) {
            scrollImage = loadImage("/menu/mainmenu.png");
        }
        if (arrowImage == null) {
            arrowImage = DrawUtil.loadImage("/menu/mainmenuarrow.png");
        }
        backgroundImage = DrawUtil.loadImage("/zhujiemian.png");
        if (adImage == null) {
            adImage = currentScript.getImage("/ad.png");
        }
        animRow = 0;
        nextState = 110;
        MusicManager musicManager = AppHub.ui;
        // The old player is stopped before it is replaced. The new track starts playing only when
        // settings[0] is nonzero.
        musicManager.stopMusic();
        musicManager.musicPlayer = new MusicPlayer("/main.mid", -1);
        musicManager.currentTrack = "/main.mid";
        if (musicManager.settings[0] != 0) {
            musicManager.musicPlayer.play();
        }
    }

    /**
     * Input is locked for the whole load and unlocked only after initGame returns. Main-menu
     * images are dropped and System.gc is requested first, to free memory before the scene loads.
     */
    public final void enterScene(boolean resume, int slot) {
        inputLocked = true;
        this.scrollImage = null;
        this.arrowImage = null;
        if (cursorImage2 == null) {
            cursorImage2 = coPack.getImage("/biao.png");
        }
        this.backgroundImage = null;
        System.gc();
        // A new game always uses slot 0 and resets tickCount. The slot argument matters only when
        // resume is true.
        if (resume) {
            initGame(resume, slot);
        } else {
            tickCount = 0;
            initGame(false, 0);
        }
        inputLocked = false;
    }

    private void updateEnemies() {
        int size = Settings.actors.size();
        // The loop starts at index 1, so the actor at index 0 is never moved here. Only actors
        // that Settings.isOnScreen accepts are updated.
        for (int index = 1; index < size; index++) {
            ItemEntry entry;
            if (Settings.isOnScreen(entry = (ItemEntry) Settings.actors
                    .elementAt(index))) {
                // Actors with rangeX of 0 never wander. The others step only on even frames.
                if (entry.rangeX > 0 && frameCounter % 2 == 0) {
                    // A new direction is picked on every tenth frame, or when none is set yet.
                    // Because 10 is even, that frame always passes the even-frame test above.
                    if (!entry.pauseFlag
                            && (frameCounter % 10 == 0 || entry.dirY == 0)) {
                        // Pick a random step direction
                        entry.dirY = (new byte[]{-2, -1, 1, 2})[(AppHub.random
                                .nextInt() >>> 1) % 4];
                    }
                    int dir = entry.dirY;
                    entry.setDirectionA(dir);
                    entry.setDirectionA(entry.dirX);
                    if (AppHub.config.canMoveTo(entry)) {
                        entry.canAct = true;
                        applyRandomMove(entry, entry.dirY);
                        entry.canAct = false;
                    } else {
                        // When canMoveTo refuses the step, the actor does not move this frame. The
                        // reversed direction goes to setDirectionB.
                        dir = -dir;
                    }
                    entry.setDirectionB(dir);
                    // rangeY counts frames spent wandering. For paused actors it wraps to 0 once
                    // it passes rangeX.
                    entry.rangeY++;
                    entry.moveCount++;
                    if (entry.pauseFlag && entry.rangeY > entry.rangeX) {
                        entry.rangeY = 0;
                        entry.setDirectionA(dir);
                    }
                }
                // An actor that can act and does not need a redraw takes one step of 1 and is then
                // handed to selectRole.
                if (!entry.needsRedraw) {
                    if (entry.canAct) {
                        if (!entry.needsRedraw) {
                            applyRandomMove(entry, 1);
                        }
                        selectRole(entry);
                    }
                }
            }
        }
    }

}
