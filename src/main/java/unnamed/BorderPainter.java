/*
 * Draws a rectangular frame by tiling edge images along each side and putting one corner image,
 * flipped or rotated, at each corner. The first constructor call loads the three images and their
 * sizes into static fields. Every later instance and every paint reuses them, so paintBorder works
 * only after one instance has been built. paintBorder fills the optional background, tiles the top
 * and bottom edges and then the sides, each under its own clip. It draws the corners last so they
 * cover the tile ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws a tiled frame from three images that are loaded once and shared, with their sizes, by all
 * instances.
 */
public final class BorderPainter {
    private static Image horizontalBorder;
    private static Image verticalBorder;
    private static Image cornerImage;
    private static int horizontalBorderWidth;
    private static int horizontalBorderHeight;
    private static int verticalBorderWidth;
    private static int verticalBorderHeight;
    private static int cornerWidth;
    private static int cornerHeight;

    public BorderPainter() {
        if (horizontalBorder == null) {
            horizontalBorder = DrawUtil.loadImage("/menu/horizontalborder.png");
            horizontalBorderWidth = horizontalBorder.getWidth();
            horizontalBorderHeight = horizontalBorder.getHeight();
        }

        if (verticalBorder == null) {
            verticalBorder = DrawUtil.loadImage("/menu/verticalborder.png");
            verticalBorderWidth = verticalBorder.getWidth();
            verticalBorderHeight = verticalBorder.getHeight();
        }

        if (cornerImage == null) {
            cornerImage = DrawUtil.loadImage("/menu/bordercorner.png");
            cornerWidth = cornerImage.getWidth();
            cornerHeight = cornerImage.getHeight();
        }

    }

    public final void paintBorder(Graphics g, int x, int y, int width, int height, int bgColor) {
        // A bgColor of -1 skips the fill and leaves what is behind the frame visible. Any other
        // value fills the whole rectangle with that RGB color.
        if (bgColor != -1) {
            g.setColor(bgColor);
            g.fillRect(x, y, width, height);
        }

        // The clip keeps the horizontal tiles 2px inside each end, where the corners go. Tiles run
        // from ceil(width / tileWidth) down to 0, one more than needed: for width 150 and a 16px
        // tile, (150 + 15) / 16 = 10 gives 11 tiles covering 176px, and the clip trims the excess.
        g.setClip(x + 2, y, width - 4, height);

        for (int horizontalTile = (width + horizontalBorderWidth - 1) / horizontalBorderWidth; horizontalTile >= 0; horizontalTile--) {
            g.drawImage(horizontalBorder, x + 2 + horizontalTile * horizontalBorderWidth, y, Graphics.LEFT | Graphics.TOP);

            g.drawRegion(horizontalBorder, 0, 0, horizontalBorderWidth, horizontalBorderHeight, Sprite.TRANS_ROT180, x + 2 + horizontalTile * horizontalBorderWidth, y + height, Graphics.LEFT | Graphics.BOTTOM);
        }

        g.setClip(x, y + 2, width, height - 4);

        // The sides use the same scheme. They are clipped 2px short at the top and bottom, the
        // left tiles start 1px in, and the right side is the tile turned 180 degrees and anchored
        // by its right edge at x + width - 1.
        for (int verticalTile = (height + verticalBorderHeight - 1) / verticalBorderHeight; verticalTile >= 0; verticalTile--) {
            g.drawImage(verticalBorder, x + 1, y + 1 + verticalTile * verticalBorderHeight, Graphics.LEFT | Graphics.TOP);
            g.drawRegion(verticalBorder, 0, 0, verticalBorderWidth, verticalBorderHeight, Sprite.TRANS_ROT180, x + width - 1, y + 1 + verticalTile * verticalBorderHeight, Graphics.RIGHT | Graphics.TOP);
        }

        g.drawImage(cornerImage, x, y, Graphics.LEFT | Graphics.TOP);
        // Top-right is the mirror image, bottom-left is the mirror turned 180 degrees (a vertical
        // flip), and bottom-right is turned 180 degrees. Each is anchored at its own corner of the
        // rectangle.
        g.drawRegion(cornerImage, 0, 0, cornerWidth, cornerHeight, Sprite.TRANS_MIRROR, x + width, y, Graphics.RIGHT | Graphics.TOP);
        g.drawRegion(cornerImage, 0, 0, cornerWidth, cornerHeight, Sprite.TRANS_MIRROR_ROT180, x, y + height, Graphics.LEFT | Graphics.BOTTOM);
        g.drawRegion(cornerImage, 0, 0, cornerWidth, cornerHeight, Sprite.TRANS_ROT180, x + width, y + height, Graphics.RIGHT | Graphics.BOTTOM);

        // The clip is reset to the whole screen.
        g.setClip(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
    }
}
