/*
 * Runs the MIDlet inside a headless MicroEmulator in the test JVM. boot wires a display, input
 * method, fonts and resource loader into a device and gives it an in-memory record store. It then
 * registers a new Midlet. press delivers key events through the emulator's display access, and
 * await polls a Condition every 20 ms until a deadline.
 */
package main;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** The headless MicroEmulator the tests run the game in, and the keys it sends. */
public final class Emulator {
    /**
     * Raw key codes as sent to the display; PopupMenu reads -6 and -7 as its soft keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    /** Starts a fresh device with an empty record store and returns the MIDlet, not yet started. */
    public static Midlet boot() {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resources come from the test classpath, so the game's images and data files must be
            // on it.
            public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        J2SEDevice device = new J2SEDevice();
        device.init(context);
        DeviceFactory.setDevice(device);
        common.setDevice(device);
        // A fresh memory store each boot means no saved data carries over between tests.
        MemoryRecordStoreManager store = new MemoryRecordStoreManager();
        store.init(common);
        common.setRecordStoreManager(store);
        // gameState is static and survives between tests in one JVM, so each boot resets it to the
        // splash.
        Game.gameState = 1;
        Midlet midlet = new Midlet();
        // press reaches the game through MIDletBridge, so the new MIDlet must be registered as
        // current before startApp.
        MIDletBridge.setCurrentMIDlet(midlet);
        return midlet;
    }

    /** Presses and releases a key through the display, as the emulator's keypad does. */
    public static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    /** Waits up to ms for the condition, polling. */
    public static boolean await(Condition condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        // One final check, so a condition that became true at the deadline still counts.
        return condition.holds();
    }

    public interface Condition {
        boolean holds();
    }
}
