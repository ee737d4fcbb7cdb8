/*
 * Runs a blocking character-select screen: showSelection loads sprites and music, then stays in
 * selectionLoop until finished is set. The loop steps through phases: 0 is an opening wipe of
 * vertical bars, 1 handles input on a grid of two columns by three rows, 2 is a closing wipe, and
 * reaching 3 ends the loop. Picked cells are kept as decimal strings, and once three are picked
 * their numbers are copied into Game.characterIds and Game.gameState becomes 4. Input arrives as
 * static key flags on Game, which the loop clears after handling them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import main.Game;

public final class LevelSelectCanvas extends GameCanvas {

    private Game game;
    private Graphics graphics;
    /**
     * Set when the closing wipe ends; this is the only exit from selectionLoop.
     */
    private boolean finished;
    private int frameDelay;
    private Sprite background;
    private Sprite frame;
    private Sprite playerIcon;
    private Sprite lockIcon;
    private Sprite markIcon;
    /**
     * Cell index 0..5: cursor / 3 gives the column and cursor % 3 the row, so cells 0..2 sit at
     * frame x 110 and cells 3..5 at frame x 5.
     */
    private int cursor;
    private int frameX;
    private int frameY;
    private int backgroundX;
    /**
     * Picked cell indices as decimal strings, in the order they were picked.
     */
    private Vector chosen;
    private PopupMenu popup;
    /**
     * Progress counter of the current wipe, reset to 0 at each phase change.
     */
    private int transition;
    private int markIndex;
    /**
     * 0 opening wipe, 1 input, 2 closing wipe, 3 done.
     */
    private int phase;
    private int backgroundY;

    public LevelSelectCanvas(Game g) {
        super(false);
        this.frameX = 110;
        // Starts within 10 px of row 0's target of 5, so the first input frame snaps it there.
        this.frameY = 7;
        this.phase = 0;
        this.backgroundY = 0;
        this.game = g;
        this.graphics = g.graphics;
        super.setFullScreenMode(true);
    }

    public final void showSelection() {
        // Milliseconds slept after each frame.
        this.frameDelay = 25;
        this.phase = 0;
        this.chosen = new Vector();
        this.popup = new PopupMenu(this.game);
        this.background = this.game.sprites.loadSprite("/select/select_bg.png");
        // Centres the background; for example, a 240-wide screen and a 230-wide background give x
        // 5.
        this.backgroundX = ((this.game.getWidth() - this.background.getWidth()) / 2);
        this.backgroundY = ((this.game.getHeight() - this.background.getHeight()) / 2);
        this.background.setPosition(this.backgroundX, this.backgroundY);
        this.frame = this.game.sprites.loadFrames("/select/select_frame.png", 1, 3);
        this.frame.setPosition(this.backgroundX, this.backgroundY);
        // Puts the indicator near the bottom-right corner of the background; the player icons are
        // stacked above it.
        this.game.indicator.setPosition(((this.background.getX() + this.background.getWidth()) - 4), ((this.background.getY() + this.background.getHeight()) - 3));
        this.playerIcon = this.game.sprites.loadFrames("/select/select_3p.png", 2, 1);
        this.lockIcon = this.game.sprites.loadSprite("/select/select_lock.png");
        this.markIcon = this.game.sprites.loadSprite("/select/select_mark.png");
        // A loop count of -1 repeats the tune until stop is called from phase 2.
        Game.music.play("/sound/select.mid", "audio/midi", -1, true);
        this.selectionLoop();
    }

    private void selectionLoop() {
        while (!this.finished) {
            if ((this.phase == 0)) {
                // transition grows by 12 each frame, so with a height of 320 the bars have left
                // the screen after 27 frames (324 > 320).
                if ((this.transition > this.game.getHeight())) {
                    this.phase = 1;
                    this.transition = 0;
                }
            }
            if ((this.phase == 1)) {
                if (this.popup.visible) this.popup.update();
                else {
                    if (Game.keyDown) {
                        // Up and down wrap within a column, so row 2 goes to row 0 (2 to 0, 5 to
                        // 3).
                        if ((this.cursor == 2)) this.cursor = 0;
                        else if ((this.cursor == 5)) this.cursor = 3;
                        else this.cursor += 1;
                        Game.keyDown = false;
                    }
                    if (Game.keyUp) {
                        if ((this.cursor == 0)) this.cursor = 2;
                        else if ((this.cursor == 3)) this.cursor = 5;
                        else this.cursor -= 1;
                        Game.keyUp = false;
                    }
                    if (Game.keyLeft) {
                        // Left and right switch column and keep the row, wrapping around: 1 - 3 =
                        // -2, plus 6 gives 4.
                        this.cursor -= 3;
                        if ((this.cursor < 0)) this.cursor += 6;
                        Game.keyLeft = false;
                    }
                    if (Game.keyRight) {
                        this.cursor += 3;
                        if ((this.cursor > 5)) this.cursor -= 6;
                        Game.keyRight = false;
                    }
                    if (Game.keyFire) {
                        // Cells 0..2 can always be picked; cells 3..5 need unlocked[cursor - 3]
                        // equal to 1, so cell 4 checks unlocked[1].
                        if ((this.cursor < 3) || (this.game.unlocked[(this.cursor - 3)] == 1)) {
                            this.toggleChosen(this.cursor);
                        } else if ((Game.playerMoney > this.game.unlockPrices[(this.cursor - 3)])) {
                            this.popup.visible = true;
                            this.popup.show(this.cursor - 1);
                        } else {
                            this.popup.visible = true;
                            this.popup.show(5);
                        }
                        // Checked after every fire press, so the third pick ends input straight
                        // away; a pick can also be undone before then.
                        if ((this.chosen.size() >= 3)) {
                            int n = 0;
                            while ((n < 3)) {
                                Game.characterIds[n] = Integer.parseInt(this.chosen.elementAt(n).toString());
                                n += 1;
                            }
                            this.phase = 2;
                            Game.gameState = 4;
                        }
                        Game.keyFire = false;
                    }
                }
                // The raw key codes are checked even while the popup is open, and lastKey is
                // cleared every frame so each press acts once.
                if ((this.game.lastKey == -7)) {
                    this.phase = 2;
                    Game.gameState = 2;
                }
                if ((this.game.lastKey == -6)) {
                    this.popup.visible = true;
                    this.popup.show(1);
                }
                this.game.lastKey = 0;
                // slide the frame toward the cell of the cursor
                if ((this.frameX > ((110 - (105 * (this.cursor / 3))) + 10)))
                    this.frameX -= 10;
                else if ((this.frameX < ((110 - (105 * (this.cursor / 3))) - 10)))
                    this.frameX += 10;
                else
                    this.frameX = (110 - (105 * (this.cursor / 3)));
                // The frame moves 10 px per frame and snaps to the target once within 10; going
                // from x 110 to 5 takes 10 steps to 10, then a snap to 5. Row targets are 5, 99
                // and 193.
                if ((this.frameY > ((5 + (94 * (this.cursor % 3))) + 10)))
                    this.frameY -= 10;
                else if ((this.frameY < ((5 + (94 * (this.cursor % 3))) - 10)))
                    this.frameY += 10;
                else
                    this.frameY = (5 + (94 * (this.cursor % 3)));
            }
            if ((this.phase == 2)) {
                // transition grows by 1 per frame here, so phase 3 begins on the 11th check after
                // the closing wipe starts.
                if ((this.transition > 10)) {
                    this.phase = 3;
                    this.transition = 0;
                    this.finished = true;
                    Game.music.stop();
                    System.gc();
                }
            }
            // Repaints black bands above the background and 30 px below it, which the background
            // does not cover.
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, this.game.getWidth(), this.background.getY());
            this.graphics.fillRect(0, (this.background.getY() + this.background.getHeight()), this.game.getWidth(), 30);
            if ((this.phase < 3)) {
                this.background.paint(this.graphics);
                this.frame.setPosition((this.background.getX() + this.frameX), (this.background.getY() + this.frameY));
                // Frame 1 while resting on a cell, frame 2 while sliding.
                if (((this.frameX == (110 - (105 * (this.cursor / 3)))) && (this.frameY == (5 + (94 * (this.cursor % 3)))))) {
                    this.frame.setFrame(1);
                } else {
                    this.frame.setFrame(2);
                }
                this.frame.paint(this.graphics);
                int n = 0;
                while ((n < this.chosen.size())) {
                    this.markIndex = Integer.parseInt(this.chosen.elementAt(n).toString());
                    // Marks use their own offsets (120/110 across, 10 + 95 down), not the frame's.
                    this.markIcon.setPosition(((this.backgroundX + 120) - (110 * (this.markIndex / 3))), (this.backgroundY + 10 + (95 * (this.markIndex % 3))));
                    this.markIcon.paint(this.graphics);
                    n += 1;
                }
                this.game.indicator.paintAll();
                n = 0;
                while ((n < 3)) {
                    // One filled icon for each pick made so far, and empty icons for the rest.
                    if ((n < this.chosen.size())) {
                        this.playerIcon.setFrame(0);
                    } else {
                        this.playerIcon.setFrame(1);
                    }
                    this.playerIcon.setPosition(this.game.indicator.getX(), (((this.game.indicator.getY() - (3 * this.playerIcon.getHeight())) - 11) + (n * (this.playerIcon.getHeight() + 2))));
                    this.playerIcon.paint(this.graphics);
                    n += 1;
                }
                n = 0;
                while ((n < 3)) {
                    // Each locked entry gets a lock and its price drawn in the left column.
                    if ((this.game.unlocked[n] != 1)) {
                        this.lockIcon.setPosition((this.background.getX() + 5), (this.background.getY() + 3 + (n * 96)));
                        this.lockIcon.paint(this.graphics);
                        this.game.indicator.drawNumber((this.lockIcon.getX() + 8), ((this.lockIcon.getY() + this.lockIcon.getHeight()) - 8), this.game.unlockPrices[n], 0);
                    }
                    n += 1;
                }
                this.popup.paint();
                if ((this.phase == 0)) {
                    this.graphics.setColor(0, 0, 0);
                    n = 0;
                    while ((n < 11)) {
                        if (((n % 2) == 0)) {
                            // Even bars slide down and odd bars slide up; 11 bars, each 1 px wider
                            // than a tenth of the width, leave no gaps.
                            this.graphics.fillRect(((n * this.game.getWidth()) / 10), this.transition, (this.game.getWidth() / 10 + 1), this.game.getHeight());
                        } else {
                            this.graphics.fillRect(((n * this.game.getWidth()) / 10), -this.transition, (this.game.getWidth() / 10 + 1), this.game.getHeight());
                        }
                        n += 1;
                    }
                    this.transition += 12;
                }
                if ((this.phase == 2)) {
                    this.graphics.setColor(0, 0, 0);
                    n = 0;
                    while ((n < 11)) {
                        // Every bar grows from its left edge to a tenth of the width as transition
                        // goes from 0 to 10.
                        this.graphics.fillRect(((n * this.game.getWidth()) / 10), 0, ((((this.game.getWidth() / 10) * this.transition) / 10) + 1), this.game.getHeight());
                        n += 1;
                    }
                    this.transition += 1;
                }
                // Phase 3 skips drawing and flushing, so the last frame shown is the covered
                // closing wipe.
                this.game.flushGraphics();
            }
            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    private void toggleChosen(int n) {
        // Vector.indexOf compares with equals, so a second pick of the same cell finds its string
        // and removes it.
        int index = this.chosen.indexOf(new StringBuffer().append("").append(n).toString());
        if ((index != -1))
        {
            this.chosen.removeElementAt(index);
        }
        else{
            this.chosen.addElement(new StringBuffer().append("").append(n).toString());
        }
    }
}
