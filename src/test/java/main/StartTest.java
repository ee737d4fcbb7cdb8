/*
 * Checks startup: the booted midlet begins in gameState 1 and reaches 2 after a key. An
 * AnimatedSprite loaded with an empty first frame sequence still takes its position and updates.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.AnimatedSprite;

public class StartTest {

    @Test
    public void splashGoesToTitleOnAKey() throws Exception {
        Midlet midlet = Emulator.boot();
        midlet.startApp();
        assertEquals(1, Game.gameState);
        // FIRE is sent only after 1500 ms. The state is then polled for up to 5000 ms instead of
        // being read once.
        Thread.sleep(1500);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.await(new Emulator.Condition() {
            public boolean holds() { return Game.gameState == 2; }
        }, 5000));
    }

    // one part, and a first frame sequence of length zero: the part is shown as the frames
    @Test
    public void aSpriteWithAnEmptyFirstSequenceShowsItsParts() {
        AnimatedSprite sprite = AnimatedSprite.loadSprite("empty_first", "/newsprite/");
        sprite.setPosition(5, 7);
        assertEquals(5, sprite.getScreenX());
        assertFalse(sprite.update(0));
    }
}
