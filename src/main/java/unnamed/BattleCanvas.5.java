package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas implements Runnable {
	private boolean busy;

	private ScrollText audio;

	private static final String[] menuLabels;

	public static boolean paused;

	private boolean[] actionFlags;

	private int damage;

	private int[] indexArray;

	private static final int[] shufflePool;

	private static int introFrame;

	private Animation animA;

	public static Image titleImage;

	private Animation[] bodySprites;

	private Animation[] allies;

	private Cycler[] actors2;

	private Cycler[] enemySprites;

	private Animation backgroundSprite;

	public static int animFrame;

	private boolean inBattle;

	private Image bufferImage;

	private Image bottomBarImage;

	private int animSpeed;

	private int effectFrame;

	private Image coinImage;

	private Image bannerImage;

	public static ResourcePack currentScript;

	public static int screenWidth2;

	public static int screenHeight;

	public static int[] fighterOrder;

	private static int[] levelTable;

	private static int[][] actionTargets;

	public static int menuCount;

	public static int cursor;

	private static int enemyAttack;

	private int lastSelected;

	private static int menuState;

	public static int attackPower;

	public static int defensePower;

	public static int lastSkill;

	private int[] baseAttack;

	private int[] baseDefense;

	private int[] baseSpeed;

	private int lastTarget;

	private static int activeBattle;

	private static int activeMonster;

	private int[] aliveIndex;

	private static boolean actionOk;

	public static boolean musicOn;

	private boolean canEscape;

	private boolean isBoss;

	public static byte nextState;

	private byte[] slotItems;

	public static String dialogSpeaker;

	public static int cameraX;

	public static String[] actionLabels;

	private int itemSlot;

	private int enemyMaxHp2;

	private int enemyDef;

	private int damageAmount;

	private int skillDamage;

	private int skillRaw;

	private int attackRaw;

	private int battleId;

	public static boolean inSpecialRoom;

	private static boolean heroTurn;

	public static boolean autoBattle;

	public static boolean animating;

	public static boolean enemyTurn;

	public static boolean combatActive;

	public static int activeTarget;

	private static int actionCode;

	public static Vector activeUnits;

	public static Unit[] actors;

	public static Unit[] battleTargets;

	private int animPhase;

	public static boolean autoMode;

	static int[] attackBuffTimer;
	static int[] defenseBuffTimer;
	static int[] goldValues;

	private int currentMap;

	static byte[][] mapCells;

	private static byte[] cellState;

	static int[] itemCounts;

	static int[] itemCountsView;

	public static int[] hpValues;
	public static int[] hpCurrent;
	public static int[] hpMax;
	public static int[] mpCurrent;
	public static int[] mpMax;
	public static int[] attackArray;

	public static int[] atkTimers;

	public static int[] baseMp;

	private Menu choiceMenu;

	public static Menu battleMenu;

	public GameMenuScreen controller;

	public static RecordTable itemTable;

	public static ExtendedRecordTable skillTable;

	/**
	 * 使用道具.
	 * 
	 * 
	 */
	public final void useItem() {
		short k;
		byte ml = GameMenuScreen.equipItems[GameMenuScreen.itemCursor];
		byte index = GameState.profile.selectedIndex;
		activeUnits.elementAt(index);
		// Handlers clear actionOk when they refuse. A refused item is not used up and does not end
		// the turn.
		actionOk = true;
		// Effect codes 5..19 map to handler sub-types: 8..10 give buffs 1..3, 11..15 give boosts
		// 1..5, and 16..17 give revive 1..2.
		if (ml >= 0 && (k = itemTable.effectType[ml]) >= 5 && k <= 19) {
			if (k == 5)
				healHp(index, ml);
			else if (k == 6)
				restoreMp(index, ml);
			else if (k == 7) {
				healHp(index, ml);
				restoreMp(index, ml);
			} else if (k >= 8 && k <= 10)
				applyBuff(index, ml, k - 7);
			else if (k >= 11 && k <= 15)
				boostStat(index, ml, k - 10);
			else if (k == 16 || k == 17)
				reviveRole(index, k - 15);
			else if (k == 18)
				curePoison(index);
			else if (k == 19)
				cureSleep(index);
			if (actionOk) {
				// Any item that works on the target also clears status 1 on it.
				if (actors2 != null && actors2[index] != null)
					if (actors2[index].status == 1)
						actors2[index].status = 0;
				itemCounts[ml]--;
				// The count is clamped at 0 and the slot is marked -1 once the last one is used.
				if (itemCounts[ml] <= 0) {
					itemCounts[ml] = 0;
					cellState[GameMenuScreen.itemCursor] = -1;
				}
				controller.loadItems();
			}
		}
		// A turn is spent only when the item took effect and activeTarget is -1. Then the current
		// fighter's buffs tick, it leaves the queue and the next turn starts.
		if (actionOk && activeTarget == -1) {
			nextState = 15;
			Menu.activeMenu = battleMenu;
			controller.setActive(false);
			GameMenuScreen.scene = 0;
			tickBuffs(fighterOrder[0]);
			removeFirstQueued();
			releaseSprites();
			autoMode = true;
			nextState = 15;
			// A fighter still poisoned at the end of its item turn takes poison damage (action 38)
			// before the next turn runs.
			if (fighterOrder != null && actors2 != null)
				if (actors2[fighterOrder[0]].status == 1)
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
		String s = "";
		int k = ((Menu) null).getSelectedIndex();
		Unit currentRole = getQuest(currentMap);
		int i = currentRole.typeIndex;
		short sLevel = itemTable.requiredLevel[((byte[]) null)[k]];
		if (hpValues[i] >= sLevel)
			s = "已经可以装备";
		else
			s = "暂时无法装备";
		recountItems();
		setMessage(itemTable.names[((byte[]) null)[k]] + "×"
				+ itemCountsView[((byte[]) null)[k]] + "：\n" + "等级要求："
				+ sLevel + "\n" + itemTable.descriptions[((byte[]) null)[k]]
				+ "\n" + s, 2);
	}

	/**
	 * 装备道具.
	 * 
	 * 
	 */
	private void equipItem() {
		itemSlot = ((Menu) null).getSelectedIndex();
		int k = ((Menu) null).getSelectedIndex();
		Unit cr = getQuest(currentMap);
		int index = cr.typeIndex;
		short sLevel = itemTable.requiredLevel[((byte[]) null)[k]];
		byte oldItem = mapCells[index][itemSlot];
		// Everything is checked before any slot changes, so a refused item leaves the equipment as
		// it was.
		if (hpValues[index] < sLevel) {
			GameState.config.showText("等级不足无法装备", 0, false);
			return;
		}
		// The old item's bonus is taken off before the new one is added, so stats do not count
		// both.
		applyItemBonus(index, oldItem, -1);
		mapCells[index][itemSlot] = ((byte[]) null)[k];
		applyItemBonus(index, mapCells[index][itemSlot], 1);
		index = getQuest(currentMap).typeIndex;
		for (int i = 0; i < 5; i++) {
			if (mapCells[index][i] < 0
					|| mapCells[index][i] >= itemCounts.length) {
				slotItems[i] = -1;
				((byte[]) null)[i] = -1;
				continue;
			}
			((byte[]) null)[i] = (slotItems[i] = mapCells[index][i]);
		}
		Menu.activeMenu = null;
		nextState = 19;
		GameState.config.showText("装备成功！", 0, false);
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
			GameState.config.showText("无法使用该物品！", 1000, false);
			return;
		}
		int i = role.typeIndex;
		hpCurrent[i] += itemTable.hpValue[itemRidx];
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
				GameState.config.showText("无法使用该物品！", 1000, false);
			}
			return;
		}
		int i = role.typeIndex;
		mpCurrent[i] += itemTable.mpValue[itemRidx];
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
		if (activeTarget != 0 && !role.dead) {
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
				atkTimers[i] = baseAttack[i];
				atkTimers[i] += atkTimers[i] * itemTable.attackValue[itemRidx] / 100;
			}
			if (buffType == 2) {
				defenseBuffTimer[i] = itemTable.buffTurns[itemRidx];
				baseMp[i] = baseDefense[i];
				baseMp[i] += baseMp[i] * itemTable.defenseValue[itemRidx] / 100;
			}
			if (buffType == 3) {
				goldValues[i] = itemTable.buffTurns[itemRidx];
				// The speed buff adds a flat amount, unlike the percentage attack and defense
				// buffs.
				attackArray[i] = baseSpeed[i];
				attackArray[i] += itemTable.speedValue[itemRidx];
			}
		} else {
			actionOk = false;
			GameState.config.showText("无法使用该物品！", 1000, false);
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
		if (activeTarget == -1) {
			actionOk = false;
			GameState.config.showText("无法使用该物品！", 1000, false);
			return;
		}
		Unit role = ((Unit) activeUnits.elementAt(roleIdx));
		int i = role.typeIndex;
		// These raise only the stored values. Current HP and MP stay as they are.
		if (boostType == 1)
			hpMax[i] += itemTable.hpValue[itemRidx];
		else if (boostType == 2)
			mpMax[i] += itemTable.mpValue[itemRidx];
		else if (boostType == 3)
			atkTimers[i] += itemTable.attackValue[itemRidx];
		else if (boostType == 4)
			baseMp[i] += itemTable.defenseValue[itemRidx];
		else if (boostType == 5)
			attackArray[i] += itemTable.speedValue[itemRidx];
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
			GameState.config.showText("无法使用该物品！", 1000, false);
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
		if (actors2 == null || actors2[roleIdx] == null) {
			actionOk = false;
			GameState.config.showText("无法使用该物品！", 1000, false);
			return;
		}
		if (actors2[roleIdx].status == 1)
			actors2[roleIdx].status = 0;
		else {
			actionOk = false;
			GameState.config.showText("无法使用该物品！", 1000, false);
		}
	}

	/**
	 * Cures sleep.
	 * 
	 * 
	 * @param roleIdx
	 */
	private void cureSleep(int roleIdx) {
		if (actors2 == null || actors2[roleIdx] == null) {
			actionOk = false;
			GameState.config.showText("无法使用该物品！", 1000, false);
			return;
		}
		if (actors2[roleIdx].status == 2)
			actors2[roleIdx].status = 0;
		else {
			actionOk = false;
			GameState.config.showText("无法使用该物品！", 1000, false);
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
			attackRaw = (baseMp[actors[activeMonster].typeIndex]
					* (95 + GameState.random.nextInt() % 6) / 100);
			if (enemyTurn) {
				enemyAttack = skillTable.power[battleId];
				// The enemy skill power varies by -10..10.
				damageAmount = enemyAttack + GameState.random.nextInt() % 11;
			} else {
				enemyMaxHp2 = battleTargets[levelTable[0]].speed
						* (100 + GameState.random.nextInt() % 10) / 100;
				damageAmount = enemyMaxHp2 - attackRaw;
			}
			if (damageAmount <= 0)
				damageAmount = (GameState.random.nextInt() >>> 1) % 10 + 1;
			// A flagged target takes only 0..49% of the damage, so the result can be 0.
			if (actionFlags[activeMonster])
				damageAmount = damageAmount
						* (((GameState.random.nextInt() >>> 1) + 1) % 50) / 100;
			lastTarget = -1;
		} else {
			if (heroTurn) {
				// The factor here is 96..104%.
				skillDamage = getItemValue(
						battleId,
						actors[fighterOrder[0]].typeIndex)
						* (100 + GameState.random.nextInt() % 5) / 100;
			} else {
				skillRaw = atkTimers[actors[fighterOrder[0]].typeIndex]
						* (100 + GameState.random.nextInt() % 10) / 100;
				enemyDef = battleTargets[activeBattle].defense
						* (95 + GameState.random.nextInt() % 6) / 100;
				skillDamage = skillRaw - enemyDef;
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
			skillDamage = getItemValue(
					bigMagicIndex, actors[fighterOrder[0]].typeIndex)
					* (100 + GameState.random.nextInt() % 5) / 100;
			if (skillTable.effectType[bigMagicIndex] == 2)
				skillDamage = hpMax[activeBattle] * 3 / 20;
		} else {
			if (enemyTurn)
				attackType = 1;
			computeDamage(attackType);
		}
		// Tables store a missing animation as the text "null" as well as a null value.
		if (skillTable.descriptions[battleId] != null
				&& !skillTable.descriptions[battleId].equals("null")) {
			// The previous effect animation is released before the next one loads, so only one
			// stays loaded.
			if (animA != null) {
				animA.release();
				animA = null;
			}
			animA = Animation.load("/",
					skillTable.descriptions[battleId]);
		}
		// The effect restarts from frame 0, and introFrame takes its length from the skill table.
		effectFrame = 0;
		introFrame = skillTable.frameCount[battleId];
	}

	/**
	 * Selects role.
	 * 
	 * 
	 * @param sprite
	 */
	private void selectRole(Unit sprite) {
		if (ScriptRunner.isOnScreen(sprite)) {
			if (GameState.config.canMoveTo(sprite))
				if (!sprite.needsRedraw)
					moveUnit(sprite, sprite.dirX);
				else;
			else
				moveUnit(sprite, 1);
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
		String[] menu = new String[menuCount];
		// menuCount must not exceed actionLabels.length.
		for (int i = 0; i < menuCount; i++)
			menu[i] = actionLabels[i];
		choiceMenu = new Menu(menu, 0, 100, menuCount, 1,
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
				atkTimers[i] = baseAttack[i];
			}
		}
		if (defenseBuffTimer[i] > 0) {
			--defenseBuffTimer[i];
			if (defenseBuffTimer[i] == 0) {
				baseMp[i] = baseDefense[i];
			}
		}
		if (goldValues[i] > 0) {
			--goldValues[i];
			if (goldValues[i] == 0) {
				attackArray[i] = baseSpeed[i];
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
		if (enemySprites[idx].speedTimer > 0) {
			--enemySprites[idx].speedTimer;
			// Enemy buffs run out the same way and restore their saved base value.
			if (enemySprites[idx].speedTimer == 0)
				battleTargets[idx].speed = enemySprites[idx].baseSpeed;
		}
		if (enemySprites[idx].defenseTimer > 0) {
			--enemySprites[idx].defenseTimer;
			if (enemySprites[idx].defenseTimer == 0)
				battleTargets[idx].defense = enemySprites[idx].baseDefense;
		}
		if (enemySprites[idx].agilityTimer > 0) {
			--enemySprites[idx].agilityTimer;
			if (enemySprites[idx].agilityTimer == 0)
				battleTargets[idx].agility = enemySprites[idx].baseAgility;
		}
	}

	/**
	 * 加载技能对应的背景动画.
	 * 
	 * 
	 */
	private void loadMapSound() {
		// With no background animation, backgroundSprite is left as it was.
		if (skillTable.notes[battleId] == null
				|| skillTable.notes[battleId].equals("null")) {
			return;
		}
		backgroundSprite = Animation.load("/",
				skillTable.notes[battleId]);
	}

	/**
	 * 释放背景动画.
	 * 
	 * 
	 */
	private void releaseMapSound() {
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
	 * @param a
	 */
	public final void setAction(int a) {
		actionCode = a;
		animPhase = 0;
		autoMode = true;
		switch (a) {
		case 25:
			canEscape = false;
			inSpecialRoom = true;
			computeDamage(0);
			animSpeed = 1;
			break;
		case 26:
			combatActive = false;
			inSpecialRoom = false;
			isBoss = false;
			releaseSprites();
			for (int i = 0; i < actors.length; i++)
				actors[i].drawn = false;
			nextState = 15;
			animating = true;
			// Math.abs(r % count) is 0..count-1, and +1 skips the count slot. aliveIndex[0] must
			// be positive or this divides by zero.
			activeMonster = aliveIndex[Math.abs((GameState.random.nextInt())
					% aliveIndex[0]) + 1];
			computeDamage(1);
			animSpeed = 1;
			break;
		case 27:
			autoBattle = true;
			break;
		case 28:
			combatActive = true;
			break;
		case 30:
			inBattle = true;
			heroTurn = true;
			loadMapSound();
			break;
		case 31:
			inBattle = true;
			battleId = ScriptRunner.bossData.enemySkills[levelTable[0]];
			isBoss = false;
			if (skillTable.category[battleId] == 2)
				isBoss = true;
			enemyTurn = true;
			releaseSprites();
			nextState = 15;
			for (int i = 0; i < actors.length; i++)
				actors[i].drawn = false;
			activeMonster = aliveIndex[Math.abs((GameState.random.nextInt())
					% aliveIndex[0]) + 1];
			prepareBattle(battleId, false);
			loadMapSound();
			break;
		case 37:
			int j;
			indexArray = new int[1];
			// 原地打乱候选数组
			int[] temp = shufflePool;
			for (int i = 0; i < temp.length; i++) {
				// j is picked from i..length-1, the Fisher–Yates range.
				j = (GameState.random.nextInt() >>> 1) % (temp.length - i) + i;
				int k = temp[i];
				temp[i] = temp[j];
				temp[j] = k;
			}
			for (int i = 0; i < 1; i++) {
				indexArray[i] = temp[i];
			}
			break;
		case 38:
			autoBattle = true;
			activeMonster = fighterOrder[0];
			damageAmount = actors2[fighterOrder[0]].poisonDamage
					+ GameState.random.nextInt() % 6;
			if (damageAmount <= 0)
				damageAmount = 1;
			break;
		case 39:
			combatActive = true;
			activeBattle = levelTable[0];
			skillDamage = enemySprites[levelTable[0]].poisonDamage;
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
			int ik = 0;
			for (i = 0; i < actionTargets[2].length - 1; i++)
				for (j = i + 1; j < (actionTargets[2].length); j++)
					if (actionTargets[2][i] < actionTargets[2][j]) {
						ik = actionTargets[0][i];
						int sp = actionTargets[1][i];
						int s = actionTargets[2][i];
						actionTargets[0][i] = actionTargets[0][j];
						actionTargets[1][i] = actionTargets[1][j];
						actionTargets[2][i] = actionTargets[2][j];
						actionTargets[0][j] = ik;
						actionTargets[1][j] = sp;
						actionTargets[2][j] = s;
					}
			// A dead unit at the top gets its gauge zeroed and the sort runs again, so a dead unit
			// is never returned as the next actor.
			if (actionTargets[2][0] >= 100) {
				if (actionTargets[0][0] < 3) {
					if (actors[actionTargets[0][0]].dead) {
						actionTargets[2][0] = 0;
						continue;
					}
				} else if (battleTargets[actionTargets[0][0] - 3].dead) {
					actionTargets[2][0] = 0;
					continue;
				}
				actionTargets[2][0] = actionTargets[2][0] - 100;
				break;
			}
			for (i = 0; i < actionTargets[0].length; i++) {
				// Ids below 3 index actors and ids from 3 up index battleTargets after subtracting
				// 3. Dead units are held at 0 so they never build up a turn.
				if (actionTargets[0][i] < 3) {
					if (actors[actionTargets[0][i]].dead) {
						actionTargets[2][i] = 0;
						continue;
					}
				} else if (battleTargets[actionTargets[0][i] - 3].dead) {
					actionTargets[2][i] = 0;
					continue;
				}
				actionTargets[2][i] = actionTargets[2][i] + actionTargets[1][i];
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
		// Party entries take ids 0..j-1 and enemies take i+3, so this layout needs actors to have
		// at most three entries.
		int j = actors.length;
		int k = battleTargets.length;
		int i = j + k;
		actionTargets[0] = new int[i];
		actionTargets[1] = new int[i];
		actionTargets[2] = new int[i];
		int m = 0;
		for (i = 0; i < j; i++) {
			actionTargets[0][m] = i;
			actionTargets[2][m] = 0;
			actionTargets[1][m++] = attackArray[actors[i].typeIndex];
		}
		for (i = 0; i < k; i++) {
			actionTargets[0][m] = i + 3;
			actionTargets[2][m] = 0;
			actionTargets[1][m++] = battleTargets[i].agility;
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
		// menuState counts calls and is raised only after the checks, so the first call compares
		// against 0. Action 32 fires only on a positive lastSelected and while someone is still
		// alive.
		if (lastSelected > 0 && menuState == lastSelected && aliveIndex[0] > 0)
			applyAction(32);
		if (menuState == cameraX)
			ScriptRunner.loadScript(currentScript,
					dialogSpeaker);
		menuState++;
	}
}
