/*
 * Drives one new game through saving to slot 0, going to the title and loading, overwriting the
 * save and loading it from the game menu, then pausing while another screen is shown. The tests
 * run in NAME_ASCENDING order and share the running game, the static saved snapshot and the record
 * stores, so each test starts where the one before left off. game() turns the saved fields into
 * one string so a loaded game can be compared with what was saved, and system() reaches the save,
 * load and title rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.fenroto.client.CondorHeroMidlet;

/**
 * Saving, loading and pausing on one new game with music on, in order. The record stores outlive
 * the emulator, so the save slots are emptied before and after.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {

    /** What the save held, read from the game when it was made. */
    static String saved;

    /**
     * Runs before the first test and after the last, deleting the ten stores condorhero2_0 to
     * condorhero2_9. A slot left over from an earlier run would otherwise make slot 1 look filled
     * or change what loads.
     */
    @BeforeClass
    @AfterClass
    public static void emptySlots() {
        for (int slot = 0; slot < 10; slot++) {
            SaveStore.delete("condorhero2_" + slot);
        }
    }

    @Test
    public void a_saveWritesTheGameAndLabelsTheSlot() throws Exception {
        assertTrue(GameLauncher.newGame(-6));
        // Encounters are switched off so the scripted walk is not cut short by a battle; test b
        // checks that encountersOn is true again after loading.
        BattleCanvas.encountersOn = BattleCanvas.scriptEncountersOn = false;
        GameLauncher.walk(-1, 10, 6);
        // Switch 3 is set before the snapshot so test b can clear it and see the load bring it
        // back.
        ScriptRunner.switchValues[3] = 1;
        // The snapshot is taken just before saving; tests b and c compare loaded games with it.
        saved = game();
        system(1);
        GameLauncher.pressAll(-5, -5, -5);
        // Slot 0 now holds exactly one record, and the labels show slot 0 filled while slot 1 is
        // still empty.
        assertEquals(1, SaveStore.getNumRecords("condorhero2_0"));
        String[] labels = (String[]) GameLauncher.get("itemNameLabels");
        assertFalse(labels[0].endsWith("没有存档"));
        assertTrue(labels[1].endsWith("没有存档"));
        GameLauncher.pressAll(-7, -7, -7);
        assertTrue(GameLauncher.waitForState(18));
    }

    @Test
    public void b_loadFromTheTitleBringsTheGameBackAndPlayGoesOn() throws Exception {
        // Several saved fields are scrambled before loading, so the comparison with saved passes
        // only if the load writes them back.
        BattleCanvas.money = 1;
        BattleCanvas.itemCounts[52] = 0;
        BattleCanvas.hpCurrent[0] = 1;
        BattleCanvas.learnedSkills[0][2] = -1;
        Fonts.questLog[0] = "";
        ScriptRunner.setVar("xr", 5);
        ScriptRunner.switchValues[3] = 0;
        // Row 4 leads to the title (state 110), and the title entry one step right opens the slot
        // list in state 35, the same list TitleMenuTest's load entry opens.
        system(4);
        assertTrue(GameLauncher.waitForState(110));
        GameLauncher.press(-4);
        GameLauncher.press(-5);
        assertTrue(GameLauncher.waitForState(35));
        GameLauncher.press(-5);
        assertTrue(GameLauncher.waitForState(18));
        // Waits before reading the fields, as test c also does after its load.
        Thread.sleep(2000);
        assertEquals(saved, game());
        assertTrue(BattleCanvas.encountersOn);
        BattleCanvas.encountersOn = BattleCanvas.scriptEncountersOn = false;
        // Tile column 8 puts the hero at 8 × 16 = 128 pixels.
        GameLauncher.walk(-3, 8, 6);
        assertEquals(128, GameState.heroUnit.posX);
        GameLauncher.walk(-1, -1, -1);
        assertTrue(GameLauncher.waitForState(8));
        assertEquals("村长", BattleCanvas.title);
        // Each loop presses at most ten times and stops once the awaited state appears, so a
        // dialogue that stalls cannot hang the test; the final wait then fails it.
        for (int i = 0; i < 10 && !GameLauncher.waitForState(106); i++) {
            GameLauncher.pressAll(-5);
        }
        GameLauncher.pressAll(-2, -2, -2, -5);
        for (int i = 0; i < 10 && BattleCanvas.nextState != 18; i++) {
            GameLauncher.pressAll(-5);
        }
        assertTrue(GameLauncher.waitForState(18));
    }

    @Test
    public void c_overwriteReplacesTheSaveAndAnEmptySlotDoesNotLoad() throws Exception {
        // A new position before saving makes this save different from the one written in test a.
        GameLauncher.walk(-2, 8, 9);
        saved = game();
        system(1);
        GameLauncher.pressAll(-5, -5, -5);
        // Overwriting slot 0 still leaves one record in it, not two.
        assertEquals(1, SaveStore.getNumRecords("condorhero2_0"));
        GameLauncher.pressAll(-7, -7, -7);
        // Walking away after saving means only a real load can bring the hero back to the saved
        // spot.
        GameLauncher.walk(-4, 12, 9);
        system(2);
        // Confirming the first slot picked here must leave scene 51 in place, so the empty slot
        // does not load; the next key and confirm load slot 0.
        GameLauncher.pressAll(-2, -5);
        assertEquals(51, GameMenuScreen.scene);
        GameLauncher.pressAll(-1, -5);
        assertTrue(GameLauncher.waitForState(18));
        Thread.sleep(2000);
        assertEquals(saved, game());
    }

    @Test
    public void d_anotherScreenPausesAndStopsTheMusicTheSoftKeyGoesOn() throws Exception {
        assertNotNull(GameState.backgroundMusic.musicPlayer);
        // Showing a Form takes the display from the game canvas. Within half a second nextState
        // must be 105 and the music player released.
        Display display = Display.getDisplay(CondorHeroMidlet.instance);
        display.setCurrent(new Form("call"));
        Thread.sleep(500);
        assertEquals(105, BattleCanvas.nextState);
        assertNull(GameState.backgroundMusic.musicPlayer);
        display.setCurrent(CondorHeroMidlet.mainCanvas);
        Thread.sleep(500);
        // Getting the canvas back does not resume play by itself. One key leaves state 105
        // unchanged, a second returns it to 18 and recreates the player, and walking to column 13
        // (13 × 16 = 208 pixels) shows play goes on.
        GameLauncher.press(-5);
        assertEquals(105, BattleCanvas.nextState);
        GameLauncher.press(-6);
        assertEquals(18, BattleCanvas.nextState);
        assertNotNull(GameState.backgroundMusic.musicPlayer);
        GameLauncher.walk(-4, 13, 9);
        assertEquals(13 * 16, GameState.heroUnit.posX);
    }

    /** The saved parts of the game as one text: place, facing, money, log, variables, flags, bag, party. */
    private static String game() {
        // The order and separators only need to match between calls, because the text is only ever
        // compared with another result of game().
        StringBuffer b = new StringBuffer(BattleCanvas.mapPackName).append(GameState.heroUnit.posX).append(',')
                .append(GameState.heroUnit.posY).append(',').append(GameState.heroUnit.facingDirection).append(' ')
                .append(BattleCanvas.money).append(' ').append(Fonts.questLog[0]).append(' ')
                .append(ScriptRunner.getVar("xr")).append(ScriptRunner.switchValues[3])
                .append(BattleCanvas.activeUnits.size());
        for (int i = 0; i < BattleCanvas.itemCounts.length; i++) {
            b.append(BattleCanvas.itemCounts[i]).append(',');
        }
        // Four party slots, each with six stats, five equipment entries and twenty skill entries:
        // 31 values per slot.
        for (int i = 0; i < 4; i++) {
            b.append(' ').append(BattleCanvas.hpCurrent[i]).append(',').append(BattleCanvas.hpMax[i])
                    .append(',').append(BattleCanvas.mpCurrent[i]).append(',').append(BattleCanvas.heroSpeed[i])
                    .append(',').append(BattleCanvas.expArray[i]).append(',').append(BattleCanvas.heroLevels[i]);
            for (int j = 0; j < 5; j++) {
                b.append(',').append(BattleCanvas.equippedItems[i][j]);
            }
            for (int j = 0; j < 20; j++) {
                b.append(',').append(BattleCanvas.learnedSkills[i][j]);
            }
        }
        return b.toString();
    }

    /** Opens 系统 in the game menu and picks its row: 1 save, 2 load, 4 the title. */
    private static void system(int row) throws Exception {
        GameLauncher.pressAll(-7);
        assertTrue(GameLauncher.waitForState(7));
        GameLauncher.pressAll(-1, -5);
        // Each extra press moves one row down from row 0, so row 4 takes four presses before the
        // confirm.
        for (int i = 0; i < row; i++) {
            GameLauncher.pressAll(-2);
        }
        GameLauncher.pressAll(-5);
    }
}
