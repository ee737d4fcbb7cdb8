package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: with money under 100 after a round the game-over dialog shows; its confirm returns to the title. */
public class GameOverTest {

    @Test
    public void littleMoneyAfterARoundIsGameOver() throws Exception {
        Midlet midlet = Emulator.boot();
        // Starts straight at a new table, skipping the splash and title.
        Game.gameState = 4;
        // Saved before startApp so that the Game constructor reads 50 as the balance.
        Game.records.saveMoney(50);
        midlet.startApp();
        // the human passes every claim, so can't win money back
        assertTrue(Screens.playUntil(15, 240000));
        assertTrue(Game.playerMoney < 100);
        Object popup = Screens.get(Screens.screen("TableCanvas"), "popup");
        assertTrue(Screens.press(Emulator.FIRE, Screens.is(popup, "visible", true)));
        assertEquals(6, Screens.num(popup, "id"));
        assertTrue((Boolean) Screens.get(popup, "gameOver"));
        // Confirming the game-over notice should lead back to the title, state 2.
        assertTrue(Screens.press(Emulator.FIRE, Screens.is(null, "gameState", 2)));
        assertTrue(Screens.until("TitleScreen", "state", 1, 5000));
    }
}
