/*
 * Holds static state shared across the game: map scroll offsets, a 16-entry history of four ints
 * each, the hero unit and tile map, one Random, and single music, script, message, popup and
 * border helpers, all created when the class first loads.
 */
package unnamed;

import java.util.Random;

public final class GameState {
    public static int mapOffsetX;
    public static int mapOffsetY;
    public static int[][] positionHistory = new int[16][4];
    public static boolean heroWalking;
    public static Random random = new Random();
    public static MusicManager backgroundMusic = new MusicManager();
    public static TileMap tileMap;
    public static Unit heroUnit;
    public static ScriptRunner scriptRunner = new ScriptRunner();
    public static MessagePanel textPanel = MessagePanel.getInstance();
    public static ListPopup listPopup;
    public static BorderPainter borderPainter;

    static {
        // Reuses an existing ListPopup.instance, so listPopup and the other users share one popup.
        if (ListPopup.instance == null) {
            ListPopup.instance = new ListPopup();
        }

        listPopup = ListPopup.instance;
        borderPainter = new BorderPainter();
    }

    public static void log(String message) {
        System.out.println(message);
    }
}
