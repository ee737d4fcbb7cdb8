/*
 * Drives the title screen from a booted midlet. startTitle saves an amount of money, starts in
 * gameState 2 and waits for state 1 before any key. The menu test moves selectedItem, checks that
 * 100 money brings dialog 6, and visits the sub-menu (state 2) with its volume (20), info (21),
 * credits (22) and more-games (23) pages. gameEnds waits for the Game thread to stop, which
 * confirming more games and choosing exit both lead to, with gameState 0. wrapPlatformRequest
 * swaps the emulator context for a proxy that records the requested address and passes every call
 * on.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;

/** Job 1: the title menu, its sub-menu, the money gate, more games and exit. */
public class TitleTest {
    private Object title;
    /**
     * Set by the proxy in wrapPlatformRequest, and null until a platform request is made.
     */
    private String requested;

    private Midlet startTitle(int money) throws Exception {
        Midlet midlet = Emulator.boot();
        Game.gameState = 2;
        Game.records.saveMoney(money);
        midlet.startApp();
        assertTrue(Screens.until("TitleScreen", "state", 1, 5000));
        title = Screens.screen("TitleScreen");
        Thread.sleep(800);
        return midlet;
    }

    private void to(int state) throws Exception {
        assertTrue("state " + state, Screens.until("TitleScreen", "state", state, 3000));
    }

    private int item() throws Exception {
        return Screens.num(title, "selectedItem");
    }

    private boolean gameEnds() throws Exception {
        // The thread is read once, then isAlive is polled for up to 3000 ms.
        final Thread thread = (Thread) Screens.get(Screens.game(), "thread");
        return Emulator.await(new Emulator.Condition() {
            public boolean holds() { return !thread.isAlive(); }
        }, 3000);
    }

    @Test
    public void menuSubMenuVolumeInfoCreditsAndMoreGames() throws Exception {
        startTitle(100);
        Screens.key(Emulator.LEFT);
        // From item 0, LEFT gives 1. Two RIGHTs then give 0 and wrap to 4, and the last LEFT goes
        // back to 0.
        assertEquals(1, item());
        Screens.key(Emulator.RIGHT);
        Screens.key(Emulator.RIGHT);
        assertEquals(4, item());
        Screens.key(Emulator.LEFT);
        // new game with 100 money: dialog 6; "no" closes it
        Screens.key(Emulator.FIRE);
        Object dialog = Screens.get(title, "dialog");
        assertTrue((Boolean) Screens.get(dialog, "visible"));
        assertEquals(6, Screens.num(dialog, "id"));
        Screens.key(Emulator.DOWN);
        Screens.key(Emulator.FIRE);
        assertFalse((Boolean) Screens.get(dialog, "visible"));
        assertEquals(2, Game.gameState);
        // sub-menu, volume
        for (int i = 0; i < 3; i++) Screens.key(Emulator.LEFT);
        Screens.key(Emulator.FIRE);
        to(2);
        Screens.key(Emulator.FIRE);
        to(20);
        int volume = Game.music.volume;
        Screens.key(Emulator.UP);
        assertEquals(volume - 1, Game.music.volume);
        for (int i = 0; i < 7; i++) Screens.key(Emulator.DOWN);
        assertEquals(5, Game.music.volume);
        Screens.key(Emulator.FIRE);
        to(2);
        // game info, then the scrolling credits
        Screens.key(Emulator.LEFT);
        Screens.key(Emulator.FIRE);
        to(21);
        Screens.key(Emulator.FIRE);
        to(2);
        Screens.key(Emulator.LEFT);
        Screens.key(Emulator.FIRE);
        to(22);
        int x = Screens.num(title, "creditsX");
        Thread.sleep(300);
        // creditsX grows within 300 ms with no key pressed, so the credits scroll by themselves.
        assertTrue(Screens.num(title, "creditsX") > x);
        Screens.key(Emulator.FIRE);
        to(2);
        // more games: no goes back; yes opens the address and quits
        wrapPlatformRequest();
        Screens.key(Emulator.LEFT);
        Screens.key(Emulator.FIRE);
        to(23);
        // The first FIRE on this page goes back to the sub-menu. On the second visit, UP selects
        // the other answer, which makes the platform request and quits.
        Screens.key(Emulator.FIRE);
        to(2);
        Screens.key(Emulator.FIRE);
        to(23);
        Screens.key(Emulator.UP);
        Screens.key(Emulator.FIRE);
        assertTrue(gameEnds());
        assertEquals("http://moregames.example/", requested);
        assertEquals(0, Game.gameState);
    }

    @Test
    public void exitQuitsOnceAndTheGameThreadEnds() throws Exception {
        startTitle(30000);
        // RIGHT from item 0 wraps to item 4, so that key and FIRE reach exit.
        Screens.key(Emulator.RIGHT);
        Screens.key(Emulator.FIRE);
        assertTrue(gameEnds());
        assertEquals(0, Game.gameState);
    }

    // records the address the game asks the platform to open
    private void wrapPlatformRequest() throws Exception {
        Object common = MIDletBridge.getMicroEmulator();
        final Field field = common.getClass().getDeclaredField("emulatorContext");
        field.setAccessible(true);
        final Object context = field.get(common);
        // Only platformRequest's argument is recorded, and every call, that one included, is still
        // passed to the saved context.
        field.set(common, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { EmulatorContext.class },
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            requested = (String) a[0];
                        }
                        return m.invoke(context, a);
                    }
                }));
    }
}
