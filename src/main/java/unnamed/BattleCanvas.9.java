package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas implements Runnable {

	private GameController controller;
	private static final String[] menuLabels;
	private Animation dialogAnim;
	private Animation[] bodySprites;
	private Animation[] allies;
	private ItemSlot[] actors2;
	private ItemSlot[] enemySprites;
	public static boolean attacking2;
	private Sparkle[] effects;
	public static boolean bossMode;
	private DustEffect[] dusts;
	public static boolean leavesEnabled;
	private LeafParticle[] fxSounds;
	private boolean inBattle;
	private Image bufferImage;
	public static int fadeStep;
	private Image bottomBarImage;
	private boolean highlight;
	private int scrollOffset;
	private int animSpeed;
	private int actionCount;
	public static boolean debugMode;
	private static byte panelStep;
	public static int drawX;
	public static int cursorY;
	public static int contentWidth;
	public static int contentHeight;
	public static int screenWidth2;
	public static int screenHeight;
	private static int[] hpBarLimits;
	private static int[] levelTable;
	private static int[] mpBarOffsets;
	public static int[] fighterOrder;
	private static int[] enemyOrder;
	public static int pageIndex;
	private int animFrame3;
	public static int lastSkill;
	private int pulseTimer;
	private static int activeBattle;
	private static int activeMonster;
	public static boolean dialogDone;
	private boolean isBoss;
	private boolean shakeDone;
	public static byte nextState;
	private byte[] actionOrder;
	public static byte pageState;
	public static int cameraX;
	public static String title;
	public static String[] hints;
	public static String[] itemNameLabels;
	public static Image adImage;
	public static Image hudImage;
	static Image splashImage;
	static Image barImage;
	private int battleId;
	private boolean attacking;
	public static boolean inSpecialRoom;
	private static boolean heroTurn;
	public static boolean autoBattle;
	public static boolean animating;
	public static boolean enemyTurn;
	public static boolean combatActive;
	public static byte loadedFlag;
	public static int activeTarget;
	private static int actionCode;
	public static Unit[] actors;
	public static Unit[] battleTargets;
	private int animPhase;
	private Menu endPanel;
	private int scrollX;
	public static TextTable skillTable;

	private void updateEffects(Graphics graphics) {
		int index;
		if (attacking2) {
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

		if (bossMode) {
			for (index = 0; index < this.dusts.length; index++) {
				if (this.dusts[index] == null) {
					this.dusts[index] = new DustEffect();
				} else if (this.dusts[index].draw(graphics)) {
					this.dusts[index] = null;
				}
			}
		}

		if (leavesEnabled) {
			for (index = 0; index < this.fxSounds.length; index++) {
				if (this.fxSounds[index] == null) {
					this.fxSounds[index] = new LeafParticle();
				} else if (this.fxSounds[index].draw(graphics)) {
					this.fxSounds[index] = null;
				}
			}
		}

	}

	private void drawLogo(Graphics graphics) {
		graphics.drawImage(this.bufferImage, 7, 5, 20);
	}

	private void drawTransition(Graphics graphics) {
		int row;
		int cellX;
		int cellY;
		if (fadeStep <= 8) {
			graphics.setClip(0, 0, 240, 320);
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
			graphics.fillRect(0, 0, 240, 320);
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
			graphics.setClip(0, 0, 240, 320);
		}
	}

	private void drawDialog(Graphics graphics) {
		// Anchor 36 is bottom-left, so the bar's bottom edge rests on the screen bottom. Anchor 40
		// places the HUD by its bottom-right corner.
		graphics.drawImage(this.bottomBarImage, 0, 320, 36);
		if (hudImage != null) {
			graphics.drawImage(hudImage, screenWidth2, screenHeight - 60, 40);
		}

		if (dialogDone) {
			if (adImage != null) {
				graphics.drawImage(adImage, screenWidth2 - 35, screenHeight - 21 + this.animFrame3, DrawUtil.anchor);
			}
		}

		graphics.setColor(16777215);
		graphics.drawString(title, 10, 260, 0);
		int textY = screenHeight - 60 + 20;
		int length;
		if (pageState == 0) {
			length = hints[lastSkill].length();
			// The skip of two requires pageIndex + 2 < length, so the prefix never runs past the
			// end of the line.
			if (pageIndex <= length - 1) {
				// a bracket and the character after it appear together
				if ((hints[lastSkill].substring(pageIndex, pageIndex + 1).equals("[") || hints[lastSkill].substring(pageIndex, pageIndex + 1).equals("]")) && pageIndex + 2 < hints[lastSkill].length()) {
					pageIndex += 2;
				} else {
					++pageIndex;
				}

				this.drawMarkedText(graphics, hints[lastSkill].substring(0, pageIndex), 16, textY);
			} else {
				// The state changes while the same call continues, so the next block already draws
				// the full line this frame.
				++pageState;
				pageIndex = 0;
			}
		}

		if (pageState == 1) {
			// Both indexOf calls can only be equal when both are -1, meaning the line has no
			// bracket at all.
			if (hints[lastSkill].indexOf(91) == hints[lastSkill].indexOf(93)) {
				this.drawLine(graphics, hints[lastSkill], 16, textY);
			} else {
				this.drawMarkedText(graphics, hints[lastSkill], 16, textY);
			}

			// When this is the last hint, there is no second line to type and the dialog ends
			// here.
			if (hints.length - lastSkill < 2) {
				dialogDone = true;
				return;
			}

			length = hints[lastSkill + 1].length();
			if (pageIndex <= length - 1) {
				if ((hints[lastSkill + 1].substring(pageIndex, pageIndex + 1).equals("[") || hints[lastSkill + 1].substring(pageIndex, pageIndex + 1).equals("]")) && pageIndex + 2 < hints[lastSkill + 1].length()) {
					pageIndex += 2;
				} else {
					++pageIndex;
				}

				this.drawMarkedText(graphics, hints[lastSkill + 1].substring(0, pageIndex), 16, textY + (lastSkill + 1 - lastSkill) * 18);
			} else {
				++pageState;
				pageIndex = 0;
			}
		}

		if (pageState == 2) {
			dialogDone = true;
			// A plain first line takes its colour from whether the second line's span carries back
			// into it. In every other case both lines are drawn as marked text.
			if (hints[lastSkill].indexOf(91) == hints[lastSkill].indexOf(93) && hints[lastSkill + 1].indexOf(91) != hints[lastSkill + 1].indexOf(93)) {
				this.drawLine(graphics, hints[lastSkill], 16, textY);
				this.drawMarkedText(graphics, hints[lastSkill + 1], 16, textY + 18);
			} else {
				for (int line = 0; line < 2; ++line) {
					this.drawMarkedText(graphics, hints[lastSkill + line], 16, textY + line * 18);
				}

			}
		}
	}

	// Draws a line without brackets; its colour follows whether the marked part continues on the next line.
	private void drawLine(Graphics graphics, String text, int x, int y) {
		// With no span crossing into the next line, the colour left in highlight by the previous
		// drawMarkedText call is kept.
		if (lastSkill + 1 == hints.length) {
			if (this.highlight) {
				graphics.setColor(16711680);
			} else {
				graphics.setColor(0);
			}
		} else if (hints[lastSkill + 1].indexOf(91) == hints[lastSkill + 1].indexOf(93)) {
			if (this.highlight) {
				graphics.setColor(16711680);
			} else {
				graphics.setColor(0);
			}
		} else if (hints[lastSkill + 1].indexOf(91) == -1) {
			graphics.setColor(16711680);
		} else if (hints[lastSkill + 1].indexOf(93) != -1 && hints[lastSkill + 1].indexOf(91) > hints[lastSkill + 1].indexOf(93)) {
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
		// panelStep stops at 6, so the opening runs once until panelStep is reset.
		if (panelStep <= 5) {
			++panelStep;
		}

		int panelX = drawX;
		int panelY = cursorY;
		int panelWidth = contentWidth;
		int panelHeight = contentHeight;
		// This reads as (neither 35 nor 33) or the flag is not 110. The full-screen branch runs
		// only for state 35 or 33 with the flag at 110.
		if (nextState != 35 && nextState != 33 || loadedFlag != 110) {
			// the panel opens from its middle during the first steps
			if (panelStep <= 5) {
				// The height closes half the remaining gap each step, starting from 50. For a
				// height of 150 that gives 50, 100, 125, 137, 143, then the full 150.
				this.scrollOffset += (panelHeight - this.scrollOffset) / 2;
				if (panelStep == 1) {
					this.scrollOffset = 50;
				}

				drawFrame(graphics, panelX, panelY + (panelHeight - this.scrollOffset) / 2, panelWidth, this.scrollOffset);
			} else {
				this.scrollOffset = 0;
				drawFrame(graphics, panelX, panelY, panelWidth, panelHeight);
			}
		} else {
			drawFrame(graphics, 0, 0, screenWidth2, screenHeight);
			graphics.setColor(16771940);
			graphics.drawString("返回", screenWidth2 - Fonts.font.stringWidth("返回") - 16, screenHeight - Fonts.font.getHeight() - 16, 20);
			if (nextState == 35 && !itemNameLabels[this.endPanel.getSelectedIndex()].endsWith("没有存档")) {
				graphics.drawString("确定", 16, screenHeight - Fonts.font.getHeight() - 16, 20);
			}
		}

		if (panelStep <= 5) {
			return;
		}

		if (loadedFlag == 110) {
			return;
		}

		if (activeTarget == 0) {
			graphics.drawImage((Image) null, 0, 8, 20);
		}
	}

	private void drawBattlefield(Graphics graphics) {
		int slotY;
		int n;
		int offsetX;
		int savedPhase;
		for (n = 0; n < battleTargets.length; ++n) {
			// For a dead target, score works as a fade counter up to 10. It is drawn only while
			// the count is below 10 and even, so it blinks five times and then disappears.
			if (battleTargets[n].dead && battleTargets[n].score < 10) {
				++battleTargets[n].score;
			}
		}

		offsetX = 0;
		if (fighterOrder[0] != -1) {
			if (this.animPhase < 3) {
				// The full travel is 2 * x - 270, split into thirds by phase. With x = 200 it is
				// 130: 43 in phase 1, 86 in phase 2, and 130 from phase 3 on. The fighter slot
				// takes precedence over the enemy slot, and -1 marks an empty slot.
				offsetX = (240 - 2 * (240 - levelTable[fighterOrder[0]]) - 30) * this.animPhase / 3;
			} else {
				offsetX = 240 - 2 * (240 - levelTable[fighterOrder[0]]) - 30;
			}
		} else if (enemyOrder[0] != -1) {
			if (this.animPhase < 3) {
				offsetX = (240 - 2 * (240 - levelTable[enemyOrder[0]]) - 30) * this.animPhase / 3;
			} else {
				offsetX = 240 - 2 * (240 - levelTable[enemyOrder[0]]) - 30;
			}
		}

		if (!animating) {
			if (combatActive) {
				if (this.attacking && skillTable.kinds[this.battleId] == 2) {
					for (n = 0; n < battleTargets.length; ++n) {
						if (!battleTargets[n].dead && this.animPhase == 1 && !this.shakeDone) {
							battleTargets[n].setOffset(4);
						}
					}
				} else if (this.animPhase == 1 && !this.shakeDone) {
					battleTargets[activeBattle].setOffset(4);
				}
			}

			if (battleTargets.length != 1) {
				for (n = 0; n < battleTargets.length; ++n) {
					// actionOrder gives the drawing order and must cover every index of both unit
					// arrays. On the enemy turn the acting enemy is skipped here and drawn in the
					// animating block.
					if (!enemyTurn || enemyOrder[0] != this.actionOrder[n]) {
						if (!battleTargets[this.actionOrder[n]].dead) {
							allies[this.actionOrder[n]].draw(graphics, 0, enemySprites[this.actionOrder[n]].getFrame(), hpBarLimits[this.actionOrder[n]] + battleTargets[this.actionOrder[n]].decayOffset(), mpBarOffsets[this.actionOrder[n]]);
							battleTargets[this.actionOrder[n]].draw(graphics, hpBarLimits[this.actionOrder[n]], mpBarOffsets[this.actionOrder[n]]);
						} else if (battleTargets[this.actionOrder[n]].score < 10 && battleTargets[this.actionOrder[n]].score % 2 == 0) {
							allies[this.actionOrder[n]].draw(graphics, 0, enemySprites[this.actionOrder[n]].getFrame(), hpBarLimits[this.actionOrder[n]] + battleTargets[this.actionOrder[n]].decayOffset(), mpBarOffsets[this.actionOrder[n]]);
						}
					}
				}
			} else if (!enemyTurn) {
				if (!battleTargets[0].dead) {
					allies[0].draw(graphics, 0, enemySprites[0].getFrame(), hpBarLimits[0] + battleTargets[0].decayOffset(), mpBarOffsets[0]);
					battleTargets[0].draw(graphics, hpBarLimits[0], mpBarOffsets[0]);
				} else if (battleTargets[0].score < 10 && battleTargets[0].score % 2 == 0) {
					allies[0].draw(graphics, 0, enemySprites[0].getFrame(), hpBarLimits[0] + battleTargets[0].decayOffset(), mpBarOffsets[0]);
				}
			}
		}

		if (!inSpecialRoom) {
			if (autoBattle) {
				for (n = 0; n < actors.length; ++n) {
					if (!actors[n].dead) {
						if (this.isBoss) {
							activeMonster = n;
						}

						if (this.animPhase == 1) {
							actors[activeMonster].setOffset(3);
						}
					}
				}
			}

			if (actors.length != 1) {
				for (n = 0; n < actors.length; ++n) {
					if (!heroTurn || this.actionOrder[n] != fighterOrder[0]) {
						// After the fighter's action, it stays on the last frame of that action's
						// animation, except for action code 28 and target type 2.
						if (this.inBattle && !heroTurn && !enemyTurn && this.actionOrder[n] == fighterOrder[0] && actionCode != 28 && skillTable.targetTypes[this.battleId] != 2) {
							short action = skillTable.targetTypes[this.battleId];
							int frames = bodySprites[fighterOrder[0]].frameCount(action);
							bodySprites[fighterOrder[0]].draw(graphics, action, frames - 1, levelTable[fighterOrder[0]], mpBarOffsets[fighterOrder[0]]);
						} else if (actors[this.actionOrder[n]].dead) {
							bodySprites[this.actionOrder[n]].draw(graphics, 2, this.actors2[this.actionOrder[n]].getFrameB(), levelTable[this.actionOrder[n]], mpBarOffsets[this.actionOrder[n]]);
							if (this.battleId != -1 && skillTable.categories[this.battleId] == 2) {
								actors[this.actionOrder[n]].draw(graphics, levelTable[this.actionOrder[n]], mpBarOffsets[this.actionOrder[n]]);
							}
						} else if (autoBattle && (activeMonster == this.actionOrder[n] || this.battleId != -1 && skillTable.kinds[this.battleId] == 2)) {
							int frame = this.actors2[this.actionOrder[n]].getFrameC();
							bodySprites[this.actionOrder[n]].draw(graphics, 3, frame, levelTable[this.actionOrder[n]], mpBarOffsets[this.actionOrder[n]]);
						} else {
							bodySprites[this.actionOrder[n]].draw(graphics, 0, this.actors2[this.actionOrder[n]].getFrame(), levelTable[this.actionOrder[n]], mpBarOffsets[this.actionOrder[n]]);
							actors[this.actionOrder[n]].draw(graphics, levelTable[this.actionOrder[n]], mpBarOffsets[this.actionOrder[n]]);
						}
					}
				}
			} else {
				// Returning here also skips the enemy-attack and special-room drawing below for
				// this frame.
				if (heroTurn && fighterOrder[0] == 0) {
					return;
				}

				if (actors[0].dead) {
					bodySprites[0].draw(graphics, 2, this.actors2[0].getFrameB(), levelTable[0], mpBarOffsets[0]);
				} else if (autoBattle && activeMonster == 0) {
					bodySprites[0].draw(graphics, 3, this.actors2[0].getFrameC(), levelTable[0], mpBarOffsets[0]);
				} else {
					bodySprites[0].draw(graphics, 0, this.actors2[0].getFrame(), levelTable[0], mpBarOffsets[0]);
					actors[0].draw(graphics, levelTable[0], mpBarOffsets[0]);
				}
			}
		}

		if (animating) {
			for (n = 0; n < battleTargets.length; ++n) {
				if (battleTargets.length != 1 && this.actionOrder[n] != enemyOrder[0] && !battleTargets[this.actionOrder[n]].dead) {
					allies[this.actionOrder[n]].draw(graphics, 0, enemySprites[this.actionOrder[n]].getFrame(), hpBarLimits[this.actionOrder[n]], mpBarOffsets[this.actionOrder[n]]);
				} else if (battleTargets.length != 1 && this.actionOrder[n] != enemyOrder[0] && battleTargets[this.actionOrder[n]].dead) {
					if (battleTargets[this.actionOrder[n]].score < 10 && battleTargets[this.actionOrder[n]].score % 2 == 0) {
						allies[this.actionOrder[n]].draw(graphics, 0, enemySprites[this.actionOrder[n]].getFrame(), hpBarLimits[this.actionOrder[n]], mpBarOffsets[this.actionOrder[n]]);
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

					allies[enemyOrder[0]].draw(graphics, this.animSpeed, savedPhase, hpBarLimits[enemyOrder[0]] + offsetX, mpBarOffsets[enemyOrder[0]] + (mpBarOffsets[activeMonster] - mpBarOffsets[enemyOrder[0]]) * this.animPhase / 3);
					// The cap at 3 applies only to the movement above, so the real phase is put
					// back for the checks that follow.
					this.animPhase = savedPhase;
					if (this.animPhase == 9) {
						this.pulseTimer = 2;
					}

					// The hit effect starts at phase 4 and advances one frame per call until its
					// first animation runs out. actionCount is not reset here.
					if (this.animPhase >= 4 && this.actionCount < this.dialogAnim.frameCount(0)) {
						this.dialogAnim.draw(graphics, 0, this.actionCount, levelTable[activeMonster], mpBarOffsets[activeMonster]);
						++this.actionCount;
					}
				}
			}
		}

		if (inSpecialRoom) {
			for (n = 0; n < actors.length; ++n) {
				if (n == fighterOrder[0]) {
					if (this.animPhase == 1) {
						// In the special room the acting fighter moves vertically toward the
						// activeBattle row in thirds and shifts left by offsetX.
						slotY = mpBarOffsets[fighterOrder[0]] - (mpBarOffsets[fighterOrder[0]] - mpBarOffsets[activeBattle]) / 3;
					} else if (this.animPhase == 2) {
						// Shift binds looser than subtraction, so this is (difference * 2) / 3,
						// two thirds of the way. For example, with its own row at 200 and the
						// target row at 110, the fighter is at 170 in phase 1, 140 in phase 2, and
						// 110 after that.
						slotY = mpBarOffsets[fighterOrder[0]] - (mpBarOffsets[fighterOrder[0]] - mpBarOffsets[activeBattle] << 1) / 3;
					} else {
						slotY = mpBarOffsets[fighterOrder[0]] - (mpBarOffsets[fighterOrder[0]] - mpBarOffsets[activeBattle]);
					}

					bodySprites[n].draw(graphics, this.animSpeed, this.animPhase - 1, levelTable[fighterOrder[0]] - offsetX, slotY);
					if (this.animPhase >= 4 && this.actionCount < this.dialogAnim.frameCount(0)) {
						this.dialogAnim.draw(graphics, 0, this.actionCount, hpBarLimits[activeBattle], mpBarOffsets[activeBattle]);
						++this.actionCount;
					}
				} else if (actors[n].dead) {
					bodySprites[n].draw(graphics, 2, this.actors2[n].getFrameB(), levelTable[n], mpBarOffsets[n]);
				} else {
					bodySprites[n].draw(graphics, 0, this.actors2[n].getFrame(), levelTable[n], mpBarOffsets[n]);
				}
			}

		}
	}

}
