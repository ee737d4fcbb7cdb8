/*
 * Draws a coin frame sprite with the player's money over it, written as digit sprites stacked one
 * above another.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class CoinCounter {
    private Graphics graphics;
    private Sprite frame;
    private Sprite digits;

    public CoinCounter(Graphics g, SpriteLoader spriteLoader) {
        graphics = g;
        frame = spriteLoader.loadSprite("/select/g_coin_frame.png");
        digits = spriteLoader.loadFrames("/select/g_coin_num.png", 1, 10);
    }
    
    public final void setPosition(int x, int y) {
        // The frame is placed so that its bottom-right corner sits at (x, y).
        frame.setPosition(x - frame.getWidth(), y - frame.getHeight());
    }
    
    public final int getX() {
        return frame.getX();
    }
    
    public final int getY() {
        return frame.getY();
    }

    public final void paintAll() {
        frame.paint(graphics);
        drawNumber(frame.getX() + 4,
                (frame.getY() + frame.getHeight()) - 3,
                main.Game.playerMoney, 0);
    }

    /**
     * Draws the lowest digit at the given row and each higher digit one digit-height further up.
     * The loop stops once value is below 10, and a negative value draws nothing. Division keeps
     * the fraction, but the int cast drops it. For example, 235 draws 5 at row 0, then
     * (int)23.5%10 = 3 at row 1, then 2 at row 2.
     */
    public final void drawNumber(int x, int y, double value, int row) {
        while (!(value < 0.0D)) {
            if (value < 10D) {
                digits.setFrame((int)value);
                digits.setPosition(x, y - digits.getHeight() * (row + 1));
                digits.paint(graphics);
                break;
            }

            digits.setFrame((int)value % 10);
            digits.setPosition(x, y - digits.getHeight() * (row + 1));
            digits.paint(graphics);
            value /= 10D;
            row++;
        }
    }
}
