/*
 * show wraps the text to wrapWidth, stores dialogId and makes the panel visible. While it is
 * visible, paint draws the box vertically centred, and onKey hides it.
 */
package unnamed;

import com.fenroto.client.CondorHeroMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Single shared popup for a wrapped message. Confirming passes dialogId to the controller.
 */
public final class MessagePanel {
    private boolean visible;
    private static MessagePanel instance = null;
    private String[] lines = null;
    /**
     * Fixed at construction from screenWidth. It serves as the wrap width and, plus 20, as the
     * box width.
     */
    private int wrapWidth = BattleCanvas.screenWidth - 80;
    private int lineCount;
    private String title;
    private String body;
    private int dialogId;

    private MessagePanel() {
    }

    public static MessagePanel getInstance() {
        if (instance == null) {
            instance = new MessagePanel();
        }

        return instance;
    }

    public final void paint(Graphics graphics) {
        if (this.visible && this.lines != null) {
            // The clip is reset to the full 240 by 320 area first, so an earlier clip cannot cut
            // off the box.
            graphics.setClip(0, 0, 240, 320);
            // The subtraction binds before >>> 1, so top is (screenHeight - lines × lineHeight) /
            // 2. For example, height 320, 3 lines and lineHeight 17 give 134.
            int top = BattleCanvas.screenHeight - this.lines.length * Fonts.lineHeight >>> 1;
            // A single line is drawn centred with HCENTER | TOP (17). Several lines are drawn
            // left-aligned at x 40 with LEFT | TOP (20). The box starts at x 30 in both cases.
            if (this.lineCount <= 1) {
                GameState.borderPainter.paintBorder(graphics, 30, top - 10, this.wrapWidth + 20, Fonts.lineHeight + 20, 4670517);
                graphics.setColor(16777215);
                graphics.drawString(this.lines[0], BattleCanvas.screenWidth >> 1, top, 17);
            } else {
                GameState.borderPainter.paintBorder(graphics, 30, top - 10, this.wrapWidth + 20, Fonts.lineHeight * this.lineCount + 20, 4670517);

                for (int index = 0; index < this.lineCount; ++index) {
                    graphics.setColor(16777215);
                    graphics.drawString(this.lines[index], 40, top + index * Fonts.lineHeight, 20);
                }

            }
        }
    }

    /**
     * Keys 5 and 6 close the panel and pass dialogId to the controller. Key 7 closes it without
     * a selection. Other keys are ignored.
     */
    public final void onKey(int key) {
        switch (key) {
            case 5:
            case 6:
                this.setVisible(false);
                CondorHeroMidlet.mainCanvas.controller.handleDialogResult(this.dialogId);
                return;
            case 7:
                this.setVisible(false);
            default:
                return;
        }
    }

    /**
     * A second show replaces the lines and dialogId of a panel still on screen, so only the last
     * dialogId is reported.
     */
    public final void show(String text, int dialogId) {
        this.lines = DrawUtil.wrapText(text, this.wrapWidth);
        this.lineCount = this.lines.length;
        this.setVisible(true);
        this.dialogId = dialogId;
    }

    private void setVisible(boolean visible) {
        this.visible = visible;
        if (!this.visible) {
            this.title = null;
            this.body = null;
        }

    }

    public final boolean isVisible() {
        return this.visible;
    }
}
