/*
 * Creates the game canvas on the first startApp, shows it and starts its thread. Later startApp
 * calls only show the same canvas again, and destroyApp or quit end the game loop through
 * Game.stop.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Midlet extends MIDlet {
    public static Midlet instance;
    private Game game;

    public Midlet() {
        instance = this;
    }

    protected void startApp() {
        if (game == null) {
            game = new Game(Display.getDisplay(this));
            Display.getDisplay(this).setCurrent(game);
            game.start();
        } else {
            Display.getDisplay(this).setCurrent(game);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * Stops the loop first, then tells the platform the MIDlet has finished.
     */
    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
