/*
 * Rolls and animates three dice drawn from one six-frame sprite. roll picks three face indexes
 * from 0 to 5 and resets the start point and frame count. animate is called once per tick: it
 * moves the sprite up and left for 17 ticks while rotating it and cycling faces, and returns true
 * after 51 calls. paint draws the same sprite at three offsets and shows the rolled faces only
 * once the frame count passes 17.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * 遊戲骰子
 * 擲骰子
 * 處理骰子產生隨機數的算法 取出骰子點數的總合
 */
public final class Dice {
    private main.Game game;
    private Graphics graphics;
    private int[] values;
    private Sprite sprite;
    private int x;
    private int y;
    private int frame;

    public Dice(main.Game game) {
        this.game = game;
        graphics = game.graphics;
        values = new int[3];
        sprite = this.game.sprites.loadFrames("/game/dice.png", 1, 6);
        // The start point is two thirds of the way across the screen, at its bottom edge.
        x = (main.Game.screenWidth << 1) / 3;
        y = main.Game.screenHeight;
        frame = 0;
    }

    public final void roll() {
        if (sprite == null) {
            sprite = game.sprites.loadFrames("/game/dice.png", 1, 6);
        }

        x = (main.Game.screenWidth << 1) / 3;
        y = main.Game.screenHeight;
        frame = 0;
        // nextInt() % 6 lies in -5..5, so abs gives 0..5, which is also the sprite frame used for
        // that face.
        values[0] = Math.abs(main.Game.random.nextInt() % 6);
        values[1] = Math.abs(main.Game.random.nextInt() % 6);
        values[2] = Math.abs(main.Game.random.nextInt() % 6);
    }

    public final int getSum() {
        if (values != null) {
            // Each index is one below the face shown, so adding 3 gives a range of 3..18; for
            // example, indexes 0, 2 and 5 sum to 10.
            return values[0] + values[1] + values[2] + 3;
        } else {
            System.out.println("骰子未初始設定");
            return 0;
        }
    }

    /**
     * 骰子顯示歸零
     */
    public final void clear() {
        sprite = null;
        x = 0;
        y = 0;
    }

    /**
     * Over ticks 0 to 16 the start point shifts by 5×(-8,-10), 4×(-6,-12), 4×(-3,-8) and
     * 4×(-2,-10), a total of (-84,-170), and ticks 17 to 50 leave it still. roll must run after
     * clear, because only roll reloads the sprite used here.
     */
    public final boolean animate() {
        if (frame < 5) {
            x -= 8;
            y -= 10;
        } else if (frame < 9) {
            x -= 6;
            y -= 12;
        } else if (frame < 13) {
            x -= 3;
            y -= 8;
        } else if (frame < 17) {
            x -= 2;
            y -= 10;
        }

        if (frame <= 16) {
            switch (frame % 4) {
                case 0:
                    sprite.setTransform(Sprite.TRANS_NONE);
                    break;
                case 1:
                    sprite.setTransform(Sprite.TRANS_ROT270);
                    break;
                case 2:
                    sprite.setTransform(Sprite.TRANS_ROT180);
                    break;
                case 3:
                    sprite.setTransform(Sprite.TRANS_ROT90);
            }

            sprite.setFrame(frame % 6);
            main.Game.music.play("/sound/dice.mid", "audio/midi", 1, false);
        }

        ++frame;
        if (frame > 50) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when all three indexes are 0, which also holds before the first roll, since the
     * array starts zeroed.
     */
    public final boolean isAllZero() {
        return values[0] + values[1] + values[2] == 0;
    }

    public final void paint() {
        if (sprite != null) {
            // Faces switch to the rolled indexes only once frame is 18 or more; until then the
            // tumbling frame and rotation left by animate are kept.
            if (frame > 17) {
                sprite.setFrame(values[0]);
                sprite.setTransform(Sprite.TRANS_NONE);
            }

            sprite.setPosition(x, y);
            sprite.paint(graphics);
            if (frame > 17) {
                sprite.setFrame(values[1]);
            }

            sprite.setPosition(x - 15, y + 35);
            sprite.paint(graphics);
            if (frame > 17) {
                sprite.setFrame(values[2]);
            }

            sprite.setPosition(x + 25, y + 20);
            sprite.paint(graphics);
        } else {
            System.out.println("diceImg未初始");
        }
    }
}
