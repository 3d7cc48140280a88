/*
 * Shows a scrollable list of text items with one selected entry. The constructor measures the
 * items and sizes the cells, and paint draws the visible rows from firstVisibleRow with a
 * highlight. handleKey moves selectedIndex and firstVisibleRow, then reports each confirm or move
 * to the main canvas through dispatchSelect. The static activeMenu decides which menu shows its
 * highlight. In gridMode the list is replaced by five fixed slots drawn from images, and
 * firstVisibleRow and selectedIndex move together between slot indices 0 to 4.
 */
package unnamed;

import com.fenroto.client.CondorHeroMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Menu {
    int itemSpacing = 5;
    /**
     * These are the offsets, from the cursor image, of the five gridMode slots: 0 center, 1 above,
     * 2 right, 3 left, 4 below. The arrow keys in gridMode move only between these indices.
     */
    private final int[][] cursorOffsets = new int[][] {
            { 42, 42 }, { 42, 13 }, { 72, 42 }, { 13, 42 }, { 42, 72 }
    };

    static Menu activeMenu;

    public String[] items;
    public boolean cursorEnabled = true;
    public boolean showBackground = true;
    public boolean scrollingText = false;
    int itemCount;
    public int originX;
    public int originY;
    public int visibleRows;
    private int columns;
    public int itemWidth;
    public int itemHeight;
    private int selectedIndex = -1;
    /**
     * This is the top row on screen. In gridMode it doubles as the current slot, kept equal to
     * selectedIndex.
     */
    private int firstVisibleRow;
    private int rowCount;
    boolean showDownArrow = false;
    boolean compact = false;
    boolean visible = true;
    boolean gridMode = false;
    public boolean showDescription;

    /**
     * 按确认键时, 选中项等于此值则不发送确认事件
     */
    private byte confirmBlockedIndex = -2;

    public Menu(String[] items, int originX, int originY, int visibleRows, int columns, int itemWidth) {
        this.items = items;

        int length = 0;
        if (items == null) {
            length = 0;
        } else {
            length = items.length;
        }

        // layout runs with one column here, so rowCount equals the item count. itemWidth ends as
        // the widest item text plus 2, raised to the given itemWidth and capped at 180. A widest
        // text of 60 with 100 requested gives 100, and with 200 requested gives 180.
        layout(length, originX, originY, visibleRows, 1);
        if (this.itemWidth < itemWidth) {
            this.itemWidth = itemWidth;
        }

        if (this.itemWidth > 180) {
            this.itemWidth = 180;
        }

        reset();

        activeMenu = this;
    }

    private void layout(int length, int originX, int originY, int visibleRows, int columns) {
        this.originX = originX;
        this.originY = originY;
        this.visibleRows = visibleRows;
        this.columns = columns;
        this.itemWidth = 0;

        if (items != null) {
            int len = items.length;
            for (int i = 0; i < len; i++) {
                // 不判 len > 0, 无所谓, 当数组长度为0, 之后的循环也不执行
                if (items[i] != null && Fonts.font.stringWidth(items[i]) > this.itemWidth) {
                    this.itemWidth = Fonts.font.stringWidth(items[i]);
                }
            }
        }

        itemWidth += 2;
        itemHeight = Fonts.font.getHeight() + 2;
        itemCount = length;
        // rowCount is the ceiling of length / columns. For 7 items in 3 columns the division gives
        // 2 rows, and since 6 < 7 a third row is added.
        rowCount = length / columns;

        if (rowCount * columns < length) {
            rowCount++;
        }

    }

    public final void reset() {
        Object obj = null;

        // reset, dispatchSelect and focus do nothing while BattleCanvas.isTampered0() returns
        // true.
        if (BattleCanvas.isTampered0()) {
            return;
        }

        firstVisibleRow = 0;
        selectedIndex = 0;
    }

    private void dispatchSelect(int action, int index) {
        Object obj = null;
        if (BattleCanvas.isTampered0()) {
            return;
        }

        // action is 0 for a confirm and 1 after every arrow key. index comes from getSelectedIndex
        // and may be -1.
        CondorHeroMidlet.mainCanvas.onMenuSelect(this, action, index);
    }

    public final void focus() {
        Object obj = null;

        if (BattleCanvas.isTampered0()) {
            return;
        }

        activeMenu = this;
    }

    public final void centerX() {
        // Centers the item block in the content area. A content width of 200 with one 62px column
        // gives contentX + 69.
        originX = BattleCanvas.contentX + (BattleCanvas.contentWidth - itemWidth * columns) / 2;
    }

    public final void centerY() {
        // contentHeight counts visibleRows * itemHeight without the spacing that paint adds
        // between rows.
        originY = BattleCanvas.contentY + (BattleCanvas.contentHeight - contentHeight()) / 2;
    }

    private int contentHeight() {
        return itemHeight * visibleRows;
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }

        itemSpacing = 5;

        if (compact) {
            itemSpacing = 0;
        }

        if (showBackground) {
            // The panel reaches 18px beyond the items on every side. For 4 rows of 18px with
            // spacing 5, its height is 4 * 23 - 5 + 36 = 123.
            int panelWidth = itemWidth * columns + 36;
            int panelHeight = (itemHeight + itemSpacing) * visibleRows - itemSpacing + 36;
            BattleCanvas.drawFrame(g, originX - 18, originY - 18, panelWidth, panelHeight);
        }

        if (gridMode) {
            // gridMode draws only the cursor image, centered as if 108px wide at y 100. On it goes
            // a 26 by 24 slice of fightTextImage taken from y firstVisibleRow * 26 and placed at
            // that slot's offset. The list below is skipped.
            int cursorImageX = BattleCanvas.screenWidth - 108 >> 1;
            g.drawImage(BattleCanvas.cursorImage, cursorImageX, 100, Graphics.LEFT | Graphics.TOP);
            DrawUtil.drawImageClipped(g, BattleCanvas.fightTextImage, 0, firstVisibleRow * 26, 26, 24, cursorImageX + cursorOffsets[firstVisibleRow][0], 100 + cursorOffsets[firstVisibleRow][1]);
            return;
        }

        int i = firstVisibleRow;
        while (i < firstVisibleRow + visibleRows) {
            for (int j = 0; j < columns; j++) {
                int x = originX + itemWidth * j;
                int y = originY + (itemHeight + itemSpacing) * (i - firstVisibleRow);
                // Cells are numbered row by row, so a cell's index is row * columns + column.
                // Cells past the end of items draw no text.
                int itemIdx = i * columns + j;

                if (items != null) {
                    g.setColor(0);

                    if (cursorEnabled) {
                        // The double outline appears only on the menu that is activeMenu, so a
                        // menu without focus shows no cursor.
                        if (selectedIndex == itemIdx && activeMenu == this) {
                            g.setColor(12562834);
                            g.drawRect(x - 1 - 1, y - 1 - 1, itemWidth + 4 + 2, itemHeight + 1 + 2);
                            g.setColor(3488557);
                            g.drawRect(x - 1 - 2, y - 1 - 2, itemWidth + 4 + 4, itemHeight + 1 + 4);
                        }
                    }

                    if (itemIdx < items.length) {
                        g.setFont(Fonts.font);
                        g.setColor(16777215);
                        // With scrollingText only the selected item scrolls, through the shared
                        // DrawUtil.scrollOffset. The other items are clipped to the same 180px
                        // width, and the clip is then restored to a fixed 240 by 320.
                        if (scrollingText) {
                            g.setColor(16777215);
                            if (itemIdx == selectedIndex) {
                                // 使选中的文本滚动
                                DrawUtil.drawScrollingString(g, items[itemIdx], x + 2,
                                        y + (itemHeight - Fonts.font.getHeight() >> 1), 180);
                            } else {
                                g.setClip(x + 2, y + (itemHeight - Fonts.font.getHeight() >> 1), 180, Fonts.lineHeight);
                                g.drawString(items[itemIdx], x + 2, y + (itemHeight - Fonts.font.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
                                g.setClip(0, 0, 240, 320);
                            }
                        } else {
                            g.drawString(items[itemIdx], x + (itemWidth - Fonts.font.stringWidth(items[itemIdx]) >> 1) - 1,
                                    y + ((itemHeight - Fonts.font.getHeight() >> 1)), (Graphics.LEFT | Graphics.TOP));
                        }

                        // adImage marks hidden rows. It is drawn vertically flipped above the
                        // first visible row when rows are hidden above. It is drawn upright below
                        // the last visible row when firstVisibleRow + visibleRows is less than
                        // items.length. frameCounter / 2 % 3 bobs it by 0 to 2px.
                        if (firstVisibleRow > 0 && i == firstVisibleRow) {
                            DrawUtil.drawRotatedImage(g, BattleCanvas.adImage, 0, 0, BattleCanvas.adImage.getWidth(), BattleCanvas.adImage.getHeight(),
                                    Sprite.TRANS_MIRROR_ROT180, x + itemWidth / 2 - 9, y - 17 - BattleCanvas.frameCounter / 2 % 3);
                        }

                        if (firstVisibleRow + visibleRows < items.length && i == firstVisibleRow + visibleRows - 1) {
                            g.drawImage(BattleCanvas.adImage, x + itemWidth / 2 - 9, y + itemHeight - 1 + BattleCanvas.frameCounter / 2 % 3,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }

            }

            i++;
        }

        if (showDownArrow) {
            g.drawImage(BattleCanvas.adImage, BattleCanvas.screenWidth - BattleCanvas.adImage.getWidth() >> 1,
                    originY + contentHeight() - 1 + (BattleCanvas.tickCount >> 1) % 3, (Graphics.LEFT | Graphics.TOP));
        }

        String[] descLines;
        if (showDescription) {
            // The selected index picks a column from learnedSkills for the first fighter's type.
            // The text is wrapped to 154px inside a panel sized to its line count.
            descLines = DrawUtil.wrapText(BattleCanvas.skillTable.details[BattleCanvas.learnedSkills[BattleCanvas.actors[BattleCanvas.fighterOrder[0]].typeIndex][selectedIndex]], 154);

            // The panel sits at (25, 202) and is 190px wide, with the text inset 18px at (43,
            // 220). selectedIndex must be a valid column of that learnedSkills row.
            BattleCanvas.drawFrame(g, 25, 202, 190, descLines.length * Fonts.lineHeight + 36);
            g.setColor(16777215);

            for (int idx = 0; idx < descLines.length; idx++) {
                g.drawString(descLines[idx], 43, 220 + idx * Fonts.lineHeight, (Graphics.LEFT | Graphics.TOP));
            }
        }

        g.setClip(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
    }

    public final int getSelectedIndex() {
        // Returns -1 for an empty menu or for a selection at or past itemCount, so callers can
        // treat -1 as no selection.
        if (itemCount > 0 && selectedIndex < itemCount) {
            return selectedIndex;
        } else {
            return -1;
        }
    }

    public final void handleKey(int keyCode) {
        // The absolute value maps negative key codes onto the small codes 1 to 4; the keypad digits
        // 2, 8, 4 and 6 do the same.
        int absoluteKeyCode = Math.abs(keyCode);

        if (cursorEnabled) {
            // Confirm is checked before the movement switch. confirmBlockedIndex defaults to -2,
            // which no selection equals, so by default every confirm is dispatched, -1 included.
            if (BattleCanvas.isConfirmKey(absoluteKeyCode)) {
                if (getSelectedIndex() >= 0 || getSelectedIndex() < itemCount) {
                    if (getSelectedIndex() != confirmBlockedIndex) {
                        dispatchSelect(0, getSelectedIndex());
                    }
                }
            }

            int col;
            switch (absoluteKeyCode) {
                case 1: // 上
                case Canvas.KEY_NUM2:
                    // Resetting the shared offset restarts the newly selected item's scrolling
                    // text from the right. Left and right do not reset it.
                    DrawUtil.scrollOffset = 0;
                    // The ifs are ordered so that a slot set by one never matches a later one,
                    // which gives exactly one move per press. Up goes from 0 to 1, from 4 to 0,
                    // and from 2 or 3 to 1, and it leaves 1 as is. The other directions follow the
                    // same pattern.
                    if (gridMode) {
                        if (firstVisibleRow == 0) {
                            firstVisibleRow = 1;
                            selectedIndex = 1;
                        }
                        if (firstVisibleRow == 4) {
                            firstVisibleRow = 0;
                            selectedIndex = 0;
                        }
                        if (firstVisibleRow == 2 || firstVisibleRow == 3) {
                            firstVisibleRow = 1;
                            selectedIndex = 1;
                        }
                    } else {
                        if (rowCount > 1) {
                            // Scrolls up one row before the selection moves, when the selection is
                            // on the top visible row and rows are hidden above.
                            if (firstVisibleRow > 0 && selectedIndex / columns - firstVisibleRow <= 0) {
                                firstVisibleRow--;
                            }

                            if (selectedIndex >= columns) {
                                selectedIndex -= columns;
                            } else {
                                // From the top row the selection wraps to the bottom row in the
                                // same column. If that column is beyond the short last row, it
                                // goes to the last item instead. With 8 items in 3 columns lastcol
                                // is 1, so column 0 goes to 6 and column 2 goes to 7. The view
                                // then scrolls to the last visibleRows rows.
                                col = selectedIndex % columns;
                                int lastcol = (itemCount - 1) % columns;
                                if (col >= lastcol) {
                                    selectedIndex = itemCount - 1;
                                } else {
                                    selectedIndex = itemCount - 1 + col - lastcol;
                                }

                                if (visibleRows > rowCount) {
                                    firstVisibleRow = 0;
                                } else {
                                    firstVisibleRow = rowCount - visibleRows;
                                }
                            }
                        }
                    }
                    dispatchSelect(1, getSelectedIndex());
                    return;
                case 2: // 下
                case Canvas.KEY_NUM8:
                    DrawUtil.scrollOffset = 0;
                    if (gridMode) {
                        if (firstVisibleRow == 0) {
                            firstVisibleRow = 4;
                            selectedIndex = 4;
                        }
                        if (firstVisibleRow == 1) {
                            firstVisibleRow = 0;
                            selectedIndex = 0;
                        }
                        if (firstVisibleRow == 2 || firstVisibleRow == 3) {
                            firstVisibleRow = 4;
                            selectedIndex = 4;
                        }
                    } else if (rowCount > 1) {
                        // Scrolls down one row when the selection is on the last visible row and
                        // more rows lie below.
                        if (rowCount - firstVisibleRow > visibleRows &&
                               selectedIndex / columns - firstVisibleRow >= visibleRows - 1) {
                            firstVisibleRow++;
                        }

                        selectedIndex += columns;

                        // Moving past the end wraps to the top row and keeps the column. With 8
                        // items in 3 columns, index 5 becomes 8, and then 8 % 3 = 2.
                        if (selectedIndex > itemCount - 1) {
                            firstVisibleRow = 0;
                            selectedIndex %= columns;
                        }
                    }
                    dispatchSelect(1, getSelectedIndex());
                    return;
                case 3: // 左
                case Canvas.KEY_NUM4:
                    if (gridMode) {
                        if (firstVisibleRow == 0) {
                            firstVisibleRow = 3;
                            selectedIndex = 3;
                        }
                        if (firstVisibleRow == 2) {
                            firstVisibleRow = 0;
                            selectedIndex = 0;
                        }
                        if (firstVisibleRow == 1 || firstVisibleRow == 4) {
                            firstVisibleRow = 3;
                            selectedIndex = 3;
                        }
                    } else if (columns > 1) {
                        // Left steps back one item. It scrolls up when this crosses into the
                        // previous row within the upper half of the view. From item 0 it wraps to
                        // the last item and scrolls to the bottom.
                        if (selectedIndex >= 1) {
                            selectedIndex--;
                            if (selectedIndex % columns == columns - 1 && rowCount > visibleRows &&
                                    selectedIndex / columns - firstVisibleRow <= visibleRows / 2 &&
                                    firstVisibleRow > 0) {
                                firstVisibleRow--;
                            }
                        } else {
                            selectedIndex = itemCount - 1;
                            if (rowCount > visibleRows) {
                                firstVisibleRow = rowCount - visibleRows;
                            } else {
                                firstVisibleRow = 0;
                            }
                        }
                    }
                    dispatchSelect(1, getSelectedIndex());
                    return;
                case 4: // 右
                case Canvas.KEY_NUM6:
                    if (gridMode) {
                        if (firstVisibleRow == 0) {
                            firstVisibleRow = 2;
                            selectedIndex = 2;
                        }
                        if (firstVisibleRow == 3) {
                            firstVisibleRow = 0;
                            selectedIndex = 0;
                        }
                        if (firstVisibleRow == 1 || firstVisibleRow == 4) {
                            firstVisibleRow = 2;
                            selectedIndex = 2;
                        }
                    } else if (columns > 1) {
                        // Right steps forward one item. It scrolls down once the selection's row
                        // reaches the middle of the view while rows remain below. From the last
                        // item it wraps to 0 and to the top.
                        if (selectedIndex < itemCount - 1) {
                            selectedIndex++;
                            if (rowCount - firstVisibleRow > visibleRows &&
                                    selectedIndex / columns - firstVisibleRow >= visibleRows / 2) {
                                firstVisibleRow++;
                            }
                        } else {
                            selectedIndex = 0;
                            firstVisibleRow = 0;
                        }
                    }
                    dispatchSelect(1, getSelectedIndex());
                    return;
            }
        }
    }
}
