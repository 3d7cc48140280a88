package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite of several tracks (actions), each a row of equal-sized frames in one image. Map
 * sprites have 8 tracks (0/2/4/6 stand down/up/left/right, 1/3/5/7 walk), battle sprites 4 (0
 * idle, 1 attack, 2 dead, 3 hurt), effects 1.
 *
 * File dir + name + ".ani" (JAR resource), little-endian, read with ByteReader:
 * <pre>
 * short frameWidth, frameHeight
 * short originX, originY        point of the frame placed at the x,y given to draw
 * short trackCount
 * trackCount x short frames     frame count of each track
 * string image                  u2 length + UTF-8, the PNG path relative to dir
 * </pre>
 * Frame f of track t is the rectangle (f * frameWidth, t * frameHeight, frameWidth, frameHeight).
 * Map sprites are placed by their top-left corner (origin 0,0), battle sprites by their feet
 * (origin frameWidth / 2, frameHeight).
 */
public final class Animation {
    private int frameWidth;
    private int frameHeight;
    private int originX;
    private int originY;
    // A missing file leaves one track of one frame and no image, which draws nothing.
    private int[] frames = new int[]{1};
    private Image image;

    /**
     * Never returns null: if the file cannot be read, the blank placeholder is returned.
     */
    public static Animation load(String dir, String name) {
        Animation animation = new Animation();
        try {
            InputStream in = BattleCanvas.getResourceStream(animation.getClass(), dir + name + ".ani");
            byte[] data = DrawUtil.readAllBytes(in);
            in.close();
            ByteReader reader = new ByteReader(animation, data);
            animation.frameWidth = reader.readShort();
            animation.frameHeight = reader.readShort();
            animation.originX = reader.readShort();
            animation.originY = reader.readShort();
            int[] frames = new int[reader.readShort()];
            for (int track = 0; track < frames.length; ++track) {
                frames[track] = reader.readShort();
            }
            animation.frames = frames;
            animation.image = DrawUtil.loadImage(dir + reader.readString());
        } catch (Exception e) {
            GameState.log(new StringBuffer().append("animation ").append(dir).append(name).toString());
        }
        return animation;
    }

    /**
     * Also used as the length of an action in battle ticks, one frame per tick. A track that does
     * not exist has 0 frames.
     */
    public final int frameCount(int track) {
        if (track < 0 || track >= this.frames.length) {
            return 0;
        }
        return this.frames[track];
    }

    /**
     * Frames before the first or past the last show the first or last frame, because callers pass
     * phase - 1 and counters that run one past the end. A track that does not exist draws
     * nothing.
     */
    public final void draw(Graphics graphics, int track, int frame, int x, int y) {
        if (this.image == null || track < 0 || track >= this.frames.length) {
            return;
        }
        if (frame >= this.frames[track]) {
            frame = this.frames[track] - 1;
        }
        if (frame < 0) {
            frame = 0;
        }
        drawRegion(graphics, this.image, frame * this.frameWidth, track * this.frameHeight, this.frameWidth, this.frameHeight, 0, x - this.originX, y - this.originY, Graphics.TOP | Graphics.LEFT);
    }

    // Drops the image; frameCount still answers, draw then draws nothing.
    public final void release() {
        this.image = null;
    }

    // Graphics.drawRegion with the same arguments. An anchor of 0 means TOP | LEFT.
    public static void drawRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }
}
