package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Board;

/** Wins on a discard and self-drawn, by you and by a computer player: the fans found and the money settled. */
public class TableWinTest {

    /** The fans settle() found, by number. */
    private static String fans(Table t) throws Exception {
        boolean[] fans = (boolean[]) t.get("fans");
        String s = "";
        for (int fan = 0; fan < 32; fan++) {
            s += fans[fan] ? " " + fan : "";
        }
        return s.trim();
    }

    /** A hand waiting on tile alone: five concealed pungs of tiles not next to it. */
    private static int[] waitingOn(int tile) {
        int[] hand = new int[16];
        int k = 0;
        for (int pung : new int[] { 11, 14, 17, 31, 34, 37, 21, 24, 27 }) {
            for (int n = 0; n < 3 && k < 15 && Math.abs(pung - tile) > 2; n++) {
                hand[k++] = pung;
            }
        }
        hand[15] = tile;
        return hand;
    }

    /** The next tile of the wall, flowers drawn out first. */
    private static int nextTile(Table t) throws Exception {
        while (t.nextWallTile() >= 50) {
            t.wall().drawTile(0);
        }
        return t.nextWallTile();
    }

    /** A table at play, four discards on the board already (no first-turn fans). */
    private static Table table() throws Exception {
        Table t = Table.atPlay(2);
        for (int tile : new int[] { 12, 15, 33, 36 }) {
            ((Board) t.get("board")).addDiscard(tile);
        }
        return t;
    }

    private static void assertSettled(Table t, int total, int[] before, int... change) throws Exception {
        assertEquals(11, t.i("state"));
        assertEquals(total, t.i("totalFan"));
        assertArrayEquals(change, (int[]) t.get("moneyChange"));
        int[] money = (int[]) t.get("money");
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(before[seat] + change[seat], money[seat]);
        }
        assertEquals(Table.sum(before), Table.sum(money));
        assertEquals(money[0], Game.playerMoney);
        assertEquals(money[0], Game.records.load("Money")[0]);
    }

    @Test
    public void youWinOnADiscard() throws Exception {
        Table t = table();
        t.dealAll(new int[] { 21, 21, 21, 23, 23, 23, 44, 44, 44, 30, 31, 32, 33, 34, 35, 27 });
        int[] before = ((int[]) t.get("money")).clone();
        t.discardBy(3, 27);
        t.run(t.menuShown(), 100);
        assertEquals(3, t.menu().selected);
        t.key(Emulator.FIRE);
        t.call("update");
        assertEquals(0, t.i("winner"));
        assertEquals(3, t.i("loser"));
        // three concealed pungs, concealed hand, single wait, a dragon pung
        assertEquals("16 22 25 28", fans(t));
        assertSettled(t, 5, before, 350, 0, 0, -350);
    }

    @Test
    public void youWinSelfDrawnOnTheLastTile() throws Exception {
        Table t = table();
        int tile = nextTile(t);
        t.dealAll(waitingOn(tile));
        t.setRemaining(1);
        int[] before = ((int[]) t.get("money")).clone();
        t.set("currentPlayer", 0);
        t.run(t.menuShown(), 10);
        assertEquals(3, t.menu().selected);
        t.key(Emulator.FIRE);
        t.call("update");
        assertEquals(0, t.i("winner"));
        assertEquals(4, t.i("loser"));
        // five concealed pungs, all pungs, dealer's fan, self-drawn, concealed, the last tile, single wait, concealed self-drawn
        assertEquals("6 14 19 21 22 24 25 26", fans(t));
        assertSettled(t, 18, before, 2900, -950, -1000, -950);
    }

    @Test
    public void aComputerPlayerWinsOnYourDiscard() throws Exception {
        Table t = table();
        t.dealAll(Table.FILLER, null, new int[] { 20, 20, 20, 22, 22, 22, 24, 24, 24, 26, 26, 26, 44, 44, 44, 28 });
        int[] before = ((int[]) t.get("money")).clone();
        t.discardByYou(28);
        t.runToState(11, 100);
        assertEquals(2, t.i("winner"));
        assertEquals(0, t.i("loser"));
        // five concealed pungs, one suit with honours, all pungs, the dealer's, concealed, a dragon pung
        assertEquals("6 13 14 19 22 28", fans(t));
        assertSettled(t, 19, before, -1050, 0, 1050, 0);
    }

    @Test
    public void aComputerPlayerWinsSelfDrawn() throws Exception {
        Table t = table();
        int tile = nextTile(t);
        t.dealAll(null, null, null, waitingOn(tile));
        int[] before = ((int[]) t.get("money")).clone();
        t.set("currentPlayer", 3);
        t.runToState(11, 10);
        assertEquals(3, t.i("winner"));
        assertEquals(4, t.i("loser"));
        assertEquals("6 14 19 21 22 25 26", fans(t));
        assertSettled(t, 17, before, -900, -900, -950, 2750);
    }
}
