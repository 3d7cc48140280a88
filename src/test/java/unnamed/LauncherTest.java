package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LauncherTest {

    @Test
    public void launcherPassesLogosAndMusicQuestionToTitleMenu() throws Exception {
        GameLauncher.start();
        assertTrue("music question after the logos", GameLauncher.waitForState(118));
        GameLauncher.press(-6);
        assertTrue("title menu", GameLauncher.waitForState(110));
    }
}
