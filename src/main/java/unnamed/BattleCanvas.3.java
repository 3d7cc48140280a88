package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas implements Runnable {
    private SoundPlayer soundPlayer;
    private static final String[] messages;
    public static boolean soundEnabled;
    private boolean[] keyStates;
    private int[] frameData;
    private Layer backgroundLayer;
    private Layer foregroundLayer;
    public static Image fontImage;
    private Layer[] layers;
    private Layer[] overlayLayers;
    private Animation[] animations;
    private Animation[] effectAnimations;
    public static int frameCount;
    private Layer hudLayer;
    public static boolean firstUnlocked;
    private Effect[] effects;
    public static boolean secondUnlocked;
    private Particle[] particles;
    public static boolean thirdUnlocked;
    private Image titleImage;
    private Image logoImage;
    private Image menuImage;
    private Image frameImage;
    public static boolean debugMode;
    private Cutscene cutscene;
    public static ScriptContext scriptContext;
    private static byte loadStage;
    private int stepCount;
    private long sessionStart;
    public static int originX;
    public static int originY;
    private static int lastKey;
    public static int screenWidth;
    public static int screenHeight;
    private static int storyProgress;
    public static int[] turnOrder;
    private int pointerX;
    private int pointerY;
    private static int[] collectedItems;
    private int playMinutes;
    public static int waitTimer;
    public static int scrollY;
    private int[] partySlots;
    private int promptTimer;
    private static int targetIndex;
    public static boolean battleOver;
    private boolean targetAll;
    private boolean targetAllies;
    private boolean showingPrompt;
    private static boolean[] switches;
    private static boolean keyPending;
    public static byte state;
    private byte soundVolume;
    private byte collectedCount;
    public static String choiceScript;
    public static int tick;
    public static String saveLabel;
    private byte textSpeed;
    private boolean vibrationOn;
    private boolean musicOn;
    private int healAmount;
    private int selectedSkill;
    public static byte returnState;
    private static int pendingCommand;
    public static Vector party;
    public static Fighter[] partyFighters;
    public static Fighter[] enemies;
    public static String nickname;
    public static boolean upHeld;
    public static boolean downHeld;
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean inputLocked;
    public static boolean needsRedraw;
    public static int facingNpcId;
    public static int nextCellId;
    public static boolean nextCellBlocked;
    public static String playerName;
    static boolean mapLocked;
    public static byte[] roleTypes;
    public static int money;
    private int casterIndex;
    static byte[][] equippedItems;
    static int[] inventory;
    public static long[] experience;
    public static long[] nextLevelExp;
    public static long[] totalExp;
    public static int[] levels;
    public static int[] hp;
    public static int[] maxHp;
    public static int[] mp;
    public static int[] maxMp;
    public static int[] attack;
    public static int[] defense;
    public static int[] speed;
    public static int[] evasion;
    private static byte[][] skillLevels;
    public static byte[][] skills;
    public static int killCount;
    public static int battleCount;
    public static int escapeCount;
    public static int deathCount;
    private Menu choiceMenu;
    private Menu systemMenu;
    private Menu optionsMenu;
    private Menu helpMenu;
    private Menu itemMenu;
    public static Menu activeMenu;
    public static Menu commandMenu;
    private Menu infoMenu;
    private Menu skillMenu;
    private Menu promptMenu;
    private Menu targetMenu;
    private Menu statusMenu;
    private Menu equipMenu;
    private StringBuffer textBuffer;
    public MessageBox messageBox;
    public static SkillTable skillTable;
    public static Vector pendingActions;
    private int elapsedTicks;

    /**
     * Before writing, partySlots is filled from the party size. One member gives 0, -1, -1. Two
     * members give 0, then the roleId of an active fighter among the first two partyMembers (the
     * last active one wins), then -1. Three members give 0, 1, 2.
     */
    public final void saveGame(int slot) {
        if (party.size() == 1) {
            partySlots[0] = 0;
            int[] slots = partySlots;
            partySlots[2] = -1;
            slots[1] = -1;
        } else if (party.size() == 2) {
            partySlots[0] = 0;
            partySlots[2] = -1;
            for (int member = 0; member < 2; member++) {
                Fighter fighter = (Fighter) Script.partyMembers.elementAt(member);
                if (fighter.active) {
                    partySlots[1] = fighter.roleId;
                }
            }
        } else if (party.size() == 3) {
            for (int member = 0; member < 3; member++) {
                partySlots[member] = member;
            }
        }
        try {
            // The old record for this slot is removed first, so the slot is rebuilt from scratch
            // each time.
            Storage.delete("condorhero2_" + slot);
            // The record is a flat stream with no field tags, so anything reading it back must
            // follow exactly this order and these widths. Inserting, removing or reordering a
            // write shifts every field after it.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(Script.variableCount);
            for (int n = 0; n < Script.variableCount; n++) {
                out.writeInt(Script.variables[n]);
            }
            out.writeShort(World.mapId);
            out.writeShort(World.sceneId);
            out.writeShort(World.player.column);
            out.writeShort(World.player.row);
            out.writeShort(World.player.offsetX);
            out.writeShort(World.player.offsetY);
            out.writeByte(World.player.direction);
            out.writeByte(collectedCount);
            for (int n = 0; n < collectedCount; n++) {
                out.writeInt(collectedItems[n]);
            }
            out.writeByte(playerName.length());
            out.write(playerName.getBytes());
            out.writeByte(nickname.length());
            out.write(nickname.getBytes());
            out.writeInt(money);
            for (int n = 0; n < inventory.length; n++) {
                out.writeInt(inventory[n]);
            }
            for (int member = 0; member < 4; member++) {
                for (int n = 0; n < 5; n++) {
                    out.writeByte(equippedItems[member][n]);
                }
                for (int n = 0; n < 20; n++) {
                    out.writeByte(skills[member][n]);
                }
                for (int n = 0; n < 20; n++) {
                    out.writeByte(skillLevels[member][n]);
                }
                out.writeByte(partySlots[member]);
                out.writeByte(roleTypes[member]);
                out.writeLong(experience[member]);
                out.writeLong(nextLevelExp[member]);
                out.writeLong(totalExp[member]);
                out.writeByte(levels[member]);
                out.writeInt(hp[member]);
                out.writeInt(maxHp[member]);
                out.writeInt(mp[member]);
                out.writeInt(maxMp[member]);
                out.writeInt(attack[member]);
                out.writeInt(defense[member]);
                out.writeInt(speed[member]);
                out.writeInt(evasion[member]);
                for (int n = 0; n < 16; n++) {
                    out.writeShort(World.attributes[n][member]);
                }
            }
            out.writeInt(World.mapId);
            out.writeInt(World.sceneId);
            out.writeInt(storyProgress);
            for (int n = 0; n < switches.length; n++) {
                out.writeBoolean(switches[n]);
            }
            out.writeUTF(saveLabel);
            // Add the minutes played since the last save
            playMinutes += (int) (currentTime() - sessionStart) / 60000;
            sessionStart = currentTime();
            out.writeInt(playMinutes);
            out.writeByte(soundVolume);
            out.writeByte(textSpeed);
            out.writeBoolean(vibrationOn);
            out.writeBoolean(musicOn);
            out.writeInt(stepCount);
            for (int n = 0; n < 100; n++) {
                out.writeInt(Script.flags[n]);
            }
            out.writeBoolean(firstUnlocked);
            out.writeBoolean(secondUnlocked);
            out.writeBoolean(thirdUnlocked);
            out.writeInt(killCount);
            out.writeInt(battleCount);
            out.writeInt(escapeCount);
            out.writeInt(deathCount);
            for (int n = 0; n < Journal.entries.length; n++) {
                out.writeUTF(Journal.entries[n] == null ? "" : Journal.entries[n]);
            }
            byte[] data = stream.toByteArray();
            Storage.write("condorhero2_" + slot, data);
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
            if (Storage.size("condorhero2_" + slot) > 0) {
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
        return (levels[member] + 1) * 80 * ((100 + levels[member]) / 100);
    }

    public static boolean isConfirmKey(int key) {
        // The confirm keys are 5, 6 and 53. Every other code is rejected.
        if (key != 6 && key != 53 && key != 5) {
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
        upHeld = false;
        if (state == 18) {
            World.walking = false;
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
        if (loadStage <= 5) {
            return;
        }
        // Negative key codes are folded to positive, so every handler below compares against
        // positive values.
        int key = Math.abs(keyCode);
        // Skipping a cutscene with key 7 is checked before inputLocked, so a locked screen can
        // still skip it.
        if (cutscene != null && !cutscene.skipped && key == 7) {
            cutscene.skipped = true;
        }
        if (inputLocked) {
            return;
        }
        // Only one key is buffered. A second press before the first is handled replaces lastKey.
        lastKey = key;
        keyPending = true;
    }

    private synchronized void handleKey(int key) {
        // While a script runs on the map only key 6 gets through
        if (Script.runState != 2 && Script.runState != 1 || state != 18 || key == 6) {
            if (inputLocked) {
                return;
            }
            switch (state) {
                case 7:
                    handlePauseMenuKey(key);
                    return;
                case 8:
                    handleStatusKey(key);
                    return;
                case 9:
                    handleItemsKey(key);
                    return;
                case 10:
                    // Each confirm, after waitTimer has run out, executes and removes the oldest
                    // queued action. Once the queue is empty, the next confirm calls finishEvents
                    // instead.
                    if (isConfirmKey(key) && waitTimer <= 0) {
                        if (pendingActions.size() == 0) {
                            finishEvents();
                            return;
                        }
                        ((PendingAction) pendingActions.firstElement()).execute();
                        pendingActions.removeElementAt(0);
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
                        if (messageBox.isOpen()) {
                            messageBox.handleKey(key);
                            return;
                        }
                        if (showingPrompt) {
                            // Only keys 5 and 53 dismiss the prompt, by zeroing its timer. Other
                            // keys go to promptMenu while it is active.
                            if (key != 53 && key != 5) {
                                if (promptMenu != null && promptMenu.active) {
                                    promptMenu.handleKey(key);
                                    return;
                                }
                                break;
                            }
                            promptTimer = 0;
                            return;
                        }
                        boolean acted = false;
                        // Input is locked while this key is processed. It is unlocked again only
                        // when no action was started, so after a confirm it stays locked for the
                        // action that begins.
                        inputLocked = true;
                        if (pendingCommand == -1) {
                            moveTargetCursor(enemies, key);
                        }
                        if (targetIndex != -1 && commandMenu != null) {
                            switch (key) {
                                case 5:
                                case 6:
                                case 53:
                                    beginAction(turnOrder[0]);
                                    inputLocked = true;
                                    acted = true;
                                    enemies[targetIndex].highlighted = false;
                                    commandMenu = null;
                                    System.gc();
                                    needsRedraw = true;
                                    setCommand(25);
                                    break;
                                case 7:
                                    // Key 7 abandons target selection, restores the earlier
                                    // highlights and gives control back to the command menu.
                                    commandMenu.visible = true;
                                    restoreHighlights(targetAllies);
                                    commandMenu.refresh();
                                    commandMenu.active = true;
                                    needsRedraw = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (!acted) {
                            if (commandMenu != null && commandMenu.active) {
                                commandMenu.handleKey(key);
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
                    itemMenu.handleKey(key);
                    if (key == 7 || key == -11) {
                        ((Menu) null).refresh();
                        if (itemMenu != null) {
                            itemMenu = null;
                        }
                        state = 22;
                    }
                    repaint();
                    return;
                case 23:
                    {
                        skillMenu.handleKey(key);
                        Fighter[] targets = enemies;
                        if (key != 7 && key != -11) {
                            if (isConfirmKey(key)
                                    && skills[partyFighters[turnOrder[0]].roleId][skillMenu.getSelectedIndex()] >= 0) {
                                skillMenu.visible = false;
                                commandMenu.visible = false;
                                selectedSkill = skills[partyFighters[turnOrder[0]].roleId][skillMenu.getSelectedIndex()];
                                // When MP is short, the skill list stays up and selectedSkill is
                                // reset to -1, so no skill is carried into target selection.
                                if (mp[partyFighters[turnOrder[0]].roleId] < skillCost(selectedSkill)) {
                                    World.scene.showMessage("\u5185\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u6b64\u6280\u80fd\uff01",
                                            500, false);
                                    skillMenu.active = false;
                                    skillMenu.visible = true;
                                    commandMenu.visible = true;
                                    state = 23;
                                    selectedSkill = -1;
                                } else {
                                    inputLocked = true;
                                    if (targetIndex == -1) {
                                        // Pick the first valid target for the skill
                                        boolean searching = true;
                                        int candidate = 0;
                                        while (searching) {
                                            short type = skillTable.targetType[selectedSkill];
                                            if (type == 1 || type == 2) {
                                                targets = partyFighters;
                                                targetAllies = true;
                                                partyFighters[turnOrder[0]].highlighted = false;
                                            }
                                            if (type == 2) {
                                                targetAll = false;
                                                targets[candidate].highlighted = true;
                                                targetIndex = candidate;
                                                searching = false;
                                                continue;
                                            }
                                            if (!targets[candidate].dead) {
                                                targetAll = false;
                                                // Scope 2 selects the whole side, so every fighter
                                                // on it is highlighted. In that case the cursor is
                                                // not moved afterwards.
                                                if (skillTable.targetScope[selectedSkill] == 2) {
                                                    targetAll = true;
                                                }
                                                if (targetAll) {
                                                    for (int n = 0; n < targets.length; n++) {
                                                        targets[n].highlighted = true;
                                                    }
                                                } else {
                                                    targets[candidate].highlighted = true;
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
                                        skillMenu.active = false;
                                        skillMenu.refresh();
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
                                commandMenu.visible = true;
                                restoreHighlights(targetAllies);
                                skillMenu.active = true;
                                skillMenu.refresh();
                                targetAll = false;
                                targetAllies = false;
                                state = 23;
                                selectedSkill = -1;
                                for (int n = 0; n < partyFighters.length; n++) {
                                    if (turnOrder[0] == n) {
                                        partyFighters[n].highlighted = true;
                                    } else {
                                        partyFighters[n].highlighted = false;
                                    }
                                }
                            } else {
                                activeMenu = null;
                                commandMenu.visible = true;
                                skillMenu = null;
                                commandMenu.refresh();
                                needsRedraw = true;
                                state = 15;
                            }
                            System.gc();
                        }
                        if (targetAllies) {
                            targets = partyFighters;
                        }
                        if (!targetAll) {
                            moveTargetCursor(targets, key);
                        }
                        if (targetIndex != -1 && isConfirmKey(key)) {
                            beginAction(turnOrder[0]);
                            inputLocked = true;
                            for (int n = 0; n < targets.length; n++) {
                                targets[n].highlighted = false;
                            }
                            needsRedraw = true;
                            state = 15;
                            setCommand(30);
                            // The MP cost is taken after useSkill runs, using the same
                            // selectedSkill value.
                            useSkill(selectedSkill, targetAllies);
                            mp[partyFighters[turnOrder[0]].roleId] -= skillCost(selectedSkill);
                            skillMenu = null;
                            commandMenu = null;
                            System.gc();
                            // Type 2 skills also apply status 3 to the chosen target.
                            if (skillTable.targetType[selectedSkill] == 2) {
                                applyStatus(targetIndex, 3);
                            }
                            inputLocked = false;
                            return;
                        }
                        break;
                    }
                case 33:
                    handleShopKey(key);
                    return;
                case 34:
                    ((Menu) null).handleKey(key);
                    switch (key) {
                        case -11:
                        case 7:
                            state = returnState;
                            break;
                        default:
                            break;
                    }
                    return;
                case 35:
                    infoMenu.handleKey(key);
                    switch (key) {
                        case -11:
                        case 7:
                            state = returnState;
                            return;
                        default:
                            return;
                    }
                case 36:
                    handleTitleKey(key);
                    return;
                case 105:
                    if (key == 6) {
                        quitGame();
                        return;
                    }
                    break;
                case 106:
                    choiceMenu.handleKey(key);
                    switch (key) {
                        case 5:
                        case 6:
                        case 53:
                            {
                                // The index is read before choiceMenu is cleared. The state is set
                                // back to the map before the script runs, so the script can read
                                // "choice" and starts from the map state.
                                int choice = choiceMenu.getSelectedIndex();
                                choiceMenu = null;
                                state = 18;
                                Script.setVariable("choice", choice);
                                Script.run(scriptContext, choiceScript);
                                break;
                            }
                        default:
                            break;
                    }
                    return;
                case 109:
                    systemMenu.handleKey(key);
                    if (key == 7) {
                        systemMenu = null;
                        state = 18;
                        return;
                    }
                    break;
                case 110:
                    handleLoadKey(key);
                    return;
                case 111:
                    helpMenu.handleKey(key);
                    if (key == 7) {
                        helpMenu = null;
                        optionsMenu.refresh();
                        // Leaving help returns to the options menu (112), leaving options returns
                        // to the system menu (109), and leaving the system menu returns to the map
                        // (18).
                        state = 112;
                        return;
                    }
                    break;
                case 112:
                    optionsMenu.handleKey(key);
                    if (key == 7) {
                        optionsMenu = null;
                        systemMenu.refresh();
                        state = 109;
                        return;
                    }
                    break;
                case 118:
                    handleSkillsKey(key);
                    return;
                case 119:
                    {
                        ((Menu) null).handleKey(key);
                        int selected = ((Menu) null).getSelectedIndex();
                        if (key != 5 && key != 53 && key != 6) {
                            if (key != 7 && key != -11) {
                                break;
                            }
                            targetMenu = null;
                            System.gc();
                            skillMenu.refresh();
                            state = 12;
                            return;
                        }
                        // The last entry backs out to state 12 and the second-to-last shows the
                        // skill description. Only the entries before these are party members.
                        if (selected == ((Menu) null).itemCount - 1) {
                            targetMenu = null;
                            System.gc();
                            skillMenu.refresh();
                            state = 12;
                            return;
                        }
                        if (selected == ((Menu) null).itemCount - 2) {
                            String description = skillTable.descriptions[selectedSkill];
                            World.scene.showMessage(description, 0, false);
                            return;
                        }
                        // Healing skill on a single party member
                        if (skillTable.targetType[selectedSkill] == 1 && skillTable.targetScope[selectedSkill] == 1) {
                            Fighter target = (Fighter) party.elementAt(selected);
                            Fighter caster = (Fighter) party.elementAt(casterIndex);
                            // World.random.nextInt() can be negative, so the remainder runs from
                            // -4 to 4 and the heal lands between 96% and 104% of the skill power.
                            // For example, power 200 gives 192 to 208.
                            healAmount = skillPower(selectedSkill, caster.roleId) * (100 + World.random.nextInt() % 5) / 100;
                            int cost = skillCost(selectedSkill);
                            // The MP check comes after the heal is rolled but before anything
                            // changes, so a failed check leaves HP and MP untouched.
                            if (mp[caster.roleId] < cost) {
                                World.scene.showMessage("\u5185\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u6b64\u6280\u80fd\uff01",
                                        500, false);
                                return;
                            }
                            // Healing is clamped to maxHp, and any excess is discarded.
                            hp[target.roleId] += healAmount;
                            if (hp[target.roleId] > maxHp[target.roleId]) {
                                hp[target.roleId] = maxHp[target.roleId];
                            }
                            mp[caster.roleId] -= cost;
                            World.scene.showMessage("\u6280\u80fd\u4f7f\u7528\u6210\u529f\uff01", 1000, false);
                            return;
                        }
                        // Healing skill on the whole party
                        if (skillTable.targetType[selectedSkill] == 1 && skillTable.targetScope[selectedSkill] == 2) {
                            Fighter caster = (Fighter) party.elementAt(casterIndex);
                            healAmount = skillPower(selectedSkill, caster.roleId) * (100 + World.random.nextInt() % 5) / 100;
                            int cost = skillCost(selectedSkill);
                            if (mp[caster.roleId] < cost) {
                                World.scene.showMessage("\u5185\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u6b64\u6280\u80fd\uff01",
                                        500, false);
                                return;
                            }
                            // The whole party receives the same rolled amount, and each member is
                            // clamped separately.
                            for (int n = 0; n < party.size(); n++) {
                                Fighter member = (Fighter) party.elementAt(n);
                                hp[member.roleId] += healAmount;
                                if (hp[member.roleId] > maxHp[member.roleId]) {
                                    hp[member.roleId] = maxHp[member.roleId];
                                }
                            }
                            mp[caster.roleId] -= cost;
                            World.scene.showMessage("\u6280\u80fd\u4f7f\u7528\u6210\u529f\uff01", 1000, false);
                            return;
                        }
                        break;
                    }
                case 120:
                    ((Menu) null).handleKey(key);
                    if (key != 7 && key != -11) {
                        break;
                    }
                    statusMenu = null;
                    ((Menu) null).refresh();
                    state = 19;
                    return;
                case 121:
                    ((Menu) null).handleKey(key);
                    if (key != 7 && key != -11) {
                        break;
                    }
                    equipMenu = null;
                    ((Menu) null).refresh();
                    state = 19;
                    return;
                default:
                    break;
            }
            return;
        }
    }

    private void handleMapKey(int key) {
        // While the map is locked, every key is ignored, including the pause key.
        if (mapLocked) {
            return;
        }
        switch (key) {
            case 1:
            // Keys 50, 56, 52 and 54 are the character codes of keypad digits 2, 8, 4 and 6, and
            // they work the same as directions 1 to 4.
            case 50:
                upHeld = true;
                World.walking = true;
                return;
            case 2:
            case 56:
                downHeld = true;
                World.walking = true;
                return;
            case 3:
            case 52:
                leftHeld = true;
                World.walking = true;
                return;
            case 4:
            case 54:
                rightHeld = true;
                World.walking = true;
                return;
            case 5:
            case 53:
                // Interaction is allowed only when no script is running. The cell ahead is tried
                // first, and then the NPC being faced.
                if (Script.runState == 0) {
                    System.out.println("//----checkNextCell----" + nextCellBlocked);
                    if (!nextCellBlocked) {
                        String script = World.map.getScript(nextCellId);
                        System.out.println("//--------nextCellID:" + nextCellId);
                        if (script != null) {
                            System.out.println("//--------spt = " + script);
                            System.out.println("//---------keypressedMap--KEY_OK--spt-" + script);
                            Script.run(scriptContext, "/" + script);
                            // Setting runState to 1 makes handleKey drop every map key except 6
                            // until the script finishes.
                            Script.runState = 1;
                        } else {
                            System.out.println("//----------spt is null");
                        }
                        // The NPC is only triggered while no battle command menu exists, and only
                        // if its triggerCount is above zero.
                        if (World.scene.getNpc(facingNpcId) != null && commandMenu == null) {
                            System.out.println("//---2003");
                            if (Script.getVariable("s") == 5) {
                                World.scene.getNpc(facingNpcId).face(World.player.direction);
                            }
                            if (World.scene.getNpc(facingNpcId).triggerCount > 0) {
                                System.out.println("//-----2009");
                                if (World.scene.getNpc(facingNpcId).script != null) {
                                    System.out.println("//-----2011" + World.scene.getNpc(facingNpcId).script);
                                    Script.run(scriptContext, World.scene.getNpc(facingNpcId).script);
                                }
                                Script.runState = 1;
                            }
                        }
                    }
                }
                break;
            case 6:
                return;
            case 7:
                messageBox.open(true);
                // The pause menu records the map as its returnState, so closing it comes back
                // here.
                returnState = 18;
                state = 7;
                return;
            default:
                break;
        }
    }
}
