package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashGoesToTitleOnAKey() throws Exception {
        Midlet midlet = Emulator.boot();
        midlet.startApp();
        assertEquals(1, Game.gameState);
        Thread.sleep(1500);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.await(new Emulator.Condition() {
            public boolean holds() { return Game.gameState == 2; }
        }, 5000));
    }
}
