/*
 * Ends rounds on a table. toNextRound steps the end screens with lastKey forced to 8 on every
 * frame until state 3. assertSaved compares roundNumber and dealer with the records under
 * Progress, MoneyInfo and RoleInfo. An empty wall gives winner 4 and round 1 with dealer 2 and
 * streak 1. A win by seat 3 gives round 2 with dealer 3 and streak 0. The last test ends a round
 * at state 11 after a kong on the last tile and after a flower drawn last.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A round ends: the wall runs out (a drawn game) or a seat wins; the next round's dealer, and what is saved. */
public class TableEndTest {

    /** Plays the end screens with FIRE until the next round's dice (state 3). */
    private static void toNextRound(Table t) throws Exception {
        t.runToState(13, 100);
        for (int n = 0; n < 100 && t.i("state") != 3; n++) {
            // lastKey is set again before each update, so every frame of the end screens sees a
            // key.
            Table.game.lastKey = 8;
            t.call("update");
        }
        assertEquals(3, t.i("state"));
    }

    private static void assertSaved(Table t, int round, int dealer, int streak) throws Exception {
        assertEquals(round, t.i("roundNumber"));
        assertEquals(dealer, t.i("dealer"));
        assertArrayEquals(new int[] { round, dealer, streak, t.i("rating") }, Game.records.load("Progress"));
        assertArrayEquals((int[]) t.get("money"), Game.records.load("MoneyInfo"));
        assertArrayEquals(Game.characterIds, Game.records.load("RoleInfo"));
    }

    @Test
    public void theWallRunsOutAndTheDealerKeepsTheDeal() throws Exception {
        Table t = Table.atPlay(2);
        // With one tile left, the next draw empties the wall.
        t.setRemaining(1);
        t.runToState(11, 300);
        assertEquals(4, t.i("winner"));
        assertEquals(0, t.wall().getRemaining());
        toNextRound(t);
        assertSaved(t, 1, 2, 1);
        t.runToState(9, 1000);
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(16, Table.concealed(t.hand(seat)));
        }
    }

    @Test
    public void aWinByAnotherSeatMovesTheDealerOn() throws Exception {
        Table t = Table.atPlay(2);
        t.dealAll(null, null, null, new int[] { 21, 21, 21, 23, 23, 23, 44, 44, 44, 30, 31, 32, 33, 34, 35, 27 });
        t.discardBy(2, 27);
        t.runToState(11, 100);
        assertEquals(3, t.i("winner"));
        toNextRound(t);
        assertSaved(t, 2, 3, 0);
    }

    @Test
    public void theWallEndsAfterALateKongAndOnAFlowerDrawnLast() throws Exception {
        Table t = Table.atPlay(2);
        t.dealAll(Table.FILLER, null, Table.with(25, 25, 25));
        t.setRemaining(1);
        t.discardByYou(25);
        t.runToState(11, 100);
        assertEquals("333", Table.melds(t.hand(2)));
        // The kong's replacement draws take the count below zero, to -2, and seat 3 is given no
        // draw.
        assertEquals(-2, t.wall().getRemaining());
        assertEquals(-1, t.hand(3).getDrawnTile());

        t = Table.atPlay(2);
        // Draws from the wall until its next tile is 50 or above, a value the hand checks treat as
        // a flower.
        while (t.nextWallTile() < 50) {
            t.wall().drawTile(0);
        }
        t.setRemaining(1);
        t.dealAll(Table.FILLER);
        t.set("currentPlayer", 0);
        // One update on your turn draws that flower with a single tile left, and the round ends at
        // once in state 11.
        t.call("update");
        assertEquals(11, t.i("state"));
    }
}
