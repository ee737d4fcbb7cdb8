/*
 * Follows one round with seed 1, in which you are the dealer, from the dice to a full cycle of
 * turns. aRoundStarts checks the dealer taken from the dice sum, the 16-tile deals, and that each
 * flower was replaced from the wall. The second test moves the cursor and discards. It then waits
 * for seats 1, 2 and 3 to draw and discard in order before the turn comes back to you.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Board;
import unnamed.Dice;

/** A round starts, and the turns go round: you discard, the three computer players draw and discard. */
public class TableRoundTest {

    private static int shown(Table t) throws Exception {
        int n = 0;
        for (int seat = 0; seat < 4; seat++) {
            n += t.hand(seat).getShownCount();
        }
        return n;
    }

    @Test
    public void aRoundStarts() throws Exception {
        Table t = new Table(1);
        t.runToState(2, 200);
        // The dealer is (sum - 1) mod 4, so a sum of 7 gives seat 2.
        assertEquals((((Dice) t.get("dice")).getSum() - 1) % 4, t.i("dealer"));
        t.runToState(8, 400);
        int dealer = t.i("dealer");
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(16, t.hand(seat).getRemainingCount());
            // Only the dealer starts with a drawn tile.
            assertEquals(seat == dealer, t.hand(seat).getDrawnTile() != -1);
        }
        t.runToState(9, 300);
        assertTrue(shown(t) > 0);
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(16, Table.concealed(t.hand(seat)));  // no flower left in a hand
        }
        // the dealer (you, here) holds 16 and the drawn tile; every flower laid aside was replaced from the wall
        assertEquals(0, dealer);
        assertTrue(t.hand(0).getDrawnTile() < 50);
        // Tiles taken from the 128-tile wall: four hands of 16, plus the dealer's extra tile, plus
        // one replacement per flower shown.
        assertEquals(128 - t.wall().getRemaining(), 16 * 4 + 1 + shown(t));
    }

    @Test
    public void youDiscardAndTheComputerPlayersDrawAndDiscardInTurn() throws Exception {
        final Table t = Table.atPlay(1);
        final Board board = (Board) t.get("board");
        int remaining = t.wall().getRemaining() + shown(t);
        // Each DOWN is read in its own update, and the two together leave the cursor on place 1.
        t.key(Emulator.DOWN);
        t.call("update");
        t.key(Emulator.DOWN);
        t.call("update");
        assertEquals(1, t.i("cursor"));
        int chosen = t.hand(0).getTile(1);
        t.key(Emulator.FIRE);
        t.call("update");
        assertEquals(chosen, t.hand(0).getSwapTile());
        t.run(new Table.Until() {
            public boolean holds() throws Exception { return board.getHistoryCount() == 1; }
        }, 100);
        // The board stores a tile as an index, (tens - 1) * 9 + units, so 25 becomes 1 * 9 + 5 =
        // 14.
        assertEquals((chosen / 10 - 1) * 9 + chosen % 10, board.toIndex(0));
        assertEquals(-1, t.hand(0).getSwapTile());
        for (int seat = 1; seat < 4; seat++) {
            final int next = seat;
            assertEquals(seat, t.i("currentPlayer"));
            t.run(new Table.Until() {
                public boolean holds() throws Exception { return t.hand(next).getDrawnTile() != -1; }
            }, 10);
            t.run(new Table.Until() {
                public boolean holds() throws Exception { return board.getHistoryCount() == next + 1; }
            }, 100);
            assertEquals(16, Table.concealed(t.hand(seat)));
            assertEquals(-1, t.hand(seat).getDrawnTile());
            assertEquals(-1, t.hand(seat).getSwapTile());
        }
        t.call("update");
        assertEquals(0, t.i("currentPlayer"));
        assertTrue(t.hand(0).getDrawnTile() != -1);
        assertEquals(16, Table.concealed(t.hand(0)));
        // Four draws, one per seat, with each flower laid aside counted as a tile drawn.
        assertEquals(remaining - 4, t.wall().getRemaining() + shown(t));
    }
}
