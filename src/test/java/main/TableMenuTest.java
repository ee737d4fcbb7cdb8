/*
 * Drives the in-game menu with real key presses on a running TableCanvas. Screens.press sends a
 * key and waits for a field to reach a value, so each step starts only after the last one has
 * taken effect. SOFT2 shows every hand in state 12, and a key returns to 9. SOFT1 opens the menu
 * in state 10, where LEFT and RIGHT move menuIndex over resume 0, buy 1, volume 2 and exit 3.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: the in-game menu (soft key -6) and every hand shown (soft key -7). */
public class TableMenuTest {
    private Object table;

    @Test
    public void menuResumeBuyVolumeExitAndAllHands() throws Exception {
        Midlet midlet = Emulator.boot();
        Game.gameState = 4;
        midlet.startApp();
        // gameState 4 starts at the table, and reaching the first turn is given up to 30000 ms.
        assertTrue(Screens.until("TableCanvas", "state", 9, 30000));
        table = Screens.screen("TableCanvas");
        // -7 shows every hand, any key returns
        assertTrue(Screens.key(Emulator.SOFT2, "TableCanvas", 12));
        assertTrue(Screens.press(Emulator.FIRE, Screens.is(table, "state", 9)));
        assertTrue(Screens.key(Emulator.SOFT1, "TableCanvas", 10));
        // buy: dialog 1, "no" closes it
        assertTrue(Screens.press(Emulator.LEFT, Screens.is(table, "menuIndex", 1)));
        Object popup = Screens.get(table, "popup");
        assertTrue(Screens.press(Emulator.FIRE, Screens.is(popup, "visible", true)));
        assertEquals(1, Screens.num(popup, "id"));
        assertTrue(Screens.press(Emulator.DOWN, Screens.is(popup, "yes", false)));
        assertTrue(Screens.press(Emulator.FIRE, Screens.is(popup, "visible", false)));
        // volume
        assertTrue(Screens.press(Emulator.LEFT, Screens.is(table, "menuIndex", 2)));
        assertTrue(Screens.press(Emulator.FIRE, Screens.is(table, "volumePanel", "set")));
        int volume = Game.music.volume;
        // UP lowers the volume by one, and the expected value is cast to byte to match the field.
        assertTrue(Screens.press(Emulator.UP, Screens.is(Game.music, "volume", (byte) (volume - 1))));
        assertTrue(Screens.press(Emulator.FIRE, Screens.is(table, "volumePanel", null)));
        // resume
        assertTrue(Screens.press(Emulator.RIGHT, Screens.is(table, "menuIndex", 1)));
        assertTrue(Screens.press(Emulator.RIGHT, Screens.is(table, "menuIndex", 0)));
        assertTrue(Screens.press(Emulator.FIRE, Screens.is(table, "state", 9)));
        // exit to the title
        assertTrue(Screens.key(Emulator.SOFT1, "TableCanvas", 10));
        assertTrue(Screens.press(Emulator.RIGHT, Screens.is(table, "menuIndex", 3)));
        // Exit sets the static gameState to 2, which is checked with no instance.
        assertTrue(Screens.press(Emulator.FIRE, Screens.is(null, "gameState", 2)));
        assertTrue(Screens.until("TitleScreen", "state", 1, 5000));
    }
}
