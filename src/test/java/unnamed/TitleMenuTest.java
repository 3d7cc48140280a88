/*
 * Checks the title menu on a game whose music question was answered so that music is off: the
 * stored setting, cursor wrapping, the volume screen, the help and about texts, the empty load
 * list and quitting. Every test starts from atTitle. choose() counts steps from entry 0, so each
 * test except the last puts the cursor back with back(). z_ sorts last because quitting ends the
 * midlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.fenroto.client.CondorHeroMidlet;

/**
 * The title menu's jobs, on one game answered "no" to the music question; quitting runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {

    @Before
    public void atTitle() throws Exception {
        GameLauncher.start();
        // When the music question shows (state 118), one key answers it. Otherwise the wait fails
        // and the test only waits for the title, state 110.
        if (GameLauncher.waitForState(118)) {
            GameLauncher.press(-7);
        }
        assertTrue(GameLauncher.waitForState(110));
    }

    @Test
    public void a_musicQuestionNoTurnsMusicOffAndStoresIt() throws Exception {
        // The answer leaves volume 0 both in memory and in the first byte of record 1 of the music
        // store.
        assertEquals(0, GameState.backgroundMusic.settings[0]);
        assertEquals(0, SaveStore.getRecord("condorhero2_music", 1)[0]);
    }

    @Test
    public void b_cursorMovesAndWraps() throws Exception {
        assertEquals(0, ((Integer) GameLauncher.get("titleMenuIndex")).intValue());
        // From entry 0, one step left wraps to 5, so entry 5 is the last; two steps right pass 0
        // and reach 1, and the final step puts the cursor back on 0.
        GameLauncher.press(-3);
        assertEquals(5, ((Integer) GameLauncher.get("titleMenuIndex")).intValue());
        GameLauncher.press(-4);
        GameLauncher.press(-4);
        assertEquals(1, ((Integer) GameLauncher.get("titleMenuIndex")).intValue());
        GameLauncher.press(-3);
    }

    @Test
    public void c_settingsStepVolumeKeepItAndGoBack() throws Exception {
        choose(2);
        assertTrue(GameLauncher.waitForState(33));
        GameLauncher.press(-4);
        GameLauncher.press(-4);
        // Two presses from 0 give 50, which is already written to the store. Three presses of the
        // other key then end at 100.
        assertEquals(50, GameState.backgroundMusic.settings[0]);
        assertEquals(50, SaveStore.getRecord("condorhero2_music", 1)[0]);
        GameLauncher.press(-3);
        GameLauncher.press(-3);
        GameLauncher.press(-3);
        assertEquals(100, GameState.backgroundMusic.settings[0]);
        GameLauncher.press(-7);
        assertTrue(GameLauncher.waitForState(110));
        back(2);
    }

    @Test
    public void d_helpAndAboutShowTheirTextsAndGoBack() throws Exception {
        for (int entry = 3; entry <= 4; entry++) {
            choose(entry);
            assertTrue(GameLauncher.waitForState(36));
            ScrollText panel = (ScrollText) GameLauncher.get("helpPanel");
            // Entry 3 is help and entry 4 is about, so entry - 3 picks helpTexts[0] or [1]; the
            // panel's first line must be the start of that text.
            assertTrue(Texts.helpTexts[entry - 3].startsWith(panel.lines[0]));
            GameLauncher.press(-7);
            assertTrue(GameLauncher.waitForState(110));
            back(entry);
        }
    }

    @Test
    public void e_loadWithoutSavesShowsEmptySlotsAndGoesBack() throws Exception {
        choose(1);
        assertTrue(GameLauncher.waitForState(35));
        String[] labels = (String[]) GameLauncher.get("itemNameLabels");
        for (int slot = 0; slot < 10; slot++) {
            assertTrue(labels[slot].endsWith("没有存档"));
        }
        GameLauncher.press(-5);
        // Confirming an empty slot keeps the list open in state 35.
        assertEquals(35, BattleCanvas.nextState);
        GameLauncher.press(-7);
        assertTrue(GameLauncher.waitForState(110));
        back(1);
    }

    @Test
    public void z_quitEndsTheMidlet() throws Exception {
        choose(5);
        // Polls at most 100 times 50 ms, about five seconds, for the midlet to clear its instance.
        for (int i = 0; i < 100 && CondorHeroMidlet.instance != null; i++) {
            Thread.sleep(50);
        }
        assertNull(CondorHeroMidlet.instance);
        assertNull(GameState.backgroundMusic.musicPlayer);
    }

    /** Moves the title cursor right from entry 0 to the entry and confirms it. */
    private static void choose(int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            GameLauncher.press(-4);
        }
        GameLauncher.press(-5);
    }

    /** Moves the title cursor back to entry 0. */
    private static void back(int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            GameLauncher.press(-3);
        }
    }
}
