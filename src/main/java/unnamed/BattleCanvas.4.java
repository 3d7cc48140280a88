package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas implements Runnable
{
    private boolean quitRequested;
    private ScrollText helpPanel;
    private static final String[] mainMenuItems;    // 标题菜单选项
    public static boolean loadPending;
    private boolean[] defending;    // 每个角色是否处于防御
    private Sprite cursorSprite;
    public static Image sharedImage;
    private Sprite[] partySprites;
    private Sprite[] enemySprites;
    private Actor[] actors;
    public static int frameCount;
    private Element[] elements;
    public static boolean redrawNeeded;
    private Image backgroundImage;
    public static int animFrame;
    private Image titleImage;
    private int titleFrame;
    private Image menuImage;
    private Image frameImage;
    private boolean keyHeld;
    public static boolean musicOn;
    private InfoBox infoBox;
    private static byte loadStep;
    public static int screenHeight;
    public static int screenWidth;
    private static int menuX;
    private static int menuY;
    private static int[] tempValues;
    public static int[] turnOrder;    // 当前行动的角色在第0位
    private static int[] targets;
    private static int[] selectedSkills;
    public static int textLine;
    private int mode;            // 商店模式：0 买，1 卖
    private int shopIndex;
    public static int scrollY;
    private int mainMenuIndex;
    public static int subState;
    public static int textPage;
    private int[] slotLevels;
    private int activeActor;
    private static int targetIndex;
    private static boolean itemApplied;// 物品使用成功
    public static boolean fastMode;
    public static boolean pageShown;
    private boolean fromPause;
    private static boolean[] eventFlags;
    public static byte state;
    public static byte textRows;
    private static String lastSaveName;
    public static int tick;
    private String[] memberNames;
    public static String[] storyTexts;
    private static String[] optionItems;
    public static String[] slotLabels;
    private static String[] slotNames;
    public static Image[] numberImages;
    public static Image storyImage;
    public static byte previousState;
    public static int itemSource;
    public static Vector party;
    public static Unit[] enemies;
    public static boolean keyUp;
    public static boolean keyDown;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean choosingTarget;
    public static boolean turnDirty;
    public static boolean canEscape;
    private int[] slotStages;
    private long[] slotExp;
    public static int money;
    static byte[][] equipment;    // 4个角色各5个装备位的物品ID
    private static byte[] inventorySlots;
    static int[] itemCounts;    // 物品数量
    static int[] freeCounts;    // 未装备的物品数量
    private static byte[] shopItems;
    private static int[] shopPrices;
    public static int[] levels;
    public static int[] maxValues;
    private Menu shopModeMenu;
    private Menu shopMenu;
    private Menu tradeMenu;
    private Menu optionMenu;
    private Menu targetMenu;
    private Menu mapMenu;
    public static Menu popupMenu;
    public static Menu battleMenu;
    private Menu systemMenu;
    private Menu loadMenu;
    private Menu confirmMenu;
    private Menu itemMenu;
    private Menu pauseMenu;
    private Menu dialogMenu;
    private StringBuffer textBuffer;
    public StatusScreen statusScreen;
    public static ItemTable itemTable;
    public static SkillTable skillTable;

    // 标题菜单的按键处理
    private void handleTitleKey(int key) {
        // Keys 3 and 52 move the cursor up, and 4 and 54 move it down, wrapping at both ends.
        if (key != 3 && key != 52) {
            if (key != 4 && key != 54) {
                if (isConfirmKey(key)) {
                    int index = this.mainMenuIndex;
                    switch (index) {
                        case 0:
                            state = 16;
                            startGame(false, 0);
                            return;
                        case 1:
                            {
                                previousState = 110;
                                for (int slot = 0; slot < 10; slot++) {
                                    loadSlotInfo(slot);
                                }
                                // previousState was set to 110 just above, so the load list uses
                                // the height screenHeight - 40.
                                if (previousState == 110) {
                                    loadMenu = new Menu(slotLabels, 0, 0, 5, 1, screenHeight - 40);
                                } else {
                                    loadMenu = new Menu(slotLabels, 0, 0, 5, 1, 150);
                                }
                                loadMenu.bordered = false;
                                loadMenu.compact = true;
                                loadMenu.measure();
                                loadMenu.centerX();
                                Menu.current = loadMenu;
                                state = 35;
                                return;
                            }
                        case 2:
                            {
                                previousState = 110;
                                optionMenu = new Menu(optionItems, 0, 0, 1, 1, 110);
                                updateVolumeLabel();
                                optionMenu.bordered = false;
                                optionMenu.measure();
                                optionMenu.centerX();
                                Menu.current = optionMenu;
                                state = 33;
                                return;
                            }
                        case 3:
                        case 4:
                            // Menu entries 3 and 4 open helpTexts 0 and 1.
                            helpPanel = new ScrollText(Texts.helpTexts[index - 3], 180, 260);
                            state = 36;
                            return;
                        case 5:
                            // Only a flag is set here; quitting happens wherever quitRequested is
                            // checked.
                            quitRequested = true;
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            this.mainMenuIndex++;
            if (this.mainMenuIndex > mainMenuItems.length - 1) {
                this.mainMenuIndex = 0;
            }
            return;
        }
        this.mainMenuIndex--;
        if (this.mainMenuIndex < 0) {
            this.mainMenuIndex = mainMenuItems.length - 1;
        }
    }

    // 剧情文字翻页，结束后进入地图
    private static void handleStoryKey(int key) {
        if (isConfirmKey(key)) {
            // Each page needs two presses: the first shows its lines, the second moves on by two
            // texts.
            if (!pageShown) {
                pageShown = true;
                // With only one text left, a single row is shown. For example, 5 texts show pages
                // 0, 2 and 4, with one row on the last page.
                if (storyTexts.length - textPage >= 2) {
                    textRows = 2;
                    return;
                }
                textRows = 1;
                return;
            }
            pageShown = false;
            textPage += 2;
            textRows = 0;
            textLine = 0;
            // Once every text is passed, the story image is dropped and the game goes to the map,
            // state 18.
            if (textPage >= storyTexts.length) {
                previousState = 8;
                ScriptRunner.runState = 1;
                state = 18;
                storyImage = null;
                System.gc();
            }
        }
    }

    // 战斗前文字翻页，结束后进入战斗
    private void handleBattleIntroKey(int key) {
        if (!isConfirmKey(key)) {
            return;
        }
        if (!pageShown) {
            pageShown = true;
            if (storyTexts.length - textPage >= 2) {
                textRows = 2;
                return;
            }
            textRows = 1;
            return;
        }
        pageShown = false;
        textPage += 2;
        textRows = 0;
        textLine = 0;
        if (textPage >= storyTexts.length) {
            previousState = 9;
            ScriptRunner.runState = 1;
            state = 15;
            storyImage = null;
            turnDirty = true;
            // A turn is started only when turnOrder holds an actor; -1 in slot 0 means none.
            if (turnOrder[0] != -1) {
                beginTurn();
            }
        }
    }

    // 音量设置菜单的按键处理
    private void keyPressedI1(int key) {
        if (key != 3 && key != 52 && key != 2 && key != 56) {
            if (key == 4 || key == 54 || key == 1 || key == 50) {
                SoundManager sound = GameState.sound;
                // Volume steps by 25 and wraps, so 100 + 25 becomes 0 and 0 - 25 becomes 100. It
                // cycles through 0, 25, 50, 75 and 100.
                if (sound.volumes[0] <= 100) {
                    sound.volumes[0] += 25;
                }
                if (sound.volumes[0] > 100) {
                    sound.volumes[0] = 0;
                }
            }
        } else {
            SoundManager sound = GameState.sound;
            if (sound.volumes[0] >= 0) {
                sound.volumes[0] -= 25;
            }
            if (sound.volumes[0] < 0) {
                sound.volumes[0] = 100;
            }
        }
        SoundManager sound = GameState.sound;
        // The player is restarted so the new volume is heard at once.
        if (sound.player != null) {
            sound.player.stop();
            sound.player.play();
            sound.applyVolume();
        }
        updateVolumeLabel();
        optionMenu.handleKey(key);
        // Keys 7 and -11 close the menu and return to the title (110) or to state 14.
        if (key == 7 || key == -11) {
            optionMenu = null;
            System.gc();
            if (previousState == 110) {
                state = 110;
                return;
            }
            Menu.current = null;
            state = 14;
        }
    }

    private static int getSkillKind(int skill) {
        return skillTable.kinds[skill];
    }

    // 按角色等级计算技能数值，大于10000时表示按上限的百分比
    private static int getSkillValue(int skill, int member) {
        if (skillTable.baseValues[skill] > 10000) {
            return maxValues[member] * (skillTable.baseValues[skill] - 10000) / 100;
        }
        if (skillTable.growthPercents[skill] == 0) {
            return skillTable.baseValues[skill];
        }
        // This is the growth for level 2; each level above 2 compounds once more. For example,
        // base 100, growth 10 and level 3 give 110, then 121, plus increments * 2.
        long value = skillTable.baseValues[skill] * (100 + skillTable.growthPercents[skill]) / 100;
        // This runs levels - 2 times, so it does not run at levels 1 and 2.
        for (int n = 0; n < levels[member] - 2; n++) {
            value = value * (100 + skillTable.growthPercents[skill]) / 100L;
        }
        long result;
        // At level 1 the plain base value is used and the increment term adds nothing.
        if (levels[member] - 1 == 0) {
            result = skillTable.baseValues[skill];
        } else {
            result = value;
        }
        // The increment is added linearly per level above 1, on top of the compounded value.
        return (int) (result + skillTable.increments[skill] * (levels[member] - 1));
    }

    // 关闭弹出界面，回到之前的状态
    private void resetGame() {
        // Focus goes back to the item menu, or else to the target menu, before the popup is
        // dropped.
        if (this.itemMenu != null) {
            Menu.current = this.itemMenu;
            this.itemMenu.active = true;
        } else if (this.targetMenu != null) {
            Menu.current = this.targetMenu;
        }
        popupMenu = null;
        subState = 0;
        if (loadPending) {
            state = 16;
        }
        ScriptRunner.runState = 1;
        System.gc();
        if (previousState == 119) {
            state = 119;
            Menu.current = null;
            return;
        }
        if (previousState == 111) {
            state = 111;
            Menu.current = this.tradeMenu;
            return;
        }
        // After a sale the item list is rebuilt rather than reopened, because the counts have
        // changed.
        if (previousState == 112) {
            if (mode == 0) {
                state = 112;
                Menu.current = this.shopMenu;
                return;
            }
            this.shopMenu = null;
            state = 109;
            buildItemMenu();
            return;
        }
        if (previousState == 34) {
            systemMenu = null;
            mapMenu = null;
            state = 18;
            return;
        }
        if (previousState == 120) {
            Menu.current = null;
            state = 120;
            return;
        }
        if (previousState == 121) {
            Menu.current = null;
            state = 121;
            return;
        }
        if (previousState == 19) {
            dialogMenu = null;
            Menu.current = null;
            state = 19;
            return;
        }
        // Any other previous state is restored as it was.
        state = previousState;
    }

    // 读取存档的名称用于读档菜单
    public final void loadSlotInfo(int slot) {
        // Fields are read in exactly the order the save was written, only to reach the stored
        // name. Any change to the save layout, to itemCounts.length or to eventFlags.length must
        // be matched here, or the name is read from the wrong bytes.
        try {
            // An empty record keeps the slot name and appends the no-save text.
            if (Storage.getSize("condorhero2_" + slot) <= 0) {
                slotLabels[slot] = slotNames[slot] + "  " + "\u6ca1\u6709\u5b58\u6863";
                return;
            }
            byte[] bytes = Storage.load("condorhero2_" + slot, 1);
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
                slotLevels[hero] = data.readByte();
                data.readByte();
                slotExp[hero] = data.readLong();
                data.readLong();
                data.readLong();
                slotStages[hero] = data.readByte();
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
            for (int n = 0; n < eventFlags.length; n++) {
                data.readBoolean();
            }
            // The name is the only string in the record; the label is built from the slot name
            // plus this name.
            lastSaveName = data.readUTF();
            slotLabels[slot] = slotNames[slot] + " " + lastSaveName;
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
        keyRight = false;
        keyLeft = false;
        keyDown = false;
        keyUp = false;
        keyHeld = false;
        // On the map (state 18), releasing a key also stops walking.
        if (state == 18) {
            GameState.walking = false;
        }
    }

    private static Unit getMember(int index) {
        return (Unit) party.elementAt(index);
    }

    // 重新计算未装备的物品数量
    public static void recountItems() {
        // freeCounts starts as a copy of itemCounts, and one is taken off for every equipped copy.
        int length = freeCounts.length;
        for (int n = 0; n < length; n++) {
            freeCounts[n] = itemCounts[n];
        }
        for (int hero = 0; hero < 4; hero++) {
            for (int part = 0; part < 5; part++) {
                // Only item IDs 0 to 51 are counted; a negative value is an empty slot.
                if (equipment[hero][part] >= 0 && equipment[hero][part] <= 51) {
                    freeCounts[equipment[hero][part]]--;
                }
            }
        }
    }

    // 菜单选择的回调，event 为 0 时是确认，为 1 时是光标移动
    public final void onMenuSelect(Object source, int event, int index) {
        menuEvent: switch (event) {
            case 0:
                if ((Menu) source == shopModeMenu) {
                    switch (index) {
                        case 0:
                            mode = 0;
                            buildItemMenu();
                            break menuEvent;
                        case 1:
                            mode = 1;
                            buildItemMenu();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if ((Menu) source == this.shopMenu) {
                    shopIndex = this.shopMenu.getSelected();
                    openTradeMenu();
                    return;
                }
                if ((Menu) source == tradeMenu) {
                    switch (index) {
                        case 0:
                            tradeMenu = null;
                            state = 112;
                            // Mode 0 buys and mode 1 sells; the same shopPrices entry is used both
                            // ways.
                            if (mode == 0) {
                                // A purchase is refused when money would go below zero or the item
                                // already holds 99.
                                if (money - shopPrices[shopIndex] < 0) {
                                    GameState.hud.showMessage("\u771f\u9057\u61be\uff0c\u94b1\u4e0d\u591f\uff01", 0, false);
                                    break menuEvent;
                                }
                                if (itemCounts[shopItems[shopIndex]] >= 99) {
                                    GameState.hud.showMessage("\u6570\u91cf\u5df2\u6ee1\uff01", 0, false);
                                    break menuEvent;
                                }
                                money -= shopPrices[shopIndex];
                                ScriptRunner.setVariable("money", money);
                                GameState.hud.addItem(shopItems[shopIndex], false);
                                GameState.hud.showMessage("\u8d2d\u4e70\u6210\u529f\uff01", 0, false);
                                break menuEvent;
                            }
                            money += shopPrices[shopIndex];
                            ScriptRunner.setVariable("money", money);
                            itemCounts[shopItems[shopIndex]]--;
                            GameState.hud.showMessage("\u5356\u51fa\u6210\u529f\uff01", 0, false);
                            break menuEvent;
                        case 1:
                            {
                                String description = itemTable.descriptions[shopItems[shopIndex]];
                                GameState.hud.showMessage(description, 0, false);
                                break menuEvent;
                            }
                        case 2:
                            {
                                tradeMenu = null;
                                Menu.current = this.shopMenu;
                                state = 112;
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
                        state = 0;
                        turnDirty = true;
                        confirmMenu = null;
                        System.gc();
                        if (fromPause) {
                            if (this.pauseMenu != null) {
                                Menu.current = this.pauseMenu;
                                return;
                            }
                            break;
                        }
                        if (state == 23 && targetIndex < 0) {
                            Menu.current = this.itemMenu;
                            return;
                        }
                        if (state == 21) {
                            targetMenu.open();
                            return;
                        }
                        if (state == 22) {
                            ((Menu) null).open();
                            return;
                        }
                        if (state == 15 && battleMenu != null && targetIndex < 0) {
                            battleMenu.open();
                            return;
                        }
                    }
                    break;
                }
                if ((Menu) source == loadMenu) {
                    // Only a slot with a save starts the game; an empty slot leaves the load menu
                    // open.
                    if (hasSave(index)) {
                        state = 16;
                        loadMenu = null;
                        mapMenu = null;
                        startGame(true, index);
                        return;
                    }
                    break;
                }
                if ((Menu) source == battleMenu) {
                    // Only the defend command (index 2) keeps the actor defending; any other
                    // command clears the flag.
                    if (index == 2) {
                        defending[turnOrder[0]] = true;
                    } else {
                        defending[turnOrder[0]] = false;
                    }
                    switch (index) {
                        case 0:
                            battleMenu.enabled = false;
                            choosingTarget = true;
                            if (targetIndex == -1) {
                                // 选中第一个活着的敌人
                                int searching = 1;
                                int n = 0;
                                while (searching != 0) {
                                    if (!enemies[n].dead) {
                                        enemies[n].targeted = true;
                                        targetIndex = n;
                                        searching = 0;
                                        continue;
                                    }
                                    n++;
                                    if (n > enemies.length - 1) {
                                        n = 0;
                                    }
                                }
                                battleMenu.active = false;
                                battleMenu.open();
                                choosingTarget = false;
                            }
                            break menuEvent;
                        case 1:
                            openSkillMenu(turnOrder[0], 1);
                            break menuEvent;
                        case 2:
                            // Defending uses up the turn at once, with the same end-of-turn steps
                            // as the other actions.
                            activeActor = turnOrder[0];
                            selectActor(activeActor);
                            prepareTurn();
                            updateTurn();
                            turnDirty = true;
                            if (turnOrder != null && actors != null && actors[turnOrder[0]].status == 1) {
                                playEffect(38);
                            }
                            refreshMenus();
                            break menuEvent;
                        case 3:
                            // The number image is loaded only on first use and then kept.
                            if (numberImages[0] == null) {
                                numberImages[0] = loadImage("/num1_1.png");
                            }
                            StatusScreen.page = 3;
                            StatusScreen.cursor = 0;
                            statusScreen.show(true);
                            break menuEvent;
                        case 4:
                            {
                                // 撤退
                                if (Math.abs(GameState.random.nextInt() % 100) > 50 && canEscape) {
                                    resetGame();
                                    resetBattleStatics();
                                    endBattle();
                                    System.gc();
                                    state = 18;
                                } else {
                                    // A failed escape still uses up the current actor's turn.
                                    turnDirty = true;
                                    GameState.hud.showMessage("\u64a4\u9000\u5931\u8d25\uff01", 1000, false);
                                    selectActor(turnOrder[0]);
                                    prepareTurn();
                                    updateTurn();
                                    ScriptRunner.runState = 1;
                                    state = 15;
                                }
                                if (turnOrder != null && actors != null && actors[turnOrder[0]].status == 1) {
                                    playEffect(38);
                                }
                                refreshMenus();
                                break;
                            }
                        default:
                            break;
                    }
                    return;
                }
                if ((Menu) source == null) {
                    if (inventorySlots[((Menu) null).getSelected()] >= 0 && itemCounts[inventorySlots[((Menu) null).getSelected()]] > 0) {
                        if (itemTable.types[inventorySlots[((Menu) null).getSelected()]] <= 4) {
                            GameState.hud.showMessage("\u6b66\u5668\u88c5\u5907\u65e0\u6cd5\u5728\u6b64\u4f7f\u7528\uff01", 0, false);
                            return;
                        }
                        if (itemTable.types[inventorySlots[((Menu) null).getSelected()]] == 25) {
                            GameState.hud.showMessage("\u4efb\u52a1\u7269\u54c1\u65e0\u6cd5\u4f7f\u7528\uff01", 0, false);
                            return;
                        }
                        memberNames = new String[party.size()];
                        for (int n = 0; n < party.size(); n++) {
                            Unit member = (Unit) party.elementAt(n);
                            memberNames[n] = member.name;
                        }
                        // One row per party member, so its size follows party.size().
                        targetMenu = new Menu(memberNames, 0, 0, party.size(), 1, 63);
                        targetMenu.rowHeight = 20;
                        targetMenu.width = 63;
                        targetMenu.x = menuX + 30;
                        targetMenu.y = menuY + 50;
                        targetMenu.measure();
                        targetMenu.centerX();
                        targetMenu.reset();
                        targetMenu.open();
                        state = 21;
                        return;
                    }
                    break;
                }
                if ((Menu) source == targetMenu) {
                    byte item = inventorySlots[((Menu) null).getSelected()];
                    int target = targetMenu.getSelected();
                    // itemApplied starts true; the item is consumed only if it is still true after
                    // the effect runs.
                    itemApplied = true;
                    short type;
                    // Only item types 5 to 19 have an effect here.
                    if (item >= 0 && (type = itemTable.types[item]) >= 5 && type <= 19) {
                        if (type == 5) {
                            restoreHp(target, item);
                        } else if (type == 6) {
                            restoreMp(target, item);
                        } else if (type == 7) {
                            restoreHp(target, item);
                            restoreMp(target, item);
                        } else if (type >= 8 && type <= 10) {
                            // Types 8 to 10 raise stat 1 to 3, and types 11 to 15 apply buff 1 to
                            // 5.
                            raiseStat(target, item, type - 7);
                        } else if (type >= 11 && type <= 15) {
                            applyBuff(target, item, type - 10);
                        } else if (type != 2 && type != 17) {
                            if (type == 18) {
                                revive(target);
                            } else if (type == 19) {
                                reviveFull(target);
                            }
                        } else {
                            // Type 17 reaches this branch and cures status 17 - 15 = 2.
                            cureStatus(target, type - 15);
                        }
                        if (itemApplied) {
                            // Using an item on an actor whose status is 1 resets that status to 0.
                            if (actors != null && actors[target] != null && actors[target].status == 1) {
                                actors[target].status = 0;
                            }
                            // When the last one is used, the count is clamped to 0 and the slot is
                            // marked empty with -1.
                            if (--itemCounts[item] <= 0) {
                                itemCounts[item] = 0;
                                inventorySlots[((Menu) null).getSelected()] = -1;
                                ((byte[]) null)[((Menu) null).getSelected()] = -1;
                                infoBox = null;
                                setInfo("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 0);
                            } else {
                                setInfo(itemTable.names[inventorySlots[((Menu) null).getSelected()]] + "\u00d7"
                                        + freeCounts[inventorySlots[((Menu) null).getSelected()]] + "\n"
                                        + itemTable.descriptions[inventorySlots[((Menu) null).getSelected()]], 0);
                            }
                        }
                    }
                    if (itemApplied) {
                        // itemSource -1 means the item was used in battle, so it ends the turn
                        // like an attack.
                        if (itemSource == -1) {
                            selectActor(turnOrder[0]);
                            prepareTurn();
                            updateTurn();
                            turnDirty = true;
                            state = 15;
                            if (turnOrder != null && actors != null && actors[turnOrder[0]].status == 1) {
                                playEffect(38);
                            }
                            refreshMenus();
                            return;
                        }
                        if (targetMenu != null) {
                            targetMenu = null;
                            System.gc();
                        }
                        ((Menu) null).open();
                        state = 22;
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
                            setInfo(Texts.descriptions[selectedSkills[0]], 1);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if ((Menu) source == null) {
                    if (inventorySlots[((Menu) null).getSelected()] >= 0) {
                        setInfo(itemTable.names[inventorySlots[((Menu) null).getSelected()]] + "\u00d7"
                                + freeCounts[inventorySlots[((Menu) null).getSelected()]] + "\n"
                                + itemTable.descriptions[inventorySlots[((Menu) null).getSelected()]], 0);
                        return;
                    }
                    infoBox = null;
                    setInfo("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 0);
                }
                break;
            default:
                break;
        }
    }
}
