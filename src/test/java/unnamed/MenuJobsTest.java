/*
 * Runs one new game through the shop, the forge, the bag, equipment, skills, the quest log and the
 * system menu, in name order and on shared static state. A test that sets money, item counts or
 * hit points for its own case sets them back afterwards, because later tests depend on the exact
 * values. elder walks into the elder and picks an option of the choice box; field reads private
 * GameMenuScreen fields through reflection. Menu tests open with -7 and state 7 and end by
 * returning to state 18.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.fenroto.client.CondorHeroMidlet;

/**
 * The game menu's and the elder's jobs on one new game, in order, without random fights.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    @Test
    public void a_shopBuysWhileMoneyLastsAndSellsForHalf() throws Exception {
        assertTrue(GameLauncher.newGame());
        // Cleared before any walk, so no fight cuts into the moves that the later tests depend on.
        BattleCanvas.encountersOn = BattleCanvas.scriptEncountersOn = false;
        // These walks bring the hero to where elder's own walk reaches the elder.
        GameLauncher.walk(-1, 10, 6);
        GameLauncher.walk(-3, 8, 6);
        elder(0);
        assertTrue(GameLauncher.waitForState(109));
        GameLauncher.press(-5);
        assertTrue(GameLauncher.waitForState(112));
        // One item 52 is bought: the count goes from 3 to 4 and money from 800 to 770, so its
        // price is 30. The script variable money shows the same 770.
        GameLauncher.pressAll(-5, -5, -5);
        assertEquals(4, BattleCanvas.itemCounts[52]);
        assertEquals(770, BattleCanvas.money);
        assertEquals(770, ScriptRunner.getVar("money"));
        // With 20 left, below the price of 30, the same presses buy nothing and change no value.
        BattleCanvas.money = 20;
        GameLauncher.pressAll(-5, -5, -5);
        assertEquals(4, BattleCanvas.itemCounts[52]);
        assertEquals(20, BattleCanvas.money);
        // Money goes back to 770 so the sell part starts from the state after the purchase.
        BattleCanvas.money = 770;
        GameLauncher.pressAll(-7);
        assertTrue(GameLauncher.waitForState(109));
        GameLauncher.pressAll(-2, -5);
        assertTrue(GameLauncher.waitForState(112));
        // Selling item 44 brings its count to 0 and adds 15, so money goes from 770 to 785.
        GameLauncher.pressAll(-2, -2, -5, -5, -5);
        assertEquals(0, BattleCanvas.itemCounts[44]);
        assertEquals(785, BattleCanvas.money);
        GameLauncher.pressAll(-7, -7);
        assertTrue(GameLauncher.waitForState(18));
    }

    @Test
    public void ab_shopWithNothingToSellShowsItsMessageAndCloses() throws Exception {
        // The bag is copied before it is emptied to reach the nothing-to-sell path. The copy is
        // written back into the same array afterwards, so the later tests keep their items.
        int[] counts = (int[]) BattleCanvas.itemCounts.clone();
        java.util.Arrays.fill(BattleCanvas.itemCounts, 0);
        elder(0);
        assertTrue(GameLauncher.waitForState(109));
        GameLauncher.pressAll(-2, -5);
        assertTrue(GameLauncher.waitForState(18));
        // A null tradeMenu shows that no sell screen was built.
        assertEquals(null, GameLauncher.get("tradeMenu"));
        assertEquals(785, BattleCanvas.money);
        System.arraycopy(counts, 0, BattleCanvas.itemCounts, 0, counts.length);
        // Gives the message named in the test name time to clear before the next test presses
        // keys.
        Thread.sleep(2500);
    }

    @Test
    public void b_forgeRefusesWhatCannotBeForgedThenForgesForMoneyAndStone() throws Exception {
        elder(1);
        assertTrue(GameLauncher.waitForState(7));
        // The elder's second option opens scene 6 inside state 7.
        assertEquals(6, GameMenuScreen.scene);
        // These presses try items that cannot be forged: item 12 stays at 1 and money stays at
        // 785.
        GameLauncher.pressAll(-5, -4, -5, -4, -5, -5, -4, -5, -5, -5);
        assertEquals(1, BattleCanvas.itemCounts[12]);
        assertEquals(785, BattleCanvas.money);
        // The forge uses up item 0 and stone 79, yields item 1 and costs 500, so money goes from
        // 785 to 285.
        GameLauncher.pressAll(-5, -3, -5, -4, -4, -5, -5, -5);
        assertEquals(0, BattleCanvas.itemCounts[0]);
        assertEquals(1, BattleCanvas.itemCounts[1]);
        assertEquals(0, BattleCanvas.itemCounts[79]);
        assertEquals(285, BattleCanvas.money);
        GameLauncher.pressAll(-7);
        assertTrue(GameLauncher.waitForState(18));
    }

    @Test
    public void ba_forgeWithoutTheFeeIsRefused() throws Exception {
        // These are the same inputs as the forge above, but with only 100 money, under the fee of
        // 500. Every count and the money must stay unchanged. The values are then set back to 285
        // and no stone.
        BattleCanvas.itemCounts[0] = BattleCanvas.itemCounts[79] = 1;
        BattleCanvas.money = 100;
        elder(1);
        assertTrue(GameLauncher.waitForState(7));
        GameLauncher.pressAll(-5, -3, -5, -4, -5, -5, -4, -5, -5);
        assertTrue(GameState.textPanel.isVisible());
        assertEquals(1, BattleCanvas.itemCounts[0]);
        assertEquals(1, BattleCanvas.itemCounts[1]);
        assertEquals(1, BattleCanvas.itemCounts[79]);
        assertEquals(100, BattleCanvas.money);
        BattleCanvas.itemCounts[0] = BattleCanvas.itemCounts[79] = 0;
        BattleCanvas.money = 285;
        GameLauncher.pressAll(-5, -7);
        assertTrue(GameLauncher.waitForState(18));
    }

    @Test
    public void c_bagUsesPotionsBoostAndReviveButNotQuestItems() throws Exception {
        BattleCanvas.itemCounts[64] = BattleCanvas.itemCounts[78] = 1;
        BattleCanvas.hpCurrent[0] = 10;
        BattleCanvas.mpCurrent[0] = 0;
        int atk = BattleCanvas.heroAttack[0];
        GameLauncher.pressAll(-7);
        assertTrue(GameLauncher.waitForState(7));
        GameLauncher.pressAll(-2, -2, -5);
        assertEquals(3, GameMenuScreen.scene);
        assertEquals(7, GameMenuScreen.gridItems.length);
        // Item 52 heals 50, so hp goes from 10 to 60, and one item is used, so the count goes from
        // 4 to 3.
        GameLauncher.pressAll(-4, -4, -5, -5);
        assertEquals(60, BattleCanvas.hpCurrent[0]);
        assertEquals(3, BattleCanvas.itemCounts[52]);
        GameLauncher.pressAll(-4, -5, -5);
        assertEquals(30, BattleCanvas.mpCurrent[0]);
        // Item 64 raises attack by 2 and is used up. gridItems shrinks from 7 to 5 as items run
        // out.
        GameLauncher.pressAll(-5, -5);
        assertEquals(atk + 2, BattleCanvas.heroAttack[0]);
        assertEquals(0, BattleCanvas.itemCounts[64]);
        assertEquals(5, GameMenuScreen.gridItems.length);
        // The count of item 78 stays at 1 after this use. One item 67 is left for the revive that
        // follows.
        GameLauncher.pressAll(-4, -5, -5);
        assertEquals(1, BattleCanvas.itemCounts[78]);
        assertEquals(1, BattleCanvas.itemCounts[67]);
        Unit hero = (Unit) BattleCanvas.activeUnits.elementAt(0);
        hero.dead = true;
        BattleCanvas.hpCurrent[0] = 0;
        // The revive clears dead and sets hp to hpMax*3/20 with integer division; for example,
        // hpMax 200 gives 30.
        GameLauncher.pressAll(-3, -5, -5);
        assertEquals(false, hero.dead);
        assertEquals(BattleCanvas.hpMax[0] * 3 / 20, BattleCanvas.hpCurrent[0]);
        assertEquals(0, BattleCanvas.itemCounts[67]);
        GameLauncher.pressAll(-7, -7);
        assertTrue(GameLauncher.waitForState(18));
    }

    @Test
    public void ca_bagOfFiveFullRowsPaintsWithTheCursorOnTheSecondRow() throws Exception {
        int[] counts = (int[]) BattleCanvas.itemCounts.clone();
        java.util.Arrays.fill(BattleCanvas.itemCounts, 0);
        // Items 50 to 79 are 30 kinds, one of each. That is five full rows if a row holds six,
        // which the cursor check below bears out.
        for (int i = 50; i < 80; i++) {
            BattleCanvas.itemCounts[i] = 1;
        }
        GameLauncher.pressAll(-7);
        assertTrue(GameLauncher.waitForState(7));
        GameLauncher.pressAll(-2, -2, -5, -2);
        assertEquals(30, GameMenuScreen.gridItems.length);
        // One -2 press moves the cursor from 0 to 6, the first cell of the second row.
        assertEquals(6, GameMenuScreen.itemCursor);
        // The canvas is painted into an off-screen 240x320 image, so an exception thrown while
        // drawing this layout fails the test.
        CondorHeroMidlet.mainCanvas.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        System.arraycopy(counts, 0, BattleCanvas.itemCounts, 0, counts.length);
        GameLauncher.pressAll(-7, -7);
        assertTrue(GameLauncher.waitForState(18));
    }

    @Test
    public void d_equipmentPutsOnAndTakesOffWithItsStats() throws Exception {
        int atk = BattleCanvas.heroAttack[0];
        int spd = BattleCanvas.heroSpeed[0];
        GameLauncher.pressAll(-7);
        assertTrue(GameLauncher.waitForState(7));
        GameLauncher.pressAll(-2, -5);
        assertEquals(2, GameMenuScreen.scene);
        GameLauncher.pressAll(-5, -5);
        // Putting on item 1 fills slot 0 and adds 12 attack and 1 speed. Taking it off sets the
        // slot back to -1 and restores both stats.
        assertEquals(1, BattleCanvas.equippedItems[0][0]);
        assertEquals(atk + 12, BattleCanvas.heroAttack[0]);
        assertEquals(spd + 1, BattleCanvas.heroSpeed[0]);
        GameLauncher.pressAll(-5, -5);
        assertEquals(-1, BattleCanvas.equippedItems[0][0]);
        assertEquals(atk, BattleCanvas.heroAttack[0]);
        assertEquals(spd, BattleCanvas.heroSpeed[0]);
        GameLauncher.pressAll(-7, -7);
        assertTrue(GameLauncher.waitForState(18));
    }

    @Test
    public void e_heroHealSkillOnTheMapHealsAndCostsMp() throws Exception {
        BattleCanvas.hpCurrent[0] = 10;
        BattleCanvas.mpCurrent[0] = 30;
        GameLauncher.pressAll(-7);
        assertTrue(GameLauncher.waitForState(7));
        GameLauncher.pressAll(-5);
        assertEquals(1, GameMenuScreen.scene);
        GameLauncher.pressAll(-2, -5, -5, -5);
        // The heal skill used on the map raises hp from 10 to 70 (plus 60) and costs 8 mp (30 to
        // 22).
        assertEquals(70, BattleCanvas.hpCurrent[0]);
        assertEquals(22, BattleCanvas.mpCurrent[0]);
        GameLauncher.pressAll(-7, -7);
        assertTrue(GameLauncher.waitForState(18));
    }

    @Test
    public void ea_healSkillReachesTypeTwoListedUnderHerOtherName() throws Exception {
        // \f is the opcode of actor in DataGen's OPS table, so this command brings unit type 2
        // into the party before the menu opens.
        GameLauncher.script("\f2,d,10,15,true,true,,0,0");
        BattleCanvas.hpCurrent[2] = 10;
        BattleCanvas.mpCurrent[0] = 30;
        GameLauncher.pressAll(-7);
        assertTrue(GameLauncher.waitForState(7));
        GameLauncher.pressAll(-5, -2, -5);
        // options[1] shows the name used for this unit in the target list, and hpCurrent[2] is the
        // value that gets healed.
        assertEquals("青衣女子", ((String[]) field("options"))[1]);
        GameLauncher.pressAll(-2, -5, -5);
        assertEquals(70, BattleCanvas.hpCurrent[2]);
        assertEquals(22, BattleCanvas.mpCurrent[0]);
        GameLauncher.pressAll(-7, -7);
        assertTrue(GameLauncher.waitForState(18));
        // '4' is the opcode of party in OPS. With 2,false it brings activeUnits back to one,
        // undoing the actor command above.
        GameLauncher.script("42,false");
        assertEquals(1, BattleCanvas.activeUnits.size());
    }

    @Test
    public void eb_equipmentAboveTheLevelAndASkillAboveTheMpAreRefused() throws Exception {
        int atk = BattleCanvas.heroAttack[0];
        int owned = BattleCanvas.itemCounts[1];
        // Only item 6 is left to equip, so the refusal is tested without item 1 being available.
        // The owned count of item 1 is restored afterwards.
        BattleCanvas.itemCounts[1] = 0;
        BattleCanvas.itemCounts[6] = 1;
        GameLauncher.pressAll(-7);
        assertTrue(GameLauncher.waitForState(7));
        GameLauncher.pressAll(-2, -5);
        assertEquals(2, GameMenuScreen.scene);
        GameLauncher.pressAll(-5, -5);
        assertEquals(-1, BattleCanvas.equippedItems[0][0]);
        assertEquals(atk, BattleCanvas.heroAttack[0]);
        assertTrue(GameState.textPanel.isVisible());
        BattleCanvas.itemCounts[1] = owned;
        BattleCanvas.itemCounts[6] = 0;
        BattleCanvas.hpCurrent[0] = 10;
        // 5 mp is below the cost of 8 seen in the heal test, so the skill must show its text and
        // change neither hp nor mp.
        BattleCanvas.mpCurrent[0] = 5;
        GameLauncher.pressAll(-5, -7, -1, -5);
        assertEquals(1, GameMenuScreen.scene);
        GameLauncher.pressAll(-2, -5, -5, -5);
        assertTrue(GameState.textPanel.isVisible());
        GameLauncher.pressAll(-5);
        assertEquals(10, BattleCanvas.hpCurrent[0]);
        assertEquals(5, BattleCanvas.mpCurrent[0]);
        GameLauncher.pressAll(-7, -7);
        assertTrue(GameLauncher.waitForState(18));
    }

    @Test
    public void f_questLogListsTheQuestsAndScrolls() throws Exception {
        for (int i = 1; i <= 20; i++) {
            // Twenty side entries make the log long enough to scroll. The line after the last
            // entry is the final line of messageLines.
            Fonts.questLog[i] = "支线" + i;
        }
        GameLauncher.pressAll(-7);
        assertTrue(GameLauncher.waitForState(7));
        GameLauncher.pressAll(-2, -2, -2, -5);
        assertEquals(4, GameMenuScreen.scene);
        String[] lines = (String[]) field("messageLines");
        assertEquals("主线任务：", lines[0]);
        assertEquals("20、支线20", lines[lines.length - 2]);
        GameLauncher.pressAll(-2, -2);
        // Each -2 press moves scrollLine down by one and -1 moves it back up; the asserts expect 2
        // and then 1.
        assertEquals(2, field("scrollLine"));
        GameLauncher.pressAll(-1);
        assertEquals(1, field("scrollLine"));
        for (int i = 1; i <= 20; i++) {
            // The added entries are cleared so they do not carry over into the later tests.
            Fonts.questLog[i] = null;
        }
        GameLauncher.pressAll(-7, -7);
        assertTrue(GameLauncher.waitForState(18));
    }

    @Test
    public void g_systemMenuReachesSaveLoadVolumeAndTitle() throws Exception {
        GameLauncher.pressAll(-7);
        assertTrue(GameLauncher.waitForState(7));
        GameLauncher.pressAll(-1, -5);
        assertEquals(5, GameMenuScreen.scene);
        GameLauncher.pressAll(-2, -5);
        // Scenes 51 and 52 are the sub-screens reached from system scene 5. loadMode true tells
        // the load screen from the save screen, though both use scene 51.
        assertEquals(51, GameMenuScreen.scene);
        GameLauncher.pressAll(-7, -2, -5);
        assertEquals(51, GameMenuScreen.scene);
        assertEquals(true, field("loadMode"));
        GameLauncher.pressAll(-7, -2, -5);
        assertEquals(52, GameMenuScreen.scene);
        GameLauncher.pressAll(-7, -2, -5);
        // The last option leaves the game for the title menu, state 110.
        assertTrue(GameLauncher.waitForState(110));
    }

    private static Object field(String name) throws Exception {
        java.lang.reflect.Field f = GameMenuScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        // Works only while mainCanvas.controller is a GameMenuScreen. A renamed field makes
        // getDeclaredField throw.
        return f.get(CondorHeroMidlet.mainCanvas.controller);
    }

    private static void elder(int choice) throws Exception {
        GameLauncher.walk(-1, -1, -1);
        // -5 is pressed until state 106 shows, at most ten times. The loop gives up without
        // failing, which leaves the caller's state checks to report the problem.
        for (int i = 0; i < 10 && !GameLauncher.waitForState(106); i++) {
            GameLauncher.pressAll(-5);
        }
        // This pause lets the choice box settle before the -2 presses move its selection.
        Thread.sleep(300);
        for (int i = 0; i < choice; i++) {
            GameLauncher.pressAll(-2);
        }
        GameLauncher.pressAll(-5);
    }
}
