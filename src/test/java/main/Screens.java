package main;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.microemu.MIDletBridge;

/** Reads the running screens' private state (each GameCanvas registers with the emulator) and sends keys. */
final class Screens {
    /** The live (not finished) screen of the class, or null. */
    static Object screen(String name) throws Exception {
        // This is MicroEmulator's private registry of canvases, read by reflection; the field name
        // must match the library.
        Field f = MIDletBridge.class.getDeclaredField("gameCanvasAccesses");
        f.setAccessible(true);
        Object live = null;
        for (int tries = 0; tries < 5; tries++) {
            try {
                // The keys are copied because the game thread may register a screen meanwhile. A
                // concurrent change during the copy is retried up to five times, 10 ms apart.
                for (Object o : new ArrayList<Object>(((Map<?, ?>) f.get(null)).keySet())) {
                    // Finished screens stay registered, so they are skipped. The screen class must
                    // declare a finished field, or the lookup throws.
                    if (o != null && o.getClass().getSimpleName().equals(name) && !(Boolean) get(o, "finished")) {
                        live = o;
                    }
                }
                return live;
            } catch (java.util.ConcurrentModificationException e) {
                Thread.sleep(10);
            }
        }
        // After five failed tries this returns whatever was found, possibly null.
        return live;
    }

    static Object get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    static int num(Object o, String field) throws Exception {
        return ((Number) get(o, field)).intValue();
    }

    static Game game() throws Exception {
        return (Game) get(Midlet.instance, "game");
    }

    /** Presses the key and gives the screen time to take it. */
    static void key(int code) throws Exception {
        Emulator.press(code);
        // 150 ms lets the game thread read one key before the next arrives.
        Thread.sleep(150);
    }

    /** Presses the key until the screen's state becomes the value. */
    static boolean key(int code, String screen, int state) throws Exception {
        return press(code, has(screen, "state", state));
    }

    /**
     * Presses the key until the condition holds: the table drops a key that comes mid-frame, so each try
     * waits a time that is no multiple of the 40 ms frame and comes at another moment of it.
     */
    static boolean press(int code, Emulator.Condition done) throws Exception {
        for (int tries = 0; tries < 5 && !done.holds(); tries++) {
            Emulator.press(code);
            // Waits of 500, 523, 546 ms and so on, each longer than the last.
            Emulator.await(done, 500 + 23 * tries);
        }
        return done.holds();
    }

    /** The field of the object (of Game where it is null) has the value; a value of "set" asks for any but null. */
    static Emulator.Condition is(final Object o, final String field, final Object value) {
        return new Emulator.Condition() {
            public boolean holds() {
                try {
                    // With no object, only Game's public static fields can be read, because
                    // getField finds public members only.
                    Object now = o == null ? Game.class.getField(field).get(null) : get(o, field);
                    // equals compares the boxed values, so an Integer 2 matches an int field
                    // holding 2.
                    return "set".equals(value) ? now != null : value == null ? now == null : value.equals(now);
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }

    /**
     * Plays the human's part at the table until it reaches the state: discards each drawn tile, passes every
     * claim, and goes on through the round's end screens.
     */
    static boolean playUntil(int target, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Object table = screen("TableCanvas");
            // -1 when no table is live.
            int state = table == null ? -1 : num(table, "state");
            if (state == target) {
                return true;
            }
            if (state == 9) {
                Object menu = get(table, "commandMenu");
                Object hand = ((Object[]) get(table, "hands"))[0];
                int drawn = (Integer) hand.getClass().getMethod("getDrawnTile").invoke(hand);
                // While a claim is offered, the selection is moved down to item 5 and then
                // confirmed.
                if (((boolean[]) get(menu, "enabled"))[0] && num(menu, "selected") != 0) {
                    key(num(menu, "selected") == 5 ? Emulator.FIRE : Emulator.DOWN);
                } else if (num(table, "currentPlayer") == 0 && drawn != -1) {
                    key(Emulator.FIRE);
                }
            } else if (state == 13 || state == 14 || state == 15) {
                // The round's end screens move on with FIRE.
                key(Emulator.FIRE);
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits until the screen's field has the value. */
    static boolean until(String screen, String field, int value, long ms) throws Exception {
        return Emulator.await(has(screen, field, value), ms);
    }

    /** The live screen's field has the value. */
    static Emulator.Condition has(final String screen, final String field, final int value) {
        return new Emulator.Condition() {
            public boolean holds() {
                try {
                    Object s = screen(screen);
                    return s != null && num(s, field) == value;
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }
}
