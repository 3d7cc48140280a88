/*
 * Static drawing and I/O helpers: clipped and transformed image drawing, sprite-sheet frames,
 * digit strips, translucent fills, marquee text, word wrapping, image loading and stream reading.
 * Each helper that sets a clip resets it afterwards to the full screen from BattleCanvas, not to
 * the caller's earlier clip. Two public static fields carry state across calls: anchor for several
 * image draws, and scrollOffset for the marquee position.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {

    /**
     * drawImageClipped, drawImageAt and drawDigits all use this anchor, so changing it moves the
     * images that all three draw.
     */
    public static int anchor = Graphics.TOP | Graphics.LEFT;

    public static int scrollOffset;

    private static int[] colorBuffer;

    static {
        new Random(System.currentTimeMillis());
    }

    /**
     * The clip opens a width-by-height window at (x, y). The image is shifted so that its point
     * (imgOffX, imgOffY) lands at (x, y), which shows just that region.
     */
    public static void drawImageClipped(Graphics g, Image image, int imgOffX, int imgOffY, int width, int height, int x, int y) {
        g.setClip(x, y, width, height);
        g.drawImage(image, x - imgOffX, y - imgOffY, anchor);
        g.setClip(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
    }

    public static void drawRotatedImage(Graphics g, Image image, int imgOffX, int imgOffY, int width, int height, int transform, int x, int y) {
        // Sprite transforms 4 to 7 turn the region by 90 or 270 degrees, so the on-screen clip
        // swaps width and height.
        if (transform < 4) {
            g.setClip(x, y, width, height);
        } else {
            g.setClip(x, y, height, width);
        }

        Animation.drawRegion(g, image, imgOffX, imgOffY, width, height, transform, x, y, 0);

        g.setClip(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
    }

    public static void drawImageFrame(Graphics g, Image image, int frameIndex, int frameWidth, int frameHeight, int transform, int x, int y) {
        int imgWidth = image.getWidth();
        // framesPerRow is the number of frames in one sheet row. Frames are numbered left to right,
        // then top to bottom. For example, a 120px sheet with 24x24 frames holds 5 per row, so
        // frame 7 is at (48, 24).
        int framesPerRow = imgWidth / frameWidth;
        // frameWidth must not exceed the sheet width. Otherwise framesPerRow is 0 and the modulo
        // throws ArithmeticException.
        drawRotatedImage(g, image, frameIndex % framesPerRow * frameWidth, frameIndex / framesPerRow * frameHeight, frameWidth, frameHeight, transform, x, y);
        
    }

    public static void drawImageAt(Graphics g, Image image, int x, int y, int transform) {
        // Transform 0 draws the image directly with the shared anchor. Any other transform goes
        // through drawRotatedImage with the whole image as the region.
        if (transform == 0) {
            g.drawImage(image, x, y, anchor);
        } else {
            drawRotatedImage(g, image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y);
        }
    }

    public static Image loadImage(String path) {
        Image loadedImg = null;
        // On any failure the path is logged and null is returned, so callers get null rather than
        // an exception.
        try {
            loadedImg = Image.createImage(path);
        } catch (Exception e) {
            GameState.log(new StringBuffer().append("\u52A0\u8F7D\u56FE\u7247\u8DEF\u5F84\u9519\u8BEF \uFF1A ").append(path).toString());
        }
        return loadedImg;
    }

    public static String[] wrapText(String text, int maxWidth) {
        int currentLineWidth = 0;
        int lastBreakIdx = 0;
        int startPos = 0;

        Vector lines = new Vector(90);

        int newlinePos = -1;

        // Each literal backslash-n pair is first turned into a real newline, so it counts as a
        // break below.
        while (true) {
            if ((newlinePos = text.indexOf("\\n")) == -1) {
                break;
            }
            // 若找到 "\n" 字符
            text = new StringBuffer().append(text.substring(0, newlinePos))
                    .append("\n").append(text.substring(newlinePos + 2, text.length())).toString();
        }

        // Square brackets add no width. When the running width reaches maxWidth, or a newline is
        // hit, the text before index i becomes a line and char i opens the next one, its width
        // starting the new total. With 6px glyphs and maxWidth 20 the total reaches 24 at the
        // fourth char, so the first line holds three chars.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != '[' && text.charAt(i) != ']') {
                currentLineWidth += Fonts.font.charWidth(text.charAt(i));
            }

            if (currentLineWidth >= maxWidth || text.charAt(i) == '\n') {
                lastBreakIdx = i;
                lines.addElement(new String(text.substring(startPos, lastBreakIdx)));
                startPos = i;
                currentLineWidth = Fonts.font.charWidth(text.charAt(i));
            }
        }

        // lastBreakIdx is where the last break happened, and the rest of the text forms the final
        // line. Empty text yields an empty array.
        if (lastBreakIdx < text.length()) {
            if (text.charAt(lastBreakIdx) == '\n') {
                lastBreakIdx++;
            }

            lines.addElement(new String(text.substring(lastBreakIdx, text.length())));
        }

        String[] resultLines = new String[lines.size()];

        for (int arrIdx = 0; arrIdx < lines.size(); arrIdx++) {
            resultLines[arrIdx] = (String) lines.elementAt(arrIdx);

            // Lines that began at a newline break still start with that newline, which is cut off
            // here. The last line already had it skipped above.
            if (arrIdx != lines.size() - 1 && resultLines[arrIdx].startsWith("\n")) {
                resultLines[arrIdx] = resultLines[arrIdx].substring(1, resultLines[arrIdx].length());
            }
        }

        return resultLines;
    }

    public static void drawDigits(Graphics g, Image image, String digitStr, int x, int y) {
        String digitText = null;
        int paddingX = 0;
        int len = digitStr.length();
        int imgW = image.getWidth();
        // The strip holds the digits 0 to 9 side by side in equal widths. For an 80px strip each
        // digit is 8px wide, so digit 7 in position 1 gets a clip at x + 9 and the strip is drawn
        // at x + 9 - 56. digitStr must hold only digits, since Integer.parseInt throws on anything
        // else.
        int digitWidth = imgW / 10;
        int digitHeight = image.getHeight();

        for (int i = 0; i < len; i++) {
            digitText = digitStr.substring(i, i + 1);

            int drawX = i * (digitWidth + 1) + x;
            int digitVal = Integer.parseInt(digitText);

            g.setClip(drawX, y, digitWidth, digitHeight);
            g.drawImage(image, drawX - digitVal * digitWidth, y, anchor);
        }

        g.setClip(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
    }

    public static void drawTranslucentBackground(Graphics g, int argb, int x, int y, int width, int height) {
        int alpha;
        if ((alpha = argb >>> 24) == 0) {
            return;
        }

        if (alpha == 255) {
            g.setColor(argb & 0xFFFFFF);
            g.fillRect(x, y, width, height);
            return;
        }

        g.setClip(x, y, width, height);

        boolean needNewBuffer = false;

        if (colorBuffer == null || width != colorBuffer.length || argb != colorBuffer[0]) {
            needNewBuffer = true;
        }

        if (needNewBuffer) {
            colorBuffer = new int[width];
            for (int i = 0; i < width; i++) {
                colorBuffer[i] = argb;
            }
        }

        // A scan length of 0 makes drawRGB reuse the same row for each of the height rows. One
        // width-long buffer therefore fills the whole rectangle, blended because processAlpha is
        // true.
        g.drawRGB(colorBuffer, 0, 0, x, y, width, height, true);

        g.setClip(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
    }

    /**
     * Reads 64 bytes at a time until the end of the stream. The input stream is left open for the
     * caller to close.
     */
    public static byte[] readAllBytes(InputStream input) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int bytesRead = 0;
        byte[] buffer = new byte[64];

        while ((bytesRead = input.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }

        baos.flush();
        byte[] contents = baos.toByteArray();
        baos.close();
        return contents;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 文本宽于区域时从右向左循环滚动, 否则直接绘制
     */
    public static void drawScrollingString(Graphics g, String str, int x, int y, int width) {
        int strWidth = Fonts.font.stringWidth(str);
        g.setClip(x, y, width, Fonts.lineHeight);

        // The text starts just past the right edge and moves 3px left per call until it has fully
        // left the left side. For width 100 and strWidth 150 the offset steps down to -252, the
        // first value not above -250, and then returns to 0. Each call moves the shared offset, so
        // drawing two scrolling strings in one frame doubles the speed.
        if (strWidth > width) {
            g.drawString(str, x + scrollOffset + width, y, Graphics.TOP | Graphics.LEFT);
            if (scrollOffset > -(width + strWidth)) {
                scrollOffset -= 3;
            } else {
                scrollOffset = 0;
            }
        } else {
            g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
    }
}
