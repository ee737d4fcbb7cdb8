package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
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
        frame.setPosition(x - ((Layer)frame).getWidth(), y - ((Layer)frame).getHeight());
    }
    
    public final int getX() {
        return ((Layer)frame).getX();
    }
    
    public final int getY() {
        return ((Layer)frame).getY();
    }

    public final void update() {
        frame.paint(graphics);
        drawNumber(((Layer)frame).getX() + 4,
                (((Layer)frame).getY() + ((Layer)frame).getHeight()) - 3,
                main.Game.playerMoney, 0);
    }

    public final void drawNumber(int x, int y, double value, int row) {
        while (!(value < 0.0D)) {
            if (value < 10D) {
                digits.setFrame((int)value);
                digits.setPosition(x, y - ((Layer)digits).getHeight() * (row + 1));
                digits.paint(graphics);
                break;
            }

            digits.setFrame((int)value % 10);
            digits.setPosition(x, y - ((Layer)digits).getHeight() * (row + 1));
            digits.paint(graphics);
            value /= 10D;
            row++;
        }
    }
}
