package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Speck of dust blown in from the left edge, drawn with drawRGB as a 1x1 to 3x3 square.
 */
public final class DustEffect {
    private int x;
    private int y;
    private int dx;
    private int dy;
    private int size;
    private int[] pixels;
    private static Random random = new Random();
    /**
     * ARGB sand colours, partly transparent, since drawRGB is called with processAlpha true.
     */
    private static final int[] colors = new int[]{0x90C8B48C, 0xA0A08C64, 0xC0E0D0B0};

    public DustEffect() {
        // Starts anywhere on the left edge and blows right at 3 to 8 pixels per frame, drifting up
        // or down by at most one.
        this.size = (random.nextInt() >>> 1) % 3 + 1;
        this.x = 0;
        this.y = (random.nextInt() >>> 1) % (320 - this.size);
        this.dx = (random.nextInt() >>> 1) % 6 + 3;
        this.dy = (random.nextInt() >>> 1) % 3 - 1;
        // scanlength 0 makes every row reuse these pixels, so one row of size is enough.
        this.pixels = new int[this.size];
        int color = colors[(random.nextInt() >>> 1) % colors.length];

        for (int index = 0; index < this.pixels.length; ++index) {
            this.pixels[index] = color;
        }
    }

    /**
     * Draws and then moves one step. Returns true, without drawing, once the speck would reach
     * past the 240x320 screen, so the caller can drop it: MicroEmulator's drawRGB ignores the clip
     * and throws for pixels outside the screen.
     */
    public final boolean draw(Graphics graphics) {
        if (this.x + this.size > 240 || this.y < 0 || this.y + this.size > 320) {
            return true;
        }

        graphics.drawRGB(this.pixels, 0, 0, this.x, this.y, this.size, this.size, true);
        this.x += this.dx;
        this.y += this.dy;
        return false;
    }
}
