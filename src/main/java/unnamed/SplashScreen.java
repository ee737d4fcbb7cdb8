/*
 * Shows the opening logo as a blocking loop of update, draw and sleep, driven by phase. Phase 0
 * opens black blinds over the logo. Phase 1 advances the logo's first sequence until advanceFrame
 * returns true, then switches to sequence 1 and updates it until any key is pressed. Phase 3
 * closes the blinds over 11 ticks, after which the loop sets Game.gameState to 2, stops the music
 * and exits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import main.Game;

public final class SplashScreen extends GameCanvas {
    private Game game;
    private Graphics graphics;
    private boolean finished;
    private int delayMs;
    private AnimatedSprite logo;
    private int offsetY;
    private int phase;

    public SplashScreen(Game game) {
        super(false);
        this.game = game;
        graphics = game.graphics;
        setFullScreenMode(true);
    }

    public final void run() {
        delayMs = 10;
        phase = 0;
        logo = AnimatedSprite.loadSprite("open", "/newsprite/");
        logo.setPosition((game.getWidth() - logo.getWidth()) / 2, (game.getHeight() - logo.getHeight()) / 2);

        Game.music.play("/sound/title.mid", "audio/midi", -1, true);

        while (!finished) {

            if (phase == 0) {
                // offsetY grows by 12 per tick until it reaches the screen height: with a height
                // of 320 that takes 27 ticks (reaching 324), and the next tick switches to phase
                // 1.
                if (offsetY < game.getHeight()) {
                    offsetY += 12;
                } else {
                    phase = 1;
                    offsetY = 0;
                }
            }

            if (phase == 1) {
                if (logo.sequenceIndex == 0) {
                    if (logo.advanceFrame()) {
                        logo.setSequence(1);
                        delayMs = 5;
                    }
                } else {
                    logo.update(20L);
                    // Any key leaves the logo, and lastKey is cleared so the same press is not
                    // read again.
                    if (game.lastKey != 0) {
                        game.lastKey = 0;
                        phase = 3;
                        offsetY = 0;
                        delayMs = 10;
                    }
                }
            }

            if (phase == 3) {
                if (offsetY < 11) {
                    offsetY++;
                } else {
                    phase = 4;
                    offsetY = 0;
                    Game.gameState = 2;
                    // Setting finished here together with phase 4 skips the drawing block below,
                    // so nothing is flushed on the last pass.
                    finished = true;
                    Game.music.stop();
                    System.gc();
                }
            }

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, game.getWidth(), logo.getScreenY());
            graphics.fillRect(0, logo.getScreenY() + logo.getHeight(), game.getWidth(), 30);
            if (phase < 4) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, game.getWidth(), game.getHeight());
                logo.draw(graphics);
                // 百葉窗轉場效果
                if (phase == 0 || phase == 4) {
                    graphics.setColor(0, 0, 0);

                    // There are eleven strips, each width/10 plus 1 pixel wide so rounding leaves
                    // no gaps; even strips move down by offsetY and odd ones move up, uncovering
                    // the logo. With a width of 240 the strips are 25 px wide, at x 0, 24, ...,
                    // 240.
                    for (int i = 0; i < 11; ++i) {
                        if (i % 2 == 0) {
                            graphics.fillRect(i * game.getWidth() / 10, offsetY, game.getWidth() / 10 + 1, game.getHeight());
                        } else {
                            graphics.fillRect(i * game.getWidth() / 10, -offsetY, game.getWidth() / 10 + 1, game.getHeight());
                        }
                    }
                }

                if (phase == 3) {
                    graphics.setColor(0, 0, 0);

                    for (int i = 0; i < 11; ++i) {
                        // Each strip widens as offsetY goes from 0 to 11; with a width of 240, at
                        // offsetY 10 a strip is 24*10/10+1 = 25 px, which covers the whole screen.
                        graphics.fillRect(i * game.getWidth() / 10, 0, game.getWidth() / 10 * offsetY / 10 + 1, game.getHeight());
                    }
                }

                game.flushGraphics();
            }

            try {
                // delayMs is 10 ms during the blinds and 5 ms once sequence 1 is running.
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
            }
        }
    }
}
