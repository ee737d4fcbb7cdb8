/*
 * Checks SavedGame against an empty in-memory store: an absent record, overwriting a record, and
 * arrays of different lengths. It also checks that continuing with no saved table starts from
 * Game's defaults.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: the saved data, and continuing with nothing saved. */
public class SavedGameTest {

    @Test
    public void nothingSavedThenSaveAndLoad() throws Exception {
        Emulator.boot();
        assertNull(Game.records.load("Progress"));
        // A negative rating comes back unchanged because values are stored as signed ints.
        Game.records.saveProgress(3, 2, 1, -4);
        assertArrayEquals(new int[] { 3, 2, 1, -4 }, Game.records.load("Progress"));
        // A second save replaces record 1, so load sees only the newest values.
        Game.records.saveProgress(4, 3, 0, 2);
        assertArrayEquals(new int[] { 4, 3, 0, 2 }, Game.records.load("Progress"));
        Game.records.saveMoney(1234);
        assertArrayEquals(new int[] { 1234 }, Game.records.load("Money"));
        Game.records.save("RoleInfo", new int[] { 5, 0, 3 });
        assertArrayEquals(new int[] { 5, 0, 3 }, Game.records.load("RoleInfo"));
    }

    @Test
    public void continueWithNothingSavedStartsFromTheDefaults() throws Exception {
        Midlet midlet = Emulator.boot();
        Game.gameState = 5;
        // Non-default opponents show that the defaults really replace them.
        Game.characterIds = new int[] { 3, 4, 5 };
        midlet.startApp();
        assertTrue(Screens.until("TableCanvas", "state", 3, 5000));
        Object table = Screens.screen("TableCanvas");
        assertEquals(1, Screens.num(table, "roundNumber"));
        // Slot 0 is 30000 too, because no Money record exists either and playerMoney keeps its
        // default.
        assertArrayEquals(new int[] { 30000, 30000, 30000, 30000 }, (int[]) Screens.get(table, "money"));
        assertArrayEquals(new int[] { 0, 1, 2 }, Game.characterIds);
    }
}
