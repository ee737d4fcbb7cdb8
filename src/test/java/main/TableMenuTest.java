package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: the in-game menu (soft key -6) and every hand shown (soft key -7). */
public class TableMenuTest {
    private Object table;

    private void to(int state) throws Exception {
        assertTrue("state " + state, Screens.until("TableCanvas", "state", state, 3000));
    }

    @Test
    public void menuResumeBuyVolumeExitAndAllHands() throws Exception {
        Midlet midlet = Emulator.boot();
        Game.gameState = 4;
        midlet.startApp();
        assertTrue(Screens.until("TableCanvas", "state", 9, 30000));
        table = Screens.screen("TableCanvas");
        // -7 shows every hand, any key returns
        assertTrue(Screens.key(Emulator.SOFT2, "TableCanvas", 12));
        Screens.key(Emulator.FIRE);
        to(9);
        assertTrue(Screens.key(Emulator.SOFT1, "TableCanvas", 10));
        // buy: dialog 1, "no" closes it
        Screens.key(Emulator.LEFT);
        Screens.key(Emulator.FIRE);
        Object popup = Screens.get(table, "popup");
        assertTrue((Boolean) Screens.get(popup, "visible"));
        assertEquals(1, Screens.num(popup, "id"));
        Screens.key(Emulator.DOWN);
        Screens.key(Emulator.FIRE);
        assertFalse((Boolean) Screens.get(popup, "visible"));
        // volume
        Screens.key(Emulator.LEFT);
        Screens.key(Emulator.FIRE);
        assertNotNull(Screens.get(table, "volumePanel"));
        int volume = Game.music.volume;
        Screens.key(Emulator.UP);
        assertEquals(volume - 1, Game.music.volume);
        Screens.key(Emulator.FIRE);
        assertNull(Screens.get(table, "volumePanel"));
        // resume
        Screens.key(Emulator.RIGHT);
        Screens.key(Emulator.RIGHT);
        Screens.key(Emulator.FIRE);
        to(9);
        // exit to the title
        assertTrue(Screens.key(Emulator.SOFT1, "TableCanvas", 10));
        Screens.key(Emulator.RIGHT);
        Screens.key(Emulator.FIRE);
        assertTrue(Screens.until("TitleScreen", "state", 1, 5000));
        assertEquals(2, Game.gameState);
    }
}
