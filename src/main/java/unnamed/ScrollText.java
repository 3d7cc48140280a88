/*
 * Wraps text to a width and draws it clipped to a box. Text at least as tall as the box scrolls up
 * 3 pixels per draw and restarts from half the box height once it has passed above the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollText {
    public String[] lines;
    public int totalHeight;
    public int lineCount;
    public int scrollY = 0;
    public int width;
    public int height;
    public boolean hasText = false;
    public boolean scrolling = false;

    public ScrollText(String text, int width, int height) {
        // With null text, draw does nothing, and lines, width and height stay unset.
        if (text == null) {
            this.hasText = false;
        } else {
            this.hasText = true;
            this.lines = DrawUtil.wrapText(text, width);
            this.lineCount = this.lines.length;
            this.totalHeight = this.lineCount * Fonts.lineHeight;
            this.width = width;
            this.height = height;
            // Only text strictly shorter than the box stays still. For example, 4 lines of 17
            // pixels in a 60-pixel box scroll: they start at 30 and reset once scrollY drops below
            // -68.
            if (this.totalHeight < this.height) {
                this.scrolling = false;
                this.scrollY = 0;
            } else {
                this.scrolling = true;
                this.scrollY = this.height >> 1;
            }

        }
    }

    public final void draw(Graphics graphics, int x, int y, int color) {
        if (!this.hasText) {
            return;
        }

        graphics.setClip(x, y, this.width, this.height);
        graphics.setColor(color);

        // Draw all lines with scroll offset
        for (int index = 0; index < this.lineCount; ++index) {
            graphics.drawString(this.lines[index], x, y + this.scrollY + index * Fonts.lineHeight, 20);
        }

        // Restoring the full-screen clip keeps later drawing from being cut to this box.
        graphics.setClip(0, 0, 240, 320);

        // Auto-scroll upward
        if (this.scrolling) {
            this.scrollY -= 3; // scroll speed

            // Reset when fully scrolled
            if (this.scrollY < -this.totalHeight) {
                this.scrollY = this.height >> 1;
            }
        }
    }
}
