/*
 * Drives one new game through the map's scripted jobs with GameLauncher's key presses and walks,
 * then checks the static state the game keeps in GameState, BattleCanvas, ScriptRunner and Fonts.
 * That state is static and shared, so each test starts from the hero's tile, the variables and the
 * party left by the tests before it. Renaming a method can change the run order and break every
 * later test. Positions are compared as tile coordinates through tile, and confirm spaces out
 * repeated -5 presses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.fenroto.client.CondorHeroMidlet;

/**
 * The map's jobs on one new game, in order: each test walks on from where the last one stopped.
 * The walks run without random fights, as the script command "random false" would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapJobsTest {

    @Test
    public void a_newGameRunsStartScript() throws Exception {
        assertTrue(GameLauncher.newGame());
        // Both switches are cleared before the first walk, so no fight cuts into the walks that
        // every later test relies on.
        BattleCanvas.encountersOn = BattleCanvas.scriptEncountersOn = false;
        assertEquals("10,15", tile(GameState.heroUnit));
        assertTrue(Fonts.questLog[0].startsWith("村外黑熊王"));
        assertEquals(3, BattleCanvas.itemCounts[52]);
        assertEquals(2, BattleCanvas.learnedSkills[0][2]);
        assertEquals(800, ScriptRunner.getVar("money"));
    }

    @Test
    public void b_walkStopsAtWallsAndCameraFollowsToTheEdges() throws Exception {
        GameLauncher.walk(-1, -1, -1);
        assertEquals("10,1", tile(GameState.heroUnit));
        assertEquals(0, GameState.mapOffsetY);
        GameLauncher.walk(-4, -1, -1);
        assertEquals("16,1", tile(GameState.heroUnit));
        // A negative X offset means the map has scrolled as the hero moved along row 1. After the
        // walks that follow, the offset must be back at 0.
        assertEquals(240 - 320, GameState.mapOffsetX);
        GameLauncher.walk(52, -1, -1);
        GameLauncher.walk(56, -1, -1);
        assertEquals("3,6", tile(GameState.heroUnit));
        assertEquals(0, GameState.mapOffsetX);
    }

    @Test
    public void c_walkingIntoThePersonAndPressing5TalkAndChoose() throws Exception {
        GameLauncher.walk(-4, 8, 6);
        GameLauncher.walk(-1, -1, -1);
        // The talk runs twice from the same tile. Pass one ends with key 53 and pass two with key
        // 0, and both passes must show the same speaker and choice.
        for (int pass = 0; pass < 2; pass++) {
            assertTrue(GameLauncher.waitForState(8));
            assertEquals("8,6", tile(GameState.heroUnit));
            assertEquals("村长", BattleCanvas.title);
            confirm(4);
            assertTrue(GameLauncher.waitForState(106));
            GameLauncher.press(-2);
            GameLauncher.press(-2);
            GameLauncher.press(-2);
            GameLauncher.press(-5);
            // The assertion ties three -2 presses followed by -5 to choice 3.
            assertEquals(3, ScriptRunner.getVar("choice"));
            assertTrue(GameLauncher.waitForState(8));
            confirm(2);
            assertTrue(GameLauncher.waitForState(18));
            GameLauncher.press(pass == 0 ? 53 : 0);
        }
    }

    @Test
    public void d_tileEventShowsMessageThatWaitsForKey() throws Exception {
        GameLauncher.walk(-4, 10, 6);
        GameLauncher.walk(-2, 10, 13);
        GameLauncher.walk(-4, 13, 13);
        GameLauncher.walk(-2, -1, -1);
        assertTrue(GameLauncher.waitForState(10));
        // After 2.5 seconds, nextState must still be 10, which shows the message waits for a key
        // instead of closing by itself.
        Thread.sleep(2500);
        assertEquals(10, BattleCanvas.nextState);
        assertEquals("13,14", tile(GameState.heroUnit));
        GameLauncher.press(-5);
        assertTrue(GameLauncher.waitForState(18));
    }

    @Test
    public void e_sceneMovesCameraAndHeroThenMapsChangeWithParty() throws Exception {
        GameLauncher.walk(-3, 10, 14);
        GameLauncher.walk(-2, -1, -1);
        assertTrue(GameLauncher.waitForState(11));
        assertTrue(GameLauncher.waitForState(8));
        // Checked while state 8 is up, so the scene has already moved the camera before its
        // dialogue.
        assertEquals(-64, GameState.mapOffsetY);
        confirm(2);
        Thread.sleep(1500);
        assertEquals("10,18", tile(GameState.heroUnit));
        assertEquals(1, ScriptRunner.getVar("sc1"));
        GameLauncher.walk(-4, -1, -1);
        GameLauncher.walk(-2, -1, -1);
        // A map change goes through state 16 and settles in 18. The sleep then lets the hero's
        // position settle before its tile is read.
        assertTrue(GameLauncher.waitForState(16));
        assertTrue(GameLauncher.waitForState(18));
        Thread.sleep(500);
        assertEquals("7,16", tile(GameState.heroUnit));
        GameLauncher.walk(-4, 10, 16);
        GameLauncher.walk(-1, -1, -1);
        confirm(2);
        Thread.sleep(1000);
        assertEquals(2, ScriptRunner.getVar("r1"));
        GameLauncher.walk(-2, 10, 8);
        // Element 1 of activeUnits is the companion. It is checked at 10,7 after the hero is sent
        // to 10,8.
        assertEquals("10,7", tile((Unit) BattleCanvas.activeUnits.elementAt(1)));
        GameLauncher.walk(-3, 7, 8);
        GameLauncher.walk(-2, -1, -1);
        assertTrue(GameLauncher.waitForState(16));
        assertTrue(GameLauncher.waitForState(18));
        assertEquals("17,22", tile(GameState.heroUnit));
        assertEquals(1, ScriptRunner.getVar("sc1"));
        // After the second map change the party still holds two units, so the companion changed
        // maps with the hero.
        assertEquals(2, BattleCanvas.activeUnits.size());
    }

    @Test
    public void f_chainedWalkTakesTheNamedPersonAndTheNextOneAndEnds() throws Exception {
        // The command names one person and gives a second group with no name. The test expects two
        // movers, the unnamed one with walkerId -1, and autoPlay off once the script returns.
        GameLauncher.script("i村长,l,1,false,true,,r,1,false,false");
        assertEquals(2, ScriptRunner.movers.length);
        assertEquals(4, ScriptRunner.movers[1].walkerType);
        assertEquals(-1, ScriptRunner.movers[1].walkerId);
        assertEquals(false, BattleCanvas.autoPlay);
    }

    /**
     * Integer division by the current map's tile size turns a position into column,row. For
     * example, posX 330 with tileWidth 32 gives column 10.
     */
    private static String tile(Unit unit) {
        return unit.posX / GameState.tileMap.tileWidth + "," + unit.posY / GameState.tileMap.tileHeight;
    }


    /**
     * The 200 ms pause after each -5 press gives the game a frame to react before the next press.
     */
    private static void confirm(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            GameLauncher.press(-5);
            Thread.sleep(200);
        }
    }
}
