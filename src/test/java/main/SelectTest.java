/*
 * Drives the opponent selection screen through the emulator. Each step presses a key with
 * Screens.key, then reads the screen's private fields (chosen, popup) and Game's statics to check
 * the result. The first test starts in gameState 3 with 36000 saved, so the one affordable
 * purchase leaves 1000 and the next one fails. Each key acts from the cursor cell and dialog
 * choice the earlier keys left, so the steps can't be reordered. The second test draws a zero on
 * the indicator and checks the digit sprite's frame and its bottom-aligned position.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** Job 2: choosing three opponents, buying a locked one, the dialogs, and back to the title. */
public class SelectTest {
    /**
     * Looked up again on each open(), after the screen's phase has reached 1.
     */
    private Object select;

    private void open() throws Exception {
        assertTrue(Screens.until("LevelSelectCanvas", "phase", 1, 5000));
        select = Screens.screen("LevelSelectCanvas");
    }

    private Object popup() throws Exception {
        return Screens.get(select, "popup");
    }

    private boolean shown(int id) throws Exception {
        // Both visibility and the id must match, so a hidden popup that still holds the id does
        // not count.
        return (Boolean) Screens.get(popup(), "visible") && Screens.num(popup(), "id") == id;
    }

    @Test
    public void chooseThreeBuyingALockedOneStartsTheTable() throws Exception {
        Midlet midlet = Emulator.boot();
        // State 3 makes startApp open the selection screen directly, and 36000 is saved first so
        // the 35000 purchase below leaves exactly 1000.
        Game.gameState = 3;
        Game.records.saveMoney(36000);
        midlet.startApp();
        open();
        // -7 goes back to the title; new game comes here again
        Screens.key(Emulator.SOFT2);
        assertTrue(Screens.until("TitleScreen", "state", 1, 5000));
        Thread.sleep(800);
        Screens.key(Emulator.FIRE);
        open();
        Screens.key(Emulator.FIRE);
        // FIRE on the starting cell picks opponent 0, so chosen prints as [0].
        assertEquals("[0]", Screens.get(select, "chosen").toString());
        // cell 3 costs 35000: "no" keeps it locked, "yes" pays, unlocks and saves
        Screens.key(Emulator.RIGHT);
        Screens.key(Emulator.FIRE);
        assertTrue(shown(2));
        // DOWN moves the dialog to "no", and FIRE then closes it with no payment, leaving 36000.
        Screens.key(Emulator.DOWN);
        Screens.key(Emulator.FIRE);
        assertFalse((Boolean) Screens.get(popup(), "visible"));
        assertEquals(36000, Game.playerMoney);
        Screens.key(Emulator.FIRE);
        assertTrue(shown(2));
        Screens.key(Emulator.FIRE);
        assertFalse((Boolean) Screens.get(popup(), "visible"));
        // 36000 - 35000 = 1000. Both the money and the unlocked array are written to the records
        // under Money and Unlocked.
        assertEquals(1000, Game.playerMoney);
        assertArrayEquals(new int[] { 1, 0, 0 }, Screens.game().unlocked);
        assertArrayEquals(new int[] { 1000 }, Game.records.load("Money"));
        assertArrayEquals(new int[] { 1, 0, 0 }, Game.records.load("Unlocked"));
        // cell 4 costs 40000: not enough money
        Screens.key(Emulator.DOWN);
        Screens.key(Emulator.FIRE);
        // Dialog 5 comes up because 1000 is below the 40000 price, and FIRE dismisses it without
        // any charge.
        assertTrue(shown(5));
        Screens.key(Emulator.FIRE);
        assertFalse((Boolean) Screens.get(popup(), "visible"));
        assertEquals(1000, Game.playerMoney);
        // -6 offers points
        Screens.key(Emulator.SOFT1);
        assertTrue(shown(1));
        // SOFT2 declines the points dialog, and gameState stays 3.
        Screens.key(Emulator.SOFT2);
        assertFalse((Boolean) Screens.get(popup(), "visible"));
        assertEquals(3, Game.gameState);
        // the bought cell 3, then cell 1: three chosen start the table with them
        Screens.key(Emulator.UP);
        Screens.key(Emulator.FIRE);
        Screens.key(Emulator.LEFT);
        Screens.key(Emulator.DOWN);
        Screens.key(Emulator.FIRE);
        // The third pick ends selection: gameState becomes 4 and the table gets the ids in pick
        // order 0, 3, 1.
        assertTrue(Screens.until("TableCanvas", "state", 1, 5000));
        assertEquals(4, Game.gameState);
        assertArrayEquals(new int[] { 0, 3, 1 }, Game.characterIds);
        assertArrayEquals(new int[] { 0, 3, 1 }, (int[]) Screens.get(Screens.screen("TableCanvas"), "roleInfo"));
    }

    @Test
    public void theCounterShowsAZero() throws Exception {
        Game game = new Game(Display.getDisplay(Emulator.boot()));
        game.indicator.drawNumber(20, 50, 0, 0);
        Sprite digits = (Sprite) Screens.get(game.indicator, "digits");
        // The y given to drawNumber is the digits' bottom edge, so the sprite sits at 50 minus its
        // height, and the value 0 shows frame 0.
        assertEquals(50 - digits.getHeight(), digits.getY());
        assertEquals(0, digits.getFrame());
    }
}
