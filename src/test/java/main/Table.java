package main;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import unnamed.CommandMenu;
import unnamed.HandAnalyzer;
import unnamed.TableCanvas;
import unnamed.TileWall;

/** A TableCanvas on the booted game, its state machine stepped frame by frame (update() without the frame waits). */
final class Table {
    static Game game;
    final TableCanvas canvas;

    /** Boots the emulator once per JVM; Game's own thread ends at once, the tests run the table themselves. */
    static Game boot() throws Exception {
        if (game == null) {
            Midlet midlet = Emulator.boot();
            Game.gameState = 0;
            midlet.startApp();
            Field f = Midlet.class.getDeclaredField("game");
            f.setAccessible(true);
            game = (Game) f.get(midlet);
        }
        return game;
    }

    /** A new table as Game state 4 makes it: gameLoop's set-up (finished is set, so its loop is left at once). */
    Table(long seed) throws Exception {
        boot();
        Game.random = new Random(seed);
        canvas = new TableCanvas(game);
        set("finished", true);
        canvas.gameLoop();
        set("finished", false);
        set("random", new Random(seed));
    }

    Object get(String name) throws Exception {
        Field f = TableCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    int i(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    void set(String name, Object value) throws Exception {
        Field f = TableCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(canvas, value);
    }

    Object call(String name) throws Exception {
        Method m = TableCanvas.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(canvas);
    }

    HandAnalyzer hand(int seat) throws Exception {
        return ((HandAnalyzer[]) get("hands"))[seat];
    }

    TileWall wall() throws Exception {
        return (TileWall) get("wall");
    }

    CommandMenu menu() throws Exception {
        return (CommandMenu) get("commandMenu");
    }

    interface Until {
        boolean holds() throws Exception;
    }

    /** Runs update() until the condition holds, at most max frames. */
    void run(Until until, int max) throws Exception {
        for (int n = 0; n < max; n++) {
            if (until.holds()) {
                return;
            }
            call("update");
        }
        assertTrue("not reached in " + max + " frames", until.holds());
    }

    void runToState(final int state, int max) throws Exception {
        run(new Until() {
            public boolean holds() throws Exception { return i("state") == state; }
        }, max);
    }

    /** Sends a key as Game's keyPressed latches it (game action where the key has one); an unread one is dropped. */
    void key(int code) throws Exception {
        game.lastKey = 0;
        Emulator.press(code);
        assertTrue(Emulator.await(new Emulator.Condition() {
            public boolean holds() { return game.lastKey != 0; }
        }, 2000));
    }

    /** The next tile the wall gives. */
    int nextWallTile() throws Exception {
        TileWall w = wall();
        Field tiles = TileWall.class.getDeclaredField("tiles");
        Field index = TileWall.class.getDeclaredField("drawIndex");
        tiles.setAccessible(true);
        index.setAccessible(true);
        return ((int[][]) tiles.get(w))[index.getInt(w)][1];
    }

    void setRemaining(int remaining) throws Exception {
        Field f = TileWall.class.getDeclaredField("remaining");
        f.setAccessible(true);
        f.setInt(wall(), remaining);
    }

    /** A new table played to the first turn (state 9). */
    static Table atPlay(long seed) throws Exception {
        Table t = new Table(seed);
        t.runToState(9, 1000);
        return t;
    }

    /** Seat plays tile as its discard (drawn, then swapped out), as the computer's turn leaves it: the claims are checked next. */
    void discardBy(int seat, int tile) throws Exception {
        set("currentPlayer", seat);
        hand(seat).setDrawnTile(tile);
        hand(seat).swapTile(16);
        set("claimStage", 1);
        set("claimOffset", 1);
        set("claimCount", 0);
        set("counter", 0);
        Arrays.fill((int[]) get("claims"), 0);
    }

    /** Sixteen tiles nobody claims or wins a dots tile (20..28) with. */
    static final int[] FILLER = { 10, 12, 14, 16, 18, 30, 32, 34, 36, 38, 40, 41, 42, 43, 44, 45 };

    /** These tiles and the filler's first ones, sixteen in all. */
    static int[] with(int... tiles) {
        int[] hand = Arrays.copyOf(tiles, 16);
        System.arraycopy(FILLER, 0, hand, tiles.length, 16 - tiles.length);
        return hand;
    }

    /** Deals every seat: seat 0 gets hands[0], and so on; a seat given null gets the filler. */
    void dealAll(int[]... hands) throws Exception {
        for (int seat = 0; seat < 4; seat++) {
            deal(hand(seat), seat < hands.length && hands[seat] != null ? hands[seat] : FILLER);
        }
    }

    /** You discard tile: drawn, then FIRE on it (the cursor rests on the drawn tile). */
    void discardByYou(int tile) throws Exception {
        set("currentPlayer", 0);
        set("claimOffset", 1);
        hand(0).setDrawnTile(tile);
        key(Emulator.FIRE);
    }

    /** The command menu is up, offering a claim or a win. */
    Until menuShown() {
        return new Until() {
            public boolean holds() throws Exception { return menu().enabled[0]; }
        };
    }

    /** Deals these 16 tiles to the hand through HandAnalyzer's own calls. */
    static void deal(HandAnalyzer h, int... tiles) {
        h.reset();
        for (int k = 0; k < 16; k += 4) {
            h.fillHand(Arrays.copyOfRange(tiles, k, k + 4));
            h.extendTileRange();
        }
        h.sortHand();
    }

    /** Tiles in the hand's 16 places not yet in a meld. */
    static int concealed(HandAnalyzer h) {
        int n = 0;
        for (int p = 0; p < 16; p++) {
            if (h.getTile(p) >= 10 && h.getTile(p) < 50) {
                n++;
            }
        }
        return n;
    }

    /** The kinds of the meld places, in order: 1 chow, 2 pung, 3 exposed kong, 4 concealed kong. */
    static String melds(HandAnalyzer h) {
        String s = "";
        for (int p = 0; p < 16; p++) {
            if (h.getTile(p) < 0) {
                s += Math.abs(h.getTile(p)) % 10;
            }
        }
        return s;
    }

    static int sum(int[] values) {
        int s = 0;
        for (int v : values) {
            s += v;
        }
        return s;
    }
}
