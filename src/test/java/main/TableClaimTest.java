/*
 * Plays claims on a Table stepped frame by frame. discardBy or discardByYou places a discard, the
 * table checks the claims, and turnOf waits until the claimer holds a drawn tile with nothing left
 * animating. assertClaimed then reads the hand through Table.melds and Table.concealed. Wall
 * counts taken before each claim show that a pung or chow draws nothing from the wall, while a
 * kong takes replacement draws. Board.grid entries for the melded tiles are compared as well.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Board;
import unnamed.HandAnalyzer;

/** Claims of a discard (pung, chow, kong) by you through the command menu and by a computer player; kongs of your own. */
public class TableClaimTest {

    /**
     * A turn counts only once claims have fully played out: the seat is current and holds a drawn
     * tile, and neither actionShowing nor kongPending is set.
     */
    private static Table.Until turnOf(final Table t, final int seat) {
        return new Table.Until() {
            public boolean holds() throws Exception {
                return t.i("currentPlayer") == seat && t.hand(seat).getDrawnTile() != -1
                    && !(Boolean) t.get("actionShowing") && !(Boolean) t.get("kongPending");
            }
        };
    }

    /** The claimer holds 13 tiles and the meld's three places (16), plus a drawn tile to discard. */
    private static void assertClaimed(Table t, int seat, String melds) throws Exception {
        HandAnalyzer h = t.hand(seat);
        assertEquals(melds, Table.melds(h));
        // 16 places less the meld's three leaves 13 concealed. The drawn tile must be a value from
        // 10 to 49, not -1 or a flower.
        assertEquals(13, Table.concealed(h));
        assertTrue(h.getDrawnTile() >= 10 && h.getDrawnTile() < 50);
        assertEquals(seat, t.i("currentPlayer"));
    }

    /** You claim with FIRE on the selected item, then press keys while it plays; returns the wall's count before. */
    private static int claimByYou(Table t, int discarder, int tile, int... keys) throws Exception {
        t.discardBy(discarder, tile);
        t.run(t.menuShown(), 100);
        // Read after the menu is up, so only draws caused by the claim change it.
        int remaining = t.wall().getRemaining();
        t.key(Emulator.FIRE);
        for (int key : keys) {
            // One update runs before each key, so each key is read in its own frame.
            t.call("update");
            t.key(key);
        }
        t.call("update");
        Table.game.lastKey = 0;  // a key the table left unread is dropped
        t.run(turnOf(t, 0), 100);
        return remaining;
    }

    /** You discard tile; returns the wall's count before. */
    private static int discardByYou(Table t, int tile) throws Exception {
        int remaining = t.wall().getRemaining();
        t.discardByYou(tile);
        return remaining;
    }

    @Test
    public void youClaimAPungAChowAndAKongOfADiscard() throws Exception {
        Table t = Table.atPlay(2);
        t.dealAll(Table.with(25, 25));
        int remaining = claimByYou(t, 2, 25);
        assertClaimed(t, 0, "222");
        // The pung takes the discard itself, so the wall count is unchanged.
        assertEquals(remaining, t.wall().getRemaining());
        assertEquals(1, Board.grid[1][5]);

        t = Table.atPlay(2);
        t.dealAll(Table.with(26, 27));
        claimByYou(t, 3, 28);
        assertClaimed(t, 0, "111");
        assertEquals(3, Board.grid[1][6]);
        assertEquals(3, Board.grid[1][7]);
        assertEquals(3, Board.grid[1][8]);

        t = Table.atPlay(2);
        t.dealAll(Table.with(25, 25, 25));
        int shown = t.hand(0).getShownCount();
        // keys pressed while the kong plays change nothing (the hidden menu took them: a pung on top crashed)
        remaining = claimByYou(t, 2, 25, Emulator.UP, Emulator.FIRE);
        assertClaimed(t, 0, "333");
        // The wall falls by three plus one for each flower laid aside during the kong's
        // replacement draws.
        assertEquals(remaining - 3, t.wall().getRemaining() + t.hand(0).getShownCount() - shown);
        assertEquals(0, Board.grid[1][5]);
    }

    @Test
    public void computerPlayersClaimAPungAChowAndAKongOfYourDiscard() throws Exception {
        Table t = Table.atPlay(2);
        t.dealAll(Table.FILLER, null, Table.with(25, 25));
        int remaining = discardByYou(t, 25);
        t.run(turnOf(t, 2), 100);
        assertClaimed(t, 2, "222");
        assertEquals(remaining, t.wall().getRemaining());
        // After seat 2's claim and discard, reaching seat 3's turn adds exactly one board discard,
        // and seat 2 is left holding no drawn tile.
        int discards = ((Board) t.get("board")).getHistoryCount();
        t.run(turnOf(t, 3), 100);
        assertEquals(discards + 1, ((Board) t.get("board")).getHistoryCount());
        assertEquals(-1, t.hand(2).getDrawnTile());

        t = Table.atPlay(2);
        t.dealAll(Table.FILLER, Table.with(24, 26));
        discardByYou(t, 25);
        t.run(turnOf(t, 1), 100);
        assertClaimed(t, 1, "111");
        // Seat 1 holds 24 and 26, so your 25 makes its chow, and both neighbour cells read 3.
        assertEquals(3, Board.grid[1][4]);
        assertEquals(3, Board.grid[1][6]);

        t = Table.atPlay(2);
        t.dealAll(Table.FILLER, null, Table.with(25, 25, 25));
        int shown = t.hand(2).getShownCount();
        remaining = discardByYou(t, 25);
        t.run(turnOf(t, 2), 100);
        assertClaimed(t, 2, "333");
        assertEquals(remaining - 3, t.wall().getRemaining() + t.hand(2).getShownCount() - shown);
    }

    @Test
    public void youDeclareAConcealedKongAndAddToAPung() throws Exception {
        Table t = Table.atPlay(2);
        t.dealAll(Table.with(25, 25, 25, 25));
        t.set("currentPlayer", 0);
        // With four 25s on your own turn, the menu comes up by itself with item 4 selected.
        t.run(t.menuShown(), 10);
        assertEquals(4, t.menu().selected);
        t.key(Emulator.FIRE);
        t.call("update");
        t.key(Emulator.FIRE);
        t.run(turnOf(t, 0), 100);
        assertClaimed(t, 0, "444");

        t = Table.atPlay(2);
        t.dealAll(Table.with(25, 25, 25));
        // The pung is laid before play and the drawn tile cleared. The menu then offers adding to
        // it, after which no 25 stays concealed and the meld reads 333.
        t.hand(0).declarePung(25);
        t.hand(0).setDrawnTile(-1);
        t.set("currentPlayer", 0);
        t.run(t.menuShown(), 10);
        t.key(Emulator.FIRE);
        t.call("update");
        t.key(Emulator.FIRE);
        t.run(turnOf(t, 0), 100);
        assertClaimed(t, 0, "333");
        assertEquals(-1, t.hand(0).findTilePosition(25));
    }
}
