/*
 * A drifting leaf. Each instance starts at a random point on the top or left edge, takes one of
 * four cut-outs of a shared image, and moves by a fixed step of 1 to 4 pixels on each axis per
 * draw. draw returns true once the leaf is past x 240 or y 320, so the caller can drop it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LeafParticle {
    private int x;
    private int y;
    private int dx;
    private int dy;
    private int kind;
    private int srcX = 0;
    private int srcY = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;
    public static Image leafImage;
    private static Random random = new Random();

    public LeafParticle() {
        // The image is loaded once and shared by all leaves. If the load fails, leafImage stays
        // null and each later construction or draw tries again.
        loadImage();

        // Start on the top edge or on the left edge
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
        this.kind = (random.nextInt() >>> 1) % 4;

        switch (this.kind) {
            case 0:
                this.srcX = 1;
                this.srcY = 0;
                this.frameWidth = 11;
                this.frameHeight = 12;
                break;
            case 1:
                this.srcX = 14;
                this.srcY = 1;
                this.frameWidth = 10;
                this.frameHeight = 8;
                break;
            case 2:
                this.srcX = 28;
                this.srcY = 2;
                this.frameWidth = 10;
                this.frameHeight = 8;
                break;
            case 3:
                this.srcX = 40;
                this.srcY = 1;
                this.frameWidth = 12;
                this.frameHeight = 9;
        }
    }

    public final boolean draw(Graphics graphics) {
        loadImage();

        DrawUtil.drawImageClipped(graphics, leafImage, this.srcX, this.srcY, this.frameWidth, this.frameHeight, this.x, this.y);
        this.x += this.dx;
        this.y += this.dy;

        return this.x > 240 || this.y > 320;
    }

    private static void loadImage() {
        if (leafImage == null) {
            try {
                leafImage = Image.createImage("/leaf.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
