/*
 * Checks the rule classes directly, without the game loop: HandAnalyzer's win check, discard
 * choice, waiting tile and fans, TileWall's tile counts, Board's counts of tiles seen, and
 * CommandMenu's skipping of disabled items. Each hand is built by dealing the listed tiles through
 * Table.deal.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import unnamed.Board;
import unnamed.CommandMenu;
import unnamed.HandAnalyzer;
import unnamed.TileWall;

/** The rules the table rests on: hands, fans, the wall, the board's counts, the command menu. */
public class RulesTest {

    private static HandAnalyzer hand(int... tiles) {
        HandAnalyzer h = new HandAnalyzer(1);
        Table.deal(h, tiles);
        return h;
    }

    @Test
    public void checkWinFindsAPairAndFiveSets() {
        // The sets are 10-12, 13-15, 20-22, 30-30-30 and 36-38 plus a lone 44, so only a second 44
        // completes the pair.
        HandAnalyzer h = hand(10, 11, 12, 13, 14, 15, 20, 21, 22, 30, 30, 30, 36, 37, 38, 44);
        assertTrue(h.checkWin(44));
        assertFalse(h.checkWin(45));
        assertFalse(h.checkWin(50));
        // a pair of honours with honour pungs; flowers laid aside change nothing
        h = hand(40, 40, 40, 41, 41, 41, 45, 45, 45, 27, 27, 27, 16, 17, 18, 46);
        h.addShownTile(50);
        h.addShownTile(57);
        assertTrue(h.checkWin(46));
        assertFalse(h.checkWin(43));
        // Every second tile from 10 to 40 gives no runs, pungs or pairs, so no winning tile
        // exists.
        assertFalse(hand(10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40).checkWin(40));
    }

    @Test
    public void chooseDiscardAndFindWinTile() {
        new Board();
        HandAnalyzer h = hand(10, 11, 12, 13, 14, 15, 20, 21, 22, 30, 31, 32, 24, 25, 26, 46);
        h.setDrawnTile(34);
        assertEquals(15, h.chooseDiscard(34));
        h = hand(10, 11, 12, 13, 14, 15, 20, 21, 22, 30, 31, 32, 44, 44, 36, 37);
        // With the 44 pair and 36, 37 the test expects 35 from findWinTile; with 36, 38 below only
        // 37 fits.
        assertEquals(35, h.findWinTile());
        h = hand(10, 11, 12, 13, 14, 15, 20, 21, 22, 30, 31, 32, 44, 44, 36, 38);
        assertEquals(37, h.findWinTile());
    }

    @Test
    public void evaluateFansNamesTheHand() {
        // big four winds (2), one suit with honours (13), all pungs (14), concealed hand (22): the kong of the
        // hand before is cleared with it
        HandAnalyzer h = hand(Table.with(25, 25, 25, 25));
        // The concealed kong belongs to the first deal; dealing again is expected to clear it, as
        // the fan checks below show.
        h.declareConcealedKong(25);
        Table.deal(h, 40, 40, 40, 41, 41, 41, 42, 42, 42, 43, 43, 43, 10, 10, 10, 11);
        assertTrue(h.checkWin(11));
        boolean[] fans = h.evaluateFans(11);
        assertTrue(fans[2] && fans[13] && fans[14] && fans[22]);
        assertFalse(fans[8] || fans[17]);
        // one suit, no honours (8); four flowers of a set (15)
        h = hand(10, 11, 12, 13, 14, 15, 16, 17, 18, 12, 13, 14, 15, 16, 17, 11);
        for (int flower = 50; flower < 54; flower++) {
            h.addShownTile(flower);
        }
        fans = h.evaluateFans(11);
        assertTrue(fans[8] && fans[15] && fans[22]);
        assertFalse(fans[2] || fans[14]);
        // one dragon pung (28), an exposed pung: not concealed
        h = hand(44, 44, 44, 20, 21, 22, 23, 24, 25, 33, 33, 36, 37, 38, 10, 10);
        h.declarePung(33);
        fans = h.evaluateFans(h.getDrawnTile());
        assertTrue(fans[28]);
        assertFalse(fans[22]);
    }

    @Test
    public void theWallHolds144TilesAndGivesEachOnce() {
        // A fixed seed makes the shuffle, and so the draws, repeat on every run.
        Game.random = new Random(7);
        TileWall wall = new TileWall();
        wall.shuffle();
        // getRemaining is 128 after shuffling, yet the loop below still draws all 144 tiles.
        assertEquals(128, wall.getRemaining());
        int[] count = new int[58];
        for (int n = 0; n < 144; n++) {
            // The first 100 draws ask for tile 10 + n % 37, cycling through 10..46; the rest take
            // whatever tile comes next.
            count[n < 100 ? wall.drawTileMatching(0, 10 + n % 37) : wall.drawTile(0)]++;
        }
        for (int tile = 10; tile < 58; tile++) {
            // Tiles 10-18, 20-28, 30-38 and 40-46 are 34 kinds × 4 = 136, plus one each of flowers
            // 50..57 gives 144; codes such as 19 or 47..49 never appear.
            assertEquals("tile " + tile, tile >= 50 ? 1 : tile % 10 < 9 && tile < 47 ? 4 : 0, count[tile]);
        }
    }

    @Test
    public void theBoardCountsTheTilesSeen() {
        Board board = new Board();
        board.addDiscard(25);
        assertEquals(1, board.getHistoryCount());
        assertEquals(14, board.toIndex(0));
        // Row tile / 10 - 1, column tile % 10: 30 taken 3 times leaves grid[2][0] = 1, and the
        // discarded 25 leaves grid[1][5] = 3.
        Board.consume(30, 3);
        // The second argument is where the tile sits in the chow: (12, 1) takes 12-14, (22, 2)
        // takes 21-23 and (38, 3) takes 36-38.
        Board.consumeChow(12, 1);
        Board.consumeChow(22, 2);
        Board.consumeChow(38, 3);
        assertArrayEquals(new byte[] { 4, 4, 3, 3, 3, 4, 4, 4, 4 }, Board.grid[0]);
        assertArrayEquals(new byte[] { 4, 3, 3, 3, 4, 3, 4, 4, 4 }, Board.grid[1]);
        assertArrayEquals(new byte[] { 1, 4, 4, 4, 4, 4, 3, 3, 3 }, Board.grid[2]);
        board.reset();
        assertEquals(0, board.getHistoryCount());
        // reset restores every count to 4, including the discarded 25.
        assertEquals(4, Board.grid[1][5]);
    }

    @Test
    public void theCommandMenuSkipsDisabledItems() throws Exception {
        CommandMenu menu = new CommandMenu(Table.boot());
        menu.enableOption(2, true);
        assertTrue(menu.enabled[0] && menu.enabled[2] && menu.enabled[5]);
        // The test expects the selection to step 0 → 2 → 5 and then wrap from 5 to 2, passing over
        // the disabled items.
        menu.moveSelection(1);
        assertEquals(2, menu.selected);
        menu.moveSelection(1);
        assertEquals(5, menu.selected);
        menu.moveSelection(1);
        assertEquals(2, menu.selected);
        menu.moveSelection(-1);
        assertEquals(5, menu.selected);
        menu.enableOption(4, false);
        menu.moveSelection(-1);
        assertEquals(4, menu.selected);
        menu.reset();
        assertFalse(menu.enabled[0] || menu.enabled[2] || menu.enabled[4]);
        assertEquals(0, menu.selected);
    }
}
