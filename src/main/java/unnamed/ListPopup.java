/*
 * Paints a centered, bordered list of strings on a fixed 240 by 320 screen, with a box around the
 * entry at selectedIndex. Height and vertical position are recomputed from the item count on every
 * paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListPopup {

    static ListPopup instance;

    public boolean visible = false;

    public String[] items;

    public byte selectedIndex;

    private int padding = 5;

    private int width = 150;

    private int height;

    private int x;

    private int y;

    private int textX;

    private int textY;

    private int rectX;

    private int rectY;

    private int rectWidth;

    private int rectHeight;

    ListPopup() {
        // (240 - 150) >> 1 = 45, so the popup sits at x 45 and its text is centered on x 120.
        x = 240 - width >> 1;
        textX = x + width / 2;
    }

    public final void paint(Graphics graphics) {
        // For example, 3 items with a 16px line height give 3 * 21 + 15 = 78px, placed at y = (320
        // - 78) >> 1 = 121.
        height = items.length * (Fonts.lineHeight + padding) + 3 * padding;
        y = 320 - height >> 1;
        GameState.borderPainter.paintBorder(graphics, x, y, width, height, 0);
        graphics.setColor(16777215);

        for (int idx = 0; idx < items.length; idx++) {
            textY = y + 2 * padding + idx * (Fonts.lineHeight + padding);
            graphics.drawString(items[idx], textX, textY, (Graphics.HCENTER | Graphics.TOP));
        }

        rectWidth = width - 40;
        rectHeight = Fonts.lineHeight;
        rectX = x + (width - rectWidth >> 1);
        rectY = y + 2 * padding + selectedIndex * (Fonts.lineHeight + padding);
        graphics.setColor(12562834);
        graphics.drawRect(rectX, rectY, rectWidth, rectHeight);
        graphics.setColor(0);
        graphics.drawRect(rectX - 1, rectY - 1, rectWidth + 2, rectHeight + 2);
    }

}
