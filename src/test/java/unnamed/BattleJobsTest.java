/*
 * Drives one new game through GameLauncher and checks battle rules: attack, flight, skills, items,
 * defeat, scripted fights, target choice, rewards and status ticks. The tests run in name order
 * and share one game, so each begins on the map where the last one left the party, with the hero's
 * stats, items and script variables carried over. Everything printed is also copied into OUT, and
 * several checks search that text for music file names and ShowMsg lines. The helpers share a
 * cycle: encounter starts a fight, command gives one order once the hero may act, and
 * fightUntilMap or loseFight brings the game back to the map (state 18).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.fenroto.client.CondorHeroMidlet;

/**
 * The battle's jobs on one new game, in order: each test goes on from where the last one stopped.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest {

    /** What the game prints; the music player prints each MIDI file it opens. */
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    @Test
    public void a_randomEncounterIsWonByAttackingAndLevelsUp() throws Exception {
        // This test runs first because of its name, so OUT collects the output from the start of
        // the new game on; the stream keeps printing to the console as well.
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                OUT.write(b);
            }
        }, true));
        assertTrue(GameLauncher.newGame());
        int money = BattleCanvas.money;
        // One point short of the next level, so any experience won here must raise the level: with
        // a base of 100 and 50 more needed, this sets 149, and a single point reaches 150.
        BattleCanvas.expArray[0] = BattleCanvas.levelBaseExp[0] + BattleCanvas.expForNextLevel(0) - 1;
        long exp = BattleCanvas.expArray[0];
        int level = BattleCanvas.heroLevels[0];
        int hpMax = BattleCanvas.hpMax[0];
        encounter();
        // Entering the fight opens the battle music last; after the fight the map music is the
        // last line printed.
        assertTrue(OUT.toString().endsWith("fileName = /ft.mid\n"));
        int n = BattleCanvas.battleTargets.length;
        assertTrue(n >= 1 && n <= 3);
        for (int i = 0; i < n; i++) {
            int type = BattleCanvas.battleTargets[i].typeIndex;
            assertTrue(type == 5 || type == 6);
        }
        // An enemy's maxHealth is read as the health it has left, and it is expected to drop after
        // the hit.
        int hp = BattleCanvas.battleTargets[0].maxHealth;
        command(0);
        // command(0) gives the attack, this confirm picks the target, and the sleep lets the hit
        // play out.
        GameLauncher.press(-5);
        Thread.sleep(1500);
        assertTrue(BattleCanvas.battleTargets[0].maxHealth < hp);
        fightUntilMap();
        assertTrue(OUT.toString().trim().endsWith("fileName = /m0.mid"));
        assertTrue(BattleCanvas.money > money);
        assertTrue(BattleCanvas.expArray[0] > exp);
        assertEquals(level + 1, BattleCanvas.heroLevels[0]);
        assertTrue(BattleCanvas.hpMax[0] > hpMax);
    }

    @Test
    public void b_fleeEndsARandomFightWithoutReward() throws Exception {
        int money = BattleCanvas.money;
        encounter();
        // Flight is retried up to 30 times, since one try may not end the fight; the loop stops as
        // soon as the map state is set.
        for (int i = 0; i < 30 && BattleCanvas.nextState != 18; i++) {
            command(-2);
            Thread.sleep(1500);
        }
        assertTrue(GameLauncher.waitForState(18));
        // Random fights are switched off so that walking in later tests starts none.
        BattleCanvas.encountersOn = BattleCanvas.scriptEncountersOn = false;
        assertEquals(money, BattleCanvas.money);
        assertEquals(0, BattleCanvas.battleMode);
    }

    @Test
    public void c_skillHitsAnEnemyAndCostsMp() throws Exception {
        encounter();
        int mp = BattleCanvas.mpCurrent[0];
        int hp = BattleCanvas.battleTargets[0].maxHealth;
        command(-1);
        // Choosing the skill command opens state 23; the two confirms pick the skill and then its
        // target, which costs 5 MP.
        assertEquals(23, BattleCanvas.nextState);
        GameLauncher.press(-5);
        GameLauncher.press(-5);
        Thread.sleep(2000);
        assertEquals(mp - 5, BattleCanvas.mpCurrent[0]);
        assertTrue(BattleCanvas.battleTargets[0].maxHealth < hp);
        fightUntilMap();
    }

    @Test
    public void d_potionFromTheBagHealsAndEndsTheTurn() throws Exception {
        encounter();
        command(-3);
        // HP is lowered after the bag opens so that the potion's heal shows: from 40 it must reach
        // exactly 90.
        BattleCanvas.hpCurrent[0] = 40;
        int potions = BattleCanvas.itemCounts[52];
        assertEquals(3, GameMenuScreen.scene);
        GameLauncher.press(-5);
        GameLauncher.press(-5);
        assertEquals(90, BattleCanvas.hpCurrent[0]);
        assertEquals(potions - 1, BattleCanvas.itemCounts[52]);
        assertEquals(0, GameMenuScreen.scene);
        // Either the turn order has moved on from the hero or the command cross no longer waits,
        // so the potion used up his turn.
        assertTrue(BattleCanvas.fighterOrder[0] != 0 || !ready());
        fightUntilMap();
    }

    @Test
    public void e_defeatRunsTheEndScript() throws Exception {
        encounter();
        // The end script run on defeat restores the hero's HP and sets xr to 0 as well as showing
        // its message.
        loseFight(-4);
        assertEquals(BattleCanvas.hpMax[0], BattleCanvas.hpCurrent[0]);
        assertEquals(0, ScriptRunner.getVar("xr"));
        assertTrue(OUT.toString().contains("ShowMsg: 你被打得昏了过去"));
    }

    @Test
    public void f_sparringWithTheElderIsAFightWithoutFlight() throws Exception {
        long exp = BattleCanvas.expArray[0];
        GameLauncher.walk(-1, 10, 6);
        GameLauncher.walk(-3, 8, 6);
        GameLauncher.walk(-1, -1, -1);
        talk(2);
        assertTrue(GameLauncher.waitForState(15));
        for (int i = 0; i < 50 && !ready(); i++) {
            Thread.sleep(200);
        }
        // This fight forbids flight, so the flee command leaves the game in battle state 15.
        assertEquals(false, BattleCanvas.escapeAllowed);
        assertEquals(4, BattleCanvas.battleTargets[0].typeIndex);
        command(-2);
        Thread.sleep(1500);
        assertEquals(15, BattleCanvas.nextState);
        fightUntilMap();
        assertTrue(BattleCanvas.expArray[0] > exp);
    }

    @Test
    public void g_bossFightRunsItsScriptEachTimeAndItsWinScriptOnce() throws Exception {
        String intro = "ShowMsg: 黑熊王：哪里来的小子";
        for (int fight = 0; fight < 2; fight++) {
            GameLauncher.walk(-4, 14, 6);
            GameLauncher.walk(-1, 14, 3);
            GameLauncher.walk(-4, 15, 3);
            GameLauncher.walk(-1, -1, -1);
            talk(0);
            assertTrue(GameLauncher.waitForState(15));
            // split with limit -1 gives one piece more than the number of times the intro was
            // printed, so fight + 2 pieces means the boss script has run once per fight so far: 2
            // pieces after the first, 3 after the second.
            for (int i = 0; i < 50 && (OUT.toString().split(intro, -1).length < fight + 2 || !ready()); i++) {
                Thread.sleep(200);
            }
            assertEquals(7, BattleCanvas.battleTargets[0].typeIndex);
            assertEquals(fight + 2, OUT.toString().split(intro, -1).length);
            if (fight == 0) {
                // The first fight is lost on purpose: bao1 stays 0 and the walk back resets the
                // position for the second approach.
                loseFight(-2);
                assertEquals(BattleCanvas.hpMax[0], BattleCanvas.hpCurrent[0]);
                assertEquals(0, ScriptRunner.getVar("bao1"));
                GameLauncher.walk(-1, 10, 6);
            }
        }
        fightUntilMap();
        Thread.sleep(2500);
        // Only the won fight runs the win script, which sets bao1 to 2, gives one item 78 and
        // writes the main quest entry.
        assertEquals(2, ScriptRunner.getVar("bao1"));
        assertEquals(1, BattleCanvas.itemCounts[78]);
        assertTrue(Fonts.questLog[0].startsWith("黑熊王已除"));
    }

    @Test
    public void h_healSkillHealsTheHeroAndAWholeSideSkillHitsEveryEnemy() throws Exception {
        BattleCanvas.encountersOn = BattleCanvas.scriptEncountersOn = true;
        encounter();
        BattleCanvas.hpCurrent[0] = 40;
        int mp = BattleCanvas.mpCurrent[0];
        command(-1);
        // Moving the cursor before confirming picks another skill, the heal, which costs 8 MP.
        GameLauncher.press(-2);
        GameLauncher.press(-5);
        GameLauncher.press(-5);
        Thread.sleep(2000);
        assertEquals(mp - 8, BattleCanvas.mpCurrent[0]);
        assertTrue(BattleCanvas.hpCurrent[0] > 40);
        int n = BattleCanvas.battleTargets.length;
        int[] hp = new int[n];
        for (int i = 0; i < n; i++) {
            hp[i] = BattleCanvas.battleTargets[i].maxHealth;
        }
        command(-1);
        GameLauncher.press(-1);
        GameLauncher.press(-5);
        GameLauncher.press(-5);
        Thread.sleep(2000);
        // The whole-side skill costs 12 more, so MP ends 20 below the start: 8 for the heal plus
        // 12.
        assertEquals(mp - 20, BattleCanvas.mpCurrent[0]);
        for (int i = 0; i < n; i++) {
            assertTrue(BattleCanvas.battleTargets[i].maxHealth < hp[i]);
        }
        fightUntilMap();
    }

    @Test
    public void i_targetCursorSkipsADeadEnemy() throws Exception {
        BattleCanvas.encountersOn = BattleCanvas.scriptEncountersOn = true;
        encounter();
        // Fights are repeated, up to 10 times, until one has at least two enemies, since the
        // cursor check needs an enemy in the middle.
        for (int i = 0; i < 10 && BattleCanvas.battleTargets.length < 2; i++) {
            fightUntilMap();
            BattleCanvas.encountersOn = BattleCanvas.scriptEncountersOn = true;
            encounter();
        }
        assertTrue(BattleCanvas.battleTargets.length >= 2);
        BattleCanvas.battleTargets[1].dead = true;
        command(0);
        assertEquals(0, ((Integer) GameLauncher.get("targetIndex")).intValue());
        GameLauncher.press(-4);
        // From enemy 0 the cursor skips dead enemy 1, landing on enemy 2 when there are three and
        // wrapping back to 0 when there are two.
        assertEquals(BattleCanvas.battleTargets.length == 3 ? 2 : 0,
                ((Integer) GameLauncher.get("targetIndex")).intValue());
        GameLauncher.press(-3);
        assertEquals(0, ((Integer) GameLauncher.get("targetIndex")).intValue());
        // The enemy is revived before the order is dropped, so the rest of the fight can end
        // normally.
        BattleCanvas.battleTargets[1].dead = false;
        GameLauncher.press(-7);
        fightUntilMap();
    }

    @Test
    public void j_weakEnemiesAreWonWithTheirReward() throws Exception {
        encounter();
        int money = BattleCanvas.money;
        long exp = BattleCanvas.expArray[0];
        for (int i = 0; i < BattleCanvas.battleTargets.length; i++) {
            // Health 4 lets each enemy fall to one attack; the check expects more experience while
            // money stays the same.
            BattleCanvas.battleTargets[i].fullHealth = BattleCanvas.battleTargets[i].maxHealth = 4;
        }
        fightUntilMap();
        assertEquals(money, BattleCanvas.money);
        assertTrue(BattleCanvas.expArray[0] > exp);
    }

    @Test
    public void k_statusOneTicksOnTheHeroInItsPartySlot() throws Exception {
        // 青萝 (type 2) joins before 白芷 (type 1), so she is in party slot 1.
        GameLauncher.script("\f2,d,10,15,true,true,,0,0");
        // Two active units show that the script added the second hero.
        assertEquals(2, BattleCanvas.activeUnits.size());
        encounter();
        // The cyclers are ordered by party slot while hpCurrent is indexed by unit type, so slot 1
        // here matches hpCurrent[2] below, and hpCurrent[1] must stay untouched.
        Cycler heroine = ((Cycler[]) GameLauncher.get("heroCyclers"))[1];
        heroine.statusKind = 1;
        heroine.poisonTurns = 3;
        heroine.poisonDamage = 10;
        int other = BattleCanvas.hpCurrent[1];
        // Orders keep the turns going until the status has ticked at least once, for at most 100
        // polls.
        for (int i = 0; i < 100 && heroine.poisonTurns == 3; i++) {
            if (ready()) {
                command(-4);
            }
            Thread.sleep(100);
        }
        assertTrue(heroine.poisonTurns < 3);
        assertEquals(other, BattleCanvas.hpCurrent[1]);
        assertTrue(BattleCanvas.hpCurrent[2] < BattleCanvas.hpMax[2]);
    }

    /**
     * Gives the command in the key until the party is beaten, waits for /end.s to rebuild the map,
     * stops random fights.
     */
    private static void loseFight(int key) throws Exception {
        // With 1 HP the hero falls to the first blow, so the loop only has to keep giving orders
        // and dismissing messages until the battle state ends.
        BattleCanvas.hpCurrent[0] = 1;
        for (int i = 0; i < 100 && BattleCanvas.nextState == 15; i++) {
            if (ready()) {
                command(key);
            } else if ((Boolean) GameLauncher.get("menuActive")) {
                GameLauncher.press(-5);
            }
            Thread.sleep(200);
        }
        assertTrue(GameLauncher.waitForState(18));
        Thread.sleep(3000);
        // The sleep and this loop wait for the end script to finish, shown by runState 0 with the
        // map state set.
        for (int i = 0; i < 100 && (ScriptRunner.runState != 0 || BattleCanvas.nextState != 18); i++) {
            Thread.sleep(100);
        }
        BattleCanvas.encountersOn = BattleCanvas.scriptEncountersOn = false;
    }

    /** Confirms the talk with the person ahead, picks the choice when one is asked, up to the battle. */
    private static void talk(int choice) throws Exception {
        for (int i = 0; i < 24 && BattleCanvas.nextState != 15; i++) {
            // A choice is asked in state 106; after a short wait the cursor is moved down choice
            // times before the confirm.
            if (BattleCanvas.nextState == 106) {
                Thread.sleep(300);
            }
            for (int j = 0; BattleCanvas.nextState == 106 && j < choice; j++) {
                GameLauncher.press(-2);
            }
            GameLauncher.press(-5);
            Thread.sleep(300);
        }
    }

    /** Answers whether the command cross waits for the hero. */
    private static boolean ready() throws Exception {
        Menu menu = (Menu) GameLauncher.get("battleMenu");
        // The command cross waits only in battle state 15, with the menu shown and its cursor on,
        // no action pending (actionCode -1) and the canvas controller idle.
        return BattleCanvas.nextState == 15 && menu != null && menu.visible && menu.cursorEnabled
                && (Integer) GameLauncher.get("actionCode") == -1 && !CondorHeroMidlet.mainCanvas.controller.isActive();
    }

    /** Waits for the hero's turn, then picks the command in the direction key (0 attack). */
    private static void command(int key) throws Exception {
        for (int i = 0; i < 100 && !ready(); i++) {
            Thread.sleep(100);
        }
        assertTrue(ready());
        Menu menu = (Menu) GameLauncher.get("battleMenu");
        // The menu keeps its cursor from the last turn, so both fields are reset by reflection and
        // the key always moves from the first entry.
        for (String name : new String[] {"selectedIndex", "firstVisibleRow"}) {
            java.lang.reflect.Field f = Menu.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(menu, 0);
        }
        if (key != 0) {
            GameLauncher.press(key);
        }
        GameLauncher.press(-5);
    }

    /** Walks left and right with random fights on until a battle has set up. */
    private static void encounter() throws Exception {
        // Any script still running is confirmed through first, as it would stop the walk.
        for (int i = 0; i < 50 && ScriptRunner.runState != 0; i++) {
            GameLauncher.press(-5);
        }
        // Full HP and MP at the start keep earlier fights from changing the numbers a test
        // compares.
        BattleCanvas.hpCurrent[0] = BattleCanvas.hpMax[0];
        BattleCanvas.mpCurrent[0] = BattleCanvas.mpMax[0];
        BattleCanvas.encountersOn = BattleCanvas.scriptEncountersOn = true;
        for (int i = 0; i < 60 && BattleCanvas.nextState == 18; i++) {
            // Steps alternate between two direction keys so the hero paces in place, up to 60
            // steps, until a random fight sets the battle state.
            GameLauncher.walk(i % 2 == 0 ? -3 : -4, -1, -1);
        }
        assertTrue(GameLauncher.waitForState(15));
        Thread.sleep(1000);
    }

    /** Attacks the first living enemy and confirms until the battle is over. */
    private static void fightUntilMap() throws Exception {
        for (int i = 0; i < 150 && BattleCanvas.nextState != 18; i++) {
            if (ready()) {
                // HP is refilled before each order so the hero can never lose, and the extra
                // confirm picks the target.
                BattleCanvas.hpCurrent[0] = BattleCanvas.hpMax[0];
                command(0);
                GameLauncher.press(-5);
            } else if ((Boolean) GameLauncher.get("menuActive")) {
                GameLauncher.press(-5);
            }
            Thread.sleep(150);
        }
        assertTrue(GameLauncher.waitForState(18));
        Thread.sleep(500);
        // Random fights are switched off again once back on the map.
        BattleCanvas.encountersOn = BattleCanvas.scriptEncountersOn = false;
    }
}
