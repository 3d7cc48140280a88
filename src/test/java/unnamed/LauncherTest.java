/*
 * Boots the game, answers the music question that follows the logos with key -6, and checks that
 * the title menu opens with music at 50, both in the live settings and in the stored record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LauncherTest {

    @Test
    public void launcherPassesLogosAndMusicOnToTitleMenu() throws Exception {
        GameLauncher.start();
        assertTrue("music question after the logos", GameLauncher.waitForState(118));
        GameLauncher.press(-6);
        assertTrue("title menu", GameLauncher.waitForState(110));
        assertEquals(50, GameState.backgroundMusic.settings[0]);
        assertEquals(50, SaveStore.getRecord("condorhero2_music", 1)[0]);
    }
}
