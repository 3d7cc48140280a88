package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tile map from an entry of the current map pack. Cells are numbered row * columns + col.
 *
 * Entry format, big-endian (DataInputStream), stored under the name given to script command 0x03:
 * <pre>
 * UTF   image                       tile sheet: pack entry, else JAR path
 * short columns, rows, tileWidth, tileHeight
 * columns*rows x short ground       tile number, -1 = none
 * columns*rows x short overlay      tile number drawn over the actors, -1 = none
 * columns*rows x byte  blocked      0 walkable, 1 blocked
 * short eventCount
 * eventCount x { short cell; UTF script }   script name without the leading "/"
 * </pre>
 * Tile t is cut from the sheet at ((t % perRow) * tileWidth, (t / perRow) * tileHeight), where
 * perRow = sheet width / tileWidth. After a battle the sheet is loaded again by the name in
 * BattleCanvas.mapImageName (the second argument of 0x03), which must name the same sheet.
 */
public final class TileMap {
    public int tileWidth;
    public int tileHeight;
    public int columns;
    private int rows;
    public int pixelWidth;
    public int pixelHeight;
    // layers[0] is the ground, layers[1] the overlay
    public short[][] layers;
    private boolean[] blocked;
    private String[] scripts;
    private int viewWidth;
    private int viewHeight;
    private int viewX;
    private int viewY;
    // images[0] is the tile sheet. It is freed before a battle and loaded again after it.
    public static Image[] images;
    // The ground as last drawn for the current view, freed before a battle
    public static Image cache;
    // Set when cache must be drawn again
    public static boolean dirty;
    // The x,y last given to draw. Pictures placed on the map by scripts add them too.
    public static int offsetX;
    public static int offsetY;

    /**
     * viewWidth and viewHeight are the size of the screen area drawn. With loadImage false the
     * tile sheet is left for the caller to put into images[0].
     */
    public TileMap(ResourcePack pack, String name, int viewWidth, int viewHeight, boolean loadImage) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        images = new Image[1];
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(pack.getBytes(name)));
            String image = in.readUTF();
            this.columns = in.readShort();
            this.rows = in.readShort();
            this.tileWidth = in.readShort();
            this.tileHeight = in.readShort();
            this.pixelWidth = this.columns * this.tileWidth;
            this.pixelHeight = this.rows * this.tileHeight;
            int cells = this.columns * this.rows;
            this.layers = new short[2][cells];
            for (int layer = 0; layer < 2; ++layer) {
                for (int cell = 0; cell < cells; ++cell) {
                    this.layers[layer][cell] = in.readShort();
                }
            }
            this.blocked = new boolean[cells];
            for (int cell = 0; cell < cells; ++cell) {
                this.blocked[cell] = in.readByte() != 0;
            }
            this.scripts = new String[cells];
            for (int count = in.readShort(); count > 0; --count) {
                int cell = in.readShort();
                this.scripts[cell] = in.readUTF();
            }
            in.close();
            if (loadImage) {
                images[0] = loadMapImage(pack, image);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.reset();
    }

    // Pack entry first, then JAR path, then a blank 2x2 image.
    public static Image loadMapImage(ResourcePack pack, String name) {
        return pack.getImage(name);
    }

    /**
     * Makes the ground buffer again, as it is freed before a battle, and has it drawn on the next
     * call to draw.
     */
    public final void reset() {
        cache = Image.createImage(this.viewWidth, this.viewHeight);
        dirty = true;
    }

    // Cells outside the map are not passable.
    public final boolean isPassable(int cell) {
        return cell >= 0 && cell < this.blocked.length && !this.blocked[cell];
    }

    // Cells outside the map are blocked.
    public final boolean isBlocked(int col, int row) {
        return col < 0 || row < 0 || col >= this.columns || row >= this.rows || this.blocked[row * this.columns + col];
    }

    // Script command 0x1C: true blocks the cell, false opens it.
    public final void setTileFlag(int col, int row, boolean blocked) {
        this.blocked[row * this.columns + col] = blocked;
    }

    // Script command 0x0F: sets a block of width x height ground cells from col,row to tile.
    public final void fillTiles(int col, int row, int width, int height, int tile) {
        for (int r = row; r < row + height; ++r) {
            for (int c = col; c < col + width; ++c) {
                this.layers[0][r * this.columns + c] = (short) tile;
            }
        }
        dirty = true;
    }

    // The event script on a cell, or null
    public final String cellScript(int cell) {
        return this.scripts[cell];
    }

    /**
     * Receives the camera position, the map pixel shown at the top-left of the screen, before
     * anything draws the map this frame.
     */
    public final void scroll(int x, int y) {
        if (x != this.viewX || y != this.viewY) {
            this.viewX = x;
            this.viewY = y;
            dirty = true;
        }
    }

    // Draws the ground with the view's top-left corner at x,y.
    public final void draw(Graphics graphics, int x, int y) {
        offsetX = x;
        offsetY = y;
        if (dirty) {
            Graphics buffer = cache.getGraphics();
            buffer.setColor(0);
            buffer.fillRect(0, 0, this.viewWidth, this.viewHeight);
            this.drawLayer(buffer, this.layers[0], 0, 0);
            dirty = false;
        }
        graphics.drawImage(cache, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Draws the overlay straight to the screen, because a mutable buffer cannot be transparent.
    public final void drawOverlay(Graphics graphics, int x, int y) {
        this.drawLayer(graphics, this.layers[1], x, y);
    }

    // Draws the tiles of one layer that fall inside the view.
    private void drawLayer(Graphics graphics, short[] tiles, int x, int y) {
        Image sheet = images[0];
        int perRow = sheet.getWidth() / this.tileWidth;
        int lastCol = Math.min(this.columns - 1, (this.viewX + this.viewWidth - 1) / this.tileWidth);
        int lastRow = Math.min(this.rows - 1, (this.viewY + this.viewHeight - 1) / this.tileHeight);
        for (int row = Math.max(0, this.viewY / this.tileHeight); row <= lastRow; ++row) {
            for (int col = Math.max(0, this.viewX / this.tileWidth); col <= lastCol; ++col) {
                int tile = tiles[row * this.columns + col];
                if (tile >= 0) {
                    graphics.drawRegion(sheet, tile % perRow * this.tileWidth, tile / perRow * this.tileHeight, this.tileWidth, this.tileHeight, 0, x + col * this.tileWidth - this.viewX, y + row * this.tileHeight - this.viewY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
