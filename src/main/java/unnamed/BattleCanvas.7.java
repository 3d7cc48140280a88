package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Full-screen battle screen. Heroes are held in actors and enemies in battleTargets. Each side has
 * a turn queue (fighterOrder, levelTable) and a list of living members (aliveIndex, inventory).
 * applyAction carries out the bookkeeping for each action code.
 */
public final class BattleCanvas extends FullCanvas implements Runnable {
    private SceneData sceneData;
    private boolean[] slotFlags;
    private int damage;
    private int[] hits;
    private boolean busy2;
    private StatusEffect[] actors2;
    private StatusEffect[] enemySprites;
    private boolean inBattle;
    private Image shakeOverlay;
    private boolean battleStarted;
    private int selectedAction;
    public static boolean ready;
    public static Sound battleMusic;
    public static Sound endSound;
    public static int battleCounter;
    public static int[] fighterOrder;
    private static int[] levelTable;
    private static int[][] actionTargets;
    public static int[] musicIds;
    public static int rewardOverride;
    public static int timer;
    private int[] baseAttack;
    private int[] baseDefense;
    private int[] baseSpeed;
    private int menuIndex;
    /**
     * Index of the last entry in fighterOrder, so the hero queue holds heroQueueLength + 1
     * entries; -1 means empty.
     */
    private int heroQueueLength;
    /**
     * Index of the last entry in levelTable, the enemy queue; -1 means empty.
     */
    private int actorSide;
    private static int activeBattle;
    private static int activeMonster;
    /**
     * Slot 0 holds the number of living heroes. Slots from 1 hold their indices into actors,
     * followed by -1.
     */
    private int[] aliveIndex;
    /**
     * Same layout for enemies. Slot 0 is the count of living enemies, slots from 1 hold their
     * indices into battleTargets, then -1.
     */
    private int[] inventory;
    private int[] monsterTurns;
    private boolean canEscape;
    private boolean isBoss;
    private boolean healHeroes;
    private boolean readyToEnd;
    private boolean battleEnded;
    static boolean musicPending;
    public static byte nextState;
    private byte bonusMode;
    public static String musicPath;
    public static int resultCode;
    private String[] battleLog;
    private String[] extraItems;
    private byte rewardLevel;
    private int damageAmount;
    private int skillDamage;
    private int battleId;
    private boolean attacking;
    public static boolean inSpecialRoom;
    private static boolean heroTurn;
    public static boolean autoBattle;
    public static boolean skillAnimating;
    public static boolean enemyTurn;
    public static boolean combatActive;
    private static int actionType;
    public static Vector activeUnits;
    public static Unit[] actors;
    public static Unit[] battleTargets;
    public static boolean lockUI;
    private int prepareAttack;
    public static boolean autoMode;
    public static boolean escapeAllowed;
    static int[] attackBuffTimer;
    static int[] defenseBuffTimer;
    static int[] goldValues;
    static int[] itemCounts;
    public static long[] expArray;
    public static long[] expNextArray;
    public static int[] hpValues;
    public static int[] hpCurrent;
    public static int[] hpMax;
    public static int[] attackArray;
    public static int[] atkTimers;
    public static int[] baseMp;
    private static int[] enemyMaxHp;
    public static int battleTick;
    private Animation heroAnimation;
    public static Animation effectAnimation;
    private Animation enemyAnimation;
    private Animation skillAnimation;
    private StringBuffer battleMessage;
    public static ItemTable itemTable;
    public static SkillTable skillTable;

    private void applyAction(int action) {
        // Cleared on every action; only action 30 sets it again, before its chained action 28.
        actionType = -1;
        if (!heroTurn) {
            // prepareAttack is kept while a hero turn is pending.
            prepareAttack = 0;
        }

        switch (action) {
            case 24:
                lockUI = false;
                nextState = 15;
                // Input is enabled only when escape was not allowed.
                Game.ui.setInputEnabled(!escapeAllowed);
                releaseResources();
                break;
            case 25:
                inSpecialRoom = false;
                actors[fighterOrder[0]].stopMoving();
                enemyMaxHp[activeBattle] -= damage;
                if (enemyMaxHp[activeBattle] < 0) {
                    enemyMaxHp[activeBattle] = 0;
                }

                battleTargets[activeBattle].maxHealth = enemyMaxHp[activeBattle];
                setAction(28);
                break;
            case 26:
                skillAnimating = false;
                setAction(27);
                break;
            case 27: {
                inBattle = false;
                if (battleTargets[levelTable[0]].attack < 0) {
                    battleTargets[levelTable[0]].attack = 0;
                }

                autoBattle = false;
                selectedAction = 0;
                int idx = actors[activeMonster].typeIndex;
                int iCnt;
                // With isBoss, damageAmount hits every living hero and each one gets the skill
                // status; otherwise only activeMonster is hit.
                if (isBoss) {
                    for (iCnt = 0; iCnt < actors.length; iCnt++) {
                        if (!actors[iCnt].dead) {
                            hpCurrent[actors[iCnt].typeIndex] -= damageAmount;
                            if (hpCurrent[actors[iCnt].typeIndex] < 0) {
                                hpCurrent[actors[iCnt].typeIndex] = 0;
                            }

                            // A hit clears status 3 before the skill's own status is applied, so
                            // the same skill can set it again.
                            if (actors2[iCnt].value1 == 3) {
                                actors2[iCnt].value1 = 0;
                            }

                            applySkill(iCnt);
                        }
                    }
                } else {
                    hpCurrent[actors[activeMonster].typeIndex] -= damageAmount;
                    if (hpCurrent[actors[activeMonster].typeIndex] < 0) {
                        hpCurrent[actors[activeMonster].typeIndex] = 0;
                    }

                    if (actors2[activeMonster].value1 == 3) {
                        actors2[activeMonster].value1 = 0;
                    }

                    applySkill(activeMonster);
                }

                battleId = -1;

                // With isBoss, every living hero is checked for death. Otherwise only
                // activeMonster is checked, and the loop stops at the first living hero.
                for (iCnt = 0; iCnt < actors.length; iCnt++) {
                    if (!actors[iCnt].dead) {
                        if (isBoss) {
                            activeMonster = iCnt;
                        }

                        if (hpCurrent[actors[activeMonster].typeIndex] <= 0) {
                            hpCurrent[actors[activeMonster].typeIndex] = 0;
                            actors[activeMonster].dead = true;
                            aliveIndex[0]--;
                            // lockUI stays set while the animations are released.
                            lockUI = true;
                            releaseSprites();
                            lockUI = false;
                            if (aliveIndex[0] <= 0) {
                                aliveIndex[0] = 0;
                                applyAction(32);
                                return;
                            }

                            int idxueue = -1;

                            int i;
                            for (i = 0; i <= heroQueueLength; i++) {
                                if (fighterOrder[i] == activeMonster) {
                                    idxueue = i;
                                    break;
                                }
                            }

                            // The dead hero is removed from the turn queue by shifting later
                            // entries left; heroQueueLength is not changed here.
                            if (idxueue >= 0) {
                                for (i = idxueue; i < heroQueueLength; i++) {
                                    fighterOrder[i] = fighterOrder[i + 1];
                                }
                            }

                            idxueue = -1;

                            // The search runs up to aliveIndex[0] + 1 because the count has
                            // already been decremented while the dying id is still in the list.
                            for (i = 1; i <= aliveIndex[0] + 1; i++) {
                                if (aliveIndex[i] == activeMonster) {
                                    idxueue = i;
                                    break;
                                }
                            }

                            if (idxueue >= 0) {
                                for (i = idxueue; i < aliveIndex[0] + 1; i++) {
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

                        if (!isBoss) {
                            break;
                        }
                    }
                }

                if (hpCurrent[idx] >= 0) {
                    battleTargets[levelTable[0]].damaged = false;
                    monsterTurns[levelTable[0]] = 0;
                    for (iCnt = 0; iCnt < actorSide; iCnt++) {
                        levelTable[iCnt] = levelTable[iCnt + 1];
                    }
                }

                activeMonster = -1;
                lockUI = false;
                // After an enemy action, if the next enemy in the queue has status 1, it takes its
                // tick through action 39.
                if (enemySprites[levelTable[0]].value1 == 1) {
                    setAction(39);
                }
                break;
            }
            case 28: {
                inBattle = false;
                combatActive = false;
                attacking = false;
                if (heroTurn) {
                    heroTurn = false;
                }

                selectedAction = 0;
                int teamidxx = 0;
                Unit[] tt = battleTargets;
                // activeBattle is saved before the loop because with canEscape the loop moves it,
                // and the queue check below must look at the original target.
                int battleIdx = activeBattle;
                if (healHeroes) {
                    tt = actors;

                    for (int idxx = 0; idxx < actors.length; idxx++) {
                        // Dead heroes are skipped unless attr1 is 2. With attr4 equal to 1, the
                        // loop jumps to activeBattle and stops after that one hero. Healing is
                        // capped at hpMax.
                        if (actors[idxx].dead && skillTable.attr1[battleId] != 2) {
                            continue;
                        }

                        if (skillTable.attr4[battleId] == 1) {
                            idxx = activeBattle;
                        }

                        int typeIndex = actors[idxx].typeIndex;
                        hpCurrent[typeIndex] += skillDamage;
                        if (hpCurrent[typeIndex] > hpMax[typeIndex]) {
                            hpCurrent[typeIndex] = hpMax[typeIndex];
                        }

                        if (skillTable.attr4[battleId] == 1) {
                            break;
                        }
                    }
                } else {
                    for (int idxx = 0; idxx < battleTargets.length; idxx++) {
                        if (battleTargets[idxx].dead) {
                            continue;
                        }

                        // With canEscape, the action hits every living enemy and activeBattle
                        // follows the loop. Otherwise the loop stops at the first living enemy,
                        // and only activeBattle is affected.
                        if (canEscape) {
                            activeBattle = idxx;
                        }

                        // A hit clears enemy status 3 before any new status from the skill is
                        // applied.
                        if (enemySprites[activeBattle].value1 == 3) {
                            enemySprites[activeBattle].value1 = 0;
                        }

                        // Same status rules as applySkill, applied to the enemy. value5 and value8
                        // hold the speed timer and saved speed, value6 and value9 the range,
                        // value7 and value10 the defense; a new boost restores the other two.
                        if (battleId != -1 && skillTable.attr8[battleId] != 0) {
                            switch (skillTable.attr8[battleId]) {
                                case 1:
                                    if (enemySprites[activeBattle].value1 != 1) {
                                        enemySprites[activeBattle].value1 = 1;
                                        enemySprites[activeBattle].value3 = skillTable.attr9[battleId];
                                        enemySprites[activeBattle].value11 = skillTable.attr10[battleId];
                                    }
                                    break;
                                case 2:
                                    if (enemySprites[activeBattle].value1 != 2) {
                                        enemySprites[activeBattle].value1 = 2;
                                        enemySprites[activeBattle].value2 = skillTable.attr9[battleId];
                                    }
                                    break;
                                case 3:
                                    if (enemySprites[activeBattle].value1 != 3) {
                                        enemySprites[activeBattle].value1 = 3;
                                        enemySprites[activeBattle].value4 = skillTable.attr9[battleId];
                                    }
                                    break;
                                case 4:
                                    enemySprites[activeBattle].value5 = skillTable.attr9[battleId];
                                    enemySprites[activeBattle].value8 = battleTargets[activeBattle].speed;
                                    battleTargets[activeBattle].speed += skillTable.attr10[battleId];
                                    if (enemySprites[activeBattle].value6 != 0) {
                                        enemySprites[activeBattle].value6 = 0;
                                        battleTargets[activeBattle].range = enemySprites[activeBattle].value9;
                                    }

                                    if (enemySprites[activeBattle].value7 != 0) {
                                        enemySprites[activeBattle].value7 = 0;
                                        battleTargets[activeBattle].defense = enemySprites[activeBattle].value10;
                                    }
                                    break;
                                case 5:
                                    enemySprites[activeBattle].value6 = skillTable.attr9[battleId];
                                    enemySprites[activeBattle].value9 = battleTargets[activeBattle].range;
                                    battleTargets[activeBattle].range += skillTable.attr10[battleId];
                                    if (enemySprites[activeBattle].value5 != 0) {
                                        enemySprites[activeBattle].value5 = 0;
                                        battleTargets[activeBattle].speed = enemySprites[activeBattle].value8;
                                    }

                                    if (enemySprites[activeBattle].value7 != 0) {
                                        enemySprites[activeBattle].value7 = 0;
                                        battleTargets[activeBattle].defense = enemySprites[activeBattle].value10;
                                    }
                                    break;
                                case 6:
                                    enemySprites[activeBattle].value7 = skillTable.attr9[battleId];
                                    enemySprites[activeBattle].value10 = battleTargets[activeBattle].defense;
                                    battleTargets[activeBattle].defense += skillTable.attr10[battleId];
                                    if (enemySprites[activeBattle].value5 != 0) {
                                        enemySprites[activeBattle].value5 = 0;
                                        battleTargets[activeBattle].speed = enemySprites[activeBattle].value8;
                                    }

                                    if (enemySprites[activeBattle].value6 != 0) {
                                        enemySprites[activeBattle].value6 = 0;
                                        battleTargets[activeBattle].range = enemySprites[activeBattle].value9;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (enemyMaxHp[activeBattle] <= 0) {
                            battleTargets[activeBattle].dead = true;
                            inventory[0]--;
                            // When the last enemy falls, the victory branch runs and then returns,
                            // skipping the queue updates and the turn advance.
                            if (inventory[0] <= 0) {
                                applyAction(32);

                                for (int unitIdx = 0; unitIdx < activeUnits.size(); unitIdx++) {
                                    activeUnits.elementAt(unitIdx);
                                }

                                return;
                            }

                            int i;
                            int idxt = -1;

                            for (i = 0; i <= actorSide; i++) {
                                if (levelTable[i] == activeBattle) {
                                    idxt = i;
                                    break;
                                }
                            }

                            if (idxt >= 0) {
                                for (i = idxt; i < actorSide; i++) {
                                    levelTable[i] = levelTable[i + 1];
                                }
                            }

                            idxt = -1;

                            for (i = 1; i <= inventory[0] + 1; i++) {
                                if (inventory[i] == activeBattle) {
                                    idxt = i;
                                    break;
                                }
                            }

                            if (idxt >= 0) {
                                for (i = idxt; i < inventory[0] + 1; i++) {
                                    inventory[i] = inventory[i + 1];
                                }
                            }

                            // Same end-marker rule as the hero list: after the decrement the old
                            // last slot is inventory[0] + 1, and it is set to -1.
                            inventory[inventory[0] + 1] = -1;
                            teamidxx = 1;
                        }

                        if (!canEscape) {
                            break;
                        }
                    }
                }

                battleId = -1;
                canEscape = false;
                // The hero queue moves on when the target still has health or an enemy was removed
                // this turn.
                if (tt[battleIdx].maxHealth > 0 || teamidxx != 0) {
                    actors[fighterOrder[0]].damaged = false;

                    for (int pos = 0; pos < heroQueueLength; pos++) {
                        fighterOrder[pos] = fighterOrder[pos + 1];
                    }
                }

                activeBattle = -1;
                healHeroes = false;
                lockUI = false;
                // After a hero action, if the next hero in the queue has status 1, it takes its
                // tick through action 38.
                if (actors2[fighterOrder[0]].value1 == 1) {
                    setAction(38);
                }
                break;
            }
            case 29:
                autoBattle = false;
                combatActive = false;
                readyToEnd = true;
                escapeAllowed = true;
                for (int i = 0; i < activeUnits.size(); i++) {
                    activeUnits.elementAt(i);
                }

                // With heroes still alive, pending map music is resumed and its id cleared.
                // Otherwise the end sound plays. Both paths reset the battle state and switch to
                // state 18.
                if (aliveIndex[0] > 0) {
                    if (musicIds[0] >= 0 && musicPath != null) {
                        if (musicPending) {
                            Engine.play(battleMusic, musicPath);
                        }

                        musicIds[0] = -1;
                    }

                    musicPending = false;
                    nextState = 18;
                    resetBattleStatics();
                    resetBattleView();
                    battleTick = 0;
                    lockUI = false;
                    break;
                }

                musicPending = false;
                musicIds[0] = -1;
                resetBattleStatics();
                resetBattleView();
                battleTick = 0;
                nextState = 18;
                lockUI = false;
                Engine.play(endSound, "/end.s");
                break;
            case 30:
                // battleStarted is kept for skills 5, 6, 17 and 18 and cleared for all others.
                if (battleId != 5 && battleId != 6 && battleId != 17 && battleId != 18) {
                    battleStarted = false;
                }

                heroTurn = false;
                attacking = true;
                // attr1 equal to 0 marks a damaging skill. Damage lands here, so enemyMaxHp is
                // already lowered when action 28 checks for deaths; with canEscape it is spread
                // over all enemies.
                if (skillTable.attr1[battleId] == 0) {
                    if (canEscape) {
                        for (int idxx = 0; idxx < battleTargets.length; idxx++) {
                            enemyMaxHp[idxx] -= damage;
                            if (enemyMaxHp[idxx] < 0) {
                                enemyMaxHp[idxx] = 0;
                            }

                            battleTargets[idxx].maxHealth = enemyMaxHp[idxx];
                        }
                    } else {
                        enemyMaxHp[activeBattle] -= damage;
                        if (enemyMaxHp[activeBattle] < 0) {
                            enemyMaxHp[activeBattle] = 0;
                        }

                        battleTargets[activeBattle].maxHealth = enemyMaxHp[activeBattle];
                    }
                }

                actionType = 28;
                releaseMapSound();
                setAction(28);
                break;
            case 31:
                enemyTurn = false;
                System.gc();
                battleStarted = false;
                releaseMapSound();
                setAction(27);
                break;
            case 32:
                canEscape = false;
                autoBattle = false;
                combatActive = false;
                lockUI = true;
                autoMode = false;
                battleEnded = true;
                if (aliveIndex[0] > 0) {
                    int minus = 0;
                    int iCnt;

                    for (iCnt = 0; iCnt < battleTargets.length; iCnt++) {
                        minus += battleTargets[iCnt].speed;
                    }

                    // The base reward is the sum of enemy speed raised by a random 0 to 19
                    // percent. Speeds 120 and 80 with a roll of 7 give 200 * 107 / 100 = 214. If
                    // the result is not positive, a random 0 to 19 is used instead.
                    int tempz = (minus * (100 + Math.abs(Game.random.nextInt()) % 20)) / 100;
                    if (tempz <= 0) {
                        tempz = (Game.random.nextInt() >>> 1) % 20;
                    }

                    // A positive rewardOverride replaces the rolled value, but it is still scaled
                    // by rewardLevel, bonusMode and the halving below.
                    if (rewardOverride > 0) {
                        tempz = rewardOverride;
                    }

                    // rewardLevel 1 doubles the amount, 2 quadruples it and 3 multiplies it by
                    // five; any other value leaves it unchanged.
                    if (rewardLevel == 1) {
                        tempz <<= 1;
                    } else if (rewardLevel == 2) {
                        tempz <<= 2;
                    } else if (rewardLevel == 3) {
                        tempz *= 5;
                    }

                    // bonusMode 1 adds half, so 214 becomes 321, and bonusMode 2 doubles the
                    // amount.
                    if (bonusMode == 1) {
                        tempz = (tempz * 3) / 2;
                    } else if (bonusMode == 2) {
                        tempz <<= 1;
                    }

                    for (iCnt = 0; iCnt < activeUnits.size(); iCnt++) {
                        Unit tempp = (Unit) activeUnits.elementAt(iCnt);
                        if (tempp.dead) {
                            tempz /= 2; // 队伍中有阵亡角色，则经验奖励减半
                            break;
                        }
                    }

                    // Each hero gets 1.2 times the reward as experience, rounded down, so 214
                    // gives 256.
                    int exptempz = (tempz * 12) / 10;
                    minus = 0;

                    for (iCnt = 0; iCnt < battleTargets.length; iCnt++) {
                        minus += battleTargets[iCnt].width / 5;
                    }

                    // Money is the sum of a fifth of each enemy width, plus a random extra below a
                    // fifth of that sum. Widths 100 and 150 give 50, so the reward is 50 to 59
                    // coins.
                    int tt = minus + (Math.abs(Game.random.nextInt()) % (minus / 5));
                    addMoney(tt);
                    battleMessage = new StringBuffer();
                    // One row per loot entry, holding the item id and how many dropped, so the
                    // message lists each dropped row once.
                    int[][] tt2 = new int[Loot.pixelCount][2];

                    // Each Loot.table row holds an item id and a percent chance, and one 0 to 99
                    // roll per row decides the drop. Stored counts stop at 99, but the message
                    // still reports the drop.
                    for (iCnt = 0; iCnt < Loot.pixelCount; iCnt++) {
                        int tt5 = Math.abs(Game.random.nextInt()) % 100;
                        if (tt5 < Loot.table[iCnt][1]) {
                            tt2[iCnt][0] = Loot.table[iCnt][0];
                            tt2[iCnt][1]++;
                            if (itemCounts[Loot.table[iCnt][0]] < 99) {
                                itemCounts[Loot.table[iCnt][0]]++;
                            }
                        }
                    }

                    if (Engine.getVar("xuantie") == 2 && itemCounts[84] >= 8) {
                        Engine.setVar("xuantie", 1);
                    }

                    for (iCnt = 0; iCnt < Loot.pixelCount; iCnt++) {
                        if (tt2[iCnt][1] > 0) {
                            battleMessage.append(new StringBuffer().append("得到：")
                                    .append(itemTable.names[tt2[iCnt][0]]).append("X").append(tt2[iCnt][1])
                                    .append("\n").toString());
                        }
                    }

                    battleMessage.append(new StringBuffer().append("得到铜钱：").append(tt).append("\n").toString());

                    for (iCnt = 0; iCnt < actors.length; iCnt++) {
                        battleMessage.append(new StringBuffer().append(actors[iCnt].typeName).append(" ")
                                .append("经验：").append("+").append(exptempz).toString());
                        if (iCnt < actors.length - 1) {
                            battleMessage.append("\n");
                        }
                    }

                    battleLog = DrawUtil.wrapText(battleMessage.toString(), 210);

                    // At battle end, all four slots get their three boosted stats restored from
                    // the saved base values and their timers cleared, so no boost outlasts the
                    // battle.
                    for (iCnt = 0; iCnt < 4; iCnt++) {
                        // clear stat buffs
                        goldValues[iCnt] = 0;
                        defenseBuffTimer[iCnt] = 0;
                        attackBuffTimer[iCnt] = 0;
                        atkTimers[iCnt] = baseAttack[iCnt];
                        baseMp[iCnt] = baseDefense[iCnt];
                        attackArray[iCnt] = baseSpeed[iCnt];
                    }

                    if (Engine.getVar("qingshe") == 2) {
                        for (iCnt = 0; iCnt < battleTargets.length; iCnt++) {
                            // Every enemy of type 66 adds one to qingshecount until it reaches 10.
                            // At that point qingshe switches to 1 and counting stops.
                            if (battleTargets[iCnt].typeIndex == 66 && Engine.getVar("qingshecount") < 10) {
                                Engine.setVar("qingshecount", Engine.getVar("qingshecount") + 1);
                                if (Engine.getVar("qingshecount") == 10) {
                                    Engine.setVar("qingshe", 1);
                                    break;
                                }
                            }
                        }
                    }

                    Vector tempvec = new Vector(10);

                    for (iCnt = 0; iCnt < actors.length; iCnt++) {
                        int tempindex = actors[iCnt].typeIndex;
                        // Entries at 50 or more receive no experience and produce no level-up
                        // line.
                        if (hpValues[tempindex] >= 50) {
                            continue;
                        }

                        int temp4 = hpValues[tempindex];

                        // experience is added in steps of 500, each step may raise one level
                        for (int temp5 = 0; temp5 <= exptempz / 500; temp5++) {
                            if (temp5 == exptempz / 500) {
                                expArray[tempindex] += (long) (exptempz % 500);
                            } else {
                                expArray[tempindex] += 500L;
                            }

                            // The threshold is checked after every step, so each 500-point step
                            // can unlock at most once. An exptempz of 1234 is added as 500, 500
                            // and 234, with three checks.
                            if (expArray[tempindex] >= expNextArray[tempindex] + getSaveCost(tempindex)) {
                                expNextArray[tempindex] = expNextArray[tempindex] + getSaveCost(tempindex);
                                Game.config.unlock(tempindex);
                            }
                        }

                        String temp = "";

                        // A level-up is detected by comparing hpValues before and after the
                        // experience loop. The name prefix is added only when the party has more
                        // than one hero.
                        if (temp4 < hpValues[tempindex]) {
                            if (actors.length > 1) {
                                temp = new StringBuffer().append(actors[iCnt].typeName).append(" ").toString();
                            }

                            tempvec.addElement(new StringBuffer().append(temp).append("升级至：")
                                    .append(hpValues[tempindex]).toString());
                        }
                    }

                    // 20 selects the result view that also lists the level-up lines in extraItems;
                    // 10 shows only the rewards.
                    menuIndex = 10;
                    if (tempvec.size() > 0) {
                        extraItems = new String[tempvec.size()];

                        for (iCnt = 0; iCnt < tempvec.size(); iCnt++) {
                            extraItems[iCnt] = (String) tempvec.elementAt(iCnt);
                        }

                        menuIndex = 20;
                    }
                } else {
                    // With no living hero, readyToEnd is withdrawn and only the basic result view
                    // is used.
                    readyToEnd = false;
                    menuIndex = 10;
                }

                lockUI = false;
                break;
            case 37:
                setAction(28);
                hits = null;
                busy2 = false;
                break;
            case 38:
                autoBattle = false;
                if (activeMonster >= 0) {
                    hpCurrent[activeMonster] -= damageAmount;
                    if (hpCurrent[activeMonster] <= 0) {
                        hpCurrent[activeMonster] = 0;
                        actors[activeMonster].dead = true;
                        aliveIndex[0]--;
                        if (aliveIndex[0] <= 0) {
                            aliveIndex[0] = 0;
                            applyAction(32);
                        }
                    }

                    // Status 1 ticks once per call and clears when the counter drops below zero,
                    // so a duration of 2 from attr9 gives three ticks.
                    actors2[activeMonster].value3--;
                    if (actors2[activeMonster].value3 < 0) {
                        actors2[activeMonster].value1 = 0;
                    }

                    activeMonster = -1;
                }

                break;
            case 39:
                combatActive = false;
                if (activeBattle >= 0) {
                    enemyMaxHp[activeBattle] -= skillDamage;
                    if (enemyMaxHp[activeBattle] <= 0) {
                        enemyMaxHp[activeBattle] = 0;
                        battleTargets[activeBattle].dead = true;
                        inventory[0]--;
                        if (inventory[0] <= 0) {
                            inventory[0] = 0;
                            applyAction(32);
                        }
                    }

                    enemySprites[activeBattle].value3--;
                    if (enemySprites[activeBattle].value3 < 0) {
                        enemySprites[activeBattle].value1 = 0;
                    }

                    activeBattle = -1;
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
                advanceTurn();
                break;
            default:
                break;
        }

        if (action == 24) {
            getDamageRelations();
            // Values 0 to 2 name a hero slot, and larger values name an enemy with index value -
            // 3, so 4 is enemy 1. Only the side that acts first gets one queued entry; the other
            // queue is marked empty with -1.
            if (actionTargets[0][0] <= 2) {
                fighterOrder[0] = actionTargets[0][0];
                actorSide = -1;
                heroQueueLength = 0;
            } else {
                levelTable[0] = actionTargets[0][0] - 3;
                actorSide = 0;
                heroQueueLength = -1;
            }
        }

        System.gc();
    }

    /**
     * Applies the status carried by skill battleId to hero i. Kinds 1 to 3 set a status in
     * actors2[i].value1 and are not refreshed while that same status is active. Kinds 4 to 6 are
     * mutually exclusive stat boosts: the current stat is saved, attr10 is added and attr9 becomes
     * the timer. Any other active boost is first undone from its saved base.
     */
    private void applySkill(int i) {
        if (battleId != -1 && skillTable.attr8[battleId] != 0) {
            switch (skillTable.attr8[battleId]) {
                case 1:
                    if (actors2[i].value1 != 1) {
                        actors2[i].value1 = 1;
                        actors2[i].value3 = skillTable.attr9[battleId];
                        actors2[i].value11 = skillTable.attr10[battleId];
                    }
                    break;
                case 2:
                    if (actors2[i].value1 != 2) {
                        actors2[i].value1 = 2;
                        actors2[i].value2 = skillTable.attr9[battleId];
                    }
                    break;
                case 3:
                    if (actors2[i].value1 != 3) {
                        actors2[i].value1 = 3;
                        actors2[i].value4 = skillTable.attr9[battleId];
                    }
                    break;
                case 4:
                    attackBuffTimer[actors[i].typeIndex] = skillTable.attr9[battleId];
                    baseAttack[actors[i].typeIndex] = atkTimers[actors[i].typeIndex];
                    atkTimers[actors[i].typeIndex] += skillTable.attr10[battleId];
                    if (defenseBuffTimer[actors[i].typeIndex] != 0) {
                        defenseBuffTimer[actors[i].typeIndex] = 0;
                        baseMp[actors[i].typeIndex] = baseDefense[actors[i].typeIndex];
                    }

                    if (goldValues[actors[i].typeIndex] != 0) {
                        goldValues[actors[i].typeIndex] = 0;
                        attackArray[actors[i].typeIndex] = baseSpeed[actors[i].typeIndex];
                    }
                    break;
                case 5:
                    defenseBuffTimer[actors[i].typeIndex] = skillTable.attr9[battleId];
                    baseDefense[actors[i].typeIndex] = baseMp[actors[i].typeIndex];
                    baseMp[actors[i].typeIndex] += skillTable.attr10[battleId];
                    if (attackBuffTimer[actors[i].typeIndex] != 0) {
                        attackBuffTimer[actors[i].typeIndex] = 0;
                        atkTimers[actors[i].typeIndex] = baseAttack[actors[i].typeIndex];
                    }

                    if (goldValues[actors[i].typeIndex] != 0) {
                        goldValues[actors[i].typeIndex] = 0;
                        attackArray[actors[i].typeIndex] = baseSpeed[actors[i].typeIndex];
                    }
                    break;
                case 6:
                    goldValues[actors[i].typeIndex] = skillTable.attr9[battleId];
                    baseSpeed[actors[i].typeIndex] = attackArray[actors[i].typeIndex];
                    attackArray[actors[i].typeIndex] += skillTable.attr10[battleId];
                    if (attackBuffTimer[actors[i].typeIndex] != 0) {
                        attackBuffTimer[actors[i].typeIndex] = 0;
                        atkTimers[actors[i].typeIndex] = baseAttack[actors[i].typeIndex];
                    }

                    if (defenseBuffTimer[actors[i].typeIndex] != 0) {
                        defenseBuffTimer[actors[i].typeIndex] = 0;
                        baseMp[actors[i].typeIndex] = baseDefense[actors[i].typeIndex];
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Drops the references to all four animations, including the static effectAnimation, and
     * requests collection so their images can be reclaimed.
     */
    private void releaseSprites() {
        skillAnimation = null;
        enemyAnimation = null;
        heroAnimation = null;
        effectAnimation = null;
        System.gc();
    }

    public static void logMessage(String str) {
    }
}
