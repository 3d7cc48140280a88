/*
 * A small coloured sparkle moving diagonally from the top or left edge. Each instance picks a
 * start, a step of 1 to 4 pixels per axis, one of three shapes and one of three colours. draw
 * paints it, moves it, and returns true once it is past x 240 or y 320.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Sparkle {
    private int x;
    private int y;
    private int dx;
    private int dy;
    private int[] pixels;
    private int shape;
    private static Random random = new Random();
    private static final int[] colors = new int[]{-1999896576, 1714434096, -1996515055};

    public Sparkle() {
        int edge = (random.nextInt() >>> 1) % 2;
        if (edge == 0) {
            this.x = (random.nextInt() >>> 1) % 160;
            this.y = 0;
        } else {
            this.x = 0;
            this.y = (random.nextInt() >>> 1) % 213;
        }

        this.dx = (random.nextInt() >>> 1) % 4 + 1;
        this.dy = (random.nextInt() >>> 1) % 4 + 1;
        this.shape = (random.nextInt() >>> 1) % 3;
        if (this.shape == 0) {
            this.pixels = new int[2];
        } else if (this.shape == 1) {
            this.pixels = new int[3];
        } else {
            this.pixels = new int[5];
        }

        int color = colors[(random.nextInt() >>> 1) % colors.length];

        // The array length matches the widest row of the shape (2, 3 or 5). Because drawRGB is
        // called with scanlength 0, every row rereads from offset 0, so one row of pixels covers
        // the whole shape.
        for (int index = 0; index < this.pixels.length; ++index) {
            this.pixels[index] = color;
        }

    }

    public final boolean draw(Graphics graphics) {
        // Trail pixel behind fast sparkles
        if (this.dx >= 2 || this.dy >= 2) {
            graphics.drawRGB(this.pixels, 0, 0, this.x - this.dx / 2, this.y - this.dy / 2, 1, 1, true);
        }

        // Shape 0 is a 2 by 2 square. Shape 1 is a 3-pixel plus. Shape 2 is a 5-pixel diamond made
        // from a vertical line, a 3 by 3 block and a horizontal line.
        if (this.shape == 0) {
            graphics.drawRGB(this.pixels, 0, 0, this.x, this.y, 2, 2, true);
        } else if (this.shape == 1) {
            graphics.drawRGB(this.pixels, 0, 0, this.x + 1, this.y, 1, 3, true);
            graphics.drawRGB(this.pixels, 0, 0, this.x, this.y + 1, 3, 1, true);
        } else {
            graphics.drawRGB(this.pixels, 0, 0, this.x + 2, this.y, 1, 5, true);
            graphics.drawRGB(this.pixels, 0, 0, this.x + 1, this.y + 1, 3, 3, true);
            graphics.drawRGB(this.pixels, 0, 0, this.x, this.y + 2, 5, 1, true);
        }

        this.x += this.dx;
        this.y += this.dy;
        return this.x > 240 || this.y > 320;
    }
}
