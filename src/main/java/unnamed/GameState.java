package unnamed;

import java.util.Random;

/**
 * Global game state, created once when the class loads.
 */
public final class GameState {
    public static int screenState;
    public static int frame;
    public static int[][] slots = new int[16][4];
    public static boolean paused;
    public static Random random = new Random();
    public static MusicManager ui = new MusicManager();
    public static TileMap world;
    public static Unit hud;
    public static ScriptRunner config = new ScriptRunner();
    public static MessagePanel textPanel = MessagePanel.getInstance();
    public static ListPopup profile;
    public static BorderPainter renderer;

    static {
        // Reuses an existing ListPopup.instance, so profile and the other users share one popup.
        if (ListPopup.instance == null) {
            ListPopup.instance = new ListPopup();
        }

        profile = ListPopup.instance;
        renderer = new BorderPainter();
    }

    public static void log(String message) {
        System.out.println(message);
    }
}
