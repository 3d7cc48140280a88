package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text that rises through a box centred on the 240x320 screen, from its bottom edge until the
 * last line has left its top edge. As a bar it is laid over a black band the full screen wide.
 */
public final class Effect {
    private String[] lines;
    private int x;
    private int y;
    private int width;
    private int height;
    private int lineHeight;
    private int speed;
    private Font font;
    private boolean bar;
    // Distance of the first line below the top of the box
    private int offset;
    // Set once the text has passed, or at once when the player skips it
    public boolean finished;

    /**
     * width and height give the box, speed the pixels risen per tick. The text is wrapped to the
     * box width, and a backslash-n in it starts a new line.
     */
    public Effect(String text, int width, int height, int lineHeight, int speed, Font font, boolean bar) {
        this.lines = DrawUtil.wrapText(text, width);
        this.x = (240 - width) / 2;
        this.y = (320 - height) / 2;
        this.width = width;
        this.height = height;
        this.lineHeight = lineHeight;
        this.speed = speed;
        this.font = font;
        this.bar = bar;
        this.offset = height;
    }

    // Moves the text up one step; called once per tick.
    public final void update() {
        if (!this.finished) {
            this.offset -= this.speed;
            if (this.offset < -this.lines.length * this.lineHeight) {
                this.finished = true;
            }
        }
    }

    /**
     * Paints the text, shadowed in black, and answers whether it has finished, so the caller can
     * drop it.
     */
    public final boolean drawText(Graphics graphics) {
        if (this.bar) {
            graphics.setColor(0);
            graphics.fillRect(0, this.y, 240, this.height);
        }
        graphics.setFont(this.font);
        graphics.setClip(this.x, this.y, this.width, this.height);
        for (int index = 0; index < this.lines.length; ++index) {
            int lineY = this.y + this.offset + index * this.lineHeight;
            graphics.setColor(0);
            graphics.drawString(this.lines[index], 121, lineY + 1, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(16777215);
            graphics.drawString(this.lines[index], 120, lineY, Graphics.HCENTER | Graphics.TOP);
        }
        graphics.setClip(0, 0, 240, 320);
        return this.finished;
    }
}
