/*
 * Saves a round-16 table, continues it from the title, and checks that round, dealer, rating,
 * money and opponents are restored. It then plays until state 17 and expects fire to lead back to
 * the title.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: continue from the saved round 16; after it the rank shows, then the title. */
public class RankTest {

    @Test
    public void continueTheLastRoundThenRankThenTitle() throws Exception {
        Midlet midlet = Emulator.boot();
        Game.gameState = 2;
        Game.records.saveProgress(16, 1, 0, 5);
        Game.records.save("MoneyInfo", new int[] { 0, 20000, 25000, 35000 });
        Game.records.save("RoleInfo", new int[] { 3, 4, 5 });
        midlet.startApp();
        assertTrue(Screens.until("TitleScreen", "state", 1, 5000));
        // Gives the title time to take keys; LEFT then FIRE must lead to the continue state, as
        // the gameState check below confirms.
        Thread.sleep(800);
        Screens.key(Emulator.LEFT);
        Screens.key(Emulator.FIRE);
        assertTrue(Screens.until("TableCanvas", "state", 3, 5000));
        assertEquals(5, Game.gameState);
        Object table = Screens.screen("TableCanvas");
        assertEquals(16, Screens.num(table, "roundNumber"));
        assertEquals(1, Screens.num(table, "dealer"));
        assertEquals(5, Screens.num(table, "rating"));
        // Slot 0 is 30000 because no Money record was saved: playerMoney takes its default and
        // Game writes it over the saved slot 0.
        assertArrayEquals(new int[] { 30000, 20000, 25000, 35000 }, (int[]) Screens.get(table, "money"));
        // Opponents come from the saved RoleInfo {3, 4, 5}.
        assertArrayEquals(new int[] { 3, 4, 5 }, Game.characterIds);
        assertTrue(Screens.playUntil(17, 240000));
        assertTrue(Screens.press(Emulator.FIRE, Screens.is(null, "gameState", 2)));
        assertTrue(Screens.until("TitleScreen", "state", 1, 5000));
    }
}
