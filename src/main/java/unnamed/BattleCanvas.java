package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import com.fenroto.client.CondorHeroMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A Nokia full-screen canvas that also runs the game loop as a Runnable. Most game state lives in
 * static fields, so other classes read and change it directly.
 */
public final class BattleCanvas extends FullCanvas implements Runnable {
    private boolean exitRequested;
    private boolean savedAutoMode;
    private ScrollText helpPanel;

    private static final String[] menuLabels = {
            "初入江湖", "重返武林", "游戏设置", "帮助", "关于我们", "隐居古墓"};
    public static boolean paused;
    private boolean[] heroDefending;
    private int damage;
    private int[] shuffledPicks;
    private static final int[] shufflePool = {49, 50, 51, 52, 53, 54, 55, 56, 57};
    private static int introFrame;
    private Animation skillEffectAnim;
    private Animation hitAnim;
    private int turnInRound;
    public static Image enemyHpImage;
    private boolean busy2;
    private Animation[] bodySprites;
    private Animation[] enemyAnimations;
    private Cycler[] heroCyclers;
    private Cycler[] enemySprites;
    private Animation backgroundSprite;
    public static int battlefieldId;
    private Animation guangxiaoAnim;
    public static boolean sparklesOn;
    private Sparkle[] effects;
    public static boolean dustOn;
    private DustEffect[] dusts;
    public static boolean leavesOn;
    private LeafParticle[] leafParticles;
    private boolean skillInProgress;
    private Image battlefieldImage;
    public static int fadeStep;
    private Image bottomBarImage;
    private boolean highlight;
    private int panelOpenHeight;
    private int attackTrack;
    private int introFlashFrame;
    private boolean introFlashDone;
    private int actionCount;
    private int effectFrame;
    private Image fightLineImage;
    private Image frameImage;
    private Image[] heroHeadImages;
    private Image fightHpImage;
    private Image fightMpImage;
    private boolean slideChecked;
    public static boolean blockedByActor;
    private int moveDirection;
    public static final int lineHeight;
    public static int[] listValues;
    private int visibleRows;
    private Effect floatingMessage;
    private Effect messageBar;
    private Thread gameThread;
    public static ResourcePack currentScript;
    public static ResourcePack coPack;
    private static byte panelOpenStep;
    private int repaintCounter;
    private long sessionStart;
    public static int contentX;
    public static int contentY;
    public static int contentWidth;
    public static int contentHeight;
    private static int lastKey;
    public static int screenWidth;
    public static int screenHeight;
    private static int dialogX;
    private static int dialogY;
    private static int ambientColor;
    private static int cityIndex;
    public static int frameCounter;
    private static int[] enemySlotX;
    private static int[] heroSlotX;
    private static int[] battleSlotY;
    public static int[] fighterOrder;
    private static int[] enemyOrder;
    private static int[][] initiativeTable;
    private int pointerX;
    private int pointerY;
    private static int[] cursorState;
    private int[] panelOffsets;
    public static int shownChars;
    public static int choiceCount;
    public static int speakerType;
    public static int speakerMarkFrame;
    public static int fadeLevel;
    public static int[] sceneEnemyIds;
    public int shopMode;
    private int shopIndex;
    public static int bossScriptStarted;
    private int randomOffset;
    private static int enemyAttack;
    private int lastSelected;
    public static int roundCount;
    public static int rewardOverride;
    private int playMinutes;
    private int titleMenuIndex;
    private int arrowBobOffset;
    public static int messageDuration;
    public static int messageElapsed;
    public static int pageTextIndex;
    private int pageSize;
    private int[] baseAttack;
    private int[] baseDefense;
    private int[] baseSpeed;
    private int[] heroOrder;
    private int lastTarget;
    private int moveCount;
    private int resultTimer;
    private int pulseTimer;
    private int heroQueueLength;
    private int enemyQueueLength;
    private static int targetIndex;
    private static int heroTargetIndex;
    // Sized for the four heroes before any battle builds it, as a revive from the map menu counts in it.
    private int[] aliveIndex = new int[5];
    private int[] aliveEnemies;
    private int[] monsterTurns;
    private boolean hasSkillTrigger;
    private static boolean actionOk;
    public static boolean encountersAllowed;
    public static boolean dialogDone;
    private boolean active;
    private boolean hitsAllTargets;
    private boolean enemyHitsAll;
    public static boolean clearBackground;
    public static boolean scriptEncountersOn;
    public static boolean loadedFromSave;
    private boolean targetsHeroes;
    public static boolean encountersOn;
    private boolean battleWon;
    private boolean menuActive;
    static boolean bossBattle;
    private static boolean[] slotLocked;
    private static boolean[] boolArray;
    private static boolean keyFlag;
    public static byte nextState;
    private byte[] drawOrder;
    private byte[] slotItems;
    private byte difficulty;
    public static byte rowsShown;
    private byte cursorCount;
    private byte savedState;
    private static String lastSaveName;
    public static String bossScript;
    public static String dialogTitle;
    public static String choiceScript;
    public static String roundScript;
    public static int roundScriptRound;
    public static String placeName;
    public static String title;
    private String[] memberNames;
    public static String[] choiceOptions;
    private String[] logLines;
    private String[] levelUpLines;
    public static String[] lines;
    public static String[] dialogLines;
    private byte expRewardLevel;
    private boolean canScroll;
    private boolean flagE;
    static final String[] saveMenuLabels = {"继续游戏", "保存游戏", "读取游戏",
            "游戏设置", "返回主菜单"};
    private static String[] sliderLabels = {"音量："};
    private static String[] battleMenuLabels = {"攻击", "技能", "防御", "物品",
            "逃跑"};
    public static String[] itemNameLabels = new String[10];
    private static String[] slotNames = {"一:", "二:", "三:", "四:", "五:",
            "六:", "七:", "八:", "九:", "十:"};
    private static String[] tradeLabels = {"购买物品", "出售物品"};
    private static String[] buyOptions = {"购买", "说明", "取消"};
    private static String[] sellOptions = {"卖出", "说明", "取消"};
    private Image logoImage;
    public static Image[] digitImages = new Image[6];
    static Image cursorImage;
    static Image fightTextImage;
    private Image redDigitsImage;
    private Image greenDigitsImage;
    public static Image faImage;
    public static Image markerImage;
    public static Image adImage;
    public static Image portraitImage;
    static Image splashImage;
    static Image barImage;
    private static Image fightPlanImage;
    private static byte imageCapacity;
    public static int imageCount;
    public static Image[] imageCache;
    public static int[] imageIds;
    public static int[] imageX;
    public static int[] imageY;
    public static int[] imageFlags;
    private int itemSlot;
    private int enemyAttackRoll;
    private int enemyDef;
    private int damageAmount;
    private int skillDamage;
    private int heroAttackRoll;
    private int heroDefenseRoll;
    private int skillId;
    private boolean attacking;
    public static boolean heroAttacking;
    private static boolean heroCasting;
    public static boolean heroesHurt;
    public static boolean enemyAttacking;
    public static boolean enemyCasting;
    public static boolean enemiesHurt;
    static byte textCount;
    static byte textCapacity;
    public static String[] textCache;
    public static Image[] textImages;
    private Image titleMenuImage;
    private Image arrowImage;
    public static byte resumeState;
    public static int battleMode;
    private static int actionCode;
    public static Vector activeUnits;
    public static Unit[] actors;
    public static Unit[] battleTargets;
    public static String mapScriptName;
    public static boolean keyUpFlag;
    public static boolean downHeld;
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean inputLocked;
    private int animPhase;
    public static boolean autoMode;
    public static int facedActorId;
    public static int nextCellId;
    public static boolean nextCellBlocked;
    public static int tickCount;
    public static String lastText;
    private int lastCell;
    public static String mapImageName;
    public static String mapPackName;
    public static String separator;
    public static int savedX;
    public static int savedY;
    public static int savedPosX;
    public static int savedPosY;
    public static int savedOffsetX;
    public static int savedOffsetY;
    public static int gCap;
    public static byte savedDir;
    static boolean autoPlay;
    public static boolean escapeAllowed;
    private static int bgColor;
    private static int colorYellow;
    static int[] attackBuffTimer;
    static int[] defenseBuffTimer;
    static int[] speedBuffTimer;
    public static byte[] lastSkillIndex;
    private int[] slotLevels;
    private long[] slotExp;
    public static int money;
    private int currentMember;
    static byte[][] equippedItems;
    private static byte[] ownedItemIds;
    static int[] itemCounts;
    static int[] itemCountsView;
    private static byte[] listItemIds;
    private static int[] listPrices;
    private static int[] armTypes;
    public static long[] expArray;
    public static long[] levelBaseExp;
    public static long[] expTotalArray;
    public static int[] heroLevels;
    public static int[] hpCurrent;
    public static int[] hpMax;
    public static int[] mpCurrent;
    public static int[] mpMax;
    public static int[] heroSpeed;
    public static int[] defB;
    public static int[] heroAttack;
    public static int[] heroDefense;
    private static int[] enemyHp;
    private static byte[][] heroLayout;
    public static byte[][] learnedSkills;
    public static int heroIndex;
    public static int turnIndex;
    public static boolean isMapLoaded;
    public static int experience;
    public static int statB;
    public static int statC;
    public static int statD;
    public static int encounterSteps;
    public static int randomRange;
    public static int stepsSinceBattle;
    public static int offsetX;
    public static int offsetY;
    public static int scrollStep;
    public static int panelY;
    private Menu choiceMenu;
    private Menu bagMenu;
    private Menu tradeMenu;
    private Menu shopItemMenu;
    private Menu itemOptionMenu;
    private Menu volumeMenu;
    private Menu memberMenu;
    private Menu mapMenu;
    public static Menu activeMenu;
    public static Menu battleMenu;
    private Menu systemMenu;
    private Menu saveSlotMenu;
    private Menu menuPause;
    private Menu menuSub;
    private Menu skillMenu;
    private Menu resultMenu;
    private Menu battleMenu2;
    private Menu menuQuit;
    private Menu equipMenu;
    private StringBuffer textBuffer;
    private int scrollX;
    public GameMenuScreen controller;
    public static RecordTable itemTable;
    public static ExtendedRecordTable skillTable;
    public static DataBank dataBank;
    public static Vector messageQueue;
    public int turnCounter;
    private Image backgroundImage;
    private static String[] checkKeys;
    private static byte[] resourceData;
    private int loadingIndex = 0;
    private int blockSize;
    private long maxLength;
    private static long checkOffset;
    private static MIDlet midlet;
    private Image loadingImage;
    private byte formatVersion = 2;
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    private int sha1H0;
    private int sha1H1;
    private int sha1H2;
    private int sha1H3;
    private int sha1H4;
    private long sha1ByteCount;
    private int sha1BufLen;
    private byte[] sha1Buffer;
    private int[] sha1Words;
    private static int loadState;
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
    // Compared with the next map pack's name before the first map is entered.
    public static String lastMapPath = "";
    public static String requestedPackName;
    public static int nextUnitId;
    public static int speakerId;
    public static boolean bossStartFlag;
    public static int bossStartValue;
    public static int effectId;

    static {
        checkKeys = new String[20];
        resourceData = new byte[3213];
        loadState = 0;
        fadeStep = 0;
        blockedByActor = false;
        lineHeight = Fonts.font.getHeight();
        panelOpenStep = 6;
        screenWidth = 240;
        screenHeight = 320;
        ambientColor = -872415232;
        enemySlotX = new int[]{50, 30, 30};
        heroSlotX = new int[]{185, 205, 205};
        battleSlotY = new int[]{190, 160, 230};
        initiativeTable = new int[3][];
        cursorState = new int[50];
        sceneEnemyIds = new int[]{-1, -1, -1};
        pageTextIndex = 0;
        targetIndex = -1;
        heroTargetIndex = -1;
        actionOk = true;
        encountersAllowed = true;
        encountersOn = false;
        bossBattle = false;
        slotLocked = new boolean[3];
        boolArray = new boolean[3];
        lastSaveName = "";
        roundScriptRound = -1;
        choiceOptions = new String[5];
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
        textCache = new String[textCapacity];
        textImages = new Image[textCapacity];
        activeUnits = new Vector(3);
        lastText = null;
        separator = " ";
        escapeAllowed = true;
        bgColor = 16777215;
        colorYellow = 16776960;
        attackBuffTimer = new int[4];
        defenseBuffTimer = new int[4];
        speedBuffTimer = new int[4];
        lastSkillIndex = new byte[4];
        // A new session starts with 800 money.
        money = 800;
        equippedItems = new byte[4][5];
        expArray = new long[4];
        levelBaseExp = new long[4];
        expTotalArray = new long[4];
        heroLevels = new int[4];
        hpCurrent = new int[4];
        hpMax = new int[4];
        mpCurrent = new int[4];
        mpMax = new int[4];
        heroSpeed = new int[4];
        defB = new int[4];
        heroAttack = new int[4];
        heroDefense = new int[4];
        heroLayout = new byte[4][20];
        learnedSkills = new byte[4][20];
        messageQueue = new Vector();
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
     * true, so a second hide before resumeGame runs cannot overwrite savedState with 105. It stops
     * the music, parks autoMode and switches to state 105.
     */
    public final void hideNotify() {
        // While the state is 1, this notification is skipped and the state advances
        if (loadState == 1)
            loadState++;
        else if (active) {
            active = false;
            // Captured before nextState is overwritten with 105 below, so resumeGame can return to
            // the state that was running. Swapping these two steps would make resumeGame restore
            // 105.
            savedState = nextState;

            MusicManager musicManager;
            // The player is closed and set to null only when settings[0] is nonzero and a player
            // exists. A later restart then has no old player to reuse.
            if ((musicManager = GameState.backgroundMusic).settings[0] != 0 && musicManager.musicPlayer != null) {
                musicManager.musicPlayer.rewind();
                musicManager.musicPlayer.close();
                musicManager.musicPlayer = null;
            }
            // autoMode is parked in savedAutoMode only when battleMode is -1. resumeGame gives it
            // back under the same condition in its else branch.
            if (battleMode == -1) {
                savedAutoMode = autoMode;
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
    private void resumeGame() {
        if (active) {
            return;
        }
        // This mirrors the branch in hideNotify. Outside a battle (battleMode not -1), the current
        // music is restarted. In a battle, the boss or normal fight track is chosen by
        // escapeAllowed and the parked autoMode comes back.
        if (battleMode != -1) {
            GameState.backgroundMusic.restartMusic();
        } else {
            GameState.backgroundMusic.playTrack(!escapeAllowed);
            autoMode = savedAutoMode;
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
        heroDefending = new boolean[]{false, false, false};
        heroCyclers = new Cycler[3];
        enemySprites = new Cycler[3];
        effects = new Sparkle[32];
        dusts = new DustEffect[32];
        leafParticles = new LeafParticle[8];
        bottomBarImage = DrawUtil.loadImage("/menu/dialog.png");
        highlight = false;
        panelOpenHeight = 0;
        introFlashFrame = 0;
        heroHeadImages = new Image[3];
        slideChecked = false;
        visibleRows = 5;
        pointerX = 0;
        pointerY = 0;
        panelOffsets = new int[]{120, 128};
        randomOffset = 0;
        pageSize = 20;
        baseAttack = new int[4];
        baseDefense = new int[4];
        baseSpeed = new int[4];
        heroOrder = new int[4];
        lastTarget = -1;
        resultTimer = 0;
        pulseTimer = 1;
        heroQueueLength = -1;
        enemyQueueLength = -1;
        active = true;
        hitsAllTargets = false;
        enemyHitsAll = false;
        battleWon = true;
        menuActive = false;
        // drawOrder starts as {1, 0, 2}. slotItems uses -1 for each of its five entries.
        drawOrder = new byte[]{1, 0, 2};
        slotItems = new byte[]{-1, -1, -1, -1, -1};
        difficulty = 0;
        cursorCount = 1;
        canScroll = false;
        flagE = false;
        itemSlot = 0;
        skillId = -1;
        slotLevels = new int[4];
        slotExp = new long[4];
        currentMember = 0;
        textBuffer = new StringBuffer();
        scrollX = 0;
        controller = new GameMenuScreen();
        turnCounter = 0;
        // Subtraction binds tighter than the shift. With 240x320 this gives dialogX = (240 - 128)
        // >> 1 = 56 and dialogY = (320 - 128) >> 1 = 96, which centres a 128x128 box.
        dialogX = screenWidth - 128 >> 1;
        dialogY = screenHeight - 128 >> 1;
        contentX = 16;
        contentY = 32;
        // The content area is inset by contentX and contentY on each side: 240 - 32 = 208 wide
        // and 320 - 64 = 256 high.
        contentWidth = screenWidth - (contentX << 1);
        contentHeight = screenHeight - (contentY << 1);
        // This must run after contentX and contentY are set. It turns {120, 128} into {136, 160}.
        panelOffsets[0] += contentX;
        panelOffsets[1] += contentY;
        // The game thread starts here, before the item, sprite and skill tables below are read and
        // before nextState is set to 100.
        gameThread = new Thread(this);
        gameThread.start();
        sessionStart = currentTimeMillis();
        currentScript = new ResourcePack("/ma.pak");
        this.logoImage = DrawUtil.loadImage("/logo/logo1.png");
        ByteArrayInputStream armByteStream = new ByteArrayInputStream(currentScript.getBytes("/arm.tbd"));
        DataInputStream armDataStream = new DataInputStream(armByteStream);
        // itemTable is assigned inside this expression. Its count then sizes itemCounts,
        // itemCountsView, ownedItemIds, listItemIds and listPrices, so all five share one index
        // per item.
        itemCounts = new int[(itemTable = new RecordTable(armDataStream)).count];
        itemCountsView = new int[itemTable.count];
        ownedItemIds = new byte[itemTable.count];
        listItemIds = new byte[itemTable.count];
        listPrices = new int[itemTable.count];
        // A failure to close these in-memory streams is only printed, and construction goes on.
        try {
            armDataStream.close();
            armByteStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ByteArrayInputStream spriteByteStream = new ByteArrayInputStream(currentScript.getBytes("/spr.tbd"));
        DataInputStream spriteDataStream = new DataInputStream(spriteByteStream);
        dataBank = new DataBank(spriteDataStream);
        try {
            spriteDataStream.close();
            spriteByteStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ByteArrayInputStream skillByteStream = new ByteArrayInputStream(currentScript.getBytes("/skill.tbd"));
        DataInputStream skillDataStream = new DataInputStream(skillByteStream);
        skillTable = new ExtendedRecordTable(skillDataStream);
        try {
            skillDataStream.close();
            skillByteStream.close();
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
     * titleMenuImage, arrowImage and adImage are loaded only if they are null, while the background
     * is reloaded every time. enterScene clears the first two and the background, so they load
     * again on the next visit.
     */
    private void enterMainMenu() {
        logoImage = null;
        TileMap.dirty = true;
        currentScript = new ResourcePack("/ma.pak");
        lastMapPath = "";
        if (titleMenuImage == null) {
            titleMenuImage = loadImage("/menu/mainmenu.png");
        }
        if (arrowImage == null) {
            arrowImage = DrawUtil.loadImage("/menu/mainmenuarrow.png");
        }
        backgroundImage = DrawUtil.loadImage("/zhujiemian.png");
        if (adImage == null) {
            adImage = currentScript.getImage("/ad.png");
        }
        titleMenuIndex = 0;
        nextState = 110;
        MusicManager musicManager = GameState.backgroundMusic;
        // The old player is stopped before it is replaced. The new track starts playing only when
        // settings[0] is nonzero.
        musicManager.stopMusic();
        musicManager.musicPlayer = new SoundPlayer("/main.mid", -1);
        musicManager.currentMusic = "/main.mid";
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
        this.titleMenuImage = null;
        this.arrowImage = null;
        if (markerImage == null) {
            markerImage = coPack.getImage("/biao.png");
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

    private void updateMapActors() {
        int size = ScriptRunner.actors.size();
        // The loop starts at index 1, so the actor at index 0 is never moved here. Only actors
        // that ScriptRunner.isOnScreen accepts are updated.
        for (int index = 1; index < size; index++) {
            Unit entry;
            if (ScriptRunner.isOnScreen(entry = (Unit) ScriptRunner.actors
                    .elementAt(index))) {
                // Actors with wanderRange of 0 never wander. The others step only on even frames.
                if (entry.wanderRange > 0 && frameCounter % 2 == 0) {
                    // A new direction is picked on every tenth frame, or when none is set yet.
                    // Because 10 is even, that frame always passes the even-frame test above.
                    if (!entry.patrolling
                            && (frameCounter % 10 == 0 || entry.facingDirection == 0)) {
                        // Pick a random step direction
                        entry.facingDirection = (new byte[]{-2, -1, 1, 2})[(GameState.random
                                .nextInt() >>> 1) % 4];
                    }
                    int dir = entry.facingDirection;
                    entry.faceOpposite(dir);
                    entry.faceOpposite(entry.reverseDirection);
                    if (GameState.scriptRunner.canMoveTo(entry)) {
                        entry.canAct = true;
                        moveUnit(entry, entry.facingDirection);
                        entry.canAct = false;
                    } else {
                        // When canMoveTo refuses the step, the actor does not move this frame. The
                        // reversed direction goes to setFacingDirection.
                        dir = -dir;
                    }
                    entry.setFacingDirection(dir);
                    // wanderSteps counts frames spent wandering. For patrolling actors it wraps to
                    // 0 once it passes wanderRange.
                    entry.wanderSteps++;
                    entry.moveCount++;
                    if (entry.patrolling && entry.wanderSteps > entry.wanderRange) {
                        entry.wanderSteps = 0;
                        entry.faceOpposite(dir);
                    }
                }
                // An actor that can act and is not inParty takes one step of 1 and is then
                // handed to stepActor.
                if (!entry.inParty) {
                    if (entry.canAct) {
                        if (!entry.inParty) {
                            applyRandomMove(entry, 1);
                        }
                        stepActor(entry);
                    }
                }
            }
        }
    }

    public final void run() {
        // Loading phase: step the splash until the load duration has passed, then start the game
        if (loadState < 1) {
            while (checkOffset < maxLength) {
                if (isShown()) {
                    long startTime = System.currentTimeMillis();
                    idle();
                    repaint();
                    serviceRepaints();
                    int frameTime = (int) (System.currentTimeMillis() - startTime);
                    if (frameTime < blockSize) {
                        try {
                            Thread.sleep(blockSize - frameTime);
                        } catch (Exception e) {
                        }
                        checkOffset += blockSize;
                    } else {
                        checkOffset += blockSize;
                    }
                }
            }
            activate();
            try {
                runMidletChecks();
            } catch (Exception e) {
            }
            return;
        }

        while (!exitRequested) {
            try {
                if (keyFlag) {
                    handleKey(lastKey);
                    keyFlag = false;
                }
                long startTime = System.currentTimeMillis();
                if (active) {
                    ++frameCounter;
                    if (floatingMessage != null) {
                        floatingMessage.update();
                    }
                    if (messageBar != null) {
                        messageBar.update();
                    }
                    if (nextState >= -1 && nextState < 100) {
                        GameState.scriptRunner.stepScript();
                        ++tickCount;
                        if (messageQueue.size() > 0 && nextState != 10) {
                            ((MessageRequest) messageQueue.firstElement()).show();
                            messageQueue.removeElementAt(0);
                        }
                        switch (nextState) {
                            case 8:
                            case 9:
                                if (arrowBobOffset++ > 3) {
                                    arrowBobOffset = 0;
                                }
                                break;
                            case 10:
                                messageElapsed += 100;
                                if (messageDuration > 0) {
                                    if (messageElapsed >= messageDuration) {
                                        if (messageQueue.size() == 0) {
                                            resetScreen();
                                        } else {
                                            ((MessageRequest) messageQueue.firstElement()).show();
                                            messageQueue.removeElementAt(0);
                                        }
                                    }
                                }
                                break;
                            case 11:
                                int oldX = offsetX;
                                int oldY = offsetY;
                                if (offsetX > 0) {
                                    offsetX -= scrollStep;
                                    GameState.mapOffsetX -= scrollStep;
                                }
                                if (offsetX < 0) {
                                    offsetX += scrollStep;
                                    GameState.mapOffsetX += scrollStep;
                                }
                                if (offsetY > 0) {
                                    offsetY -= scrollStep;
                                    GameState.mapOffsetY -= scrollStep;
                                }
                                if (offsetY < 0) {
                                    offsetY += scrollStep;
                                    GameState.mapOffsetY += scrollStep;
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
                                updateMapActors();
                                break;
                            case 18:
                                if (autoPlay) {
                                    int count = ScriptRunner.movers.length;
                                    Unit[] movers = new Unit[count];
                                    for (int i = 0; i < count; ++i) {
                                        if (ScriptRunner.movers[i].timer++ <= ScriptRunner.movers[i].limit) {
                                            encountersOn = false;
                                            if (ScriptRunner.movers[i].walkerId != 0 || ScriptRunner.movers[i].skipMove) {
                                                movers[i] = GameState.scriptRunner.getActor(ScriptRunner.movers[i].walkerId);
                                                movers[i].faceOpposite(ScriptRunner.movers[i].direction);
                                                if (GameState.scriptRunner.canMoveTo(movers[i])) {
                                                    movers[i].canAct = true;
                                                    moveUnit(movers[i], movers[i].facingDirection);
                                                    movers[i].canAct = false;
                                                }
                                                if (!ScriptRunner.movers[i].skipMove) {
                                                    movers[i].setFacingDirection(ScriptRunner.movers[i].direction);
                                                }
                                            } else {
                                                moveHero(ScriptRunner.movers[i].direction);
                                            }
                                        } else {
                                            encountersOn = scriptEncountersOn;
                                            autoPlay = false;
                                            ScriptRunner.runState = 1;
                                            ScriptRunner.movers[i].walkerId = -1;
                                        }
                                    }
                                } else if (keyUpFlag) {
                                    moveHero(-1);
                                } else if (rightHeld) {
                                    moveHero(2);
                                } else if (leftHeld) {
                                    moveHero(-2);
                                } else if (downHeld) {
                                    moveHero(1);
                                }
                                updateMapActors();
                                for (int i = 1; i < activeUnits.size(); ++i) {
                                    Unit role = (Unit) activeUnits.elementAt(i);
                                    role.posX = GameState.positionHistory[i << 1][0];
                                    role.posY = GameState.positionHistory[i << 1][1];
                                    role.facingDirection = (byte) GameState.positionHistory[i << 1][2];
                                    stepActor(role);
                                }
                                break;
                            default:
                                break;
                        }
                        if (autoMode && nextState != 16) {
                            updateState();
                        }
                        if (menuActive) {
                            releaseMenus();
                            if (battleWon) {
                                if (levelUpLines != null) {
                                    if (resultTimer != 20 && resultTimer != 10) {
                                        if (resultTimer == 5) {
                                            String[] merged = new String[logLines.length + levelUpLines.length];
                                            System.arraycopy(logLines, 0, merged, 0, logLines.length);
                                            System.arraycopy(levelUpLines, 0, merged, logLines.length, levelUpLines.length);
                                            resultMenu = createListMenu(merged);
                                        }
                                    }
                                } else if (resultTimer == 10) {
                                    resultMenu = createListMenu(logLines);
                                }
                            } else if (resultTimer == 10) {
                                String[] defeatLines = new String[1];
                                defeatLines[0] = "\u6218\u6597\u5931\u8d25";
                                resultMenu = createListMenu(defeatLines);
                            }
                            if (resultTimer == 0) {
                                applyAction(29);
                            }
                            if (resultTimer > 1) {
                                --resultTimer;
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
        GameState.backgroundMusic.stopMusic();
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
        g.drawString(text, x, y, DrawUtil.anchor);
    }

    private static void setMoveFlags(int key) {
        if (key == KEY_NUM2 || key == 1) {
            keyUpFlag = true;
        } else if (key == KEY_NUM8 || key == 2) {
            downHeld = true;
        }
        if (key == 7 || key == -11) {
            System.gc();
            nextState = 110;
        }
    }

    private void handleSoftKey(int key) {
        if (key == 6 || key == 5 || key == KEY_NUM5) {
            GameState.backgroundMusic.setSoundOn(true);
            tickCount = 0;
            enterMainMenu();
        } else if (key == 7) {
            GameState.backgroundMusic.setSoundOn(false);
            tickCount = 0;
            enterMainMenu();
        }
    }

    /**
     * Closes the message box once its time is up and nothing is queued: the state that
     * MessageRequest.show saved comes back and the waiting script goes on.
     */
    private void resetScreen() {
        nextState = resumeState;
        activeMenu = null;
        Menu.activeMenu = null;
        ScriptRunner.runState = 1;
    }


    private void initGame(boolean loadedFromSave, int slot) {
        BattleCanvas.loadedFromSave = loadedFromSave;
        BattleCanvas.bossScript = null;
        BattleCanvas.roundScript = null;
        BattleCanvas.dialogTitle = null;
        for (int i = 0, iLen = BattleCanvas.slotLocked.length; i < iLen; i++) {
            BattleCanvas.slotLocked[i] = false;
        }
        cityIndex = 0;
        adImage = null;
        for (int i = 0; i < BattleCanvas.boolArray.length; i++) {
            BattleCanvas.boolArray[i] = false;
        }
        GameState.heroUnit = new Unit(0, 0);
        GameState.heroUnit.inParty = true;
        for (int i = 0; i < 4; i++) {
            BattleCanvas.expArray[i] = 0L;
            BattleCanvas.levelBaseExp[i] = 0L;
            BattleCanvas.expTotalArray[i] = 0L;
            heroLevels[i] = 1;
            hpCurrent[i] = dataBank.startHp[i];
            hpMax[i] = hpCurrent[i];
            mpCurrent[i] = dataBank.startMp[i];
            mpMax[i] = mpCurrent[i];
            heroSpeed[i] = dataBank.startTurnSpeed[i];
            defB[i] = dataBank.startUnusedStat[i];
            heroAttack[i] = dataBank.startAttackValue[i];
            heroDefense[i] = dataBank.startDefenseValue[i];
            heroOrder[i] = i;
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 20; j++) {
                BattleCanvas.learnedSkills[i][j] = -1;
            }
            BattleCanvas.lastSkillIndex[i] = -1;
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
            BattleCanvas.speedBuffTimer[i] = 0;
            BattleCanvas.defenseBuffTimer[i] = 0;
            BattleCanvas.attackBuffTimer[i] = 0;
        }
        // Collect the ids of records from 52 on whose second attribute is zero
        int itemCount = 0;
        for (int i = 52; i < itemTable.count; i++) {
            if (itemTable.requiredLevels[i] == 0) {
                BattleCanvas.listItemIds[itemCount] = (byte) i;
                itemCount++;
            }
        }
        if (itemCount > 0) {
            BattleCanvas.listPrices = new int[itemCount];
            for (int i = 0; i < itemCount; i++) {
                BattleCanvas.listPrices[i] = BattleCanvas.listItemIds[i];
            }
        }
        adImage = coPack.getImage("/ad.png");
        GameState.mapOffsetY = 0;
        GameState.mapOffsetX = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 5; j++) {
                BattleCanvas.equippedItems[i][j] = -1;
            }
        }
        for (int i = 0; i < BattleCanvas.itemCounts.length; i++) {
            BattleCanvas.itemCounts[i] = 0;
            BattleCanvas.ownedItemIds[i] = -1;
        }
        ScriptRunner.scriptLines = new Vector(90);
        for (int i = 0; i < ScriptRunner.varValues.length; i++) {
            ScriptRunner.varValues[i] = 0;
        }
        ScriptRunner.runState = 1;
        GameState.scriptRunner.stepScript();
        if (!BattleCanvas.loadedFromSave) {
            ScriptRunner.loadScript(coPack, "/start.s");
            BattleCanvas.money = 800;
            ScriptRunner.setVar("money", 800);
            BattleCanvas.battlefieldId = 0;
            BattleCanvas.nextCellId = 0;
            BattleCanvas.facedActorId = 0;
            ScriptRunner.switchValues = new int[100];
        } else {
            try {
                if (SaveStore.getNumRecords(new StringBuffer().append("condorhero2_").append(slot).toString()) > 0) {
                    ScriptRunner.runState = 0;
                    ScriptRunner.scriptLines.removeAllElements();
                    ScriptRunner.blockEnd = 0;
                    System.gc();
                    separator = " ";
                    byte[] bytes = SaveStore.getRecord(new StringBuffer().append("condorhero2_").append(slot).toString(), 1);
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    DataInputStream dis = new DataInputStream(bais);
                    int scriptVarCount = dis.readShort();
                    for (int i = 0; i < scriptVarCount; i++) {
                        ScriptRunner.varValues[i] = dis.readInt();
                    }
                    GameState.mapOffsetX = dis.readShort();
                    GameState.mapOffsetY = dis.readShort();
                    GameState.heroUnit.posX = dis.readShort();
                    GameState.heroUnit.posY = dis.readShort();
                    GameState.heroUnit.offsetX = dis.readShort();
                    GameState.heroUnit.offsetY = dis.readShort();
                    GameState.heroUnit.facingDirection = dis.readByte();
                    cursorCount = dis.readByte();
                    for (int i = 0; i < cursorCount; i++) {
                        BattleCanvas.cursorState[i] = dis.readInt();
                    }
                    savedX = GameState.mapOffsetX;
                    savedY = GameState.mapOffsetY;
                    byte[] nameBytes = new byte[dis.readByte()];
                    dis.read(nameBytes);
                    mapPackName = new String(nameBytes);
                    byte[] scriptNameBytes = new byte[dis.readByte()];
                    dis.read(scriptNameBytes);
                    String savedScriptName = new String(scriptNameBytes);
                    BattleCanvas.money = dis.readInt();
                    ScriptRunner.setVar("money", BattleCanvas.money);
                    for (int i = 0; i < BattleCanvas.itemCounts.length; i++) {
                        BattleCanvas.itemCounts[i] = dis.readInt();
                    }
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 5; j++) {
                            BattleCanvas.equippedItems[i][j] = dis.readByte();
                        }
                        for (int j = 0; j < 20; j++) {
                            BattleCanvas.learnedSkills[i][j] = dis.readByte();
                        }
                        for (int j = 0; j < 20; j++) {
                            BattleCanvas.heroLayout[i][j] = dis.readByte();
                        }
                        heroOrder[i] = dis.readByte();
                        BattleCanvas.lastSkillIndex[i] = dis.readByte();
                        BattleCanvas.expArray[i] = dis.readLong();
                        BattleCanvas.levelBaseExp[i] = dis.readLong();
                        BattleCanvas.expTotalArray[i] = dis.readLong();
                        heroLevels[i] = dis.readByte();
                        hpCurrent[i] = dis.readInt();
                        hpMax[i] = dis.readInt();
                        mpCurrent[i] = dis.readInt();
                        mpMax[i] = dis.readInt();
                        heroSpeed[i] = dis.readInt();
                        defB[i] = dis.readInt();
                        heroAttack[i] = dis.readInt();
                        heroDefense[i] = dis.readInt();
                        for (int j = 0; j < 16; j++) {
                            GameState.positionHistory[j][i] = dis.readShort();
                        }
                    }
                    GameState.mapOffsetX = dis.readInt();
                    GameState.mapOffsetY = dis.readInt();
                    cityIndex = dis.readInt();
                    for (int i = 0; i < BattleCanvas.boolArray.length; i++) {
                        BattleCanvas.boolArray[i] = dis.readBoolean();
                    }
                    lastSaveName = dis.readUTF();
                    playMinutes = dis.readInt();
                    difficulty = dis.readByte();
                    expRewardLevel = dis.readByte();
                    canScroll = dis.readBoolean();
                    flagE = dis.readBoolean();
                    repaintCounter = dis.readInt();
                    ScriptRunner.switchValues = new int[100];
                    for (int i = 0; i < 100; i++) {
                        ScriptRunner.switchValues[i] = dis.readInt();
                    }
                    sparklesOn = dis.readBoolean();
                    dustOn = dis.readBoolean();
                    leavesOn = dis.readBoolean();
                    experience = dis.readInt();
                    statB = dis.readInt();
                    statC = dis.readInt();
                    statD = dis.readInt();
                    for (int i = 0; i < Fonts.questLog.length; i++) {
                        Fonts.questLog[i] = dis.readUTF();
                    }
                    savedPosX = GameState.heroUnit.posX;
                    savedPosY = GameState.heroUnit.posY;
                    savedOffsetX = GameState.heroUnit.offsetX;
                    savedOffsetY = GameState.heroUnit.offsetY;
                    savedDir = GameState.heroUnit.facingDirection;
                    ScriptRunner.lineIndex = 0;
                    ScriptRunner.scriptLines.addElement(new StringBuffer().append('\u001d').append(mapPackName).toString());
                    ScriptRunner.scriptLines.addElement(new StringBuffer().append('\u0006').append(savedScriptName).toString());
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

    /**
     * Before writing, heroOrder is filled from the party size. One member gives 0, -1, -1. Two
     * members give 0, then the typeIndex of an active unit among the first two
     * ScriptRunner.actors (the last active one wins), then -1. Three members give 0, 1, 2.
     */
    public final void saveGame(int slot) {
        if (activeUnits.size() == 1) {
            heroOrder[0] = 0;
            heroOrder[2] = -1;
            heroOrder[1] = -1;
        } else if (activeUnits.size() == 2) {
            heroOrder[0] = 0;
            heroOrder[2] = -1;
            for (int member = 0; member < 2; member++) {
                Unit fighter = (Unit) ScriptRunner.actors.elementAt(member);
                if (fighter.active) {
                    heroOrder[1] = fighter.typeIndex;
                }
            }
        } else if (activeUnits.size() == 3) {
            for (int member = 0; member < 3; member++) {
                heroOrder[member] = member;
            }
        }
        try {
            // The old record for this slot is removed first, so the slot is rebuilt from scratch
            // each time.
            SaveStore.delete("condorhero2_" + slot);
            // The record is a flat stream with no field tags, so anything reading it back must
            // follow exactly this order and these widths. Inserting, removing or reordering a
            // write shifts every field after it.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(ScriptRunner.varCount);
            for (int n = 0; n < ScriptRunner.varCount; n++) {
                out.writeInt(ScriptRunner.varValues[n]);
            }
            out.writeShort(GameState.mapOffsetX);
            out.writeShort(GameState.mapOffsetY);
            out.writeShort(GameState.heroUnit.posX);
            out.writeShort(GameState.heroUnit.posY);
            out.writeShort(GameState.heroUnit.offsetX);
            out.writeShort(GameState.heroUnit.offsetY);
            out.writeByte(GameState.heroUnit.facingDirection);
            out.writeByte(cursorCount);
            for (int n = 0; n < cursorCount; n++) {
                out.writeInt(cursorState[n]);
            }
            out.writeByte(mapPackName.length());
            out.write(mapPackName.getBytes());
            out.writeByte(mapScriptName.length());
            out.write(mapScriptName.getBytes());
            out.writeInt(money);
            for (int n = 0; n < itemCounts.length; n++) {
                out.writeInt(itemCounts[n]);
            }
            for (int member = 0; member < 4; member++) {
                for (int n = 0; n < 5; n++) {
                    out.writeByte(equippedItems[member][n]);
                }
                for (int n = 0; n < 20; n++) {
                    out.writeByte(learnedSkills[member][n]);
                }
                for (int n = 0; n < 20; n++) {
                    out.writeByte(heroLayout[member][n]);
                }
                out.writeByte(heroOrder[member]);
                out.writeByte(lastSkillIndex[member]);
                out.writeLong(expArray[member]);
                out.writeLong(levelBaseExp[member]);
                out.writeLong(expTotalArray[member]);
                out.writeByte(heroLevels[member]);
                out.writeInt(hpCurrent[member]);
                out.writeInt(hpMax[member]);
                out.writeInt(mpCurrent[member]);
                out.writeInt(mpMax[member]);
                out.writeInt(heroSpeed[member]);
                out.writeInt(defB[member]);
                out.writeInt(heroAttack[member]);
                out.writeInt(heroDefense[member]);
                for (int n = 0; n < 16; n++) {
                    out.writeShort(GameState.positionHistory[n][member]);
                }
            }
            out.writeInt(GameState.mapOffsetX);
            out.writeInt(GameState.mapOffsetY);
            out.writeInt(cityIndex);
            for (int n = 0; n < boolArray.length; n++) {
                out.writeBoolean(boolArray[n]);
            }
            out.writeUTF(placeName);
            // Add the minutes played since the last save
            playMinutes += (int) (currentTimeMillis() - sessionStart) / 60000;
            sessionStart = currentTimeMillis();
            out.writeInt(playMinutes);
            out.writeByte(difficulty);
            out.writeByte(expRewardLevel);
            out.writeBoolean(canScroll);
            out.writeBoolean(flagE);
            out.writeInt(repaintCounter);
            for (int n = 0; n < 100; n++) {
                out.writeInt(ScriptRunner.switchValues[n]);
            }
            out.writeBoolean(sparklesOn);
            out.writeBoolean(dustOn);
            out.writeBoolean(leavesOn);
            out.writeInt(experience);
            out.writeInt(statB);
            out.writeInt(statC);
            out.writeInt(statD);
            for (int n = 0; n < Fonts.questLog.length; n++) {
                out.writeUTF(Fonts.questLog[n] == null ? "" : Fonts.questLog[n]);
            }
            SaveStore.addRecord("condorhero2_" + slot, stream.toByteArray());
            stream.close();
            out.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static boolean hasSave(int slot) {
        boolean exists = false;
        try {
            // A missing or unreadable slot raises an exception or has size 0, and both cases
            // report no save.
            if (SaveStore.getNumRecords("condorhero2_" + slot) > 0) {
                exists = true;
            } else {
                exists = false;
            }
        } catch (Exception e) {}
        return exists;
    }

    public static long expForNextLevel(int member) {
        // The second factor uses integer division, so it is 1 for levels 0 to 99 and 2 from level
        // 100 up. For example, level 4 gives 5 * 80 * 1 = 400, and level 100 gives 101 * 80 * 2 =
        // 16160.
        return (heroLevels[member] + 1) * 80 * ((100 + heroLevels[member]) / 100);
    }

    public static boolean isConfirmKey(int key) {
        // The confirm keys are 5, 6 and KEY_NUM5. Every other code is rejected.
        if (key != 6 && key != KEY_NUM5 && key != 5) {
            return false;
        }
        return true;
    }

    private boolean pointerIn(int x, int y, int width, int height) {
        // The bounds are strict, so a press exactly on a rectangle's edge does not count as inside
        // it.
        if (pointerX > x && pointerX < x + width && pointerY > y && pointerY < y + height) {
            return true;
        }
        return false;
    }

    protected final void pointerReleased(int x, int y) {
        // Releasing the pointer clears every direction flag at once, so the player stops even if
        // several were set.
        rightHeld = false;
        leftHeld = false;
        downHeld = false;
        keyUpFlag = false;
        if (nextState == 18) {
            GameState.heroWalking = false;
        }
    }

    protected final void pointerPressed(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
        // Bottom corners act as the two soft keys
        if (pointerIn(0, screenHeight - 40, 40, 40)) {
            keyPressed(6);
            return;
        }
        if (pointerIn(screenWidth - 40, screenHeight - 40, 40, 40)) {
            keyPressed(7);
        }
    }

    public final void keyPressed(int keyCode) {
        // Keys are ignored until loading has passed stage 5.
        if (panelOpenStep <= 5) {
            return;
        }
        // Negative key codes are folded to positive, so every handler below compares against
        // positive values.
        int key = Math.abs(keyCode);
        // Skipping a cutscene with key 7 is checked before inputLocked, so a locked screen can
        // still skip it.
        if (messageBar != null && !messageBar.finished && key == 7) {
            messageBar.finished = true;
        }
        if (inputLocked) {
            return;
        }
        // Only one key is buffered. A second press before the first is handled replaces lastKey.
        lastKey = key;
        keyFlag = true;
    }

    private synchronized void handleKey(int key) {
        // While a script runs on the map only key 6 gets through
        if (ScriptRunner.runState != 2 && ScriptRunner.runState != 1 || nextState != 18 || key == 6) {
            if (inputLocked) {
                return;
            }
            switch (nextState) {
                case 7:
                    submitCommand(key);
                    return;
                case 8:
                    handleStoryKey(key);
                    return;
                case 9:
                    handleBattleIntroKey(key);
                    return;
                case 10:
                    // Each confirm, after messageDuration has run out, executes and removes the
                    // oldest queued action. Once the queue is empty, the next confirm calls
                    // resetScreen instead.
                    if (isConfirmKey(key) && messageDuration <= 0) {
                        if (messageQueue.size() == 0) {
                            resetScreen();
                            return;
                        }
                        ((MessageRequest) messageQueue.firstElement()).show();
                        messageQueue.removeElementAt(0);
                        return;
                    }
                    break;
                case 13:
                    ((Menu) null).handleKey(key);
                    return;
                case 15:
                    {
                        // An open message box takes every key before the prompt or the battle
                        // commands see it.
                        if (controller.isActive()) {
                            controller.handleKey(key);
                            return;
                        }
                        if (menuActive) {
                            // Only keys 5 and KEY_NUM5 dismiss the prompt, by zeroing its timer. Other
                            // keys go to resultMenu while it is active.
                            if (key != KEY_NUM5 && key != 5) {
                                if (resultMenu != null && resultMenu.cursorEnabled) {
                                    resultMenu.handleKey(key);
                                    return;
                                }
                                break;
                            }
                            resultTimer = 0;
                            return;
                        }
                        boolean acted = false;
                        // Input is locked while this key is processed. It is unlocked again only
                        // when no action was started, so after a confirm it stays locked for the
                        // action that begins.
                        inputLocked = true;
                        if (actionCode == -1) {
                            moveTarget(battleTargets, key);
                        }
                        if (targetIndex != -1 && battleMenu != null) {
                            switch (key) {
                                case 5:
                                case 6:
                                case KEY_NUM5:
                                    tickBuffs(fighterOrder[0]);
                                    inputLocked = true;
                                    acted = true;
                                    battleTargets[targetIndex].markerShown = false;
                                    battleMenu = null;
                                    System.gc();
                                    autoMode = true;
                                    setAction(25);
                                    break;
                                case 7:
                                    // Key 7 abandons target selection, restores the earlier
                                    // highlights and gives control back to the command menu.
                                    battleMenu.visible = true;
                                    clearTargets(targetsHeroes);
                                    battleMenu.focus();
                                    battleMenu.cursorEnabled = true;
                                    autoMode = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (!acted) {
                            if (battleMenu != null && battleMenu.cursorEnabled) {
                                battleMenu.handleKey(key);
                            }
                            inputLocked = false;
                            return;
                        }
                        break;
                    }
                case 18:
                    handleMapKey(key);
                    return;
                case 21:
                    memberMenu.handleKey(key);
                    if (key == 7 || key == -11) {
                        ((Menu) null).focus();
                        if (memberMenu != null) {
                            memberMenu = null;
                        }
                        nextState = 22;
                    }
                    repaint();
                    return;
                case 23:
                    {
                        skillMenu.handleKey(key);
                        Unit[] targets = battleTargets;
                        if (key != 7 && key != -11) {
                            if (isConfirmKey(key)
                                    && learnedSkills[actors[fighterOrder[0]].typeIndex][skillMenu.getSelectedIndex()] >= 0) {
                                skillMenu.visible = false;
                                battleMenu.visible = false;
                                skillId = learnedSkills[actors[fighterOrder[0]].typeIndex][skillMenu.getSelectedIndex()];
                                // When MP is short, the skill list stays up and skillId is
                                // reset to -1, so no skill is carried into target selection.
                                if (mpCurrent[actors[fighterOrder[0]].typeIndex] < getSkillMpCost(skillId)) {
                                    GameState.scriptRunner.showText("\u5185\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u6b64\u6280\u80fd\uff01",
                                            500, false);
                                    skillMenu.cursorEnabled = false;
                                    skillMenu.visible = true;
                                    battleMenu.visible = true;
                                    nextState = 23;
                                    skillId = -1;
                                } else {
                                    inputLocked = true;
                                    if (targetIndex == -1) {
                                        // Pick the first valid target for the skill
                                        boolean searching = true;
                                        int candidate = 0;
                                        while (searching) {
                                            short type = skillTable.effectTypes[skillId];
                                            if (type == 1 || type == 2) {
                                                targets = actors;
                                                targetsHeroes = true;
                                                actors[fighterOrder[0]].markerShown = false;
                                            }
                                            if (type == 2) {
                                                hitsAllTargets = false;
                                                targets[candidate].markerShown = true;
                                                targetIndex = candidate;
                                                searching = false;
                                                continue;
                                            }
                                            if (!targets[candidate].dead) {
                                                hitsAllTargets = false;
                                                // Scope 2 selects the whole side, so every fighter
                                                // on it is highlighted. In that case the cursor is
                                                // not moved afterwards.
                                                if (skillTable.targetScopes[skillId] == 2) {
                                                    hitsAllTargets = true;
                                                }
                                                if (hitsAllTargets) {
                                                    for (int n = 0; n < targets.length; n++) {
                                                        targets[n].markerShown = true;
                                                    }
                                                } else {
                                                    targets[candidate].markerShown = true;
                                                }
                                                targetIndex = candidate;
                                                searching = false;
                                                continue;
                                            }
                                            candidate++;
                                            if (candidate > targets.length - 1) {
                                                candidate = 0;
                                            }
                                        }
                                        skillMenu.cursorEnabled = false;
                                        skillMenu.focus();
                                        inputLocked = false;
                                        return;
                                    }
                                }
                            }
                        } else {
                            // Backing out with a target chosen returns to the skill list and puts
                            // the highlight back on the acting fighter only. Backing out with no
                            // target returns to the command menu in state 15.
                            if (targetIndex != -1) {
                                skillMenu.visible = true;
                                battleMenu.visible = true;
                                clearTargets(targetsHeroes);
                                skillMenu.cursorEnabled = true;
                                skillMenu.focus();
                                hitsAllTargets = false;
                                targetsHeroes = false;
                                nextState = 23;
                                skillId = -1;
                                for (int n = 0; n < actors.length; n++) {
                                    if (fighterOrder[0] == n) {
                                        actors[n].markerShown = true;
                                    } else {
                                        actors[n].markerShown = false;
                                    }
                                }
                            } else {
                                activeMenu = null;
                                battleMenu.visible = true;
                                skillMenu = null;
                                battleMenu.focus();
                                autoMode = true;
                                nextState = 15;
                            }
                            System.gc();
                        }
                        if (targetsHeroes) {
                            targets = actors;
                        }
                        if (!hitsAllTargets) {
                            moveTarget(targets, key);
                        }
                        if (targetIndex != -1 && isConfirmKey(key)) {
                            tickBuffs(fighterOrder[0]);
                            inputLocked = true;
                            for (int n = 0; n < targets.length; n++) {
                                targets[n].markerShown = false;
                            }
                            autoMode = true;
                            nextState = 15;
                            setAction(30);
                            // The MP cost is taken after prepareBattle runs, using the same
                            // skillId value.
                            prepareBattle(skillId, targetsHeroes);
                            mpCurrent[actors[fighterOrder[0]].typeIndex] -= getSkillMpCost(skillId);
                            skillMenu = null;
                            battleMenu = null;
                            System.gc();
                            // Type 2 skills also apply status 3 to the chosen target.
                            if (skillTable.effectTypes[skillId] == 2) {
                                applyStatus(targetIndex, 3);
                            }
                            inputLocked = false;
                            return;
                        }
                        break;
                    }
                case 33:
                    handleVolumeMenuKey(key);
                    return;
                case 34:
                    ((Menu) null).handleKey(key);
                    switch (key) {
                        case -11:
                        case 7:
                            nextState = resumeState;
                            break;
                        default:
                            break;
                    }
                    return;
                case 35:
                    saveSlotMenu.handleKey(key);
                    switch (key) {
                        case -11:
                        case 7:
                            nextState = resumeState;
                            return;
                        default:
                            return;
                    }
                case 36:
                    handleHelpKey(key);
                    return;
                case 105:
                    if (key == 6) {
                        resumeGame();
                        return;
                    }
                    break;
                case 106:
                    choiceMenu.handleKey(key);
                    switch (key) {
                        case 5:
                        case 6:
                        case KEY_NUM5:
                            {
                                // The index is read before choiceMenu is cleared. The state is set
                                // back to the map before the script runs, so the script can read
                                // "choice" and starts from the map state.
                                int choice = choiceMenu.getSelectedIndex();
                                choiceMenu = null;
                                nextState = 18;
                                ScriptRunner.setVar("choice", choice);
                                ScriptRunner.loadScript(currentScript, choiceScript);
                                break;
                            }
                        default:
                            break;
                    }
                    return;
                case 109:
                    tradeMenu.handleKey(key);
                    if (key == 7) {
                        tradeMenu = null;
                        nextState = 18;
                        return;
                    }
                    break;
                case 110:
                    handleTitleKey(key);
                    return;
                case 111:
                    itemOptionMenu.handleKey(key);
                    if (key == 7) {
                        itemOptionMenu = null;
                        shopItemMenu.focus();
                        // Leaving help returns to the options menu (112), leaving options returns
                        // to the system menu (109), and leaving the system menu returns to the map
                        // (18).
                        nextState = 112;
                        return;
                    }
                    break;
                case 112:
                    shopItemMenu.handleKey(key);
                    if (key == 7) {
                        shopItemMenu = null;
                        tradeMenu.focus();
                        nextState = 109;
                        return;
                    }
                    break;
                case 118:
                    handleSoftKey(key);
                    return;
                case 119:
                    {
                        ((Menu) null).handleKey(key);
                        int selected = ((Menu) null).getSelectedIndex();
                        if (key != 5 && key != KEY_NUM5 && key != 6) {
                            if (key != 7 && key != -11) {
                                break;
                            }
                            battleMenu2 = null;
                            System.gc();
                            skillMenu.focus();
                            nextState = 12;
                            return;
                        }
                        // The last entry backs out to state 12 and the second-to-last shows the
                        // skill description. Only the entries before these are party members.
                        if (selected == ((Menu) null).itemCount - 1) {
                            battleMenu2 = null;
                            System.gc();
                            skillMenu.focus();
                            nextState = 12;
                            return;
                        }
                        if (selected == ((Menu) null).itemCount - 2) {
                            GameState.scriptRunner.showText(skillTable.details[skillId], 0, false);
                            return;
                        }
                        // Healing skill on a single party member
                        if (skillTable.effectTypes[skillId] == 1 && skillTable.targetScopes[skillId] == 1) {
                            Unit target = (Unit) activeUnits.elementAt(selected);
                            Unit caster = (Unit) activeUnits.elementAt(currentMember);
                            // GameState.random.nextInt() can be negative, so the remainder runs
                            // from -4 to 4 and the heal lands between 96% and 104% of the skill
                            // power. For example, power 200 gives 192 to 208.
                            skillDamage = getSkillValue(skillId, caster.typeIndex) * (100 + GameState.random.nextInt() % 5) / 100;
                            int cost = getSkillMpCost(skillId);
                            // The MP check comes after the heal is rolled but before anything
                            // changes, so a failed check leaves HP and MP untouched.
                            if (mpCurrent[caster.typeIndex] < cost) {
                                GameState.scriptRunner.showText("\u5185\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u6b64\u6280\u80fd\uff01",
                                        500, false);
                                return;
                            }
                            // Healing is clamped to hpMax, and any excess is discarded.
                            hpCurrent[target.typeIndex] += skillDamage;
                            if (hpCurrent[target.typeIndex] > hpMax[target.typeIndex]) {
                                hpCurrent[target.typeIndex] = hpMax[target.typeIndex];
                            }
                            mpCurrent[caster.typeIndex] -= cost;
                            GameState.scriptRunner.showText("\u6280\u80fd\u4f7f\u7528\u6210\u529f\uff01", 1000, false);
                            return;
                        }
                        // Healing skill on the whole party
                        if (skillTable.effectTypes[skillId] == 1 && skillTable.targetScopes[skillId] == 2) {
                            Unit caster = (Unit) activeUnits.elementAt(currentMember);
                            skillDamage = getSkillValue(skillId, caster.typeIndex) * (100 + GameState.random.nextInt() % 5) / 100;
                            int cost = getSkillMpCost(skillId);
                            if (mpCurrent[caster.typeIndex] < cost) {
                                GameState.scriptRunner.showText("\u5185\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u6b64\u6280\u80fd\uff01",
                                        500, false);
                                return;
                            }
                            // The whole party receives the same rolled amount, and each member is
                            // clamped separately.
                            for (int n = 0; n < activeUnits.size(); n++) {
                                Unit member = (Unit) activeUnits.elementAt(n);
                                hpCurrent[member.typeIndex] += skillDamage;
                                if (hpCurrent[member.typeIndex] > hpMax[member.typeIndex]) {
                                    hpCurrent[member.typeIndex] = hpMax[member.typeIndex];
                                }
                            }
                            mpCurrent[caster.typeIndex] -= cost;
                            GameState.scriptRunner.showText("\u6280\u80fd\u4f7f\u7528\u6210\u529f\uff01", 1000, false);
                            return;
                        }
                        break;
                    }
                case 120:
                    ((Menu) null).handleKey(key);
                    if (key != 7 && key != -11) {
                        break;
                    }
                    menuQuit = null;
                    ((Menu) null).focus();
                    nextState = 19;
                    return;
                case 121:
                    ((Menu) null).handleKey(key);
                    if (key != 7 && key != -11) {
                        break;
                    }
                    equipMenu = null;
                    ((Menu) null).focus();
                    nextState = 19;
                    return;
                default:
                    break;
            }
            return;
        }
    }

    private void handleMapKey(int key) {
        // While the map is locked, every key is ignored, including the pause key.
        if (autoPlay) {
            return;
        }
        switch (key) {
            case 1:
            // The keypad digits 2, 8, 4 and 6 work the same as directions 1 to 4.
            case KEY_NUM2:
                keyUpFlag = true;
                GameState.heroWalking = true;
                return;
            case 2:
            case KEY_NUM8:
                downHeld = true;
                GameState.heroWalking = true;
                return;
            case 3:
            case KEY_NUM4:
                leftHeld = true;
                GameState.heroWalking = true;
                return;
            case 4:
            case KEY_NUM6:
                rightHeld = true;
                GameState.heroWalking = true;
                return;
            case 5:
            case KEY_NUM5:
                // Interaction is allowed only when no script is running. The cell ahead is tried
                // first, and then the NPC being faced. The cell is the hero's own last probe
                // (nextCellId): nextCellBlocked is rewritten by every unit's probe, people's too.
                if (ScriptRunner.runState == 0) {
                    System.out.println("//----checkNextCell----" + nextCellBlocked);
                    if (GameState.tileMap.isPassable(nextCellId)) {
                        String script = GameState.tileMap.cellScript(nextCellId);
                        System.out.println("//--------nextCellID:" + nextCellId);
                        if (script != null) {
                            System.out.println("//--------spt = " + script);
                            System.out.println("//---------keypressedMap--KEY_OK--spt-" + script);
                            ScriptRunner.loadScript(currentScript, "/" + script);
                            // Setting runState to 1 makes handleKey drop every map key except 6
                            // until the script finishes.
                            ScriptRunner.runState = 1;
                        } else {
                            System.out.println("//----------spt is null");
                        }
                        // The NPC is only triggered while no battle command menu exists, and only
                        // if it can act.
                        if (GameState.scriptRunner.getActor(facedActorId) != null && battleMenu == null) {
                            System.out.println("//---2003");
                            if (ScriptRunner.getVar("s") == 5) {
                                GameState.scriptRunner.getActor(facedActorId).faceOpposite(GameState.heroUnit.facingDirection);
                            }
                            if (GameState.scriptRunner.getActor(facedActorId).canAct) {
                                System.out.println("//-----2009");
                                if (GameState.scriptRunner.getActor(facedActorId).displayName != null) {
                                    System.out.println("//-----2011" + GameState.scriptRunner.getActor(facedActorId).displayName);
                                    ScriptRunner.loadScript(currentScript, GameState.scriptRunner.getActor(facedActorId).displayName);
                                }
                                ScriptRunner.runState = 1;
                            }
                        }
                    }
                }
                break;
            case 6:
                return;
            case 7:
                controller.setActive(true);
                // The pause menu records the map as its resumeState, so closing it comes back
                // here.
                resumeState = 18;
                nextState = 7;
                return;
            default:
                break;
        }
    }

    // 标题菜单的按键处理
    private void handleTitleKey(int key) {
        // Keys 3 and KEY_NUM4 move the cursor up, and 4 and KEY_NUM6 move it down, wrapping at both ends.
        if (key != 3 && key != KEY_NUM4) {
            if (key != 4 && key != KEY_NUM6) {
                if (isConfirmKey(key)) {
                    int index = this.titleMenuIndex;
                    switch (index) {
                        case 0:
                            nextState = 16;
                            enterScene(false, 0);
                            return;
                        case 1:
                            {
                                resumeState = 110;
                                for (int slot = 0; slot < 10; slot++) {
                                    loadSlotInfo(slot);
                                }
                                // resumeState was set to 110 just above, so the load list uses
                                // the height screenHeight - 40.
                                if (resumeState == 110) {
                                    saveSlotMenu = new Menu(itemNameLabels, 0, 0, 5, 1, screenHeight - 40);
                                } else {
                                    saveSlotMenu = new Menu(itemNameLabels, 0, 0, 5, 1, 150);
                                }
                                saveSlotMenu.showBackground = false;
                                saveSlotMenu.compact = true;
                                saveSlotMenu.centerY();
                                saveSlotMenu.centerX();
                                Menu.activeMenu = saveSlotMenu;
                                nextState = 35;
                                return;
                            }
                        case 2:
                            {
                                resumeState = 110;
                                volumeMenu = new Menu(sliderLabels, 0, 0, 1, 1, 110);
                                updateVolumeLabel();
                                volumeMenu.showBackground = false;
                                volumeMenu.centerY();
                                volumeMenu.centerX();
                                Menu.activeMenu = volumeMenu;
                                nextState = 33;
                                return;
                            }
                        case 3:
                        case 4:
                            // Menu entries 3 and 4 open helpTexts 0 and 1.
                            helpPanel = new ScrollText(Texts.helpTexts[index - 3], 180, 260);
                            nextState = 36;
                            return;
                        case 5:
                            // Only a flag is set here; quitting happens wherever exitRequested is
                            // checked.
                            exitRequested = true;
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            this.titleMenuIndex++;
            if (this.titleMenuIndex > menuLabels.length - 1) {
                this.titleMenuIndex = 0;
            }
            return;
        }
        this.titleMenuIndex--;
        if (this.titleMenuIndex < 0) {
            this.titleMenuIndex = menuLabels.length - 1;
        }
    }

    /**
     * The help and about panel scrolls by itself; the back keys close it and return to the title.
     */
    private void handleHelpKey(int key) {
        if (key == 7 || key == -11) {
            helpPanel = null;
            nextState = 110;
        }
    }


    // 剧情文字翻页，结束后进入地图
    private static void handleStoryKey(int key) {
        if (isConfirmKey(key)) {
            // Each page needs two presses: the first shows its lines, the second moves on by two
            // texts.
            if (!dialogDone) {
                dialogDone = true;
                // With only one text left, a single row is shown. For example, 5 texts show pages
                // 0, 2 and 4, with one row on the last page.
                if (dialogLines.length - pageTextIndex >= 2) {
                    rowsShown = 2;
                    return;
                }
                rowsShown = 1;
                return;
            }
            dialogDone = false;
            pageTextIndex += 2;
            rowsShown = 0;
            shownChars = 0;
            // Once every text is passed, the story image is dropped and the game goes to the map,
            // state 18.
            if (pageTextIndex >= dialogLines.length) {
                resumeState = 8;
                ScriptRunner.runState = 1;
                nextState = 18;
                portraitImage = null;
                System.gc();
            }
        }
    }

    // 战斗前文字翻页，结束后进入战斗
    private void handleBattleIntroKey(int key) {
        if (!isConfirmKey(key)) {
            return;
        }
        if (!dialogDone) {
            dialogDone = true;
            if (dialogLines.length - pageTextIndex >= 2) {
                rowsShown = 2;
                return;
            }
            rowsShown = 1;
            return;
        }
        dialogDone = false;
        pageTextIndex += 2;
        rowsShown = 0;
        shownChars = 0;
        if (pageTextIndex >= dialogLines.length) {
            resumeState = 9;
            ScriptRunner.runState = 1;
            nextState = 15;
            portraitImage = null;
            autoMode = true;
            // A turn is started only when fighterOrder holds an actor; -1 in slot 0 means none.
            if (fighterOrder[0] != -1) {
                stepTurn();
            }
        }
    }

    // 音量设置菜单的按键处理
    private void handleVolumeMenuKey(int key) {
        if (key != 3 && key != KEY_NUM4 && key != 2 && key != KEY_NUM8) {
            if (key == 4 || key == KEY_NUM6 || key == 1 || key == KEY_NUM2) {
                MusicManager sound = GameState.backgroundMusic;
                // Volume steps by 25 and wraps, so 100 + 25 becomes 0 and 0 - 25 becomes 100. It
                // cycles through 0, 25, 50, 75 and 100.
                if (sound.settings[0] <= 100) {
                    sound.settings[0] += 25;
                }
                if (sound.settings[0] > 100) {
                    sound.settings[0] = 0;
                }
            }
        } else {
            MusicManager sound = GameState.backgroundMusic;
            if (sound.settings[0] >= 0) {
                sound.settings[0] -= 25;
            }
            if (sound.settings[0] < 0) {
                sound.settings[0] = 100;
            }
        }
        MusicManager sound = GameState.backgroundMusic;
        // The player is restarted so the new volume is heard at once.
        if (sound.musicPlayer != null) {
            sound.musicPlayer.rewind();
            sound.musicPlayer.play();
            sound.saveSettings();
        }
        updateVolumeLabel();
        volumeMenu.handleKey(key);
        // Keys 7 and -11 close the menu and return to the title (110) or to state 14.
        if (key == 7 || key == -11) {
            volumeMenu = null;
            System.gc();
            if (resumeState == 110) {
                nextState = 110;
                return;
            }
            Menu.activeMenu = null;
            nextState = 14;
        }
    }

    private static int getSkillMpCost(int skill) {
        return skillTable.mpCosts[skill];
    }

    // 按角色等级计算技能数值，大于10000时表示按上限的百分比
    private static int getSkillValue(int skill, int member) {
        if (skillTable.baseValues[skill] > 10000) {
            return hpMax[member] * (skillTable.baseValues[skill] - 10000) / 100;
        }
        if (skillTable.growthPercents[skill] == 0) {
            return skillTable.baseValues[skill];
        }
        // This is the growth for level 2; each level above 2 compounds once more. For example,
        // base 100, growth 10 and level 3 give 110, then 121, plus increments * 2.
        long value = skillTable.baseValues[skill] * (100 + skillTable.growthPercents[skill]) / 100;
        // This runs levels - 2 times, so it does not run at levels 1 and 2.
        for (int n = 0; n < heroLevels[member] - 2; n++) {
            value = value * (100 + skillTable.growthPercents[skill]) / 100L;
        }
        long result;
        // At level 1 the plain base value is used and the increment term adds nothing.
        if (heroLevels[member] - 1 == 0) {
            result = skillTable.baseValues[skill];
        } else {
            result = value;
        }
        // The increment is added linearly per level above 1, on top of the compounded value.
        return (int) (result + skillTable.levelIncrements[skill] * (heroLevels[member] - 1));
    }

    // 关闭弹出界面，回到之前的状态
    private void closePopup() {
        // Focus goes back to the item menu, or else to the target menu, before the popup is
        // dropped.
        if (this.menuSub != null) {
            Menu.activeMenu = this.menuSub;
            this.menuSub.cursorEnabled = true;
        } else if (this.memberMenu != null) {
            Menu.activeMenu = this.memberMenu;
        }
        activeMenu = null;
        messageElapsed = 0;
        if (paused) {
            nextState = 16;
        }
        ScriptRunner.runState = 1;
        System.gc();
        if (resumeState == 119) {
            nextState = 119;
            Menu.activeMenu = null;
            return;
        }
        if (resumeState == 111) {
            nextState = 111;
            Menu.activeMenu = this.itemOptionMenu;
            return;
        }
        // After a sale the item list is rebuilt rather than reopened, because the counts have
        // changed.
        if (resumeState == 112) {
            if (shopMode == 0) {
                nextState = 112;
                Menu.activeMenu = this.shopItemMenu;
                return;
            }
            this.shopItemMenu = null;
            nextState = 109;
            openItemList();
            return;
        }
        if (resumeState == 34) {
            systemMenu = null;
            mapMenu = null;
            nextState = 18;
            return;
        }
        if (resumeState == 120) {
            Menu.activeMenu = null;
            nextState = 120;
            return;
        }
        if (resumeState == 121) {
            Menu.activeMenu = null;
            nextState = 121;
            return;
        }
        if (resumeState == 19) {
            resultMenu = null;
            Menu.activeMenu = null;
            nextState = 19;
            return;
        }
        // Any other previous state is restored as it was.
        nextState = resumeState;
    }

    // 读取存档的名称用于读档菜单
    public final void loadSlotInfo(int slot) {
        // Fields are read in exactly the order the save was written, only to reach the stored
        // name. Any change to the save layout, to itemCounts.length or to boolArray.length must
        // be matched here, or the name is read from the wrong bytes.
        try {
            // An empty record keeps the slot name and appends the no-save text.
            if (SaveStore.getNumRecords("condorhero2_" + slot) <= 0) {
                itemNameLabels[slot] = slotNames[slot] + "  " + "\u6ca1\u6709\u5b58\u6863";
                return;
            }
            byte[] bytes = SaveStore.getRecord("condorhero2_" + slot, 1);
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(stream);
            short count = data.readShort();
            for (int n = 0; n < count; n++) {
                data.readInt();
            }
            data.readShort();
            data.readShort();
            data.readShort();
            data.readShort();
            data.readShort();
            data.readShort();
            data.readByte();
            byte intCount = data.readByte();
            // The byte read just before this gives the number of ints to skip.
            for (int n = 0; n < intCount; n++) {
                data.readInt();
            }
            // Each of these skips a blob whose length is given by the byte in front of it.
            data.read(new byte[data.readByte()]);
            data.read(new byte[data.readByte()]);
            data.readInt();
            for (int n = 0; n < itemCounts.length; n++) {
                data.readInt();
            }
            // Each of the 4 heroes has 5 equipment bytes and two 20-byte blocks, then the level,
            // the exp and the stage kept for the slot, then eight ints and 16 shorts.
            for (int hero = 0; hero < 4; hero++) {
                for (int n = 0; n < 5; n++) {
                    data.readByte();
                }
                for (int n = 0; n < 20; n++) {
                    data.readByte();
                }
                for (int n = 0; n < 20; n++) {
                    data.readByte();
                }
                baseAttack[hero] = data.readByte();
                data.readByte();
                slotExp[hero] = data.readLong();
                data.readLong();
                data.readLong();
                slotLevels[hero] = data.readByte();
                data.readInt();
                data.readInt();
                data.readInt();
                data.readInt();
                data.readInt();
                data.readInt();
                data.readInt();
                data.readInt();
                for (int n = 0; n < 16; n++) {
                    data.readShort();
                }
            }
            data.readInt();
            data.readInt();
            data.readInt();
            for (int n = 0; n < boolArray.length; n++) {
                data.readBoolean();
            }
            // The name is the only string in the record; the label is built from the slot name
            // plus this name.
            lastSaveName = data.readUTF();
            itemNameLabels[slot] = slotNames[slot] + " " + lastSaveName;
            data.readInt();
            data.readByte();
            data.readByte();
            data.readBoolean();
            data.readBoolean();
            data.readInt();
            data.close();
            stream.close();
            data.close();
            System.gc();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public final void keyReleased(int key) {
        Math.abs(key);
        // Any key release clears all four directions, not just the one released.
        rightHeld = false;
        leftHeld = false;
        downHeld = false;
        keyUpFlag = false;
        slideChecked = false;
        // On the map (state 18), releasing a key also stops walking.
        if (nextState == 18) {
            GameState.heroWalking = false;
        }
    }

    private static Unit getMember(int index) {
        return (Unit) activeUnits.elementAt(index);
    }

    // 重新计算未装备的物品数量
    public static void recountItems() {
        // itemCountsView starts as a copy of itemCounts, and one is taken off for every equipped
        // copy.
        int length = itemCountsView.length;
        for (int n = 0; n < length; n++) {
            itemCountsView[n] = itemCounts[n];
        }
        for (int hero = 0; hero < 4; hero++) {
            for (int part = 0; part < 5; part++) {
                // Only item IDs 0 to 51 are counted; a negative value is an empty slot.
                if (equippedItems[hero][part] >= 0 && equippedItems[hero][part] <= 51) {
                    itemCountsView[equippedItems[hero][part]]--;
                }
            }
        }
    }

    // 菜单选择的回调，event 为 0 时是确认，为 1 时是光标移动
    public final void onMenuSelect(Object source, int event, int index) {
        menuEvent: switch (event) {
            case 0:
                if ((Menu) source == tradeMenu) {
                    switch (index) {
                        case 0:
                            shopMode = 0;
                            openItemList();
                            break menuEvent;
                        case 1:
                            shopMode = 1;
                            openItemList();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if ((Menu) source == this.shopItemMenu) {
                    shopIndex = this.shopItemMenu.getSelectedIndex();
                    openOptionMenu();
                    return;
                }
                if ((Menu) source == itemOptionMenu) {
                    switch (index) {
                        case 0:
                            itemOptionMenu = null;
                            nextState = 112;
                            // Mode 0 buys and mode 1 sells; the same listPrices entry is used both
                            // ways.
                            if (shopMode == 0) {
                                // A purchase is refused when money would go below zero or the item
                                // already holds 99.
                                if (money - listPrices[shopIndex] < 0) {
                                    GameState.scriptRunner.showText("\u771f\u9057\u61be\uff0c\u94b1\u4e0d\u591f\uff01", 0, false);
                                    break menuEvent;
                                }
                                if (itemCounts[listItemIds[shopIndex]] >= 99) {
                                    GameState.scriptRunner.showText("\u6570\u91cf\u5df2\u6ee1\uff01", 0, false);
                                    break menuEvent;
                                }
                                money -= listPrices[shopIndex];
                                ScriptRunner.setVar("money", money);
                                GameState.scriptRunner.addItem(listItemIds[shopIndex], false);
                                GameState.scriptRunner.showText("\u8d2d\u4e70\u6210\u529f\uff01", 0, false);
                                break menuEvent;
                            }
                            money += listPrices[shopIndex];
                            ScriptRunner.setVar("money", money);
                            itemCounts[listItemIds[shopIndex]]--;
                            GameState.scriptRunner.showText("\u5356\u51fa\u6210\u529f\uff01", 0, false);
                            break menuEvent;
                        case 1:
                            {
                                GameState.scriptRunner.showText(itemTable.descriptions[listItemIds[shopIndex]], 0, false);
                                break menuEvent;
                            }
                        case 2:
                            {
                                itemOptionMenu = null;
                                Menu.activeMenu = this.shopItemMenu;
                                nextState = 112;
                                break;
                            }
                        default:
                            break;
                    }
                    return;
                }
                // Confirming here with index 0 sets state to 0 first, so the state checks below
                // compare against 0.
                if ((Menu) source == null) {
                    if (index == 0) {
                        nextState = 0;
                        autoMode = true;
                        menuPause = null;
                        System.gc();
                        if (active) {
                            if (this.skillMenu != null) {
                                Menu.activeMenu = this.skillMenu;
                                return;
                            }
                            break;
                        }
                        if (nextState == 23 && targetIndex < 0) {
                            Menu.activeMenu = this.menuSub;
                            return;
                        }
                        if (nextState == 21) {
                            memberMenu.focus();
                            return;
                        }
                        if (nextState == 22) {
                            ((Menu) null).focus();
                            return;
                        }
                        if (nextState == 15 && battleMenu != null && targetIndex < 0) {
                            battleMenu.focus();
                            return;
                        }
                    }
                    break;
                }
                if ((Menu) source == saveSlotMenu) {
                    // Only a slot with a save starts the game; an empty slot leaves the load menu
                    // open.
                    if (hasSave(index)) {
                        nextState = 16;
                        saveSlotMenu = null;
                        mapMenu = null;
                        enterScene(true, index);
                        return;
                    }
                    break;
                }
                if ((Menu) source == battleMenu) {
                    // Only the defend command (index 2) keeps the actor defending; any other
                    // command clears the flag.
                    if (index == 2) {
                        heroDefending[fighterOrder[0]] = true;
                    } else {
                        heroDefending[fighterOrder[0]] = false;
                    }
                    switch (index) {
                        case 0:
                            battleMenu.visible = false;
                            inputLocked = true;
                            if (targetIndex == -1) {
                                // 选中第一个活着的敌人
                                int searching = 1;
                                int n = 0;
                                while (searching != 0) {
                                    if (!battleTargets[n].dead) {
                                        battleTargets[n].markerShown = true;
                                        targetIndex = n;
                                        searching = 0;
                                        continue;
                                    }
                                    n++;
                                    if (n > battleTargets.length - 1) {
                                        n = 0;
                                    }
                                }
                                battleMenu.cursorEnabled = false;
                                battleMenu.focus();
                                inputLocked = false;
                            }
                            break menuEvent;
                        case 1:
                            openSkillMenu(fighterOrder[0], 1);
                            break menuEvent;
                        case 2:
                            // Defending uses up the turn at once, with the same end-of-turn steps
                            // as the other actions.
                            lastTarget = fighterOrder[0];
                            tickBuffs(lastTarget);
                            popTurn();
                            releaseMenus();
                            autoMode = true;
                            if (fighterOrder != null && heroCyclers != null && heroCyclers[fighterOrder[0]].statusKind == 1) {
                                setAction(38);
                            }
                            stepTurn();
                            break menuEvent;
                        case 3:
                            // The number image is loaded only on first use and then kept.
                            if (digitImages[0] == null) {
                                digitImages[0] = loadImage("/num1_1.png");
                            }
                            GameMenuScreen.scene = 3;
                            GameMenuScreen.itemCursor = 0;
                            controller.setActive(true);
                            break menuEvent;
                        case 4:
                            {
                                // 撤退
                                if (Math.abs(GameState.random.nextInt() % 100) > 50 && escapeAllowed) {
                                    closePopup();
                                    resetBattleStatics();
                                    endBattle();
                                    System.gc();
                                    nextState = 18;
                                } else {
                                    // A failed escape still uses up the current actor's turn.
                                    autoMode = true;
                                    GameState.scriptRunner.showText("\u64a4\u9000\u5931\u8d25\uff01", 1000, false);
                                    tickBuffs(fighterOrder[0]);
                                    popTurn();
                                    releaseMenus();
                                    ScriptRunner.runState = 1;
                                    nextState = 15;
                                }
                                if (fighterOrder != null && heroCyclers != null && heroCyclers[fighterOrder[0]].statusKind == 1) {
                                    setAction(38);
                                }
                                stepTurn();
                                break;
                            }
                        default:
                            break;
                    }
                    return;
                }
                if ((Menu) source == null) {
                    if (ownedItemIds[((Menu) null).getSelectedIndex()] >= 0 && itemCounts[ownedItemIds[((Menu) null).getSelectedIndex()]] > 0) {
                        if (itemTable.itemTypes[ownedItemIds[((Menu) null).getSelectedIndex()]] <= 4) {
                            GameState.scriptRunner.showText("\u6b66\u5668\u88c5\u5907\u65e0\u6cd5\u5728\u6b64\u4f7f\u7528\uff01", 0, false);
                            return;
                        }
                        if (itemTable.itemTypes[ownedItemIds[((Menu) null).getSelectedIndex()]] == 25) {
                            GameState.scriptRunner.showText("\u4efb\u52a1\u7269\u54c1\u65e0\u6cd5\u4f7f\u7528\uff01", 0, false);
                            return;
                        }
                        memberNames = new String[activeUnits.size()];
                        for (int n = 0; n < activeUnits.size(); n++) {
                            Unit member = (Unit) activeUnits.elementAt(n);
                            memberNames[n] = member.typeName;
                        }
                        // One row per party member, so its size follows activeUnits.size().
                        memberMenu = new Menu(memberNames, 0, 0, activeUnits.size(), 1, 63);
                        memberMenu.itemHeight = 20;
                        memberMenu.itemWidth = 63;
                        memberMenu.originX = dialogX + 30;
                        memberMenu.originY = dialogY + 50;
                        memberMenu.centerY();
                        memberMenu.centerX();
                        memberMenu.reset();
                        memberMenu.focus();
                        nextState = 21;
                        return;
                    }
                    break;
                }
                if ((Menu) source == memberMenu) {
                    byte item = ownedItemIds[((Menu) null).getSelectedIndex()];
                    int target = memberMenu.getSelectedIndex();
                    // actionOk starts true; the item is consumed only if it is still true after
                    // the effect runs.
                    actionOk = true;
                    short type;
                    // Only item types 5 to 19 have an effect here.
                    if (item >= 0 && (type = itemTable.itemTypes[item]) >= 5 && type <= 19) {
                        if (type == 5) {
                            healHp(target, item);
                        } else if (type == 6) {
                            restoreMp(target, item);
                        } else if (type == 7) {
                            healHp(target, item);
                            restoreMp(target, item);
                        } else if (type >= 8 && type <= 10) {
                            // Types 8 to 10 apply buff 1 to 3, and types 11 to 15 raise stat 1 to
                            // 5.
                            applyBuff(target, item, type - 7);
                        } else if (type >= 11 && type <= 15) {
                            boostStat(target, item, type - 10);
                        } else if (type != 2 && type != 17) {
                            if (type == 18) {
                                curePoison(target);
                            } else if (type == 19) {
                                cureSleep(target);
                            }
                        } else {
                            // Type 17 reaches this branch and cures status 17 - 15 = 2.
                            reviveRole(target, type - 15);
                        }
                        if (actionOk) {
                            // Using an item on an actor whose status is 1 resets that status to 0.
                            if (heroCyclers != null && heroCyclers[target] != null && heroCyclers[target].statusKind == 1) {
                                heroCyclers[target].statusKind = 0;
                            }
                            // When the last one is used, the count is clamped to 0 and the slot is
                            // marked empty with -1.
                            if (--itemCounts[item] <= 0) {
                                itemCounts[item] = 0;
                                ownedItemIds[((Menu) null).getSelectedIndex()] = -1;
                                ((byte[]) null)[((Menu) null).getSelectedIndex()] = -1;
                                floatingMessage = null;
                                setMessage("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 0);
                            } else {
                                setMessage(itemTable.names[ownedItemIds[((Menu) null).getSelectedIndex()]] + "\u00d7"
                                        + itemCountsView[ownedItemIds[((Menu) null).getSelectedIndex()]] + "\n"
                                        + itemTable.descriptions[ownedItemIds[((Menu) null).getSelectedIndex()]], 0);
                            }
                        }
                    }
                    if (actionOk) {
                        // battleMode -1 means the item was used in battle, so it ends the turn
                        // like an attack.
                        if (battleMode == -1) {
                            tickBuffs(fighterOrder[0]);
                            popTurn();
                            releaseMenus();
                            autoMode = true;
                            nextState = 15;
                            if (fighterOrder != null && heroCyclers != null && heroCyclers[fighterOrder[0]].statusKind == 1) {
                                setAction(38);
                            }
                            stepTurn();
                            return;
                        }
                        if (memberMenu != null) {
                            memberMenu = null;
                            System.gc();
                        }
                        ((Menu) null).focus();
                        nextState = 22;
                        return;
                    }
                    break;
                }
                if ((Menu) source == null) {
                    handleOtherMenu();
                    return;
                }
                break;
            case 1:
                if ((Menu) source == null) {
                    handleInfoMenu();
                    return;
                }
                if ((Menu) source == null) {
                    switch (index) {
                        case 0:
                            setMessage(skillTable.details[cursorState[0]], 1);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if ((Menu) source == null) {
                    if (ownedItemIds[((Menu) null).getSelectedIndex()] >= 0) {
                        setMessage(itemTable.names[ownedItemIds[((Menu) null).getSelectedIndex()]] + "\u00d7"
                                + itemCountsView[ownedItemIds[((Menu) null).getSelectedIndex()]] + "\n"
                                + itemTable.descriptions[ownedItemIds[((Menu) null).getSelectedIndex()]], 0);
                        return;
                    }
                    floatingMessage = null;
                    setMessage("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reached only for a confirm without a source menu, which Menu never sends: nothing to do.
     */
    private void handleOtherMenu() {
    }

    /**
     * Reached only for a cursor move without a source menu, which Menu never sends: nothing to do.
     */
    private void handleInfoMenu() {
    }


	/**
	 * 使用道具.
	 * 
	 * 
	 */
	public final void useItem() {
		short itemType;
		byte itemId = GameMenuScreen.gridItems[GameMenuScreen.itemCursor];
		byte index = GameState.listPopup.selectedIndex;
		activeUnits.elementAt(index);
		// Handlers clear actionOk when they refuse. A refused item is not used up and does not end
		// the turn.
		actionOk = true;
		// Effect codes 5..19 map to handler sub-types: 8..10 give buffs 1..3, 11..15 give boosts
		// 1..5, and 16..17 give revive 1..2.
		if (itemId >= 0 && (itemType = itemTable.itemTypes[itemId]) >= 5 && itemType <= 19) {
			if (itemType == 5)
				healHp(index, itemId);
			else if (itemType == 6)
				restoreMp(index, itemId);
			else if (itemType == 7) {
				healHp(index, itemId);
				restoreMp(index, itemId);
			} else if (itemType >= 8 && itemType <= 10)
				applyBuff(index, itemId, itemType - 7);
			else if (itemType >= 11 && itemType <= 15)
				boostStat(index, itemId, itemType - 10);
			else if (itemType == 16 || itemType == 17)
				reviveRole(index, itemType - 15);
			else if (itemType == 18)
				curePoison(index);
			else if (itemType == 19)
				cureSleep(index);
			if (actionOk) {
				// Any item that works on the target also clears status 1 on it.
				if (heroCyclers != null && heroCyclers[index] != null)
					if (heroCyclers[index].statusKind == 1)
						heroCyclers[index].statusKind = 0;
				itemCounts[itemId]--;
				// The count is clamped at 0 and the slot is marked -1 once the last one is used.
				if (itemCounts[itemId] <= 0) {
					itemCounts[itemId] = 0;
					ownedItemIds[GameMenuScreen.itemCursor] = -1;
				}
				controller.loadItems();
			}
		}
		// A turn is spent only when the item took effect and battleMode is -1. Then the current
		// fighter's buffs tick, it leaves the queue and the next turn starts.
		if (actionOk && battleMode == -1) {
			nextState = 15;
			Menu.activeMenu = battleMenu;
			controller.setActive(false);
			GameMenuScreen.scene = 0;
			tickBuffs(fighterOrder[0]);
			popTurn();
			releaseMenus();
			autoMode = true;
			nextState = 15;
			// A fighter still poisoned at the end of its item turn takes poison damage (action 38)
			// before the next turn runs.
			if (fighterOrder != null && heroCyclers != null)
				if (heroCyclers[fighterOrder[0]].statusKind == 1)
					setAction(38);
			stepTurn();
		}
	}

	/**
	 * 显示装备信息.
	 * 
	 * 
	 */
	private void showEquipInfo() {
		String equipHint = "";
		int k = ((Menu) null).getSelectedIndex();
		Unit currentRole = getMember(currentMember);
		int i = currentRole.typeIndex;
		short sLevel = itemTable.requiredLevels[((byte[]) null)[k]];
		if (heroLevels[i] >= sLevel)
			equipHint = "已经可以装备";
		else
			equipHint = "暂时无法装备";
		recountItems();
		setMessage(itemTable.names[((byte[]) null)[k]] + "×"
				+ itemCountsView[((byte[]) null)[k]] + "：\n" + "等级要求："
				+ sLevel + "\n" + itemTable.descriptions[((byte[]) null)[k]]
				+ "\n" + equipHint, 2);
	}

	/**
	 * 装备道具.
	 * 
	 * 
	 */
	private void equipItem() {
		itemSlot = ((Menu) null).getSelectedIndex();
		int k = ((Menu) null).getSelectedIndex();
		Unit cr = getMember(currentMember);
		int index = cr.typeIndex;
		short sLevel = itemTable.requiredLevels[((byte[]) null)[k]];
		byte oldItem = equippedItems[index][itemSlot];
		// Everything is checked before any slot changes, so a refused item leaves the equipment as
		// it was.
		if (heroLevels[index] < sLevel) {
			GameState.scriptRunner.showText("等级不足无法装备", 0, false);
			return;
		}
		// The old item's bonus is taken off before the new one is added, so stats do not count
		// both.
		applyItemStats(index, oldItem, -1);
		equippedItems[index][itemSlot] = ((byte[]) null)[k];
		applyItemStats(index, equippedItems[index][itemSlot], 1);
		index = getMember(currentMember).typeIndex;
		for (int i = 0; i < 5; i++) {
			if (equippedItems[index][i] < 0
					|| equippedItems[index][i] >= itemCounts.length) {
				slotItems[i] = -1;
				((byte[]) null)[i] = -1;
				continue;
			}
			((byte[]) null)[i] = (slotItems[i] = equippedItems[index][i]);
		}
		Menu.activeMenu = null;
		nextState = 19;
		GameState.scriptRunner.showText("装备成功！", 0, false);
	}

	/**
	 * Submits command.
	 * 
	 * 
	 * @param keyEvent
	 */
	private void submitCommand(int keyEvent) {
		if (controller.isActive()) {
			controller.handleKey(keyEvent);
			return;
		}
	}

	/**
	 * Heal hp.
	 * 
	 * 
	 * @param roleIdx
	 * @param itemRidx
	 */
	private static void healHp(int roleIdx, int itemRidx) {
		Unit role = ((Unit) activeUnits.elementAt(roleIdx));
		if (role.dead) {
			actionOk = false;
			GameState.scriptRunner.showText("无法使用该物品！", 1000, false);
			return;
		}
		int i = role.typeIndex;
		hpCurrent[i] += itemTable.hpBonuses[itemRidx];
		if (hpCurrent[i] > hpMax[i])
			hpCurrent[i] = hpMax[i];
	}

	/**
	 * Restore mp.
	 * 
	 * 
	 * @param roleIdx
	 * @param itemRidx
	 */
	private static void restoreMp(int roleIdx, int itemRidx) {
		Unit role = ((Unit) activeUnits.elementAt(roleIdx));
		if (role.dead) {
			// With effect 7, healHp has already refused a dead target, so this check keeps the
			// message from showing twice.
			if (actionOk) {
				actionOk = false;
				GameState.scriptRunner.showText("无法使用该物品！", 1000, false);
			}
			return;
		}
		int i = role.typeIndex;
		mpCurrent[i] += itemTable.mpBonuses[itemRidx];
		if (mpCurrent[i] > mpMax[i])
			mpCurrent[i] = mpMax[i];
	}

	/**
	 * Apply buff.
	 * 
	 * 
	 * @param roleIdx
	 * @param itemRidx
	 * @param buffType
	 */
	private void applyBuff(int roleIdx, int itemRidx, int buffType) {
		Unit role = ((Unit) activeUnits.elementAt(roleIdx));
		if (battleMode != 0 && !role.dead) {
			int i = role.typeIndex;
			if (buffType == 1) {
				attackBuffTimer[i] = itemTable.buffTurns[itemRidx];
				// On the fighter whose turn this is, the attack buff gets one extra turn, because
				// useItem ticks that fighter's buffs right after this.
				if (roleIdx == fighterOrder[0]) {
					attackBuffTimer[i]++;
				}
				// Buffs start again from the base value, so using the item twice does not stack.
				// Example: base 50 with +20% gives 60 both times.
				heroAttack[i] = baseAttack[i];
				heroAttack[i] += heroAttack[i] * itemTable.attackBonuses[itemRidx] / 100;
			}
			if (buffType == 2) {
				defenseBuffTimer[i] = itemTable.buffTurns[itemRidx];
				heroDefense[i] = baseDefense[i];
				heroDefense[i] += heroDefense[i] * itemTable.defenseBonuses[itemRidx] / 100;
			}
			if (buffType == 3) {
				speedBuffTimer[i] = itemTable.buffTurns[itemRidx];
				// The speed buff adds a flat amount, unlike the percentage attack and defense
				// buffs.
				heroSpeed[i] = baseSpeed[i];
				heroSpeed[i] += itemTable.speedBonuses[itemRidx];
			}
		} else {
			actionOk = false;
			GameState.scriptRunner.showText("无法使用该物品！", 1000, false);
			return;
		}
	}

	/**
	 * Boost stat.
	 * 
	 * 
	 * @param roleIdx
	 * @param itemRidx
	 * @param boostType
	 */
	private static void boostStat(int roleIdx, int itemRidx, int boostType) {
		if (battleMode == -1) {
			actionOk = false;
			GameState.scriptRunner.showText("无法使用该物品！", 1000, false);
			return;
		}
		Unit role = ((Unit) activeUnits.elementAt(roleIdx));
		int i = role.typeIndex;
		// These raise only the stored values. Current HP and MP stay as they are.
		if (boostType == 1)
			hpMax[i] += itemTable.hpBonuses[itemRidx];
		else if (boostType == 2)
			mpMax[i] += itemTable.mpBonuses[itemRidx];
		else if (boostType == 3)
			heroAttack[i] += itemTable.attackBonuses[itemRidx];
		else if (boostType == 4)
			heroDefense[i] += itemTable.defenseBonuses[itemRidx];
		else if (boostType == 5)
			heroSpeed[i] += itemTable.speedBonuses[itemRidx];
	}

	/**
	 * Revives role.
	 * 
	 * 
	 * @param roleIdx
	 * @param reviveType
	 */
	private void reviveRole(int roleIdx, int reviveType) {
		System.out.println("复活");
		Unit role = ((Unit) activeUnits.elementAt(roleIdx));
		if (role.dead) {
			int i = role.typeIndex;
			role.dead = false;
			System.out.println("vRoleAlive == null" + (aliveIndex == null));
			// aliveIndex[0] holds the number of living units, and slots 1..count hold their
			// indices in ascending order. The list is rebuilt after the revive.
			aliveIndex[0]++;
			for (int k = 0, q = 1; q < aliveIndex[0] + 1; q++)
				for (int i1 = k; i1 < activeUnits.size(); i1++)
					if (!((Unit) activeUnits.elementAt(i1)).dead) {
						aliveIndex[q] = i1;
						k = i1 + 1;
						break;
					}
			GameState
					.log("//--------复活前：HP---------" + hpCurrent[i]
							+ "-----------");
			if (reviveType == 1) {
				// 3/20 is 15%. Example: hpMax 200 restores 30 HP.
				hpCurrent[i] += hpMax[i] * 3 / 20;
				GameState
						.log("//--------回复15％的血后：HP---------"
								+ hpCurrent[i] + "-----------");
			} else if (reviveType == 2) {
				hpCurrent[i] = hpMax[i];
				GameState
						.log("//--------回复100％的血后：HP---------"
								+ hpCurrent[i] + "-----------");
			} else if (reviveType == 3)
				return;
			return;
		}
		if (reviveType != 3) {
			actionOk = false;
			GameState.scriptRunner.showText("无法使用该物品！", 1000, false);
			return;
		}
	}

	/**
	 * Cures poison.
	 * 
	 * 
	 * @param roleIdx
	 */
	private void curePoison(int roleIdx) {
		if (heroCyclers == null || heroCyclers[roleIdx] == null) {
			actionOk = false;
			GameState.scriptRunner.showText("无法使用该物品！", 1000, false);
			return;
		}
		if (heroCyclers[roleIdx].statusKind == 1)
			heroCyclers[roleIdx].statusKind = 0;
		else {
			actionOk = false;
			GameState.scriptRunner.showText("无法使用该物品！", 1000, false);
		}
	}

	/**
	 * Cures sleep.
	 * 
	 * 
	 * @param roleIdx
	 */
	private void cureSleep(int roleIdx) {
		if (heroCyclers == null || heroCyclers[roleIdx] == null) {
			actionOk = false;
			GameState.scriptRunner.showText("无法使用该物品！", 1000, false);
			return;
		}
		if (heroCyclers[roleIdx].statusKind == 2)
			heroCyclers[roleIdx].statusKind = 0;
		else {
			actionOk = false;
			GameState.scriptRunner.showText("无法使用该物品！", 1000, false);
		}
	}

	/**
	 * Computes damage.
	 * 
	 * 
	 * @param type
	 */
	private void computeDamage(int type) {
		if (type == 1) {
			// A Java remainder keeps the sign of the dividend, so nextInt() % 6 is -5..5 and the
			// factor is 90..100%. Example: 200 becomes 180..200.
			heroDefenseRoll = (heroDefense[actors[heroTargetIndex].typeIndex]
					* (95 + GameState.random.nextInt() % 6) / 100);
			if (enemyCasting) {
				enemyAttack = skillTable.baseValues[skillId];
				// The enemy skill power varies by -10..10.
				damageAmount = enemyAttack + GameState.random.nextInt() % 11;
			} else {
				enemyAttackRoll = battleTargets[enemyOrder[0]].hitPower
						* (100 + GameState.random.nextInt() % 10) / 100;
				damageAmount = enemyAttackRoll - heroDefenseRoll;
			}
			if (damageAmount <= 0)
				damageAmount = (GameState.random.nextInt() >>> 1) % 10 + 1;
			// A flagged target takes only 0..49% of the damage, so the result can be 0.
			if (heroDefending[heroTargetIndex])
				damageAmount = damageAmount
						* (((GameState.random.nextInt() >>> 1) + 1) % 50) / 100;
			lastTarget = -1;
		} else {
			if (heroCasting) {
				// The factor here is 96..104%.
				skillDamage = getSkillValue(
						skillId,
						actors[fighterOrder[0]].typeIndex)
						* (100 + GameState.random.nextInt() % 5) / 100;
			} else {
				heroAttackRoll = heroAttack[actors[fighterOrder[0]].typeIndex]
						* (100 + GameState.random.nextInt() % 10) / 100;
				enemyDef = battleTargets[targetIndex].defense
						* (95 + GameState.random.nextInt() % 6) / 100;
				skillDamage = heroAttackRoll - enemyDef;
				if (skillDamage <= 0)
					skillDamage = (GameState.random.nextInt() >>> 1) % 10 + 1;
			}
			damage = skillDamage;
		}
	}

	/**
	 * 准备攻击数值与效果动画.
	 * 
	 * 
	 * @param bigMagicIndex
	 * @param isPlayer
	 */
	private void prepareBattle(int bigMagicIndex, boolean isPlayer) {
		int attackType = 0;
		if (isPlayer) {
			skillDamage = getSkillValue(
					bigMagicIndex, actors[fighterOrder[0]].typeIndex)
					* (100 + GameState.random.nextInt() % 5) / 100;
			if (skillTable.effectTypes[bigMagicIndex] == 2)
				skillDamage = hpMax[targetIndex] * 3 / 20;
		} else {
			if (enemyCasting)
				attackType = 1;
			computeDamage(attackType);
		}
		// Tables store a missing animation as the text "null" as well as a null value.
		if (skillTable.effectAnimations[skillId] != null
				&& !skillTable.effectAnimations[skillId].equals("null")) {
			// The previous effect animation is released before the next one loads, so only one
			// stays loaded.
			if (skillEffectAnim != null) {
				skillEffectAnim.release();
				skillEffectAnim = null;
			}
			skillEffectAnim = Animation.load("/",
					skillTable.effectAnimations[skillId]);
		}
		// The effect restarts from frame 0, and introFrame takes its length from the skill table.
		effectFrame = 0;
		introFrame = skillTable.effectStartPhases[skillId];
	}

	/**
	 * Steps actor.
	 * 
	 * 
	 * @param movingUnit
	 */
	private void stepActor(Unit movingUnit) {
		if (ScriptRunner.isOnScreen(movingUnit)) {
			if (GameState.scriptRunner.canMoveTo(movingUnit))
				if (!movingUnit.inParty)
					moveUnit(movingUnit, movingUnit.reverseDirection);
				else;
			else
				applyRandomMove(movingUnit, 1);
		}
	}

	/**
	 * Finds role by id.
	 * 
	 * 
	 * @param id
	 * @return result of find role by id
	 */
	private static Unit findRoleById(int id) {
		// This returns the first actor with a matching typeIndex, or null if none matches.
		for (int i = 0; i < ScriptRunner.actors.size(); i++) {
			if (((Unit) ScriptRunner.actors.elementAt(i)).typeIndex == id)
				return (Unit) ScriptRunner.actors.elementAt(i);
		}
		return null;
	}

	/**
	 * Init menu.
	 * 
	 * 
	 */
	public final void initMenu() {
		String[] choiceLabels = new String[choiceCount];
		// choiceCount must not exceed choiceOptions.length.
		for (int i = 0; i < choiceCount; i++)
			choiceLabels[i] = choiceOptions[i];
		choiceMenu = new Menu(choiceLabels, 0, 100, choiceCount, 1,
				150);
		choiceMenu.centerX();
		choiceMenu.centerY();
		choiceMenu.scrollingText = true;
		nextState = 106;
	}

	/**
	 * Ticks buffs.
	 * 
	 * 
	 * @param roleIdx
	 */
	private void tickBuffs(int roleIdx) {
		Unit role;
		// -1 stands for "no fighter" and is treated as index 0.
		if (roleIdx == -1)
			roleIdx = 0;
		role = ((Unit) activeUnits.elementAt(roleIdx));
		int i = role.typeIndex;
		if (attackBuffTimer[i] > 0) {
			--attackBuffTimer[i];
			// When a timer reaches 0, the base value comes back. A timer already at 0 is left as
			// it is.
			if (attackBuffTimer[i] == 0) {
				heroAttack[i] = baseAttack[i];
			}
		}
		if (defenseBuffTimer[i] > 0) {
			--defenseBuffTimer[i];
			if (defenseBuffTimer[i] == 0) {
				heroDefense[i] = baseDefense[i];
			}
		}
		if (speedBuffTimer[i] > 0) {
			--speedBuffTimer[i];
			if (speedBuffTimer[i] == 0) {
				heroSpeed[i] = baseSpeed[i];
			}
		}
	}

	/**
	 * Ticks enemy buffs.
	 * 
	 * 
	 * @param idx
	 */
	private void tickEnemyBuffs(int idx) {
		if (enemySprites[idx].hitPowerBoostTurns > 0) {
			--enemySprites[idx].hitPowerBoostTurns;
			// Enemy buffs run out the same way and restore their saved base value.
			if (enemySprites[idx].hitPowerBoostTurns == 0)
				battleTargets[idx].hitPower = enemySprites[idx].savedHitPower;
		}
		if (enemySprites[idx].defenseBoostTurns > 0) {
			--enemySprites[idx].defenseBoostTurns;
			if (enemySprites[idx].defenseBoostTurns == 0)
				battleTargets[idx].defense = enemySprites[idx].savedDefense;
		}
		if (enemySprites[idx].turnSpeedBoostTurns > 0) {
			--enemySprites[idx].turnSpeedBoostTurns;
			if (enemySprites[idx].turnSpeedBoostTurns == 0)
				battleTargets[idx].turnSpeed = enemySprites[idx].savedTurnSpeed;
		}
	}

	/**
	 * 加载技能对应的背景动画.
	 * 
	 * 
	 */
	private void loadSkillBackground() {
		// With no background animation, backgroundSprite is left as it was.
		if (skillTable.backgroundAnimations[skillId] == null
				|| skillTable.backgroundAnimations[skillId].equals("null")) {
			return;
		}
		backgroundSprite = Animation.load("/",
				skillTable.backgroundAnimations[skillId]);
	}

	/**
	 * 释放背景动画.
	 * 
	 * 
	 */
	private void releaseSkillBackground() {
		if (backgroundSprite != null) {
			backgroundSprite.release();
			// Setting the field to null keeps a released animation from being used again and
			// allows a new load.
			backgroundSprite = null;
		}
	}

	/**
	 * Sets action.
	 * 
	 * 
	 * @param actionId
	 */
	public final void setAction(int actionId) {
		actionCode = actionId;
		animPhase = 0;
		autoMode = true;
		switch (actionId) {
		case 25:
			hitsAllTargets = false;
			heroAttacking = true;
			computeDamage(0);
			attackTrack = 1;
			break;
		case 26:
			enemiesHurt = false;
			heroAttacking = false;
			enemyHitsAll = false;
			releaseMenus();
			for (int i = 0; i < actors.length; i++)
				actors[i].markerShown = false;
			nextState = 15;
			enemyAttacking = true;
			// Math.abs(r % count) is 0..count-1, and +1 skips the count slot. aliveIndex[0] must
			// be positive or this divides by zero.
			heroTargetIndex = aliveIndex[Math.abs((GameState.random.nextInt())
					% aliveIndex[0]) + 1];
			computeDamage(1);
			attackTrack = 1;
			break;
		case 27:
			heroesHurt = true;
			break;
		case 28:
			enemiesHurt = true;
			break;
		case 30:
			skillInProgress = true;
			heroCasting = true;
			loadSkillBackground();
			break;
		case 31:
			skillInProgress = true;
			skillId = ScriptRunner.bossData.skillIds[enemyOrder[0]];
			enemyHitsAll = false;
			if (skillTable.targetScopes[skillId] == 2)
				enemyHitsAll = true;
			enemyCasting = true;
			releaseMenus();
			nextState = 15;
			for (int i = 0; i < actors.length; i++)
				actors[i].markerShown = false;
			heroTargetIndex = aliveIndex[Math.abs((GameState.random.nextInt())
					% aliveIndex[0]) + 1];
			prepareBattle(skillId, false);
			loadSkillBackground();
			break;
		case 37:
			int j;
			shuffledPicks = new int[1];
			// 原地打乱候选数组
			int[] pool = shufflePool;
			for (int i = 0; i < pool.length; i++) {
				// j is picked from i..length-1, the Fisher–Yates range.
				j = (GameState.random.nextInt() >>> 1) % (pool.length - i) + i;
				int k = pool[i];
				pool[i] = pool[j];
				pool[j] = k;
			}
			for (int i = 0; i < 1; i++) {
				shuffledPicks[i] = pool[i];
			}
			break;
		case 38:
			heroesHurt = true;
			heroTargetIndex = fighterOrder[0];
			damageAmount = heroCyclers[fighterOrder[0]].poisonDamage
					+ GameState.random.nextInt() % 6;
			if (damageAmount <= 0)
				damageAmount = 1;
			break;
		case 39:
			enemiesHurt = true;
			targetIndex = enemyOrder[0];
			skillDamage = enemySprites[enemyOrder[0]].poisonDamage;
			break;
		}
	}

	/**
	 * 安排角色行动的顺序.
	 * 
	 * 
	 */
	private void scheduleTurns() {
		// Each pass sorts the three rows together, highest gauge first, so ids (row 0), speeds
		// (row 1) and gauges (row 2) stay aligned. If the top gauge has reached 100, that unit
		// acts: its gauge drops by 100 and the loop ends. Otherwise every living unit gains its
		// speed and the pass repeats. Example: speeds 30 and 45 reach 90 and 135 after three
		// passes, so the faster unit acts and keeps 35.
		while (true) {
			int i = 0;
			int j = 0;
			int swapId = 0;
			for (i = 0; i < initiativeTable[2].length - 1; i++)
				for (j = i + 1; j < (initiativeTable[2].length); j++)
					if (initiativeTable[2][i] < initiativeTable[2][j]) {
						swapId = initiativeTable[0][i];
						int swapSpeed = initiativeTable[1][i];
						int swapGauge = initiativeTable[2][i];
						initiativeTable[0][i] = initiativeTable[0][j];
						initiativeTable[1][i] = initiativeTable[1][j];
						initiativeTable[2][i] = initiativeTable[2][j];
						initiativeTable[0][j] = swapId;
						initiativeTable[1][j] = swapSpeed;
						initiativeTable[2][j] = swapGauge;
					}
			// A dead unit at the top gets its gauge zeroed and the sort runs again, so a dead unit
			// is never returned as the next actor.
			if (initiativeTable[2][0] >= 100) {
				if (initiativeTable[0][0] < 3) {
					if (actors[initiativeTable[0][0]].dead) {
						initiativeTable[2][0] = 0;
						continue;
					}
				} else if (battleTargets[initiativeTable[0][0] - 3].dead) {
					initiativeTable[2][0] = 0;
					continue;
				}
				initiativeTable[2][0] = initiativeTable[2][0] - 100;
				break;
			}
			for (i = 0; i < initiativeTable[0].length; i++) {
				// Ids below 3 index actors and ids from 3 up index battleTargets after subtracting
				// 3. Dead units are held at 0 so they never build up a turn.
				if (initiativeTable[0][i] < 3) {
					if (actors[initiativeTable[0][i]].dead) {
						initiativeTable[2][i] = 0;
						continue;
					}
				} else if (battleTargets[initiativeTable[0][i] - 3].dead) {
					initiativeTable[2][i] = 0;
					continue;
				}
				initiativeTable[2][i] = initiativeTable[2][i] + initiativeTable[1][i];
			}
		}
	}

	/**
	 * Builds turn queue.
	 * 
	 * 
	 */
	private void buildTurnQueue() {
		if (actors == null || battleTargets == null)
			return;
		// Party entries take ids 0..partyCount-1 and enemies take i+3, so this layout needs actors
		// to have at most three entries.
		int partyCount = actors.length;
		int enemyCount = battleTargets.length;
		int i = partyCount + enemyCount;
		initiativeTable[0] = new int[i];
		initiativeTable[1] = new int[i];
		initiativeTable[2] = new int[i];
		int m = 0;
		for (i = 0; i < partyCount; i++) {
			initiativeTable[0][m] = i;
			initiativeTable[2][m] = 0;
			initiativeTable[1][m++] = heroSpeed[actors[i].typeIndex];
		}
		for (i = 0; i < enemyCount; i++) {
			initiativeTable[0][m] = i + 3;
			initiativeTable[2][m] = 0;
			initiativeTable[1][m++] = battleTargets[i].turnSpeed;
		}
		scheduleTurns();
		checkWave();
	}

	/**
	 * 推进回合计数，到达指定回合时触发对应的行动或脚本.
	 * 
	 * 
	 */
	private void checkWave() {
		// roundCount counts calls and is raised only after the checks, so the first call compares
		// against 0. Action 32 fires only on a positive lastSelected and while someone is still
		// alive.
		if (lastSelected > 0 && roundCount == lastSelected && aliveIndex[0] > 0)
			applyAction(32);
		if (roundCount == roundScriptRound)
			ScriptRunner.loadScript(currentScript,
					roundScript);
		roundCount++;
	}

    private void stepTurn() {
        // Nothing advances until action 24 has built both sides at animPhase 11.
        if (actors != null && battleTargets != null) {
            scheduleTurns();
            this.turnInRound++;
            // A full pass through the turn order has just ended, so the wave check runs and the
            // status counters of the slot now at the head of the order tick down once.
            if (this.turnInRound == initiativeTable[0].length) {
                checkWave();
                this.turnInRound = 0;

                // slots 0-2 are party members, slots from 3 on are enemies
                if (initiativeTable[0][0] <= 2) {
                    // Status 2 counts down sleepTurns and status 3 counts down status3Turns; the status
                    // clears to 0 only once its counter drops below zero, so a counter of 1 lasts
                    // two more rounds.
                    if (this.heroCyclers[initiativeTable[0][0]].statusKind == 2) {

                        this.heroCyclers[initiativeTable[0][0]].sleepTurns--;
                        if (this.heroCyclers[initiativeTable[0][0]].sleepTurns < 0) {
                            this.heroCyclers[initiativeTable[0][0]].statusKind = 0;
                        }
                    }
                    if (this.heroCyclers[initiativeTable[0][0]].statusKind == 3) {
                        this.heroCyclers[initiativeTable[0][0]].status3Turns--;
                        if (this.heroCyclers[initiativeTable[0][0]].status3Turns < 0) {
                            this.heroCyclers[initiativeTable[0][0]].statusKind = 0;
                        }
                    }
                } else {
                    // Enemy slots are numbered after the three party slots, so slot 4 maps to
                    // enemySprites[1].
                    if (this.enemySprites[initiativeTable[0][0] - 3].statusKind == 2) {

                        this.enemySprites[initiativeTable[0][0] - 3].sleepTurns--;
                        if (this.enemySprites[initiativeTable[0][0] - 3].sleepTurns < 0) {
                            this.enemySprites[initiativeTable[0][0] - 3].statusKind = 0;
                        }
                    }
                    if (this.enemySprites[initiativeTable[0][0] - 3].statusKind == 3) {
                        this.enemySprites[initiativeTable[0][0] - 3].status3Turns--;
                        if (this.enemySprites[initiativeTable[0][0] - 3].status3Turns < 0) {
                            this.enemySprites[initiativeTable[0][0] - 3].statusKind = 0;
                        }
                    }
                }

            }

            // Hands the turn to the head of the order: a party slot fills fighterOrder[0], an
            // enemy slot fills enemyOrder[0]. updateState reads enemyQueueLength 0 with heroQueueLength
            // -1 as "enemy acts".
            if (initiativeTable[0][0] <= 2) {
                fighterOrder[0] = initiativeTable[0][0];
                this.enemyQueueLength = -1;
                this.heroQueueLength = 0;
            } else {
                enemyOrder[0] = initiativeTable[0][0] - 3;
                this.enemyQueueLength = 0;
                this.heroQueueLength = -1;
            }
        }
    }

    private void loadImages() {
        if (faImage == null) {
            faImage = this.loadImage("/fa.png");

        }
        if (enemyHpImage == null) {

            enemyHpImage = this.loadImage("/menu/enemyHP.png");
        }


        if (cursorImage == null) {
            cursorImage = this.loadImage("/menu/fightmenu.png");
        }
        if (fightTextImage == null) {
            fightTextImage = this.loadImage("/menu/fighttext.png");
        }
        if (redDigitsImage == null) {
            redDigitsImage = this.loadImage("/red_num.png");
        }
        if (this.greenDigitsImage == null) {
            this.greenDigitsImage = this.loadImage("/green_num.png");

        }

        this.guangxiaoAnim = Animation.load("/", "guangxiao-baoqi");

        this.hitAnim = Animation.load("/", "hit");
    }

    private void updateState() {
        // enemy turn, unless an action is already playing
        if (this.enemyQueueLength >= 0 && this.heroQueueLength == -1
                && actionCode != 28 && actionCode != 25 && actionCode != 30 && actionCode != 31
                && actionCode != 26 && actionCode != 27 && actionCode != 38 && actionCode != 39) {
            if (targetIndex != -1) {
                clearTargets(targetsHeroes);
            }

            // The unsigned shift makes the value non-negative before the modulo, so the result is
            // always 0..99; a plain % could give a negative roll.
            int randomValue = GameState.random.nextInt() >>> 1;

            randomValue = randomValue % 100;
            this.hasSkillTrigger = false;


            if

            (bossBattle) {
                if (ScriptRunner.bossData.skillIds[enemyOrder[0]] >= 0) {

                    // A chance of 30 fires the skill for rolls 0..29, about 30 in 100 turns. A
                    // negative skill id always falls back to a plain attack.
                    if (randomValue < ScriptRunner.bossData.skillChances[enemyOrder[0]]) {
                        System.out.println("如果Boss技能ID号不为0，并且随机数满足条件,Boss释放技能");
                        this.skillId = ScriptRunner.bossData.skillIds[enemyOrder[0]];

                        setAction(31);
                    } else
                        setAction(26);

                } else
                    setAction(26);
            } else
                setAction(26);

            tickEnemyBuffs(this.enemyOrder[0]);

        }

        // party member turn, unless an action is already playing
        if (fighterOrder != null && fighterOrder[0] >= 0
                && actionCode != 28 && actionCode != 25 && actionCode != 30 && actionCode != 31
                && actionCode != 26 && actionCode != 27 && actionCode != 38 && actionCode != 39
                && actionCode != 37 && actionCode != 40) {
            this.actors[fighterOrder[0]].markerShown = true;
            // The pre-battle script runs once a battle: setting bossScriptStarted to 1 keeps it
            // from starting again on the next tick; endBattle puts 0 back.
            if (!escapeAllowed && bossScriptStarted == 0 && !bossScript.equals("")) {
                bossScriptStarted = 1;

                ScriptRunner.loadScript(currentScript, bossScript);
            } else {
                // The menu is built only when none exists, so an open menu keeps its state across
                // ticks.
                if (battleMenu == null) {
                    createMainMenu();
                }
            }
        }


        // While heroCasting or enemyCasting is set and introFlashDone is not, the increment is
        // undone and the animation phase stays frozen.
        this.animPhase++;
        if ((heroCasting || enemyCasting) && !this.introFlashDone) {
            this.animPhase--;
        }


        // Each action waits until its animation has played out before applyAction resolves it and
        // moves on.
        switch (actionCode) {
            default:

                return;
            case 26: {
                // The attack ends when the acting enemy's animation has run the length of its
                // attackTrack.
                if (this.animPhase >= this.enemyAnimations[enemyOrder[0]].frameCount(this.attackTrack)) {
                    applyAction(26);
                }

                break;
            }
            case 25: {

                if (this.animPhase >= this.bodySprites[fighterOrder[0]].frameCount(this.attackTrack)) {
                    applyAction(25);
                }

                break;
            }
            // This action and 39 have no animation of their own and end after a fixed 3 ticks.
            case 28:


                if (this.animPhase >= 3) {
                    applyAction(28);
                }

                break;
            case 27:

            {
                // Uses track 3 of the body sprite of heroTargetIndex, not the acting fighter's
                // attackTrack.
                if (this.animPhase >= this.bodySprites[heroTargetIndex].frameCount(3)) {
                    applyAction(27);
                }

            }
            break;
            case 37:
            case 40:
                break;
            case 24:
                // heroDefending is reset on every tick of the setup, not only once.
                this.heroDefending = new boolean[]{false, false, false};
                battleMode = -1;
                // Setup is spread over ticks so loading does not stall one frame: the background
                // at phase 9, the interface images at 10, both sides at 11.
                if (this.animPhase == 9) {
                    if (battlefieldImage == null) {
                        this.battlefieldImage = loadImage("/battlefield" + battlefieldId + ".png");
                    }
                }
                if (this.animPhase == 10) {

                    this.fightLineImage = DrawUtil.loadImage("/menu/fightline.png");
                    this.frameImage = DrawUtil.loadImage("/menu/fightcont.png");
                    this.fightHpImage = DrawUtil.loadImage("/menu/fightHP.png");
                    this.fightMpImage = DrawUtil.loadImage("/menu/fightMP.png");
                    this.fightPlanImage = this.loadImage("/menu/fightPlan.png");

                    for (int i = 0; i < activeUnits.size(); ++i) {
                        Unit partyUnit = (Unit) activeUnits.elementAt(i);
                        // Each party unit's map is cleared before the battle.
                        partyUnit.map = null;
                    }

                    this.loadImages();
                }

                if (this.animPhase == 11) {
                    // Copies the stats of exactly four hero slots; the source arrays need at least
                    // four entries.
                    for (int i = 0; i < 4; ++i) {
                        this.baseAttack[i] = heroAttack[i];
                        this.baseDefense[i] = heroDefense[i];
                        this.baseSpeed[i] = heroSpeed[i];
                    }

                    int extraBosses = 0;
                    Unit[] monsterData = new Unit[3];

                    // A sceneEnemyIds[0] of 0 means a normal encounter whose role comes from facedActorId;
                    // otherwise up to three bosses load, with -1 marking an empty boss slot.
                    if (sceneEnemyIds[0] == 0) {
                        monsterData[0] = GameState.scriptRunner.getActor(facedActorId);
                    } else {
                        System.out.println("第一个BOSS = " + ScriptRunner.bossData.ids[0]);
                        monsterData[0] = findRoleById(ScriptRunner.bossData.ids[0]);
                        if (ScriptRunner.bossData.ids[1] != -1) {
                            System.out.println("第二个BOSS = " + ScriptRunner.bossData.ids[1]);
                            monsterData[1] = findRoleById(ScriptRunner.bossData.ids[1]);
                            ++extraBosses;
                        }

                        if (ScriptRunner.bossData.ids[2] != -1) {
                            monsterData[2] = findRoleById(ScriptRunner.bossData.ids[2]);
                            System.out.println("第三个BOSS = " + ScriptRunner.bossData.ids[2]);
                            ++extraBosses;
                        }
                    }

                    int count;
                    int slot = 0;
                    // Without boss data or without bossBattle the fight uses random monsters,
                    // even if boss ids were read.
                    if (monsterData[0] == null || !bossBattle) {

                        System.out.println(" 不是BOSS战");
                        // The remainder lies in -2..2, so the absolute value plus one gives 1..3
                        // enemies.
                        count = Math.abs(GameState.random.nextInt() % 3) + 1;
                        battleTargets = new Unit[count];
                        enemyHp = new int[count];
                        this.enemyAnimations = new Animation[count];
                        for (int k = 0; k < count; ++k) {
                            int pick = Math.abs(GameState.random.nextInt() % SharedData.monsterTypes.length);
                            battleTargets[slot] = new Unit(SharedData.monsterTypes[pick], k);
                            battleTargets[slot].fullHealth = battleTargets[slot].maxHealth;
                            enemyHp[slot] = battleTargets[slot].maxHealth;

                            this.enemyAnimations[slot] = Animation.load("/", dataBank.names[battleTargets[slot].typeIndex]);
                            this.enemySprites[slot] = new Cycler(this.enemyAnimations[slot]);
                            ++slot;
                        }
                    } else {
                        System.out.println("战斗前废话一下 saying = " + bossBattle);
                        // With bossIds {7, -1, 9} the count is 2 and monsterData[1] is null, so
                        // the second enemy falls back to the first monster type.
                        count = extraBosses + 1;
                        battleTargets = new Unit[count];
                        enemyHp = new int[count];
                        this.enemyAnimations = new Animation[count];

                        for (int l = 0; l < count; ++l) {
                            if (monsterData[l] != null && monsterData[l].typeIndex != -1) {
                                battleTargets[slot] = new Unit(monsterData[l].typeIndex, l);
                            } else {
                                battleTargets[slot] = new Unit(SharedData.monsterTypes[0], l);
                            }

                            // Each enemy starts at full health. fullHealth keeps the maximum, and
                            // enemyHp tracks the current HP.
                            battleTargets[slot].fullHealth = battleTargets[slot].maxHealth;
                            enemyHp[slot] = battleTargets[slot].maxHealth;
                            this.enemyAnimations[slot] = Animation.load("/", dataBank.names[battleTargets[slot].typeIndex]);
                            this.enemySprites[slot] = new Cycler(this.enemyAnimations[slot]);
                            ++slot;

                        }
                    }

                    int size = activeUnits.size();
                    fighterOrder = new int[size];
                    this.heroHeadImages = new Image[size];
                    actors = new Unit[size];
                    enemyOrder = new int[battleTargets.length];


                    for (int j = 0; j < size; ++j) {
                        Unit partyMember = (Unit) activeUnits.elementAt(j);
                        actors[j] = partyMember;
                        // -1 in fighterOrder and enemyOrder means no one is acting yet.
                        fighterOrder[j] = -1;
                        partyMember.markerShown = false;
                    }
                    this.bodySprites = new Animation[size];
                    for (int j = 0; j < size; ++j) {
                        this.bodySprites[j] = Animation.load("/", dataBank.names[((Unit) activeUnits.elementAt(j)).typeIndex]);
                        this.heroCyclers[j] = new Cycler(this.bodySprites[j]);
                        this.heroHeadImages[j] = this.loadImage(
                                "/fightHead/roleT" + actors[j].portraitId + ".png");
                    }
                    this.monsterTurns = new int[battleTargets.length];

                    for (int i2 = 0; i2 < battleTargets.length; ++i2) {
                        enemyOrder[i2] = -1;
                        this.monsterTurns[i2] = 0;
                        battleTargets[i2].markerShown = false;
                    }
                    buildAliveList();
                    // entry 0 holds the enemy count, the rest the enemy indices
                    this.aliveEnemies = new int[battleTargets.length + 1];
                    // With three enemies this gives {3, 0, 1, 2}.
                    for (int i2 = 0; i2 < this.aliveEnemies.length; ++i2) {
                        if (i2 == 0) {
                            this.aliveEnemies[i2] = battleTargets.length;
                        } else {
                            this.aliveEnemies[i2] = i2 - 1;
                        }
                    }
                }

                // Setup resolves on the first tick after phase 11, so every stage has run once.
                if (this.animPhase <= 11) {
                    return;
                } else {
                    applyAction(24);
                    return;
                }

            case 38: {
                if (this.animPhase >= this.bodySprites[heroTargetIndex].frameCount(3)) {
                    applyAction(38);
                }

                return;
            }
            case 39:

                if (this.animPhase >= 3) {
                    applyAction(39);
                }

                return;
            case 29:
                applyAction(29);
                return;
            case 30: {


                // Skill actions use the skill's own caster track and wait strictly past the
                // duration, one tick longer than plain attacks.
                if (this.animPhase > this.bodySprites[fighterOrder[0]].frameCount(skillTable.casterActions[this.skillId])) {
                    applyAction(30);
                }

                return;
            }
            case 31: {
                if (this.animPhase > this.enemyAnimations[enemyOrder[0]].frameCount(skillTable.casterActions[this.skillId])) {
                    applyAction(31);
                }
            }
        }


    }

    // entry 0 holds the number of living party members, the rest their indices
    public final void buildAliveList() {
        // For three units where only the second is dead this gives {2, 0, 2, -1}: unused trailing
        // entries stay -1.
        this.aliveIndex = new int[activeUnits.size() + 1];
        int i = 1;
        for (int k = 0; k < this.aliveIndex.length; ++k) {
            if (k == 0) {
                this.aliveIndex[k] = 0;
            } else {
                this.aliveIndex[k] = -1;
                if (!((Unit) activeUnits.elementAt(k - 1)).dead) {
                    this.aliveIndex[0] += 1;
                    this.aliveIndex[i] = k - 1;
                    ++i;
                }
            }
        }
    }

    private static void releaseResources() {
        TileMap.cache = null;
        GameState.tileMap.images[0] = null;
    }

    private void applyAction(int action) {
        // Cleared on every action; only action 30 sets it again, before its chained action 28.
        actionCode = -1;
        if (!heroCasting) {
            // animPhase is kept while heroCasting is set.
            animPhase = 0;
        }

        switch (action) {
            case 24:
                inputLocked = false;
                nextState = 15;
                // The boss track plays only when escape is not allowed.
                GameState.backgroundMusic.playTrack(!escapeAllowed);
                releaseResources();
                break;
            case 25:
                heroAttacking = false;
                actors[fighterOrder[0]].stopMoving();
                enemyHp[targetIndex] -= damage;
                if (enemyHp[targetIndex] < 0) {
                    enemyHp[targetIndex] = 0;
                }

                battleTargets[targetIndex].maxHealth = enemyHp[targetIndex];
                setAction(28);
                break;
            case 26:
                enemyAttacking = false;
                setAction(27);
                break;
            case 27: {
                skillInProgress = false;
                if (battleTargets[enemyOrder[0]].attack < 0) {
                    battleTargets[enemyOrder[0]].attack = 0;
                }

                heroesHurt = false;
                actionCount = 0;
                int idx = actors[heroTargetIndex].typeIndex;
                int iCnt;
                // With enemyHitsAll, damageAmount hits every living hero and each one gets the skill
                // status; otherwise only heroTargetIndex is hit.
                if (enemyHitsAll) {
                    for (iCnt = 0; iCnt < actors.length; iCnt++) {
                        if (!actors[iCnt].dead) {
                            hpCurrent[actors[iCnt].typeIndex] -= damageAmount;
                            if (hpCurrent[actors[iCnt].typeIndex] < 0) {
                                hpCurrent[actors[iCnt].typeIndex] = 0;
                            }

                            // A hit clears status 3 before the skill's own status is applied, so
                            // the same skill can set it again.
                            if (heroCyclers[iCnt].statusKind == 3) {
                                heroCyclers[iCnt].statusKind = 0;
                            }

                            applySkill(iCnt);
                        }
                    }
                } else {
                    hpCurrent[actors[heroTargetIndex].typeIndex] -= damageAmount;
                    if (hpCurrent[actors[heroTargetIndex].typeIndex] < 0) {
                        hpCurrent[actors[heroTargetIndex].typeIndex] = 0;
                    }

                    if (heroCyclers[heroTargetIndex].statusKind == 3) {
                        heroCyclers[heroTargetIndex].statusKind = 0;
                    }

                    applySkill(heroTargetIndex);
                }

                skillId = -1;

                // With enemyHitsAll, every living hero is checked for death. Otherwise only
                // heroTargetIndex is checked, and the loop stops at the first living hero.
                for (iCnt = 0; iCnt < actors.length; iCnt++) {
                    if (!actors[iCnt].dead) {
                        if (enemyHitsAll) {
                            heroTargetIndex = iCnt;
                        }

                        if (hpCurrent[actors[heroTargetIndex].typeIndex] <= 0) {
                            hpCurrent[actors[heroTargetIndex].typeIndex] = 0;
                            actors[heroTargetIndex].dead = true;
                            aliveIndex[0]--;
                            // inputLocked stays set while the menus are released.
                            inputLocked = true;
                            releaseMenus();
                            inputLocked = false;
                            if (aliveIndex[0] <= 0) {
                                aliveIndex[0] = 0;
                                applyAction(32);
                                return;
                            }

                            int foundIndex = -1;

                            int i;
                            for (i = 0; i <= heroQueueLength; i++) {
                                if (fighterOrder[i] == heroTargetIndex) {
                                    foundIndex = i;
                                    break;
                                }
                            }

                            // The dead hero is removed from the turn queue by shifting later
                            // entries left; heroQueueLength is not changed here.
                            if (foundIndex >= 0) {
                                for (i = foundIndex; i < heroQueueLength; i++) {
                                    fighterOrder[i] = fighterOrder[i + 1];
                                }
                            }

                            foundIndex = -1;

                            // The search runs up to aliveIndex[0] + 1 because the count has
                            // already been decremented while the dying id is still in the list.
                            for (i = 1; i <= aliveIndex[0] + 1; i++) {
                                if (aliveIndex[i] == heroTargetIndex) {
                                    foundIndex = i;
                                    break;
                                }
                            }

                            if (foundIndex >= 0) {
                                for (i = foundIndex; i < aliveIndex[0] + 1; i++) {
                                    aliveIndex[i] = aliveIndex[i + 1];
                                }
                            }

                            // After the decrement, aliveIndex[0] is the new count, so the last
                            // slot that held an id is aliveIndex[0] + 1, and it is reset to -1 as
                            // the end marker. For example, with ids 0, 1 and 2 in slots 1 to 3 and
                            // a count of 3, removing 1 leaves a count of 2, slots 1 and 2 holding
                            // 0 and 2, and slot 3 set to -1.
                            aliveIndex[aliveIndex[0] + 1] = -1;
                        }

                        if (!enemyHitsAll) {
                            break;
                        }
                    }
                }

                if (hpCurrent[idx] >= 0) {
                    battleTargets[enemyOrder[0]].markerShown = false;
                    monsterTurns[enemyOrder[0]] = 0;
                    for (iCnt = 0; iCnt < enemyQueueLength; iCnt++) {
                        enemyOrder[iCnt] = enemyOrder[iCnt + 1];
                    }
                }

                heroTargetIndex = -1;
                inputLocked = false;
                // After an enemy action, if the next enemy in the queue has status 1, it takes its
                // tick through action 39.
                if (enemySprites[enemyOrder[0]].statusKind == 1) {
                    setAction(39);
                }
                break;
            }
            case 28: {
                skillInProgress = false;
                enemiesHurt = false;
                attacking = false;
                if (heroCasting) {
                    heroCasting = false;
                }

                actionCount = 0;
                int enemyRemoved = 0;
                Unit[] tt = battleTargets;
                // targetIndex is saved before the loop because with hitsAllTargets the loop moves it,
                // and the queue check below must look at the original target.
                int battleIdx = targetIndex;
                if (targetsHeroes) {
                    tt = actors;

                    for (int idxx = 0; idxx < actors.length; idxx++) {
                        // Dead heroes are skipped unless the skill's effectTypes entry is 2. With a
                        // targetScopes entry of 1, the loop jumps to targetIndex and stops after
                        // that one hero. Healing is capped at hpMax.
                        if (actors[idxx].dead && skillTable.effectTypes[skillId] != 2) {
                            continue;
                        }

                        if (skillTable.targetScopes[skillId] == 1) {
                            idxx = targetIndex;
                        }

                        int typeIndex = actors[idxx].typeIndex;
                        hpCurrent[typeIndex] += skillDamage;
                        if (hpCurrent[typeIndex] > hpMax[typeIndex]) {
                            hpCurrent[typeIndex] = hpMax[typeIndex];
                        }

                        if (skillTable.targetScopes[skillId] == 1) {
                            break;
                        }
                    }
                } else {
                    for (int idxx = 0; idxx < battleTargets.length; idxx++) {
                        if (battleTargets[idxx].dead) {
                            continue;
                        }

                        // With hitsAllTargets, the action hits every living enemy and targetIndex
                        // follows the loop. Otherwise the loop stops at the first living enemy,
                        // and only targetIndex is affected.
                        if (hitsAllTargets) {
                            targetIndex = idxx;
                        }

                        // A hit clears enemy status 3 before any new status from the skill is
                        // applied.
                        if (enemySprites[targetIndex].statusKind == 3) {
                            enemySprites[targetIndex].statusKind = 0;
                        }

                        // Same status rules as applySkill, applied to the enemy. hitPowerBoostTurns
                        // and savedHitPower hold the hit-power timer and saved value,
                        // turnSpeedBoostTurns and savedTurnSpeed the turn speed, defenseBoostTurns
                        // and savedDefense the defense; a new boost restores the other two.
                        if (skillId != -1 && skillTable.statusKinds[skillId] != 0) {
                            switch (skillTable.statusKinds[skillId]) {
                                case 1:
                                    if (enemySprites[targetIndex].statusKind != 1) {
                                        enemySprites[targetIndex].statusKind = 1;
                                        enemySprites[targetIndex].poisonTurns = skillTable.statusTurns[skillId];
                                        enemySprites[targetIndex].poisonDamage = skillTable.statusValues[skillId];
                                    }
                                    break;
                                case 2:
                                    if (enemySprites[targetIndex].statusKind != 2) {
                                        enemySprites[targetIndex].statusKind = 2;
                                        enemySprites[targetIndex].sleepTurns = skillTable.statusTurns[skillId];
                                    }
                                    break;
                                case 3:
                                    if (enemySprites[targetIndex].statusKind != 3) {
                                        enemySprites[targetIndex].statusKind = 3;
                                        enemySprites[targetIndex].status3Turns = skillTable.statusTurns[skillId];
                                    }
                                    break;
                                case 4:
                                    enemySprites[targetIndex].hitPowerBoostTurns = skillTable.statusTurns[skillId];
                                    enemySprites[targetIndex].savedHitPower = battleTargets[targetIndex].hitPower;
                                    battleTargets[targetIndex].hitPower += skillTable.statusValues[skillId];
                                    if (enemySprites[targetIndex].turnSpeedBoostTurns != 0) {
                                        enemySprites[targetIndex].turnSpeedBoostTurns = 0;
                                        battleTargets[targetIndex].turnSpeed = enemySprites[targetIndex].savedTurnSpeed;
                                    }

                                    if (enemySprites[targetIndex].defenseBoostTurns != 0) {
                                        enemySprites[targetIndex].defenseBoostTurns = 0;
                                        battleTargets[targetIndex].defense = enemySprites[targetIndex].savedDefense;
                                    }
                                    break;
                                case 5:
                                    enemySprites[targetIndex].turnSpeedBoostTurns = skillTable.statusTurns[skillId];
                                    enemySprites[targetIndex].savedTurnSpeed = battleTargets[targetIndex].turnSpeed;
                                    battleTargets[targetIndex].turnSpeed += skillTable.statusValues[skillId];
                                    if (enemySprites[targetIndex].hitPowerBoostTurns != 0) {
                                        enemySprites[targetIndex].hitPowerBoostTurns = 0;
                                        battleTargets[targetIndex].hitPower = enemySprites[targetIndex].savedHitPower;
                                    }

                                    if (enemySprites[targetIndex].defenseBoostTurns != 0) {
                                        enemySprites[targetIndex].defenseBoostTurns = 0;
                                        battleTargets[targetIndex].defense = enemySprites[targetIndex].savedDefense;
                                    }
                                    break;
                                case 6:
                                    enemySprites[targetIndex].defenseBoostTurns = skillTable.statusTurns[skillId];
                                    enemySprites[targetIndex].savedDefense = battleTargets[targetIndex].defense;
                                    battleTargets[targetIndex].defense += skillTable.statusValues[skillId];
                                    if (enemySprites[targetIndex].hitPowerBoostTurns != 0) {
                                        enemySprites[targetIndex].hitPowerBoostTurns = 0;
                                        battleTargets[targetIndex].hitPower = enemySprites[targetIndex].savedHitPower;
                                    }

                                    if (enemySprites[targetIndex].turnSpeedBoostTurns != 0) {
                                        enemySprites[targetIndex].turnSpeedBoostTurns = 0;
                                        battleTargets[targetIndex].turnSpeed = enemySprites[targetIndex].savedTurnSpeed;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (enemyHp[targetIndex] <= 0) {
                            battleTargets[targetIndex].dead = true;
                            aliveEnemies[0]--;
                            // When the last enemy falls, the victory branch runs and then returns,
                            // skipping the queue updates and the turn advance.
                            if (aliveEnemies[0] <= 0) {
                                applyAction(32);

                                for (int unitIdx = 0; unitIdx < activeUnits.size(); unitIdx++) {
                                    activeUnits.elementAt(unitIdx);
                                }

                                return;
                            }

                            int i;
                            int foundSlot = -1;

                            for (i = 0; i <= enemyQueueLength; i++) {
                                if (enemyOrder[i] == targetIndex) {
                                    foundSlot = i;
                                    break;
                                }
                            }

                            if (foundSlot >= 0) {
                                for (i = foundSlot; i < enemyQueueLength; i++) {
                                    enemyOrder[i] = enemyOrder[i + 1];
                                }
                            }

                            foundSlot = -1;

                            for (i = 1; i <= aliveEnemies[0] + 1; i++) {
                                if (aliveEnemies[i] == targetIndex) {
                                    foundSlot = i;
                                    break;
                                }
                            }

                            if (foundSlot >= 0) {
                                for (i = foundSlot; i < aliveEnemies[0] + 1; i++) {
                                    aliveEnemies[i] = aliveEnemies[i + 1];
                                }
                            }

                            // Same end-marker rule as the hero list: after the decrement the old
                            // last slot is aliveEnemies[0] + 1, and it is set to -1.
                            aliveEnemies[aliveEnemies[0] + 1] = -1;
                            enemyRemoved = 1;
                        }

                        if (!hitsAllTargets) {
                            break;
                        }
                    }
                }

                skillId = -1;
                hitsAllTargets = false;
                // The hero queue moves on when the target still has health or an enemy was removed
                // this turn.
                if (tt[battleIdx].maxHealth > 0 || enemyRemoved != 0) {
                    actors[fighterOrder[0]].markerShown = false;

                    for (int pos = 0; pos < heroQueueLength; pos++) {
                        fighterOrder[pos] = fighterOrder[pos + 1];
                    }
                }

                targetIndex = -1;
                targetsHeroes = false;
                inputLocked = false;
                // After a hero action, if the next hero in the queue has status 1, it takes its
                // tick through action 38.
                if (heroCyclers[fighterOrder[0]].statusKind == 1) {
                    setAction(38);
                }
                break;
            }
            case 29:
                heroesHurt = false;
                enemiesHurt = false;
                battleWon = true;
                escapeAllowed = true;
                for (int i = 0; i < activeUnits.size(); i++) {
                    activeUnits.elementAt(i);
                }

                // With heroes still alive, pending map music is resumed and its id cleared.
                // Otherwise the end sound plays. Both paths reset the battle state and switch to
                // state 18.
                if (aliveIndex[0] > 0) {
                    if (sceneEnemyIds[0] >= 0 && bossScript != null) {
                        if (bossBattle) {
                            ScriptRunner.loadScript(currentScript, bossScript);
                        }

                        sceneEnemyIds[0] = -1;
                    }

                    bossBattle = false;
                    nextState = 18;
                    resetBattleStatics();
                    endBattle();
                    stepsSinceBattle = 0;
                    inputLocked = false;
                    break;
                }

                bossBattle = false;
                sceneEnemyIds[0] = -1;
                resetBattleStatics();
                endBattle();
                stepsSinceBattle = 0;
                nextState = 18;
                inputLocked = false;
                ScriptRunner.loadScript(coPack, "/end.s");
                break;
            case 30:
                // introFlashDone is kept for skills 5, 6, 17 and 18 and cleared for all others.
                if (skillId != 5 && skillId != 6 && skillId != 17 && skillId != 18) {
                    introFlashDone = false;
                }

                heroCasting = false;
                attacking = true;
                // effectTypes equal to 0 marks a damaging skill. Damage lands here, so enemyHp is
                // already lowered when action 28 checks for deaths; with hitsAllTargets it is spread
                // over all enemies.
                if (skillTable.effectTypes[skillId] == 0) {
                    if (hitsAllTargets) {
                        for (int idxx = 0; idxx < battleTargets.length; idxx++) {
                            enemyHp[idxx] -= damage;
                            if (enemyHp[idxx] < 0) {
                                enemyHp[idxx] = 0;
                            }

                            battleTargets[idxx].maxHealth = enemyHp[idxx];
                        }
                    } else {
                        enemyHp[targetIndex] -= damage;
                        if (enemyHp[targetIndex] < 0) {
                            enemyHp[targetIndex] = 0;
                        }

                        battleTargets[targetIndex].maxHealth = enemyHp[targetIndex];
                    }
                }

                actionCode = 28;
                releaseSkillBackground();
                setAction(28);
                break;
            case 31:
                enemyCasting = false;
                System.gc();
                introFlashDone = false;
                releaseSkillBackground();
                setAction(27);
                break;
            case 32:
                hitsAllTargets = false;
                heroesHurt = false;
                enemiesHurt = false;
                inputLocked = true;
                autoMode = false;
                menuActive = true;
                if (aliveIndex[0] > 0) {
                    int enemySum = 0;
                    int iCnt;

                    for (iCnt = 0; iCnt < battleTargets.length; iCnt++) {
                        enemySum += battleTargets[iCnt].hitPower;
                    }

                    // The base reward is the sum of enemy hitPower raised by a random 0 to 19
                    // percent. hitPower 120 and 80 with a roll of 7 give 200 * 107 / 100 = 214. If
                    // the result is not positive, a random 0 to 19 is used instead.
                    int rewardAmount = (enemySum * (100 + Math.abs(GameState.random.nextInt()) % 20)) / 100;
                    if (rewardAmount <= 0) {
                        rewardAmount = (GameState.random.nextInt() >>> 1) % 20;
                    }

                    // A positive rewardOverride replaces the rolled value, but it is still scaled
                    // by expRewardLevel, difficulty and the halving below.
                    if (rewardOverride > 0) {
                        rewardAmount = rewardOverride;
                    }

                    // expRewardLevel 1 doubles the amount, 2 quadruples it and 3 multiplies it by
                    // five; any other value leaves it unchanged.
                    if (expRewardLevel == 1) {
                        rewardAmount <<= 1;
                    } else if (expRewardLevel == 2) {
                        rewardAmount <<= 2;
                    } else if (expRewardLevel == 3) {
                        rewardAmount *= 5;
                    }

                    // difficulty 1 adds half, so 214 becomes 321, and difficulty 2 doubles the
                    // amount.
                    if (difficulty == 1) {
                        rewardAmount = (rewardAmount * 3) / 2;
                    } else if (difficulty == 2) {
                        rewardAmount <<= 1;
                    }

                    for (iCnt = 0; iCnt < activeUnits.size(); iCnt++) {
                        Unit checkedUnit = (Unit) activeUnits.elementAt(iCnt);
                        if (checkedUnit.dead) {
                            rewardAmount /= 2; // 队伍中有阵亡角色，则经验奖励减半
                            break;
                        }
                    }

                    // Each hero gets 1.2 times the reward as experience, rounded down, so 214
                    // gives 256.
                    int expReward = (rewardAmount * 12) / 10;
                    enemySum = 0;

                    for (iCnt = 0; iCnt < battleTargets.length; iCnt++) {
                        enemySum += battleTargets[iCnt].fullHealth / 5;
                    }

                    // Money is the sum of a fifth of each enemy fullHealth, plus a random extra
                    // below a fifth of that sum. fullHealth 100 and 150 give 50, so the reward is
                    // 50 to 59 coins; a sum below 5 has no extra.
                    int tt = enemySum + (enemySum < 5 ? 0 : Math.abs(GameState.random.nextInt()) % (enemySum / 5));
                    addMoney(tt);
                    textBuffer = new StringBuffer();
                    // One row per loot entry, holding the item id and how many dropped, so the
                    // message lists each dropped row once.
                    int[][] dropCounts = new int[SharedData.lootCount][2];

                    // Each SharedData.lootTable row holds an item id and a percent chance, and one
                    // 0 to 99 roll per row decides the drop. Stored counts stop at 99, but the
                    // message still reports the drop.
                    for (iCnt = 0; iCnt < SharedData.lootCount; iCnt++) {
                        int dropRoll = Math.abs(GameState.random.nextInt()) % 100;
                        if (dropRoll < SharedData.lootTable[iCnt][1]) {
                            dropCounts[iCnt][0] = SharedData.lootTable[iCnt][0];
                            dropCounts[iCnt][1]++;
                            if (itemCounts[SharedData.lootTable[iCnt][0]] < 99) {
                                itemCounts[SharedData.lootTable[iCnt][0]]++;
                            }
                        }
                    }

                    if (ScriptRunner.getVar("xuantie") == 2 && itemCounts[84] >= 8) {
                        ScriptRunner.setVar("xuantie", 1);
                    }

                    for (iCnt = 0; iCnt < SharedData.lootCount; iCnt++) {
                        if (dropCounts[iCnt][1] > 0) {
                            textBuffer.append(new StringBuffer().append("得到：")
                                    .append(itemTable.names[dropCounts[iCnt][0]]).append("X").append(dropCounts[iCnt][1])
                                    .append("\n").toString());
                        }
                    }

                    textBuffer.append(new StringBuffer().append("得到铜钱：").append(tt).append("\n").toString());

                    for (iCnt = 0; iCnt < actors.length; iCnt++) {
                        textBuffer.append(new StringBuffer().append(actors[iCnt].typeName).append(" ")
                                .append("经验：").append("+").append(expReward).toString());
                        if (iCnt < actors.length - 1) {
                            textBuffer.append("\n");
                        }
                    }

                    logLines = DrawUtil.wrapText(textBuffer.toString(), 210);

                    // At battle end, all four slots get their three boosted stats restored from
                    // the saved base values and their timers cleared, so no boost outlasts the
                    // battle.
                    for (iCnt = 0; iCnt < 4; iCnt++) {
                        // clear stat buffs
                        speedBuffTimer[iCnt] = 0;
                        defenseBuffTimer[iCnt] = 0;
                        attackBuffTimer[iCnt] = 0;
                        heroAttack[iCnt] = baseAttack[iCnt];
                        heroDefense[iCnt] = baseDefense[iCnt];
                        heroSpeed[iCnt] = baseSpeed[iCnt];
                    }

                    if (ScriptRunner.getVar("qingshe") == 2) {
                        for (iCnt = 0; iCnt < battleTargets.length; iCnt++) {
                            // Every enemy of type 66 adds one to qingshecount until it reaches 10.
                            // At that point qingshe switches to 1 and counting stops.
                            if (battleTargets[iCnt].typeIndex == 66 && ScriptRunner.getVar("qingshecount") < 10) {
                                ScriptRunner.setVar("qingshecount", ScriptRunner.getVar("qingshecount") + 1);
                                if (ScriptRunner.getVar("qingshecount") == 10) {
                                    ScriptRunner.setVar("qingshe", 1);
                                    break;
                                }
                            }
                        }
                    }

                    Vector tempvec = new Vector(10);

                    for (iCnt = 0; iCnt < actors.length; iCnt++) {
                        int heroType = actors[iCnt].typeIndex;
                        // Entries at 50 or more receive no experience and produce no level-up
                        // line.
                        if (heroLevels[heroType] >= 50) {
                            continue;
                        }

                        int levelBefore = heroLevels[heroType];

                        // experience is added in steps of 500, each step may raise one level
                        for (int expStep = 0; expStep <= expReward / 500; expStep++) {
                            if (expStep == expReward / 500) {
                                expArray[heroType] += expReward % 500;
                            } else {
                                expArray[heroType] += 500L;
                            }

                            // The threshold is checked after every step, so each 500-point step
                            // can unlock at most once. An expReward of 1234 is added as 500, 500
                            // and 234, with three checks.
                            if (expArray[heroType] >= levelBaseExp[heroType] + expForNextLevel(heroType)) {
                                levelBaseExp[heroType] = levelBaseExp[heroType] + expForNextLevel(heroType);
                                GameState.scriptRunner.levelUpUnit(heroType);
                            }
                        }

                        String namePrefix = "";

                        // A level-up is detected by comparing heroLevels before and after the
                        // experience loop. The name prefix is added only when the party has more
                        // than one hero.
                        if (levelBefore < heroLevels[heroType]) {
                            if (actors.length > 1) {
                                namePrefix = new StringBuffer().append(actors[iCnt].typeName).append(" ").toString();
                            }

                            tempvec.addElement(new StringBuffer().append(namePrefix).append("升级至：")
                                    .append(heroLevels[heroType]).toString());
                        }
                    }

                    // 20 selects the result view that also lists the level-up lines in levelUpLines;
                    // 10 shows only the rewards.
                    resultTimer = 10;
                    if (tempvec.size() > 0) {
                        levelUpLines = new String[tempvec.size()];

                        for (iCnt = 0; iCnt < tempvec.size(); iCnt++) {
                            levelUpLines[iCnt] = (String) tempvec.elementAt(iCnt);
                        }

                        resultTimer = 20;
                    }
                } else {
                    // With no living hero, battleWon is withdrawn and only the basic result view
                    // is used.
                    battleWon = false;
                    resultTimer = 10;
                }

                inputLocked = false;
                break;
            case 37:
                setAction(28);
                shuffledPicks = null;
                busy2 = false;
                break;
            case 38:
                heroesHurt = false;
                if (heroTargetIndex >= 0) {
                    hpCurrent[actors[heroTargetIndex].typeIndex] -= damageAmount;
                    if (hpCurrent[actors[heroTargetIndex].typeIndex] <= 0) {
                        hpCurrent[actors[heroTargetIndex].typeIndex] = 0;
                        actors[heroTargetIndex].dead = true;
                        aliveIndex[0]--;
                        if (aliveIndex[0] <= 0) {
                            aliveIndex[0] = 0;
                            applyAction(32);
                        }
                    }

                    // Status 1 ticks once per call and clears when the counter drops below zero,
                    // so a duration of 2 from statusTurns gives three ticks.
                    heroCyclers[heroTargetIndex].poisonTurns--;
                    if (heroCyclers[heroTargetIndex].poisonTurns < 0) {
                        heroCyclers[heroTargetIndex].statusKind = 0;
                    }

                    heroTargetIndex = -1;
                }

                break;
            case 39:
                enemiesHurt = false;
                if (targetIndex >= 0) {
                    enemyHp[targetIndex] -= skillDamage;
                    if (enemyHp[targetIndex] <= 0) {
                        enemyHp[targetIndex] = 0;
                        battleTargets[targetIndex].dead = true;
                        aliveEnemies[0]--;
                        if (aliveEnemies[0] <= 0) {
                            aliveEnemies[0] = 0;
                            applyAction(32);
                        }
                    }

                    enemySprites[targetIndex].poisonTurns--;
                    if (enemySprites[targetIndex].poisonTurns < 0) {
                        enemySprites[targetIndex].statusKind = 0;
                    }

                    targetIndex = -1;
                }
                break;
            case 40:
                setAction(30);
                break;
            default:
                break;
        }

        // The turn advances only after the bookkeeping of actions 27 and 28. The early returns
        // there, taken when a side is wiped out, skip this step and the final System.gc.
        switch (action) {
            case 27:
            case 28:
                stepTurn();
                break;
            default:
                break;
        }

        if (action == 24) {
            buildTurnQueue();
            // Values 0 to 2 name a hero slot, and larger values name an enemy with index value -
            // 3, so 4 is enemy 1. Only the side that acts first gets one queued entry; the other
            // queue is marked empty with -1.
            if (initiativeTable[0][0] <= 2) {
                fighterOrder[0] = initiativeTable[0][0];
                enemyQueueLength = -1;
                heroQueueLength = 0;
            } else {
                enemyOrder[0] = initiativeTable[0][0] - 3;
                enemyQueueLength = 0;
                heroQueueLength = -1;
            }
        }

        System.gc();
    }

    /**
     * Applies the status carried by skill skillId to hero i. Kinds 1 to 3 set a status in
     * heroCyclers[i].statusKind and are not refreshed while that same status is active. Kinds 4
     * to 6 are mutually exclusive stat boosts: the current stat is saved, the skill's statusValues
     * entry is added and its statusTurns entry becomes the timer. Any other active boost is first
     * undone from its saved base.
     */
    private void applySkill(int i) {
        if (skillId != -1 && skillTable.statusKinds[skillId] != 0) {
            switch (skillTable.statusKinds[skillId]) {
                case 1:
                    if (heroCyclers[i].statusKind != 1) {
                        heroCyclers[i].statusKind = 1;
                        heroCyclers[i].poisonTurns = skillTable.statusTurns[skillId];
                        heroCyclers[i].poisonDamage = skillTable.statusValues[skillId];
                    }
                    break;
                case 2:
                    if (heroCyclers[i].statusKind != 2) {
                        heroCyclers[i].statusKind = 2;
                        heroCyclers[i].sleepTurns = skillTable.statusTurns[skillId];
                    }
                    break;
                case 3:
                    if (heroCyclers[i].statusKind != 3) {
                        heroCyclers[i].statusKind = 3;
                        heroCyclers[i].status3Turns = skillTable.statusTurns[skillId];
                    }
                    break;
                case 4:
                    attackBuffTimer[actors[i].typeIndex] = skillTable.statusTurns[skillId];
                    baseAttack[actors[i].typeIndex] = heroAttack[actors[i].typeIndex];
                    heroAttack[actors[i].typeIndex] += skillTable.statusValues[skillId];
                    if (defenseBuffTimer[actors[i].typeIndex] != 0) {
                        defenseBuffTimer[actors[i].typeIndex] = 0;
                        heroDefense[actors[i].typeIndex] = baseDefense[actors[i].typeIndex];
                    }

                    if (speedBuffTimer[actors[i].typeIndex] != 0) {
                        speedBuffTimer[actors[i].typeIndex] = 0;
                        heroSpeed[actors[i].typeIndex] = baseSpeed[actors[i].typeIndex];
                    }
                    break;
                case 5:
                    defenseBuffTimer[actors[i].typeIndex] = skillTable.statusTurns[skillId];
                    baseDefense[actors[i].typeIndex] = heroDefense[actors[i].typeIndex];
                    heroDefense[actors[i].typeIndex] += skillTable.statusValues[skillId];
                    if (attackBuffTimer[actors[i].typeIndex] != 0) {
                        attackBuffTimer[actors[i].typeIndex] = 0;
                        heroAttack[actors[i].typeIndex] = baseAttack[actors[i].typeIndex];
                    }

                    if (speedBuffTimer[actors[i].typeIndex] != 0) {
                        speedBuffTimer[actors[i].typeIndex] = 0;
                        heroSpeed[actors[i].typeIndex] = baseSpeed[actors[i].typeIndex];
                    }
                    break;
                case 6:
                    speedBuffTimer[actors[i].typeIndex] = skillTable.statusTurns[skillId];
                    baseSpeed[actors[i].typeIndex] = heroSpeed[actors[i].typeIndex];
                    heroSpeed[actors[i].typeIndex] += skillTable.statusValues[skillId];
                    if (attackBuffTimer[actors[i].typeIndex] != 0) {
                        attackBuffTimer[actors[i].typeIndex] = 0;
                        heroAttack[actors[i].typeIndex] = baseAttack[actors[i].typeIndex];
                    }

                    if (defenseBuffTimer[actors[i].typeIndex] != 0) {
                        defenseBuffTimer[actors[i].typeIndex] = 0;
                        heroDefense[actors[i].typeIndex] = baseDefense[actors[i].typeIndex];
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts status kind on party member i, as applySkill does for a skill's own status.
     */
    private void applyStatus(int i, int kind) {
        heroCyclers[i].statusKind = kind;
    }


    /**
     * Drops the references to skillMenu, systemMenu, memberMenu and activeMenu, and requests
     * collection so they can be reclaimed.
     */
    private void releaseMenus() {
        skillMenu = null;
        systemMenu = null;
        memberMenu = null;
        activeMenu = null;
        System.gc();
    }

    public static void logMessage(String str) {
    }

    /**
     * Tears down battle resources and returns to the map. The -1 values are the "none selected"
     * markers that the battle code checks. References are dropped and System.gc() runs before the
     * unit sprites and map image are reloaded, so the old and new graphics do not have to fit in
     * memory at the same time.
     */
    private void endBattle() {
        ScriptRunner.bossData.ids[0] = -1;
        ScriptRunner.bossData.ids[1] = -1;
        ScriptRunner.bossData.ids[2] = -1;
        this.battlefieldImage = null;
        this.fightLineImage = null;
        this.frameImage = null;
        this.fightHpImage = null;
        this.fightMpImage = null;
        fightPlanImage = null;
        for (int i = 0; i < this.activeUnits.size(); i++) {
            this.heroHeadImages[i] = null;
        }
        this.heroHeadImages = null;
        for (int i = 0; i < battleTargets.length; i++) {
            String s = battleTargets[i].spriteName;
        }
        GameState.heroWalking = false;
        this.menuActive = false;
        inputLocked = false;
        bossScript = null;
        bossScriptStarted = 0;
        portraitImage = null;
        digitImages[0] = null;
        faImage = null;
        for (int i = 0; i < this.bodySprites.length; i++) {
            this.bodySprites[i].release();
            this.bodySprites[i] = null;
        }
        for (int i = 0; i < this.enemyAnimations.length; i++) {
            this.enemyAnimations[i].release();
            this.enemyAnimations[i] = null;
        }
        if (this.guangxiaoAnim != null) {
            this.guangxiaoAnim.release();
            this.guangxiaoAnim = null;
        }
        releaseSkillBackground();
        this.hitAnim.release();
        this.hitAnim = null;
        if (this.skillEffectAnim != null) {
            this.skillEffectAnim.release();
            this.skillEffectAnim = null;
        }
        enemyHpImage = null;
        cursorImage = null;
        fightTextImage = null;
        this.redDigitsImage = null;
        this.greenDigitsImage = null;
        this.resultMenu = null;
        battleMenu = null;
        this.skillMenu = null;
        fighterOrder = null;
        enemyOrder = null;
        this.aliveEnemies = null;
        this.levelUpLines = null;
        battleTargets = null;
        actors = null;
        this.lastSelected = -1;
        this.heroQueueLength = -1;
        this.enemyQueueLength = -1;
        targetIndex = -1;
        heroTargetIndex = -1;
        roundCount = 0;
        roundScriptRound = -1;
        this.lastTarget = -1;
        battleMode = 0;
        battlefieldId = 0;
        this.skillId = -1;
        this.turnInRound = 0;
        sceneEnemyIds[0] = -1;
        sceneEnemyIds[1] = -1;
        sceneEnemyIds[2] = -1;
        System.gc();
        // Each active unit gets its map animation back from its spriteName once the battle objects
        // are gone.
        for (int i = 0; i < this.activeUnits.size(); i++) {
            ((Unit) this.activeUnits.elementAt(i)).map = Animation.load("/", ((Unit) this.activeUnits.elementAt(i)).spriteName);
        }
        GameState.backgroundMusic.restartMusic();
        ScriptRunner.runState = 1;
        System.gc();
        TileMap.dirty = true;
        GameState.tileMap.reset();
        GameState.tileMap.images[0] = TileMap.loadMapImage(currentScript, mapImageName);
        this.animPhase = 0;

        // The second script variable is set before the message is shown, so the message appears at
        // most once.
        if (ScriptRunner.getVar("xuantie") == 1) {
            if (ScriptRunner.getVar("xuantietishi") == 0) {
                ScriptRunner.setVar("xuantietishi", 1);
                GameState.scriptRunner.showText("得到8个玄铁，任务已完成", 1000, false);
            }
        }

    }

    /**
     * Boosts still running when a battle ends are taken back from their saved values, so they do
     * not outlast the battle.
     */
    private void resetBattleStatics() {
        for (int i = 0; i < 4; i++) {
            if (attackBuffTimer[i] != 0) {
                attackBuffTimer[i] = 0;
                heroAttack[i] = baseAttack[i];
            }
            if (defenseBuffTimer[i] != 0) {
                defenseBuffTimer[i] = 0;
                heroDefense[i] = baseDefense[i];
            }
            if (speedBuffTimer[i] != 0) {
                speedBuffTimer[i] = 0;
                heroSpeed[i] = baseSpeed[i];
            }
        }
    }


    /**
     * Floors to zero the hpCurrent entry of each active unit's typeIndex. Every typeIndex must be
     * a valid index into hpCurrent. Duplicate type indices are harmless.
     */
    private static void clampPartyHp() {
        for (int i = 0; i < activeUnits.size(); i++) {
            int typeIndex = ((Unit) activeUnits.elementAt(i)).typeIndex;
            if (hpCurrent[typeIndex] <= 0) {
                hpCurrent[typeIndex] = 0;
            }

        }
    }

    /**
     * The world is drawn unless nextState is 9, 10, 21 or 22 while battleMode is -1. In those
     * states the arena background and battle view are drawn instead, with battleMenu on top except
     * in state 9.
     */
    private void drawWorld(Graphics g) {
        if (nextState != 22 && nextState != 21 && nextState != 10 && nextState != 9 || battleMode != -1) {
            try {
                if (GameState.tileMap != null) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    GameState.tileMap.draw(g, 0, 0);

                    // imageIds and imageX hold each overlay's x and y before the camera offset is
                    // added, and imageY is passed to drawRotatedImage as its transform value.
                    // Flags 1 to 4 shift the image 8 px up, left, down or right.
                    for (int i = 0; i < imageCount; i++) {
                        if (imageCache[i] != null) {
                            int x = imageIds[i] + GameState.mapOffsetX;
                            int y = imageX[i] + GameState.mapOffsetY;
                            if (imageFlags[i] == 1) {
                                y -= 8;
                            } else if (imageFlags[i] == 2) {
                                x -= 8;
                            } else if (imageFlags[i] == 3) {
                                y += 8;
                            } else if (imageFlags[i] == 4) {
                                x += 8;
                            }

                            DrawUtil.drawRotatedImage(g, imageCache[i], 0, 0, imageCache[i].getWidth(), imageCache[i].getHeight(), imageY[i], x + TileMap.offsetX, y + TileMap.offsetY);
                        }
                    }

                    // sort the actors by their lower edge so that those further down are drawn last
                    int[] depths = new int[ScriptRunner.actors.size()];
                    // Depth is posY + spriteHeight. For example, depths [30, 10, 20] give order [1,
                    // 2, 0], so actor 0 is drawn last.
                    int[] order = new int[ScriptRunner.actors.size()];
                    for (int i = 0; i < depths.length; i++) {
                        depths[i] = ((Unit) ScriptRunner.actors.elementAt(i)).posY + ((Unit) ScriptRunner.actors.elementAt(i)).spriteHeight;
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
                    // one side. facingIndex picks the side. The clip is widened first so the
                    // rectangle is not cut off by an earlier clip. boxX, boxY, boxWidth and
                    // boxHeight hold the rectangle's x, y, width and height.
                    if (ScriptRunner.getVar("s") == 51) {
                        for (int i = 0; i < ScriptRunner.actors.size(); i++) {
                            Unit unit = (Unit) ScriptRunner.actors.elementAt(i);
                            int offsetX = GameState.mapOffsetX;
                            int offsetY = GameState.mapOffsetY;
                            if (unit.typeIndex == 100) {
                                g.setClip(0, 0, 400, 400);
                                if (unit.facingIndex == 0) {
                                    // For example, facingIndex 0 with posX 100, offset 0 and
                                    // spriteWidth 20 gives x = 100 + 10 - 20 = 90.
                                    unit.boxX = unit.posX + offsetX + unit.spriteWidth / 2 - 20;
                                    unit.boxY = unit.posY + offsetY + unit.spriteHeight - 54 + 8;
                                    unit.boxWidth = 40;
                                    unit.boxHeight = 54;
                                } else if (unit.facingIndex == 1) {
                                    unit.boxX = unit.posX + offsetX + unit.spriteWidth / 2 - 20;
                                    unit.boxY = unit.posY + offsetY + unit.spriteHeight - unit.hitH - 8;
                                    unit.boxWidth = 40;
                                    unit.boxHeight = 54;
                                } else if (unit.facingIndex == 2) {
                                    unit.boxX = unit.posX + offsetX + unit.spriteWidth - 54 + 8;
                                    unit.boxY = unit.posY + offsetY + unit.spriteHeight - unit.hitH / 2 - 20;
                                    unit.boxWidth = 54;
                                    unit.boxHeight = 40;
                                } else if (unit.facingIndex == 3) {
                                    unit.boxX = unit.posX + offsetX - 8;
                                    unit.boxY = unit.posY + offsetY + unit.spriteHeight - unit.hitH / 2 - 20;
                                    unit.boxWidth = 54;
                                    unit.boxHeight = 40;
                                }

                                g.setColor(16773120);
                                // blinking frame
                                if (frameCounter % 16 > 1) {
                                    g.drawRect(unit.boxX, unit.boxY, unit.boxWidth, unit.boxHeight);
                                }
                            }
                        }
                    }

                    for (int i = 0; i < order.length; i++) {
                        Unit unit = (Unit) ScriptRunner.actors.elementAt(order[i]);
                        if (unit.active && ScriptRunner.isOnScreen(unit)) {
                            int offsetX = GameState.mapOffsetX;
                            int offsetY = GameState.mapOffsetY;
                            if (!unit.hidden) {
                                // Keeps the counter below 10000 so the += 100 below cannot grow it
                                // without bound.
                                if (unit.moveCount > 9999) {
                                    unit.moveCount = 0;
                                }

                                if (unit.lastOffsetX != unit.posX || unit.lastOffsetY != unit.posY) {
                                    unit.moveCount += 100;
                                }

                                unit.stopMoving();
                                // Maps facingDirection -2, -1, 1 and 2 to facingIndex 2, 0, 1 and
                                // 3. The highlight above was drawn before this runs, so it uses the
                                // previous frame's facingIndex.
                                switch (unit.facingDirection) {
                                    case -2:
                                        unit.facingIndex = 2;
                                        break;
                                    case -1:
                                        unit.facingIndex = 0;
                                        break;
                                    case 1:
                                        unit.facingIndex = 1;
                                        break;
                                    case 2:
                                        unit.facingIndex = 3;
                                        break;
                                    default:
                                        break;
                                }

                                // whether the walking animation is shown instead of the standing one
                                boolean walking = false;
                                // The walking animation is chosen when GameState.heroWalking is set
                                // and the unit is inParty, or in autoPlay for any unit listed in
                                // movers. Units 1 to 3 in the party also walk while the first
                                // mover's walkerId is 0 (the hero).
                                if (GameState.heroWalking && unit.inParty) {
                                    walking = true;
                                }

                                if (autoPlay) {
                                    boolean isMover = false;
                                    for (int k = 0; k < ScriptRunner.movers.length; k++) {
                                        if (unit.typeIndex == ScriptRunner.movers[k].walkerType) {
                                            isMover = true;
                                            break;
                                        }
                                    }
                                    if (isMover) {
                                        walking = true;
                                    }
                                }

                                if (autoPlay && ScriptRunner.movers[0].walkerId == 0 && (unit.typeIndex == 1 || unit.typeIndex == 2 || unit.typeIndex == 3) && unit.inParty) {
                                    walking = true;
                                }

                                unit.moveStep = 8;
                                // Outside state 18 units always stand, and GameState.heroWalking is
                                // cleared.
                                if (nextState != 18) {
                                    walking = false;
                                    GameState.heroWalking = false;
                                }

                                // While playingAction is set, the unit plays action scriptAction
                                // once, one frame per paint. actionFrame is 1-based and frame
                                // actionFrame - 1 is drawn. Once actionFrame passes frameCount, the
                                // action ends, input is unlocked and runState is set to 1. For
                                // example, with frameCount 4 and actionFrame starting at 1, frames
                                // 1, 2 and 3 are drawn, then frame 0 on the paint that ends the
                                // action.
                                if (unit.map != null) {
                                    if (unit.playingAction) {
                                        Animation anim = unit.map;
                                        int action = unit.scriptAction;
                                        unit.actionFrame++;
                                        if (unit.actionFrame > unit.map.frameCount(unit.scriptAction)) {
                                            unit.actionFrame = 1;
                                            unit.playingAction = false;
                                            inputLocked = false;
                                            ScriptRunner.runState = 1;
                                        }
                                        anim.draw(g, action, unit.actionFrame - 1, unit.posX + offsetX, unit.posY + offsetY);
                                    } else if (unit.facingDirection == 1) {
                                        if (walking) {
                                            unit.map.draw(g, 1, unit.nextWalkFrame(), unit.posX + offsetX, unit.posY + offsetY);
                                        } else {
                                            unit.walkFrame = 1;
                                            unit.map.draw(g, 0, unit.nextStandFrame(), unit.posX + offsetX, unit.posY + offsetY);
                                        }
                                    } else if (unit.facingDirection == -1) {
                                        if (walking) {
                                            unit.map.draw(g, 3, unit.nextWalkFrame(), unit.posX + offsetX, unit.posY + offsetY);
                                        } else {
                                            unit.walkFrame = 1;
                                            unit.map.draw(g, 2, unit.nextStandFrame(), unit.posX + offsetX, unit.posY + offsetY);
                                        }
                                    } else if (unit.facingDirection == -2) {
                                        if (walking) {
                                            unit.map.draw(g, 5, unit.nextWalkFrame(), unit.posX + offsetX, unit.posY + offsetY);
                                        } else {
                                            unit.walkFrame = 1;
                                            unit.map.draw(g, 4, unit.nextStandFrame(), unit.posX + offsetX, unit.posY + offsetY);
                                        }
                                    } else if (unit.facingDirection == 2) {
                                        if (walking) {
                                            unit.map.draw(g, 7, unit.nextWalkFrame(), unit.posX + offsetX, unit.posY + offsetY);
                                        } else {
                                            unit.walkFrame = 1;
                                            unit.map.draw(g, 6, unit.nextStandFrame(), unit.posX + offsetX, unit.posY + offsetY);
                                        }
                                    }
                                }

                                unit.lastOffsetX = offsetX;
                                unit.lastOffsetY = offsetY;
                            }

                            // && binds tighter than ||. Type 0 counts only when this canvas's
                            // moveCount is 2, while types 1 and 2 always count.
                            if (unit.typeIndex == 0 && moveCount == 2 || unit.typeIndex == 1 || unit.typeIndex == 2) {
                                unit.moveCount++;
                            }
                        }
                    }

                    // The overlay layer is drawn over the actors only outside a battle (battleMode
                    // not -1).
                    if (battleMode != -1) {
                        GameState.tileMap.drawOverlay(g, 0, 0);
                    }

                    if (nextState == 8) {
                        for (int i = 0; i < ScriptRunner.actors.size(); i++) {
                            Unit unit = (Unit) ScriptRunner.actors.elementAt(i);
                            int offsetX = GameState.mapOffsetX;
                            int offsetY = GameState.mapOffsetY;
                            // the number image holds ten frames side by side
                            if (unit.iconWidth == 0) {
                                // Worked out once per unit and cached in iconWidth and iconHeight.
                                // For example, a 100 px wide image gives 10 px digits, and
                                // speakerMarkFrame = 3 reads from x = 20. When speakerMarkFrame is
                                // 0, nothing is drawn.
                                unit.iconWidth = markerImage.getWidth() / 10;
                                unit.iconHeight = markerImage.getHeight();
                            }

                            if (unit.typeIndex == speakerType && speakerMarkFrame > 0) {
                                DrawUtil.drawRotatedImage(g, markerImage, (speakerMarkFrame - 1) * unit.iconWidth, 0, unit.iconWidth, unit.iconHeight, 0, unit.posX + offsetX + 8, unit.posY + offsetY - 19);
                            }
                        }
                    }

                    updateEffects(g);
                }

                // Only a full 255 blacks out the fixed 240x320 area here. Other fadeLevel values
                // draw nothing in this method.
                if (fadeLevel == 255) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }

                // drawText() returning true means the bar has finished. It is then dropped and the
                // script is resumed.
                if (messageBar != null && messageBar.drawText(g)) {
                    messageBar = null;
                    inputLocked = false;
                    ScriptRunner.runState = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shows the first active unit's position divided by 20, so posX 130 shows as 6.
            // activeUnits must not be empty.
            if (placeName != null) {
                drawOutlinedText(g, placeName, 0, 2, 0, 16776960);
                drawOutlinedText(g, ((Unit) activeUnits.elementAt(0)).posX / 20 + "," + ((Unit) activeUnits.elementAt(0)).posY / 20, 0, 22, 0, 16776960);
            }

            // The skip prompt stays in the bottom-right corner until the bar reports finished.
            if (messageBar != null && !messageBar.finished) {
                drawOutlinedText(g, "略过", screenWidth - Fonts.font.stringWidth("略过") - 2, screenHeight - Fonts.lineHeight - 2, 0, 16777215);
            }
            return;
        }

        drawArenaBackground(g);
        drawBattle(g);
        if (battleMenu != null && nextState != 9) {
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
            if (this.loadingIndex < 20) {
                checkKeys[this.loadingIndex] = decodeKey(checkKeys[this.loadingIndex]);
                this.loadingIndex++;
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
            if (GameState.tileMap != null) {
                // The world is scrolled by the negated camera offsets before anything draws it
                // this frame.
                GameState.tileMap.scroll(-GameState.mapOffsetX, -GameState.mapOffsetY);
            }

            switch (nextState) {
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
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(15790320);
                    String[] pauseLines = DrawUtil.wrapText("游戏暂停\n按左软键返回\n\n如果您在打电话，请在挂断电话后返回游戏！\n", screenWidth);

                    for (int i = 0; i < pauseLines.length; i++) {
                        // Lines are 22 px apart and centred as a block. For example, 4 lines take
                        // 88 px and start at (screenHeight - 88) / 2.
                        graphics.drawString(pauseLines[i], screenWidth >> 1, (screenHeight - pauseLines.length * 22) / 2 + i * 22, 17);
                    }
                    break;
                case 118:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16777215);
                    String question = "开启音乐？";
                    // Uses the whole screen, with the yes and no labels in the bottom
                    // corners above the soft keys.
                    graphics.drawString(question, (screenWidth - Fonts.font.stringWidth(question)) / 2, 140, 20);
                    graphics.drawString("是", 3, screenHeight - Fonts.font.getHeight() - 3, 20);
                    graphics.drawString("否", screenWidth - Fonts.font.stringWidth("否") - 3, screenHeight - Fonts.font.getHeight() - 3, 20);
                    break;
                default:
                    break;
            }

            switch (nextState) {
                case 8:
                case 9:
                    // The dialog is drawn only when dialogLines has a non-empty first entry.
                    // Otherwise dialogDone is set so code waiting on the dialog can go on.
                    if (dialogLines != null && dialogLines.length != 0 && !dialogLines[0].equals("")) {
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
                    if (memberMenu != null) {
                        memberMenu.paint(graphics);
                    }

                    if (activeMenu != null) {
                        if (clearBackground) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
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
                    } else if (nextState == 15 || nextState == 23 || nextState == 13 || resumeState == 15 && (nextState == 22 || nextState == 21)) {
                        drawArenaBackground(graphics);
                        drawBattle(graphics);
                        if (this.menuActive && this.resultMenu != null) {
                            this.resultMenu.paint(graphics);
                        }

                        if (battleMenu != null) {
                            autoMode = false;
                            battleMenu.paint(graphics);
                        }

                        if (this.skillMenu != null) {
                            this.skillMenu.paint(graphics);
                        }

                        if (activeMenu != null) {
                            activeMenu.paint(graphics);
                            // Each paint adds 100 until messageDuration is reached. For example, a
                            // messageDuration of 1500 resets the screen after 15 paints.
                            tickCount += 100;
                            if (tickCount >= messageDuration) {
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
                    if (resumeState == 110) {
                        drawPanel(graphics);
                    }

                    if (this.volumeMenu != null) {
                        this.volumeMenu.paint(graphics);
                    }
                    break;
                case 106:
                    if (this.choiceMenu != null) {
                        this.choiceMenu.paint(graphics);
                    }
                    break;
                case 109:
                    if (this.tradeMenu != null) {
                        this.tradeMenu.paint(graphics);
                    }
                    break;
                case 111:
                case 112:
                    if (this.shopItemMenu != null) {
                        this.shopItemMenu.paint(graphics);
                    }

                    if (this.itemOptionMenu != null) {
                        this.itemOptionMenu.paint(graphics);
                    }

                    graphics.setColor(colorYellow);
                    String moneyText = new StringBuffer().append("当前持有").append(money).append("文").toString();
                    drawOutlinedText(graphics, moneyText, screenWidth - Fonts.font.stringWidth(moneyText) - 4, screenHeight - Fonts.lineHeight - 4, 0, 16776960);
                    break;
                default:
                    break;
            }

            switch (nextState) {
                case 34:
                    drawPanel(graphics);
                    // Returning here keeps the later layers from drawing over the dimmed panel.
                    DrawUtil.drawTranslucentBackground(graphics, ambientColor, 0, 0, screenWidth, screenHeight);
                    return;
                case 35:
                    drawPanel(graphics);
                    if (nextState == 35 && resumeState == 14) {
                        DrawUtil.drawTranslucentBackground(graphics, ambientColor, 0, 0, screenWidth, screenHeight);
                    }

                    if (this.saveSlotMenu != null) {
                        this.saveSlotMenu.paint(graphics);
                    }
                    break;
                case 36:
                    GameState.borderPainter.paintBorder(graphics, 0, 0, screenWidth, screenHeight, 0);
                    this.helpPanel.draw(graphics, 20, 20, 16777215);
                    graphics.setColor(16771940);
                    graphics.drawString("返回", screenWidth - Fonts.font.stringWidth("返回") - 16, screenHeight - Fonts.font.getHeight() - 16, 20);
                    return;
                case 100:
                    graphics.setColor(bgColor);
                    int width = screenWidth;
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

                    // titleMenuImage holds 6 rows stacked vertically, and titleMenuIndex picks one from 0 to
                    // 5. For example, a 120 px tall image gives 20 px rows. The subtraction runs
                    // before >> 1, so the strip is centred on the 240 px width.
                    int scrollWidth = this.titleMenuImage.getWidth();
                    int rowHeight = this.titleMenuImage.getHeight() / 6;
                    DrawUtil.drawImageClipped(graphics, this.titleMenuImage, 0, this.titleMenuIndex * rowHeight, scrollWidth, rowHeight, screenWidth - this.titleMenuImage.getWidth() >> 1, 281);
                    // arrowImage holds two 10x17 arrows side by side. The left half is drawn left
                    // of the strip and the right half is drawn right of it, each 4 px away.
                    DrawUtil.drawImageClipped(graphics, this.arrowImage, 0, 0, 10, 17, (screenWidth - this.titleMenuImage.getWidth() >> 1) - 10 - 4, 283);
                    DrawUtil.drawImageClipped(graphics, this.arrowImage, 10, 0, 10, 17, (screenWidth + this.titleMenuImage.getWidth() >> 1) + 4, 283);
                    return;
                // State 122 adds nothing over the earlier layers.
                case 122:
                    return;
                default:
                    break;
            }

        }
    }

	private void updateEffects(Graphics graphics) {
		int index;
		if (sparklesOn) {
			// Each slot is refilled with a new effect on the frame after its draw reports that it
			// has finished. While the flag is off, the slots are neither drawn nor cleared.
			for (index = 0; index < this.effects.length; index++) {
				if (this.effects[index] == null) {
					this.effects[index] = new Sparkle();
				} else if (this.effects[index].draw(graphics)) {
					this.effects[index] = null;
				}
			}
		}

		if (dustOn) {
			for (index = 0; index < this.dusts.length; index++) {
				if (this.dusts[index] == null) {
					this.dusts[index] = new DustEffect();
				} else if (this.dusts[index].draw(graphics)) {
					this.dusts[index] = null;
				}
			}
		}

		if (leavesOn) {
			for (index = 0; index < this.leafParticles.length; index++) {
				if (this.leafParticles[index] == null) {
					this.leafParticles[index] = new LeafParticle();
				} else if (this.leafParticles[index].draw(graphics)) {
					this.leafParticles[index] = null;
				}
			}
		}

	}

	private void drawArenaBackground(Graphics graphics) {
		graphics.drawImage(this.battlefieldImage, 7, 5, 20);
	}

	private void drawTransition(Graphics graphics) {
		int row;
		int cellX;
		int cellY;
		if (fadeStep <= 8) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0);

			for (row = 0; row < 22; ++row) {
				for (int column = 0; column < 17; ++column) {
					cellX = column << 4;
					cellY = row << 4;
					// On a 16-pixel grid of 17 by 22 cells, which covers 272 by 352 and so the
					// whole 240 by 320 screen, each black square grows by 2 per step. At step 8
					// the squares are 16 pixels and fill every cell, and the next call switches to
					// the splash branch.
					graphics.fillRect(cellX - (fadeStep << 1), cellY - (fadeStep << 1), fadeStep << 1, fadeStep << 1);
				}
			}

			++fadeStep;
		} else {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			if (splashImage != null) {
				graphics.drawImage(splashImage, 120, 160, 33);
				this.scrollX += 8;
				// The clip width goes 8, 16 ... 128 and then restarts at 0, revealing the ten
				// tiled bar images from the left.
				if (this.scrollX > 128) {
					this.scrollX = 0;
				}

				graphics.setClip(70, 146, this.scrollX, 6);

				for (row = 0; row < 10; ++row) {
					graphics.drawImage(barImage, 70 + row * (barImage.getWidth() + 2), 146, 20);
				}

			}
			// The clip is reset so drawing later in the frame is not cut to the bar area.
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	private void drawDialog(Graphics graphics) {
		// Anchor 36 is bottom-left, so the bar's bottom edge rests on the screen bottom. Anchor 40
		// places the HUD by its bottom-right corner.
		graphics.drawImage(this.bottomBarImage, 0, screenHeight, 36);
		if (portraitImage != null) {
			graphics.drawImage(portraitImage, screenWidth, screenHeight - 60, 40);
		}

		if (dialogDone) {
			if (adImage != null) {
				graphics.drawImage(adImage, screenWidth - 35, screenHeight - 21 + this.arrowBobOffset, DrawUtil.anchor);
			}
		}

		graphics.setColor(16777215);
		graphics.drawString(title, 10, 260, 0);
		int textY = screenHeight - 60 + 20;
		int length;
		if (rowsShown == 0) {
			length = dialogLines[pageTextIndex].length();
			// The skip of two requires shownChars + 2 < length, so the prefix never runs past the
			// end of the line.
			if (shownChars <= length - 1) {
				// a bracket and the character after it appear together
				if ((dialogLines[pageTextIndex].substring(shownChars, shownChars + 1).equals("[") || dialogLines[pageTextIndex].substring(shownChars, shownChars + 1).equals("]")) && shownChars + 2 < dialogLines[pageTextIndex].length()) {
					shownChars += 2;
				} else {
					++shownChars;
				}

				this.drawMarkedText(graphics, dialogLines[pageTextIndex].substring(0, shownChars), 16, textY);
			} else {
				// The state changes while the same call continues, so the next block already draws
				// the full line this frame.
				++rowsShown;
				shownChars = 0;
			}
		}

		if (rowsShown == 1) {
			// Both indexOf calls can only be equal when both are -1, meaning the line has no
			// bracket at all.
			if (dialogLines[pageTextIndex].indexOf(91) == dialogLines[pageTextIndex].indexOf(93)) {
				this.drawLine(graphics, dialogLines[pageTextIndex], 16, textY);
			} else {
				this.drawMarkedText(graphics, dialogLines[pageTextIndex], 16, textY);
			}

			// When this is the last entry of dialogLines, there is no second line to type and the
			// dialog ends here.
			if (dialogLines.length - pageTextIndex < 2) {
				dialogDone = true;
				return;
			}

			length = dialogLines[pageTextIndex + 1].length();
			if (shownChars <= length - 1) {
				if ((dialogLines[pageTextIndex + 1].substring(shownChars, shownChars + 1).equals("[") || dialogLines[pageTextIndex + 1].substring(shownChars, shownChars + 1).equals("]")) && shownChars + 2 < dialogLines[pageTextIndex + 1].length()) {
					shownChars += 2;
				} else {
					++shownChars;
				}

				this.drawMarkedText(graphics, dialogLines[pageTextIndex + 1].substring(0, shownChars), 16, textY + (pageTextIndex + 1 - pageTextIndex) * 18);
			} else {
				++rowsShown;
				shownChars = 0;
			}
		}

		if (rowsShown == 2) {
			dialogDone = true;
			// A plain first line takes its colour from whether the second line's span carries back
			// into it. In every other case both lines are drawn as marked text.
			if (dialogLines[pageTextIndex].indexOf(91) == dialogLines[pageTextIndex].indexOf(93) && dialogLines[pageTextIndex + 1].indexOf(91) != dialogLines[pageTextIndex + 1].indexOf(93)) {
				this.drawLine(graphics, dialogLines[pageTextIndex], 16, textY);
				this.drawMarkedText(graphics, dialogLines[pageTextIndex + 1], 16, textY + 18);
			} else {
				for (int line = 0; line < 2; ++line) {
					this.drawMarkedText(graphics, dialogLines[pageTextIndex + line], 16, textY + line * 18);
				}

			}
		}
	}

	// Draws a line without brackets; its colour follows whether the marked part continues on the next line.
	private void drawLine(Graphics graphics, String text, int x, int y) {
		// With no span crossing into the next line, the colour left in highlight by the previous
		// drawMarkedText call is kept.
		if (pageTextIndex + 1 == dialogLines.length) {
			if (this.highlight) {
				graphics.setColor(16711680);
			} else {
				graphics.setColor(0);
			}
		} else if (dialogLines[pageTextIndex + 1].indexOf(91) == dialogLines[pageTextIndex + 1].indexOf(93)) {
			if (this.highlight) {
				graphics.setColor(16711680);
			} else {
				graphics.setColor(0);
			}
		} else if (dialogLines[pageTextIndex + 1].indexOf(91) == -1) {
			graphics.setColor(16711680);
		} else if (dialogLines[pageTextIndex + 1].indexOf(93) != -1 && dialogLines[pageTextIndex + 1].indexOf(91) > dialogLines[pageTextIndex + 1].indexOf(93)) {
			graphics.setColor(16711680);
		} else {
			graphics.setColor(0);
		}

		graphics.drawString(text.toString(), 16, y, 20);
	}

	// Draws text whose parts between '[' and ']' are red; the brackets themselves are left out.
	private void drawMarkedText(Graphics graphics, String text, int x, int y) {
		int openCount = countChar(text, '[');
		int closeCount = countChar(text, ']');
		int mark;
		int start;
		int end;
		int pair;
		int partX;
		int length;
		if (openCount == 0 && closeCount == 0) {
			this.drawColoredText(graphics, text, 16, y);
		} else {
			// Only the width of '[' is taken, so ']' is assumed to have the same width.
			int bracketWidth = Fonts.font.charWidth('[');
			// More '[' than ']' means the text ends inside a marked span (for example, the typed
			// prefix "ab[c"), so the last part is red. More ']' means it starts inside a span
			// opened on an earlier line, so the first part is red.
			if (openCount > closeCount) {
				start = 0;
				end = 0;

				for (pair = 0; pair < closeCount; ++pair) {
					if (end != 0) {
						start = end + 1;
					}

					mark = text.indexOf('[', start);
					this.highlight = false;
					// Each part's x is the width of everything before it, minus the brackets
					// skipped so far. For "ab[cd]e", "ab" is at 16, "cd" at 16 + width("ab[") - 1
					// bracket, and "e" at 16 + width("ab[cd]") - 2 brackets.
					partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - (pair << 1) * bracketWidth;
					this.drawColoredText(graphics, text.substring(start, mark), partX, y);
					start = mark + 1;
					end = text.indexOf(']', start);
					this.highlight = true;
					partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - ((pair << 1) + 1) * bracketWidth;
					this.drawColoredText(graphics, text.substring(start, end), partX, y);
				}

				if (end != 0) {
					start = end + 1;
				}

				mark = text.indexOf('[', start);
				this.highlight = false;
				partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - (closeCount << 1) * bracketWidth;
				this.drawColoredText(graphics, text.substring(start, mark), partX, y);
				start = mark + 1;
				length = text.length();
				this.highlight = true;
				partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - ((closeCount << 1) + 1) * bracketWidth;
				this.drawColoredText(graphics, text.substring(start, length), partX, y);
			} else if (openCount < closeCount) {
				start = 0;
				end = 0;

				for (pair = 0; pair < openCount; ++pair) {
					if (end != 0) {
						start = end + 1;
					}

					mark = text.indexOf(']', start);
					this.highlight = true;
					partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - (pair << 1) * bracketWidth;
					this.drawColoredText(graphics, text.substring(start, mark), partX, y);
					start = mark + 1;
					end = text.indexOf('[', start);
					this.highlight = false;
					partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - ((pair << 1) + 1) * bracketWidth;
					this.drawColoredText(graphics, text.substring(start, end), partX, y);
				}

				if (end != 0) {
					start = end + 1;
				}

				mark = text.indexOf(']', start);
				this.highlight = true;
				partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - (openCount << 1) * bracketWidth;
				this.drawColoredText(graphics, text.substring(start, mark), partX, y);
				start = mark + 1;
				length = text.length();
				this.highlight = false;
				partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - ((openCount << 1) + 1) * bracketWidth;
				this.drawColoredText(graphics, text.substring(start, length), partX, y);
			} else if (text.indexOf(91) < text.indexOf(93)) {
				start = 0;
				end = 0;

				for (pair = 0; pair < closeCount; ++pair) {
					if (end != 0) {
						start = end + 1;
					}

					mark = text.indexOf('[', start);
					this.highlight = false;
					partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - (pair << 1) * bracketWidth;
					this.drawColoredText(graphics, text.substring(start, mark), partX, y);
					start = mark + 1;
					end = text.indexOf(']', start);
					this.highlight = true;
					partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - ((pair << 1) + 1) * bracketWidth;
					this.drawColoredText(graphics, text.substring(start, end), partX, y);
				}

				start = end + 1;
				length = text.length();
				this.highlight = false;
				partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - (closeCount << 1) * bracketWidth;
				this.drawColoredText(graphics, text.substring(start, length), partX, y);
			} else {
				start = 0;
				end = 0;

				for (pair = 0; pair < openCount; ++pair) {
					if (end != 0) {
						start = end + 1;
					}

					mark = text.indexOf(']', start);
					this.highlight = true;
					partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - (pair << 1) * bracketWidth;
					this.drawColoredText(graphics, text.substring(start, mark), partX, y);
					start = mark + 1;
					end = text.indexOf('[', start);
					this.highlight = false;
					partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - ((pair << 1) + 1) * bracketWidth;
					this.drawColoredText(graphics, text.substring(start, end), partX, y);
				}

				start = end + 1;
				length = text.length();
				this.highlight = true;
				partX = 16 + Fonts.font.stringWidth(text.substring(0, start)) - (openCount << 1) * bracketWidth;
				this.drawColoredText(graphics, text.substring(start, length), partX, y);
			}

		}
	}

	private void drawColoredText(Graphics graphics, String text, int x, int y) {
		if (this.highlight) {
			graphics.setColor(16711680);
		} else {
			graphics.setColor(0);
		}

		graphics.drawString(text.toString(), x, y, 20);
	}

	private static int countChar(String text, char target) {
		int count = 0;
		int index;

		// Each search restarts just after the previous match. An empty string or a missing
		// character gives 0.
		for (index = text.indexOf(target); index >= 0; index = text.indexOf(target, index + 1)) {
			++count;
		}

		return count;
	}

	private void drawPanel(Graphics graphics) {
		// panelOpenStep stops at 6, so the opening runs once until panelOpenStep is reset.
		if (panelOpenStep <= 5) {
			++panelOpenStep;
		}

		int panelX = contentX;
		int panelY = contentY;
		int panelWidth = contentWidth;
		int panelHeight = contentHeight;
		// This reads as (neither 35 nor 33) or the flag is not 110. The full-screen branch runs
		// only for state 35 or 33 with the flag at 110.
		if (nextState != 35 && nextState != 33 || resumeState != 110) {
			// the panel opens from its middle during the first steps
			if (panelOpenStep <= 5) {
				// The height closes half the remaining gap each step, starting from 50. For a
				// height of 150 that gives 50, 100, 125, 137, 143, then the full 150.
				this.panelOpenHeight += (panelHeight - this.panelOpenHeight) / 2;
				if (panelOpenStep == 1) {
					this.panelOpenHeight = 50;
				}

				drawFrame(graphics, panelX, panelY + (panelHeight - this.panelOpenHeight) / 2, panelWidth, this.panelOpenHeight);
			} else {
				this.panelOpenHeight = 0;
				drawFrame(graphics, panelX, panelY, panelWidth, panelHeight);
			}
		} else {
			drawFrame(graphics, 0, 0, screenWidth, screenHeight);
			graphics.setColor(16771940);
			graphics.drawString("返回", screenWidth - Fonts.font.stringWidth("返回") - 16, screenHeight - Fonts.font.getHeight() - 16, 20);
			if (nextState == 35 && !itemNameLabels[this.saveSlotMenu.getSelectedIndex()].endsWith("没有存档")) {
				graphics.drawString("确定", 16, screenHeight - Fonts.font.getHeight() - 16, 20);
			}
		}

		if (panelOpenStep <= 5) {
			return;
		}

		if (resumeState == 110) {
			return;
		}

		if (battleMode == 0) {
			graphics.drawImage(null, 0, 8, 20);
		}
	}

	private void drawBattlefield(Graphics graphics) {
		int slotY;
		int n;
		int offsetX;
		int savedPhase;
		for (n = 0; n < battleTargets.length; ++n) {
			// For a dead target, fadeTicks works as a fade counter up to 10. It is drawn only while
			// the count is below 10 and even, so it blinks five times and then disappears.
			if (battleTargets[n].dead && battleTargets[n].fadeTicks < 10) {
				++battleTargets[n].fadeTicks;
			}
		}

		offsetX = 0;
		if (fighterOrder[0] != -1) {
			if (this.animPhase < 3) {
				// The full travel is 2 * x - 270, split into thirds by phase. With x = 200 it is
				// 130: 43 in phase 1, 86 in phase 2, and 130 from phase 3 on. The fighter slot
				// takes precedence over the enemy slot, and -1 marks an empty slot.
				offsetX = (240 - 2 * (240 - heroSlotX[fighterOrder[0]]) - 30) * this.animPhase / 3;
			} else {
				offsetX = 240 - 2 * (240 - heroSlotX[fighterOrder[0]]) - 30;
			}
		} else if (enemyOrder[0] != -1) {
			if (this.animPhase < 3) {
				offsetX = (240 - 2 * (240 - heroSlotX[enemyOrder[0]]) - 30) * this.animPhase / 3;
			} else {
				offsetX = 240 - 2 * (240 - heroSlotX[enemyOrder[0]]) - 30;
			}
		}

		if (!enemyAttacking) {
			if (enemiesHurt) {
				if (this.attacking && skillTable.targetScopes[this.skillId] == 2) {
					for (n = 0; n < battleTargets.length; ++n) {
						if (!battleTargets[n].dead && this.animPhase == 1 && !this.targetsHeroes) {
							battleTargets[n].setOffset(4);
						}
					}
				} else if (this.animPhase == 1 && !this.targetsHeroes) {
					battleTargets[targetIndex].setOffset(4);
				}
			}

			if (battleTargets.length != 1) {
				for (n = 0; n < battleTargets.length; ++n) {
					// drawOrder gives the drawing order and must cover every index of both unit
					// arrays. On the enemy turn the acting enemy is skipped here and drawn in the
					// enemyAttacking block.
					if (!enemyCasting || enemyOrder[0] != this.drawOrder[n]) {
						if (!battleTargets[this.drawOrder[n]].dead) {
							enemyAnimations[this.drawOrder[n]].draw(graphics, 0, enemySprites[this.drawOrder[n]].nextIdleFrame(), enemySlotX[this.drawOrder[n]] + battleTargets[this.drawOrder[n]].decayOffset(), battleSlotY[this.drawOrder[n]]);
							battleTargets[this.drawOrder[n]].draw(graphics, enemySlotX[this.drawOrder[n]], battleSlotY[this.drawOrder[n]]);
						} else if (battleTargets[this.drawOrder[n]].fadeTicks < 10 && battleTargets[this.drawOrder[n]].fadeTicks % 2 == 0) {
							enemyAnimations[this.drawOrder[n]].draw(graphics, 0, enemySprites[this.drawOrder[n]].nextIdleFrame(), enemySlotX[this.drawOrder[n]] + battleTargets[this.drawOrder[n]].decayOffset(), battleSlotY[this.drawOrder[n]]);
						}
					}
				}
			} else if (!enemyCasting) {
				if (!battleTargets[0].dead) {
					enemyAnimations[0].draw(graphics, 0, enemySprites[0].nextIdleFrame(), enemySlotX[0] + battleTargets[0].decayOffset(), battleSlotY[0]);
					battleTargets[0].draw(graphics, enemySlotX[0], battleSlotY[0]);
				} else if (battleTargets[0].fadeTicks < 10 && battleTargets[0].fadeTicks % 2 == 0) {
					enemyAnimations[0].draw(graphics, 0, enemySprites[0].nextIdleFrame(), enemySlotX[0] + battleTargets[0].decayOffset(), battleSlotY[0]);
				}
			}
		}

		if (!heroAttacking) {
			if (heroesHurt) {
				for (n = 0; n < actors.length; ++n) {
					if (!actors[n].dead) {
						if (this.enemyHitsAll) {
							heroTargetIndex = n;
						}

						if (this.animPhase == 1) {
							actors[heroTargetIndex].setOffset(3);
						}
					}
				}
			}

			if (actors.length != 1) {
				for (n = 0; n < actors.length; ++n) {
					if (!heroCasting || this.drawOrder[n] != fighterOrder[0]) {
						// After the fighter's action, it stays on the last frame of that action's
						// animation, except for action code 28 and target type 2.
						if (this.skillInProgress && !heroCasting && !enemyCasting && this.drawOrder[n] == fighterOrder[0] && actionCode != 28 && skillTable.casterActions[this.skillId] != 2) {
							short action = skillTable.casterActions[this.skillId];
							int frames = bodySprites[fighterOrder[0]].frameCount(action);
							bodySprites[fighterOrder[0]].draw(graphics, action, frames - 1, heroSlotX[fighterOrder[0]], battleSlotY[fighterOrder[0]]);
						} else if (actors[this.drawOrder[n]].dead) {
							bodySprites[this.drawOrder[n]].draw(graphics, 2, this.heroCyclers[this.drawOrder[n]].nextDeadFrame(), heroSlotX[this.drawOrder[n]], battleSlotY[this.drawOrder[n]]);
							if (this.skillId != -1 && skillTable.targetScopes[this.skillId] == 2) {
								actors[this.drawOrder[n]].draw(graphics, heroSlotX[this.drawOrder[n]], battleSlotY[this.drawOrder[n]]);
							}
						} else if (heroesHurt && (heroTargetIndex == this.drawOrder[n] || this.skillId != -1 && skillTable.targetScopes[this.skillId] == 2)) {
							int frame = this.heroCyclers[this.drawOrder[n]].nextHurtFrame();
							bodySprites[this.drawOrder[n]].draw(graphics, 3, frame, heroSlotX[this.drawOrder[n]], battleSlotY[this.drawOrder[n]]);
						} else {
							bodySprites[this.drawOrder[n]].draw(graphics, 0, this.heroCyclers[this.drawOrder[n]].nextIdleFrame(), heroSlotX[this.drawOrder[n]], battleSlotY[this.drawOrder[n]]);
							actors[this.drawOrder[n]].draw(graphics, heroSlotX[this.drawOrder[n]], battleSlotY[this.drawOrder[n]]);
						}
					}
				}
			} else {
				// Returning here also skips the enemy-attack and special-room drawing below for
				// this frame.
				if (heroCasting && fighterOrder[0] == 0) {
					return;
				}

				if (actors[0].dead) {
					bodySprites[0].draw(graphics, 2, this.heroCyclers[0].nextDeadFrame(), heroSlotX[0], battleSlotY[0]);
				} else if (heroesHurt && heroTargetIndex == 0) {
					bodySprites[0].draw(graphics, 3, this.heroCyclers[0].nextHurtFrame(), heroSlotX[0], battleSlotY[0]);
				} else {
					bodySprites[0].draw(graphics, 0, this.heroCyclers[0].nextIdleFrame(), heroSlotX[0], battleSlotY[0]);
					actors[0].draw(graphics, heroSlotX[0], battleSlotY[0]);
				}
			}
		}

		if (enemyAttacking) {
			for (n = 0; n < battleTargets.length; ++n) {
				if (battleTargets.length != 1 && this.drawOrder[n] != enemyOrder[0] && !battleTargets[this.drawOrder[n]].dead) {
					enemyAnimations[this.drawOrder[n]].draw(graphics, 0, enemySprites[this.drawOrder[n]].nextIdleFrame(), enemySlotX[this.drawOrder[n]], battleSlotY[this.drawOrder[n]]);
				} else if (battleTargets.length != 1 && this.drawOrder[n] != enemyOrder[0] && battleTargets[this.drawOrder[n]].dead) {
					if (battleTargets[this.drawOrder[n]].fadeTicks < 10 && battleTargets[this.drawOrder[n]].fadeTicks % 2 == 0) {
						enemyAnimations[this.drawOrder[n]].draw(graphics, 0, enemySprites[this.drawOrder[n]].nextIdleFrame(), enemySlotX[this.drawOrder[n]], battleSlotY[this.drawOrder[n]]);
					}
				} else {
					// Whenever phase 6 comes up while pulseTimer is positive, it is shown as 5 and
					// the timer drops by one. Reaching phase 9 sets the timer to 2.
					if (this.animPhase == 6 && this.pulseTimer > 0) {
						--this.animPhase;
						--this.pulseTimer;
					}

					// the frame uses the full phase, the movement stops after phase 3
					savedPhase = this.animPhase;
					if (this.animPhase >= 3) {
						this.animPhase = 3;
					}

					enemyAnimations[enemyOrder[0]].draw(graphics, this.attackTrack, savedPhase, enemySlotX[enemyOrder[0]] + offsetX, battleSlotY[enemyOrder[0]] + (battleSlotY[heroTargetIndex] - battleSlotY[enemyOrder[0]]) * this.animPhase / 3);
					// The cap at 3 applies only to the movement above, so the real phase is put
					// back for the checks that follow.
					this.animPhase = savedPhase;
					if (this.animPhase == 9) {
						this.pulseTimer = 2;
					}

					// The hit effect starts at phase 4 and advances one frame per call until its
					// first animation runs out. actionCount is not reset here.
					if (this.animPhase >= 4 && this.actionCount < this.hitAnim.frameCount(0)) {
						this.hitAnim.draw(graphics, 0, this.actionCount, heroSlotX[heroTargetIndex], battleSlotY[heroTargetIndex]);
						++this.actionCount;
					}
				}
			}
		}

		if (heroAttacking) {
			for (n = 0; n < actors.length; ++n) {
				if (n == fighterOrder[0]) {
					if (this.animPhase == 1) {
						// While heroAttacking is set, the acting fighter moves vertically toward
						// the targetIndex row in thirds and shifts left by offsetX.
						slotY = battleSlotY[fighterOrder[0]] - (battleSlotY[fighterOrder[0]] - battleSlotY[targetIndex]) / 3;
					} else if (this.animPhase == 2) {
						// Shift binds looser than subtraction, so this is (difference * 2) / 3,
						// two thirds of the way. For example, with its own row at 200 and the
						// target row at 110, the fighter is at 170 in phase 1, 140 in phase 2, and
						// 110 after that.
						slotY = battleSlotY[fighterOrder[0]] - (battleSlotY[fighterOrder[0]] - battleSlotY[targetIndex] << 1) / 3;
					} else {
						slotY = battleSlotY[fighterOrder[0]] - (battleSlotY[fighterOrder[0]] - battleSlotY[targetIndex]);
					}

					bodySprites[n].draw(graphics, this.attackTrack, this.animPhase - 1, heroSlotX[fighterOrder[0]] - offsetX, slotY);
					if (this.animPhase >= 4 && this.actionCount < this.hitAnim.frameCount(0)) {
						this.hitAnim.draw(graphics, 0, this.actionCount, enemySlotX[targetIndex], battleSlotY[targetIndex]);
						++this.actionCount;
					}
				} else if (actors[n].dead) {
					bodySprites[n].draw(graphics, 2, this.heroCyclers[n].nextDeadFrame(), heroSlotX[n], battleSlotY[n]);
				} else {
					bodySprites[n].draw(graphics, 0, this.heroCyclers[n].nextIdleFrame(), heroSlotX[n], battleSlotY[n]);
				}
			}

		}
	}

    private static void drawNumber(Graphics g, int number, int x, int y, Image digit) {
        // The digit image is a strip of ten equal glyphs, 0 to 9 left to right, so a digit d is
        // cut from x = d * width / 10.
        int dw = digit.getWidth() / 10;
        int dh = digit.getHeight();
        int thousandsDigit = number / 1000;
        int hundredsDigit = (number % 1000) / 100;
        int tensDigit = (number % 100) / 10;
        int unitsDigit = number % 10;

        // Draws four positions at most: thousands, hundreds, tens and units. Only leading zeros
        // are skipped, so 305 draws "305" starting at x, and 7 draws a single glyph.
        if (thousandsDigit != 0) {
            DrawUtil.drawImageClipped(g, digit, thousandsDigit * dw, 0, dw, dh, x, y);
            DrawUtil.drawImageClipped(g, digit, hundredsDigit * dw, 0, dw, dh, x + dw, y);
            DrawUtil.drawImageClipped(g, digit, tensDigit * dw, 0, dw, dh, x + dw * 2, y);
            DrawUtil.drawImageClipped(g, digit, unitsDigit * dw, 0, dw, dh, x + dw * 3, y);
            return;
        }

        if (hundredsDigit != 0) {
            DrawUtil.drawImageClipped(g, digit, hundredsDigit * dw, 0, dw, dh, x, y);
            DrawUtil.drawImageClipped(g, digit, tensDigit * dw, 0, dw, dh, x + dw, y);
            DrawUtil.drawImageClipped(g, digit, unitsDigit * dw, 0, dw, dh, x + dw * 2, y);
            return;
        }

        if (tensDigit != 0) {
            DrawUtil.drawImageClipped(g, digit, tensDigit * dw, 0, dw, dh, x, y);
            DrawUtil.drawImageClipped(g, digit, unitsDigit * dw, 0, dw, dh, x + dw, y);
            return;
        }

        DrawUtil.drawImageClipped(g, digit, unitsDigit * dw, 0, dw, dh, x, y);
    }

    private void drawBattle(Graphics g) {
        // The background animation only plays once animPhase is above 0, cycling through its
        // frames by modulo.
        if (this.backgroundSprite != null && this.animPhase > 0) {
            this.backgroundSprite.draw(g, 0, this.animPhase % this.backgroundSprite.frameCount(0), 120, 80);
        }
        drawBattlefield(g);
        if (this.heroCasting || this.enemyCasting) {
            if (!this.introFlashDone) {
                if (this.heroCasting) {
                    if (this.bodySprites.length != 1) {
                        for (int i = 0; i < this.bodySprites.length; i++) {
                            if (actors[this.drawOrder[i]].dead) {
                                this.bodySprites[this.drawOrder[i]].draw(g, 2, this.animPhase, heroSlotX[this.drawOrder[i]], battleSlotY[this.drawOrder[i]]);
                            } else {
                                this.bodySprites[this.drawOrder[i]].draw(g, 0, this.animPhase, heroSlotX[this.drawOrder[i]], battleSlotY[this.drawOrder[i]]);
                            }
                        }
                    } else {
                        this.bodySprites[0].draw(g, 0, this.animPhase, heroSlotX[0], battleSlotY[0]);
                    }
                    this.guangxiaoAnim.draw(g, 0, this.introFlashFrame++, heroSlotX[fighterOrder[0]], battleSlotY[fighterOrder[0]] + 18);
                } else if (this.enemyCasting) {
                    if (this.enemyAnimations.length != 1) {
                        for (int i2 = 0; i2 < this.enemyAnimations.length; i2++) {
                            if (!battleTargets[this.drawOrder[i2]].dead) {
                                this.enemyAnimations[this.drawOrder[i2]].draw(g, 0, this.animPhase, enemySlotX[this.drawOrder[i2]], battleSlotY[this.drawOrder[i2]]);
                            }
                        }
                    } else {
                        this.enemyAnimations[0].draw(g, 0, this.animPhase, enemySlotX[0], battleSlotY[0]);
                    }
                    this.guangxiaoAnim.draw(g, 0, this.introFlashFrame++, enemySlotX[enemyOrder[0]], battleSlotY[enemyOrder[0]] + 18);
                }
                // The intro flash runs once over all its frames. introFlashDone then switches
                // drawing to the action branch below, and introFlashFrame is reset for the next use.
                if (!this.introFlashDone && this.introFlashFrame >= this.guangxiaoAnim.frameCount(0)) {
                    this.introFlashFrame = 0;
                    this.introFlashDone = true;
                }
            } else if (this.heroCasting) {
                int advanceX;
                short casterTrack = skillTable.casterActions[this.skillId];
                int i = 0;
                int heroY = battleSlotY[fighterOrder[0]];
                if (skillTable.effectTypes[this.skillId] == 0 && skillTable.targetScopes[this.skillId] == 1) {
                    if (this.animPhase == 1) {
                        // The attacker walks to the target in three steps: phase 1 covers a third
                        // of the vertical gap, phase 2 two thirds, and any later phase lands on
                        // the target's y. For a gap of 200 to 80, that is 160, 120 and then 80.
                        heroY = battleSlotY[fighterOrder[0]] - ((battleSlotY[fighterOrder[0]] - battleSlotY[targetIndex]) / 3);
                    } else if (this.animPhase == 2) {
                        heroY = battleSlotY[fighterOrder[0]] - (((battleSlotY[fighterOrder[0]] - battleSlotY[targetIndex]) << 1) / 3);
                    } else {
                        heroY = battleSlotY[fighterOrder[0]] - (battleSlotY[fighterOrder[0]] - battleSlotY[targetIndex]);
                    }
                }
                if (this.animPhase == 0) {
                    this.animPhase = 1;
                }
                // Heroes step left 20 px per phase, capped at 60. Skills with effectTypes 1 or 2 target
                // the caster's own side, so the caster stays in place.
                if (this.animPhase < 3) {
                    advanceX = this.animPhase * 20;
                } else {
                    advanceX = 60;
                }
                if (skillTable.effectTypes[this.skillId] == 1 || skillTable.effectTypes[this.skillId] == 2) {
                    advanceX = 0;
                }
                // 画人的 贴图
                this.bodySprites[fighterOrder[0]].draw(g, casterTrack, this.animPhase - 1, heroSlotX[fighterOrder[0]] - advanceX, heroY);
                // 画 火焰 气波 闪电 冰之类的
                if (this.skillEffectAnim != null && this.animPhase >= introFrame) {
                    if (this.effectFrame < this.skillEffectAnim.frameCount(0)) {
                        if (skillTable.effectTypes[this.skillId] != 1 && skillTable.effectTypes[this.skillId] != 2) {
                            if (skillTable.targetScopes[this.skillId] != 1) {
                                for (int i3 = 0; i3 < battleTargets.length; i3++) {
                                    if (!battleTargets[i3].dead) {
                                        this.skillEffectAnim.draw(g, 0, this.effectFrame, enemySlotX[i3], battleSlotY[i3]);
                                    }
                                }
                            } else {
                                this.skillEffectAnim.draw(g, 0, this.effectFrame, enemySlotX[targetIndex], battleSlotY[targetIndex]);
                            }
                        } else if (skillTable.targetScopes[this.skillId] != 1) {
                            for (int i4 = 0; i4 < this.bodySprites.length; i4++) {
                                if (!actors[i4].dead) {
                                    this.skillEffectAnim.draw(g, 0, this.effectFrame, heroSlotX[i4], battleSlotY[i4]);
                                }
                            }
                        } else {
                            i = 0;
                            System.out.println("给单个人加血。。。。");
                            this.skillEffectAnim.draw(g, i, this.effectFrame, heroSlotX[targetIndex], battleSlotY[targetIndex]);
                        }
                        this.effectFrame++;
                    }
                }
            } else if (this.enemyCasting) {
                int advanceX;
                int enemyY = battleSlotY[enemyOrder[0]];
                if (skillTable.targetScopes[this.skillId] == 1) {
                    if (this.animPhase == 1) {
                        enemyY = battleSlotY[enemyOrder[0]] - ((battleSlotY[enemyOrder[0]] - battleSlotY[heroTargetIndex]) / 3);
                    } else if (this.animPhase == 2) {
                        enemyY = battleSlotY[enemyOrder[0]] - (((battleSlotY[enemyOrder[0]] - battleSlotY[heroTargetIndex]) << 1) / 3);
                    } else {
                        enemyY = battleSlotY[enemyOrder[0]] - (battleSlotY[enemyOrder[0]] - battleSlotY[heroTargetIndex]);
                    }
                }
                if (this.animPhase < 3) {
                    advanceX = this.animPhase * 20;
                } else {
                    advanceX = 60;
                }
                // Enemies mirror the hero step: they move right, by adding to x, 20 px per phase
                // up to 60.
                this.enemyAnimations[enemyOrder[0]].draw(g, skillTable.casterActions[this.skillId], this.animPhase - 1, enemySlotX[enemyOrder[0]] + advanceX, enemyY);
                if (this.skillEffectAnim != null && this.animPhase >= introFrame) {
                    if (this.effectFrame < this.skillEffectAnim.frameCount(0)) {
                        if (skillTable.targetScopes[this.skillId] == 1) {
                            // 攻击 / 回血单个人
                            this.skillEffectAnim.draw(g, 0, this.effectFrame, heroSlotX[heroTargetIndex], battleSlotY[heroTargetIndex]);
                        } else if (this.skillId != 26 || skillTable.casterActions[this.skillId] != 3) {
                            // 魔法 / 攻击全体人
                            for (int i5 = 0; i5 < actors.length; i5++) {
                                if (!actors[i5].dead) {
                                    this.skillEffectAnim.draw(g, 0, this.effectFrame, heroSlotX[i5], battleSlotY[i5]);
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
        if (enemiesHurt && this.skillDamage > 0) {
            if (this.attacking) {
                Unit[] struckSide = battleTargets;
                int[] struckSideX = enemySlotX;
                Image digitStrip = this.redDigitsImage;
                // targetsHeroes switches the numbers onto the hero side, with its own positions and digit
                // strip.
                if (this.targetsHeroes) {
                    struckSide = actors;
                    struckSideX = heroSlotX;
                    digitStrip = this.greenDigitsImage;
                }
                // targetScopes == 2 shows the number over every living unit of the struck side. Any other
                // value shows it over targetIndex only.
                if (skillTable.targetScopes[this.skillId] == 2) {
                    for (int i6 = 0; i6 < struckSide.length; i6++) {
                        if (!struckSide[i6].dead) {
                            // Numbers sit 16 px left of and 30 px above the unit anchor, and rise
                            // 3 px per animPhase.
                            drawNumber(g, this.skillDamage, struckSideX[i6] - 16, (battleSlotY[i6] - 30) - (this.animPhase * 3),
                                    digitStrip);
                        }
                    }
                } else {
                    drawNumber(g, this.skillDamage, struckSideX[targetIndex] - 16,
                            (battleSlotY[targetIndex] - 30) - (this.animPhase * 3), digitStrip);
                }
            } else {
                drawNumber(g, this.skillDamage, (enemySlotX[targetIndex] - 16),
                        (battleSlotY[targetIndex] - 30) - (this.animPhase * 3), this.redDigitsImage);
            }
        }
        // 画人物身上的 伤害数值
        if (heroesHurt) {
            int act = 0;
            while (act < actors.length) {
                if (!actors[act].dead) {
                    if (this.enemyHitsAll) {
                        // Under enemyHitsAll this reassigns heroTargetIndex to each living actor in
                        // turn, so after the loop heroTargetIndex holds the last living actor's
                        // index, not the original target.
                        heroTargetIndex = act;
                    }
                    drawNumber(g, this.damageAmount, (heroSlotX[heroTargetIndex] - 16),
                            (battleSlotY[heroTargetIndex] - 30) - (this.animPhase * 3), this.redDigitsImage);
                }
                act++;
            }
        }

        // The frame and bottom bar are drawn after the units and effects so they cover anything
        // that spills past the arena edges.
        drawArenaFrame(g);
        drawBottomBar(g);
    }

    private void drawArenaFrame(Graphics g) {
        g.setColor(15329499);
        g.fillRect(0, 250, screenWidth, 10);
        // The count gets +1 so a partial last tile still covers the remainder of the 240 or 320 px
        // edge.
        for (int i = 0; i < (screenWidth / fightLineImage.getHeight()) + 1; i++) {
            DrawUtil.drawRotatedImage(g, fightLineImage, 0, 0, fightLineImage.getWidth(), fightLineImage.getHeight(), 5,
                    i * fightLineImage.getHeight(), -2);
        }
        for (int i2 = 0; i2 < (screenHeight / fightLineImage.getHeight()) + 1; i2++) {
            g.drawImage(fightLineImage, 0, i2 * fightLineImage.getHeight(), 20);
            DrawUtil.drawRotatedImage(g, fightLineImage, 0, 0, fightLineImage.getWidth(), fightLineImage.getHeight(), 2,
                    screenWidth - fightLineImage.getWidth(), i2 * fightLineImage.getHeight());
        }
        g.drawImage(frameImage, 0, 0, 0);
        DrawUtil.drawRotatedImage(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 2,
                screenWidth - frameImage.getWidth(), 0);
    }

    private void drawBottomBar(Graphics g) {
        g.setColor(15329499);
        g.fillRect(0, 245, screenWidth, 75);
        for (int i = 0; i < 3; i++) {
            // Anchor 36 is BOTTOM|LEFT, so these tiles hang up from the bottom edge at y 320.
            g.drawImage(fightPlanImage, fightPlanImage.getWidth() * i, screenHeight, 36);
        }
        int i2 = 0;
        while (i2 < activeUnits.size()) {
            // Each party slot is 80 px wide. heroHeadImages needs at least as many entries as
            // activeUnits.
            g.drawImage(this.heroHeadImages[i2], 0 + (i2 * 80), 310, 36);
            int role = ((Unit) activeUnits.elementAt(i2)).typeIndex;
            // Bars are 35 px tall and fill from the bottom. With hp 40 of 100, hpLen is 14 and the
            // bar starts at y 267 + 21 = 288. hpMax and mpMax must be non-zero for every listed
            // unit.
            int hpLen = (hpCurrent[role] * 35) / hpMax[role];
            DrawUtil.drawImageClipped(g, this.fightHpImage, 0, 0, 6, hpLen, 58 + (i2 * 80),
                    267 + (35 - hpLen));
            int mpLen = (mpCurrent[role] * 35) / mpMax[role];
            DrawUtil.drawImageClipped(g, this.fightMpImage, 0, 0, 6, mpLen, 68 + (i2 * 80),
                    267 + (35 - mpLen));
            i2++;
        }
    }

    private void moveHero(int stepDirection) {
        // 把方向赋给小人对象
        GameState.heroUnit.faceOpposite(stepDirection);
        // Probe point: the hitbox centre, one moveStep ahead in stepDirection, clamped to half a
        // step inside the map. Directions -2, -1, 1 and 2 move left, up, down and right.
        int x = GameState.heroUnit.posX + GameState.heroUnit.hitX + (GameState.heroUnit.hitW / 2);
        int y = GameState.heroUnit.posY + GameState.heroUnit.hitY + (GameState.heroUnit.hitH / 2);
        switch (stepDirection) {
            case -2:
                x -= GameState.heroUnit.moveStep;
                if (x <= 0) {
                    x = GameState.heroUnit.moveStep / 2;
                    break;
                }
                break;
            case -1:
                y -= GameState.heroUnit.moveStep;
                if (y <= 0) {
                    y = GameState.heroUnit.moveStep / 2;
                    break;
                }
                break;
            case 1:
                y += GameState.heroUnit.moveStep;
                if (y >= GameState.tileMap.pixelHeight) {
                    y = GameState.tileMap.pixelHeight - (GameState.heroUnit.moveStep / 2);
                    break;
                }
                break;
            case 2:
                x += GameState.heroUnit.moveStep;
                if (x >= GameState.tileMap.pixelWidth) {
                    x = GameState.tileMap.pixelWidth - (GameState.heroUnit.moveStep / 2);
                    break;
                }
                break;
        }
        int tile = ScriptRunner.tileIndex(x, y);
        String event = GameState.tileMap.cellScript(tile);
        // A tile script loads only on entering a new tile while no script runs. Setting runState
        // to 1 stops it reloading on the next step.
        if (this.lastCell != tile && ScriptRunner.runState == 0 && event != null) {
            ScriptRunner.loadScript(currentScript, new StringBuffer().append("/").append(event).toString());
            ScriptRunner.runState = 1;
        }
        blockedByActor = false;
        this.lastCell = tile;
        GameState.heroUnit.walkDirection = stepDirection;
        this.moveCount = 0;
        GameState.heroUnit.faceOpposite(GameState.heroUnit.reverseDirection);
        // 判断本次移动是否可行
        if (GameState.scriptRunner.canMoveTo(GameState.heroUnit)) {
            // A successful move clears the cached sidestep, so the next block probes the sides
            // again.
            this.slideChecked = false;
            GameState.scriptRunner.moveCamera(GameState.heroUnit.reverseDirection);
            this.moveCount++;
            facedActorId = -1;
            GameState.heroUnit.setFacingDirection(GameState.heroUnit.walkDirection);
        } else {
            if (event == null && (!blockedByActor)) {
                // 被挡住时检查两侧，决定往哪边侧滑绕开
                if (!this.slideChecked) {
                    // Blocked with no event: this probes the tiles 16 px to either side of the
                    // hitbox centre, both ahead and level with it. If one side is walled in both
                    // spots, it picks a sidestep away from that side. The result is cached in
                    // slideChecked until a move succeeds.
                    int sidestepDirection = 0;
                    if (GameState.heroUnit.facingDirection == 1 || GameState.heroUnit.facingDirection == -1) {
                        boolean leftAheadBlocked = GameState.tileMap.isBlocked((GameState.heroUnit.posX + GameState.heroUnit.hitX + (GameState.heroUnit.hitW / 2) - 16)
                                / GameState.tileMap.tileWidth,
                                (GameState.heroUnit.posY + GameState.heroUnit.hitY + (GameState.heroUnit.hitH / 2) - (GameState.heroUnit.facingDirection == 1 ? 16 : -16))
                                        / GameState.tileMap.tileHeight);
                        boolean rightAheadBlocked = GameState.tileMap.isBlocked((GameState.heroUnit.posX + GameState.heroUnit.hitX + (GameState.heroUnit.hitW / 2) + 16)
                                / GameState.tileMap.tileWidth,
                                (GameState.heroUnit.posY + GameState.heroUnit.hitY + (GameState.heroUnit.hitH / 2) - (GameState.heroUnit.facingDirection == 1 ? 16 : -16))
                                        / GameState.tileMap.tileHeight);
                        boolean leftBesideBlocked = GameState.tileMap.isBlocked((GameState.heroUnit.posX + GameState.heroUnit.hitX + (GameState.heroUnit.hitW / 2) - 16)
                                / GameState.tileMap.tileWidth,
                                (GameState.heroUnit.posY + GameState.heroUnit.hitY + (GameState.heroUnit.hitH / 2)) / GameState.tileMap.tileHeight);
                        boolean rightBesideBlocked = GameState.tileMap.isBlocked((GameState.heroUnit.posX + GameState.heroUnit.hitX + (GameState.heroUnit.hitW / 2) + 16)
                                / GameState.tileMap.tileWidth,
                                (GameState.heroUnit.posY + GameState.heroUnit.hitY + (GameState.heroUnit.hitH / 2)) / GameState.tileMap.tileHeight);
                        if (leftAheadBlocked && leftBesideBlocked) {
                            sidestepDirection = -2;
                        } else if (rightAheadBlocked && rightBesideBlocked) {
                            sidestepDirection = 2;
                        } else {
                            sidestepDirection = 0;
                        }
                    } else if (GameState.heroUnit.facingDirection == 2 || GameState.heroUnit.facingDirection == -2) {
                        boolean upAheadBlocked = GameState.tileMap.isBlocked((GameState.heroUnit.posX + GameState.heroUnit.hitX + (GameState.heroUnit.hitW / 2)
                                + (GameState.heroUnit.facingDirection == -2 ? 16 : -16)) / GameState.tileMap.tileWidth,
                                (GameState.heroUnit.posY + GameState.heroUnit.hitY + (GameState.heroUnit.hitH / 2) - 16) / GameState.tileMap.tileHeight);
                        boolean downAheadBlocked = GameState.tileMap.isBlocked((GameState.heroUnit.posX + GameState.heroUnit.hitX + (GameState.heroUnit.hitW / 2)
                                + (GameState.heroUnit.facingDirection == -2 ? 16 : -16)) / GameState.tileMap.tileWidth,
                                (GameState.heroUnit.posY + GameState.heroUnit.hitY + (GameState.heroUnit.hitH / 2) + 16) / GameState.tileMap.tileHeight);
                        boolean upBesideBlocked = GameState.tileMap.isBlocked((GameState.heroUnit.posX + GameState.heroUnit.hitX + (GameState.heroUnit.hitW / 2))
                                / GameState.tileMap.tileWidth,
                                (GameState.heroUnit.posY + GameState.heroUnit.hitY + (GameState.heroUnit.hitH / 2) - 16) / GameState.tileMap.tileHeight);
                        boolean downBesideBlocked = GameState.tileMap.isBlocked((GameState.heroUnit.posX + GameState.heroUnit.hitX + (GameState.heroUnit.hitW / 2))
                                / GameState.tileMap.tileWidth,
                                (GameState.heroUnit.posY + GameState.heroUnit.hitY + (GameState.heroUnit.hitH / 2) + 16) / GameState.tileMap.tileHeight);
                        if (upAheadBlocked && upBesideBlocked) {
                            sidestepDirection = -1;
                        } else if (downAheadBlocked && downBesideBlocked) {
                            sidestepDirection = 1;
                        } else {
                            sidestepDirection = 0;
                        }
                    }
                    this.moveDirection = sidestepDirection;
                    this.slideChecked = true;
                }
            } else {
                this.moveDirection = 0;
            }
            // Turns the cached sidestep into a facing: 2 gives -2, -2 gives 2, 1 gives -1 and -1
            // gives 1. If the sidestep is blocked too, GameState.heroWalking is cleared, so this
            // step adds nothing to the history or the step count.
            if (this.moveDirection != 0) {
                if (this.moveDirection == 2) {
                    GameState.heroUnit.facingDirection = -2;
                } else if (this.moveDirection == -2) {
                    GameState.heroUnit.facingDirection = 2;
                } else if (this.moveDirection == 1) {
                    GameState.heroUnit.facingDirection = -1;
                } else if (this.moveDirection == -1) {
                    GameState.heroUnit.facingDirection = 1;
                }
                if (GameState.scriptRunner.canMoveTo(GameState.heroUnit)) {
                    GameState.scriptRunner.moveCamera(this.moveDirection);
                } else {
                    GameState.heroWalking = false;
                }
                GameState.heroUnit.setFacingDirection(this.moveDirection);
            } else {
                GameState.heroWalking = false;
                GameState.heroUnit.setFacingDirection(GameState.heroUnit.walkDirection);
            }
        }
        if (GameState.heroWalking || autoPlay) {
            // Shifts the position history down one slot, dropping the oldest entry, then records
            // the hero's current position and facing in slot 0. It must copy from the end
            // backwards, or every slot would end up holding slot 0's values.
            for (int record = GameState.positionHistory.length - 1; record > 0; record--) {
                GameState.positionHistory[record][0] = GameState.positionHistory[record - 1][0];
                GameState.positionHistory[record][1] = GameState.positionHistory[record - 1][1];
                GameState.positionHistory[record][2] = GameState.positionHistory[record - 1][2];
            }
            GameState.positionHistory[0][0] = GameState.heroUnit.posX;
            GameState.positionHistory[0][1] = GameState.heroUnit.posY;
            GameState.positionHistory[0][2] = GameState.heroUnit.facingDirection;
        }
        // Index 0 is skipped. Each other unit moves on its facing, or, when blocked, may pick a
        // random new facing.
        for (int record2 = 1; record2 < ScriptRunner.actors.size(); record2++) {
            Unit unit = (Unit) ScriptRunner.actors.elementAt(record2);
            if (GameState.scriptRunner.canMoveTo(unit)) {
                moveUnit(unit, unit.reverseDirection);
            } else {
                applyRandomMove(unit, 1);
            }
        }
        // Steps are counted only while GameState.heroWalking is set, which a blocked move clears.
        if (GameState.heroWalking) {
            stepsSinceBattle++;
        }
        if (event == null && encountersAllowed && encountersOn && stepsSinceBattle > (encounterSteps + this.randomOffset)) {
            // Encounter threshold for the next fight. Java's remainder keeps the sign of
            // nextInt(), so the offset lies between -(randomRange-1) and randomRange-1. With
            // encounterSteps 30 and randomRange 10, the next threshold falls between 21 and 39.
            // randomRange must not be zero.
            this.randomOffset = GameState.random.nextInt() % randomRange;
            ScriptRunner.resetScene(0);
        }
    }

    /**
     * Rebuilds the volume line from settings[0] each time, so the menu shows the current value.
     */
    private void updateVolumeLabel() {
        sliderLabels[0] = "音量：";
        volumeMenu.items[0] = sliderLabels[0] + GameState.backgroundMusic.settings[0];
    }

    private static void applyRandomMove(Unit unit, int dirX) {
        // Units with typeIndex below 4 never wander.
        if (unit.typeIndex < 4) {
            return;
        }
        int randomDirection = 0;
        GameState.random.nextInt();
        if (0 == 0) {

            // The remainder of nextInt() % 3 lies in -2..2, so all four directions and "keep
            // heading" (0) are possible.
            randomDirection = GameState.random.nextInt() % 3;
        }


        switch (randomDirection) {
            case -2:
                unit.setFacingDirection(-2);
                return;
            case -1:
                unit.setFacingDirection(-1);
                return;
            case 1:
                unit.setFacingDirection(1);
                return;
            case 2:
                unit.setFacingDirection(2);
                return;
            default:
                return;
        }
    }

    private static void moveUnit(Unit unit, byte direction) {
        // Only units with unitId 0 shift their offset. Position and moveCount change only for units
        // that can act and are active.
        if (unit.unitId == 0) {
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
            this.floatingMessage = new Effect(message, 120, 55, Fonts.font.getHeight(), 3, Fonts.font, false);
        } else if (type == 1) {
            this.floatingMessage = new Effect(message, 120, 100, Fonts.font.getHeight(), 3, Fonts.font, false);
        } else if (type == 2) {
            this.floatingMessage = new Effect(message, 100, 80, Fonts.font.getHeight(), 3, Fonts.font, false);
        } else if (type == 3) {
            this.messageBar = new Effect(message, 180, 240, lineHeight, 3, Fonts.font, true);
        }
    }

    /**
     * Results 0 and 1 tear down the map and its resources; 0 also rewinds music and opens the main
     * menu. Any other result resumes play on the map.
     */
    public final void handleResult(int result) {
        if (result == 0 || result == 1) {
            this.choiceMenu = null;
            this.bagMenu = null;
            this.tradeMenu = null;
            this.shopItemMenu = null;
            this.itemOptionMenu = null;
            this.memberMenu = null;
            placeName = null;
            markerImage = null;
            // The map is disposed before its reference is dropped, so it is released before
            // System.gc() runs.
            GameState.heroUnit.map.release();
            GameState.heroUnit.map = null;
            TileMap.images = null;
            for (int i = 0; i < GameState.tileMap.layers.length; i++) {
                GameState.tileMap.layers[i] = null;
            }
            GameState.tileMap = null;
            System.gc();
            if (result == 0) {
                if (GameState.backgroundMusic.musicPlayer != null) {
                    GameState.backgroundMusic.musicPlayer.rewind();
                }
                enterMainMenu();
            }
            ScriptRunner.clearActors();
            ScriptRunner.scriptLines.removeAllElements();
            ScriptRunner.lineIndex = 0;
            separator = " ";
            sparklesOn = false;
            dustOn = false;
            leavesOn = false;
            experience = 0;
            return;
        }
        // Turns the actor at facedActorId toward the hero. If it already faces the same way as the
        // hero, faceOpposite turns it round; otherwise setFacingDirection gives it the hero's
        // facing.
        closePopup();
        if (GameState.scriptRunner.getActor(facedActorId).canAct) {
            if (GameState.scriptRunner.getActor(facedActorId).facingDirection == GameState.heroUnit.facingDirection) {
                GameState.scriptRunner.getActor(facedActorId).faceOpposite(GameState.heroUnit.facingDirection);
            } else {
                GameState.scriptRunner.getActor(facedActorId).setFacingDirection(GameState.heroUnit.facingDirection);
            }
        }
        ScriptRunner.runState = 0;
        nextState = 18;
    }

    /**
     * Keeps the script variable "money" equal to the field. A negative amount subtracts, and
     * nothing caps the sum, so int overflow wraps.
     */
    public static void addMoney(int delta) {
        money += delta;
        ScriptRunner.setVar("money", money);
    }

    private static void createMainMenu() {
        battleMenu = new Menu(battleMenuLabels, 10, 90, 1, 1, 20);
        battleMenu.itemWidth = 36;
        battleMenu.itemHeight = 19;
        battleMenu.showBackground = false;
        Menu.activeMenu = battleMenu;
        battleMenu.itemSpacing = 8;
        battleMenu.scrollingText = true;
        battleMenu.gridMode = true;
    }

    /** Adds (sign 1) or removes (sign -1) the stat bonuses of an item on a party member. */
    public static void applyItemStats(int member, int item, int sign) {
        // The item id is bounded by itemCounts, not by the item data arrays, so those must be at
        // least as long.
        if (item >= 0 && item < itemCounts.length) {
            hpMax[member] += sign * itemTable.hpBonuses[item];
            mpMax[member] += sign * itemTable.mpBonuses[item];
            heroAttack[member] += sign * itemTable.attackBonuses[item];
            heroDefense[member] += sign * itemTable.defenseBonuses[item];
            heroSpeed[member] += sign * itemTable.speedBonuses[item];
            // Clamping happens after the maxima change, because removing an item (sign -1) can
            // lower hpMax or mpMax below the current values.
            if (hpCurrent[member] > hpMax[member]) {
                hpCurrent[member] = hpMax[member];
            }
            if (mpCurrent[member] > mpMax[member]) {
                mpCurrent[member] = mpMax[member];
            }
        }
    }

    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e1) {
            System.out.println(new StringBuffer().append("\u8bfb\u53d6\u56fe\u7247\u51fa\u9519,path:").append(path)
                    .toString());
            e1.printStackTrace();
            // Returns a 2×2 blank image so callers get an image instead of an exception when
            // loading fails.
            return Image.createImage(2, 2);
        }
    }

    /** Builds the shop list: items for sale when buying, owned items at half price when selling. */
    private void openItemList() {
        int count = 0;
        String[] labels = null;
        if (shopMode == 0) {
            for (int n = 0; n < listValues.length; n++) {
                // Ids are stored as bytes, so shop ids above 127 would turn negative.
                listItemIds[n] = (byte) listValues[n];
                listPrices[n] = itemTable.prices[listValues[n]];
                count++;
            }
        } else {
            recountItems();
            for (int id = 0; id < itemTable.count; id++) {
                // Selling lists only owned items whose type is below 65. The price is half with
                // integer division, so 15 sells for 7.
                if (itemCountsView[id] > 0 && itemTable.itemTypes[id] < 65) {
                    listItemIds[count] = (byte) id;
                    listPrices[count] = itemTable.prices[listItemIds[count]] / 2;
                    count++;
                }
            }
        }
        if (count > 0) {
            labels = new String[count];
            for (int n = 0; n < count; n++) {
                if (shopMode == 1) {
                    labels[n] = new StringBuffer().append(itemTable.names[listItemIds[n]]).append("\u00d7")
                            .append(itemCountsView[listItemIds[n]]).append(" / ").append(listPrices[n]).append("\u6587")
                            .toString();
                } else {
                    labels[n] = new StringBuffer().append(itemTable.names[listItemIds[n]]).append(" / ")
                            .append(listPrices[n]).append("\u6587").toString();
                }
            }
        }
        // With nothing to list, the trade menu is dropped and state goes to 18 behind a 2-second
        // message.
        if (labels == null) {
            tradeMenu = null;
            nextState = 18;
            GameState.scriptRunner.showText("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 2000, false);
            return;
        }
        shopItemMenu = new Menu(labels, 0, 25, 5, 1, 150);
        shopItemMenu.reset();
        shopItemMenu.compact = true;
        nextState = 112;
    }

    private void openOptionMenu() {
        String[] labels;
        if (shopMode == 0) {
            labels = new String[buyOptions.length];
            for (int n = 0; n < buyOptions.length; n++) {
                labels[n] = buyOptions[n];
            }
        } else {
            labels = new String[sellOptions.length];
            for (int n = 0; n < sellOptions.length; n++) {
                labels[n] = sellOptions[n];
            }
        }
        itemOptionMenu = new Menu(labels, 0, 40, 3, 1, 78);
        itemOptionMenu.reset();
        nextState = 111;
    }

    public final void openTradeMenu() {
        String[] labels = new String[tradeLabels.length];
        for (int n = 0; n < tradeLabels.length; n++) {
            labels[n] = tradeLabels[n];
        }
        tradeMenu = new Menu(labels, 0, 40, 2, 1, 78);
        tradeMenu.reset();
        nextState = 109;
    }

    public static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        GameState.borderPainter.paintBorder(graphics, x, y, width, height, 0);
    }

    private void clearTargets(boolean onParty) {
        if (onParty) {
            if (learnedSkills[actors[fighterOrder[0]].typeIndex][skillMenu.getSelectedIndex()] == 1) {
                for (int n = 0; n < actors.length; n++) {
                    actors[n].markerShown = false;
                }
            } else {
                actors[targetIndex].markerShown = false;
            }
        } else if (hitsAllTargets) {
            for (int n = 0; n < battleTargets.length; n++) {
                battleTargets[n].markerShown = false;
            }
        } else {
            battleTargets[targetIndex].markerShown = false;
        }
        // -1 means no target, which makes moveTarget ignore keys.
        targetIndex = -1;
    }

    /** Moves the target cursor over up to three units, skipping dead ones unless the skill is of type 2. */
    private void moveTarget(Unit[] units, int key) {
        if (targetIndex >= 0) {
            switch (key) {
                case 1:
                case 4:
                case KEY_NUM2:
                case KEY_NUM6:
                    {
                        if (units.length == 1) {
                            return;
                        }
                        units[targetIndex].markerShown = false;
                        boolean searching = true;
                        while (searching) {
                            // The cursor cycles 0→1→2→0. An index past the last unit wraps to 0,
                            // so two units alternate 0 and 1.
                            if (targetIndex == 0) {
                                targetIndex = 1;
                            } else if (targetIndex == 1) {
                                targetIndex = 2;
                            } else if (targetIndex == 2) {
                                targetIndex = 0;
                            }
                            if (targetIndex > units.length - 1) {
                                targetIndex = 0;
                            }
                            // Dead units are skipped unless a skill of type 2 is chosen.
                            // skillId -1 means no skill.
                            if (units[targetIndex].dead && (skillId == -1 || skillTable.effectTypes[skillId] != 2)) {
                                continue;
                            }
                            units[targetIndex].markerShown = true;
                            searching = false;
                        }
                        return;
                    }
                case 2:
                case 3:
                case KEY_NUM4:
                case KEY_NUM8:
                    {
                        if (units.length == 1) {
                            return;
                        }
                        units[targetIndex].markerShown = false;
                        boolean searching = true;
                        while (searching) {
                            // The cursor cycles backwards 0→2→1→0. With two units, index 2 is out
                            // of range and becomes 1.
                            if (targetIndex == 0) {
                                targetIndex = 2;
                            } else if (targetIndex == 1) {
                                targetIndex = 0;
                            } else if (targetIndex == 2) {
                                targetIndex = 1;
                            }
                            if (targetIndex > units.length - 1) {
                                targetIndex = 1;
                            }
                            if (units[targetIndex].dead && (skillId == -1 || skillTable.effectTypes[skillId] != 2)) {
                                continue;
                            }
                            units[targetIndex].markerShown = true;
                            searching = false;
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    }

    public final void openCraftMenu(int unused) {
        nextState = 7;
        controller.setActive(true);
        controller.openCraftWindow();
        ScriptRunner.runState = 2;
    }

    /**
     * A loaded game's map goes on at the restored place and is drawn anew.
     */
    public final void resumeMap() {
        GameState.tileMap.dirty = true;
        nextState = 18;
    }


    private void popTurn() {
        actors[fighterOrder[0]].markerShown = false;
        // The command cross goes with the turn: paint holds autoMode off while it exists.
        battleMenu = null;
        // This reads fighterOrder[heroQueueLength], so the array needs at least heroQueueLength + 1
        // slots.
        for (int n = 0; n < heroQueueLength; n++) {
            fighterOrder[n] = fighterOrder[n + 1];
        }
    }

    private void openSkillMenu(int unit, int unused) {
        boolean fromParty = true;
        int unitIndex = unit;
        int characterId;
        if (!fromParty) {
            characterId = ((Unit) activeUnits.elementAt(unitIndex)).typeIndex;
        } else {
            characterId = actors[unitIndex].typeIndex;
        }
        // lastSkillIndex holds the last valid index, so there are count + 1 labels. A negative
        // value leaves labels null.
        byte lastSkill = lastSkillIndex[characterId];
        String[] labels = null;
        if (lastSkill >= 0) {
            labels = new String[lastSkill + 1];
            for (int n = 0; n < lastSkill + 1; n++) {
                labels[n] = skillTable.names[learnedSkills[characterId][n]];
            }
        }
        this.skillMenu = new Menu(labels, 20, 100, 3, 1, 100);
        this.skillMenu.showDescription = true;
        Menu.activeMenu = this.skillMenu;
        this.skillMenu.reset();
        this.skillMenu.scrollingText = true;
        nextState = 23;
    }

    private Menu createListMenu(String[] labels) {
        // Shows at most visibleRows rows and scrolls only when there are more labels.
        int rows = labels.length > visibleRows ? visibleRows : labels.length;
        Menu menu = new Menu(labels, 20, 20, rows, 1, 230);
        menu.centerY();
        menu.reset();
        menu.showBackground = false;
        menu.scrollingText = labels.length > visibleRows;
        return menu;
    }

    /** Returns the ids of all items in the inventory, or null when there are none. */
    public static byte[] getOwnedItems() {
        int count = 0;
        byte[] owned = null;
        recountItems();
        for (int id = 0; id < itemCounts.length; id++) {
            // Compacting in place is fine because count never exceeds id, so the prefix already
            // written is never overwritten.
            ownedItemIds[id] = -1;
            if (itemCountsView[id] > 0) {
                ownedItemIds[count] = (byte) id;
                count++;
            }
        }
        if (count > 0) {
            owned = new byte[count];
            for (int n = 0; n < count; n++) {
                owned[n] = ownedItemIds[n];
            }
            return owned;
        }
        // null when no item is owned.
        return owned;
    }

    /** RC4 key schedule. */
    private void rc4Init(byte[] key) {
        for (int n = 0; n < 256; n++) {
            rc4State[n] = (byte) n;
        }
        int j = 0;
        for (int n = 0; n < 256; n++) {
            // Bytes are signed, but masking with 0xff keeps j in 0..255 and gives the same result
            // as unsigned addition.
            j = (j + rc4State[n] + key[n % key.length]) & 0xff;
            byte swap = rc4State[n];
            rc4State[n] = rc4State[j];
            rc4State[j] = swap;
        }
        rc4I = 0;
        rc4J = 0;
    }

    private static final int hashString(String s1) {
        // getBytes() uses the platform default encoding. Bytes are folded from last to first and
        // keep their sign.
        byte[] bytes = s1.getBytes();
        int hash = 147;
        try {
            int length = bytes.length;
            while (length > 0) {
                length--;
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception e1) {
            return hash;
        }
    }

    public static long currentTimeMillis() {
        // Returns 0 until activate() has run at least once.
        if (loadState >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    public static InputStream getResourceStream(Class c1, String path) {
        // Returns null until activate() has run at least once.
        if (loadState >= 1) {
            if (c1 != null) {
                return c1.getResourceAsStream(path);
            }
            // A class-relative lookup would resolve a relative path against String's package, so
            // the path is forced to be absolute.
            if (!path.startsWith("/")) {
                path = new StringBuffer().append("/").append(path).toString();
            }
            return "".getClass().getResourceAsStream(path);
        }
        return null;
    }

    /** Undoes the simple character shift used to hide the key parts. */
    private String decodeKey(String s1) {
        char[] cs = new char[s1.length()];
        s1.getChars(0, s1.length(), cs, 0);
        int mask = 0;
        for (int n = 0; n < cs.length; n++) {
            // Subtraction binds tighter than XOR, so each char is (c - 1) XOR its position: 0, 1,
            // 2, and so on.
            cs[n] = (char) (cs[n] - 1 ^ mask++);
        }
        return new String(cs);
    }

    /** RC4 keystream applied to len bytes of in, written to out. */
    private void rc4Crypt(byte[] in, int inOffset, byte[] out, int outOffset, int len) {
        // i and j are kept in fields, so consecutive calls continue one keystream and are not
        // restarted.
        int i = rc4I;
        int j = rc4J;
        for (int n = 0; n < len; n++) {
            i = (i + 1) & 0xff;
            j = (j + rc4State[i]) & 0xff;
            byte swap = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = swap;
            out[outOffset + n] = (byte) (in[inOffset + n] ^ rc4State[(rc4State[i] + rc4State[j]) & 0xff]);
        }
        rc4I = i;
        rc4J = j;
    }

    /** Resets the SHA-1 state. */
    private final void sha1Reset() {
        sha1H0 = 1732584193;
        sha1H1 = -271733879;
        sha1H2 = -1732584194;
        sha1H3 = 271733878;
        sha1H4 = 0;
        sha1ByteCount = 0L;
        sha1BufLen = 0;
        sha1H4 = -1009589776;
        sha1Buffer = new byte[64];
        sha1Words = new int[80];
    }

    private static void putInt(byte[] bs, int offset, int value) {
        bs[offset] = (byte) (value >>> 24);
        bs[offset + 1] = (byte) (value >>> 16);
        bs[offset + 2] = (byte) (value >>> 8);
        bs[offset + 3] = (byte) value;
    }

    /** Processes one 64-byte SHA-1 block. */
    private void sha1Block(byte[] bs, int offset) {
        int[] w = sha1Words;
        int n = 0;
        while (n < 16) {
            // The first byte needs no mask because shifting by 24 discards its sign-extension
            // bits.
            w[n] = bs[offset] << 24 | (bs[offset + 1] & 0xff) << 16 | (bs[offset + 2] & 0xff) << 8 | bs[offset + 3] & 0xff;
            n++;
            offset += 4;
        }
        for (int t = 16; t < 80; t++) {
            int x = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            w[t] = x << 1 | x >>> 31;
        }
        int a = sha1H0;
        int b = sha1H1;
        int c = sha1H2;
        int d = sha1H3;
        int e = sha1H4;
        int t;
        for (t = 0; t < 20; t++) {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 40; t++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 60; t++) {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 80; t++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        sha1H0 += a;
        sha1H1 += b;
        sha1H2 += c;
        sha1H3 += d;
        sha1H4 += e;
        // Added once per block, including the padding blocks from sha1Finish, which has already
        // captured its total.
        sha1ByteCount += 512L;
    }

    /** Pads the last block and writes the 20-byte digest to out. */
    private final void sha1Finish(byte[] out, int offset) {
        byte[] buffer = sha1Buffer;
        if (buffer != null) {
            int pos = sha1BufLen;
            // bitCount counts only whole 64-byte blocks already processed, so the buffered tail is
            // added here before padding changes it.
            long totalBits = sha1ByteCount + (pos << 3);
            buffer[pos++] = (byte) -128;
            // After the 0x80 byte there must be 8 free bytes for the length. With 60 buffered
            // bytes pos becomes 61, so this block is zero-filled and processed, and the length
            // goes into a fresh all-zero block.
            if (pos > 56) {
                while (pos < 64) {
                    buffer[pos++] = (byte) 0;
                }
                sha1Block(buffer, 0);
                pos = 0;
            }
            while (pos < 56) {
                buffer[pos++] = (byte) 0;
            }
            putInt(buffer, 56, (int) (totalBits >> 32));
            putInt(buffer, 60, (int) totalBits);
            sha1Block(buffer, 0);
            // Dropping the buffers means a second call only re-emits h0..h4. A new hash needs
            // sha1Reset first.
            sha1Buffer = null;
            sha1Words = null;
        }
        putInt(out, offset, sha1H0);
        putInt(out, offset + 4, sha1H1);
        putInt(out, offset + 8, sha1H2);
        putInt(out, offset + 12, sha1H3);
        putInt(out, offset + 16, sha1H4);
    }

    private final byte[] sha1Digest() {
        byte[] digest = new byte[20];
        sha1Finish(digest, 0);
        return digest;
    }

    private final void sha1Update(byte[] bs, int offset, int len) {
        // A partial block is completed first. If len is still too small, the loop is skipped and
        // the bytes are only appended to the buffer.
        if (sha1BufLen > 0) {
            int free = 64 - sha1BufLen;
            if (len >= free) {
                System.arraycopy(bs, offset, sha1Buffer, sha1BufLen, free);
                sha1Block(sha1Buffer, 0);
                sha1BufLen = 0;
                offset += free;
                len -= free;
            }
        }
        for (; len >= 64; len -= 64) {
            sha1Block(bs, offset);
            offset += 64;
        }
        System.arraycopy(bs, offset, sha1Buffer, sha1BufLen, len);
        sha1BufLen += len;
    }

    public static Displayable getCurrentDisplayable() {
        // Returns null both when nothing is shown and before activation.
        return Display.getDisplay(midlet).getCurrent() == null ? null
                : loadState < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    private void activate() {
        loadState++;
    }

    private static int getInt(byte[] bs, int offset) {
        return (bs[offset] & 0xff) << 24 | (bs[offset + 1] & 0xff) << 16 | (bs[offset + 2] & 0xff) << 8
                | bs[offset + 3] & 0xff;
    }

    /**
     * Decrypts a packet: version byte and 7 salt bytes, then RC4 data holding
     * size, marker, payload and a SHA-1 digest of the header and content.
     */
    private byte[] decrypt(byte[] key, byte[] packet) {
        // Layout for a packet of length L: byte 0 is the version, bytes 1 to 7 are salt, and the
        // remaining L-8 bytes are RC4 output. The plaintext holds a 4-byte size, a 4-byte marker,
        // a payload of L-36 bytes and a 20-byte digest. For L = 100 that is a 64-byte payload at
        // plain[8..71] and the digest at plain[72..91]. The minimum of 36 allows an empty payload.
        int length = packet.length;
        if (length >= 36 && packet[0] == formatVersion) {
            // The RC4 key is the SHA-1 of the salt followed by the caller's key, so the same key
            // gives a different keystream for each salt.
            sha1Reset();
            sha1Update(packet, 1, 7);
            sha1Update(key, 0, key.length);
            rc4Init(sha1Digest());
            byte[] plain = new byte[length - 8];
            rc4Crypt(packet, 8, plain, 0, length - 8);
            // The digest covers the 8 clear header bytes plus the decrypted data before the
            // digest, so a change in either makes the check below throw.
            sha1Reset();
            sha1Update(packet, 0, 8);
            sha1Update(plain, 0, length - 28);
            byte[] digest = sha1Digest();
            for (int n = 0; n < 20; n++) {
                if (digest[n] != plain[length - 28 + n]) {
                    throw new IllegalArgumentException();
                }
            }
            int size = getInt(plain, 0);
            int marker = getInt(plain, 4);
            // The result is sized by the stored size but filled with only L-36 bytes. A size of -1
            // or less throws.
            byte[] result = new byte[size];
            if (marker == -1) {
                System.arraycopy(plain, 8, result, 0, length - 36);
                return result;
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    private byte[] decryptData() {
        try {
            // Each decoded part must give at least 8 bytes from getBytes(), or arraycopy throws
            // and null is returned.
            byte[] key = new byte[16];
            System.arraycopy(decodeKey("56538=33").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeKey("dd;8h884").getBytes(), 0, key, 8, 8);
            return decrypt(key, resourceData);
        } catch (Exception e1) {
            return null;
        }
    }

    /** Decrypts the embedded data into check values and the splash image; quits on failure. */
    private void loadProtectedData() {
        try {
            // A null from decryptData makes data[offset] throw, which leads to the catch and ends
            // the MIDlet.
            resourceData = decryptData();
            // The first 80 bytes are read as big-endian ints, one per check value, and written as
            // decimal strings. The image starts right after them.
            int offset = 0;
            for (int n = 0; n < checkKeys.length; n++) {
                checkKeys[n] = new StringBuffer().append("")
                        .append((resourceData[offset] & 0xff) << 24 | (resourceData[offset + 1] & 0xff) << 16
                        | (resourceData[offset + 2] & 0xff) << 8 | resourceData[offset + 3] & 0xff).toString();
                offset += 4;
            }
            loadingImage = Image.createImage(resourceData, 80, resourceData.length - 80);
            resourceData = null;
            if (loadingImage == null) {
                // notifyDestroyed does not return early, so the constructor still goes on to show
                // the canvas.
                midlet.notifyDestroyed();
            }
        } catch (Exception e1) {
            resourceData = null;
            midlet.notifyDestroyed();
        }
    }

    /** Draws white text with a black outline. */
    private static final void DrawEffect(Graphics graphics, String text, int x, int y) {
        // Anchor 20 is TOP|LEFT. Four black copies offset by one pixel form the outline, and the
        // white text (0xFFFFFF) is drawn over them.
        graphics.setColor(0);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, 20);
    }

    public void runMidletChecks() throws Exception {
        ((CondorHeroMidlet) midlet).init();
        ((CondorHeroMidlet) midlet).resume();
    }

    private void idle() {}

    public BattleCanvas(MIDlet dlet) {
        blockSize = 64;
        maxLength = 2048L;
        checkOffset = 0L;
        midlet = dlet;
        // Decryption runs before the canvas is made current. On failure the MIDlet is ended.
        loadProtectedData();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void start() {
        new Thread(this).start();
    }

    public static boolean isTampered0() {
        // The int hash minus the long checkOffset is a long. The constructor sets checkOffset to
        // 0, so it compares the raw hash.
        return checkInt0 != hashString(checkKeys[0]) - checkOffset;
    }

    public static boolean isTampered18() {
        // This needs checkValues to hold at least 19 entries.
        return checkInt9 != hashString(checkKeys[18]) - checkOffset;
    }

    public static boolean isTampered8() {
        return checkInt4 != hashString(checkKeys[8]) - checkOffset;
    }
}
