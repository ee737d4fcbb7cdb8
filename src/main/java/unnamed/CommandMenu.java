/*
 * Drives a sliding action menu with six option slots. Slots 1-4 are drawn as stacked command
 * frames, and slot 5 is always drawn at a fixed offset below them. Slot 0 can be enabled but is
 * never drawn or reached by moveSelection. Callers enable slots with enableOption and move with
 * moveSelection. Each frame they call animate, then paintBackground, then paintCommands.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class CommandMenu {
    public int selected;
    public boolean[] enabled;
    public int slideOffset;

    private Graphics graphics;
    private Sprite background;
    private Sprite pointer;
    private Sprite commands;
    private main.Game owner;
    private int[] anchorPos;
    private byte[] offsets;

    public CommandMenu(main.Game game) {
        // anchorPos is the resting top-left of the background. Within offsets, index 0 is the x
        // inset, 2 is the row spacing, and 3 is the y of slot 5.
        anchorPos = new int[] { 35, 170 };
        offsets = new byte[] { 5, 0, 21, 90 };
        owner = game;
        graphics = game.graphics;
        enabled = new boolean[6];

        if (background == null) {
            background = owner.sprites.loadSprite("/game/action_bg.png");
            commands = owner.sprites.loadFrames("/game/action_command.png", 5, 1);
            pointer = owner.sprites.loadSprite("/game/tile_point.png");
        }

        // The menu starts lowered by its own height, and animate slides it up.
        slideOffset = background.getHeight();
    }

    public final void reset() {
        for (int i = 0; i < 6; i++) {
            enabled[i] = false;
        }
        selected = 0;
        slideOffset = background.getHeight();
    }

    /**
     * Steps through slots 1-5, wrapping at both ends and skipping disabled slots. A selection
     * outside 1-5 is first set to 5, so from 0 with direction 1 the first try is 1. enableOption
     * always enables 5, so once an option has been enabled the loop has a slot to stop on.
     */
    public final void moveSelection(int direction) {
        do {
            if (selected <= 0 || selected > 5) {
                selected = 5;
            }

            if (selected == 1 && direction == -1) {
                selected = 5;
            } else if (selected == 5 && direction == 1) {
                selected = 1;
            } else {
                selected += direction;
            }
        } while (!enabled[selected]);
    }

    /**
     * Slot 5 is enabled on every call, and slot 0 only when enableCancel is true.
     */
    public final void enableOption(int item, boolean enableCancel) {
        if (enableCancel) {
            enabled[0] = true;
        }
        enabled[item] = true;
        enabled[5] = true;
    }

    public final void paintBackground() {
        if (background != null) {
            background.paint(graphics);
        }
    }

    public final void paintCommands() {
        for (int i = 1; i < 5; i++) {
            if (enabled[i]) {
                commands.setFrame(i - 1);
                commands.setPosition(background.getX() + offsets[0],
                        background.getY() + (i - 1) * offsets[2]);
                commands.paint(graphics);
            }
            if (selected == i) {
                pointer.setPosition(commands.getX() + 10,
                        commands.getY() + 5);
                pointer.paint(graphics);
            }
        }

        commands.setFrame(4);
        commands.setPosition(background.getX() + offsets[0],
                background.getY() + offsets[3]);
        commands.paint(graphics);

        if (selected == 5) {
            pointer.setPosition(commands.getX() + 10, commands.getY());
            pointer.paint(graphics);
        }
    }

    /**
     * Positions the background with the current offset first, then updates it. While the offset is
     * above 11 it drops by a tenth of the height each frame; below 11 it rises by 1. For a height
     * of 100 it goes 100, 90, …, 10, then 11, and stays there.
     */
    public final void animate() {
        background.setPosition(anchorPos[0], anchorPos[1] + slideOffset);
        if (slideOffset > 11) {
            slideOffset -= background.getHeight() / 10;
        } else if (slideOffset < 11) {
            slideOffset++;
        }
    }
}
