package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.fenroto.client.CondorHeroMidlet;

/**
 * Starts the game in MicroEmulator behind the protection check, for tests and tries: the check's
 * own state is put where a passed check leaves it, then the MIDlet's init() and resume() run, as
 * the protected canvas would call them. `main` runs it headless, or in the window with --window.
 */
public class GameLauncher extends CondorHeroMidlet {

    public void startApp() {
        if (startCount == 0) {
            passProtection();
            init();
            ++startCount;
        }
        resume();
    }

    static void passProtection() {
        try {
            // activate() counts 1; the protected canvas, hidden when the game canvas is shown,
            // counts the 2 that lets later hides pause the game.
            set("loadState", Integer.valueOf(2));
            String[] keys = (String[]) get("checkKeys");
            for (int i = 0; i < keys.length; i++) {
                keys[i] = String.valueOf(i);
            }
            Method hash = BattleCanvas.class.getDeclaredMethod("hashString", new Class[] {String.class});
            hash.setAccessible(true);
            long offset = ((Long) get("checkOffset")).longValue();
            int[][] checks = {{0, 0}, {8, 4}, {18, 9}};
            for (int i = 0; i < checks.length; i++) {
                int value = ((Integer) hash.invoke(null, new Object[] {keys[checks[i][0]]})).intValue();
                set("checkInt" + checks[i][1], Integer.valueOf((int) (value - offset)));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a BattleCanvas field, static or of the game canvas.
     */
    static Object get(String name) throws Exception {
        Field f = BattleCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(CondorHeroMidlet.mainCanvas);
    }

    static void set(String name, Object value) throws Exception {
        Field f = BattleCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs one script line as the script runner runs each line of a script, then waits up to five
     * seconds for the runner to be idle again.
     */
    static void script(String line) throws Exception {
        Method run = ScriptRunner.class.getDeclaredMethod("executeLine", new Class[] {String.class});
        run.setAccessible(true);
        run.invoke(GameState.scriptRunner, new Object[] {line});
        for (int i = 0; i < 100 && ScriptRunner.runState != 0; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Starts the game headless once in this JVM and waits until the game canvas exists.
     */
    static void start() throws InterruptedException {
        if (CondorHeroMidlet.mainCanvas == null) {
            main(new String[0]);
        }
        for (int i = 0; i < 200 && CondorHeroMidlet.mainCanvas == null; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Waits up to ten seconds for the game to reach the state; answers whether it did.
     */
    static boolean waitForState(int state) throws InterruptedException {
        for (int i = 0; i < 200 && BattleCanvas.nextState != state; i++) {
            Thread.sleep(50);
        }
        return BattleCanvas.nextState == state;
    }

    /**
     * Presses and releases a key on the game canvas, then lets the game loop take it.
     */
    static void press(int keyCode) throws InterruptedException {
        CondorHeroMidlet.mainCanvas.keyPressed(keyCode);
        CondorHeroMidlet.mainCanvas.keyReleased(keyCode);
        Thread.sleep(200);
    }

    /**
     * Presses the keys one after another, each given 200 ms more to settle.
     */
    static void pressAll(int... keys) throws InterruptedException {
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
            Thread.sleep(200);
        }
    }

    /**
     * Starts the game, answers the music question "no" and starts a new game; answers whether
     * the title and then the map came.
     */
    static boolean newGame() throws InterruptedException {
        return newGame(-7);
    }

    /**
     * Starts a new game as above, answering the music question with the soft key (-6 yes, -7 no).
     */
    static boolean newGame(int musicKey) throws InterruptedException {
        start();
        if (waitForState(118)) {
            press(musicKey);
        }
        boolean atTitle = waitForState(110);
        Thread.sleep(1000);
        press(-5);
        boolean onMap = waitForState(18);
        Thread.sleep(1000);
        return atTitle && onMap;
    }

    /**
     * Holds the key until the hero stands on the tile x,y (or, with -1, stops) or a script starts.
     */
    static void walk(int key, int x, int y) throws InterruptedException {
        CondorHeroMidlet.mainCanvas.keyPressed(key);
        int last = -1;
        for (int i = 0; i < 2000 && ScriptRunner.runState == 0 && BattleCanvas.nextState == 18; i++) {
            int at = GameState.heroUnit.posX * 1000 + GameState.heroUnit.posY;
            if (at == x * 16000 + y * 16 || i % 60 == 59 && at == last) {
                break;
            }
            last = i % 60 == 0 ? at : last;
            Thread.sleep(5);
        }
        CondorHeroMidlet.mainCanvas.keyReleased(key);
        Thread.sleep(300);
    }

    public static void main(String[] args) {
        String[] emulatorArgs = {"--resizableDevice", "240", "320", "--appclassloader", "system",
                GameLauncher.class.getName()};
        if (args.length > 0 && args[0].equals("--window")) {
            org.microemu.app.Main.main(emulatorArgs);
        } else {
            org.microemu.app.Headless.main(emulatorArgs);
        }
    }
}
