package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The drawing helpers that the screens share, on the started game's device.
 */
public class DrawingTest {

    @Test
    public void textWrapsAfterALeadingNewline() throws Exception {
        GameLauncher.start();
        assertArrayEquals(new String[] {"", "第一行", "第二行"}, DrawUtil.wrapText("\\n第一行\\n第二行", 200));
    }

    @Test
    public void translucentBackgroundIsDrawnWhereAskedAndLeavesTheClipWhole() throws Exception {
        GameLauncher.start();
        Image image = Image.createImage(40, 40);
        Graphics g = image.getGraphics();
        DrawUtil.drawTranslucentBackground(g, 0x80000000, 20, 20, 10, 10);
        assertEquals(0xffffff, pixel(image, 5, 5));
        assertEquals(true, pixel(image, 25, 25) < 0x808080);
        DrawUtil.drawTranslucentBackground(g, 0, 20, 20, 10, 10);
        assertEquals(BattleCanvas.screenWidth, g.getClipWidth());
        assertEquals(BattleCanvas.screenHeight, g.getClipHeight());
    }

    @Test
    public void aSecondBorderPainterDrawsItsFrame() throws Exception {
        GameLauncher.start();
        Image image = Image.createImage(40, 40);
        new BorderPainter().paintBorder(image.getGraphics(), 0, 0, 40, 40, 0x0000ff);
        assertEquals(0x0000ff, pixel(image, 20, 20));
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
