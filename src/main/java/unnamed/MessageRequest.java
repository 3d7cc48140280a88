/*
 * Holds one message. show pushes it into the static state of BattleCanvas: it saves the state to
 * return to, sets timing and pause flags, and wraps the text into a centred Menu with no cursor.
 * It then switches nextState to 10 and ScriptRunner.runState to 2.
 */
package unnamed;

public final class MessageRequest {
    private String text;
    private int timeout;
    private boolean keepOpen;
    private boolean pausesGame;

    public MessageRequest(String text, int timeout, boolean keepOpen, boolean pausesGame) {
        this.text = text;
        this.timeout = timeout;
        this.keepOpen = keepOpen;
        this.pausesGame = pausesGame;
    }

    public final void show() {
        // When a message is already showing (state 10), the saved state is kept, so chained
        // messages still return to the state before the first one.
        if (BattleCanvas.nextState != 10) {
            BattleCanvas.resumeState = BattleCanvas.nextState;
        }

        BattleCanvas.messageDuration = timeout;
        BattleCanvas.messageElapsed = 0;
        BattleCanvas.clearBackground = keepOpen;
        BattleCanvas.paused = pausesGame;

        GameState.log("ShowMsg: " + this.text);

        BattleCanvas.lines = DrawUtil.wrapText(this.text, BattleCanvas.contentWidth - 50 - 10);
        BattleCanvas.activeMenu = new Menu(BattleCanvas.lines, 8, (320 - BattleCanvas.lines.length * 17) / 2, BattleCanvas.lines.length, 1, BattleCanvas.contentWidth - 50);

        if (this.timeout <= 0) {
            BattleCanvas.activeMenu.showDownArrow = true;
        }

        BattleCanvas.activeMenu.cursorEnabled = false;
        BattleCanvas.activeMenu.compact = true;
        Menu.activeMenu = BattleCanvas.activeMenu;
        BattleCanvas.activeMenu.centerX();
        BattleCanvas.activeMenu.centerY();
        BattleCanvas.nextState = 10;
        ScriptRunner.runState = 2;
    }
}
