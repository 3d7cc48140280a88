package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas implements Runnable {
    private ScrollText scrollText;
    private boolean[] actionFlags;
    private Animation animA;
    private Animation dialogAnim;
    private int cursorX;
    public static Image titleImage2;
    private Animation[] bodySprites;
    private Animation[] allies;
    private Cycler[] actors2;
    private Cycler[] enemySprites;
    public static int animFrame;
    private Animation guangxiaoAnim;
    public static boolean readBossData;
    private Image bufferImage;
    private int animSpeed;
    private boolean battleStarted;
    private Image coinImage;
    private Image frameImage;
    private Image[] rankImages;
    private Image bannerImage;
    private Image fightMpImage;
    public static boolean bossMode;
    public static ResourcePack currentScript;
    public static int screenWidth;
    public static int screenHeight;
    private static int[] costTable;
    public static int[] fighterOrder;
    private static int[] levelTable;
    private static int[][] actionTargets;
    public static int[] bossCounts;
    public static int cursor;
    public static int extraHpValue;
    public static int extraMpValue;
    public static int extraDefValue;
    private int[] baseAttack;
    private int[] baseDefense;
    private int[] baseSpeed;
    private int heroQueueLength;
    private int actorSide;
    private static int activeBattle;
    private static int activeMonster;
    private int[] aliveIndex;
    private int[] inventory;
    private int[] monsterTurns;
    private boolean hasSkillTrigger;
    public static boolean musicOn;
    private boolean selectionFlag;
    static boolean hasBossSkill;
    public static String currentMessage;
    public static int coin;
    static Image cursorImage;
    static Image fightTextImage;
    private Image buttonImage;
    private Image barImage2;
    public static Image faImage;
    private static Image fightPlanImage;
    private int battleId;
    private static boolean heroTurn;
    public static boolean enemyTurn;
    private static int actionCode;
    public static Vector activeUnits;
    public static Unit[] actors;
    public static Unit[] battleTargets;
    private int animPhase;
    public static int cellId;
    public static boolean escapeAllowed;
    public static int[] attackArray;
    public static int[] atkTimers;
    public static int[] baseMp;
    private static int[] enemyMaxHp;
    public static Menu battleMenu;
    public static ExtendedRecordTable skillTable;
    public static DataBank dataBank;

    private void stepTurn() {
        // Nothing advances until action 24 has built both sides at animPhase 11.
        if (actors != null && battleTargets != null) {
            advanceQueue();
            this.cursorX++;
            // A full pass through the turn order has just ended, so the wave check runs and the
            // status counters of the slot now at the head of the order tick down once.
            if (this.cursorX == actionTargets[0].length) {
                checkWave();
                this.cursorX = 0;

                // slots 0-2 are party members, slots from 3 on are enemies
                if (actionTargets[0][0] <= 2) {
                    // Status 2 counts down value2 and status 3 counts down value4; the status
                    // clears to 0 only once its counter drops below zero, so a counter of 1 lasts
                    // two more rounds.
                    if (this.actors2[actionTargets[0][0]].value1 == 2) {

                        this.actors2[actionTargets[0][0]].value2--;
                        if (this.actors2[actionTargets[0][0]].value2 < 0) {
                            this.actors2[actionTargets[0][0]].value1 = 0;
                        }
                    }
                    if (this.actors2[actionTargets[0][0]].value1 == 3) {
                        this.actors2[actionTargets[0][0]].value4--;
                        if (this.actors2[actionTargets[0][0]].value4 < 0) {
                            this.actors2[actionTargets[0][0]].value1 = 0;
                        }
                    }
                } else {
                    // Enemy slots are numbered after the three party slots, so slot 4 maps to
                    // enemySprites[1].
                    if (this.enemySprites[actionTargets[0][0] - 3].value1 == 2) {

                        this.enemySprites[actionTargets[0][0] - 3].value2--;
                        if (this.enemySprites[actionTargets[0][0] - 3].value2 < 0) {
                            this.enemySprites[actionTargets[0][0] - 3].value1 = 0;
                        }
                    }
                    if (this.enemySprites[actionTargets[0][0] - 3].value1 == 3) {
                        this.enemySprites[actionTargets[0][0] - 3].value4--;
                        if (this.enemySprites[actionTargets[0][0] - 3].value4 < 0) {
                            this.enemySprites[actionTargets[0][0] - 3].value1 = 0;
                        }
                    }
                }

            }

            // Hands the turn to the head of the order: a party slot fills fighterOrder[0], an
            // enemy slot fills levelTable[0]. updateState reads actorSide 0 with heroQueueLength
            // -1 as "enemy acts".
            if (actionTargets[0][0] <= 2) {
                fighterOrder[0] = actionTargets[0][0];
                this.actorSide = -1;
                this.heroQueueLength = 0;
            } else {
                levelTable[0] = actionTargets[0][0] - 3;
                this.actorSide = 0;
                this.heroQueueLength = -1;
            }
        }
    }

    private void loadImages() {
        if (faImage == null) {
            faImage = this.loadImage("/fa.png");

        }
        if (titleImage2 == null) {

            titleImage2 = this.loadImage("/menu/enemyHP.png");
        }


        if (cursorImage == null) {
            cursorImage = this.loadImage("/menu/fightmenu.png");
        }
        if (fightTextImage == null) {
            fightTextImage = this.loadImage("/menu/fighttext.png");
        }
        if (buttonImage == null) {
            buttonImage = this.loadImage("/red_num.png");
        }
        if (this.barImage2 == null) {
            this.barImage2 = this.loadImage("/green_num.png");

        }

        this.guangxiaoAnim = Animation.load("/", "guangxiao-baoqi");

        this.dialogAnim = Animation.load("/", "hit");
    }

    private void updateState() {
        // enemy turn, unless an action is already playing
        if (this.actorSide >= 0 && this.heroQueueLength == -1
                && actionCode != 28 && actionCode != 25 && actionCode != 30 && actionCode != 31
                && actionCode != 26 && actionCode != 27 && actionCode != 38 && actionCode != 39) {
            if (activeBattle != -1) {
                clearSelection(selectionFlag);
            }

            // The unsigned shift makes the value non-negative before the modulo, so the result is
            // always 0..99; a plain % could give a negative roll.
            int randomValue = GameState.random.nextInt() >>> 1;

            randomValue = randomValue % 100;
            this.hasSkillTrigger = false;


            if

            (hasBossSkill) {
                if (ScriptRunner.bossData.skillIds[levelTable[0]] >= 0) {

                    // A chance of 30 fires the skill for rolls 0..29, about 30 in 100 turns. A
                    // negative skill id always falls back to a plain attack.
                    if (randomValue < ScriptRunner.bossData.skillChances[levelTable[0]]) {
                        System.out.println("如果Boss技能ID号不为0，并且随机数满足条件,Boss释放技能");
                        this.battleId = ScriptRunner.bossData.skillIds[levelTable[0]];

                        setAction(31);
                    } else
                        setAction(26);

                } else
                    setAction(26);
            } else
                setAction(26);

            tickEnemyBuffs(this.levelTable[0]);

        }

        // party member turn, unless an action is already playing
        if (fighterOrder != null && fighterOrder[0] >= 0
                && actionCode != 28 && actionCode != 25 && actionCode != 30 && actionCode != 31
                && actionCode != 26 && actionCode != 27 && actionCode != 38 && actionCode != 39
                && actionCode != 37 && actionCode != 40) {
            this.actors[fighterOrder[0]].drawn = true;
            // The pre-battle script runs once: setting cursor to 1 keeps it from starting again on
            // the next tick.
            if (!escapeAllowed && cursor == 0 && !currentMessage.equals("")) {
                cursor = 1;

                ScriptRunner.loadScript(currentScript, currentMessage);
            } else {
                // The menu is built only when none exists, so an open menu keeps its state across
                // ticks.
                if (battleMenu == null) {
                    setupMainMenu();
                }
            }
        }


        // While heroTurn or enemyTurn is set before the battle has started, the increment is
        // undone and the animation phase stays frozen.
        this.animPhase++;
        if ((heroTurn || enemyTurn) && !this.battleStarted) {
            this.animPhase--;
        }


        // Each action waits until its animation has played out before applyAction resolves it and
        // moves on.
        switch (actionCode) {
            default:

                return;
            case 26: {
                // The attack ends when the acting enemy's animation has run its length at the
                // current speed.
                int i = this.allies[levelTable[0]].getDuration(this.animSpeed);

                if (this.animPhase >= i) {
                    applyAction(26);
                }

                break;
            }
            case 25: {

                int j = this.bodySprites[fighterOrder[0]].getDuration(this.animSpeed);

                if (this.animPhase >= j) {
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
                // Uses the body sprite of activeMonster at a fixed speed of 3, not the acting
                // fighter's speed.
                int j = this.bodySprites[activeMonster].getDuration(3);

                if (this.animPhase >= j) {
                    applyAction(27);
                }

            }
            break;
            case 37:
            case 40:
                break;
            case 24:
                // Action flags are reset on every tick of the setup, not only once.
                this.actionFlags = new boolean[]{false, false, false};
                // Setup is spread over ticks so loading does not stall one frame: the background
                // at phase 9, the interface images at 10, both sides at 11.
                if (this.animPhase == 9) {
                    if (bufferImage == null) {
                        this.bufferImage = loadImage("/battlefield" + animFrame + ".png");
                    }
                }
                if (this.animPhase == 10) {

                    this.coinImage = DrawUtil.loadImage("/menu/fightline.png");
                    this.frameImage = DrawUtil.loadImage("/menu/fightcont.png");
                    this.bannerImage = DrawUtil.loadImage("/menu/fightHP.png");
                    this.fightMpImage = DrawUtil.loadImage("/menu/fightMP.png");
                    this.fightPlanImage = this.loadImage("/menu/fightPlan.png");

                    for (int i = 0; i < activeUnits.size(); ++i) {
                        Unit unit11 = (Unit) activeUnits.elementAt(i);
                        String string1 = unit11.spriteName;
                        // Each party unit's map is cleared before the battle.
                        unit11.map = null;
                    }

                    this.loadImages();
                }

                if (this.animPhase == 11) {
                    // Copies the stats of exactly four hero slots; the source arrays need at least
                    // four entries.
                    for (int i = 0; i < 4; ++i) {
                        this.baseAttack[i] = atkTimers[i];
                        this.baseDefense[i] = baseMp[i];
                        this.baseSpeed[i] = attackArray[i];
                    }

                    int extraBosses = 0;
                    Unit[] monsterData = new Unit[3];

                    // A bossCounts[0] of 0 means a normal encounter whose role comes from cellId;
                    // otherwise up to three bosses load, with -1 marking an empty boss slot.
                    if (bossCounts[0] == 0) {
                        monsterData[0] = GameState.config.getRole(cellId);
                    } else {
                        System.out.println("第一个BOSS = " + ScriptRunner.bossData.bossIds[0]);
                        monsterData[0] = findRoleById(ScriptRunner.bossData.bossIds[0]);
                        if (ScriptRunner.bossData.bossIds[1] != -1) {
                            System.out.println("第二个BOSS = " + ScriptRunner.bossData.bossIds[1]);
                            monsterData[1] = findRoleById(ScriptRunner.bossData.bossIds[1]);
                            ++extraBosses;
                        }

                        if (ScriptRunner.bossData.bossIds[2] != -1) {
                            monsterData[2] = findRoleById(ScriptRunner.bossData.bossIds[2]);
                            System.out.println("第三个BOSS = " + ScriptRunner.bossData.bossIds[2]);
                            ++extraBosses;
                        }
                    }

                    int count;
                    int slot = 0;
                    // Without boss data or without a boss skill the fight uses random monsters,
                    // even if boss ids were read.
                    if (monsterData[0] == null || !hasBossSkill) {

                        System.out.println(" 不是BOSS战");
                        // The remainder lies in -2..2, so the absolute value plus one gives 1..3
                        // enemies.
                        count = Math.abs(GameState.random.nextInt() % 3) + 1;
                        battleTargets = new Unit[count];
                        enemyMaxHp = new int[count];
                        this.allies = new Animation[count];
                        for (int k = 0; k < count; ++k) {
                            int pick = Math.abs(GameState.random.nextInt() % MonsterTable.typeIds.length);
                            battleTargets[slot] = new Unit(MonsterTable.typeIds[pick], k);
                            battleTargets[slot].width = battleTargets[slot].maxHealth;
                            enemyMaxHp[slot] = battleTargets[slot].maxHealth;

                            String a = dataBank.names[battleTargets[slot].typeIndex];

                            this.allies[slot] = Animation.load("/", a);
                            this.enemySprites[slot] = new Cycler(this.allies[slot]);
                            ++slot;
                        }
                    } else {
                        System.out.println("战斗前废话一下 saying = " + hasBossSkill);
                        // With bossIds {7, -1, 9} the count is 2 and monsterData[1] is null, so
                        // the second enemy falls back to the first monster type.
                        count = extraBosses + 1;
                        battleTargets = new Unit[count];
                        enemyMaxHp = new int[count];
                        this.allies = new Animation[count];

                        for (int l = 0; l < count; ++l) {
                            if (monsterData[l] != null && monsterData[l].typeIndex != -1) {
                                battleTargets[slot] = new Unit(monsterData[l].typeIndex, l);
                            } else {
                                battleTargets[slot] = new Unit(MonsterTable.typeIds[0], l);
                            }

                            // Each enemy starts at full health, with its maximum kept separately
                            // in enemyMaxHp.
                            battleTargets[slot].width = battleTargets[slot].maxHealth;
                            enemyMaxHp[slot] = battleTargets[slot].maxHealth;
                            String temp = dataBank.names[battleTargets[slot].typeIndex];
                            this.allies[slot] = Animation.load("/", temp);
                            this.enemySprites[slot] = new Cycler(this.allies[slot]);
                            ++slot;

                        }
                    }

                    int size = activeUnits.size();
                    fighterOrder = new int[size];
                    this.rankImages = new Image[size];
                    actors = new Unit[size];
                    levelTable = new int[battleTargets.length];


                    for (int j = 0; j < size; ++j) {
                        Unit unit5 = (Unit) activeUnits.elementAt(j);
                        actors[j] = unit5;
                        // -1 in fighterOrder and levelTable means no one is acting yet.
                        fighterOrder[j] = -1;
                        unit5.drawn = false;
                    }
                    this.bodySprites = new Animation[size];
                    for (int j = 0; j < size; ++j) {
                        String temp = dataBank.names[((Unit) activeUnits.elementAt(j)).typeIndex];
                        this.bodySprites[j] = Animation.load("/", temp);
                        this.actors2[j] = new Cycler(this.bodySprites[j]);
                        this.rankImages[j] = this.loadImage(
                                "/fightHead/roleT" + actors[j].value + ".png");
                    }
                    this.monsterTurns = new int[battleTargets.length];

                    for (int i2 = 0; i2 < battleTargets.length; ++i2) {
                        levelTable[i2] = -1;
                        this.monsterTurns[i2] = 0;
                        battleTargets[i2].drawn = false;
                    }
                    buildAliveList();
                    // entry 0 holds the enemy count, the rest the enemy indices
                    this.inventory = new int[battleTargets.length + 1];
                    // With three enemies this gives {3, 0, 1, 2}.
                    for (int i2 = 0; i2 < this.inventory.length; ++i2) {
                        if (i2 == 0) {
                            this.inventory[i2] = battleTargets.length;
                        } else {
                            this.inventory[i2] = i2 - 1;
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
                int j = this.bodySprites[activeMonster].getDuration(3);

                if (this.animPhase >= j) {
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


                // Skill actions use the skill's own animation speed and wait strictly past the
                // duration, one tick longer than plain attacks.
                int i = this.bodySprites[fighterOrder[0]].getDuration(skillTable.attr5[this.battleId]);

                if (this.animPhase > i) {
                    applyAction(30);
                }

                return;
            }
            case 31: {
                int n = 0;

                n = this.allies[levelTable[0]].getDuration(skillTable.attr5[this.battleId]);

                if (this.animPhase > n) {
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
                    int[] aliveIndex_ = this.aliveIndex;
                    aliveIndex_[0] += 1;
                    this.aliveIndex[i] = k - 1;
                    ++i;
                }
            }
        }
    }


    private static void releaseResources() {
        Resources.cache = null;
        GameState.world.items[0] = null;
    }
}
